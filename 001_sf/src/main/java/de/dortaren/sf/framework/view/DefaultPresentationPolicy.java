package de.dortaren.sf.framework.view;

import com.jgoodies.binding.value.ComponentValueModel;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.view.ValidationComponentUtils;
import com.jgoodies.validation.view.ValidationResultViewFactory;

import de.dortaren.sf.framework.data.DataManager;
import de.dortaren.sf.framework.goodies.AbstractValidationTableAdapter;
import de.dortaren.sf.framework.goodies.ValidationUtilities;
import de.dortaren.sf.framework.swing.ProgressPane;
import de.dortaren.sf.framework.util.StringUtilities;

import java.awt.Color;
import java.awt.Cursor;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.table.TableModel;

/**
 * Implementiert die Standard-Präsentation-Policy.
 * 
 *
 * @see 	PresentationPolicy
 */
public class DefaultPresentationPolicy extends PresentationPolicy
{
	
  /**
   * Client-property key holding a component's background from before it was tinted, so
   * resetBackground can restore it.
   */
  private static final String STORED_BACKGROUND = "framework.storedBackground";

	private final Color				errorBackground;
	private final Color				warningBackground;
	
  /**
   * Weighted average per channel with truncating integer division; alpha is dropped. White 255
   * with 100 at weights 1,3 gives (255+300)/4 = 138. Weights summing to zero throw
   * ArithmeticException.
   */
  private static Color mix (Color c1, Color c2, int w1, int w2)
  {
    final int w = w1 + w2;
    final int r = (w1 * c1.getRed()   + w2 * c2.getRed())   / w;
    final int g = (w1 * c1.getGreen() + w2 * c2.getGreen()) / w;
    final int b = (w1 * c1.getBlue()  + w2 * c2.getBlue())  / w;
    return new Color(r, g, b);
  }
  

	// ========================================================================
	// ========================================================================

	/**
	 * Erzeugt eine Policy mit Default-Farben für Fehler und Warnungen.
   * 
   * @see ValidationComponentUtils#getErrorBackground()
   * @see ValidationComponentUtils#getWarningBackground()
	 */
	public DefaultPresentationPolicy ()
	{
		this(ValidationComponentUtils.getErrorBackground(), ValidationComponentUtils.getWarningBackground());
	}

	/**
	 * Erzeugt eine Policy mit den angegebenen Farben für Fehler und Warnung.
	 *
	 * @param	errorBackground		Hintergrundfarbe für Fehlermeldungen.
	 * @param	warningBackground	Hintergrundfarbe für Warnungen.
	 */
	public DefaultPresentationPolicy (Color errorBackground, Color warningBackground)
	{
		super();
		// Both colors must be non-null. They are recognized by reference in setBackground and
		// resetBackground to tell tinted components apart.
		if (errorBackground == null)
			throw new NullPointerException("errorBackground must not be null");
		if (warningBackground == null)
			throw new NullPointerException("warningBackground must not be null");
		this.errorBackground   = errorBackground;
		this.warningBackground = warningBackground;
	}

	// ========================================================================
	// ========================================================================

	/**
   * Aktiviert oder deaktiviert den Busy-Indicator.
   * Falls <code>glassPane</code> ein {@link ProgressPane} ist, wird dieser aktiviert
   * bzw. deaktiviert. Andernfalls wird der Mauszeiger auf eine Sanduhr gestellt.
   * 
   * @param glassPane ProgressPane oder Glass-Pane.
   * @param contentPane Content-Pane oder <code>null</code>, falls als Busy-Indikator ein
   * 	{@link ProgressPane} verwendet wird.
	 * @param busy Flag, ob der Busy-Indikator angezeigt werden soll.
   */
	public void configureBusyIndicator (JComponent glassPane, JComponent contentPane, boolean busy)
	{
    // A ProgressPane is used only while it is attached to a parent. Otherwise the wait cursor goes
    // on contentPane, which must then be non-null. A null cursor inherits the parent's cursor.
    if (glassPane instanceof ProgressPane && glassPane.getParent() != null)
    {
      if (busy)
        ((ProgressPane) glassPane).start();
      else
        ((ProgressPane) glassPane).stop();
    }
    else
    {
      contentPane.setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
    }
	}

	/**
	 * Konfiguriert die Enabled-Zustände der angegebenen Komponenten.
	 *
	 * @param	components	Liste ({@link java.util.List}) der Komponenten.
	 * @param	editMode	Konstante, die den Edit-Mode angibt.
	 */
	public void configureComponentsEnablement (List components, int editMode)
	{
		// Der Edit-Mode bestimmt das Enabled-Flag aller SF-Felder.
		// Edit-Mode 1 oder 2 : Key- und Normal-Felder aktiviert.
		// Edit-Mode 3        : Nur Normal-Felder aktiviert.
		
		final boolean keyFieldsEnabled    = editMode == DataManager.MODE_NEW || editMode == DataManager.MODE_COPY;
		// Any other mode, for example 0, disables both key and normal fields. Mode 3 locks only
		// the key fields.
		final boolean normalFieldsEnabled = keyFieldsEnabled || editMode == DataManager.MODE_EDIT;
		
		for (int i = 0; i < components.size(); i++)
		{
			final JComponent comp = (JComponent) components.get(i);
			final int fieldType = ComponentUtilities.getFieldType(comp);
			// NOT_A_FIELD and unknown types are left in their current state.
			if (fieldType == ComponentUtilities.READ_ONLY_FIELD)
				setEnabled(comp, false);
			else if (fieldType == ComponentUtilities.NORMAL_FIELD)
				setEnabled(comp, normalFieldsEnabled);
			else if (fieldType == ComponentUtilities.KEY_FIELD)
				setEnabled(comp, keyFieldsEnabled);
		}
	}

  private static void setEnabled (JComponent comp, boolean flag)
  {
    // Tables with a validation adapter stay enabled; editing is switched through the model
    // instead, and the return skips setEnabled.
    if (comp instanceof JTable)
    {
      final TableModel tm = ((JTable) comp).getModel();
      if (tm instanceof AbstractValidationTableAdapter)
      {
        ((AbstractValidationTableAdapter) tm).setEditable(flag);
        return;
      }
    }
    // A bound ComponentValueModel can veto. The policy can only disable below the model's own
    // enabled state, never enable beyond it.
    final ComponentValueModel cvm = (ComponentValueModel) comp.getClientProperty("componentValueModel");
    if (cvm != null)
      comp.setEnabled(flag && cvm.isEnabled());
    else
      comp.setEnabled(flag);
  }

	/**
	 * Konfiguriert die Severity der angegebenen Komponenten.
	 * Auf Komponenten ohne Message-Keys werden dabei keine Operationen ausgeführt.
	 *
	 * @param	components	Liste ({@link java.util.List}) der Komponenten.
	 * @param	result 		Ergebnis der Validierung.
	 */
	/*
	 * ComponentUtilities.getMessageKeys(comp) werden als Keys der assoziierten
	 * Validierungsergebnisse verwendet.
	 * 
	 * Wenn der Hintergrund der Komponente (noch) nicht auf die Standardfarben gesetzt ist,
	 * wird diese im Client-Property STORED_BACKGROUND gesichert.
	 */
	public void configureComponentsSeverity (List components, ValidationResult result)
	{
	  // TODO Ich bin unsicher, wie dann mit Check-Boxen o.ä. umgegangen werden soll...
	  final Map<Object,ValidationResult> keyMap = result.keyMap();
		for (int i = 0; i < components.size(); i++)
		{
		  final JComponent comp  = (JComponent) components.get(i);
      final JLabel     label = ComponentUtilities.getValidationLabel(comp);
      // Tables and trees without a label get no whole-component tint. Tables are marked per cell
      // in configureTableCellRendererComponent instead.
      if (label == null && (comp instanceof JTable || comp instanceof JTree))
        continue;
		  final Object[] messageKeys = ComponentUtilities.getMessageKeys(comp);
		  // Components without message keys are not touched at all, so earlier marks on them are
		  // not cleared either.
		  if (messageKeys == null)
		    continue;
			final ValidationResult subResult = ValidationUtilities.getAssociatedResult(messageKeys, keyMap);
			if (subResult == null || subResult.isEmpty())
			{
	      if (label != null)
	      {
          label.setIcon(null);
          label.setToolTipText(null);
	      }
	      else
	      {
	        resetBackground(comp);
	        comp.setToolTipText(null);
	      }
			}
			else
			{
        if (label != null)
        {
          label.setIcon(ValidationResultViewFactory.getIcon(subResult.getSeverity()));
          label.setToolTipText(StringUtilities.toHtml(subResult.getMessagesText()));
        }
        else
        {
          // Errors win: a result holding both errors and warnings gets the error color.
          setBackground(comp, subResult.hasErrors() ? errorBackground : warningBackground);
          comp.setToolTipText(StringUtilities.toHtml(subResult.getMessagesText()));
        }
			}
		}
	}

	/**
	 * Setzt die Hintergrundfarbe einer Komponente.
	 * 
	 * Wenn der Hintergrund der Komponente (noch) nicht auf die Standardfarben gesetzt ist,
	 * wird diese im Client-Property STORED_BACKGROUND gesichert.
	 * 
	 * @param   bg Hintergrundfarbe
	 * @param   comp Komponente.
	 * @see     #resetBackground(JComponent)
	 */
	private void setBackground (JComponent comp, Color bg)
	{
    final Color oldBg = comp.getBackground();
    // Compared by reference, so going from warning to error does not overwrite the saved original
    // with a tint. A different Color object with equal values would still be saved.
    if (oldBg != errorBackground && oldBg != warningBackground)
      comp.putClientProperty(STORED_BACKGROUND, oldBg);
    comp.setBackground(bg);
	}

	/**
	 * Setzt die Hintergrundfarbe einer Komponente zurück.
	 * Sie wird auf den im Client-Property STORED_BACKGROUND gesicherten
	 * Wert zurückgesetzt, falls der Hintergrund auf einen Standardwert gesetzt ist.
	 * 
	 * @param   comp Komponente.
	 * @see     #setBackground(JComponent, Color)
	 */
	private void resetBackground (JComponent comp)
	{
    Color bg = comp.getBackground();
	  // Restores only when this policy tinted the component. If nothing was saved, null is set and
	  // the background is inherited from the parent.
	  if (bg == errorBackground || bg == warningBackground)
	  {
	    bg = (Color) comp.getClientProperty(STORED_BACKGROUND);
	    comp.setBackground(bg);
	  }
	}

	// ========================================================================
	// ========================================================================

	/**
	 * Konfiguriert eine Renderer-Komponente für eine Tabelle.
	 *
	 * @param   comp Renderer-Komponente.
	 * @param   table Tabelle.
	 * @param   isSelected <code>true</code> wenn Zelle ausgewählt.
	 * @param   hasFocus <code>true</code> wenn Zelle den Focus hat.
	 * @param   row Zeile der Zelle.
	 * @param   column Spalte der Zelle.
	 */
  public void configureTableCellRendererComponent
    (JComponent comp, JTable table, boolean isSelected, boolean hasFocus, int row, int column)
  {
    // Vordergrundfarbe, Hintergrundfarbe und Tooltip-Text
    Color foreground = null, background = null;
    String tooltip = null;

    // Sub field types and message keys are looked up by model column, so dragging columns in the
    // view keeps the mapping.
    int modelColumn = table.convertColumnIndexToModel(column);
    final boolean isReadOnly = ComponentUtilities.getSubFieldType(table, modelColumn) == ComponentUtilities.READ_ONLY_FIELD;
    // Read-only cells never show validation marks.
    if (!isReadOnly && table.getModel() instanceof AbstractValidationTableAdapter)
    {
      final Object[] messageKeys = ComponentUtilities.getSubMessageKeys(table, modelColumn);
      if (messageKeys != null)
      {
        final Map keyMap = ((AbstractValidationTableAdapter) table.getModel()).getKeyMap(row);
        if (keyMap != null)
        {
          final ValidationResult subResult = ValidationUtilities.getAssociatedResult(messageKeys, keyMap);
          if (subResult != null && !subResult.isEmpty())
          {
            background = subResult.hasErrors() ? errorBackground : warningBackground;
            tooltip    = StringUtilities.toHtml(subResult.getMessagesText());
          }
        }
      }
    }

    if (isSelected)
    {
      foreground = table.getSelectionForeground();
      if (background == null)
        background = table.getSelectionBackground();
      else
        // Fehler-/Warnungshintergrund mit dem Selektionshintergrund mischen
        background = mix(background, table.getSelectionBackground(), 1, 1);
    }
    else
    {
      foreground = table.getForeground();
      if (isReadOnly)
        // abgeschwächter Inaktiv-Hintergrund für Read-Only-Zellen
        background = mix(Color.white, UIManager.getColor("TextField.inactiveBackground"), 1, 3);
      else if (background == null)
        background = table.getBackground();
    }
    // Colors and tooltip are set on every call, null tooltip included. A reused renderer component
    // therefore keeps nothing from the previous cell.
    comp.setForeground(foreground);
    comp.setBackground(background);
    comp.setToolTipText(tooltip);
  }

	/**
	 * Konfiguriert eine Editor-Komponente für eine Tabelle.
	 *
	 * @param   comp Editor-Komponente.
	 * @param   table Tabelle.
	 * @param   isSelected <code>true</code> wenn Zelle ausgew&auml;hlt.
	 * @param   row Zeile der Zelle.
	 * @param   column Spalte der Zelle.
	 */
  public void configureTableCellEditorComponent (JComponent comp, JTable table, boolean isSelected, int row, int column)
	{
	  // Noch keine Aktionen erforderlich
	}
	
	// ========================================================================
	// ========================================================================

   /**
	 * Konfiguriert eine Renderer-Komponente für einen Baum.
	 *
	 * @param   comp Renderer-Komponente.
	 * @param   tree Baum.
	 * @param   isSelected <code>true</code>, wenn der Knoten selektiert ist.
	 * @param   isExpanded <code>true</code> wenn der Knoten expandiert ist.
	 * @param   isLeaf <code>true</code> wenn es ein Blatt ist.
	 * @param   row Knotennummer.
	 * @param   hasFocus <code>true</code> wenn der Knoten den Focus hat.
	 */
  public void configureTreeCellRendererComponent
    (JComponent comp, JTree tree, boolean isSelected, boolean isExpanded, boolean isLeaf, int row, boolean hasFocus)
	{
	  // Noch keine Aktionen erforderlich
	}

	/**
	 * Konfiguriert eine Editor-Komponente für einen Baum.
	 *
	 * @param   comp Editor-Komponente.
	 * @param   tree Baum.
	 * @param   isSelected <code>true</code>, wenn der Knoten selektiert ist.
	 * @param   isExpanded <code>true</code> wenn der Knoten expandiert ist.
	 * @param   isLeaf <code>true</code> wenn es ein Blatt ist.
	 * @param   row Knotennummer.
	 */
  public void configureTreeCellEditorComponent
    (JComponent comp, JTree tree, boolean isSelected, boolean isExpanded, boolean isLeaf, int row)
	{
	  // Noch keine Aktionen erforderlich
	}
	
	// ========================================================================
	// ========================================================================

}
