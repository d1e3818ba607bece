/*
 * Rules for Auftrag beans and their one child list of Position rows, whose own logic is a
 * PositionLogic. The superclass gets non-editable, mandatory, primary-key and foreign-key
 * information through overridden getters; the foreign-key query fills kuname from the customer row
 * for kunr. While editing, the positionen validation entry is cleared on start and resume and set
 * again on stop, after a duplicate-artnr check. Every change to aufnr or to list rows stamps the
 * order number into the affected Position rows and recomputes summe as the sum of their
 * gesamtpreis values.
 */
package de.dortaren.sf.demo.logic;

import de.dortaren.sf.demo.domain.Auftrag;
import de.dortaren.sf.demo.domain.Position;
import de.dortaren.sf.framework.data.DataManager;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.logic.BeanLogic;
import de.dortaren.sf.framework.logic.DuplicateKeysValidator;
import de.dortaren.sf.framework.logic.LogicEnvironment;
import de.dortaren.sf.framework.logic.SQLBeanLogic;
import de.dortaren.sf.framework.logic.ValidationMap;

import java.math.BigDecimal;
import java.util.List;

/**
 * Each instance owns one PositionLogic, created in the constructor and returned for child index 0.
 */
public class AuftragLogic extends SQLBeanLogic {

  /** MessageKey for composite primary key */
  public static final Object MESSAGE_KEY_PRIMARY_KEY = "Auftrag.[aufnr]";

  /** MessageKey for property <code>aufnr</code> */
  public static final Object MESSAGE_KEY_AUFNR = "Auftrag.aufnr"; 
  
  /** MessageKey for property <code>datum</code> */
  public static final Object MESSAGE_KEY_DATUM = "Auftrag.datum"; 
  
  /** MessageKey for property <code>kunr</code> */
  public static final Object MESSAGE_KEY_KUNR = "Auftrag.kunr"; 
  
  /** MessageKey for property <code>kuname</code> */
  public static final Object MESSAGE_KEY_KUNAME = "Auftrag.kuname"; 
  
  /** MessageKey for property <code>bemerkung</code> */
  public static final Object MESSAGE_KEY_BEMERKUNG = "Auftrag.bemerkung"; 
  
  /** MessageKey for property <code>summe</code> */
  public static final Object MESSAGE_KEY_SUMME = "Auftrag.summe"; 
  
  /** MessageKey for property <code>addbearb</code> */
  public static final Object MESSAGE_KEY_ADDBEARB = "Auftrag.addbearb"; 
  
  /** MessageKey for property <code>adddatum</code> */
  public static final Object MESSAGE_KEY_ADDDATUM = "Auftrag.adddatum"; 
  
  /** MessageKey for property <code>modbearb</code> */
  public static final Object MESSAGE_KEY_MODBEARB = "Auftrag.modbearb"; 
  
  /** MessageKey for property <code>moddatum</code> */
  public static final Object MESSAGE_KEY_MODDATUM = "Auftrag.moddatum"; 
  
  /** MessageKey for collection positionen */
  public static final Object MESSAGE_KEY_POSITIONEN = "Auftrag.positionen"; 
  
  /** non editable columns */
  private static final String[] IGNORE_ARRAY = new String [] {
    Auftrag.PROPERTYNAME_KUNAME,
    Auftrag.PROPERTYNAME_BEMERKUNG,
    Auftrag.PROPERTYNAME_SUMME,
    Auftrag.PROPERTYNAME_ADDBEARB,
    Auftrag.PROPERTYNAME_ADDDATUM,
    Auftrag.PROPERTYNAME_MODBEARB,
    Auftrag.PROPERTYNAME_MODDATUM
  };

  /** mandatory column names */
  private static final String[] MANDATORY_ARRAY = new String [] {
    Auftrag.PROPERTYNAME_AUFNR,
    Auftrag.PROPERTYNAME_DATUM,
    Auftrag.PROPERTYNAME_KUNR
  };

  /** Statement to validate the primary key */
  private static final SQLBeanLogic.StatementInfo PRIMARY_KEY_INFO = new SQLBeanLogic.StatementInfo(
      "select 1 from auftrag where aufnr = ?",
      new String[] { Auftrag.PROPERTYNAME_AUFNR }
  );

  /**
   * statements for foreign keys: <br>
   * select name from kunde where kunr = :kunr
   */
  private static final SQLBeanLogic.StatementInfo[] FOREIGN_KEY_INFOS = {
      new SQLBeanLogic.StatementInfo(
          "select name from kunde where kunr = ?",
          new String[] { Auftrag.PROPERTYNAME_KUNR },
          new String[] { Auftrag.PROPERTYNAME_KUNAME }
      ),
  };

  
  /** @see #getChildLogic(int) */
  private final BeanLogic positionLogic;

  
  public AuftragLogic(
      LogicEnvironment logicEnv) {
    super(logicEnv);
    
    // Shares the same environment as the parent, so both use the same resources; built once and
    // reused for every child row.
    positionLogic = new PositionLogic(logicEnv);
  }
  
  
  /** implements {@link SQLBeanLogic#getIgnoreArray()} */
  protected String[] getIgnoreArray() {
    // These properties are filled by lookups, the sum or audit data rather than typed in, so the
    // superclass leaves them out of editing.
    return IGNORE_ARRAY;
  }
  
  /** implements {@link SQLBeanLogic#getMandatoryArray()} */
  protected String[] getMandatoryArray() {
    return MANDATORY_ARRAY;
  }
  
  /** implements {@link SQLBeanLogic#getPrimaryKeyInfo()} */
  protected SQLBeanLogic.StatementInfo getPrimaryKeyInfo() {
    // The single parameter comes from aufnr, matching the one placeholder in the query.
    return PRIMARY_KEY_INFO;
  }
  
  /** implements {@link SQLBeanLogic#getForeignKeyInfos()} */
  protected SQLBeanLogic.StatementInfo[] getForeignKeyInfos() {
    // The query reads kunr into its placeholder and copies the one result column, name, into
    // kuname. The input and output arrays must line up with the query's parameters and selected
    // columns.
    return FOREIGN_KEY_INFOS;
  }
  

  //------------------------------------------------------------------------------------------------
  //                                                                           master-detail support
  //------------------------------------------------------------------------------------------------
  
  /**
   * Returns the number of child lists.
   */
  protected int getChildrenCount() {
    // Must agree with the switch statements below: index 0 is the only valid case in getChildList,
    // getChildName and getChildLogic, and any other index throws.
    return 1;
  }

  /**
   * Returns the child list with the given index.
   */
  protected List<?> getChildList(Object component, int index) {
    Auftrag auftrag = (Auftrag) component;
    switch (index) {
    case 0:  
      // Returns the bean's live list, so changes the framework makes through it land directly in
      // the Auftrag.
      return auftrag.getPositionen();
    default:
      throw new IndexOutOfBoundsException("illegal child index: " + index); //$NON-NLS-1$
    }
  }

  /**
   * Returns the property name of the child list with the given index.
   */
  protected String getChildName(int index) {
    switch (index) {
    case 0:  
      return Auftrag.PROPERTYNAME_POSITIONEN;
    default:
      throw new IndexOutOfBoundsException("illegal child index: " + index); //$NON-NLS-1$
    }
  }
  
  /**
   * Returns the logic of the child list with the given index.
   */
  protected BeanLogic getChildLogic(int index) {
    switch (index) {
    case 0:  
      return positionLogic;
    default:
      throw new IndexOutOfBoundsException("illegal child index: " + index); //$NON-NLS-1$
    }
  }
  
  
  //------------------------------------------------------------------------------------------------
  //                                                                             state transitions
  //------------------------------------------------------------------------------------------------

  /**
   * Resets the positionen validation when editing starts.
   */
  protected void startEditing(ValidationMap validationMap, Object component, int nextMode) {
    // The superclass runs first, so the copy-mode reset and the positionen reset come after its
    // setup.
    super.startEditing(validationMap, component, nextMode);
    Auftrag auftrag = (Auftrag) component;
    
    // edit mode 2: clear the audit fields
    if (nextMode == DataManager.MODE_COPY) {
      // In copy mode the new record starts without the source record's creator and modifier data;
      // the other edit modes keep these fields.
      auftrag.setAddbearb(null);
      auftrag.setAdddatum(null);
      auftrag.setModbearb(null);
      auftrag.setModdatum(null);
    }

    // Clears any duplicate-key result left from a previous stop, so no stale error shows while
    // rows are being edited.
    uncheckPositionen(validationMap, auftrag);
  }

  
  /**
   * Checks the positionen for duplicate keys when editing stops.
   */
  protected void stopEditing(ValidationMap validationMap, Object component, int oldMode) {
    super.stopEditing(validationMap, component, oldMode);
    Auftrag auftrag = (Auftrag) component;
    // Duplicate article numbers are checked only here, once per edit session, not on each cell
    // change.
    checkPositionen(validationMap, auftrag);
  }
  
  
  /**
   * Resets the positionen validation when editing resumes.
   */
  protected void resumeEditing(ValidationMap validationMap, Object component, int oldMode) {
    super.resumeEditing(validationMap, component, oldMode);
    Auftrag auftrag = (Auftrag) component;
    
    // A resumed edit goes back to the unchecked state, as in startEditing, until the next stop.
    uncheckPositionen(validationMap, auftrag);
  }

  
  //------------------------------------------------------------------------------------------------
  //                                                                           state change support
  //------------------------------------------------------------------------------------------------

  /**
   * Checks bean values when a property has changed.
   */
  protected void valueChanged(ValidationMap validationMap, Object component, 
                              String propertyName, Object oldValue, Object newValue) {
    super.valueChanged(validationMap, component, propertyName, oldValue, newValue);
    Auftrag auftrag = (Auftrag) component;
    
    if (Auftrag.PROPERTYNAME_AUFNR.equals(propertyName)) {
      // A new order number is copied into every Position row; the range 0 to -1 means the whole
      // list.
      updatePositionen(auftrag, 0, -1);
    }
    else if (Auftrag.PROPERTYNAME_DATUM.equals(propertyName)) {
    }
    else if (Auftrag.PROPERTYNAME_KUNR.equals(propertyName)) {
    }
    else if (Auftrag.PROPERTYNAME_KUNAME.equals(propertyName)) {
    }
    else if (Auftrag.PROPERTYNAME_BEMERKUNG.equals(propertyName)) {
    }
    else if (Auftrag.PROPERTYNAME_SUMME.equals(propertyName)) {
    }
    else if (Auftrag.PROPERTYNAME_ADDBEARB.equals(propertyName)) {
    }
    else if (Auftrag.PROPERTYNAME_ADDDATUM.equals(propertyName)) {
    }
    else if (Auftrag.PROPERTYNAME_MODBEARB.equals(propertyName)) {
    }
    else if (Auftrag.PROPERTYNAME_MODDATUM.equals(propertyName)) {
    }
    else if(Auftrag.PROPERTYNAME_POSITIONEN.equals(propertyName)) {
      // The whole list was replaced, so the new rows get this order's number and the sum is
      // rebuilt from scratch.
      updatePositionen(auftrag, 0, -1);
      updateSumme(auftrag);
    }
  }
  
  
  /**
   * Checks bean values when a detail list's cell has changed.
   */
  protected void listCellUpdated(ValidationMap validationMap, Object component, 
                                 String propertyName, String columnName, int row) {
    super.listCellUpdated(validationMap, component, propertyName, columnName, row);
    Auftrag auftrag = (Auftrag) component;
    // Only a changed gesamtpreis cell triggers a new sum; edits to anzahl or einzelpreis affect
    // summe only once gesamtpreis itself changes.
    if (Auftrag.PROPERTYNAME_POSITIONEN.equals(propertyName) && Position.PROPERTYNAME_GESAMTPREIS.equals(columnName)) {
      updateSumme(auftrag);
    }
  }
  

  /**
   * Checks bean values when a detail list's rows have changed.
   */
  protected void listRowsUpdated(ValidationMap validationMap, Object component, 
                                 String propertyName, int firstRow, int lastRow) {
    super.listRowsUpdated(validationMap, component, propertyName, firstRow, lastRow);
    Auftrag auftrag = (Auftrag) component;
    if(Auftrag.PROPERTYNAME_POSITIONEN.equals(propertyName)) {
      // Rows in the changed range may be replaced objects, so they get the order number again
      // before the sum is rebuilt.
      updatePositionen(auftrag, firstRow, lastRow);
      updateSumme(auftrag);
    }
  }
  

  /**
   * Checks bean values when a detail list's rows were inserted.
   */
  protected void listRowsInserted(ValidationMap validationMap, Object component, 
                                  String propertyName, int firstRow, int lastRow) {
    super.listRowsInserted(validationMap, component, propertyName, firstRow, lastRow);
    Auftrag auftrag = (Auftrag) component;
    if(Auftrag.PROPERTYNAME_POSITIONEN.equals(propertyName)) {
      // Example: inserting rows 3 and 4 into a five-row list sets aufnr on positionen.get(3) and
      // positionen.get(4) only, then sums all five.
      updatePositionen(auftrag, firstRow, lastRow);
      updateSumme(auftrag);
    }
  }
  

  /**
   * Checks bean values when a detail list's rows were deleted.
   */
  protected void listRowsDeleted(ValidationMap validationMap, Object component, 
                                 String propertyName, int firstRow, int lastRow) {
    super.listRowsDeleted(validationMap, component, propertyName, firstRow, lastRow);
    Auftrag auftrag = (Auftrag) component;
    if(Auftrag.PROPERTYNAME_POSITIONEN.equals(propertyName)) {
      // Removed rows need no aufnr update, only a new sum over the rows that are left.
      updateSumme(auftrag);
    }
  }
  

  /**
   * Checks bean values when a detail list's rows were sorted.
   */
  protected void listRowsSorted(ValidationMap validationMap, Object component, 
                                String propertyName, int[] sortMap) {
    super.listRowsSorted(validationMap, component, propertyName, sortMap);
    Auftrag auftrag = (Auftrag) component;
    // Sorting changes neither row contents nor the sum, so nothing beyond the superclass is done
    // here.
    if(Auftrag.PROPERTYNAME_POSITIONEN.equals(propertyName)) {
    }
  }

  
  //------------------------------------------------------------------------------------------------
  //                                                                        special check functions
  //------------------------------------------------------------------------------------------------

  private void updateSumme(Auftrag auftrag) {
    List<Position> positionen = auftrag.getPositionen();
    if (positionen != null) {
      // Sum over all rows, skipping null gesamtpreis values. Example: 12.50, null, 7.25 gives
      // 19.75. An empty list gives 0, while a null list sets summe to null.
      BigDecimal summe = BigDecimal.valueOf(0);
      for (Position position : positionen) {
        BigDecimal gesamtpreis = position.getGesamtpreis();
        if (gesamtpreis != null) {
          summe = summe.add(gesamtpreis);
        }
      }
      auftrag.setSumme(summe);
    }
    else {  
      auftrag.setSumme(null);
    }
  }
  

  /**
   * Defines the duplicate key of a Position as its artnr alone; two rows with the same article
   * number count as duplicates.
   */
  private static class PositionenKeysValidator extends DuplicateKeysValidator {
    
    public PositionenKeysValidator(
        ResourceProvider i18n) {
      super(i18n);
    }

    protected String[] keyNames() {
      // The localized label names the key column in the message the base validator builds.
      return new String[] {
          i18n.getString("position.artnrLabel") //$NON-NLS-1$
      };
    }
    
    protected Object[] keyData(Object bean) {
      Position position = (Position) bean;
      // Must have as many entries, in the same order, as keyNames returns.
      return new Object[] {
          position.getArtnr()
      };
    }
    
  }
  
  private void checkPositionen(ValidationMap validationMap, Auftrag auftrag) {
    List<Position> positionen = auftrag.getPositionen();
    String message;
    // A null message means no duplicate keys were found.
    message = new PositionenKeysValidator(i18n()).validate(positionen);
    if (message != null) {
      validationMap.setError(MESSAGE_KEY_POSITIONEN, message);
    }
    else {
      validationMap.setOK(MESSAGE_KEY_POSITIONEN);
    }
  }
  
  private void uncheckPositionen(ValidationMap validationMap, Auftrag auftrag) {
    // Marks the positionen entry as not yet checked, which differs from setOK, the result of a
    // passed check.
    validationMap.setNull(MESSAGE_KEY_POSITIONEN);
  }
  
  
  /**
   * Copies the order number into the positionen rows firstRow..lastRow (lastRow -1 means up to the end).
   */
  private void updatePositionen(Auftrag auftrag, int firstRow, int lastRow) {
    List<Position> positionen = auftrag.getPositionen();
    if (positionen != null) {
      // -1 stands for "to the end". Example: with three rows, (0, -1) covers rows 0 to 2. With an
      // empty list lastRow becomes -1, so the loop does not run.
      if (lastRow == -1) {
        lastRow = positionen.size() - 1;
      }
      // firstRow and lastRow must be valid list indices; any other value makes List.get throw.
      for (int i = firstRow; i <= lastRow; i++) {
        Position position = positionen.get(i);
        position.setAufnr(auftrag.getAufnr());
      }
    }
  }

}
