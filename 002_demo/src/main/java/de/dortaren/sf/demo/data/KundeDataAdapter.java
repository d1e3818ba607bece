package de.dortaren.sf.demo.data;

import de.dortaren.sf.demo.domain.Kunde;
import de.dortaren.sf.demo.domain.KundeHit;
import de.dortaren.sf.framework.data.AbstractSQLDataAdapter;
import de.dortaren.sf.framework.data.DataEnvironment;
import de.dortaren.sf.framework.data.SQLUtilities;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.util.StringUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Adapter für Datenbankzugriffe auf Tabelle "kunde".<br>
 * Behandlung von Bean-Typ Kunde.
 */
public class KundeDataAdapter extends AbstractSQLDataAdapter {

	//-----------------------------------------------------------------------//
	//                    Datenbankzugriffe auf Tabelle "kunde"              //
	//-----------------------------------------------------------------------//

	 private static String   beanName;
	 private static String[] keyNames;
	 private static String[] valueNames;

	public KundeDataAdapter(DataEnvironment env) {
		super(env);
	}

	/**
	 * Name der Bean.
	 */
	@Override
	protected String beanName() {
		// The label is cached in a static field. It is resolved once for the class, through the
		// resource provider of the first instance that asks, and then shared by all instances.
		// keyNames and valueNames work the same way.
		if (beanName == null) {
			ResourceProvider i18n = getEnv().getResourceProvider();
			beanName = i18n.getString("kunde.label");
		}
		return beanName;
	}
	
	/**
	 * Namen der Schlüsseldaten.
	 */
	@Override
	protected String[] keyNames() {
		// There is one key label, for kunr, in the same position as the value returned by keyData.
		if (keyNames == null) {
			ResourceProvider i18n = getEnv().getResourceProvider();
			keyNames = new String[] {i18n.getString("kunde.kunrLabel")};
		}
		return keyNames;
	}

	/**
	 * Namen der Sachdaten.
	 */
	@Override
	protected String[] valueNames() {
		// There are nine labels, in the same order as valueData and addValueArgs: code, name,
		// strasse, land, plz, ort, telefon, typ, kredit.
		if (valueNames == null) {
			ResourceProvider i18n = getEnv().getResourceProvider();
			valueNames = new String[] {i18n.getString("kunde.codeLabel"),
								 i18n.getString("kunde.nameLabel"),
								 i18n.getString("kunde.strasseLabel"),
								 i18n.getString("kunde.landLabel"),
								 i18n.getString("kunde.plzLabel"),
								 i18n.getString("kunde.ortLabel"),
								 i18n.getString("kunde.telefonLabel"),
								 i18n.getString("kunde.typLabel"),
								 i18n.getString("kunde.kreditLabel")};
		}
		return valueNames;
	}

	/**
	 * Bereitstellung der Schlüsselwerte.
	 * 
	 * @param bean Bezugs-Objekt für Datenbankabfragen.
	 * @return die für die WHERE Bedingung erforderlichen Schlüsseldaten.
	 */
	@Override
	protected Object[] keyData(Object bean) {
		Kunde kunde = (Kunde) bean;
		return new Object[] {kunde.getKunr()};
	}

	/**
	 * Bereitstellung der Sachdaten.
	 * 
	 * @param bean Bezugs-Objekt für Datenbankabfragen.
	 * @return die für Änderungen benötigten Werte außerhalb der Schlüssel.
	 */
	@Override
	protected Object[] valueData(Object bean) {
		Kunde kunde = (Kunde) bean;
		return new Object[] {kunde.getCode(),
					  kunde.getName(),
					  kunde.getStrasse(),
					  kunde.getLand(),
					  kunde.getPlz(),
					  kunde.getOrt(),
					  kunde.getTelefon(),
					  kunde.getTyp(),
					  kunde.getKredit()};
	}

	/**
	 * Neue Instanz des Bean-Typs fuer Backup-Zwecke erzeugen.<br>
	 * 
	 * Die neue Instanz muss fuer alle Key- und Value-Properties neue
	 * Werte mit dem Inhalt der Original-Instanz bekommen, so dass
	 * beide Instanzen voneinander unabhaengig sind.
	 * 
	 * @param oldBean Bean-Instanz, von der die Werte kopiert werden sollen. 
	 * @return neue Bean-Instanz fuer Backup-Zwecke.
	 */
	@Override
	protected Object copyKeyAndValue(Object oldBean) {
		Kunde oldKunde = (Kunde) oldBean;
		// Every key and value property is set on a new Kunde, so reassigning a property on one
		// instance leaves the other unchanged. A property added to Kunde must also be copied here.
		Kunde newKunde = new Kunde();
		newKunde.setKunr                      (oldKunde.getKunr());
		newKunde.setCode                      (oldKunde.getCode());
		newKunde.setName                      (oldKunde.getName());
		newKunde.setStrasse                   (oldKunde.getStrasse());
		newKunde.setLand                      (oldKunde.getLand());
		newKunde.setPlz                       (oldKunde.getPlz());
		newKunde.setOrt                       (oldKunde.getOrt());
		newKunde.setTelefon                   (oldKunde.getTelefon());
		newKunde.setTyp                       (oldKunde.getTyp());
		newKunde.setKredit                    (oldKunde.getKredit());
		return newKunde;
	}

	/**
	 * Select-String generieren
	 * 
	 * @param bean Bezugs-Objekt für Datenbankabfragen.
	 * @param beanType Information ueber den Typ von bean
	 *     (BEAN_TYPE_KEY und BEAN_TYPE_WORK liefern passende Tupel,
	 *     BEAN_TYPE_BACKUP liefert den aktuellsten Datenbankinhalt zum genannten
	 *     Tupel)
	 * @param args Java-Objekte, die in der Anweisung verwendet werden (via JDBC Platzhalter).
	 * @param forUpdate <code>true</code>, wenn fuer ein UPDATE oder DELETE vorgesehen.
	 * @return String zum Zugriff auf Datenbank
	 */
	@Override
	protected String createSelectString(Object bean, int beanType, List<Object> args, boolean forUpdate) {
		// The column order here fixes the indexes read in createBean.
		StringBuilder buf = new StringBuilder(
				"select kunr, code, name, strasse, land, plz, ort, telefon, typ, kredit from kunde");
		final String  whereCondition = " where kunr = ?";
		// A Kunde selects its own row unless beanType is PARENT_BEAN. A KundeHit is looked up by
		// its kunr. A Kunde with beanType PARENT_BEAN is not handled by the first branch. Any type
		// not matched below, and null, ends in ClassCastException.
		if (bean instanceof Kunde && beanType != PARENT_BEAN) {
			buf.append(whereCondition);
			addKeyArgs(bean, args, false);
		}
		else if (bean instanceof KundeHit) {
			KundeHit kundeHit = (KundeHit) bean;
			buf.append(whereCondition);
			args.add(kundeHit.getKunr());
		}
		else {
			throw new ClassCastException("unexpected bean class");
		}
		// FOR UPDATE locks the selected row until the transaction ends, so a following UPDATE or
		// DELETE acts on the row as read here.
		if (forUpdate) {
			buf.append(" for update");
		}
		return buf.toString();
	}
	
	/**
	 * ResultSet auf Bean umsetzen.
	 * 
	 * @param rs ResultSet der Datenbankzeile des Beans.
	 * @param forUpdate <code>true</code>, wenn fuer ein UPDATE oder DELETE vorgesehen.
	 */
	@Override
	protected Object createBean(ResultSet rs, boolean forUpdate) throws SQLException {
		Kunde kunde = new Kunde();
		// Indexes 1 to 10 follow the select list in createSelectString. String columns are
		// right-trimmed, and kredit is read as BigDecimal.
		int index = 0;
		kunde.setKunr                      (SQLUtilities.getInteger(rs, ++index));
		kunde.setCode                      (StringUtilities.trimRight(rs.getString(++index)));
		kunde.setName                      (StringUtilities.trimRight(rs.getString(++index)));
		kunde.setStrasse                   (StringUtilities.trimRight(rs.getString(++index)));
		kunde.setLand                      (StringUtilities.trimRight(rs.getString(++index)));
		kunde.setPlz                       (StringUtilities.trimRight(rs.getString(++index)));
		kunde.setOrt                       (StringUtilities.trimRight(rs.getString(++index)));
		kunde.setTelefon                   (StringUtilities.trimRight(rs.getString(++index)));
		kunde.setTyp                       (StringUtilities.trimRight(rs.getString(++index)));
		kunde.setKredit                    (rs.getBigDecimal(++index));
		return kunde;
	}

	/**
	 * INSERT-String generieren.
	 * 
	 * @param bean Objekt, das neu angelegt werden soll.
	 * @param args Java-Objekte, die in der Anweisung verwendet werden (via JDBC Platzhalter).
	 */
	@Override
	protected String createInsertString(Object bean, List<Object> args) {
		// Placeholders run key first, then the nine values, to match the column list. That is why
		// addKeyArgs must run before addValueArgs.
		final String sql =
				  "insert into kunde ( kunr, code, name, strasse, land, plz, ort, telefon, typ, kredit ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
		addKeyArgs(bean, args, true);
		addValueArgs(bean, args, true);
		return sql;
	}

	/**
	 * UPDATE-String generieren.
	 * 
	 * @param bean Objekt, das geaendert werden soll.
	 * @param args Java-Objekte, die in der Anweisung verwendet werden (via JDBC Platzhalter).
	 */
	@Override
	protected String createUpdateString(Object bean, List<Object> args) {
		// Here the key comes last because kunr is the WHERE placeholder after the nine SET
		// placeholders. The call order is therefore the reverse of createInsertString.
		final String sql =
				  "update kunde set code = ?, name = ?, strasse = ?, land = ?, plz = ?, ort = ?, telefon = ?, typ = ?, kredit = ? where kunr = ?";
		addValueArgs(bean, args, false);
		addKeyArgs(bean, args, false);
		return sql;
	}

	/**
	 * DELETE-String generieren.
	 * 
	 * @param bean Objekt, das geloescht werden soll.
	 * @param args Java-Objekte, die in der Anweisung verwendet werden (via JDBC Platzhalter).
	 */
	@Override
	protected String createDeleteString(Object bean, List<Object> args) {
		final String sql =
				  "delete from kunde where kunr = ?";
		// The only placeholder is the kunr of the bean.
		addKeyArgs(bean, args, false);
		return sql;
	}

	/**
	 * Key-Attribute der Bean zu den Parametern umsetzen.
	 * 
	 * @param bean Objekt mit den zu verwendenden Werten.
	 * @param args Java-Objekte, die in der Anweisung verwendet werden (via JDBC Platzhalter).
	 * @param forInsert <code>true</code>, wenn fuer ein INSERT vorgesehen.
	 */
	private void addKeyArgs(Object bean, List<Object> args, boolean forInsert) {
		Kunde kunde = (Kunde) bean;
		args.add(kunde.getKunr());
	}

	/**
	 * Value-Attribute der Bean zu den Parametern umsetzen.
	 * 
	 * @param bean Objekt mit den zu verwendenden Werten.
	 * @param args Java-Objekte, die in der Anweisung verwendet werden (via JDBC Platzhalter).
	 * @param forInsert <code>true</code>, wenn fuer ein INSERT vorgesehen.
	 */
	private void addValueArgs(Object bean, List<Object> args, boolean forInsert) {
		// Strings are trimmed with StringUtilities before binding, while kredit is bound
		// unchanged. The order must match the SET list of the update and the value columns of the
		// insert.
		Kunde kunde = (Kunde) bean;
		args.add(StringUtilities.trim(kunde.getCode(), null));
		args.add(StringUtilities.trim(kunde.getName(), null));
		args.add(StringUtilities.trim(kunde.getStrasse(), null));
		args.add(StringUtilities.trim(kunde.getLand(), null));
		args.add(StringUtilities.trim(kunde.getPlz(), null));
		args.add(StringUtilities.trim(kunde.getOrt(), null));
		args.add(StringUtilities.trim(kunde.getTelefon(), null));
		args.add(StringUtilities.trim(kunde.getTyp(), null));
		args.add(kunde.getKredit());
	}

}
