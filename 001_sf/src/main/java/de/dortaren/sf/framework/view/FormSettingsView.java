/*
 * A dialog that edits a FormSettings object through a buffered PresentationModel. The spinner and
 * five checkboxes bind to buffered property models, so edits stay in the buffer until Apply or OK
 * calls triggerCommit, while Reset or Cancel calls triggerFlush. Apply and Reset are enabled only
 * while the model reports that it is buffering. After the dialog exits, the presentation model is
 * released.
 */
package de.dortaren.sf.framework.view;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.adapter.SpinnerAdapterFactory;

import de.dortaren.sf.framework.actions.ActionKeys;
import de.dortaren.sf.framework.actions.ButtonBarBuilder;
import de.dortaren.sf.framework.help.HelpBroker;
import de.dortaren.sf.framework.interaction.ExitTrigger;
import de.dortaren.sf.framework.model.FormSettings;
import de.dortaren.sf.framework.swing.GridBagLayout2;
import de.dortaren.sf.framework.util.EventUtilities;
import de.dortaren.sf.framework.util.Log;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.border.EmptyBorder;

/**
 * Dialog zum Setzen der Geschaeftsobjekt-spezifischen Einstellungen.
 */
public class FormSettingsView
    extends DialogView
{

    private PresentationModel<FormSettings> settingsModel;

    public FormSettingsView( FormSettings settings, HelpBroker helpBroker )
    {
        // The superclass constructor has already registered the actions, so settingsModel is
        // assigned only afterwards, and initEventHandling must run after that assignment.
        super( helpBroker, "formSettings" );
        settingsModel = new PresentationModel(settings);
        initEventHandling();
    }

    private void initEventHandling()
    {

        // After exit the presentation model is released, ending its work on the settings bean.
        exitTrigger.addPropertyChangeListener( ExitTrigger.PROPERTYNAME_AFTER_EXIT, new PropertyChangeListener() {
            public void propertyChange( PropertyChangeEvent e ) {
                settingsModel.release();
            }

        });

        // Buffering becomes true on the first uncommitted edit and false after a commit or flush,
        // which toggles Apply and Reset.
        settingsModel.addPropertyChangeListener( PresentationModel.PROPERTYNAME_BUFFERING, new PropertyChangeListener() {
            public void propertyChange( PropertyChangeEvent e )
            {
                boolean buffering = ((Boolean)e.getNewValue()).booleanValue();
                actionManager.setEnabled( ActionKeys.APPLY_BUTTON_ID, buffering );
                actionManager.setEnabled( ActionKeys.RESET_BUTTON_ID, buffering );
            }
        });
        // Nothing has been edited yet, so both actions start disabled.
        actionManager.setEnabled( ActionKeys.APPLY_BUTTON_ID, false );
        actionManager.setEnabled( ActionKeys.RESET_BUTTON_ID, false );
    }

    public void finalize() throws Throwable
    {
        if ( Log.on("Finalize") ) {
            Log.out.println( "[FINALIZE] "+EventUtilities.toString(this) );
        }
        super.finalize();
    }

    public String getTitle()
    {
        return i18n.getString( "formSettings.title" );
    }

    protected JComponent buildHeaderPanel()
    {
        JComponent headerPanel = UIFLite.createHeaderPanel(
            i18n.getString( "formSettings.headerText" ) );
        return headerPanel;
    }

    protected JComponent buildMainPanel()
    {
        JPanel mainPanel = new JPanel( new GridBagLayout2() );
        mainPanel.setBorder( new EmptyBorder( 6, 5, 6, 5 ) );
        GridBagConstraints gbc = new GridBagConstraints();
        Insets emptyInsets = gbc.insets;
        gbc.insets = new Insets( 4, 5, 4, 5 );
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        // Fill the panel with components.
        // Max-hit-count.
        mainPanel.add( new JLabel( i18n.getLabel( "formSettings.maxHitCountLabel" ) ), GridBagLayout2.xy( gbc, 0, 0 ) );
        // JGoodies number adapter: default 100, range 10 to 1000, step 10, bound to the buffered
        // maxHitCount model.
        JSpinner maxHitCountSpinner = new JSpinner(
            SpinnerAdapterFactory.createNumberAdapter(
            settingsModel.getBufferedModel( "maxHitCount" ), 100, 10, 1000, 10 ) );
        mainPanel.add( maxHitCountSpinner, GridBagLayout2.xy( gbc, 1, 0 ) );

        // New always enabled.
        JCheckBox newAlwaysEnabledCheckBox = BasicComponentFactory.createCheckBox(
            settingsModel.getBufferedModel( "newAlwaysEnabled" ),
            i18n.getString( "formSettings.newAlwaysEnabledLabel" ) );
        // The checkboxes start at column 0 and span two columns, one row each, in rows 1 to 5.
        mainPanel.add( newAlwaysEnabledCheckBox, GridBagLayout2.xywh( gbc, 0, 1, 2, 1 ) );

        // Save always enabled.
        JCheckBox saveAlwaysEnabledCheckBox = BasicComponentFactory.createCheckBox(
            settingsModel.getBufferedModel( "saveAlwaysEnabled" ),
            i18n.getString( "formSettings.saveAlwaysEnabledLabel" ) );
        mainPanel.add( saveAlwaysEnabledCheckBox, GridBagLayout2.xywh( gbc, 0, 2, 2, 1 ) );

        // Confirm delete.
        JCheckBox confirmDeleteCheckBox = BasicComponentFactory.createCheckBox(
            settingsModel.getBufferedModel( "confirmDelete" ),
            i18n.getString( "formSettings.confirmDeleteLabel" ) );
        mainPanel.add( confirmDeleteCheckBox, GridBagLayout2.xywh( gbc, 0, 3, 2, 1 ) );

        // Confirm cancel.
        JCheckBox confirmCancelCheckBox = BasicComponentFactory.createCheckBox(
            settingsModel.getBufferedModel( "confirmCancel" ),
            i18n.getString( "formSettings.confirmCancelLabel" ) );
        mainPanel.add( confirmCancelCheckBox, GridBagLayout2.xywh( gbc, 0, 4, 2, 1 ) );

        // Confirm remove row.
        JCheckBox confirmRemoveRowCheckBox = BasicComponentFactory.createCheckBox(
            settingsModel.getBufferedModel( "confirmRemoveRow" ),
            i18n.getString( "formSettings.confirmRemoveRowLabel" ) );
        mainPanel.add( confirmRemoveRowCheckBox, GridBagLayout2.xywh( gbc, 0, 5, 2, 1 ) );

        // Place holder.
        gbc.insets = emptyInsets;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        // Glue with weights 1 at column 2, row 6 takes up all extra space, keeping the fields
        // packed at the top left.
        mainPanel.add( Box.createGlue(), GridBagLayout2.xy( gbc, 2, 6 ) );

        return mainPanel;
    }

    protected JComponent buildButtonBar()
    {
        // The tokens are parsed by ButtonBarBuilder; the names refer to the action ids registered
        // in DialogView.
        String buttonBarEntries = "helpButton + ~ :okButton - cancelButton: - applyButton";
        return ButtonBarBuilder.createButtonBar( actionManager, buttonBarEntries );
    }

    protected void doApply()
    {
        // Writes the buffered values into the FormSettings bean.
        settingsModel.triggerCommit();
    }

    protected void doReset()
    {
        // Discards the buffered values so the fields show the bean's values again.
        settingsModel.triggerFlush();
    }
}
