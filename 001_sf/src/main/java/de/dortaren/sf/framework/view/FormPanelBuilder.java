/*
 * Declares the single factory method that builds a form's panel.
 */
package de.dortaren.sf.framework.view;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.list.SelectionInList;

import de.dortaren.sf.framework.actions.ActionManager;
import de.dortaren.sf.framework.goodies.OneToManyPresentationModel;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.model.FormModel;

import java.util.Map;

import javax.swing.JComponent;

public interface FormPanelBuilder
{
    /**
     * Receives the form model, its settings, the detail presentation model and work selection, the
     * selection model provider, resources and actions, and returns the panel.
     */
    JComponent buildFormPanel( FormModel formModel, Map<String, Object> settings, PresentationModel<?> detailModel, SelectionInList<?> detailWorkSelection, OneToManyPresentationModel<?> selectionModelProvider, ResourceProvider i18n, ActionManager actionManager );
}
