package de.dortaren.sf.demo.data;

import de.dortaren.sf.demo.domain.Kunde;
import de.dortaren.sf.demo.domain.KundeHit;
import de.dortaren.sf.framework.data.AbstractSQLRefetchAdapter;
import de.dortaren.sf.framework.data.SQLUtilities;
import de.dortaren.sf.framework.util.StringUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Datenbankzugriffs-Adapter fuer Datenbankabfragen auf der Tabelle "kunde".<br>
 * Erzeugung einer SQL-Abfrage fuer Bean-Typ KundeHit mittels des Primary Keys aus Kunde.
 */
public class KundeRefetchAdapter extends AbstractSQLRefetchAdapter {

	/**
	 * Standard-Konstruktor.
	 */
	public KundeRefetchAdapter(Object defaultConnectionRole) {
		super(defaultConnectionRole);
	}

	/**
	 * Erzeugung des Abfrage-String passend zur Such-Bean.<br>
	 * Diese Methode muss ueberschreiben werden, um eine bean-spezifische
	 * SELECT-Bedingung zu erzeugen.
	 * 
	 * @param workBean JavaBean mit den Werten des Satzes, der erneutgelesen werden soll.
	 * @param args Java-Objekte, die in der Anweisung verwendet werden (via JDBC Platzhalter).
	 * @return Select-Bedingung
	 */
	@Override
	protected String createSqlString(Object workBean, List<Object> args) {
		// This selects the same six columns as KundeQueryAdapter, so a refetched row has the shape
		// of a search hit. It is limited to one customer by kunr.
		String sql =
				  "select kunde.kunr, kunde.code, kunde.name, kunde.ort, kunde.telefon, kunde.typ"
				+ " from kunde"
				+ " where kunde.kunr = ?";
		// Only a Kunde is accepted, and any other type throws ClassCastException. Its kunr fills
		// the only placeholder.
		Kunde kunde = (Kunde) workBean;
		args.add(kunde.getKunr());
		return sql;
	}

	/**
	 * Erzeugung der bean-Instanz passend zum Abfrageergebnis.
	 * 
	 * @param rs RecordSet, mit dem die Ergebnis-Instanz gefuellt wird.
	 * @return Ergebnis-Bean passend zum Kunde-Satz.
	 */
	@Override
	protected Object createHitBean(ResultSet rs) throws SQLException {
		KundeHit kundeHit = new KundeHit();
		// Indexes 1 to 6 follow the select list above, with the same mapping as in
		// KundeQueryAdapter.
		int index = 0;
		kundeHit.setKunr(SQLUtilities.getInteger(rs, ++index));
		kundeHit.setCode(StringUtilities.trimRight(rs.getString(++index)));
		kundeHit.setName(StringUtilities.trimRight(rs.getString(++index)));
		kundeHit.setOrt(StringUtilities.trimRight(rs.getString(++index)));
		kundeHit.setTelefon(StringUtilities.trimRight(rs.getString(++index)));
		kundeHit.setTyp(StringUtilities.trimRight(rs.getString(++index)));
		return kundeHit;
	}

}
