/*
 * Immutable, serializable value naming a link from an import column to an export column, each
 * identified by connection, table and column names. It is built either from two dotted paths or
 * from the six names separately, and every name must be non-null. The dotted paths are rebuilt
 * from the parts on demand. Equality and hashing both compare the rendered string "import path ->
 * export path", so the two stay consistent.
 */
package de.dortaren.sf.generator;

import java.io.Serializable;

public class CrossReference implements Serializable
{
  private static final long serialVersionUID = -2015466916334691070L;
  
  private final String importConnectionName;
  private final String importTableName;
  private final String importColumnName;
  private final String exportConnectionName;
  private final String exportTableName;
  private final String exportColumnName;
  
  
  public CrossReference(String importPath, String exportPath)
  {
    if (importPath == null) throw new NullPointerException("importPath must not be null");
    if (exportPath == null) throw new NullPointerException("exportPath must not be null");
    
    // Each path is split at its first two dots, giving connection, table and the remaining column
    // text; "db.orders.customer_id" gives db, orders and customer_id, while "a.b.c.d" keeps "c.d"
    // as the column, and a path with fewer than two dots throws.
    int index1 = importPath.indexOf('.');
    int index2 = importPath.indexOf('.', index1+1);
    if (index1 == -1 || index2 == -1) throw new IllegalArgumentException("illegal importPath");
    
    int index3 = exportPath.indexOf('.');
    int index4 = exportPath.indexOf('.', index3+1);
    if (index3 == -1 || index4 == -1) throw new IllegalArgumentException("illegal exportPath");
    
    this.importConnectionName = importPath.substring(0, index1);
    this.importTableName = importPath.substring(index1+1, index2);
    this.importColumnName = importPath.substring(index2+1);
    this.exportConnectionName = exportPath.substring(0, index3);
    this.exportTableName = exportPath.substring(index3+1, index4);
    this.exportColumnName = exportPath.substring(index4+1);
  }
  
  public CrossReference(String importConnectionName, String importTableName,
    String importColumnName,
    String exportConnectionName, String exportTableName,
    String exportColumnName)
  {
    // Rejecting null names up front keeps the path getters and toString from ever rendering "null"
    // as a name.
    if (importConnectionName == null) throw new NullPointerException("importConnectionName must not be null");
    if (importTableName == null) throw new NullPointerException("importTableName must not be null");
    if (importColumnName == null) throw new NullPointerException("importColumnName must not be null");
    if (exportConnectionName == null) throw new NullPointerException("exportConnectionName must not be null");
    if (exportTableName == null) throw new NullPointerException("exportTableName must not be null");
    if (exportColumnName == null) throw new NullPointerException("exportColumnName must not be null");
    
    this.importConnectionName = importConnectionName;
    this.importTableName = importTableName;
    this.importColumnName = importColumnName;
    this.exportConnectionName = exportConnectionName;
    this.exportTableName = exportTableName;
    this.exportColumnName = exportColumnName;
  }
  
  public String getImportConnectionName() { return importConnectionName; }
  public String getImportTableName() { return importTableName; }
  public String getImportColumnName() { return importColumnName; }
  public String getExportConnectionName() { return exportConnectionName; }
  public String getExportTableName() { return exportTableName; }
  public String getExportColumnName() { return exportColumnName; }
  /**
   * The path is rebuilt from the stored parts, so a reference parsed from a path with exactly two
   * dots gives back that same path.
   */
  public String getImportPath() { return importConnectionName + "." + importTableName + "." + importColumnName; }
  public String getExportPath() { return exportConnectionName + "." + exportTableName + "." + exportColumnName; }
  
  @Override
  public boolean equals(Object obj)
  {
    // Comparing rendered strings matches hashCode below, which hashes the same string, so equal
    // references always share a hash code.
    if (obj instanceof CrossReference) return toString().equals(obj.toString());
    else return false;
  }
  
  @Override
  public int hashCode() { return toString().hashCode(); }
  
  @Override
  public String toString()
  {
    return getImportPath() + " -> " + getExportPath();
  }
}
