package de.dortaren.sf.demo.domain;

import com.jgoodies.binding.beans.Model;

import java.math.BigDecimal;

/**
 * The type Artikel.
 */
public class Artikel extends Model {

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
   * The constant PROPERTYNAME_PREIS.
   */
  public static final String PROPERTYNAME_PREIS = "preis";
  /**
   * The constant PROPERTYNAME_ISTBESTAND.
   */
  public static final String PROPERTYNAME_ISTBESTAND = "istbestand";
  /**
   * The constant PROPERTYNAME_SOLLBESTAND.
   */
  public static final String PROPERTYNAME_SOLLBESTAND = "sollbestand";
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
   * The constant PREIS_PRECISION.
   */
  public static final int PREIS_PRECISION = 16;
  /**
   * The constant PREIS_SCALE.
   */
  public static final int PREIS_SCALE = 2;

  /**
   * Each field backs the bound property of the same name. The PROPERTYNAME constants must equal
   * the accessor names, as "artnr" for getArtnr, or binding by name finds no property.
   */
  private Integer artnr;
  private String gruppe;
  private String bezeichnung;
  /**
   * Nothing here enforces the metadata, and preis keeps whatever scale it is given.
   * PREIS_PRECISION 16 with PREIS_SCALE 2 allows 14 digits before the point and 2 after, as in
   * 12345678901234.56.
   */
  private BigDecimal preis;
  /**
   * The stock counts start at 0 rather than null, so a new Artikel reads 0 for both. The setters
   * still accept null.
   */
  private Integer istbestand = Integer.valueOf(0);
  private Integer sollbestand = Integer.valueOf(0);
  private Boolean autobestell;

  /**
   * Instantiates a new Artikel.
   */
  public Artikel() {
    
  }

  /**
   * Sets artnr.
   *
   * @param newValue the new value
   */
  public void setArtnr(Integer newValue) {
    // The old value is read before the assignment so the event carries both values. Reading it
    // afterwards would report the new value as the old one.
    Integer oldValue = getArtnr();
    artnr = newValue;
    // The event fires after the assignment, so a listener that calls the getter already sees
    // newValue.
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
   * Sets preis.
   *
   * @param newValue the new value
   */
  public void setPreis(BigDecimal newValue) {
    BigDecimal oldValue = getPreis();
    preis = newValue;
    firePropertyChange(PROPERTYNAME_PREIS, oldValue, newValue);
  }

  /**
   * Gets preis.
   *
   * @return the preis
   */
  public BigDecimal getPreis() {
    return preis;
  }

  /**
   * Sets istbestand.
   *
   * @param newValue the new value
   */
  public void setIstbestand(Integer newValue) {
    Integer oldValue = getIstbestand();
    istbestand = newValue;
    firePropertyChange(PROPERTYNAME_ISTBESTAND, oldValue, newValue);
  }

  /**
   * Gets istbestand.
   *
   * @return the istbestand
   */
  public Integer getIstbestand() {
    return istbestand;
  }

  /**
   * Sets sollbestand.
   *
   * @param newValue the new value
   */
  public void setSollbestand(Integer newValue) {
    Integer oldValue = getSollbestand();
    sollbestand = newValue;
    firePropertyChange(PROPERTYNAME_SOLLBESTAND, oldValue, newValue);
  }

  /**
   * Gets sollbestand.
   *
   * @return the sollbestand
   */
  public Integer getSollbestand() {
    return sollbestand;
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
    return "Artikel[" + artnr + ", " + gruppe + ", " + bezeichnung + ", " + preis + ", " + istbestand + ", " + sollbestand + ", " + autobestell + "]";
  }
}
