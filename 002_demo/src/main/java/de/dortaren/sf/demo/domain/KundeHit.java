package de.dortaren.sf.demo.domain;

import com.jgoodies.binding.beans.Model;

/**
 * The type Kunde hit.
 */
public class KundeHit extends Model {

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
   * The constant TYP_VALUES.
   */
  public static final String[] TYP_VALUES = new String[] {"E", "S", "H"};

  /**
   * This class carries a subset of the Kunde properties under the same names and metadata,
   * declared again here. The constants and TYP_VALUES are separate copies, so changing Kunde
   * leaves these as they are.
   */
  private Integer kunr;
  private String code;
  private String name;
  private String ort;
  private String telefon;
  /**
   * typ defaults to KundeHit.TYP_VALUES[0], "E", taken from this class's own array, not Kunde's.
   * The two arrays hold the same three codes only because both are written out identically.
   */
  private String typ = KundeHit.TYP_VALUES[0];

  /**
   * Instantiates a new Kunde hit.
   */
  public KundeHit() {
    
  }

  /**
   * Sets kunr.
   *
   * @param newValue the new value
   */
  public void setKunr(Integer newValue) {
    // The old value is read before the field changes so the event reports both values. Listeners
    // run after the assignment.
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
    // There is no check against TYP_VALUES or TYP_LENGTH, so a longer or unknown code is stored as
    // given.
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
    * Returns text representation of state.
    *
    * @return the string
    */
  @Override public String toString()
  {
    return "KundeHit[" + kunr + ", " + code + ", " + name + ", " + ort + ", " + telefon + ", " + typ + "]";
  }
}
