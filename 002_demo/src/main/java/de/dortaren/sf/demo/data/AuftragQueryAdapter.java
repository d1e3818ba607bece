package de.dortaren.sf.demo.data;

import de.dortaren.sf.demo.domain.AuftragHit;
import de.dortaren.sf.demo.domain.AuftragSearch;
import de.dortaren.sf.framework.data.AbstractSQLQueryAdapter;
import de.dortaren.sf.framework.data.SQLUtilities;
import de.dortaren.sf.framework.util.StringUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Adapter fuer Datenbankabfragen auf der Tabelle "auftrag".<br>
 * Erzeugung einer SQL-Abfrage fuer Bean-Typ AuftragHit mittels der Suchwerte aus AuftragSearch.
 */
public class AuftragQueryAdapter extends AbstractSQLQueryAdapter {

	/**
	 * Standard-Konstruktur.
	 */
	public AuftragQueryAdapter(Object defaultConnectionRole) {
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
		// The join condition already opens the WHERE clause, so every search criterion below is
		// appended with " and ". Orders whose kunr has no matching row in kunde are never
		// returned.
		StringBuilder buf = new StringBuilder(
				  "select auftrag.aufnr, auftrag.datum, auftrag.kunr, kunde.name, auftrag.summe"
				+ " from auftrag, kunde"
				+ " where auftrag.kunr = kunde.kunr" );
		// A null search bean adds no condition and no placeholder value, so all orders are
		// returned, sorted by aufnr.
		if (searchBean != null) {
			AuftragSearch auftragSearch = (AuftragSearch) searchBean;
			String whereOrAnd = " and ";
							
			if (auftragSearch.getAufnr() != null) {
				// Each value goes into args in the same order as its placeholder is appended,
				// because the list order is the binding order.
				args.add(auftragSearch.getAufnr());
				buf.append(whereOrAnd).append("auftrag.aufnr = ?");
				whereOrAnd = " and ";
			}
							
			if (auftragSearch.getDatum() != null) {
				args.add(auftragSearch.getDatum());
				buf.append(whereOrAnd).append("auftrag.datum = ?");
				whereOrAnd = " and ";
			}
							
			if (auftragSearch.getKunr() != null) {
				args.add(auftragSearch.getKunr());
				buf.append(whereOrAnd).append("auftrag.kunr = ?");
				whereOrAnd = " and ";
			}
							
			if (!StringUtilities.isNullOrWhite(auftragSearch.getKuname())) {
				// The customer name is a prefix match: "Mül" is bound as "Mül%". A null or blank
				// name adds no condition.
				args.add(auftragSearch.getKuname()+"%");
				buf.append(whereOrAnd).append("kunde.name like ?");
				whereOrAnd = " and ";
			}
		}
		buf.append(" order by auftrag.aufnr");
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
		AuftragHit auftragHit = new AuftragHit();
		// Column indexes follow the select list: 1 aufnr, 2 datum, 3 kunr, 4 kunde.name, 5 summe.
		// If the select list changes, this order must change with it.
		int index = 0;
		auftragHit.setAufnr(SQLUtilities.getInteger(rs, ++index));
		auftragHit.setDatum(rs.getDate(++index));
		auftragHit.setKunr(SQLUtilities.getInteger(rs, ++index));
		auftragHit.setKuname(StringUtilities.trimRight(rs.getString(++index)));
		auftragHit.setSumme(rs.getBigDecimal(++index));
		return auftragHit;
	}

}
