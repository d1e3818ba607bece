/*
 * Holds the edit rules and derived values for an order position bean (Position) on top of
 * SQLBeanLogic. The static arrays tell the base class which properties to leave out of SQL, which
 * are mandatory, and which lookup statement reads the article description and price for the
 * entered artnr. startEditing and valueChanged each run the base implementation first. They then
 * keep the quantity warning and the total price in step with the bean. The total is recomputed
 * whenever anzahl or einzelpreis changes.
 */
package de.dortaren.sf.demo.logic;

import de.dortaren.sf.demo.domain.Position;
import de.dortaren.sf.framework.logic.LogicEnvironment;
import de.dortaren.sf.framework.logic.SQLBeanLogic;
import de.dortaren.sf.framework.logic.ValidationMap;

import java.math.BigDecimal;

/**
 * Weist {@link Position} den nötigen Editierregeln und Businesslogik zu.
 * 
 */
public class PositionLogic extends SQLBeanLogic
{
  /**
   * Keys under which validation results are stored in the ValidationMap; within this class only
   * MESSAGE_KEY_ANZAHL is set, by checkAnzahl.
   */
  public final static Object         MESSAGE_KEY_AUFNR = "Position.aufnr";
  public final static Object         MESSAGE_KEY_ARTNR = "Position.artnr";

  public final static Object         MESSAGE_KEY_ARTBEZ = "Position.artbez";
  public final static Object         MESSAGE_KEY_ANZAHL = "Position.anzahl";
  public final static Object         MESSAGE_KEY_EINZELPREIS = "Position.einzelpreis";
  public final static Object         MESSAGE_KEY_GESAMTPREIS = "Position.gesamtpreis";

  // Konstruktion der SQL-Statements =======================================
  //
  private final static String[]      IGNORE_ARRAY               = new String[] {Position.PROPERTYNAME_AUFNR, Position.PROPERTYNAME_ARTBEZ};  // Properties in der Bean, die nicht in der DB stehen.
  private final static String[]      MANDATORY_ARRAY            = new String[] {Position.PROPERTYNAME_ARTNR}; // Pflichfelder
  /**
   * The single lookup fills its one placeholder from artnr; the two load properties are listed in
   * the same order as the two selected columns, bezeichnung and preis.
   */
  private final static SQLBeanLogic.StatementInfo[] FOREIGN_KEY_INFOS = new SQLBeanLogic.StatementInfo[] {

    // Nachlesen der Artikelbezeichnung.
    new SQLBeanLogic.StatementInfo( "select bezeichnung, preis from artikel where artnr = ?",
                                  /*whereParams*/ new String[] {Position.PROPERTYNAME_ARTNR},
                                  /*loadProps*/ new String[] {Position.PROPERTYNAME_ARTBEZ, Position.PROPERTYNAME_EINZELPREIS} )
  };

  // Konstruktion ===========================================================
  //
  public PositionLogic( LogicEnvironment env )
  {
    super( env );
  }

  // Definition der Abstrakten Methoden =====================================
  //
  @Override
  protected String[] getIgnoreArray()          { return IGNORE_ARRAY;   }  // Properties in der Bean, die nicht in der DB stehen.
  @Override
  protected String[] getMandatoryArray()       { return MANDATORY_ARRAY;  } // Pflichfelder
  @Override
  protected SQLBeanLogic.StatementInfo[] getForeignKeyInfos() { return FOREIGN_KEY_INFOS; }

  // Überschriebene Veränderungsueberwachungsmethoden ========================
  //
  @Override
  protected void startEditing(ValidationMap validationMap, Object bean, int editMode)
  {
    // Calling checkAnzahl at the start of every edit lets a position opened with no or zero
    // quantity show its warning at once, not only after the field is touched.
    super.startEditing(validationMap, bean, editMode);

    Position position = (Position)bean;

    checkAnzahl(validationMap, position);
    // KONFIGURATION: weitere Implementierung erforderlich
  }

  @Override
  protected void valueChanged(ValidationMap validationMap, Object bean, String propertyName, Object oldValue, Object newValue)
  {
    super.valueChanged(validationMap, bean, propertyName, oldValue, newValue);

    Position position = (Position)bean;

    // Dispatch on the changed property; the empty branches give those properties no extra logic
    // here, and an artnr change only shows old and new value in a message dialog.
    if(Position.PROPERTYNAME_AUFNR.equals(propertyName))
    {
    }

    else if(Position.PROPERTYNAME_ARTNR.equals(propertyName))
    {
      // Nachlesen der Artikelbezeichnung. Das wird automatisch über dieForeignKeyInfos_[0]-Deklarationen
      // gemacht

      // InteractionHandler nutzen
      this.getEnv().getInteractionHandler().showMessageDialog(this.i18n().getString("position.artnrLabel")+": "+oldValue+" -> "+newValue+".");

    }

    else if(Position.PROPERTYNAME_ARTBEZ.equals(propertyName))
    {
    }

    else if(Position.PROPERTYNAME_ANZAHL.equals(propertyName))
    {
      // The warning is refreshed before the total is recomputed; a zero quantity still yields a
      // total, for example 0 × 4.50 = 0.00.
      checkAnzahl(validationMap, position); // Neuen anzahl prüfen.
      updateGesamtpreis(position);          // GESAMTPREIS updaten.
    }

    else if(Position.PROPERTYNAME_EINZELPREIS.equals(propertyName))
    {
      // Only the total depends on the price, so the quantity check is not repeated here.
      updateGesamtpreis(position);                       // GESAMTPREIS updaten.
    }

    else if(Position.PROPERTYNAME_GESAMTPREIS.equals(propertyName))
    {
    }
    else
    {
      // KONFIGURATION: Implementierung für weitere Properties einfügen
    }
  }

  // Positionsspezifischen Berechnungen ======================================
  //
  private void checkAnzahl(ValidationMap validationMap, Position position)
  {
    Short anzahl = position.getAnzahl();
    // Null and zero both raise the warning; any other value, negative ones included, sets the key
    // to OK and so clears an earlier warning.
    if (anzahl == null || anzahl == (short) 0)
    {
      validationMap.setWarning(MESSAGE_KEY_ANZAHL, this.i18n().getString("positionLogic.anzahlWarning"));
    }
    else
    {
      validationMap.setOK(MESSAGE_KEY_ANZAHL);
    }
  }

  private void updateGesamtpreis(Position position)
  {
    Short anzahl = position.getAnzahl();
    BigDecimal einzelpreis = position.getEinzelpreis();

    // If either factor is missing the total becomes null rather than zero.
    if (anzahl == null || einzelpreis == null)
    {
      position.setGesamtpreis(null);
    }
    else
    {
      // BigDecimal.valueOf widens the short to a long with scale 0, so the product keeps the
      // price's scale, for example 4.50 × 3 = 13.50.
      BigDecimal gesamtpreis = einzelpreis.multiply(BigDecimal.valueOf(anzahl));

      position.setGesamtpreis(gesamtpreis);
    }
  }
}
