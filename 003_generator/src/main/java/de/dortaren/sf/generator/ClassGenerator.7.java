package de.dortaren.sf.generator;

import de.dortaren.sf.extras.util.LineWriter;
import de.dortaren.sf.extras.util.StringUtilities2;
import de.dortaren.sf.framework.util.StringUtilities;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClassGenerator extends ObjectGenerator {
	/** Returns a declaration "type name", or collects it in <code>globalVars</code> and returns just the name. */
	private static String lhs (List<String> globalVars, String type, String name) {
		// With a collector, the declaration is recorded there and only the bare name is used at
		// the call site. Without one, the full "type name" declaration is returned inline.
		if (globalVars != null) {
			globalVars.add(type + " " + name);
			return name;
		} else {
			return (type + " " + name);
		}
	}
	
	/** Ermittelt den Klassenname (ohne Paket). */
	private static String getSimpleName(String qualifiedClassName) {
		int idx = qualifiedClassName.lastIndexOf('.');
		// Without a dot the whole name is returned. For example, "a.b.C" gives "C".
		return (idx == -1) ? qualifiedClassName : qualifiedClassName.substring(idx + 1);
	}
	
	/** Writes the body of the <code>initComponents()</code> method. */
	private static void write_jfdCreateAndInitCode(LineWriter writer, String indent, List<String> jfdCreateCode, List<String> jfdInitCode) throws IOException {
		// The begin and end marker lines must stay paired around the generated block. Their text
		// is written unchanged.
		writer.writeln(indent + "\t\t// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents");
		for (String line : jfdCreateCode) {
			// Empty lines are written without indent, so they carry no trailing whitespace.
			if (line.length() == 0) {
				writer.writeln();
			} else {
				writer.writeln(indent + line);
			}
		}
		for (String line : jfdInitCode) {
			if (line.length() == 0) {
				writer.writeln();
			} else {
				writer.writeln(indent + line);
			}
		}
		writer.writeln(indent + "\t\t// JFormDesigner - End of component initialization - DO NOT MODIFY  //GEN-END:initComponents");
	}
	
	/** Writes the list of generated Java Bean variables. */
	private static void write_jfdVariableDeclarations(LineWriter writer, String indent, String modifiers, List<String> jfdVars) throws IOException {
		writer.writeln(indent + "// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables");
		for (String varDecl : jfdVars) {
			// Modifiers are prepended verbatim, so a non-empty value must end with a space.
			writer.writeln(indent + (modifiers) + varDecl + ";");
		}
		writer.writeln(indent + "// JFormDesigner - End of variables declaration  //GEN-END:variables");
	}
	
	/** Writes the code to internationalize a JTable's column headers. */
	private static void writeTableColumnHeaderExpansion(LineWriter writer, String indent, String tableName) throws IOException {
		// Headers are translated only when columns are not auto-created from the model. Each
		// String header value is used as the resource key. The generated code needs
		// TableColumnModel, TableColumn and an i18n variable in scope.
		writer.writeln(indent + "if (! " + tableName + ".getAutoCreateColumnsFromModel()) {");
		writer.writeln(indent + "\tTableColumnModel cm = " + tableName + ".getColumnModel();");
		writer.writeln(indent + "\tfor (int i = 0; i < cm.getColumnCount(); i++) {");
		writer.writeln(indent + "\t\tTableColumn tc = cm.getColumn(i);");
		writer.writeln(indent + "\t\tif (tc.getHeaderValue() instanceof String) {");
		writer.writeln(indent + "\t\t\ttc.setHeaderValue(i18n.getString((String) tc.getHeaderValue()));");
		writer.writeln(indent + "\t\t}");
		writer.writeln(indent + "\t}");
		writer.writeln(indent + "}");
	}
	
	/** Gets the table name used/specified by <code>columnPDs</code>.
	 * @return the first table name found, or null when none of <code>columnPDs</code> specify a table name.
	 */
	private static String getTableName (NameProvider nameProvider, PropertyDescription[] columnPDs) {
		for (PropertyDescription columnPD : columnPDs) {
			// The first column that yields a non-null table name decides the result. Later columns
			// are not checked.
			String tableName = nameProvider.getQualifiedTableName(columnPD);
			if (tableName != null) {
				return tableName;
			}
		}
		return null;
	}
	
	/** Erzeugt aus (ausgezeichneten) Spaltenliste die neue <code>order by</code>-Spaltenliste.
	 * 
	 * @param nameProvider Liefert Namen von Java-Beans und Spalten.
	 * @param pds Ausgezeichnete Spaltenliste.
	 * @return Liste von Spaltenname, durch Kommas getrennt.
	 */
	private static String createOrderByList (NameProvider nameProvider, PropertyDescription[] pds) {
		final StringBuilder buf = new StringBuilder();
		for (int i = 0; i < pds.length; i++) {
			if (i > 0) {
				buf.append(", ");
			}
			String columnExpr = nameProvider.getQualifiedColumnName(pds[i]);
			String cast = (String) pds[i].getPropertySetting("readCast");
			if (! StringUtilities.isNullOrEmpty(cast)) {
				// Spaltenpositionsnummer statt Spaltenname nehmen!
				columnExpr = Integer.toString(1 + i);
			}
			buf.append(columnExpr);
		}
		// An empty array yields null, which makes createSelectStatement omit the order by clause.
		return (buf.length() == 0) ? null : buf.toString();
	}
	
	/** Liefert aus einzelnen Bedingungen eine SQL-<code>where</code>-Klausel (kann leer sein).
	 * 
	 * @param conditions Liste von Bedingungen.
	 * @param joinCondition Gefundene Join-Bedingung der SQL-<code>from</code>-Klausel.
	 * @return SQL-<code>where</code>-Klausel.
	 */
	private static List<String> createWhereCondition (List<String> conditions, String joinCondition) {
		final List<String> whereCondition = new ArrayList<String>();
		// The first fragment gets " where " and every later one " and ". For example, join "a.id =
		// b.id" plus condition "x = ?" gives " where a.id = b.id", " and x = ?".
		String whereOrAnd = " where ";
		if (joinCondition != null) {
			whereCondition.add(whereOrAnd + joinCondition);
			whereOrAnd = " and ";
		}
		if (conditions != null) {
			for (String condition : conditions) {
				whereCondition.add(whereOrAnd + condition);
				whereOrAnd = " and ";
			}
			return whereCondition;
		} else {
			return whereCondition;
		}
	}
	
	/** Ermittelt aus ausgezeichneter Spaltenliste die Bedingungen für den SQL-<code>where</code>-Klausel.
	 * 
	 * @param nameProvider Liefert Namen von Java-Beans und Spalten.
	 * @param conditionPDs Ausgezeichnete Spaltenliste.
	 * @return Liste von Bedingungen.
	 */
	private static List<String> createConditions (NameProvider nameProvider, PropertyDescription[] conditionPDs) {
		final List<String> conditions = new ArrayList<String>();
		if (conditionPDs != null) {
			for (PropertyDescription conditionPD : conditionPDs) {
				String columnName = nameProvider.getQualifiedColumnName(conditionPD);
				String argExpr = "?";
				String cast = (String) conditionPD.getPropertySetting("writeCast");
				if (! StringUtilities.isNullOrEmpty(cast)) {
					// A condition reads "col = ?", or "col = cast(? as T)" when a writeCast is
					// set. The cast is applied to the parameter, not the column.
					argExpr = "cast("+ argExpr + " as " + cast + ")";
				}
				conditions.add(columnName + " = " + argExpr);
			}
			return conditions;
		} else {
			return conditions;
		}
	}
	
	/** Erzeugt die SQL-<code>select</code>-Anweisung. Wenn <code>columnPDs</code> null ist, wird "<code>select 1</code>"
	 * als <code>select</code>-Anweisung zurückgeliefert.
	 * 
	 * @param nameProvider Liefert Namen von Java-Beans und Spalten.
	 * @param columnPDs Ausgezeichnete, durch Kommas getrennte Spaltenliste für den SQL-Ausdruck.
	 * @param moreTablesPDs Ausgezeichnete, durch Kommas getrennte Spaltenliste für weitere Tabellennamen im SQL-Ausdruck.
	 * @param conditionPDs Liste von Spalten für die Bedingungen der <code>where</code>-Klausel.
	 * @param joinCondition Join-Bedingung der SQL-<code>from</code>-Klausel (oder null).
	 * @param orderByList Spaltenliste für anzuhängenden SQL-<code>order by</code>-Klausel (oder null).
	 */
	private static List<String> createSelectStatement (NameProvider nameProvider, PropertyDescription[] columnPDs, PropertyDescription[] moreTablesPDs,
			PropertyDescription[] conditionPDs, String joinCondition, String orderByList) {
		
		final List<String> selectStatement = new ArrayList<String>();
		final List<String> tableNames = new ArrayList<String>();
		selectStatement.add("select");
		
		if (columnPDs != null) {
			for (int i = 0; i < columnPDs.length; i++) {
				String tableName = nameProvider.getQualifiedTableName(columnPDs[i]);
				// Table names are kept in first-seen order without duplicates. Tables of the
				// selected columns come before those from moreTablesPDs.
				if (! tableNames.contains(tableName)) {
					tableNames.add(tableName);
				}
				String columnName = nameProvider.getQualifiedColumnName(columnPDs[i]);
				String columnExpr = columnName;
				String cast = (String) columnPDs[i].getPropertySetting("readCast");
				if (! StringUtilities.isNullOrEmpty(cast)) {
					columnExpr = "cast(" + columnName + " as " + cast + ")";
				}
				if (i < columnPDs.length - 1) {
					// Every fragment starts with a space, so the literals written by
					// writeStatement concatenate into valid SQL. For example, "select" + " a," + "
					// b" becomes "select a, b". Only the last column has no comma.
					selectStatement.add(" " + columnExpr + ",");
				} else {
					selectStatement.add(" " + columnExpr);
				}
			}
		} else {
			String columnExpr = "1";
			selectStatement.add(" " + columnExpr);
		}
		
		if (moreTablesPDs != null) {
			for (PropertyDescription moreTables : moreTablesPDs) {
				String tableName = nameProvider.getQualifiedTableName(moreTables);
				if (! tableNames.contains(tableName)) {
					tableNames.add(tableName);
				}
			}
		}
		final String tmp = tableNames.toString();
		// This relies on the list's toString format "[a, b]". Cutting the brackets leaves the
		// comma-separated table list "a, b".
		selectStatement.add(" from " + tmp.substring(1, tmp.length() - 1));
		
		List<String> conditions = createConditions(nameProvider, conditionPDs);
		// createConditions never returns null, so this always runs. With no conditions and no
		// join, createWhereCondition returns an empty list and no where clause is added.
		if ((conditions != null) || (joinCondition != null)) {
			selectStatement.addAll(createWhereCondition(conditions, joinCondition));
		}
		if (orderByList != null) {
			selectStatement.add(" order by " + orderByList);
		}
		return selectStatement;
	}
	
	/** Erzeugt die SQL-<code>insert</code>-Anweisung für die übergebene Spaltenliste.
	 * 
	 * @param nameProvider Liefert Namen von Java-Beans und Spalten.
	 * @param tableName Name der Tabelle, in welche Daten eingefügt werden.
	 * @param columnPDs Ausgezeichnete, durch Kommas getrennte Spaltenliste für den SQL-Ausdruck.
	 */
	private static List<String> createInsertStatement (NameProvider nameProvider, String tableName, PropertyDescription[] columnPDs) {
		final List<String> insertStatement = new ArrayList<String>();
		insertStatement.add("insert into " + tableName + " (");
		
		for (int i = 0; i < columnPDs.length; i++) {
			String columnName = nameProvider.getQualifiedColumnName(columnPDs[i]);
			if (i < (columnPDs.length - 1)) {
				insertStatement.add(" " + columnName + ",");
			} else {
				insertStatement.add(" " + columnName);
			}
		}
		insertStatement.add(" ) values (");
		
		final StringBuilder collector = new StringBuilder();
		
		for (int i = 0; i < columnPDs.length; i++) {
			String argExpr = "?";
			String cast = (String) columnPDs[i].getPropertySetting("writeCast");
			if (! StringUtilities.isNullOrEmpty(cast)) {
				argExpr = "cast("+ argExpr + " as " + cast + ")";
			}
			// This flush happens before appending, so plain placeholders are grouped into
			// fragments of 10. Each " ?," is 3 chars, and the 11th sees 30. For example, 25 plain
			// columns give fragments of 10, 10 and 5 placeholders.
			if (collector.length() >= 30) {
				insertStatement.add(collector.toString());
				collector.setLength(0);
			}

			// A cast placeholder gets its own fragment. The pending plain placeholders must be
			// flushed first, or they would land after it and change the value order.
			if (argExpr.length() > 1) {
				// Hin und wieder wird hier nur ein Fragezeichen benötigt. Kompliziertere Ausdrücke stehen für sich allein!
				// Puffer vorher schreiben!
				if (collector.length() > 0) {
					insertStatement.add(collector.toString());
					collector.setLength(0);
				}
				if (i < (columnPDs.length - 1)) {
					insertStatement.add(" " + argExpr + ",");
				} else {
					insertStatement.add(" " + argExpr);
				}
			} else {
				if (i < (columnPDs.length - 1)) {
					collector.append(" " + argExpr + ",");
				} else {
					collector.append(" " + argExpr);
				}
			}
		}
		
		// This writes the placeholders still collected after the loop ends.
		if (collector.length() > 0) {
			insertStatement.add(collector.toString());
		}
		insertStatement.add(" )");
		
		return insertStatement;
	}
	
	/** Erzeugt die SQL-<code>update</code>-Anweisung für die übergebene Spaltenliste.
	 * 
	 * @param nameProvider Liefert Namen von Java-Beans und Spalten.
	 * @param tableName Name der Tabelle, deren Daten geändert werden.
	 * @param columnPDs Ausgezeichnete, durch Kommas getrennte Spaltenliste für den SQL-Ausdruck.
	 */
	private static List<String> createUpdateStatement (NameProvider nameProvider, String tableName, PropertyDescription[] columnPDs, PropertyDescription[] conditionPDs) {
		final List<String> updateStatement = new ArrayList<String>();
		updateStatement.add("update " + tableName + " set");
		
		for (int i = 0; i < columnPDs.length; i++) {
			String columnName = nameProvider.getQualifiedColumnName(columnPDs[i]);
			String argExpr = "?";
			String cast = (String) columnPDs[i].getPropertySetting("writeCast");
			if (! StringUtilities.isNullOrEmpty(cast)) {
				argExpr = "cast("+ argExpr + " as " + cast + ")";
			}

			if (i < (columnPDs.length - 1)) {
				updateStatement.add(" " + columnName + " = " + argExpr + ",");
			} else {
				updateStatement.add(" " + columnName + " = " + argExpr);
			}
		}
		
		List<String> conditions = createConditions(nameProvider, conditionPDs);
		// This is always true, so a where clause is added only when conditionPDs has entries.
		if (conditions != null) {
			updateStatement.addAll(createWhereCondition(conditions, null));
		}
		
		return updateStatement;
	}
	
	/** Erzeugt die SQL-<code>delete</code>-Anweisung.
	 * 
	 * @param nameProvider Liefert Namen von Java-Beans und Spalten.
	 * @param tableName Name der Tabelle, deren Daten gelöscht werden.
	 * @param conditionPDs Liste von Spalten für die Bedingungen der <code>where</code>-Klausel.
	 */
	private static List<String> createDeleteStatement (NameProvider nameProvider, String tableName, PropertyDescription[] conditionPDs) {
		final List<String> deleteStatement = new ArrayList<String>();
		// The list is empty here, so inserting at index 0 is the same as appending.
		deleteStatement.add(0, "delete from " + tableName);
		
		List<String> conditions = createConditions(nameProvider, conditionPDs);
		if (conditions != null) {
			deleteStatement.addAll(createWhereCondition(conditions, null));
		}
		
		return deleteStatement;
	}
	
	/** Writes the statement as concatenated string literals.
	 * 
	 * @param writer Output file.
	 * @param indent Indention characters.
	 * @param statement SQL statement as <code>String</code> elements in a <code>List</code>.
	 * @param separator Successor string.
	 */
	private static void writeStatement (LineWriter writer, String indent, List<String> statement, String separator) throws IOException {
		for (int i = 0; i < statement.size(); i++) {
			// Each fragment becomes one Java string literal. It is escaped before being quoted.
			String clause = StringUtilities2.escapeString(statement.get(i));
			if (i < statement.size() - 1) {
				// Every literal but the last is followed by " +". The last gets separator. An
				// empty statement writes nothing.
				writer.writeln(indent + "\"" + clause + "\" +");
			} else {
				writer.writeln(indent + "\"" + clause + "\"" + separator);
			}
		}
	}
	
	/** Writes expression to cast the object.
	 * 
	 * @param writer Output file.
	 * @param indent Indention characters.
	 * @param className Java bean (interface) name.
	 * @param varName new instance variable of type <code>className</code>.
	 * @param objName object instance variable to cast (type is <code>Object</code>).
	 */
	private static void writeCast(LineWriter writer, String indent, String className, String varName, String objName) throws IOException {
		writer.writeln(indent + className + " " + varName + " = (" + className + ") " + objName + ";");
	}
	
	/** Writes expression to create new instance.
	 * 
	 * @param writer Output file.
	 * @param indent Indention characters.
	 * @param className Java bean (interface) name.
	 * @param varName new instance variable of type <code>className</code>.
	 */
	private static void writeConstructor(LineWriter writer, String indent, String className, String varName) throws IOException {
		writer.writeln(indent + className + " " + varName + " = new " + className + "();");
	}
	
	/** Writes <code>add()</code> expressions for arguments.
	 * 
	 * @param writer Output file.
	 * @param indent Indention characters.
	 * @param varName Java bean variable name.
	 * @param pds Property descriptions.
	 */
	private static void writeAddArgs (LineWriter writer, String indent, String varName, PropertyDescription[] pds) throws IOException {
		for (PropertyDescription pd : pds) {
			String Name = StringUtilities.capitalize(pd.getPropertyName());
			if (isString(pd.getTypeName())) {
				// The add order must follow pds, which must match the order of the "?"
				// placeholders in the statement being bound.
				writer.writeln(indent + "args.add(StringUtilities.trim(" + varName + ".get" + Name + "(), null));");
			} else {
				writer.writeln(indent + "args.add(" + varName + ".get" + Name + "());");
			}
		}
	}
	
	/** Writes expressions for <code>ResultSet</code> argument injection.
	 * 
	 * @param writer Output file.
	 * @param indent Indention characters.
	 * @param varName Java bean variable name.
	 * @param pds Property descriptions.
	 */
	private static void writeGetResults(LineWriter writer, String indent, String varName, PropertyDescription[] pds) throws IOException {
		for (PropertyDescription pd : pds) {
			String Name = StringUtilities.capitalize(pd.getPropertyName());
			String arg;
			String type = getLongObjectType(pd.getTypeName());
			if ("String".equals(type)) {
				// The generated code pre-increments index per property, so the order of pds must
				// match the order of the selected columns. Index must start one before the first
				// column.
				arg = "StringUtilities.trimRight(rs.getString(++index))";
			} else if ("Boolean".equals(type)) {
				arg = "SQLUtilities.getBoolean(rs, ++index)";
			} else if ("Byte".equals(type)) {
				arg = "SQLUtilities.getByte(rs, ++index)";
			} else if ("Short".equals(type)) {
				arg = "SQLUtilities.getShort(rs, ++index)";
			} else if ("Integer".equals(type)) {
				arg = "SQLUtilities.getInteger(rs, ++index)";
			} else if ("Long".equals(type)) {
				arg = "SQLUtilities.getLong(rs, ++index)";
			} else if ("Float".equals(type)) {
				arg = "SQLUtilities.getFloat(rs, ++index)";
			} else if ("Double".equals(type)) {
				arg = "SQLUtilities.getDouble(rs, ++index)";
			} else if ("java.math.BigInteger".equals(type)) {
				arg = "SQLUtilities.getBigInteger(rs, ++index)";
			} else if ("java.math.BigDecimal".equals(type)) {
				arg = "rs.getBigDecimal(++index)";
			} else if ("java.sql.Date".equals(type)) {
				arg = "rs.getDate(++index)";
			} else if ("java.sql.Time".equals(type)) {
				arg = "rs.getTime(++index)";
			} else if ("java.sql.Timestamp".equals(type)) {
				arg = "rs.getTimestamp(++index)";
			} else if ("java.sql.Blob".equals(type)) {
				arg = "rs.getBlob(++index)";
			} else if ("java.sql.Clob".equals(type)) {
				arg = "rs.getClob(++index)";
			} else if ("byte[]".equals(type)) {
				arg = "rs.getBytes(++index)";
			} else {
				// A type not listed above is read with getObject and cast to the type name as
				// given.
				arg = "(" + type + ") rs.getObject(++index)";
			}
			writer.writeln(indent + varName + ".set" + Name + "(" + arg + ");");
		}
	}
	
	/** Writes expressions for resource string injection.
	 * 
	 * @param writer Output file.
	 * @param indent Indention characters.
	 * @param pds Property descriptions.
	 */
	private static void writeGetResources(LineWriter writer, String indent, PropertyDescription[] pds) throws IOException {
		for (PropertyDescription pd : pds) {
			String resourceKey = pd.getResourceKey();
			// Every entry, including the last, ends with a comma. The caller writes whatever
			// follows the list.
			writer.writeln(indent + "i18n.getString(\"" + resourceKey + "\"),");
		}
	}
	
	/** Writes expressions for <code>TableModel</code> argument injection.
	 * 
	 * @param writer Output file.
	 * @param indent Indention characters.
	 * @param varName Java bean variable name.
	 * @param pds Property descriptions.
	 */
	private static void writeGetValues(LineWriter writer, String indent, String varName, PropertyDescription[] pds) throws IOException {
		for (PropertyDescription pd : pds) {
			String Name = StringUtilities.capitalize(pd.getPropertyName());
			writer.writeln(indent + varName + ".get" + Name + "(),");
		}
	}
	
	/** Writes expressions for value setting.
	 * @param writer Output file.
	 * @param indent Indention characters.
	 * @param oldVarName variable to copy the values from.
	 * @param newVarName variable to copy the values to.
	 * @param pds Property descriptions.
	 */
	private static void writeCopyValues(LineWriter writer, String indent, String oldVarName, String newVarName, PropertyDescription[] pds) throws IOException {
		for (PropertyDescription pd : pds) {
			String Name = StringUtilities.capitalize(pd.getPropertyName());
			// This copies property by property through the bean getters and setters. Only
			// properties in pds are copied.
			writer.writeln(indent + newVarName + ".set" + Name + "(" + oldVarName + ".get" + Name + "());");
		}
	}
	
	/** Writes expressions for diverse methods.
	 * 
	 * @param writer Output file.
	 * @param indent Indention characters.
	 * @param className Java bean (interface) name.
	 * @param pds Property descriptions.
	 */
	private static void writePropertyNames(LineWriter writer, String indent, String className, PropertyDescription[] pds) throws IOException {
		for (PropertyDescription pd : pds) {
			String NAME = StringUtilities2.constantize(pd.getPropertyName());
			// Each entry refers to a PROPERTYNAME_ constant of className. The constant name is
			// derived from the property name by constantize.
			writer.writeln(indent + className + ".PROPERTYNAME_" + NAME + ",");
		}
	}
	
	static public int getColumns(int precision) {
		// The defaults are scale 0 and grouping by 3.
		return getColumns(precision, 0, 3);
	}
	
	static public int getColumns(int precision, int scale) {
		return getColumns(precision, scale, 3);
	}
	
	/** Number of display columns for a number: digits, sign, decimal point and grouping separators. */
	static public int getColumns(int precision, int scale, int grouping) {
		// Precision counts all digits and must be at least 1.
		if (precision < 1) {
			throw new IllegalArgumentException("precision must be positive");
		}
		// Scale counts fraction digits and cannot exceed precision.
		if ((scale < 0) || (scale > precision)) {
			throw new IllegalArgumentException("scale must be in [0, precision]"); 
		}
		// Sign takes one column, a decimal point one more when scale > 0, and one separator per
		// full group of integer digits after the first. For example, precision 10, scale 2,
		// grouping 3 gives 10 + 1 + 1 + (10 - 2 - 1) / 3 = 14. The 8 integer digits need 2
		// separators, as in 12,345,678.
		return precision + 1 + ((scale > 0) ? 1 : 0) + ((grouping > 0) ? Math.max(precision - scale - 1, 0) / grouping : 0);
	}
}
