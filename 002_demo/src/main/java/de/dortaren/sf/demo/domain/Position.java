package de.dortaren.sf.demo.domain;

import de.dortaren.sf.framework.goodies.ValidateableModel;

/**
 * One line of an order. AuftragLogic copies the order's aufnr into every position and sums
 * gesamtpreis into the order's summe. Precision 16 with scale 2 leaves 14 digits before the point,
 * so the largest price is 99999999999999.99. The setters do not enforce these limits.
 */
public class Position extends ValidateableModel {
  
  /** Bound property name */
  public static final String PROPERTYNAME_AUFNR = "aufnr";
  
  /** Bound property name */
  public static final String PROPERTYNAME_ARTNR = "artnr";
  
  /** Bound property name */
  public static final String PROPERTYNAME_ARTBEZ = "artbez";
  
  /** Bound property name */
  public static final String PROPERTYNAME_ANZAHL = "anzahl";
  
  /** Bound property name */
  public static final String PROPERTYNAME_EINZELPREIS = "einzelpreis";
  
  /** Bound property name */
  public static final String PROPERTYNAME_GESAMTPREIS = "gesamtpreis";
  
  /** Length of column artbez */
  public static final int ARTBEZ_LENGTH = 30;
  
  /** Precision of column einzelpreis */
  public static final int EINZELPREIS_PRECISION = 16;
  
  /** Scale of column einzelpreis */
  public static final int EINZELPREIS_SCALE = 2;
  
  /** Precision of column gesamtpreis */
  public static final int GESAMTPREIS_PRECISION = 16;
  
  /** Scale of column gesamtpreis */
  public static final int GESAMTPREIS_SCALE = 2;
  
  
  //------------------------------------------------------------------------------------------------
  //                                                                               field definitions
  //------------------------------------------------------------------------------------------------
  
  /**
   * Field for property aufnr.
   * <p>
   * Note that this field is of an object type (<b>not</b> a primitive type!), 
   * in order to support null values.
   * @see #setAufnr
   * @see #getAufnr
   */ 
  private Integer aufnr;
  
  /**
   * Field for property artnr.
   * <p>
   * Note that this field is of an object type (<b>not</b> a primitive type!), 
   * in order to support null values.
   * @see #setArtnr
   * @see #getArtnr
   */ 
  private Integer artnr;
  
  /**
   * Field for property artbez.
   * @see #setArtbez
   * @see #getArtbez
   */ 
  private String artbez;
  
  /**
   * Field for property anzahl.
   * <p>
   * Note that this field is of an object type (<b>not</b> a primitive type!), 
   * in order to support null values.
   * @see #setAnzahl
   * @see #getAnzahl
   */ 
  private Short anzahl;
  
  /**
   * Field for property einzelpreis.
   * @see #setEinzelpreis
   * @see #getEinzelpreis
   */ 
  private java.math.BigDecimal einzelpreis;
  
  /**
   * Field for property gesamtpreis.
   * @see #setGesamtpreis
   * @see #getGesamtpreis
   */ 
  private java.math.BigDecimal gesamtpreis;
  
  
  //------------------------------------------------------------------------------------------------
  //                                                                           setter/getter methods
  //------------------------------------------------------------------------------------------------
  
  /**
   * Setter method for property aufnr.
   * @see #getAufnr
   * @see #aufnr
   */
  public void setAufnr(Integer aufnr) {
      // The old value is captured first so that the event carries the real previous value rather
      // than the new one twice.
      Integer oldAufnr = getAufnr();
      this.aufnr = aufnr;
      firePropertyChange(PROPERTYNAME_AUFNR, oldAufnr, aufnr);
  }
  
  /**
   * Getter method for property aufnr.
   * @see #setAufnr
   * @see #aufnr
   */
  public Integer getAufnr() {
      return aufnr;
  }
  
  /**
   * Setter method for property artnr.
   * @see #getArtnr
   * @see #artnr
   */
  public void setArtnr(Integer artnr) {
      Integer oldArtnr = getArtnr();
      this.artnr = artnr;
      firePropertyChange(PROPERTYNAME_ARTNR, oldArtnr, artnr);
  }
  
  /**
   * Getter method for property artnr.
   * @see #setArtnr
   * @see #artnr
   */
  public Integer getArtnr() {
      return artnr;
  }
  
  /**
   * Setter method for property artbez.
   * @see #getArtbez
   * @see #artbez
   */
  public void setArtbez(String artbez) {
      String oldArtbez = getArtbez();
      this.artbez = artbez;
      firePropertyChange(PROPERTYNAME_ARTBEZ, oldArtbez, artbez);
  }
  
  /**
   * Getter method for property artbez.
   * @see #setArtbez
   * @see #artbez
   */
  public String getArtbez() {
      return artbez;
  }
  
  /**
   * Setter method for property anzahl.
   * @see #getAnzahl
   * @see #anzahl
   */
  public void setAnzahl(Short anzahl) {
      // Short allows -32768 to 32767 and null. Larger counts cannot be held in this field.
      Short oldAnzahl = getAnzahl();
      this.anzahl = anzahl;
      firePropertyChange(PROPERTYNAME_ANZAHL, oldAnzahl, anzahl);
  }
  
  /**
   * Getter method for property anzahl.
   * @see #setAnzahl
   * @see #anzahl
   */
  public Short getAnzahl() {
      return anzahl;
  }
  
  /**
   * Setter method for property einzelpreis.
   * @see #getEinzelpreis
   * @see #einzelpreis
   */
  public void setEinzelpreis(java.math.BigDecimal einzelpreis) {
      // Change detection compares with equals, and BigDecimal.equals takes the scale into account.
      // Replacing 1.5 with 1.50 therefore still fires an event, while two nulls fire none.
      java.math.BigDecimal oldEinzelpreis = getEinzelpreis();
      this.einzelpreis = einzelpreis;
      firePropertyChange(PROPERTYNAME_EINZELPREIS, oldEinzelpreis, einzelpreis);
  }
  
  /**
   * Getter method for property einzelpreis.
   * @see #setEinzelpreis
   * @see #einzelpreis
   */
  public java.math.BigDecimal getEinzelpreis() {
      return einzelpreis;
  }
  
  /**
   * Setter method for property gesamtpreis.
   * @see #getGesamtpreis
   * @see #gesamtpreis
   */
  public void setGesamtpreis(java.math.BigDecimal gesamtpreis) {
      // AuftragLogic recomputes the order sum when a cell in this column changes. Changing
      // einzelpreis or anzahl alone does not recompute it. The value is stored with whatever scale
      // it is given.
      java.math.BigDecimal oldGesamtpreis = getGesamtpreis();
      this.gesamtpreis = gesamtpreis;
      firePropertyChange(PROPERTYNAME_GESAMTPREIS, oldGesamtpreis, gesamtpreis);
  }
  
  /**
   * Getter method for property gesamtpreis.
   * @see #setGesamtpreis
   * @see #gesamtpreis
   */
  public java.math.BigDecimal getGesamtpreis() {
      return gesamtpreis;
  }
  
  
  //------------------------------------------------------------------------------------------------
  //                                                                           miscellaneous methods
  //------------------------------------------------------------------------------------------------
  
  /**
   * Return a string representation of this object.
   * @return a string representation
   */
  public String toString() {
    // BigDecimal values print through their toString, for example "12.50", so the scale stays
    // visible in the output.
    return new StringBuilder(128).append("Position[")
                                 .append(aufnr).append(", ")
                                 .append(artnr).append(", ")
                                 .append(artbez).append(", ")
                                 .append(anzahl).append(", ")
                                 .append(einzelpreis).append(", ")
                                 .append(gesamtpreis)
                                 .append("]")
                                 .toString();
  }

  
}
