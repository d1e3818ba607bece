package de.dortaren.sf.demo.data;

import de.dortaren.sf.demo.domain.Auftrag;
import de.dortaren.sf.demo.domain.AuftragHit;
import de.dortaren.sf.framework.data.AbstractSQLRefetchAdapter;
import de.dortaren.sf.framework.data.SQLUtilities;
import de.dortaren.sf.framework.util.StringUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Datenbankzugriffs-Adapter fuer Datenbankabfragen auf der Tabelle "auftrag".<br>
 * Erzeugung einer SQL-Abfrage fuer Bean-Typ AuftragHit mittels des Primary Keys aus Auftrag.
 */
public class AuftragRefetchAdapter extends AbstractSQLRefetchAdapter {

	/**
	 * Standard-Konstruktor.
	 */
	public AuftragRefetchAdapter(Object defaultConnectionRole) {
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
		// This uses the same columns and join as AuftragQueryAdapter, so a refetched row has the
		// shape of a search hit. It is limited to one order by its key.
		String sql =
				  "select auftrag.aufnr, auftrag.datum, auftrag.kunr, kunde.name, auftrag.summe"
				+ " from auftrag, kunde"
				+ " where auftrag.kunr = kunde.kunr and auftrag.aufnr = ?";
		// The work bean must be an Auftrag, and any other type fails with ClassCastException. Its
		// aufnr fills the only placeholder.
		Auftrag auftrag = (Auftrag) workBean;
		args.add(auftrag.getAufnr());
		return sql;
	}

	/**
	 * Erzeugung der bean-Instanz passend zum Abfrageergebnis.
	 * 
	 * @param rs RecordSet, mit dem die Ergebnis-Instanz gefuellt wird.
	 * @return Ergebnis-Bean passend zum Auftrag-Satz.
	 */
	@Override
	protected Object createHitBean(ResultSet rs) throws SQLException {
		AuftragHit auftragHit = new AuftragHit();
		// Indexes 1 to 5 follow the select list above, with the same mapping as in
		// AuftragQueryAdapter.
		int index = 0;
		auftragHit.setAufnr(SQLUtilities.getInteger(rs, ++index));
		auftragHit.setDatum(rs.getDate(++index));
		auftragHit.setKunr(SQLUtilities.getInteger(rs, ++index));
		auftragHit.setKuname(StringUtilities.trimRight(rs.getString(++index)));
		auftragHit.setSumme(rs.getBigDecimal(++index));
		return auftragHit;
	}

}
