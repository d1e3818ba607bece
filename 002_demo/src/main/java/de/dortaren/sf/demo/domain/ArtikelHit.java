package de.dortaren.sf.demo.domain;

import com.jgoodies.binding.beans.Model;

import java.math.BigDecimal;

/**
 * The type Artikel hit.
 */
public class ArtikelHit extends Model {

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
   * This class carries a subset of the Artikel properties under the same names, with the same
   * length and price metadata declared again. A change to one class leaves the other as it was.
   */
  private Integer artnr;
  private String gruppe;
  private String bezeichnung;
  /**
   * PREIS_PRECISION 16 and PREIS_SCALE 2 allow 14 integer digits and 2 decimals, as in
   * 99999999999999.99. setPreis stores the value without rescaling or checking it.
   */
  private BigDecimal preis;
  /**
   * istbestand starts at 0, not null, unlike the other fields.
   */
  private Integer istbestand = Integer.valueOf(0);

  /**
   * Instantiates a new Artikel hit.
   */
  public ArtikelHit() {
    
  }

  /**
   * Sets artnr.
   *
   * @param newValue the new value
   */
  public void setArtnr(Integer newValue) {
    // oldValue is captured before the assignment so the event's old and new values stay distinct.
    // Listeners are notified only after the field holds newValue.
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
    * Returns text representation of state.
    *
    * @return the string
    */
  @Override public String toString()
  {
    return "ArtikelHit[" + artnr + ", " + gruppe + ", " + bezeichnung + ", " + preis + ", " + istbestand + "]";
  }
}
