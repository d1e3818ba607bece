package de.dortaren.sf.framework.view;

import de.dortaren.sf.framework.actions.ActionManager;
import de.dortaren.sf.framework.goodies.OneToManyPresentationModel;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.model.FormModel;

import java.util.Map;

import javax.swing.JComponent;

/**
 * Interface für PanelBuilder und FormBuilder für Detail-Dialoge.
 * 
 *
 */
public interface DetailPanelBuilder
{
  /**
   * Methode zum Anlegen von Subformularen bzw. Details.
   * 
   * @param formModel The {@code FormModel} to create the form panels and editors for.
   * @param context Context map.
   * @param parentModel Master forms OneToManyPresentationModel, to which the new detail refers.
   * @param resourceProvider ResourceProvider containing the menus and actions as resources
   * @param actionManager ActionManager containing the actions
   * @return the created panel
   */
  public JComponent buildDetailPanel (FormModel formModel, Map<String, Object> context, OneToManyPresentationModel<?> parentModel, 
      ResourceProvider resourceProvider, ActionManager actionManager);
}
