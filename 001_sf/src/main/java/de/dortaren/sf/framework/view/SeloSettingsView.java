/*
 * Dialog that edits a SeloSettings bean through a buffered PresentationModel, so edits stay
 * pending until they are applied. The constructor wraps the settings and registers the listeners.
 * buildMainPanel binds a spinner to the buffered "maxHitCount" model, and doApply commits or
 * doReset flushes the pending values. Apply and Reset are enabled only while the model reports
 * buffered changes, and the model is released once the dialog exits.
 */
package de.dortaren.sf.framework.view;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.SpinnerAdapterFactory;

import de.dortaren.sf.framework.actions.ActionKeys;
import de.dortaren.sf.framework.actions.ButtonBarBuilder;
import de.dortaren.sf.framework.help.HelpBroker;
import de.dortaren.sf.framework.interaction.ExitTrigger;
import de.dortaren.sf.framework.model.SeloSettings;
import de.dortaren.sf.framework.swing.GridBagLayout2;
import de.dortaren.sf.framework.util.EventUtilities;
import de.dortaren.sf.framework.util.Log;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.border.EmptyBorder;

public class SeloSettingsView
    extends DialogView {

    private PresentationModel<SeloSettings> settingsModel;


    /**
     * The presentation model must exist before initEventHandling, because that method registers
     * listeners on it.
     */
    public SeloSettingsView(SeloSettings settings, HelpBroker helpBroker) {
        super(helpBroker, "seloSettings");  
        this.settingsModel = new PresentationModel<SeloSettings>(settings);
        initEventHandling();
    }


    private void initEventHandling() {

        // Releasing after exit detaches the presentation model from the settings bean once the
        // dialog is finished.
        exitTrigger.addPropertyChangeListener(ExitTrigger.PROPERTYNAME_AFTER_EXIT,
            new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    settingsModel.release();
                }
            }
        );

        // "buffering" becomes true while a buffered model holds an uncommitted value and false
        // after a commit or flush, so Apply and Reset are usable only when there is something to
        // apply or reset.
        settingsModel.addPropertyChangeListener("buffering",
            new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    boolean buffering = ((Boolean)e.getNewValue()).booleanValue();
                    actionManager.setEnabled(ActionKeys.APPLY_BUTTON_ID, buffering);
                    actionManager.setEnabled(ActionKeys.RESET_BUTTON_ID, buffering);
                }
            }
        );


        // Both start disabled because no edits are pending when the dialog opens, and the listener
        // fires only on a later change.
        actionManager.setEnabled(ActionKeys.APPLY_BUTTON_ID, false);
        actionManager.setEnabled(ActionKeys.RESET_BUTTON_ID, false);
    }


    @Override
    public void finalize() throws Throwable {
        // Logs the object only when the "Finalize" log channel is on, then defers to the
        // superclass.
        if (Log.on("Finalize")) {
            Log.out.println("[FINALIZE] " + EventUtilities.toString(this));
        }
        super.finalize();
    }


    @Override
    public String getTitle() {
        return i18n.getString("seloSettings.title");
    }

    @Override
    protected JComponent buildHeaderPanel() {
        return UIFLite.createHeaderPanel(i18n.getString("seloSettings.headerText"));
    }


    @Override
    protected JComponent buildMainPanel() {

        JPanel mainPanel = new JPanel(new GridBagLayout2());

        mainPanel.setBorder(new EmptyBorder(6, 5, 6, 5));

        GridBagConstraints gbc
            = new GridBagConstraints();
        // Keeps the default zero insets so that the glue cell below can return to them.
        Insets emptyInsets = gbc.insets;
        gbc.insets = new Insets(4, 5, 4, 5);
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        mainPanel.add(new JLabel(i18n.getLabel("seloSettings.maxHitCountLabel")),
            GridBagLayout2.xy(gbc, 0, 0));

        // The arguments after the buffered model are a default of 100 (used when the value is
        // null), a minimum of 10, a maximum of 1000 and a step of 10, so the spinner moves 100,
        // 110, 120 and stops at 1000.
        JSpinner maxHitCountSpinner = new JSpinner(
            SpinnerAdapterFactory.createNumberAdapter(
                settingsModel.getBufferedModel("maxHitCount"), 100, 10, 1000, 10));
        mainPanel.add(maxHitCountSpinner,
            GridBagLayout2.xy(gbc, 1, 0));

        // The glue takes all spare weight in both directions, so the label and spinner keep their
        // preferred size in the top-left corner.
        gbc.insets = emptyInsets;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        mainPanel.add(Box.createGlue(), GridBagLayout2.xy(gbc, 2, 1));


        return mainPanel;
    }


    @Override
    protected JComponent buildButtonBar() {

        // ButtonBarBuilder interprets this entry string, which names the help, OK, cancel and
        // apply buttons.
        String buttonBarEntries
            = "helpButton + ~ :okButton - cancelButton: - applyButton";

        return ButtonBarBuilder.createButtonBar(actionManager, buttonBarEntries);
    }


    @Override
    protected void doApply() {
        // triggerCommit writes each buffered value into the settings bean; that ends buffering,
        // which disables Apply and Reset again.
        settingsModel.triggerCommit();
    }

    @Override
    protected void doReset() {
        // triggerFlush discards the pending edits so the fields show the bean's values again;
        // buffering ends, as it does after an apply.
        settingsModel.triggerFlush();
    }

}
