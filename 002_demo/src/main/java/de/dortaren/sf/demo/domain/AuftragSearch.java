package de.dortaren.sf.demo.domain;

import com.jgoodies.binding.beans.Model;

import java.sql.Date;

/**
 * The type Auftrag search.
 */
public class AuftragSearch extends Model {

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

  // Field Metadata.
  /**
   * The constant KUNAME_LENGTH.
   */
  public static final int KUNAME_LENGTH = 25;

  /**
   * All four criteria start null and have no defaults, so an unset aufnr or kunr stays distinct
   * from 0, and an unset kuname from an empty string.
   */
  private Integer aufnr;
  private Date datum;
  private Integer kunr;
  /**
   * KUNAME_LENGTH 25 matches Auftrag.KUNAME_LENGTH but is a separate constant. setKuname stores
   * longer strings unchanged.
   */
  private String kuname;

  /**
   * Instantiates a new Auftrag search.
   */
  public AuftragSearch() {
    
  }

  /**
   * Sets aufnr.
   *
   * @param newValue the new value
   */
  public void setAufnr(Integer newValue) {
    // The getter is read before the assignment to capture the old value, and listeners are
    // notified only after the field holds newValue.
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
    * Returns text representation of state.
    *
    * @return the string
    */
  @Override public String toString()
  {
    return "AuftragSearch[" + aufnr + ", " + datum + ", " + kunr + ", " + kuname + "]";
  }
}
