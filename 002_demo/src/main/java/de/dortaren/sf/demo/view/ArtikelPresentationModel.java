/*
 * Keeps the autobestell check box of an article usable only while both istbestand and sollbestand
 * hold values. One listener on both value models recomputes the enabled state of the check box's
 * component model on every change. It is also run once at construction.
 */
package de.dortaren.sf.demo.view;

import com.jgoodies.binding.value.ValueModel;

import de.dortaren.sf.demo.domain.Artikel;
import de.dortaren.sf.framework.goodies.OneToManyPresentationModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Ableitung aus PresentationModel zur Implementierung von modellunabhängigen Berechnungen.
 *
 */
public class ArtikelPresentationModel extends OneToManyPresentationModel<Artikel>
{
  public ArtikelPresentationModel( ValueModel beanChannel, ValueModel triggerChannel )
  {
    super(beanChannel, triggerChannel);

    // Runs after the super constructor so the property models exist when listeners are attached.
    initEventHandling();
  }

  // Getter ----------------------------------------------------------------
  //
  public boolean getAutobestellEnabled() { return ((getModel(Artikel.PROPERTYNAME_ISTBESTAND).getValue() != null ) && (getModel(Artikel.PROPERTYNAME_SOLLBESTAND).getValue() != null)); }

  // Update der Berechnungen (wird von der entsprechenden PropertyChanged-Methode aufgerufen) - -------- -----
  //
  private void updateAutobestellEnabled()           { getComponentModel(Artikel.PROPERTYNAME_AUTOBESTELL).setEnabled(getAutobestellEnabled()); }


  // Initialisierung -------------------------------------------------------
  //
  private void initEventHandling()
  {
    // Ueberwachung der Namentlichen Properties
    //
    PropertyChangeListener pcl =
    new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent e)
      {
        updateAutobestellEnabled();
      }
    };

    getModel(Artikel.PROPERTYNAME_ISTBESTAND).addValueChangeListener(pcl);
    getModel(Artikel.PROPERTYNAME_SOLLBESTAND).addValueChangeListener(pcl);

    // Listeners fire only on later changes, so the initial state is set here explicitly.
    updateAutobestellEnabled(); // Initial
  }
}
