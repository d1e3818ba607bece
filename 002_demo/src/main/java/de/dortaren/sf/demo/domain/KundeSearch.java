package de.dortaren.sf.demo.domain;

import com.jgoodies.binding.beans.Model;

/**
 * Search criteria for customers. Each setter fires a bound property change so listeners see the
 * old and new value. typ starts as null, the first entry of TYP_VALUES.
 */
public class KundeSearch extends Model {
  
  /** Bound property name */
  public static final String PROPERTYNAME_KUNR = "kunr";
  
  /** Bound property name */
  public static final String PROPERTYNAME_CODE = "code";
  
  /** Bound property name */
  public static final String PROPERTYNAME_NAME = "name";
  
  /** Bound property name */
  public static final String PROPERTYNAME_ORT = "ort";
  
  /** Bound property name */
  public static final String PROPERTYNAME_TYP = "typ";
  
  /** Length of column code */
  public static final int CODE_LENGTH = 8;
  
  /** Case of column code */
  public static final byte CODE_CASE = 1;
  
  /** Length of column name */
  public static final int NAME_LENGTH = 25;
  
  /** Length of column ort */
  public static final int ORT_LENGTH = 30;
  
  /** Length of column typ */
  public static final int TYP_LENGTH = 1;
  
  /** String values for property typ */
  public static final String[] TYP_VALUES = new String[] {
    null, "E", "S", "H"
  };
  
  
  //------------------------------------------------------------------------------------------------
  //                                                                               field definitions
  //------------------------------------------------------------------------------------------------
  
  /**
   * Field for property kunr.
   * <p>
   * Note that this field is of an object type (<b>not</b> a primitive type!), 
   * in order to support null values.
   * @see #setKunr
   * @see #getKunr
   */ 
  private Integer kunr;
  
  /**
   * Field for property code.
   * @see #setCode
   * @see #getCode
   */ 
  private String code;
  
  /**
   * Field for property name.
   * @see #setName
   * @see #getName
   */ 
  private String name;
  
  /**
   * Field for property ort.
   * @see #setOrt
   * @see #getOrt
   */ 
  private String ort;
  
  /**
   * Field for property typ.
   * @see #setTyp
   * @see #getTyp
   */ 
  private String typ =  TYP_VALUES[0];
  
  
  //------------------------------------------------------------------------------------------------
  //                                                                           setter/getter methods
  //------------------------------------------------------------------------------------------------
  
  /**
   * Setter method for property kunr.
   * @see #getKunr
   * @see #kunr
   */
  public void setKunr(Integer kunr) {
      // The old value must be read before the field is overwritten. Reading it afterwards would
      // pass two equal values, and the change event would be suppressed.
      Integer oldKunr = getKunr();
      this.kunr = kunr;
      firePropertyChange(PROPERTYNAME_KUNR, oldKunr, kunr);
  }
  
  /**
   * Getter method for property kunr.
   * @see #setKunr
   * @see #kunr
   */
  public Integer getKunr() {
      return kunr;
  }
  
  /**
   * Setter method for property code.
   * @see #getCode
   * @see #code
   */
  public void setCode(String code) {
      String oldCode = getCode();
      this.code = code;
      firePropertyChange(PROPERTYNAME_CODE, oldCode, code);
  }
  
  /**
   * Getter method for property code.
   * @see #setCode
   * @see #code
   */
  public String getCode() {
      return code;
  }
  
  /**
   * Setter method for property name.
   * @see #getName
   * @see #name
   */
  public void setName(String name) {
      String oldName = getName();
      this.name = name;
      firePropertyChange(PROPERTYNAME_NAME, oldName, name);
  }
  
  /**
   * Getter method for property name.
   * @see #setName
   * @see #name
   */
  public String getName() {
      return name;
  }
  
  /**
   * Setter method for property ort.
   * @see #getOrt
   * @see #ort
   */
  public void setOrt(String ort) {
      String oldOrt = getOrt();
      this.ort = ort;
      firePropertyChange(PROPERTYNAME_ORT, oldOrt, ort);
  }
  
  /**
   * Getter method for property ort.
   * @see #setOrt
   * @see #ort
   */
  public String getOrt() {
      return ort;
  }
  
  /**
   * Setter method for property typ.
   * @see #getTyp
   * @see #typ
   */
  public void setTyp(String typ) {
      // null is a valid value and equals the initial one, so setting null on a fresh object fires
      // no event. The value is not checked against TYP_VALUES or TYP_LENGTH here.
      String oldTyp = getTyp();
      this.typ = typ;
      firePropertyChange(PROPERTYNAME_TYP, oldTyp, typ);
  }
  
  /**
   * Getter method for property typ.
   * @see #setTyp
   * @see #typ
   */
  public String getTyp() {
      return typ;
  }
  
  
  //------------------------------------------------------------------------------------------------
  //                                                                           miscellaneous methods
  //------------------------------------------------------------------------------------------------
  
  /**
   * Return a string representation of this object.
   * @return a string representation
   */
  public String toString() {
    // Fields appear in declaration order, and unset fields print as "null". A fresh object gives
    // "KundeSearch[null, null, null, null, null]". The capacity of 128 only sizes the buffer;
    // longer texts still fit.
    return new StringBuilder(128).append("KundeSearch[")
                                 .append(kunr).append(", ")
                                 .append(code).append(", ")
                                 .append(name).append(", ")
                                 .append(ort).append(", ")
                                 .append(typ)
                                 .append("]")
                                 .toString();
  }
  
}
