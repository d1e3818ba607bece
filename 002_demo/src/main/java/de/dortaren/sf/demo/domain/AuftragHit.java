package de.dortaren.sf.demo.domain;

import com.jgoodies.binding.beans.Model;

import java.math.BigDecimal;
import java.sql.Date;

/**
 * The type Auftrag hit.
 */
public class AuftragHit extends Model {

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
   * The constant PROPERTYNAME_SUMME.
   */
  public static final String PROPERTYNAME_SUMME = "summe";

  // Field Metadata.
  /**
   * The constant KUNAME_LENGTH.
   */
  public static final int KUNAME_LENGTH = 25;
  /**
   * The constant SUMME_PRECISION.
   */
  public static final int SUMME_PRECISION = 16;
  /**
   * The constant SUMME_SCALE.
   */
  public static final int SUMME_SCALE = 2;

  /**
   * This class carries a subset of the Auftrag properties under the same names, with the KUNAME
   * and SUMME metadata declared again here. Editing one class does not change the other.
   */
  private Integer aufnr;
  private Date datum;
  private Integer kunr;
  private String kuname;
  /**
   * SUMME_PRECISION 16 and SUMME_SCALE 2 allow values up to 99999999999999.99. setSumme keeps
   * whatever scale it is given and does not check the range.
   */
  private BigDecimal summe;

  /**
   * Instantiates a new Auftrag hit.
   */
  public AuftragHit() {
    
  }

  /**
   * Sets aufnr.
   *
   * @param newValue the new value
   */
  public void setAufnr(Integer newValue) {
    // oldValue is read before the field is overwritten so the event can carry both values. The
    // event fires afterwards, when getAufnr already returns newValue.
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
    * Returns text representation of state.
    *
    * @return the string
    */
  @Override public String toString()
  {
    // Fields are listed in declaration order, and a null field prints as "null".
    return "AuftragHit[" + aufnr + ", " + datum + ", " + kunr + ", " + kuname + ", " + summe + "]";
  }
}
