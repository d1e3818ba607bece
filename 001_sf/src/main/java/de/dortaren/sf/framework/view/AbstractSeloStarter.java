/*
 * Opens a search dialog and moves property values between a caller's bean, the dialog's search
 * bean and its chosen hit bean. performSelo builds the view through createSeloView and lets
 * configureSearchModel adjust the search model. It copies the static pairs into the search bean,
 * and the dynamic pairs too when Shift is held, then registers a listener before showing the
 * dialog. The listener re-runs the static copy whenever the selo model reports a new searchBean,
 * and copies the export pairs back into the caller's bean whenever it reports a new hitBean. All
 * three name arrays share one layout of source and target property pairs.
 */
package de.dortaren.sf.framework.view;

import com.jgoodies.binding.PresentationModel;

import de.dortaren.sf.framework.goodies.BeanUtilities;
import de.dortaren.sf.framework.interaction.InteractionHandler;
import de.dortaren.sf.framework.model.SeloModel;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public abstract class AbstractSeloStarter implements SeloStarter
{
  private Point    offset;

  private boolean  modal;

  /**
   * Pairs of property names: entry i is read from the caller's bean and entry i+1 names the search
   * bean property it is written to, so an even length is expected.
   */
  private String[] staticImports;

  private String[] dynamicImports;

  /**
   * Same layout, opposite direction: entry i is read from the hit bean and entry i+1 is written on
   * the caller's bean.
   */
  private String[] exports;

  // ============================================================================
  // ============================================================================

  public AbstractSeloStarter (Point offset, boolean modal)
  {
    setOffset(offset);
    setModal(modal);
  }

  // ============================================================================
  // ============================================================================

  public void setOffset (Point offset)
  {
    this.offset = offset;
  }

  public Point getOffset ()
  {
    return offset;
  }

  // ============================================================================
  // ============================================================================

  public void setModal (boolean modal)
  {
    this.modal = modal;
  }

  public boolean getModal ()
  {
    return modal;
  }

  // ============================================================================
  // ============================================================================

  public void performSelo (InteractionHandler ih, final Object bean, int modifiers)
  {
    // View erzeugen
    SeloView seloView = createSeloView();

    // Zugängliche SeloModel/SearchBean holen und konfigurieren
    if (seloView.getSearchModel() != null)
    {
      configureSearchModel(seloView.getSearchModel());
    }
    SeloModel seloModel = seloView.getSeloModel();

    // Daten über SearchBean importieren
    if (seloModel.getSearchBean() != null)
    {
      // Dynamic pairs run after the static ones, so a target property named in both lists ends up
      // with the dynamic value.
      importStaticSearchData(seloModel.getSearchBean(), bean);

      // Umschalt-Taste?
      if ((modifiers & ActionEvent.SHIFT_MASK) > 0)
      {
        // Example: modifiers holding ActionEvent.SHIFT_MASK give a nonzero AND, so both lists are
        // copied; a plain click copies only the static pairs.
        importDynamicSearchData(seloModel.getSearchBean(), bean);
      }
    }

    // Updates der SearchBean abfangen
    seloModel.addPropertyChangeListener(new PropertyChangeListener()
    {
      public void propertyChange (PropertyChangeEvent e)
      {
        String propertyName = e.getPropertyName();
        if ("searchBean".equals(propertyName))
        {
          if (e.getNewValue() != null)
          {
            // A replaced search bean receives only the static pairs again, whatever modifiers the
            // dialog was opened with.
            importStaticSearchData(e.getNewValue(), bean);
          }
        }
        else if ("hitBean".equals(propertyName))
        {
          if (e.getNewValue() != null)
          {
            // The captured bean is written on each hit; a null hit bean leaves it untouched.
            exportHitData(e.getNewValue(), bean);
          }
        }
      }
    });

    // Dialog anzeigen
    ih.showCustomDialog(seloView, offset, modal);
  }

  // ============================================================================
  // ============================================================================

  protected abstract SeloView createSeloView ();

  protected void configureSearchModel (PresentationModel searchModel)
  {
    // optional
  }

  // ============================================================================
  // ============================================================================

  public void setStaticImports (String[] staticImports)
  {
    this.staticImports = staticImports;
  }

  public String[] getStaticImports ()
  {
    return staticImports;
  }

  protected void importStaticSearchData (Object searchBean, Object bean)
  {
    if (staticImports != null)
    {
      for (int i = 0; i < staticImports.length; i += 2)
      {
        Object value = BeanUtilities.getValue(bean, staticImports[i]);
        // Example: {"customerNo", "number"} reads customerNo from bean and sets number on the
        // search bean; a null array copies nothing.
        BeanUtilities.setValue(searchBean, staticImports[i + 1], value);
      }
    }
  }

  // ============================================================================
  // ============================================================================

  public void setDynamicImports (String[] dynamicImports)
  {
    this.dynamicImports = dynamicImports;
  }

  public String[] getDynamicImports ()
  {
    return dynamicImports;
  }

  protected void importDynamicSearchData (Object searchBean, Object bean)
  {
    if (dynamicImports != null)
    {
      for (int i = 0; i < dynamicImports.length; i += 2)
      {
        Object value = BeanUtilities.getValue(bean, dynamicImports[i]);
        BeanUtilities.setValue(searchBean, dynamicImports[i + 1], value);
      }
    }
  }

  // ============================================================================
  // ============================================================================

  public void setExports (String[] exports)
  {
    this.exports = exports;
  }

  public String[] getExports ()
  {
    return exports;
  }

  protected void exportHitData (Object hitBean, Object bean)
  {
    if (exports != null)
    {
      for (int i = 0; i < exports.length; i += 2)
      {
        Object value = BeanUtilities.getValue(hitBean, exports[i]);
        BeanUtilities.setValue(bean, exports[i + 1], value);
      }
    }
  }

  // ============================================================================
  // ============================================================================

}
