/*
 * Builds the Swing component for a selo panel from a SeloModel, its options map, a list
 * presentation model, a selection list, a resource provider and an action manager; the interface
 * fixes only this factory call.
 */
package de.dortaren.sf.framework.view;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.list.SelectionInList;

import de.dortaren.sf.framework.actions.ActionManager;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.model.SeloModel;

import java.util.Map;

import javax.swing.JComponent;

public interface SeloPanelBuilder {

    JComponent buildSeloPanel(SeloModel seloModel,
            Map<String, Object> seloOptions,
            PresentationModel<?> listModel,
            SelectionInList<?> selectionList,
            ResourceProvider i18n,
            ActionManager actionManager);
}
