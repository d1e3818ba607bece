/*
 * Stores framework metadata on Swing components as client properties under fixed keys: an id, a
 * help id, an initial-focus flag, a field type, validation message keys and a validation label.
 * Each setter puts a value under its key and each getter reads it back with a cast, so a value of
 * another type stored under the same key makes the getter throw ClassCastException. The sub
 * variants append an index to a partial key, which lets one component, such as a table, hold one
 * entry per model column. DefaultPresentationPolicy reads field types, message keys and the
 * validation label to drive enablement and validation display.
 */
package de.dortaren.sf.framework.view;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Utility-Methoden zur Behandlung von Komponenten.
 * 
 *
 */
public class ComponentUtilities
{
  
  /**
   * Id, die der Tabelle mit den Suchtreffern im Suchergebnis-Dialog zugewiesen werden kann.
   */
  public static final String HIT_TABLE_ID      = "hitTable";

  /**
   * Id, die dem Haupt-Tabbed-Pane zugewiesen werden kann.
   */
  public static final String MAIN_TABBED_PANE_ID = "mainTabbedPane";

  /**
   * Id, die dem Arbeits-Tabbed-Pane zugewiesen werden kann.
   */
  public static final String WORK_TABBED_PANE_ID = "workTabbedPane";

  /**
   * Key zum Setzen der Component-ID.
   */
  private static final String ID               = "framework.id";

  /**
   * Key zum Setzen der Hilfe-ID.
   */
  private static final String HELP_ID          = "framework.helpID";

  /**
   * Key zum Setzen des Initial-Flags, das den GUI-Builder veranlasst,
   * den Focus nach Editor-Öffnung bzw. nach Arbeitsblatt-Wechsel auf
   * diesen Component zu setzen.
   */
  private static final String INITIAL_COMPONENT = "framework.initialComponent";

  /** Component ist kein Feld. @see #getFieldType(JComponent) */
  public static final int NOT_A_FIELD      = 0;

  /** Read-Only-Feld. @see #getFieldType(JComponent) */
  public static final int READ_ONLY_FIELD  = 1;

  /** Normales Feld. @see #getFieldType(JComponent) */
  public static final int NORMAL_FIELD     = 2;

  /** Schlüssel-Feld. @see #getFieldType(JComponent) */
  public static final int KEY_FIELD        = 3;

  /** Key zum Setzen des Feld-Typs. */
  private static final String FIELD_TYPE     = "framework.fieldType";

  /** Partial-Key zum Setzen des Feld-Typs für Sekundär-Komponenten. */
  private static final String SUB_FIELD_TYPE = "framework.fieldType.";

  // TODO: evtl. mehrere KEY_FIELD-Markierungen ermöglichen (JComponent oder Property-Name?)

  /** Key zum Setzen der Message-Keys der Primär-Komponente. */
  private static final String MESSAGE_KEYS     = "validation.messageKeys";

  /** Partial-Key zum Setzen der Message-Keys für Sekundär-Komponenten. */
  private static final String SUB_MESSAGE_KEYS = "validation.messageKeys.";
  
  /** Key zum Setzen des Validation-Icon-Labels. */
  private static final String VALIDATION_LABEL = "framework.validationLabel";

  // ============================================================================
  // ============================================================================
  
  private ComponentUtilities ()
  {
    // prevent instantiation
  }

  // ============================================================================
  // ============================================================================

  public static void setID (JComponent comp, String id)
  {
    comp.putClientProperty(ID, id);
  }

  public static String getID (JComponent comp)
  {
    // Null when no id was set.
    return (String) comp.getClientProperty(ID);
  }

  // ============================================================================
  // ============================================================================

  public static void setHelpID (JComponent comp, Object helpID)
  {
    comp.putClientProperty(HELP_ID, helpID);
  }

  public static Object getHelpID (JComponent comp)
  {
    // Returned as stored; the help id may be any object.
    return comp.getClientProperty(HELP_ID);
  }

  // ============================================================================
  // ============================================================================

  public static void setInitialComponent (JComponent comp, boolean initialComponent)
  {
    // False is stored as null, which removes the property, so only true is ever kept on the
    // component.
    final Boolean value = initialComponent ? Boolean.TRUE : null;
    comp.putClientProperty(INITIAL_COMPONENT, value);
  }

  public static boolean isInitialComponent (JComponent comp)
  {
    final Boolean value = (Boolean) comp.getClientProperty(INITIAL_COMPONENT);
    // An absent property reads as false, matching how the setter stores false.
    return value != null ? value.booleanValue() : false;
  }

  // ============================================================================
  // ============================================================================

  public static void setFieldType (JComponent comp, int fieldType)
  {
    // NOT_A_FIELD removes the property, so the getter's fallback returns it; other values, even
    // outside 0 to 3, are stored unchecked.
    final Integer n = fieldType != NOT_A_FIELD ? new Integer(fieldType) : null;
    comp.putClientProperty(FIELD_TYPE, n);
  }

  public static int getFieldType (JComponent comp)
  {
    final Integer n = (Integer) comp.getClientProperty(FIELD_TYPE);
    // Unset reads as NOT_A_FIELD, and DefaultPresentationPolicy then leaves that component's
    // enablement untouched.
    return n != null ? n.intValue() : NOT_A_FIELD;
  }

  // ============================================================================
  // ============================================================================

  public static void setSubFieldType (JComponent comp, int index, int fieldType)
  {
    final Integer n = fieldType != NOT_A_FIELD ? new Integer(fieldType) : null;
    // Key example: index 2 gives framework.fieldType.2; DefaultPresentationPolicy passes a table's
    // model column as the index.
    comp.putClientProperty(SUB_FIELD_TYPE + index, n);
  }

  public static int getSubFieldType (JComponent comp, int index)
  {
    final Integer n = (Integer) comp.getClientProperty(SUB_FIELD_TYPE + index);
    // Falls back to NOT_A_FIELD for each index, just as getFieldType does.
    return n != null ? n.intValue() : NOT_A_FIELD;
  }

  // ============================================================================
  // ============================================================================

  public static void setMessageKey (JComponent comp, Object messageKey)
  {
    // A single key is wrapped in a one-element array; null clears the property rather than storing
    // an array that holds null.
    final Object[] messageKeys = messageKey == null ? null : new Object[] {messageKey};
    setMessageKeys(comp, messageKeys);
  }

  public static void setMessageKeys (JComponent comp, Object[] messageKeys)
  {
    // The array itself is stored, so later changes to its elements show up in getMessageKeys.
    comp.putClientProperty(MESSAGE_KEYS, messageKeys);
  }

  public static Object[] getMessageKeys (JComponent comp)
  {
    // Null when unset; DefaultPresentationPolicy then skips the component when showing validation
    // severity.
    return (Object[]) comp.getClientProperty(MESSAGE_KEYS);
  }

  // ============================================================================
  // ============================================================================

  public static void setSubMessageKey (JComponent comp, int index, Object messageKey)
  {
    final Object[] messageKeys = messageKey == null ? null : new Object[] {messageKey};
    // Same wrapping as setMessageKey, under the indexed key.
    setSubMessageKeys(comp, index, messageKeys);
  }

  public static void setSubMessageKeys (JComponent comp, int index, Object[] messageKeys)
  {
    // Index example: 0 gives validation.messageKeys.0, which is read for each table column when
    // cells are rendered.
    comp.putClientProperty(SUB_MESSAGE_KEYS + index, messageKeys);
  }

  public static Object[] getSubMessageKeys (JComponent comp, int index)
  {
    return (Object[]) comp.getClientProperty(SUB_MESSAGE_KEYS + index);
  }

  // ============================================================================
  // ============================================================================

  public static void setValidationLabel (JComponent comp, JLabel validationLabel)
  {
    // When set, DefaultPresentationPolicy shows severity as an icon and tooltip on this label
    // instead of recoloring the component; a table or tree without one is skipped there.
    comp.putClientProperty(VALIDATION_LABEL, validationLabel);
  }

  public static JLabel getValidationLabel (JComponent comp)
  {
    return (JLabel) comp.getClientProperty(VALIDATION_LABEL);
  }

}
