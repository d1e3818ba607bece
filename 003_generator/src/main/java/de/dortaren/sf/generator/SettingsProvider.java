/*
 * Derives editable settings maps for beans, simple properties, list properties and helper classes
 * from JDBC metadata, and registers the keys, value types and edit modes of the four PropertyMap
 * groups those maps use. provideTableSettings and provideColumnSettings read the metadata map
 * attached to a UserObject and turn SQL names into Java names through toJavaName. For columns they
 * also choose a Java type name, precision, scale and display format according to the class of the
 * JDBC connection. provideBeanSettings and provideSimplePropertySettings start from the settings
 * those two methods stored on the table or column node, provideClassSettings fills defaults by
 * class type, and the system property generator.testMode adds fixed overrides for particular
 * table, column and class names.
 */
package de.dortaren.sf.generator;

import de.dortaren.sf.extras.swing.PropertyMap;
import de.dortaren.sf.extras.util.StringUtilities2;
import de.dortaren.sf.framework.util.ForwardedThrowable;
import de.dortaren.sf.framework.util.MapUtilities;
import de.dortaren.sf.framework.util.StringUtilities;

import java.sql.Connection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked") public class SettingsProvider
{
	/**
	 * Stored values for the catalog, schema, table and column style keys. registerPropertyInfos
	 * pairs each with the label of the same name by array position, so reordering either array
	 * changes which label shows which value.
	 */
	private static final Integer DEFAULT = new Integer(0);
	private static final Integer LOWER = new Integer(1);
	private static final Integer UPPER = new Integer(2);
	private static final Integer DELIMITED = new Integer(3);

	/**
	 * Stored values for the two qualifier keys. USE_COLUMN_NAME has the same number as DEFAULT,
	 * but style and qualifier values are kept under different keys.
	 */
	private static final Integer USE_COLUMN_NAME = new Integer(0);
	private static final Integer USE_TABLE_NAME = new Integer(1);
	private static final Integer USE_SCHEMA_NAME = new Integer(2);
	private static final Integer USE_CATALOG_NAME = new Integer(3);

	/**
	 * Registers each key of each settings group with its value class and an edit mode. The group
	 * names used here are the same strings the provide methods below pass to the PropertyMap
	 * constructors.
	 */
	public static void registerPropertyInfos()
	{
		PropertyMap.registerPropertyInfo("beanSettings", "className", String.class, PropertyMap.EDITABLE_NO_NULLS);
		PropertyMap.registerPropertyInfo("beanSettings", "superClassName", String.class, PropertyMap.EDITABLE_NO_NULLS);
		PropertyMap.registerPropertyInfo("beanSettings", "resourceKey", String.class, PropertyMap.EDITABLE_NO_NULLS);

		PropertyMap.registerPropertyInfo("simplePropertySettings", "propertyName", String.class, PropertyMap.EDITABLE_NO_NULLS);
		PropertyMap.registerPropertyInfo("simplePropertySettings", "resourceKey", String.class, PropertyMap.EDITABLE_NO_NULLS);
		PropertyMap.registerPropertyInfo("simplePropertySettings", "typeName", String.class, PropertyMap.EDITABLE_NO_NULLS);
		// precisionOrLength and scaleOrCase are registered as editable with nulls allowed, which
		// matches provideColumnSettings leaving them null for many types.
		PropertyMap.registerPropertyInfo("simplePropertySettings", "precisionOrLength", Integer.class, PropertyMap.EDITABLE);
		PropertyMap.registerPropertyInfo("simplePropertySettings", "scaleOrCase", Integer.class, PropertyMap.EDITABLE);
		PropertyMap.registerPropertyInfo("simplePropertySettings", "emptyValue", String.class, PropertyMap.EDITABLE);
		PropertyMap.registerPropertyInfo("simplePropertySettings", "defaultValue", String.class, PropertyMap.EDITABLE);
		PropertyMap.registerPropertyInfo("simplePropertySettings", "enumerationValues", String.class, PropertyMap.EDITABLE);

		PropertyMap.registerPropertyInfo("listPropertySettings", "resourceKey", String.class, PropertyMap.EDITABLE_NO_NULLS);
		PropertyMap.registerPropertyInfo("listPropertySettings", "elementResourceKey", String.class, PropertyMap.EDITABLE_NO_NULLS);
		// typeName and defaultValue of list properties are not editable;
		// provideListPropertySettings fills both with fixed values.
		PropertyMap.registerPropertyInfo("listPropertySettings", "typeName", String.class, PropertyMap.NOT_EDITABLE);
		PropertyMap.registerPropertyInfo("listPropertySettings", "defaultValue", String.class, PropertyMap.NOT_EDITABLE);

		// Each subject array holds the stored values and the matching view array holds their
		// labels, element by element, so LOWER at index 1 shows as "LOWER".
		Object[] styleSubjectValues = {
			DEFAULT,
			LOWER,
			UPPER,
			DELIMITED,
		};

		Object[] styleViewValues = {
			"DEFAULT",
			"LOWER",
			"UPPER",
			"DELIMITED",
		};

		Object[] columnQualifierSubjectValues = {
			USE_COLUMN_NAME,
			USE_TABLE_NAME,
			USE_SCHEMA_NAME,
			USE_CATALOG_NAME,
		};

		Object[] columnQualifierViewValues = {
			"USE_COLUMN_NAME",
			"USE_TABLE_NAME",
			"USE_SCHEMA_NAME",
			"USE_CATALOG_NAME",
		};

		// The table qualifier list has no USE_COLUMN_NAME, so tableQualifier offers three choices;
		// putSQLSettings sets it to USE_TABLE_NAME.
		Object[] tableQualifierSubjectValues = {
			USE_TABLE_NAME,
			USE_SCHEMA_NAME,
			USE_CATALOG_NAME,
		};

		Object[] tableQualifierViewValues = {
			"USE_TABLE_NAME",
			"USE_SCHEMA_NAME",
			"USE_CATALOG_NAME",
		};

		Object[] booleanSubjectValues = {
			Boolean.TRUE,
			Boolean.FALSE,
		};

		Object[] booleanViewValues = {
			"true",
			"false",
		};


		PropertyMap.registerPropertyInfo("classSettings", "catalogStyle", Integer.class, styleSubjectValues, styleViewValues, true);
		PropertyMap.registerPropertyInfo("classSettings", "schemaStyle", Integer.class, styleSubjectValues, styleViewValues, true);
		PropertyMap.registerPropertyInfo("classSettings", "tableStyle", Integer.class, styleSubjectValues, styleViewValues, true);
		PropertyMap.registerPropertyInfo("classSettings", "columnStyle", Integer.class, styleSubjectValues, styleViewValues, true);

		PropertyMap.registerPropertyInfo("classSettings", "tableQualifier", Integer.class, tableQualifierSubjectValues, tableQualifierViewValues, true);
		PropertyMap.registerPropertyInfo("classSettings", "columnQualifier", Integer.class, columnQualifierSubjectValues, columnQualifierViewValues, true);
		PropertyMap.registerPropertyInfo("classSettings", "joinCondition", String.class, PropertyMap.EDITABLE);
		PropertyMap.registerPropertyInfo("classSettings", "orderByList", String.class, PropertyMap.EDITABLE);

		// Boolean keys use the TRUE/FALSE pair shown as "true"/"false" instead of an edit-mode
		// constant.
		PropertyMap.registerPropertyInfo("classSettings", "wantIgnoreArray", Boolean.class, booleanSubjectValues, booleanViewValues, true);
		PropertyMap.registerPropertyInfo("classSettings", "wantPrimaryKeyCheck", Boolean.class, booleanSubjectValues, booleanViewValues, true);

		PropertyMap.registerPropertyInfo("classSettings", "isFormPanelBuilder", Boolean.class, booleanSubjectValues, booleanViewValues, true);
		PropertyMap.registerPropertyInfo("classSettings", "isSeloPanelBuilder", Boolean.class, booleanSubjectValues, booleanViewValues, true);
		PropertyMap.registerPropertyInfo("classSettings", "isDetailPanelBuilder", Boolean.class, booleanSubjectValues, booleanViewValues, true);
		PropertyMap.registerPropertyInfo("classSettings", "wantMainMethod", Boolean.class, booleanSubjectValues, booleanViewValues, true);
		PropertyMap.registerPropertyInfo("classSettings", "wantGlobalVariables", Boolean.class, booleanSubjectValues, booleanViewValues, true);
		PropertyMap.registerPropertyInfo("classSettings", "wantColumnSetters", Boolean.class, booleanSubjectValues, booleanViewValues, true);
		PropertyMap.registerPropertyInfo("classSettings", "wantJFDTables", Boolean.class, booleanSubjectValues, booleanViewValues, true);

		// The three heights take no nulls; provideClassSettings sets them only for the panel
		// builder class types that use them.
		PropertyMap.registerPropertyInfo("classSettings", "maxPanelHeight", Integer.class, PropertyMap.EDITABLE_NO_NULLS);
		PropertyMap.registerPropertyInfo("classSettings", "hitTableHeight", Integer.class, PropertyMap.EDITABLE_NO_NULLS);
		PropertyMap.registerPropertyInfo("classSettings", "workTableHeight", Integer.class, PropertyMap.EDITABLE_NO_NULLS);
	}

	//---------- JavaName ----------------------------------------------------

	private static String toJavaName(final String sqlName)
	{
		// Converts an SQL identifier to a Java name. Every character is lowercased, except that a
		// letter following a single inner underscore is uppercased and the underscore is dropped,
		// and a letter following an inserted Dollar or Hash is uppercased. A StringBuilder copy is
		// made only at the first change, and chars always points at whichever of the string or the
		// builder holds the current text. Null input is rejected, and an empty name comes back
		// unchanged.
		if (sqlName == null) {
			throw new NullPointerException("sqlName must not be null");
		}

		//pruefen, ob und wo Wandlung noetig ist
		StringBuilder buf = null;
		// capitalize is set after a $ or # has been expanded, so the next ordinary character is
		// made uppercase instead of lowercase; an underscore clears it again.
		boolean capitalize = false;
		CharSequence chars = sqlName;
		int length = chars.length();

		// index and length refer to the current text in chars. Every replacement that grows or
		// shrinks the buffer changes length by the same amount and moves index past the characters
		// it inserted.
		for (int index = 0; index < length;) {
			char ch = chars.charAt(index);

			if (ch == '_') {
				capitalize = false;

				//nachfolgende Unterstriche ueberspringen
				int next = index;
				while (++next < length && chars.charAt(next) == '_') {}
				// A run of underscores is kept when it starts the name, ends the name, or has two
				// or more underscores. At index 0 or when next == length the threshold is 0, so
				// any run exceeds it; elsewhere only a run of two or more exceeds 1. Thus "_X"
				// gives "_x", "A_" gives "a_" and "A__B" gives "a__b", while "A_B" goes on to the
				// single-underscore handling below.
				if (next - index > (index == 0 || next == length ? 0 : 1)) {
					//Unterstriche am Anfang oder Ende und mehrfache Unterstriche bleiben erhalten
					index = next;
					continue;
				}
				if (next == length) {
					break;
				}
				ch = chars.charAt(next);

				// Two characters are replaced by the six of Dollar, so length grows by 4 and index
				// jumps past the new word. "A_$B" yields "aDollarB", and capitalize keeps the B
				// uppercase.
				if (ch == '$') {
					if (buf == null) {
						chars = buf = new StringBuilder(chars);
					}
					buf.replace(index, index + 2, "Dollar"); //"_$" --> "Dollar"
					index += 6;
					length += 4;
					capitalize = true;
					continue;
				} else if (ch == '#') {
					if (buf == null) {
						chars = buf = new StringBuilder(chars);
					}
					buf.replace(index, index + 2, "Hash"); //"_#" --> "Hash"
					index += 4;
					length += 2;
					capitalize = true;
					continue;
				}
				// Lowercasing and then uppercasing detects letters that have two cases. For 'b' or
				// 'B', ch1 is 'b' and ch2 is 'B'; for a digit, ch1 equals ch2.
				char ch1 = Character.toLowerCase(ch);
				char ch2 = Character.toUpperCase(ch1);

				// Replacing two characters with one shortens the text by one. index moves only one
				// place because the uppercase letter now sits at index. Tracing "ORDER_ID": at
				// index 5 the buffer "order_ID" becomes "orderID", index becomes 6, and the final
				// D is lowercased, giving "orderId".
				if (ch2 != ch1) {
					//Unterstrich loeschen und Buchstabe gross schreiben: "_a" --> "A", "_A" --> "A"
					if (buf == null) {
						chars = buf = new StringBuilder(chars);
					}
					buf.replace(index, index + 2, Character.toString(ch2));
					index++;
					length--;
					continue;
				}

				// A character without two cases keeps its underscore. It is changed only if it
				// still has a distinct lowercase form, and index then skips both characters, so
				// "A_1" yields "a_1".
				if (ch1 != ch) {
					//Unterstrich behalten und Zeichen klein schreiben
					if (buf == null) {
						chars = buf = new StringBuilder(chars);
					}
					buf.replace(index + 1, index + 2, Character.toString(ch1));
				}
				index += 2;
			} else if (ch == '$') {
				if (buf == null) {
					chars = buf = new StringBuilder(chars);
				}
				// The previous character is read from chars, which already holds the converted
				// text. "A$B" gives "aDollarB" because 'a' is a letter, while "$X" at the start
				// gives "dollarX".
				buf.replace(index, index + 1, (index > 0 && Character.isLetterOrDigit(chars.charAt(index - 1)) ? "Dollar" : "dollar")); //"$" --> "dollar"
				index += 6;
				length += 5;
				capitalize = true;
			} else if (ch == '#') {
				if (buf == null) {
					chars = buf = new StringBuilder(chars);
				}
				// A bare # becomes four letters and adds 3 to length; "A#B" gives "aHashB" and
				// "#B" gives "hashB".
				buf.replace(index, index + 1, (index > 0 && Character.isLetterOrDigit(chars.charAt(index - 1)) ? "Hash" : "hash")); //"#" --> "hash"
				index += 4;
				length += 3;
				capitalize = true;
			} else {
				// Any other character is lowercased unless capitalize asks for an uppercase
				// letter, so camel case already in the SQL name is lost: "CustomerName" becomes
				// "customername".
				char ch1 = Character.toLowerCase(ch);

				if (capitalize) {
					//nach "Dollar" bzw. "Hash" wird der Buchstabe gross geschrieben
					ch1 = Character.toUpperCase(ch);
					capitalize = false;
				}

				// The builder is created only when a character actually changes, so a name that is
				// already lowercase, such as "customer", never allocates one.
				if (ch1 != ch) { //Gross-/Kleinschreibung anpassen
					if (buf == null) {
						chars = buf = new StringBuilder(chars);
					}
					buf.replace(index, index + 1, Character.toString(ch1));
				}
				index += 1;
			}
		}

		// Gives the builder's text after any change, and otherwise the original string.
		return chars.toString();
	}

	//---------- ReverseEngineering ------------------------------------------

	public static void provideTableSettings(final Connection connection, final UserObject tableInfo)
	{
		// Only table nodes are accepted and their metadata map must be present. TABLE_NAME from
		// that map goes through toJavaName, which throws a NullPointerException when the entry is
		// null.
		if (tableInfo.getID() != UserObjects.TABLE_ID) {
			throw new IllegalArgumentException("illegal id: " + tableInfo.getID());
		}

		Map<String,Object> metaData = tableInfo.getMetaData();

		if (metaData == null) {
			throw new NullPointerException("metaData must not be null");
		}

		Map<String,Object> settings = new PropertyMap("beanSettings");
		String tableName = toJavaName((String)metaData.get("TABLE_NAME"));

		// For TABLE_NAME "ORDER_ITEMS", tableName is "orderItems", resourceKey becomes
		// "orderItems.label", and className is StringUtilities.capitalize applied to "orderItems".
		settings.put("className", StringUtilities.capitalize(tableName));
		settings.put("superClassName", "com.jgoodies.binding.beans.Model");
		settings.put("resourceKey", tableName + ".label");

		// Boolean.getBoolean is true only when the system property generator.testMode equals
		// "true", ignoring case. In that case the table converted to "position" gets a different
		// superclass.
		if ((Boolean.getBoolean("generator.testMode")) && "position".equals(tableName)) {
			settings.put("superClassName", "de.dortaren.sf.framework.goodies.ValidateableModel");
		}

		tableInfo.setSettings(settings);
	}

	/**
	 * Builds the simplePropertySettings of a column node: property name, resource key, Java type
	 * name, precision or length and scale, plus a display format written into the column's
	 * metadata map. The first driver branch whose class-name test matches is used. With a null
	 * connection the class name stays empty, so only the final generic switch applies. Any
	 * dataType that the chosen switch does not list keeps typeName "Object" with null precision
	 * and scale.
	 */
	public static void provideColumnSettings(final Connection connection, final UserObject columnInfo)
	{
		if (columnInfo.getID() != UserObjects.COLUMN_ID) {
			throw new IllegalArgumentException("illegal id: " + columnInfo.getID());
		}

		Map<String,Object> metaData = columnInfo.getMetaData();

		if (metaData == null) {
			throw new NullPointerException("metaData must not be null");
		}

		Map<String,Object> settings = new PropertyMap("simplePropertySettings");
		String tableName = toJavaName((String)metaData.get("TABLE_NAME"));
		String columnName = toJavaName((String)metaData.get("COLUMN_NAME"));

		// When StringUtilities2.isJavaKeyword reports the converted column name, a leading
		// underscore is added, and that prefixed form also goes into the resource key.
		if (StringUtilities2.isJavaKeyword(columnName)) {
			columnName = "_" + columnName;
		}
		settings.put("propertyName", columnName);
		// TABLE_NAME "ORDER_ITEMS" with COLUMN_NAME "ITEM_NO" gives propertyName "itemNo" and
		// resourceKey "orderItems.itemNoLabel".
		settings.put("resourceKey", tableName + "." + columnName + "Label");

		// The fallbacks passed to MapUtilities.intValue are java.sql.Types.OTHER for DATA_TYPE and
		// 0 for the two size entries.
		int dataType = MapUtilities.intValue(metaData, "DATA_TYPE", java.sql.Types.OTHER);
		String sqlTypeName = (String)metaData.get("TYPE_NAME");
		int columnSize = MapUtilities.intValue(metaData, "COLUMN_SIZE", 0);
		int decimalDigits = MapUtilities.intValue(metaData, "DECIMAL_DIGITS", 0);
		// charSize stays 1, so the divisions by it in the IfxSqliConnect branch leave columnSize
		// unchanged.
		int charSize = 1;

		// derive the property settings from the database meta data

		String format = null;
		String typeName = "Object";
		Integer precision = null;
		Integer scale = null;

		// castsWanted decides whether readCast and writeCast reach the settings at the end. In the
		// IfxSqliConnect datetime cases it also decides whether precision comes from the literal
		// size or from the fixed values 8 and 25.
		boolean castsWanted = false; // to be set false for most DBs!
		String readCast = null;
		String writeCast = null;

		String connectionClassName = "";
		String databaseProductName = null;

		// Class name and product name are read only when a connection is given, and a failure
		// while reading the metadata is wrapped in ForwardedThrowable. Without a connection,
		// databaseProductName stays null, and the branch tests below reach it only after a
		// class-name test has matched.
		if (connection != null) {
			connectionClassName = connection.getClass().getName();
			try {
				databaseProductName = connection.getMetaData().getDatabaseProductName();
			}
			catch (Exception e) {
				throw new ForwardedThrowable(e);
			}
		}

		// -----------------------------------------------------------------------------

		if (connectionClassName.startsWith("com.ibm.db2.jcc.") && databaseProductName.startsWith("DB2")) {
			// This branch also requires a product name starting with "DB2"; otherwise testing
			// continues with the later branches. Types named DBCLOB, or whose names end in
			// GRAPHIC, have COLUMN_SIZE halved, so a size of 20 gives precision 10.
			switch (dataType) {
				// BLOB
				case java.sql.Types.BLOB:
					typeName = "java.sql.Blob";
					precision = columnSize;
					break;
				// CLOB
				case java.sql.Types.CLOB:
					typeName = "java.sql.Clob";
					if ("DBCLOB".equals(sqlTypeName)) {
						precision = columnSize / 2;
					}
					else {
						precision = columnSize;
					}
					break;
				// BINARY
				case java.sql.Types.LONGVARBINARY:
					typeName = "byte[]";
					break;
				case java.sql.Types.VARBINARY:
				case java.sql.Types.BINARY:
					typeName = "byte[]";
					precision = columnSize;
					break;
				// STRING
				case java.sql.Types.LONGVARCHAR:
					typeName = "String";
					break;
				case java.sql.Types.CHAR:
				case java.sql.Types.VARCHAR:
					typeName = "String";
					if (sqlTypeName.endsWith("GRAPHIC")) {
						precision = columnSize / 2;
					}
					else {
						precision = columnSize;
					}
					break;
				// DECFLOAT
				case java.sql.Types.OTHER:
					if ("DECFLOAT".equals(sqlTypeName)) {
						typeName = "java.math.BigDecimal";
						precision = columnSize;
					}
					break;
				// TIME
				case java.sql.Types.TIME:
					typeName = "java.sql.Time";
					break;
				// TIMESTAMP
				case java.sql.Types.TIMESTAMP:
					// More than 9 fractional digits makes a String property whose literal size
					// comes from DB2Utils. Both cases take their format from
					// DB2Utils.getTimestampFormat with the same decimalDigits.
					if (decimalDigits > 9) {
						typeName = "String";
						precision = DB2Utils.getTimestampLiteralSize(decimalDigits);
						format = DB2Utils.getTimestampFormat(decimalDigits);
					}
					else {
						typeName = "java.sql.Timestamp";
						format = DB2Utils.getTimestampFormat(decimalDigits);
					}
					break;
				// DATE
				case java.sql.Types.DATE:
					typeName = "java.sql.Date";
					break;
				// DECIMAL
				case java.sql.Types.DECIMAL:
					typeName = "java.math.BigDecimal";
					precision = columnSize;
					scale = decimalDigits;
					break;
				// DOUBLE
				case java.sql.Types.DOUBLE:
					typeName = "Double";
					break;
				// REAL
				case java.sql.Types.REAL:
					typeName = "Float";
					break;
				// INTEGER
				case java.sql.Types.INTEGER:
					typeName = "Integer";
					break;
				// SMALLINT
				case java.sql.Types.SMALLINT:
					typeName = "Short";
					break;
				// BIGINT
				case java.sql.Types.BIGINT:
					typeName = "Long";
					break;
			}
		}

		// -----------------------------------------------------------------------------

		else if (connectionClassName.equals("com.informix.jdbc.IfxSqliConnect") && databaseProductName.contains("Informix")) {
			// The IfxSqliConnect branch needs an exact class-name match, and its product-name test
			// must also pass.
			switch (dataType) {
				// BLOB
				case java.sql.Types.BLOB:
					typeName = "java.sql.Blob";
					break;
				// CLOB
				case java.sql.Types.CLOB:
					typeName = "java.sql.Clob";
					break;
				// BYTE
				case java.sql.Types.LONGVARBINARY:
					// LONGVARBINARY becomes byte[] only when TYPE_NAME is exactly "byte"; any
					// other name keeps "Object".
					if ("byte".equals(sqlTypeName)) {
						typeName = "byte[]";
					}
					break;
				// STRING
				case java.sql.Types.LONGVARCHAR:
					typeName = "String";
					// A TYPE_NAME of "text" leaves precision null; other long character types use
					// columnSize.
					if (!"text".equals(sqlTypeName)) {
						precision = columnSize / charSize;
					}
					break;
				case java.sql.Types.NVARCHAR:
				case java.sql.Types.VARCHAR:
					typeName = "String";
					// Only the low byte of columnSize counts: a COLUMN_SIZE of 2610 (10 * 256 +
					// 50) gives precision 50.
					precision = (columnSize & 255) / charSize; // precision = low order byte
					break;
				case java.sql.Types.NCHAR:
					typeName = "String";
					precision = columnSize / charSize;
					break;
				case java.sql.Types.CHAR:
					// A CHAR column whose TYPE_NAME is "interval" becomes a String whose precision
					// and format InformixUtils derives from columnSize. Its read cast is a varchar
					// of that same literal size.
					if ("interval".equals(sqlTypeName)) {
						// INTERVAL
						typeName = "String";
						precision = InformixUtils.getIntervalLiteralSize(columnSize);
						format = InformixUtils.getIntervalFormat(columnSize);
						readCast = "varchar(" + InformixUtils.getIntervalLiteralSize(columnSize) + ")";
						writeCast = InformixUtils.getIfxTypeName(14, (short)columnSize);
					}
					else {
						typeName = "String";
						precision = columnSize / charSize;
					}
					break;
				// TIME
				case java.sql.Types.TIME:
					// The start unit that InformixUtils derives from columnSize selects the case.
					// A value of 6 maps to java.sql.Time, and any other value yields a String with
					// a format from InformixUtils.
					if (InformixUtils.getDatetimeStartUnit(columnSize) == 6) {
						typeName = "java.sql.Time";
						format = InformixUtils.getDatetimeFormat(columnSize);
						readCast = "";
						writeCast = InformixUtils.getIfxTypeName(10, (short)columnSize);
					}
					else {
						typeName = "String";
						// While castsWanted is false, this precision is 8 whatever columnSize
						// holds.
						precision = (castsWanted ? InformixUtils.getDatetimeLiteralSize(columnSize) : 8);
						format = InformixUtils.getDatetimeFormat(columnSize);
						readCast = "varchar(" + InformixUtils.getDatetimeLiteralSize(columnSize) + ")";
						writeCast = InformixUtils.getIfxTypeName(10, (short)columnSize);
					}
					break;
				// DATE
				case java.sql.Types.DATE:
					typeName = "java.sql.Date";
					break;
				// TIMESTAMP
				case java.sql.Types.TIMESTAMP:
					// A start unit of 0 maps to java.sql.Timestamp, and the read cast then depends
					// on whether the end unit is also 0. Any other start unit yields a String,
					// whose precision is 25 while castsWanted is false.
					if (InformixUtils.getDatetimeStartUnit(columnSize) == 0) {
						typeName = "java.sql.Timestamp";
						format = InformixUtils.getDatetimeFormat(columnSize);
						if (InformixUtils.getDatetimeEndUnit(columnSize) == 0) {
							readCast = InformixUtils.getIfxTypeName(10, (short)4879);
						}
						else {
							readCast = "";
						}
						writeCast = InformixUtils.getIfxTypeName(10, (short)columnSize);
					}
					else {
						typeName = "String";
						precision = (castsWanted ? InformixUtils.getDatetimeLiteralSize(columnSize) : 25);
						format = InformixUtils.getDatetimeFormat(columnSize);
						readCast = "varchar(" + InformixUtils.getDatetimeLiteralSize(columnSize) + ")";
						writeCast = InformixUtils.getIfxTypeName(10, (short)columnSize);
					}
					break;
				// DECIMAL
				case java.sql.Types.DECIMAL:
					typeName = "java.math.BigDecimal";
					// A decimalDigits of 255 leaves scale null, and any other value becomes the
					// scale; precision is columnSize in both cases.
					if (decimalDigits == 255) {
						precision = columnSize;
					}
					else {
						precision = columnSize;
						scale = decimalDigits;
					}
					break;
				// FLOAT (==DOUBLE)
				case java.sql.Types.DOUBLE:
					typeName = "Double";
					break;
				// SMALLFLOAT (==REAL)
				case java.sql.Types.REAL:
					typeName = "Float";
					break;
				// INT (==INTEGER)
				case java.sql.Types.INTEGER:
					typeName = "Integer";
					break;
				// SMALLINT
				case java.sql.Types.SMALLINT:
					typeName = "Short";
					break;
				// BIGINT
				case java.sql.Types.BIGINT:
					typeName = "Long";
					break;
				// BOOLEAN
				case java.sql.Types.BOOLEAN:
					typeName = "Boolean";
					break;
			}
		}

		// -----------------------------------------------------------------------------

		else if (connectionClassName.startsWith("oracle.jdbc.")) {
			// Decides how NCHAR and NVARCHAR2 sizes are read below. Drivers at version 11.2 or
			// later take COLUMN_SIZE as is, and older ones have it halved, so with driver 11.1 a
			// COLUMN_SIZE of 40 gives precision 20. connection cannot be null here because its
			// class name matched.
			boolean ncharMeasuredInCharacters; // as opposed to bytes

			try {
				int driverMajorVersion = connection.getMetaData().getDriverMajorVersion();
				int driverMinorVersion = connection.getMetaData().getDriverMinorVersion();
				ncharMeasuredInCharacters = (driverMajorVersion > 11 || driverMajorVersion == 11 && driverMinorVersion >= 2);
			}
			catch (Exception e) {
				throw new ForwardedThrowable(e);
			}

			switch (dataType) {
				// BLOB
				case java.sql.Types.BLOB:
					typeName = "java.sql.Blob";
					break;
				// CLOB
				case java.sql.Types.CLOB:
					typeName = "java.sql.Clob";
					break;
				// STRING
				case java.sql.Types.LONGVARCHAR:
					typeName = "String";
					break;
				case java.sql.Types.CHAR:
				case java.sql.Types.VARCHAR:
					typeName = "String";
					precision = columnSize;
					break;
				// TIMESTAMP
				case java.sql.Types.TIMESTAMP:
					// Only a COLUMN_SIZE of 7 or 11 is mapped. 7 yields java.sql.Timestamp with
					// the format for scale 0, 11 yields a String sized and formatted for scale 6,
					// and any other size keeps "Object".
					if (columnSize == 7) {
						typeName = "java.sql.Timestamp";
						format = OracleUtils.getTimestampFormat(0);
					}
					else if (columnSize == 11) {
						typeName = "String";
						precision = OracleUtils.getTimestampLiteralSize(6);
						format = OracleUtils.getTimestampFormat(6);
					}
					break;
				// DECIMAL
				case java.sql.Types.DECIMAL:
					typeName = "java.math.BigDecimal";
					precision = columnSize;
					scale = decimalDigits;
					break;
				// FLOAT: binary precision converted to decimal digits
				case java.sql.Types.FLOAT:
					typeName = "java.math.BigDecimal";
					// Math.log10(10) is 1, so this is columnSize times log10(2), rounded up: a
					// COLUMN_SIZE of 126 gives 37.93 and thus precision 38.
					precision = (int)Math.ceil(columnSize * Math.log10(2) / Math.log10(10));
					break;
				// BINARY_FLOAT
				case 100:
					typeName = "Float";
					break;
				// BINARY_DOUBLE
				case 101:
					typeName = "Double";
					break;
				// LONGVARBINARY
				case java.sql.Types.LONGVARBINARY:
					typeName = "byte[]";
					break;
				// VARBINARY
				case java.sql.Types.VARBINARY:
					typeName = "byte[]";
					precision = columnSize;
					break;
				// INTERVAL DAY TO SECOND
				case -104: // INTERVALDS_TYPE
					// Both interval codes use a fixed leading precision of 2, and the
					// day-to-second one also uses a fractional precision of 6, instead of reading
					// the column's sizes.
					typeName = "String";
					precision = OracleUtils.getIntervalDSLiteralSize(2, 6);
					format = OracleUtils.getIntervalDSFormat(2, 6);
					break;
				// INTERVAL YEAR TO MONTH
				case -103: // INTERVALYM_TYPE
					typeName = "String";
					precision = OracleUtils.getIntervalYMLiteralSize(2);
					format = OracleUtils.getIntervalYMFormat(2);
					break;
				// Types reported as OTHER are told apart by TYPE_NAME, checked in this order:
				// national character types, NCLOB, then the three patterns below. A name matching
				// none of them keeps "Object".
				case java.sql.Types.OTHER:
					// NCHAR, NVARCHAR2
					if ("NCHAR".equals(sqlTypeName) || "NVARCHAR2".equals(sqlTypeName)) {
						typeName = "String";
						precision = (ncharMeasuredInCharacters ? columnSize : columnSize / 2);
						break;
					}
					// NCLOB
					if ("NCLOB".equals(sqlTypeName)) {
						typeName = "java.sql.Clob";
						break;
					}

					Matcher matcher;

					// TIMESTAMP(n)
					matcher = Pattern.compile("TIMESTAMP\\((\\d)\\)").matcher(sqlTypeName == null ? "" : sqlTypeName);
					// The pattern accepts a single digit, so "TIMESTAMP(6)" gives scl 6, while a
					// two-digit scale falls through to the interval tests. The assert runs only
					// with assertions enabled.
					if (matcher.matches()) {
						int scl = Integer.valueOf(matcher.group(1));

						assert scl == columnSize;
						typeName = "String";
						precision = OracleUtils.getTimestampLiteralSize(scl);
						format = OracleUtils.getTimestampFormat(scl);
					}
					// INTERVAL YEAR(p) TO ...
					else if ((matcher = Pattern.compile("INTERVAL YEAR\\((\\d?)\\) TO .*").matcher(sqlTypeName)).matches()) {
						// The digit group may be empty, which gives p 0; "INTERVAL YEAR(3) TO
						// MONTH" gives p 3.
						int p = (matcher.group(1).length() == 0 ? 0 : Integer.valueOf(matcher.group(1)));

						assert p == 0 || p == columnSize;
						typeName = "String";
						precision = OracleUtils.getIntervalYMLiteralSize(p);
						format = OracleUtils.getIntervalYMFormat(p);
					}
					// INTERVAL DAY(p) TO ...
					else if ((matcher = Pattern.compile("INTERVAL DAY\\((\\d?)\\) TO .*").matcher(sqlTypeName)).matches()) {
						int p = (matcher.group(1).length() == 0 ? 0 : Integer.valueOf(matcher.group(1)));

						assert p == 0 || p == columnSize;
						typeName = "String";
						// For day intervals, decimalDigits supplies the fractional precision
						// passed to OracleUtils together with p.
						precision = OracleUtils.getIntervalDSLiteralSize(p, decimalDigits);
						format = OracleUtils.getIntervalDSFormat(p, decimalDigits);
					}
					break;
			}
		}

		// -----------------------------------------------------------------------------

		else if (connectionClassName.startsWith("org.apache.derby.")) {
			// Unlike the generic branch, this branch gives BLOB and CLOB a precision, and it uses
			// one fixed timestamp format for every TIMESTAMP column.
			switch (dataType) {
				// BLOB
				case java.sql.Types.BLOB:
					typeName = "java.sql.Blob";
					precision = columnSize;
					break;
				// CLOB
				case java.sql.Types.CLOB:
					typeName = "java.sql.Clob";
					precision = columnSize;
					break;
				// BINARY
				case java.sql.Types.LONGVARBINARY:
					typeName = "byte[]";
					break;
				case java.sql.Types.VARBINARY:
				case java.sql.Types.BINARY:
					typeName = "byte[]";
					precision = columnSize;
					break;
				// STRING
				case java.sql.Types.LONGVARCHAR:
					typeName = "String";
					break;
				case java.sql.Types.CHAR:
				case java.sql.Types.VARCHAR:
					typeName = "String";
					precision = columnSize;
					break;
				// TIME
				case java.sql.Types.TIME:
					typeName = "java.sql.Time";
					break;
				// TIMESTAMP
				case java.sql.Types.TIMESTAMP:
					typeName = "java.sql.Timestamp";
					format = "YYYY-MM-DD hh:mm:ss.ffffff";
					break;
				// DATE
				case java.sql.Types.DATE:
					typeName = "java.sql.Date";
					break;
				// DECIMAL
				case java.sql.Types.DECIMAL:
				case java.sql.Types.NUMERIC:
					typeName = "java.math.BigDecimal";
					precision = columnSize;
					scale = decimalDigits;
					break;
				case java.sql.Types.DOUBLE:
				case java.sql.Types.FLOAT:
					typeName = "Double";
					break;
				case java.sql.Types.REAL:
					typeName = "Float";
					break;
				case java.sql.Types.INTEGER:
					typeName = "Integer";
					break;
				case java.sql.Types.SMALLINT:
					typeName = "Short";
					break;
				case java.sql.Types.BIGINT:
					typeName = "Long";
					break;
				case java.sql.Types.BOOLEAN:
					typeName = "Boolean";
					break;
			}
		}

		// -----------------------------------------------------------------------------

		else if (connectionClassName.startsWith("com.microsoft.sqlserver.")) {
			switch (dataType) {
				// BOOLEAN
				case java.sql.Types.BIT: // bit
					typeName = "Boolean";
					break;
				// BYTE
				case java.sql.Types.TINYINT: // tinyint
					typeName = "Byte";
					break;
				// BINARY
				case java.sql.Types.LONGVARBINARY:
					typeName = "byte[]";
					break;
				case java.sql.Types.VARBINARY: // varbinary(n); varbinary(max)
					typeName = "byte[]";
					// A COLUMN_SIZE of Integer.MAX_VALUE leaves precision null; any other size
					// becomes the precision.
					if (columnSize != Integer.MAX_VALUE) {
						precision = columnSize;
					}
					break;
				case java.sql.Types.BINARY:
					typeName = "byte[]";
					precision = columnSize;
					break;
				case -155: // DATETIMEOFFSET
					if ("datetimeoffset".equals(sqlTypeName)) {
						typeName = "String";
						precision = columnSize;
						format = "YYYY-MM-DD hh:mm:ss";
						// Each size step above 26 adds one character of ".fffffff", so the
						// difference must be at most 8 for substring. A size of 30 gives
						// "YYYY-MM-DD hh:mm:ss.fff +hh:mm", and 34 takes all eight characters.
						if (columnSize > 26) {
							format += ".fffffff".substring(0, columnSize - 26);
						}
						format += " +hh:mm";
					}
					break;
				// TIME
				case java.sql.Types.TIME:
					typeName = "java.sql.Time";
					break;
				// TIMESTAMP
				case java.sql.Types.TIMESTAMP:
					typeName = "java.sql.Timestamp";
					if ("smalldatetime".equals(sqlTypeName)) {
						format = "YYYY-MM-DD hh:mm.ss.f";
					}
					else if ("datetime".equals(sqlTypeName)) {
						format = "YYYY-MM-DD hh:mm:ss.fff";
					}
					else {
						format = "YYYY-MM-DD hh:mm:ss";
						// Above 19 the same rule applies: a size of 23 appends ".fff", and 27
						// appends ".fffffff".
						if (columnSize > 19) {
							format += ".fffffff".substring(0, columnSize - 19);
						}
					}
					break;
				// DATE
				case java.sql.Types.DATE:
					typeName = "java.sql.Date";
					break;
				// DECIMAL
				case java.sql.Types.DECIMAL:
				case java.sql.Types.NUMERIC:
					typeName = "java.math.BigDecimal";
					precision = columnSize;
					scale = decimalDigits;
					break;
				case java.sql.Types.FLOAT:
				case java.sql.Types.DOUBLE:
					typeName = "Double";
					break;
				case java.sql.Types.REAL:
					typeName = "Float";
					break;
				case java.sql.Types.INTEGER:
					typeName = "Integer";
					break;
				case java.sql.Types.SMALLINT:
					typeName = "Short";
					break;
				case java.sql.Types.BIGINT:
					typeName = "Long";
					break;
				// STRING
				case java.sql.Types.LONGNVARCHAR:
					typeName = "String";
					break;
				case java.sql.Types.NVARCHAR:
					typeName = "String";
					// Several temporal types are reported under NVARCHAR and told apart by
					// TYPE_NAME. Each keeps typeName String, takes columnSize as precision and
					// gets a text format. A plain nvarchar of size Integer.MAX_VALUE gets no
					// precision, and any other TYPE_NAME gets neither precision nor format.
					if ("nvarchar".equals(sqlTypeName)) {
						if (columnSize != Integer.MAX_VALUE) {
							precision = columnSize;
						}
					}
					else if ("date".equals(sqlTypeName)) {
						precision = columnSize;
						format = "YYYY-MM-DD";
					}
					else if ("time".equals(sqlTypeName)) {
						precision = columnSize;
						format = "hh:mm:ss.fffffff";
					}
					else if ("datetime2".equals(sqlTypeName)) {
						precision = columnSize;
						format = "YYYY-MM-DD hh:mm:ss";
						if (columnSize > 19) {
							format += ".fffffff".substring(0, columnSize - 19);
						}
					}
					else if ("datetimeoffset".equals(sqlTypeName)) {
						precision = columnSize;
						format = "YYYY-MM-DD hh:mm:ss";
						if (columnSize > 26) {
							format += ".fffffff".substring(0, columnSize - 26);
						}
						format += " +hh:mm";
					}
					break;
				case java.sql.Types.LONGVARCHAR:
					typeName = "String";
					break;
				case java.sql.Types.VARCHAR: // varchar(n); varchar(max)
					typeName = "String";
					if (columnSize != Integer.MAX_VALUE) {
						precision = columnSize;
					}
					break;
				case java.sql.Types.NCHAR: // nchar(n)
					typeName = "String";
					precision = columnSize;
					break;
				case java.sql.Types.CHAR: // char(n)
					typeName = "String";
					precision = columnSize;
					break;
			}
		}

		// -----------------------------------------------------------------------------

		else if (connectionClassName.startsWith("com.mysql.jdbc.")) {
			switch (dataType) {
				// BOOLEAN
				case java.sql.Types.BIT: // BIT
					// BIT with no COLUMN_SIZE entry, or with size 1, is Boolean. Wider BIT columns
					// become byte arrays of ceil(bits / 8), so BIT(10) gives (10 + 7) / 8 = 2.
					if (metaData.get("COLUMN_SIZE") == null) {
						typeName = "Boolean";
					}
					else if (columnSize == 1) {
						typeName = "Boolean";
					}
					else {
						typeName = "byte[]";
						precision = (columnSize + 7) / 8; // treat as BINARY
					}
					break;
				// BINARY
				case java.sql.Types.VARBINARY: // VARBINARY
					typeName = "byte[]";
					precision = columnSize;
					break;
				case java.sql.Types.BINARY: // BINARY
					typeName = "byte[]";
					precision = columnSize;
					break;
				case java.sql.Types.LONGVARBINARY: // LONGVARBINARY
					typeName = "byte[]";
					if (columnSize != Integer.MAX_VALUE) {
						precision = columnSize;
					}
					break;
				// STRING
				case java.sql.Types.LONGVARCHAR: // LONGVARCHAR
					typeName = "String";
					if (columnSize != Integer.MAX_VALUE) {
						precision = columnSize;
					}
					break;
				case java.sql.Types.VARCHAR:
					typeName = "String";
					precision = columnSize;
					break;
				case java.sql.Types.CHAR: // CHAR
					typeName = "String";
					precision = columnSize;
					break;
				// BYTE (=TINYINT)
				case java.sql.Types.TINYINT: // TINYINT
					// An UNSIGNED suffix moves each integer type one Java type wider: TINYINT to
					// Short, SMALLINT to Integer, INT to Long, and BIGINT to BigInteger with
					// precision 19. MEDIUMINT is tested first and stays Integer with or without
					// the suffix. These cases call methods on TYPE_NAME, so it must be present.
					typeName = (sqlTypeName.endsWith(" UNSIGNED") ? "Short" : "Byte");
					break;
				// TIME
				case java.sql.Types.TIME: // TIME
					typeName = "java.sql.Time";
					break;
				// TIMESTAMP (=DATETIME)
				case java.sql.Types.TIMESTAMP:
					typeName = "java.sql.Timestamp";
					format = "YYYY-MM-DD hh:mm:ss";
					break;
				// DATE
				case java.sql.Types.DATE:
					if (metaData.get("COLUMN_SIZE") == null) {
						typeName = "java.sql.Date";
					}
					else {
						typeName = "java.sql.Date";
					}
					break;
				// DECIMAL
				case java.sql.Types.DECIMAL:
					typeName = "java.math.BigDecimal";
					precision = columnSize;
					scale = decimalDigits;
					break;
				case java.sql.Types.REAL:
					// A REAL column that has any DECIMAL_DIGITS entry, even 0, is treated as
					// DECIMAL. The test is on the raw map entry, not on the intValue fallback.
					if (metaData.get("DECIMAL_DIGITS") != null) {
						// with DECIMAL_DIGITS: handle as DECIMAL
						typeName = "java.math.BigDecimal";
						precision = columnSize;
						scale = decimalDigits;
					}
					else {
						typeName = "Float";
					}
					break;
				case java.sql.Types.DOUBLE:
					typeName = "Double";
					break;
				case java.sql.Types.INTEGER:
					if (sqlTypeName.startsWith("MEDIUMINT")) {
						typeName = "Integer";
					}
					else {
						typeName = (sqlTypeName.endsWith(" UNSIGNED") ? "Long" : "Integer");
					}
					break;
				case java.sql.Types.SMALLINT:
					typeName = (sqlTypeName.endsWith(" UNSIGNED") ? "Integer" : "Short");
					break;
				case java.sql.Types.BIGINT:
					if (sqlTypeName.endsWith(" UNSIGNED")) {
						typeName = "java.math.BigInteger";
						precision = 19;
					}
					else {
						typeName = "Long";
					}
					break;
			}
		}

		// -----------------------------------------------------------------------------

		else {
			// Binary types get no precision here.
			switch (dataType) {
				// BOOLEAN
				case java.sql.Types.BIT: // bit
				// The generic switch serves every other driver and a null connection. Only the
				// character types and NUMERIC/DECIMAL get a precision, and NUMERIC/DECIMAL also
				// get a scale.
				case java.sql.Types.BOOLEAN: // boolean
					typeName = "Boolean";
					break;
				// INTEGER
				case java.sql.Types.INTEGER: // int
					typeName = "Integer";
					break;
				// LONG
				case java.sql.Types.BIGINT: // bigint
					typeName = "Long";
					break;
				// SHORT
				case java.sql.Types.SMALLINT: // smallint
					typeName = "Short";
					break;
				// BYTE
				case java.sql.Types.TINYINT: // tinyint
					typeName = "Byte";
					break;
				// TIME
				case java.sql.Types.TIME: // time
					typeName = "java.sql.Time";
					break;
				// TIMESTAMP
				case java.sql.Types.TIMESTAMP: // timestamp
					typeName = "java.sql.Timestamp";
					break;
				// DATE
				case java.sql.Types.DATE: // date
					typeName = "java.sql.Date";
					break;
				// DECIMAL
				case java.sql.Types.NUMERIC: // numeric
				case java.sql.Types.DECIMAL: // decimal
					typeName = "java.math.BigDecimal";
					precision = columnSize;
					scale = decimalDigits;
					break;
				// FLOAT
				case java.sql.Types.REAL: // real
					typeName = "Float";
					break;
				// DOUBLE
				case java.sql.Types.DOUBLE: // double
				case java.sql.Types.FLOAT: // float
					typeName = "Double";
					break;
				// STRING
				case java.sql.Types.NVARCHAR: // nvarchar
				case java.sql.Types.NCHAR: // nchar
				case java.sql.Types.VARCHAR: // varchar
				case java.sql.Types.CHAR: // char
				case java.sql.Types.LONGNVARCHAR: // longnvarchar
				case java.sql.Types.LONGVARCHAR: // longvarchar
					typeName = "String";
					precision = columnSize;
					break;
				// BINARY
				case java.sql.Types.BINARY: // binary
				case java.sql.Types.VARBINARY: // varbinary
				case java.sql.Types.LONGVARBINARY: // longvarbinary
					typeName = "byte[]";
					break;
				// CLOB
				case java.sql.Types.CLOB: // clob
				case java.sql.Types.NCLOB: // nclob
					typeName = "java.sql.Clob";
					break;
				// BLOB
				case java.sql.Types.BLOB: // blob
					typeName = "java.sql.Blob";
					break;
			}
		}

		// -----------------------------------------------------------------------------

		if (format != null) {
			// The format goes into the column's metadata map under FORMAT, not into settings, so
			// this method changes the map it read its input from.
			metaData.put("FORMAT", format);
		}

		// All six keys are written, even when their value is null, after the type mapping is
		// finished.
		settings.put("typeName", typeName);
		settings.put("precisionOrLength", precision);
		settings.put("scaleOrCase", scale);
		settings.put("emptyValue", null);
		settings.put("defaultValue", null);
		settings.put("enumerationValues", null);

		// readCast and writeCast are not among the keys registered for simplePropertySettings.
		// They are added only when castsWanted is true and a cast was computed.
		if (castsWanted) {
			if (readCast != null) {
				settings.put("readCast", readCast);
			}
			if (writeCast != null) {
				settings.put("writeCast", writeCast);
			}
		}

		// The test-mode overrides run after the derived values, so they win over the type mapping.
		// They are matched on the converted Java table and column names.
		if (Boolean.getBoolean("generator.testMode")) {
			//typed test settings
			if ("artikel".equals(tableName)) {
				if ("gruppe".equals(columnName)) {
					settings.put("scaleOrCase", new Integer(1));
				}
				else if ("autobestell".equals(columnName)) {
					settings.put("typeName", "Boolean");
				}
			}
			else if ("kunde".equals(tableName)) {
				if ("code".equals(columnName)) {
					settings.put("scaleOrCase", new Integer(1));
				}
				else if ("land".equals(columnName)) {
					settings.put("scaleOrCase", new Integer(1));
				}
				else if ("typ".equals(columnName)) {
					settings.put("enumerationValues", "\"E\", \"S\", \"H\"");
				}
			}
			else if ("auftrag".equals(tableName)) {
			}
			else if ("position".equals(tableName)) {
			}
		}

		columnInfo.setSettings(settings);
	}

	//---------- BeanBuilder -------------------------------------------------

	public static void provideBeanSettings(final UserObject beanInfo, final UserObject tableInfo)
	{
		// Reads the settings that provideTableSettings stored on tableInfo and builds a
		// beanSettings map from them through the two-argument PropertyMap constructor. className
		// is then removed from the new map before it is stored on beanInfo.
		Map<String,Object> tableSettings = tableInfo.getSettings();
		Map<String,Object> settings = new PropertyMap("beanSettings", tableSettings);

		settings.remove("className");
		beanInfo.setSettings(settings);
	}

	//---------- SimplePropertyBuilder ---------------------------------------

	public static void provideSimplePropertySettings(final UserObject propertyInfo, final UserObject columnInfo, final String tableRef)
	{
		// The settings that provideColumnSettings stored seed a new simplePropertySettings map,
		// from which propertyName is then removed.
		Map<String,Object> columnSettings = columnInfo.getSettings();
		Map<String,Object> settings = new PropertyMap("simplePropertySettings", columnSettings);

		settings.remove("propertyName");

		//bei gesetztem tableRef wird der resourceKey aus der referenzierten Tabelle gebildet
		if (tableRef != null) {
			// With tableRef set, the resource key names the referenced table and the property
			// node's text: tableRef "CUSTOMER" and text "name" give "customer.nameLabel".
			// Otherwise resourceKey is left as the constructor set it.
			String propertyName = propertyInfo.getText();

			settings.put("resourceKey", toJavaName(tableRef) + "." + propertyName + "Label");
		}
		propertyInfo.setSettings(settings);
	}

	//---------- ListPropertyBuilder -----------------------------------------

	public static void provideListPropertySettings(final UserObject propertyInfo, final String tableRef)
	{
		// tableRef must not be null here, because toJavaName rejects null. With tableRef
		// "ORDER_ITEMS" and text "lines" the keys are "orderItems.linesLabel" and
		// "orderItems.linesElement".
		String propertyName = propertyInfo.getText();
		Map<String,Object> settings = new PropertyMap("listPropertySettings");

		settings.put("resourceKey", toJavaName(tableRef) + "." + propertyName+ "Label");
		settings.put("elementResourceKey", toJavaName(tableRef) + "." + propertyName+ "Element");
		settings.put("typeName", "java.util.List");
		settings.put("defaultValue", "new com.jgoodies.binding.list.ArrayListModel<Object>()");
		propertyInfo.setSettings(settings);
	}

	//---------- ClassBuilder ------------------------------------------------

	private static final String[] CLASS_TYPES = {
		"DataAdapter",
		"QueryAdapter",
		"RefetchAdapter",
		"BeanLogic",
		"PanelBuilder",
		"SeloPanelBuilder",
		"DetailPanelBuilder",
	};

	public static String[] getClassTypes()
	{
		// The CLASS_TYPES array itself is returned, not a copy.
		return CLASS_TYPES;
	}

	public static boolean needsSearchBean(final String classType)
	{
		// Any string other than the three listed, including null, yields false, because equals is
		// called on the literals.
		if ("QueryAdapter".equals(classType)
				|| "PanelBuilder".equals(classType)
				|| "SeloPanelBuilder".equals(classType)
		) {
			return true;
		}
		return false;
	}

	public static boolean needsHitBean(final String classType)
	{
		// Hit beans go with the same three types as search beans, plus RefetchAdapter.
		if ("QueryAdapter".equals(classType)
				|| "RefetchAdapter".equals(classType)
				|| "PanelBuilder".equals(classType)
				|| "SeloPanelBuilder".equals(classType)
		) {
			return true;
		}
		return false;
	}

	public static boolean needsWorkBean(final String classType)
	{
		// Of the entries in CLASS_TYPES, only QueryAdapter and SeloPanelBuilder do without a work
		// bean.
		if ("DataAdapter".equals(classType)
				|| "RefetchAdapter".equals(classType)
				|| "BeanLogic".equals(classType)
				|| "PanelBuilder".equals(classType)
				|| "DetailPanelBuilder".equals(classType)
		) {
			return true;
		}
		return false;
	}

	public static boolean needsArgBeans(final String classType)
	{
		if ("DataAdapter".equals(classType)) {
			return true;
		}
		return false;
	}

	private static void putSQLSettings(final Map<String,Object> settings)
	{
		// Defaults shared by the four SQL-related class types. Callers may overwrite single keys
		// afterwards, as the QueryAdapter and RefetchAdapter cases do with columnQualifier.
		settings.put("catalogStyle", DEFAULT);
		settings.put("schemaStyle", DEFAULT);
		settings.put("tableStyle", DEFAULT);
		settings.put("columnStyle", DEFAULT);
		settings.put("tableQualifier", USE_TABLE_NAME);
		settings.put("columnQualifier", USE_COLUMN_NAME);
	}

	public static void provideClassSettings(final UserObject classInfo)
	{
		// Only class nodes with metadata are accepted. CLASS_TYPE selects which keys are filled,
		// and an unknown or missing type produces a classSettings map with nothing put into it.
		if (classInfo.getID() != UserObjects.CLASS_ID) {
			throw new IllegalArgumentException("illegal id: " + classInfo.getID());
		}

		Map<String,Object> metaData = classInfo.getMetaData();

		if (metaData == null) {
			throw new NullPointerException("metaData must not be null");
		}

		Map<String,Object> settings = new PropertyMap("classSettings");
		String classType = (String)metaData.get("CLASS_TYPE");

		if ("QueryAdapter".equals(classType)) {
			putSQLSettings(settings);
			settings.put("columnQualifier", USE_TABLE_NAME);
			// joinCondition is put with a null value in both adapter cases; orderByList is "*" for
			// QueryAdapter and null for RefetchAdapter.
			settings.put("joinCondition", null);
			settings.put("orderByList", "*");
		}
		else if ("RefetchAdapter".equals(classType)) {
			putSQLSettings(settings);
			settings.put("columnQualifier", USE_TABLE_NAME);
			settings.put("joinCondition", null);
			settings.put("orderByList", null);
		}
		else if ("DataAdapter".equals(classType)) {
			putSQLSettings(settings);
		}
		else if ("BeanLogic".equals(classType)) {
			putSQLSettings(settings);
			settings.put("wantIgnoreArray", Boolean.TRUE);
			settings.put("wantPrimaryKeyCheck", Boolean.TRUE);
		}
		else if ("PanelBuilder".equals(classType)) {
			// PanelBuilder sets all three builder flags and is a form builder by default.
			// SeloPanelBuilder and DetailPanelBuilder set only their own flag and only the height
			// keys they use.
			settings.put("isFormPanelBuilder", Boolean.TRUE);
			settings.put("isSeloPanelBuilder", Boolean.FALSE);
			settings.put("isDetailPanelBuilder", Boolean.FALSE);
			settings.put("wantMainMethod", Boolean.TRUE);
			settings.put("wantGlobalVariables", Boolean.FALSE);
			settings.put("wantColumnSetters", Boolean.FALSE);
			settings.put("wantJFDTables", Boolean.TRUE);
			settings.put("maxPanelHeight", new Integer(250));
			settings.put("hitTableHeight", new Integer(120));
			settings.put("workTableHeight", new Integer(120));
		}
		else if ("SeloPanelBuilder".equals(classType)) {
			settings.put("isSeloPanelBuilder", Boolean.TRUE);
			settings.put("wantMainMethod", Boolean.TRUE);
			settings.put("wantGlobalVariables", Boolean.FALSE);
			settings.put("wantColumnSetters", Boolean.FALSE);
			settings.put("wantJFDTables", Boolean.TRUE);
			settings.put("maxPanelHeight", new Integer(250));
			settings.put("hitTableHeight", new Integer(120));
		}
		else if ("DetailPanelBuilder".equals(classType)) {
			settings.put("isDetailPanelBuilder", Boolean.TRUE);
			settings.put("wantMainMethod", Boolean.TRUE);
			settings.put("wantGlobalVariables", Boolean.FALSE);
			settings.put("wantColumnSetters", Boolean.FALSE);
			settings.put("wantJFDTables", Boolean.TRUE);
			settings.put("maxPanelHeight", new Integer(250));
			settings.put("workTableHeight", new Integer(120));
		}

		if (Boolean.getBoolean("generator.testMode")) {
			// These overrides compare WORK_BEAN_REF with fixed names and change only the flags of
			// BeanLogic and PanelBuilder classes.
			String workClassName = (String)metaData.get("WORK_BEAN_REF");

			if ("BeanLogic".equals(classType)) {
				if ("Artikel".equals(workClassName)) {
					settings.put("wantIgnoreArray", Boolean.FALSE);
				}
				else if ("Kunde".equals(workClassName)) {
					settings.put("wantIgnoreArray", Boolean.FALSE);
				}
				else if ("Position".equals(workClassName)) {
					settings.put("wantPrimaryKeyCheck", Boolean.FALSE);
				}
			}
			else if ("PanelBuilder".equals(classType)) {
				if ("Artikel".equals(workClassName)) {
					settings.put("isSeloPanelBuilder", Boolean.TRUE);
				}
				else if ("Kunde".equals(workClassName)) {
					settings.put("isSeloPanelBuilder", Boolean.TRUE);
				}
				else if ("Auftrag".equals(workClassName)) {
					settings.put("isDetailPanelBuilder", Boolean.TRUE);
				}
				else if ("Position".equals(workClassName)) {
					// For Position, the form flag is cleared and the detail flag is set, so that
					// builder ends up as a detail builder only.
					settings.put("isFormPanelBuilder", Boolean.FALSE);
					settings.put("isDetailPanelBuilder", Boolean.TRUE);
				}
			}

			// catalogStyle is present only where putSQLSettings ran, so switching to LOWER affects
			// just the four SQL class types and leaves panel builders without style keys.
			if (settings.get("catalogStyle") != null) {
				settings.put("catalogStyle", LOWER);
				settings.put("schemaStyle", LOWER);
				settings.put("tableStyle", LOWER);
				settings.put("columnStyle", LOWER);
			}
		}

		classInfo.setSettings(settings);
	}
}
