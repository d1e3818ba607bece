package de.dortaren.sf.demo.data;

import de.dortaren.sf.demo.domain.Auftrag;
import de.dortaren.sf.demo.domain.Position;
import de.dortaren.sf.framework.data.AbstractSQLDataAdapter;
import de.dortaren.sf.framework.data.DataEnvironment;
import de.dortaren.sf.framework.data.SQLUtilities;
import de.dortaren.sf.framework.i18n.ResourceProvider;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Adapter für Datenbankzugriffe auf Tabelle "position".<br>
 * Behandlung von Bean-Typ Position.
 */
public class PositionDataAdapter extends AbstractSQLDataAdapter {

	//-----------------------------------------------------------------------//
	//                    Datenbankzugriffe auf Tabelle "position"              //
	//-----------------------------------------------------------------------//

	 private static String   beanName;
	 private static String[] keyNames;
	 private static String[] valueNames;

	public PositionDataAdapter(DataEnvironment env) {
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
			beanName = i18n.getString("position.label");
		}
		return beanName;
	}
	
	/**
	 * Namen der Schlüsseldaten.
	 */
	@Override
	protected String[] keyNames() {
		if (keyNames == null) {
			ResourceProvider i18n = getEnv().getResourceProvider();
			// There are two key labels, aufnr then artnr, in the same order as keyData and
			// addKeyArgs.
			keyNames = new String[] {i18n.getString("position.aufnrLabel"),
							  i18n.getString("position.artnrLabel")};
		}
		return keyNames;
	}

	/**
	 * Namen der Sachdaten.
	 */
	@Override
	protected String[] valueNames() {
		if (valueNames == null) {
			ResourceProvider i18n = getEnv().getResourceProvider();
			// The value labels are in the order anzahl, einzelpreis, gesamtpreis, as in valueData
			// and addValueArgs.
			valueNames = new String[] {i18n.getString("position.anzahlLabel"),
								 i18n.getString("position.einzelpreisLabel"),
								 i18n.getString("position.gesamtpreisLabel")};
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
		Position position = (Position) bean;
		// The key is composite: a position is identified only by aufnr and artnr together.
		return new Object[] {position.getAufnr(),
					  position.getArtnr()};
	}

	/**
	 * Bereitstellung der Sachdaten.
	 * 
	 * @param bean Bezugs-Objekt für Datenbankabfragen.
	 * @return die für Änderungen benötigten Werte außerhalb der Schlüssel.
	 */
	@Override
	protected Object[] valueData(Object bean) {
		Position position = (Position) bean;
		return new Object[] {position.getAnzahl(),
					  position.getEinzelpreis(),
					  position.getGesamtpreis()};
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
		Position oldPosition = (Position) oldBean;
		// Every key and value property is set on a new Position, so reassigning a property on one
		// instance leaves the other unchanged. A property added to Position must also be copied
		// here.
		Position newPosition = new Position();
		newPosition.setAufnr                  (oldPosition.getAufnr());
		newPosition.setArtnr                  (oldPosition.getArtnr());
		newPosition.setAnzahl                 (oldPosition.getAnzahl());
		newPosition.setEinzelpreis            (oldPosition.getEinzelpreis());
		newPosition.setGesamtpreis            (oldPosition.getGesamtpreis());
		return newPosition;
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
				"select aufnr, artnr, anzahl, einzelpreis, gesamtpreis from position");
		final String  whereCondition = " where aufnr = ? and artnr = ?";
		// A Position selects its single row by the composite key unless beanType is PARENT_BEAN. An
		// Auftrag selects all positions with its aufnr, so the result may hold zero, one or many
		// rows. A Position with beanType PARENT_BEAN is not handled by the first branch. Any type
		// not matched below, and null, ends in ClassCastException.
		if (bean instanceof Position && beanType != PARENT_BEAN) {
			buf.append(whereCondition);
			addKeyArgs(bean, args, false);
		}
		else if (bean instanceof Auftrag) {
			Auftrag auftrag = (Auftrag) bean;
			buf.append(" where aufnr = ?");
			args.add(auftrag.getAufnr());
		}
		else {
			throw new ClassCastException("unexpected bean class");
		}
		// FOR UPDATE locks the selected rows until the transaction ends. With an Auftrag bean,
		// that covers every position of the order.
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
		Position position = new Position();
		// Indexes 1 to 5 follow the select list in createSelectString. anzahl is read through
		// SQLUtilities.getShort, and both prices are read as BigDecimal.
		int index = 0;
		position.setAufnr                  (SQLUtilities.getInteger(rs, ++index));
		position.setArtnr                  (SQLUtilities.getInteger(rs, ++index));
		position.setAnzahl                 (SQLUtilities.getShort(rs, ++index));
		position.setEinzelpreis            (rs.getBigDecimal(++index));
		position.setGesamtpreis            (rs.getBigDecimal(++index));
		return position;
	}

	/**
	 * INSERT-String generieren.
	 * 
	 * @param bean Objekt, das neu angelegt werden soll.
	 * @param args Java-Objekte, die in der Anweisung verwendet werden (via JDBC Platzhalter).
	 */
	@Override
	protected String createInsertString(Object bean, List<Object> args) {
		final String sql =
				  "insert into position ( aufnr, artnr, anzahl, einzelpreis, gesamtpreis ) values ( ?, ?, ?, ?, ? )";
		// Placeholders run aufnr, artnr, anzahl, einzelpreis, gesamtpreis, so the key must be
		// added before the values.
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
		final String sql =
				  "update position set anzahl = ?, einzelpreis = ?, gesamtpreis = ? where aufnr = ? and artnr = ?";
		// There are five placeholders: the three SET values first, then aufnr and artnr for the
		// WHERE clause. That is the reverse of the insert order.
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
				  "delete from position where aufnr = ? and artnr = ?";
		// The two placeholders are filled with aufnr, then artnr.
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
		Position position = (Position) bean;
		// The order aufnr then artnr matches "aufnr = ? and artnr = ?" in every statement that
		// uses this method.
		args.add(position.getAufnr());
		args.add(position.getArtnr());
	}

	/**
	 * Value-Attribute der Bean zu den Parametern umsetzen.
	 * 
	 * @param bean Objekt mit den zu verwendenden Werten.
	 * @param args Java-Objekte, die in der Anweisung verwendet werden (via JDBC Platzhalter).
	 * @param forInsert <code>true</code>, wenn fuer ein INSERT vorgesehen.
	 */
	private void addValueArgs(Object bean, List<Object> args, boolean forInsert) {
		Position position = (Position) bean;
		// The values are bound unchanged, in the same order as the value columns of the insert and
		// the SET list of the update.
		args.add(position.getAnzahl());
		args.add(position.getEinzelpreis());
		args.add(position.getGesamtpreis());
	}

}
