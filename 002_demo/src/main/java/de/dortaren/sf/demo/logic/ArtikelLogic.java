/*
 * Validation and derivation rules for Artikel beans, plugged into the SQLBeanLogic framework. The
 * superclass gets its checks through two overridden getters: the mandatory property names and the
 * query that looks up whether an article number already exists. The framework calls startEditing
 * when editing begins and valueChanged after each property change. A change to istbestand,
 * sollbestand or autobestell goes to updateAutobestell, which keeps autobestell empty while either
 * stock count is missing.
 */
package de.dortaren.sf.demo.logic;

import de.dortaren.sf.demo.domain.Artikel;
import de.dortaren.sf.framework.logic.LogicEnvironment;
import de.dortaren.sf.framework.logic.SQLBeanLogic;
import de.dortaren.sf.framework.logic.ValidationMap;

/**
 * Holds no per-bean state, so one instance can serve every Artikel edited in the given
 * LogicEnvironment.
 */
public class ArtikelLogic extends SQLBeanLogic {
  
  /** MessageKey for composite primary key */
  public static final Object MESSAGE_KEY_PRIMARY_KEY = "Artikel.[artnr]";

  /** MessageKey for property <code>artnr</code> */
  public static final Object MESSAGE_KEY_ARTNR = "Artikel.artnr"; 
  
  /** MessageKey for property <code>gruppe</code> */
  public static final Object MESSAGE_KEY_GRUPPE = "Artikel.gruppe"; 
  
  /** MessageKey for property <code>bezeichnung</code> */
  public static final Object MESSAGE_KEY_BEZEICHNUNG = "Artikel.bezeichnung"; 
  
  /** MessageKey for property <code>preis</code> */
  public static final Object MESSAGE_KEY_PREIS = "Artikel.preis"; 
  
  /** MessageKey for property <code>istbestand</code> */
  public static final Object MESSAGE_KEY_ISTBESTAND = "Artikel.istbestand"; 
  
  /** MessageKey for property <code>sollbestand</code> */
  public static final Object MESSAGE_KEY_SOLLBESTAND = "Artikel.sollbestand"; 
  
  /** MessageKey for property <code>autobestell</code> */
  public static final Object MESSAGE_KEY_AUTOBESTELL = "Artikel.autobestell"; 
  
  /** mandatory column names */
  private static final String[] MANDATORY_ARRAY = new String [] {
    Artikel.PROPERTYNAME_ARTNR,
    Artikel.PROPERTYNAME_GRUPPE,
    Artikel.PROPERTYNAME_BEZEICHNUNG,
    Artikel.PROPERTYNAME_PREIS
  };

  /** Statement to validate the primary key */
  private static final SQLBeanLogic.StatementInfo PRIMARY_KEY_INFO = new SQLBeanLogic.StatementInfo(
      "select 1 from artikel where artnr = ?",
      new String[] { Artikel.PROPERTYNAME_ARTNR }
  );

  
  public ArtikelLogic(
      LogicEnvironment logicEnv) {
    // The environment passed to the superclass is where inherited helpers such as i18n() get their
    // resources.
    super(logicEnv);
  }
  
  
  /** implements {@link SQLBeanLogic#getMandatoryArray()} */
  protected String[] getMandatoryArray() {
    // Returns the shared static array, so callers must not change its contents.
    return MANDATORY_ARRAY;
  }
  
  /** implements {@link SQLBeanLogic#getPrimaryKeyInfo()} */
  protected SQLBeanLogic.StatementInfo getPrimaryKeyInfo() {
    // The single parameter is filled from the artnr property, matching the one placeholder in the
    // query.
    return PRIMARY_KEY_INFO;
  }
  
  
  //------------------------------------------------------------------------------------------------
  //                                                                             state transitions
  //------------------------------------------------------------------------------------------------
  
  /**
   * Called when editing of the bean starts.
   */
  protected void startEditing(ValidationMap validationMap, Object component, int nextMode) {
    // The superclass runs its own setup before any Artikel-specific work here.
    super.startEditing(validationMap, component, nextMode);
    Artikel artikel = (Artikel) component;
  }
  
  
  //------------------------------------------------------------------------------------------------
  //                                                                  state change notification
  //------------------------------------------------------------------------------------------------
  
  /**
   * Checks bean values when a property has changed.
   */
  protected void valueChanged(ValidationMap validationMap, Object component, 
                              String propertyName, Object oldValue, Object newValue) {
    // Runs first, so the generic per-property checks are already in the validation map before the
    // derived field is adjusted.
    super.valueChanged(validationMap, component, propertyName, oldValue, newValue);
    Artikel artikel = (Artikel) component;
    
    if (Artikel.PROPERTYNAME_ARTNR.equals(propertyName)) {
    }
    else if (Artikel.PROPERTYNAME_GRUPPE.equals(propertyName)) {
    }
    else if (Artikel.PROPERTYNAME_BEZEICHNUNG.equals(propertyName)) {
    }
    else if (Artikel.PROPERTYNAME_PREIS.equals(propertyName)) {
    }
    else if (Artikel.PROPERTYNAME_ISTBESTAND.equals(propertyName)) {
      // Example: istbestand set to 10 while sollbestand is still null clears autobestell.
      updateAutobestell(artikel);
    }
    else if (Artikel.PROPERTYNAME_SOLLBESTAND.equals(propertyName)) {
      updateAutobestell(artikel);
    }
    else if (Artikel.PROPERTYNAME_AUTOBESTELL.equals(propertyName)) {
      // A value entered for autobestell is checked again and cleared right away if either stock
      // count is missing.
      updateAutobestell(artikel);
    }
  }
  
  
  //------------------------------------------------------------------------------------------------
  //                                                                        calculation of nr. fields
  //------------------------------------------------------------------------------------------------
  
  private void updateAutobestell(
      Artikel artikel) {
    
    // Only clears the field. When both counts are set, autobestell keeps whatever value it already
    // has, so the user's setting is never overwritten.
    if (artikel.getIstbestand() == null
     || artikel.getSollbestand() == null) {
      artikel.setAutobestell(null);
    }
  }

}
