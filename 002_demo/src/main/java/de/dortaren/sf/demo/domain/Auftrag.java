package de.dortaren.sf.demo.domain;

import com.jgoodies.binding.beans.Model;
import com.jgoodies.binding.list.ArrayListModel;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

/**
 * The type Auftrag.
 */
public class Auftrag extends Model {

  // Property Names.
  /**
   * The constant PROPERTYNAME_AUFNR.
   */
  public static final String PROPERTYNAME_AUFNR = "aufnr";
  /**
   * The constant PROPERTYNAME_DATUM.
   */
  public static final String PROPERTYNAME_DATUM = "datum";
  /**
   * The constant PROPERTYNAME_KUNR.
   */
  public static final String PROPERTYNAME_KUNR = "kunr";
  /**
   * The constant PROPERTYNAME_KUNAME.
   */
  public static final String PROPERTYNAME_KUNAME = "kuname";
  /**
   * The constant PROPERTYNAME_BEMERKUNG.
   */
  public static final String PROPERTYNAME_BEMERKUNG = "bemerkung";
  /**
   * The constant PROPERTYNAME_SUMME.
   */
  public static final String PROPERTYNAME_SUMME = "summe";
  /**
   * The constant PROPERTYNAME_ADDBEARB.
   */
  public static final String PROPERTYNAME_ADDBEARB = "addbearb";
  /**
   * The constant PROPERTYNAME_ADDDATUM.
   */
  public static final String PROPERTYNAME_ADDDATUM = "adddatum";
  /**
   * The constant PROPERTYNAME_MODBEARB.
   */
  public static final String PROPERTYNAME_MODBEARB = "modbearb";
  /**
   * The constant PROPERTYNAME_MODDATUM.
   */
  public static final String PROPERTYNAME_MODDATUM = "moddatum";
  /**
   * The constant PROPERTYNAME_POSITIONEN.
   */
  public static final String PROPERTYNAME_POSITIONEN = "positionen";

  // Field Metadata.
  /**
   * The constant KUNAME_LENGTH.
   */
  public static final int KUNAME_LENGTH = 25;
  /**
   * The constant BEMERKUNG_LENGTH.
   */
  public static final int BEMERKUNG_LENGTH = 80;
  /**
   * The constant SUMME_PRECISION.
   */
  public static final int SUMME_PRECISION = 16;
  /**
   * The constant SUMME_SCALE.
   */
  public static final int SUMME_SCALE = 2;
  /**
   * The constant ADDBEARB_LENGTH.
   */
  public static final int ADDBEARB_LENGTH = 10;
  /**
   * The constant MODBEARB_LENGTH.
   */
  public static final int MODBEARB_LENGTH = 10;

  /**
   * Field order matches toString and the PROPERTYNAME constants. Each constant string must equal
   * its accessor name for binding by name.
   */
  private Integer aufnr;
  private Date datum;
  private Integer kunr;
  private String kuname;
  private String bemerkung;
  /**
   * SUMME_PRECISION 16 with SUMME_SCALE 2 gives up to 14 integer digits and 2 decimals, e.g.
   * 12345678901234.56. setSumme does not round or check, and nothing here derives summe from
   * positionen.
   */
  private BigDecimal summe;
  /**
   * ADDBEARB_LENGTH and MODBEARB_LENGTH are 10, KUNAME_LENGTH is 25 and BEMERKUNG_LENGTH is 80.
   * None of these is enforced by the setters.
   */
  private String addbearb;
  private Timestamp adddatum;
  private String modbearb;
  private Timestamp moddatum;
  /**
   * The list starts as an empty ArrayListModel, so getPositionen is not null on a new Auftrag. As
   * a ListModel it reports element adds and removes to its own listeners. The positionen property
   * event fires only when setPositionen replaces the whole list.
   */
  private List positionen = new ArrayListModel();

  /**
   * Instantiates a new Auftrag.
   */
  public Auftrag() {
    
  }

  /**
   * Sets aufnr.
   *
   * @param newValue the new value
   */
  public void setAufnr(Integer newValue) {
    Integer oldValue = getAufnr();
    aufnr = newValue;
    firePropertyChange(PROPERTYNAME_AUFNR, oldValue, newValue);
  }

  /**
   * Gets aufnr.
   *
   * @return the aufnr
   */
  public Integer getAufnr() {
    return aufnr;
  }

  /**
   * Sets datum.
   *
   * @param newValue the new value
   */
  public void setDatum(Date newValue) {
    Date oldValue = getDatum();
    datum = newValue;
    firePropertyChange(PROPERTYNAME_DATUM, oldValue, newValue);
  }

  /**
   * Gets datum.
   *
   * @return the datum
   */
  public Date getDatum() {
    return datum;
  }

  /**
   * Sets kunr.
   *
   * @param newValue the new value
   */
  public void setKunr(Integer newValue) {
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
   * Sets kuname.
   *
   * @param newValue the new value
   */
  public void setKuname(String newValue) {
    String oldValue = getKuname();
    kuname = newValue;
    firePropertyChange(PROPERTYNAME_KUNAME, oldValue, newValue);
  }

  /**
   * Gets kuname.
   *
   * @return the kuname
   */
  public String getKuname() {
    return kuname;
  }

  /**
   * Sets bemerkung.
   *
   * @param newValue the new value
   */
  public void setBemerkung(String newValue) {
    String oldValue = getBemerkung();
    bemerkung = newValue;
    firePropertyChange(PROPERTYNAME_BEMERKUNG, oldValue, newValue);
  }

  /**
   * Gets bemerkung.
   *
   * @return the bemerkung
   */
  public String getBemerkung() {
    return bemerkung;
  }

  /**
   * Sets summe.
   *
   * @param newValue the new value
   */
  public void setSumme(BigDecimal newValue) {
    BigDecimal oldValue = getSumme();
    summe = newValue;
    firePropertyChange(PROPERTYNAME_SUMME, oldValue, newValue);
  }

  /**
   * Gets summe.
   *
   * @return the summe
   */
  public BigDecimal getSumme() {
    return summe;
  }

  /**
   * Sets addbearb.
   *
   * @param newValue the new value
   */
  public void setAddbearb(String newValue) {
    String oldValue = getAddbearb();
    addbearb = newValue;
    firePropertyChange(PROPERTYNAME_ADDBEARB, oldValue, newValue);
  }

  /**
   * Gets addbearb.
   *
   * @return the addbearb
   */
  public String getAddbearb() {
    return addbearb;
  }

  /**
   * Sets adddatum.
   *
   * @param newValue the new value
   */
  public void setAdddatum(Timestamp newValue) {
    Timestamp oldValue = getAdddatum();
    adddatum = newValue;
    firePropertyChange(PROPERTYNAME_ADDDATUM, oldValue, newValue);
  }

  /**
   * Gets adddatum.
   *
   * @return the adddatum
   */
  public Timestamp getAdddatum() {
    return adddatum;
  }

  /**
   * Sets modbearb.
   *
   * @param newValue the new value
   */
  public void setModbearb(String newValue) {
    String oldValue = getModbearb();
    modbearb = newValue;
    firePropertyChange(PROPERTYNAME_MODBEARB, oldValue, newValue);
  }

  /**
   * Gets modbearb.
   *
   * @return the modbearb
   */
  public String getModbearb() {
    return modbearb;
  }

  /**
   * Sets moddatum.
   *
   * @param newValue the new value
   */
  public void setModdatum(Timestamp newValue) {
    Timestamp oldValue = getModdatum();
    moddatum = newValue;
    firePropertyChange(PROPERTYNAME_MODDATUM, oldValue, newValue);
  }

  /**
   * Gets moddatum.
   *
   * @return the moddatum
   */
  public Timestamp getModdatum() {
    return moddatum;
  }

  /**
   * Sets positionen.
   *
   * @param newValue the new value
   */
  public void setPositionen(List newValue) {
    // After replacement, listeners registered on the old list stay attached to it and see no later
    // element changes. Any List is accepted, null included, after which getPositionen returns
    // null.
    List oldValue = getPositionen();
    positionen = newValue;
    firePropertyChange(PROPERTYNAME_POSITIONEN, oldValue, newValue);
  }

  /**
   * Gets positionen.
   *
   * @return the positionen
   */
  public List getPositionen() {
    // This returns the live list, not a copy. Changes made through it alter this Auftrag without a
    // positionen property event.
    return positionen;
  }

  /**
    * Returns text representation of state.
    *
    * @return the string
    */
  @Override public String toString()
  {
    // positionen is printed through the list's own toString, so each position's toString appears
    // inline.
    return "Auftrag[" + aufnr + ", " + datum + ", " + kunr + ", " + kuname + ", " + bemerkung + ", " + summe + ", " + addbearb + ", " + adddatum + ", " + modbearb + ", " + moddatum + ", " + positionen + "]";
  }
}
