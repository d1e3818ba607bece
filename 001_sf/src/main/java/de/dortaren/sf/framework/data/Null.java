package de.dortaren.sf.framework.data;

/**
  * Represents a JDBC-like NULL value that retains the column
  * value null plus the column's JDBC/java.sql.Types constant
  * as a single object.
  *
  * The need for this class becomes obvious as soon as the data
  * class, e.g. a bean (containing method getXxx and setXxx),
  * should use the methods wasNull() and setNull(). Then the
  * value null in the stowed attribute is of no use.
  *
  */
public final class Null {

  /**
   * The type is the only state. Two Null objects with equal type are interchangeable.
   */
  private final int type;

  // -----------------------------------------------------------------------------------------------

  /**
    * Creates a new null value with the specified type.
    *
    * @param type the type of the null, as in
    *  a JDBC/java.sql.Types constant.
    */
  public Null(int type) {
    this.type = type;
  }

  // -----------------------------------------------------------------------------------------------

  /**
    * Returns the type of the null, as in
    * a JDBC/java.sql.Types constant.
    *
    * @return the type of the null.
    */
  public int getType() {
    return type;
  }

  // -----------------------------------------------------------------------------------------------

  /**
    * Returns true if the specified Object is a Null with
    * the same type as this Null.
    *
    * @return true if obj is a Null with the same type.
    */
  public boolean equals(Object obj) {
    // A null or non-Null argument is never equal.
    if (obj instanceof Null) {
      if (type == ((Null)obj).type)
        return true;
      else
        return false;
    }
    return false;
  }

  /**
    * Returns the hash code of this object.
    *
    * @return the hash code of this object.
    */
  public int hashCode() {
    // The hash is the type itself, so equal Null objects hash alike as equals() requires.
    return type;
  }

  // -----------------------------------------------------------------------------------------------

  /**
    * Returns a human readable string.
    *
    * @return a human readable string.
    */
  public String toString() {
    return "Null[" + type + "]";
  }

}
