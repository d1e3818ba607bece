package de.dortaren.sf.demo.domain;

import com.jgoodies.binding.beans.Model;

/**
 * The type Artikel search.
 */
public class ArtikelSearch extends Model {

  // Property Names.
  /**
   * The constant PROPERTYNAME_ARTNR.
   */
  public static final String PROPERTYNAME_ARTNR = "artnr";
  /**
   * The constant PROPERTYNAME_GRUPPE.
   */
  public static final String PROPERTYNAME_GRUPPE = "gruppe";
  /**
   * The constant PROPERTYNAME_BEZEICHNUNG.
   */
  public static final String PROPERTYNAME_BEZEICHNUNG = "bezeichnung";
  /**
   * The constant PROPERTYNAME_AUTOBESTELL.
   */
  public static final String PROPERTYNAME_AUTOBESTELL = "autobestell";

  // Field Metadata.
  /**
   * The constant GRUPPE_LENGTH.
   */
  public static final int GRUPPE_LENGTH = 8;
  /**
   * The constant GRUPPE_CASE.
   */
  public static final byte GRUPPE_CASE = 1;
  /**
   * The constant BEZEICHNUNG_LENGTH.
   */
  public static final int BEZEICHNUNG_LENGTH = 30;

  /**
   * Unlike Artikel, every field here starts null. autobestell is a Boolean rather than a boolean,
   * so it can be true, false or left unset.
   */
  private Integer artnr;
  /**
   * GRUPPE_LENGTH 8 and BEZEICHNUNG_LENGTH 30 are metadata only, and the setters store strings of
   * any length.
   */
  private String gruppe;
  private String bezeichnung;
  private Boolean autobestell;

  /**
   * Instantiates a new Artikel search.
   */
  public ArtikelSearch() {
    
  }

  /**
   * Sets artnr.
   *
   * @param newValue the new value
   */
  public void setArtnr(Integer newValue) {
    // The old value is taken before the field changes and the event fires afterwards, so listeners
    // reading getArtnr see the new value.
    Integer oldValue = getArtnr();
    artnr = newValue;
    firePropertyChange(PROPERTYNAME_ARTNR, oldValue, newValue);
  }

  /**
   * Gets artnr.
   *
   * @return the artnr
   */
  public Integer getArtnr() {
    return artnr;
  }

  /**
   * Sets gruppe.
   *
   * @param newValue the new value
   */
  public void setGruppe(String newValue) {
    String oldValue = getGruppe();
    gruppe = newValue;
    firePropertyChange(PROPERTYNAME_GRUPPE, oldValue, newValue);
  }

  /**
   * Gets gruppe.
   *
   * @return the gruppe
   */
  public String getGruppe() {
    return gruppe;
  }

  /**
   * Sets bezeichnung.
   *
   * @param newValue the new value
   */
  public void setBezeichnung(String newValue) {
    String oldValue = getBezeichnung();
    bezeichnung = newValue;
    firePropertyChange(PROPERTYNAME_BEZEICHNUNG, oldValue, newValue);
  }

  /**
   * Gets bezeichnung.
   *
   * @return the bezeichnung
   */
  public String getBezeichnung() {
    return bezeichnung;
  }

  /**
   * Sets autobestell.
   *
   * @param newValue the new value
   */
  public void setAutobestell(Boolean newValue) {
    Boolean oldValue = getAutobestell();
    autobestell = newValue;
    firePropertyChange(PROPERTYNAME_AUTOBESTELL, oldValue, newValue);
  }

  /**
   * Gets autobestell.
   *
   * @return the autobestell
   */
  public Boolean getAutobestell() {
    return autobestell;
  }

  /**
    * Returns text representation of state.
    *
    * @return the string
    */
  @Override public String toString()
  {
    return "ArtikelSearch[" + artnr + ", " + gruppe + ", " + bezeichnung + ", " + autobestell + "]";
  }
}
