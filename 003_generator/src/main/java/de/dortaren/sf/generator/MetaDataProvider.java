package de.dortaren.sf.generator;

import de.dortaren.sf.extras.util.NamedNumber;
import de.dortaren.sf.framework.data.SQLUtilities;
import de.dortaren.sf.framework.util.ArrayUtilities;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.MutableTreeNode;

/**
 * Reads JDBC DatabaseMetaData into LinkedHashMaps keyed by upper-case names and builds tree nodes
 * from them. Repeated groups use numbered keys (PK_COLUMN_NAME_n, EK_n_, IK_n_, EL_n_, IL_n_),
 * each paired with a _COUNT entry.
 */
public class MetaDataProvider 
{
  /** A logger. */
  protected static final Logger LOGGER =
    Logger.getLogger(MetaDataProvider.class.getName());

  /**
   * Returns the nullable name for an ordinal value.
   *
   * @param  nullable The nullable ordinal value.
   * @return The nullable name for an ordinal value.
   */
  public static String getNullableName(int nullable) {
    switch (nullable) {
      case DatabaseMetaData.columnNoNulls:         return "columnNoNulls";
      case DatabaseMetaData.columnNullable:        return "columnNullable";
      case DatabaseMetaData.columnNullableUnknown: return "columnNullableUnknown";
    }
    // A code outside the three constants still yields a name that carries the value, for example
    // "nullableUnknown(7)".
    return "nullableUnknown(" + nullable + ")";
  }
  
  /**
   * Returns the rule name for an ordinal value.
   *
   * @param  rule The rule ordinal value.
   * @return The rule name for an ordinal value.
   */
  public static String getRuleName(int rule) {
    switch (rule) {
      case DatabaseMetaData.importedKeyCascade:           return "importedKeyCascade";
      case DatabaseMetaData.importedKeyRestrict:          return "importedKeyRestrict";
      case DatabaseMetaData.importedKeySetNull:           return "importedKeySetNull";
      case DatabaseMetaData.importedKeyNoAction:          return "importedKeyNoAction";
      case DatabaseMetaData.importedKeySetDefault:        return "importedKeySetDefault";
      case DatabaseMetaData.importedKeyInitiallyDeferred: return "importedKeyInitiallyDeferred";
      case DatabaseMetaData.importedKeyInitiallyImmediate:
        return "importedKeyInitiallyImmediate";
      case DatabaseMetaData.importedKeyNotDeferrable:     return "importedKeyNotDeferrable";
    }
    // An unlisted code keeps its value in the name, as in getNullableName.
    return "importedKeyUnknown(" + rule + ")";
  }

  /**
   * Replace the column number values of the specified metadata
   * <code>Map</code> by <code>NamedNumber</code> objects.
   *
   * @param  metaData A <code>Map</code> of column meta data.
   */
  private static void replaceColumnNumberValues(Map<String,Object> metaData) {
    // A null or absent value is left as it is, and any other value must be a Number. Example:
    // NULLABLE 1 becomes NamedNumber(1, "columnNullable").
    Number number = (Number)metaData.get("DATA_TYPE");
    if (number != null) {
      metaData.put("DATA_TYPE", new NamedNumber(number,
        SQLUtilities.getTypeName(number.intValue())));
    }

    number = (Number)metaData.get("NULLABLE");
    if (number != null) {
      metaData.put("NULLABLE", new NamedNumber(number,
        getNullableName(number.intValue())));
    }
  }

  /**
   * Replace the cross reference number values of the specified metadata
   * <code>Map</code> by <code>NamedNumber</code> objects.
   *
   * @param  metaData A <code>Map</code> of cross reference meta data.
   */
  private static void replaceCrossReferenceNumberValues(
    Map<String,Object> metaData) {

    // UPDATE_RULE, DELETE_RULE and DEFERRABILITY all use getRuleName, whose switch covers both the
    // rule and the deferrability constants.
    Number number = (Number)metaData.get("UPDATE_RULE");
    if (number != null) {
      metaData.put("UPDATE_RULE", new NamedNumber(number,
        getRuleName(number.intValue())));
    }

    number = (Number)metaData.get("DELETE_RULE");
    if (number != null) {
      metaData.put("DELETE_RULE", new NamedNumber(number,
        getRuleName(number.intValue())));
    }

    number = (Number)metaData.get("DEFERRABILITY");
    if (number != null) {
      metaData.put("DEFERRABILITY", new NamedNumber(number,
        getRuleName(number.intValue())));
    }
  }

  /**
   * Fill the contents of a <code>Map</code> from an other <code>Map</code>
   * applying a key prefix when copying the keys.
   *
   * @param  dst    The destination <code>Map</code>.
   * @param  src    The source <code>Map</code>.
   * @param  prefix The key prefix.
   */
  private static void fillMap(Map<String,Object> dst, Map<String,Object> src,
    String prefix) {

    for (Map.Entry<String,Object> entry : src.entrySet()) {
      // Keys already in dst with the same prefixed name are overwritten.
      dst.put(prefix + entry.getKey(), entry.getValue());
    }
  }

  /**
   * Fill the contents of a <code>Map</code> from the current row of a
   * <code>ResultSet</code> retrieving the value for each column.
   *
   * @param  map A <code>Map</code> object.
   * @param  rs  A <code>ResultSet</code> object positioned at a row.
   *
   * @throws SQLException If thrown by the database driver, for example if
   * the <code>ResultSet</code> is closed.
   */
  private static void fillMap(Map<String,Object> map, ResultSet rs)
    throws SQLException {

    ResultSetMetaData rsmd = rs.getMetaData();
    for (int i = 1; i <= rsmd.getColumnCount(); i++) {
      // Column labels are upper-cased so that lookups such as "KEY_SEQ" and "PK_NAME" work
      // whatever case the driver reports. A later column with the same upper-cased name overwrites
      // an earlier one.
      String columnName = rsmd.getColumnName(i).toUpperCase();
      Object value = null;
      try {
        value = rs.getObject(i);
      } catch (Exception ex) {
        LOGGER.log(Level.WARNING,
          "cannot read meta data for column \"" + columnName + "\"", ex);
      }
      map.put(columnName, value);
    }
  }

  /**
   * Returns if specified <code>ResultSet</code> row matches the specified
   * catalog name, schema name and table name.
   *
   * @param  rs           A <code>ResultSet</code> object positioned at a row.
   * @param  catalogName  A catalog pattern name.
   * @param  ci           A <code>ResultSet</code> column index of the catalog
   * pattern name.
   * @param  schemaName   A schema pattern name.
   * @param  si           A <code>ResultSet</code> column index of the schema
   * pattern name.
   * @param  tableName    A table pattern name.
   * @param  ti           A <code>ResultSet</code> column index of the table
   * pattern name.
   * @return <code>true</code> if the specified <code>ResultSet</code> row
   * matches the specified catalog name, schema name and table name;
   * <code>false</code> otherwise.
   *
   * @throws SQLException If thrown by the database driver, for example if
   * the <code>ResultSet</code> is closed.
   */
  private static boolean matches(ResultSet rs,
    String catalogName, int ci, String schemaName, int si,
    String tableName, int ti) throws SQLException {

    if (ArrayUtilities.equals(rs.getObject(ci), catalogName) &&
        ArrayUtilities.equals(rs.getObject(si), schemaName) &&
        ArrayUtilities.equals(rs.getObject(ti), tableName)) {
      return true;
    }
    return false;
  }

  /**
   * Searches a list of columns for the specified key sequence returning the
   * list position or <code>-1</code>.
   *
   * @param  cols   A <code>List</code> of columns.
   * @param  keySeq The key sequence number.
   * @param  inc    The value by which to increase the position on each list
   * position.
   * @return The list position or <code>-1</code> if the list does not contain
   * the specified key sequence.
   */
  private static int findKeySeq(List<Number> cols, int keySeq, int inc) {
    // Records in the flat list start every inc positions with their KEY_SEQ, so only those
    // positions are tested, and the first hit wins. Example: cols [2, "B", 1, "A"], keySeq 1 and
    // inc 2 give 2, and the column name is at 3.
    for (int i = 0; i < cols.size(); i += inc) {
      if (cols.get(i).intValue() == keySeq) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns a <code>Map</code> of primary keys for the specified table. The
   * <code>Map</code> maps each primary key description to a <code>List</code>
   * of key columns.
   *
   * @param  dbmd        A <code>DatabaseMetaData</code> object.
   * @param  catalogName A catalog name.
   * @param  schemaName  A schema name.
   * @param  tableName   A table name.
   * @param  matching    Matching flag.
   * @return A <code>Map</code> of primary keys.
   *
   * @throws SQLException If thrown by the database driver.
   */
  public static Map getPrimaryKeys(DatabaseMetaData dbmd,
    String catalogName, String schemaName, String tableName, boolean matching)
    throws SQLException {

    Map pkMap = new LinkedHashMap();
    ResultSet primaryKeys = dbmd.getPrimaryKeys(catalogName, schemaName,
      tableName);

    try {
      while (primaryKeys.next()) {
        // With matching set, the row's PKTABLE_CAT, PKTABLE_SCHEM and TABLE_NAME must equal the
        // arguments exactly, as compared by ArrayUtilities.equals.
        if (matching && !matches(primaryKeys, catalogName, 1,
              schemaName, 2, tableName, 3)) {

          continue;
        }

        Map pkDesc = new LinkedHashMap();
        fillMap(pkDesc, primaryKeys);

        // KEY_SEQ and COLUMN_NAME are removed before the row map is used as a key. The rows of one
        // key then differ in nothing else, so they produce equal maps and are grouped under one
        // entry. Each entry's list is flat: a KEY_SEQ followed by its column name for every row, in
        // driver order.
        Object keySeq = pkDesc.remove("KEY_SEQ");
        Object columnName = pkDesc.remove("COLUMN_NAME");

        List pkCols = (List)pkMap.get(pkDesc);
        if (pkCols == null) {
          pkCols = new ArrayList();
          pkMap.put(pkDesc, pkCols);
        }

        pkCols.add(keySeq);
        pkCols.add(columnName);
      }
    } finally {
      primaryKeys.close();
    }
    return pkMap;
  }

  /**
   * Add primary key meta data to a metadata <code>Map</code> and return a
   * <code>List</code> of primary key columns.
   *
   * @param  dbmd        A <code>DatabaseMetaData</code> object.
   * @param  catalogName A catalog name.
   * @param  schemaName  A schema name.
   * @param  tableName   A table name.
   * @param  metaData    A <code>Map</code> of table meta data.
   * @return A <code>List</code> of primary key columns.
   *
   * @throws SQLException If thrown by the database driver.
   */
  private static List addPrimaryKey(DatabaseMetaData dbmd,
    String catalogName, String schemaName, String tableName, Map metaData)
    throws SQLException {

    Map pkMap = getPrimaryKeys(dbmd, catalogName, schemaName, tableName, true);
    // A table without a primary key returns null, not an empty list, and no PK_ entries are put.
    if (pkMap.size() == 0) {
      return null;
    }
    // More than one distinct description cannot be written into the single set of PK_ entries and
    // is rejected. Rows that differ in PK_NAME are one such case.
    if (pkMap.size() != 1) {
      throw new IllegalStateException("illegal primary key map for table \""
        + tableName + "\"");
    }

    List columnList = new ArrayList();
    for (Iterator iter = pkMap.entrySet().iterator(); iter.hasNext(); ) {
      Map.Entry entry = (Map.Entry)iter.next();

      // The description maps are changed in place here although they are keys of pkMap, so their
      // hash codes no longer match their buckets. From this point pkMap is only iterated; a lookup
      // by key would miss.
      Map pkDesc = (Map)entry.getKey();
      String prefix = "PK_";

      // remove redundant information
      pkDesc.remove("TABLE_CAT");
      pkDesc.remove("TABLE_SCHEM");
      pkDesc.remove("TABLE_NAME");
      // PK_NAME is moved out before the prefixed copy, so it is stored once under its own name and
      // never as PK_PK_NAME.
      metaData.put("PK_NAME", pkDesc.remove("PK_NAME"));

      fillMap(metaData, pkDesc, prefix);

      List pkCols = (List)entry.getValue();
      // Two entries per column give columnCount = size/2. Columns are then picked by KEY_SEQ
      // 1..columnCount, so the returned list and the PK_COLUMN_NAME_n entries follow key order,
      // not row order. A gap in the sequence throws, for example KEY_SEQ 1 and 3 for two columns.
      int columnCount = pkCols.size()/2;
      metaData.put(prefix + "COLUMN_COUNT", new Integer(columnCount));

      for (int i = 1; i <= columnCount; i++) {
        int j = findKeySeq(pkCols, i, 2);
        if (j == -1) {
          throw new IllegalStateException(
            "missing primary key column for table \"" + tableName + "\"");
        }

        Object columnName = pkCols.get(j+1);
        columnList.add(columnName); // add to return value
        metaData.put(prefix + "COLUMN_NAME_" + i, columnName);
      }
    }

    return columnList;
  }

  /**
   * Returns a <code>Map</code> of exported keys for the specified table. The
   * <code>Map</code> maps each export key description to a <code>List</code>
   * of key columns.
   *
   * @param  dbmd        A <code>DatabaseMetaData</code> object.
   * @param  catalogName A catalog name.
   * @param  schemaName  A schema name.
   * @param  tableName   A table name.
   * @param  matching    Matching flag.
   * @return A <code>Map</code> of exported keys.
   *
   * @throws SQLException If thrown by the database driver.
   */
  public static Map getExportedKeys(DatabaseMetaData dbmd,
    String catalogName, String schemaName, String tableName, boolean matching)
    throws SQLException {

    Map ekMap = new LinkedHashMap();
    ResultSet exportedKeys = dbmd.getExportedKeys(catalogName, schemaName,
      tableName);

    try {
      while (exportedKeys.next()) {
        // For exported keys this table is the primary key side, which getExportedKeys reports in
        // columns 1 to 3.
        if (matching && !matches(exportedKeys, catalogName, 1,
              schemaName, 2, tableName, 3)) {

          continue;
        }

        Map ekDesc = new LinkedHashMap();
        fillMap(ekDesc, exportedKeys);

        // Three per-column fields are taken out, so the rows of one foreign key group together.
        // FK_NAME stays in the key, so two foreign keys from the same referencing table remain
        // separate entries.
        Object keySeq = ekDesc.remove("KEY_SEQ");
        Object pkColumnName = ekDesc.remove("PKCOLUMN_NAME");
        Object fkColumnName = ekDesc.remove("FKCOLUMN_NAME");

        List ekCols = (List)ekMap.get(ekDesc);
        if (ekCols == null) {
          ekCols = new ArrayList();
          ekMap.put(ekDesc, ekCols);
        }

        ekCols.add(keySeq);
        ekCols.add(pkColumnName);
        ekCols.add(fkColumnName);
      }
    } finally {
      exportedKeys.close();
    }
    return ekMap;
  }

  /**
   * Add exported keys meta data to a metadata <code>Map</code> and return a
   * <code>Map</code> of exported columns mapping namens of exported primary
   * key columns to a <code>List</code> of export list entries that describe
   * how the primary key is exported.
   *
   * @param  dbmd        A <code>DatabaseMetaData</code> object.
   * @param  catalogName A catalog name.
   * @param  schemaName  A schema name.
   * @param  tableName   A table name.
   * @param  metaData    A <code>Map</code> of table meta data.
   * @return A <code>Map</code> of exported columns.
   *
   * @throws SQLException If thrown by the database driver.
   */
  private static Map addExportedKeys(DatabaseMetaData dbmd,
    String catalogName, String schemaName, String tableName, Map metaData)
    throws SQLException {

    Map ekMap = getExportedKeys(dbmd, catalogName, schemaName, tableName, true);
    // When there are no exported keys this returns null, not an empty map, and no EK_COUNT entry
    // is put.
    if (ekMap.size() == 0) {
      return null;
    }

    Map exportedColumns = new HashMap();
    metaData.put("EK_COUNT", new Integer(ekMap.size()));

    Iterator iter = ekMap.entrySet().iterator();
    int count = 0;
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry)iter.next();

      Map ekDesc = (Map)entry.getKey();
      // Numbering starts at 1 and follows the LinkedHashMap order, which is the order in which
      // each key first appeared in the driver's rows. EK_COUNT equals the highest n.
      String prefix = "EK_" + (++count) + "_";

      // remove redundant information
      ekDesc.remove("PKTABLE_CAT");
      ekDesc.remove("PKTABLE_SCHEM");
      ekDesc.remove("PKTABLE_NAME");
      Object fkName = ekDesc.remove("FK_NAME");
      // FK_NAME and PK_NAME are taken out before the prefixed copy, so each appears once, as
      // EK_n_PK_NAME and EK_n_FK_NAME.
      metaData.put(prefix + "PK_NAME", ekDesc.remove("PK_NAME"));
      metaData.put(prefix + "FK_NAME", fkName);

      // The rule codes are wrapped before the copy, so the EK_n_ entries hold NamedNumber values.
      replaceCrossReferenceNumberValues(ekDesc);
      fillMap(metaData, ekDesc, prefix);

      Object fkCatalogName = ekDesc.get("FKTABLE_CAT");
      Object fkSchemaName = ekDesc.get("FKTABLE_SCHEM");
      Object fkTableName = ekDesc.get("FKTABLE_NAME");

      List ekCols = (List)entry.getValue();
      int columnCount = ekCols.size()/3;
      metaData.put(prefix + "COLUMN_COUNT", new Integer(columnCount));

      for (int i = 1; i <= columnCount; i++) {
        int j = findKeySeq(ekCols, i, 3);
        if (j == -1) {
          throw new IllegalStateException(
            "missing exported key column for table \"" + tableName + "\"");
        }

        Object pkColumnName = ekCols.get(j+1);
        Object fkColumnName = ekCols.get(j+2);

        // The key is the driver's exact PK column name, the same string createTableNode reads from
        // getColumns before lowercasing. A PK column used by several foreign keys collects several
        // 5-entry records (FK name, catalog, schema, table, column), which is the layout
        // putExportList reads.
        List exportList = (List)exportedColumns.get(pkColumnName);
        if (exportList == null) {
          exportList = new ArrayList();
          exportedColumns.put(pkColumnName, exportList);
        }

        exportList.add(fkName);
        exportList.add(fkCatalogName);
        exportList.add(fkSchemaName);
        exportList.add(fkTableName);
        exportList.add(fkColumnName);

        metaData.put(prefix + "PKCOLUMN_NAME_" + i, pkColumnName);
        metaData.put(prefix + "FKCOLUMN_NAME_" + i, fkColumnName);
      }
    }

    return exportedColumns;
  }

  /**
   * Returns a <code>Map</code> of imported keys for the specified table. The
   * <code>Map</code> maps each import key description to a <code>List</code>
   * of key columns.
   *
   * @param  dbmd        A <code>DatabaseMetaData</code> object.
   * @param  catalogName A catalog name.
   * @param  schemaName  A schema name.
   * @param  tableName   A table name.
   * @param  matching    Matching flag.
   * @return A <code>Map</code> of imported keys.
   *
   * @throws SQLException If thrown by the database driver.
   */
  public static Map getImportedKeys(DatabaseMetaData dbmd,
    String catalogName, String schemaName, String tableName, boolean matching)
    throws SQLException {

    Map ikMap = new LinkedHashMap();
    ResultSet importedKeys = dbmd.getImportedKeys(catalogName, schemaName,
      tableName);

    try {
      while (importedKeys.next()) {
        // For imported keys this table is the foreign key side. getImportedKeys reports that side
        // in columns 5 to 7 (FKTABLE_CAT, FKTABLE_SCHEM, FKTABLE_NAME), not in 1 to 3.
        if (matching && !matches(importedKeys, catalogName, 5,
              schemaName, 6, tableName, 7)) {

          continue;
        }

        Map ikDesc = new LinkedHashMap();
        fillMap(ikDesc, importedKeys);

        Object keySeq = ikDesc.remove("KEY_SEQ");
        Object pkColumnName = ikDesc.remove("PKCOLUMN_NAME");
        Object fkColumnName = ikDesc.remove("FKCOLUMN_NAME");

        List ikCols = (List)ikMap.get(ikDesc);
        if (ikCols == null) {
          ikCols = new ArrayList();
          ikMap.put(ikDesc, ikCols);
        }

        ikCols.add(keySeq);
        ikCols.add(pkColumnName);
        ikCols.add(fkColumnName);
      }
    } finally {
      importedKeys.close();
    }
    return ikMap;
  }

  /**
   * Add imported keys meta data to a metadata <code>Map</code> and return a
   * <code>Map</code> of imported columns mapping namens of columns that import
   * a primary key to a <code>List</code> of import list entries that describe
   * how the primary key is imported.
   *
   * @param  dbmd        A <code>DatabaseMetaData</code> object.
   * @param  catalogName A catalog name.
   * @param  schemaName  A schema name.
   * @param  tableName   A table name.
   * @param  metaData    A <code>Map</code> of table meta data.
   * @return A <code>Map</code> of imported columns.
   *
   * @throws SQLException If thrown by the database driver.
   */
  private static Map addImportedKeys(DatabaseMetaData dbmd,
    String catalogName, String schemaName, String tableName, Map metaData)
    throws SQLException {

    Map ikMap = getImportedKeys(dbmd, catalogName, schemaName, tableName, true);
    if (ikMap.size() == 0) {
      return null;
    }

    Map importedColumns = new HashMap();
    metaData.put("IK_COUNT", new Integer(ikMap.size()));

    Iterator iter = ikMap.entrySet().iterator();
    int count = 0;
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry)iter.next();

      Map ikDesc = (Map)entry.getKey();
      String prefix = "IK_" + (++count) + "_";

      // remove redundant information
      ikDesc.remove("FKTABLE_CAT");
      ikDesc.remove("FKTABLE_SCHEM");
      ikDesc.remove("FKTABLE_NAME");
      Object pkName = ikDesc.remove("PK_NAME");
      metaData.put(prefix + "PK_NAME", pkName);
      metaData.put(prefix + "FK_NAME", ikDesc.remove("FK_NAME"));

      replaceCrossReferenceNumberValues(ikDesc);
      fillMap(metaData, ikDesc, prefix);

      Object pkCatalogName = ikDesc.get("PKTABLE_CAT");
      Object pkSchemaName = ikDesc.get("PKTABLE_SCHEM");
      Object pkTableName = ikDesc.get("PKTABLE_NAME");

      List ikCols = (List)entry.getValue();
      int columnCount = ikCols.size()/3;
      metaData.put(prefix + "COLUMN_COUNT", new Integer(columnCount));

      for (int i = 1; i <= columnCount; i++) {
        int j = findKeySeq(ikCols, i, 3);
        if (j == -1) {
          throw new IllegalStateException(
            "missing imported key column for table \"" + tableName + "\"");
        }

        Object pkColumnName = ikCols.get(j+1);
        Object fkColumnName = ikCols.get(j+2);

        // The key is the exact name of this table's foreign key column. Each record holds PK name,
        // catalog, schema, table and column, the layout putImportList reads.
        List importList = (List)importedColumns.get(fkColumnName);
        if (importList == null) {
          importList = new ArrayList();
          importedColumns.put(fkColumnName, importList);
        }

        importList.add(pkName);
        importList.add(pkCatalogName);
        importList.add(pkSchemaName);
        importList.add(pkTableName);
        importList.add(pkColumnName);

        metaData.put(prefix + "PKCOLUMN_NAME_" + i, pkColumnName);
        metaData.put(prefix + "FKCOLUMN_NAME_" + i, fkColumnName);
      }
    }

    return importedColumns;
  }

  /**
   * Puts the specified export list into a metadata <code>Map</code> by removing
   * all existing export list entries first. If the specified export list is
   * <code>null</code> then no export list entry is put at all.
   *
   * @param metaData   A metadata <code>Map</code>.
   * @param exportList An export list or <code>null</code>.
   */
  public static void putExportList(Map metaData, List exportList) {
    if (metaData.containsKey("EL_COUNT")) {
      // This block runs only when EL_COUNT is present. Every key must be a String, as the cast
      // shows. All keys starting with "EL_" are dropped, EL_COUNT included, so that records from
      // an earlier, longer list do not survive.
      for (Iterator iter = metaData.keySet().iterator(); iter.hasNext(); /**/) {
        if (((String)iter.next()).startsWith("EL_")) {
          iter.remove();
        }
      }
    }

    if (exportList != null) {
      // Five entries make one record, and a remainder is ignored. Example: 10 entries give
      // EL_COUNT 2, with EL_1_ from entries 0-4 and EL_2_ from entries 5-9.
      int elCount = exportList.size()/5;
      metaData.put("EL_COUNT", new Integer(elCount));

      for (int i = 1, j = 0; i <= elCount; i++) {
        String prefix = "EL_" + i + "_";

        metaData.put(prefix + "FK_NAME", exportList.get(j++));
        metaData.put(prefix + "FKTABLE_CAT", exportList.get(j++));
        metaData.put(prefix + "FKTABLE_SCHEM", exportList.get(j++));
        metaData.put(prefix + "FKTABLE_NAME", exportList.get(j++));
        metaData.put(prefix + "FKCOLUMN_NAME", exportList.get(j++));
      }
    }
  }

  /**
   * Gets the export list from the specified metadata <code>Map</code>.
   * If no export list entries are found, <code>null</code> is returned.
   *
   * @return An export list or <code>null</code>.
   */
  public static List getExportList(Map metaData) {
    List exportList = null;

    // This is the inverse of putExportList. Missing EL_n_ entries come back as null, so the
    // 5-entry layout is kept.
    Integer elCount = (Integer)metaData.get("EL_COUNT");
    if (elCount != null) {
      exportList = new ArrayList();

      for (int i = 1; i <= elCount.intValue(); i++) {
        String prefix = "EL_" + i + "_";

        exportList.add(metaData.get(prefix + "FK_NAME"));
        exportList.add(metaData.get(prefix + "FKTABLE_CAT"));
        exportList.add(metaData.get(prefix + "FKTABLE_SCHEM"));
        exportList.add(metaData.get(prefix + "FKTABLE_NAME"));
        exportList.add(metaData.get(prefix + "FKCOLUMN_NAME"));
      }
    }

    return exportList;
  }

  /**
   * Puts the specified import list into a metadata <code>Map</code> by
   * removing all existing import list entries first. If the specified import
   * list is <code>null</code> then no import list entry is put at all.
   *
   * @param metaData   A metadata <code>Map</code>.
   * @param importList An import list or <code>null</code>.
   */
  public static void putImportList(Map metaData, List importList) {
    if (metaData.containsKey("IL_COUNT")) {
      for (Iterator iter = metaData.keySet().iterator(); iter.hasNext(); /**/) {
        if (((String)iter.next()).startsWith("IL_")) {
          iter.remove();
        }
      }
    }

    if (importList != null) {
      // Five entries make one record, as in putExportList.
      int ilCount = importList.size()/5;
      metaData.put("IL_COUNT", new Integer(ilCount));

      for (int i = 1, j = 0; i <= ilCount; i++) {
        String prefix = "IL_" + i + "_";

        metaData.put(prefix + "PK_NAME", importList.get(j++));
        metaData.put(prefix + "PKTABLE_CAT", importList.get(j++));
        metaData.put(prefix + "PKTABLE_SCHEM", importList.get(j++));
        metaData.put(prefix + "PKTABLE_NAME", importList.get(j++));
        metaData.put(prefix + "PKCOLUMN_NAME", importList.get(j++));
      }
    }
  }

  /**
   * Gets the import list from the specified metadata <code>Map</code>.
   * If no import list entries are found, <code>null</code> is returned.
   *
   * @return An import list or <code>null</code>.
   */
  public static List getImportList(Map metaData) {
    List importList = null;

    Integer ilCount = (Integer)metaData.get("IL_COUNT");
    if (ilCount != null) {
      importList = new ArrayList();

      for (int i = 1; i <= ilCount.intValue(); i++) {
        String prefix = "IL_" + i + "_";

        importList.add(metaData.get(prefix + "PK_NAME"));
        importList.add(metaData.get(prefix + "PKTABLE_CAT"));
        importList.add(metaData.get(prefix + "PKTABLE_SCHEM"));
        importList.add(metaData.get(prefix + "PKTABLE_NAME"));
        importList.add(metaData.get(prefix + "PKCOLUMN_NAME"));
      }
    }

    return importList;
  }

  /**
   * Returns if the specified metadata <code>Map</code> matches the specified
   * connection name, catalog name, schema name, table name and column name.
   *
   * @param  metaData       A meta data <code>Map</code>.
   * @param  connectionName A connection name.
   * @param  catalogName    A catalog name.
   * @param  schemaName     A schema name.
   * @param  tableName      A table name.
   * @param  columnName     A column name.
   * @return <code>true</code> if the specified metadata <code>Map</code>
   * matches the specified attributes; <code>false</code> otherwise.
   */
  public static boolean matches(Map metaData, String connectionName,
    String catalogName, String schemaName, String tableName,
    String columnName) {

    // All five values must match, COLUMN_NAME included; one differing value gives false.
    if (ArrayUtilities.equals(connectionName,
          metaData.get("CONNECTION_NAME")) &&
        ArrayUtilities.equals(catalogName,
          metaData.get("TABLE_CAT")) &&
        ArrayUtilities.equals(schemaName,
          metaData.get("TABLE_SCHEM")) &&
        ArrayUtilities.equals(tableName,
          metaData.get("TABLE_NAME")) &&
        ArrayUtilities.equals(columnName,
          metaData.get("COLUMN_NAME"))) {

      return true;
    }
    return false;
  }

  /**
   * Returns if the specified metadata <code>Map</code> matches the specified
   * metadata <code>Map</code> containing the attributes that must match. The
   * other attributes may be different. The following attributes are checked
   * when matching: The connection name, catalog name, schema name, table
   * name and column name.
   *
   * @param  metaData    A meta data <code>Map</code>.
   * @param  matchedData A <code>Map</code> containing the attributes that must
   *                     match.
   * @return <code>true</code> if the specified metadata <code>Map</code>
   * matches the specified attributes; <code>false</code> otherwise.
   */
  public static boolean matches(Map metaData, Map matchedData) {
    // Only these five keys of matchedData are used, and other entries are ignored. Each value is
    // cast to String.
    return matches(metaData,
      (String)matchedData.get("CONNECTION_NAME"),
      (String)matchedData.get("TABLE_CAT"),
      (String)matchedData.get("TABLE_SCHEM"),
      (String)matchedData.get("TABLE_NAME"),
      (String)matchedData.get("COLUMN_NAME"));
  }

  /**
   * Returns the foreign key name from a metadata <code>Map</code>
   * if the specified fully qualified foreign key column matches any export
   * list entry of the metadata <code>Map</code>.
   *
   * @param  metaData   A metadata <code>Map</code> that contains the export
   *                    list entries defining how the primary key is exported.
   * @param  exportData A <code>Map</code> containing the fully qualified
   *                    foreign key column.
   * @return The name of a foreign key or <code>null</code> if no matching
   * foreign key can be found.
   */
  public static String getExportName(Map metaData, Map exportData) {
    Integer elCount = (Integer)metaData.get("EL_COUNT");
    if (elCount != null) {
      for (int i = 1; i <= elCount.intValue(); i++) {
        String prefix = "EL_" + i + "_";

        // Export records carry no connection name, so the foreign key column is matched under this
        // map's own CONNECTION_NAME. The FK name of the first matching record is returned.
        if (MetaDataProvider.matches(exportData,
              (String)metaData.get("CONNECTION_NAME"),
              (String)metaData.get(prefix + "FKTABLE_CAT"),
              (String)metaData.get(prefix + "FKTABLE_SCHEM"),
              (String)metaData.get(prefix + "FKTABLE_NAME"),
              (String)metaData.get(prefix + "FKCOLUMN_NAME"))) {

          return (String)metaData.get(prefix + "FK_NAME");
        }
      }
    }
    return null;
  }

  /**
   * Returns the referenced primary key name from a metadata <code>Map</code>
   * if the specified fully qualified primary key column matches any import
   * list entry of the metadata <code>Map</code>.
   *
   * @param  metaData   A metadata <code>Map</code> that contains the import
   *                    list entries defining how the primary key is imported.
   * @param  importData A <code>Map</code> containing the fully qualified
   *                    primary key column.
   * @return The name of a primary key or <code>null</code> if no matching
   * primary key can be found.
   */
  public static String getImportName(Map metaData, Map importData) {
    Integer ilCount = (Integer)metaData.get("IL_COUNT");
    if (ilCount != null) {
      for (int i = 1; i <= ilCount.intValue(); i++) {
        String prefix = "IL_" + i + "_";

        // The primary key column is matched under this map's own CONNECTION_NAME, and the first
        // matching record wins.
        if (MetaDataProvider.matches(importData,
              (String)metaData.get("CONNECTION_NAME"),
              (String)metaData.get(prefix + "PKTABLE_CAT"),
              (String)metaData.get(prefix + "PKTABLE_SCHEM"),
              (String)metaData.get(prefix + "PKTABLE_NAME"),
              (String)metaData.get(prefix + "PKCOLUMN_NAME"))) {

          return (String)metaData.get(prefix + "PK_NAME");
        }
      }
    }
    return null;
  }

  /**
   * Creates a <code>List</code> of <code>UserObject</code> instances for
   * all tables matching the pattern name parameters and the specified types.
   *
   * @param  connection     A <code>Connection</code> object.
   * @param  connectionName A connection name.
   * @param  catalogName    A catalog name.
   * @param  schemaName     A schema name.
   * @param  tableName      A table name.
   * @param  tableTypes     A <code>String</code> array of table types.
   * @param  matching       Matching flag.
   * @return A <code>List</code> containing the table information.
   *
   * @throws SQLException If thrown by the database driver.
   */
  public static List createTableInfos(Connection connection,
    String connectionName, String catalogName, String schemaName,
    String tableName, String[] tableTypes, boolean matching)
    throws SQLException {

    List tableInfos = new ArrayList();
    DatabaseMetaData dbmd = connection.getMetaData();
    ResultSet tables = dbmd.getTables(catalogName, schemaName, tableName,
      tableTypes);

    try {
      while (tables.next()) {
        // With matching set, rows whose catalog, schema or table differ from the arguments are
        // skipped, including rows that a "_" or "%" wildcard in the patterns let through.
        if (matching && !matches(tables, catalogName, 1,
              schemaName, 2, tableName, 3)) {

          continue;
        }

        UserObject tableInfo = UserObjects.createTableInfo(
          tables.getString(3).toLowerCase());

        Map metaData = new LinkedHashMap();
        // These keys are put before fillMap so they head the LinkedHashMap's iteration order.
        // fillMap later overwrites their values in place without moving them. CONNECTION_NAME is
        // not a getTables column and keeps the given value.
        metaData.put("CONNECTION_NAME", connectionName);
        metaData.put("TABLE_CAT", tables.getObject(1));
        metaData.put("TABLE_SCHEM", tables.getObject(2));
        metaData.put("TABLE_NAME", tables.getObject(3));
        fillMap(metaData, tables);
        metaData.remove("NAME"); // we use the lower case table name

        tableInfo.setMetaData(metaData);
        tableInfos.add(tableInfo);
      }
    } finally {
      tables.close();
    }
    return tableInfos;
  }

  /**
   * Creates a complete tree for a specified table information object and
   * returns it.
   *
   * @param  connection A <code>Connection</code> object.
   * @param  tableInfo  The table information object.
   * @return The tree node of the table.
   *
   * @throws SQLException If thrown by the database driver.
   */
  public static MutableTreeNode createTableNode(Connection connection,
    UserObject tableInfo) throws SQLException {

    DatabaseMetaData dbmd = connection.getMetaData();
    String connectionName = UserObjects.getConnectionName(tableInfo);
    String catalogName = UserObjects.getCatalogName(tableInfo);
    String schemaName = UserObjects.getSchemaName(tableInfo);
    String tableName = UserObjects.getTableName(tableInfo);

    // add table meta data
    List pkColumnNames = addPrimaryKey(dbmd,
      catalogName, schemaName, tableName, tableInfo.getMetaData());
    Map exportedColumns = addExportedKeys(dbmd,
      catalogName, schemaName, tableName, tableInfo.getMetaData());
    Map importedColumns = addImportedKeys(dbmd,
      catalogName, schemaName, tableName, tableInfo.getMetaData());

    // add table user settings
    SettingsProvider.provideTableSettings(connection, tableInfo);

    MutableTreeNode tableNode = TreeUtilities.createTreeNode(tableInfo);
    ResultSet columns = dbmd.getColumns(catalogName, schemaName, tableName,
      null);

    try {
      while (columns.next()) {
        // This check always applies. getColumns takes search patterns in which "_" and "%" are
        // wildcards, so a table name containing "_" can bring in columns of other tables.
        if (!matches(columns, catalogName, 1, schemaName, 2, tableName, 3)) {
          continue;
        }

        String columnName = columns.getString(4);
        UserObject columnInfo = UserObjects.createColumnInfo(
          columnName.toLowerCase());

        Map metaData = new LinkedHashMap();
        // As in createTableInfos, these keys are put first to fix their position at the head of the
        // map.
        metaData.put("CONNECTION_NAME", connectionName);
        metaData.put("TABLE_CAT", columns.getObject(1));
        metaData.put("TABLE_SCHEM", columns.getObject(2));
        metaData.put("TABLE_NAME", columns.getObject(3));
        metaData.put("COLUMN_NAME", columns.getObject(4));
        fillMap(metaData, columns);
        metaData.remove("NAME"); // we use the lower case column name
        replaceColumnNumberValues(metaData);

        // add column key meta data
        if ((pkColumnNames != null) && pkColumnNames.contains(columnName)) {
          metaData.put("IS_PRIMARY_KEY", "YES");
        } else {
          metaData.put("IS_PRIMARY_KEY", "NO");
        }
        if (exportedColumns != null) {
          // A column that is not exported gets a null list, which puts no EL_ entries.
          putExportList(metaData, (List)exportedColumns.get(columnName));
        }
        if (importedColumns != null) {
          putImportList(metaData, (List)importedColumns.get(columnName));
        }

        // add column user settings
        columnInfo.setMetaData(metaData);
        // This is called only after the column map is complete and attached.
        SettingsProvider.provideColumnSettings(connection, columnInfo);

        MutableTreeNode columnNode = TreeUtilities.createTreeNode(columnInfo);
        // Appending at the current child count keeps the columns in the order getColumns returns
        // them.
        tableNode.insert(columnNode, tableNode.getChildCount());
      }
    } finally {
      columns.close();
    }
    return tableNode;
  }
}
