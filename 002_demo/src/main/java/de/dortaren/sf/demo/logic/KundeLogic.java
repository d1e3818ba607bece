package de.dortaren.sf.demo.logic;

import de.dortaren.sf.demo.domain.Kunde;
import de.dortaren.sf.framework.logic.LogicEnvironment;
import de.dortaren.sf.framework.logic.SQLBeanLogic;
import de.dortaren.sf.framework.logic.ValidationMap;
import de.dortaren.sf.framework.util.StringUtilities;

/**
 * Validation for customers. kunr, code and name are mandatory. The postal code checks only set
 * warnings, never errors, so they do not count as failed checks.
 */
public class KundeLogic extends SQLBeanLogic {
  
  /** MessageKey for composite primary key */
  public static final Object MESSAGE_KEY_PRIMARY_KEY = "Kunde.[kunr]";

  /** MessageKey for property <code>kunr</code> */
  public static final Object MESSAGE_KEY_KUNR = "Kunde.kunr"; 
  
  /** MessageKey for property <code>code</code> */
  public static final Object MESSAGE_KEY_CODE = "Kunde.code"; 
  
  /** MessageKey for property <code>name</code> */
  public static final Object MESSAGE_KEY_NAME = "Kunde.name"; 
  
  /** MessageKey for property <code>strasse</code> */
  public static final Object MESSAGE_KEY_STRASSE = "Kunde.strasse"; 
  
  /** MessageKey for property <code>land</code> */
  public static final Object MESSAGE_KEY_LAND = "Kunde.land"; 
  
  /** MessageKey for property <code>plz</code> */
  public static final Object MESSAGE_KEY_PLZ = "Kunde.plz"; 
  
  /** MessageKey for property <code>ort</code> */
  public static final Object MESSAGE_KEY_ORT = "Kunde.ort"; 
  
  /** MessageKey for property <code>telefon</code> */
  public static final Object MESSAGE_KEY_TELEFON = "Kunde.telefon"; 
  
  /** MessageKey for property <code>typ</code> */
  public static final Object MESSAGE_KEY_TYP = "Kunde.typ"; 
  
  /** MessageKey for property <code>kredit</code> */
  public static final Object MESSAGE_KEY_KREDIT = "Kunde.kredit"; 
  
  /** MessageKey for multiple property validation <code>Kunde.plz.land</code> */
  public static final Object MESSAGE_KEY_PLZ_LAND = "Kunde.plz.land";
  
  /** MessageKey for multiple property validation <code>Kunde.plz.ort</code> */
  public static final Object MESSAGE_KEY_PLZ_ORT = "Kunde.plz.ort";
  
  /** mandatory column names */
  private static final String[] MANDATORY_ARRAY = new String [] {
    Kunde.PROPERTYNAME_KUNR,
    Kunde.PROPERTYNAME_CODE,
    Kunde.PROPERTYNAME_NAME
  };

  /** Statement to validate the primary key */
  private static final SQLBeanLogic.StatementInfo PRIMARY_KEY_INFO = new SQLBeanLogic.StatementInfo(
      "select 1 from kunde where kunr = ?",
      new String[] { Kunde.PROPERTYNAME_KUNR }
  );

  
  public KundeLogic(
      LogicEnvironment logicEnv) {
    super(logicEnv);
  }
  
  
  /** implements {@link SQLBeanLogic#getMandatoryArray()} */
  protected String[] getMandatoryArray() {
    return MANDATORY_ARRAY;
  }
  
  /** implements {@link SQLBeanLogic#getPrimaryKeyInfo()} */
  protected SQLBeanLogic.StatementInfo getPrimaryKeyInfo() {
    return PRIMARY_KEY_INFO;
  }
  
  
  //------------------------------------------------------------------------------------------------
  //                                                                             state transitions
  //------------------------------------------------------------------------------------------------
  
  /**
   * Called when editing of the bean starts.
   */
  protected void startEditing(ValidationMap validationMap, Object component, int nextMode) {
    super.startEditing(validationMap, component, nextMode);
    @SuppressWarnings("unused")
    Kunde kunde = (Kunde) component;
  }
  
  
  //------------------------------------------------------------------------------------------------
  //                                                                  state change notification
  //------------------------------------------------------------------------------------------------
  
  /**
   * Checks bean values when a property has changed.
   */
  protected void valueChanged(ValidationMap validationMap, Object component, 
                              String propertyName, Object oldValue, Object newValue) {
    super.valueChanged(validationMap, component, propertyName, oldValue, newValue);
    Kunde kunde = (Kunde) component;
    
    if (Kunde.PROPERTYNAME_KUNR.equals(propertyName)) {
    }
    else if (Kunde.PROPERTYNAME_CODE.equals(propertyName)) {
    }
    else if (Kunde.PROPERTYNAME_NAME.equals(propertyName)) {
    }
    else if (Kunde.PROPERTYNAME_STRASSE.equals(propertyName)) {
    }
    else if (Kunde.PROPERTYNAME_LAND.equals(propertyName)) {
      // Each pair is rechecked whenever either of its fields changes, so a message always reflects
      // the current values. plz belongs to both pairs and triggers both checks.
      checkPlzLand(validationMap, kunde);
    }
    else if (Kunde.PROPERTYNAME_PLZ.equals(propertyName)) {
      checkPlzLand(validationMap, kunde);
      checkPlzOrt(validationMap, kunde);
    }
    else if (Kunde.PROPERTYNAME_ORT.equals(propertyName)) {
      checkPlzOrt(validationMap, kunde);
    }
    else if (Kunde.PROPERTYNAME_TELEFON.equals(propertyName)) {
    }
    else if (Kunde.PROPERTYNAME_TYP.equals(propertyName)) {
    }
    else if (Kunde.PROPERTYNAME_KREDIT.equals(propertyName)) {
    }
  }
  
  
  //------------------------------------------------------------------------------------------------
  //                                                                     multi-value validation
  //------------------------------------------------------------------------------------------------

  /**
   * Check cross-dependency between the values of the properties land and plz.
   */
  private void checkPlzLand(ValidationMap validationMap, Kunde kunde) {
    // Both values pass through StringUtilities.trim with null as the second argument. The rule is
    // applied only when both results are non-null.
    String land = StringUtilities.trim(kunde.getLand(), null);
    String plz = StringUtilities.trim(kunde.getPlz(), null);
    if (land != null && plz != null) {
      // The comparison with "D" is exact and case-sensitive. For "D", "3539" warns and "35390"
      // passes. Other countries are not checked.
      if (land.equals("D") && plz.length() != 5) { //$NON-NLS-1$
        validationMap.setWarning(MESSAGE_KEY_PLZ_LAND, i18n().getString("kundeLogic.plzLandWarning"));
      }
      else {
        validationMap.setOK(MESSAGE_KEY_PLZ_LAND);
      }
    }
    else {
      // When either value is missing, the state is cleared to null, so a warning left from earlier
      // values disappears.
      validationMap.setNull(MESSAGE_KEY_PLZ_LAND);
    }
  }

    
  /**
   * Check cross-dependency between the values of the properties ort and plz.
   */
  private void checkPlzOrt(ValidationMap validationMap, Kunde kunde) {
    String ort = StringUtilities.trim(kunde.getOrt(), null);
    String plz = StringUtilities.trim(kunde.getPlz(), null);
    if (ort != null && plz != null) {
      // The place name must match "Gießen" exactly, including case. For that place, "35390" passes
      // and "60311" warns. Other places are not checked.
      if (ort.equals("Gie\u00dfen") && !plz.startsWith("35")) { //$NON-NLS-1$
        validationMap.setWarning(MESSAGE_KEY_PLZ_ORT, i18n().getString("kundeLogic.plzOrtWarning"));
      }
      else {
        validationMap.setOK(MESSAGE_KEY_PLZ_ORT);
      }
    }
    else {
      // Clearing the state when a value is missing removes a warning left from earlier values.
      validationMap.setNull(MESSAGE_KEY_PLZ_ORT);
    }
  }
  
}
