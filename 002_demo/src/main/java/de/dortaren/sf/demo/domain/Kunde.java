package de.dortaren.sf.demo.domain;

import com.jgoodies.binding.beans.Model;

import java.math.BigDecimal;

/**
 * The type Kunde.
 */
public class Kunde extends Model {

  // Property Names.
  /**
   * The constant PROPERTYNAME_KUNR.
   */
  public static final String PROPERTYNAME_KUNR = "kunr";
  /**
   * The constant PROPERTYNAME_CODE.
   */
  public static final String PROPERTYNAME_CODE = "code";
  /**
   * The constant PROPERTYNAME_NAME.
   */
  public static final String PROPERTYNAME_NAME = "name";
  /**
   * The constant PROPERTYNAME_STRASSE.
   */
  public static final String PROPERTYNAME_STRASSE = "strasse";
  /**
   * The constant PROPERTYNAME_LAND.
   */
  public static final String PROPERTYNAME_LAND = "land";
  /**
   * The constant PROPERTYNAME_PLZ.
   */
  public static final String PROPERTYNAME_PLZ = "plz";
  /**
   * The constant PROPERTYNAME_ORT.
   */
  public static final String PROPERTYNAME_ORT = "ort";
  /**
   * The constant PROPERTYNAME_TELEFON.
   */
  public static final String PROPERTYNAME_TELEFON = "telefon";
  /**
   * The constant PROPERTYNAME_TYP.
   */
  public static final String PROPERTYNAME_TYP = "typ";
  /**
   * The constant PROPERTYNAME_KREDIT.
   */
  public static final String PROPERTYNAME_KREDIT = "kredit";

  // Field Metadata.
  /**
   * The constant CODE_LENGTH.
   */
  public static final int CODE_LENGTH = 8;
  /**
   * The constant CODE_CASE.
   */
  public static final byte CODE_CASE = 1;
  /**
   * The constant NAME_LENGTH.
   */
  public static final int NAME_LENGTH = 25;
  /**
   * The constant STRASSE_LENGTH.
   */
  public static final int STRASSE_LENGTH = 30;
  /**
   * The constant LAND_LENGTH.
   */
  public static final int LAND_LENGTH = 3;
  /**
   * The constant LAND_CASE.
   */
  public static final byte LAND_CASE = 1;
  /**
   * The constant PLZ_LENGTH.
   */
  public static final int PLZ_LENGTH = 9;
  /**
   * The constant ORT_LENGTH.
   */
  public static final int ORT_LENGTH = 30;
  /**
   * The constant TELEFON_LENGTH.
   */
  public static final int TELEFON_LENGTH = 15;
  /**
   * The constant TYP_LENGTH.
   */
  public static final int TYP_LENGTH = 1;
  /**
   * The constant KREDIT_PRECISION.
   */
  public static final int KREDIT_PRECISION = 16;
  /**
   * The constant KREDIT_SCALE.
   */
  public static final int KREDIT_SCALE = 2;

  /**
   * The constant TYP_VALUES.
   */
  public static final String[] TYP_VALUES = new String[] {"E", "S", "H"};

  /**
   * Field order matches toString and the PROPERTYNAME constants. Each constant string must equal
   * its accessor name, as "plz" for getPlz, for binding by name.
   */
  private Integer kunr;
  /**
   * CODE_LENGTH 8, LAND_LENGTH 3 and the other lengths are metadata only, and no setter trims,
   * pads or rejects a string. CODE_CASE and LAND_CASE are byte metadata not read in this class.
   */
  private String code;
  private String name;
  private String strasse;
  private String land;
  private String plz;
  private String ort;
  private String telefon;
  /**
   * typ starts as TYP_VALUES[0], "E", read from the array each time a Kunde is constructed.
   * TYP_LENGTH 1 matches every entry of TYP_VALUES.
   */
  private String typ = Kunde.TYP_VALUES[0];
  /**
   * KREDIT_PRECISION 16 and KREDIT_SCALE 2 allow 14 integer digits and 2 decimals, e.g.
   * 12345678901234.56. kredit starts null and is stored without rescaling.
   */
  private BigDecimal kredit;

  /**
   * Instantiates a new Kunde.
   */
  public Kunde() {
    
  }

  /**
   * Sets kunr.
   *
   * @param newValue the new value
   */
  public void setKunr(Integer newValue) {
    // oldValue is captured before the assignment and the event fires afterwards, so a listener
    // calling getKunr sees newValue.
    Integer oldValue = getKunr();
    kunr = newValue;
    firePropertyChange(PROPERTYNAME_KUNR, oldValue, newValue);
  }

  /**
   * Gets kunr.
   *
   * @return the kunr
   */
  public Integer getKunr() {
    return kunr;
  }

  /**
   * Sets code.
   *
   * @param newValue the new value
   */
  public void setCode(String newValue) {
    String oldValue = getCode();
    code = newValue;
    firePropertyChange(PROPERTYNAME_CODE, oldValue, newValue);
  }

  /**
   * Gets code.
   *
   * @return the code
   */
  public String getCode() {
    return code;
  }

  /**
   * Sets name.
   *
   * @param newValue the new value
   */
  public void setName(String newValue) {
    String oldValue = getName();
    name = newValue;
    firePropertyChange(PROPERTYNAME_NAME, oldValue, newValue);
  }

  /**
   * Gets name.
   *
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * Sets strasse.
   *
   * @param newValue the new value
   */
  public void setStrasse(String newValue) {
    String oldValue = getStrasse();
    strasse = newValue;
    firePropertyChange(PROPERTYNAME_STRASSE, oldValue, newValue);
  }

  /**
   * Gets strasse.
   *
   * @return the strasse
   */
  public String getStrasse() {
    return strasse;
  }

  /**
   * Sets land.
   *
   * @param newValue the new value
   */
  public void setLand(String newValue) {
    String oldValue = getLand();
    land = newValue;
    firePropertyChange(PROPERTYNAME_LAND, oldValue, newValue);
  }

  /**
   * Gets land.
   *
   * @return the land
   */
  public String getLand() {
    return land;
  }

  /**
   * Sets plz.
   *
   * @param newValue the new value
   */
  public void setPlz(String newValue) {
    String oldValue = getPlz();
    plz = newValue;
    firePropertyChange(PROPERTYNAME_PLZ, oldValue, newValue);
  }

  /**
   * Gets plz.
   *
   * @return the plz
   */
  public String getPlz() {
    return plz;
  }

  /**
   * Sets ort.
   *
   * @param newValue the new value
   */
  public void setOrt(String newValue) {
    String oldValue = getOrt();
    ort = newValue;
    firePropertyChange(PROPERTYNAME_ORT, oldValue, newValue);
  }

  /**
   * Gets ort.
   *
   * @return the ort
   */
  public String getOrt() {
    return ort;
  }

  /**
   * Sets telefon.
   *
   * @param newValue the new value
   */
  public void setTelefon(String newValue) {
    String oldValue = getTelefon();
    telefon = newValue;
    firePropertyChange(PROPERTYNAME_TELEFON, oldValue, newValue);
  }

  /**
   * Gets telefon.
   *
   * @return the telefon
   */
  public String getTelefon() {
    return telefon;
  }

  /**
   * Sets typ.
   *
   * @param newValue the new value
   */
  public void setTyp(String newValue) {
    // newValue is not checked against TYP_VALUES, so any string, null included, is stored and
    // announced.
    String oldValue = getTyp();
    typ = newValue;
    firePropertyChange(PROPERTYNAME_TYP, oldValue, newValue);
  }

  /**
   * Gets typ.
   *
   * @return the typ
   */
  public String getTyp() {
    return typ;
  }

  /**
   * Sets kredit.
   *
   * @param newValue the new value
   */
  public void setKredit(BigDecimal newValue) {
    BigDecimal oldValue = getKredit();
    kredit = newValue;
    firePropertyChange(PROPERTYNAME_KREDIT, oldValue, newValue);
  }

  /**
   * Gets kredit.
   *
   * @return the kredit
   */
  public BigDecimal getKredit() {
    return kredit;
  }

  /**
    * Returns text representation of state.
    *
    * @return the string
    */
  @Override public String toString()
  {
    // Fields are listed in declaration order, and a null field prints as "null".
    return "Kunde[" + kunr + ", " + code + ", " + name + ", " + strasse + ", " + land + ", " + plz + ", " + ort + ", " + telefon + ", " + typ + ", " + kredit + "]";
  }
}
