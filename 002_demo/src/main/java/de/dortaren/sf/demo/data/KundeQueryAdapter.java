package de.dortaren.sf.demo.data;

import de.dortaren.sf.demo.domain.KundeHit;
import de.dortaren.sf.demo.domain.KundeSearch;
import de.dortaren.sf.framework.data.AbstractSQLQueryAdapter;
import de.dortaren.sf.framework.data.SQLUtilities;
import de.dortaren.sf.framework.util.StringUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Adapter fuer Datenbankabfragen auf der Tabelle "kunde".<br>
 * Erzeugung einer SQL-Abfrage fuer Bean-Typ KundeHit mittels der Suchwerte aus KundeSearch.
 */
public class KundeQueryAdapter extends AbstractSQLQueryAdapter {

	/**
	 * Standard-Konstruktur.
	 */
	public KundeQueryAdapter(Object defaultConnectionRole) {
		super(defaultConnectionRole);
	}

	/**
	 * Erzeugung der Abfrage-Bedingung.<br>
	 * Diese Methode muss ueberschreiben werden, um eine bean-spezifische
	 * SELECT-Bedingung zu erzeugen.
	 * 
	 * @param searchBean JavaBean mit den Suchwerten (ggf. mit <code>null</code> Werten) oder <code>null</code>
	 * @param args Java-Objekte, die in der Anweisung verwendet werden (via JDBC Platzhalter).
	 * @return Select-Bedingung
	 */
	@Override
	protected String createSqlString(Object searchBean, List<Object> args) {
		// There is no fixed WHERE clause here, so the first criterion set opens it with " where "
		// and later ones use " and ".
		StringBuilder buf = new StringBuilder(
				  "select kunde.kunr, kunde.code, kunde.name, kunde.ort, kunde.telefon, kunde.typ"
				+ " from kunde" );
		// With a null search bean, or with no criterion set, all customers are returned, sorted by
		// kunr.
		if (searchBean != null) {
			KundeSearch kundeSearch = (KundeSearch) searchBean;
			String whereOrAnd = " where ";
							
			if (kundeSearch.getKunr() != null) {
				// kunr is an exact match. Each value goes into args in the order its placeholder
				// is appended.
				args.add(kundeSearch.getKunr());
				buf.append(whereOrAnd).append("kunde.kunr = ?");
				whereOrAnd = " and ";
			}
							
			if (!StringUtilities.isNullOrWhite(kundeSearch.getCode())) {
				// code, name, ort and typ are prefix matches: "Ber" is bound as "Ber%". A null or
				// blank value adds no condition.
				args.add(kundeSearch.getCode()+"%");
				buf.append(whereOrAnd).append("kunde.code like ?");
				whereOrAnd = " and ";
			}
							
			if (!StringUtilities.isNullOrWhite(kundeSearch.getName())) {
				args.add(kundeSearch.getName()+"%");
				buf.append(whereOrAnd).append("kunde.name like ?");
				whereOrAnd = " and ";
			}
							
			if (!StringUtilities.isNullOrWhite(kundeSearch.getOrt())) {
				args.add(kundeSearch.getOrt()+"%");
				buf.append(whereOrAnd).append("kunde.ort like ?");
				whereOrAnd = " and ";
			}
							
			if (!StringUtilities.isNullOrWhite(kundeSearch.getTyp())) {
				args.add(kundeSearch.getTyp()+"%");
				buf.append(whereOrAnd).append("kunde.typ like ?");
				whereOrAnd = " and ";
			}
		}
		buf.append(" order by kunde.kunr");
		return buf.toString();
	}

	/**
	 * Erzeugung der bean-Instanz passend zum Abfrageergebnis.<br>
	 * Diese Methode muss ueberschreiben werden, um eine bean-spezifische
	 * Ergebnis-Instanz zu erzeugen.
	 * 
	 * @param rs RecordSet, mit dem die Ergebnis-Instanz gefuellt wird.
	 * @return Ergebnis-Bean
	 */
	@Override
	protected Object createHitBean(ResultSet rs) throws SQLException {
		KundeHit kundeHit = new KundeHit();
		// Indexes 1 to 6 follow the select list: kunr, code, name, ort, telefon, typ. String
		// columns are right-trimmed.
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
