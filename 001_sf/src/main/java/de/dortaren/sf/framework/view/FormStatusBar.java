/*
 * A 2x2 status bar for a whole form. Three labels show the state model's query, data and refetch
 * states, which are given as resource keys and resolved through i18n. The fourth label shows the
 * validation and change state of the logic manager. State events are routed by property name so
 * that only the matching label is refreshed, and logic events refresh the fourth label. The
 * constructor fills all four labels once.
 */
package de.dortaren.sf.framework.view;

import com.jgoodies.validation.ValidationResult;

import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.model.FormModel;

import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Eine Statusbar fuer Formulare
 * Zeigt die Zustaende der Query-,  Data- und Refetch-Komponente
 * sowie Information ueber das LogicManagement (Validierung/Aenderung).
 *
 */
public class FormStatusBar
    extends JPanel
{
	private FormModel formModel;
	private ResourceProvider i18n;
	private JLabel statusLabel1;
	private JLabel statusLabel2;
	private JLabel statusLabel3;
	private JLabel statusLabel4;


    public FormStatusBar(FormModel formModel, ResourceProvider i18n )
    {
        // Two rows and two columns, filled row by row in the order of the add calls below.
        super(new GridLayout(2, 2));

        this.formModel = formModel;
        this.i18n = i18n;
        statusLabel1 = new JLabel( " ");
        statusLabel1.setBorder( new EtchedBorder(EtchedBorder.RAISED ) );
        statusLabel2 = new JLabel( " " );
        statusLabel2.setBorder(new EtchedBorder( EtchedBorder.RAISED ) );
        statusLabel3 = new JLabel( " ");
        statusLabel3.setBorder( new EtchedBorder(EtchedBorder.RAISED ) );
        statusLabel4 = new JLabel( " " );
        statusLabel4.setBorder(new EtchedBorder( EtchedBorder.RAISED ) );
        add(statusLabel1);
        add(statusLabel2);
        add(statusLabel3);
        add(statusLabel4);

        formModel.getStateModel().addPropertyChangeListener(new StateChangeHandler());
        formModel.getLogicManager().addChangeListener(new LogicChangeHandler());
        updateQueryInfo();
        updateDataInfo();
        updateRefetchInfo();
        updateLogicInfo();
    }

    private class StateChangeHandler implements PropertyChangeListener
    {
        public void propertyChange( PropertyChangeEvent e )
        {
            // Property names other than these three are ignored.
            String propertyName = e.getPropertyName();
            if ( "queryManagerState".equals( propertyName ) ) {
                updateQueryInfo();
            } else if ( "dataManagerMode".equals( propertyName ) ) {
                updateDataInfo();
            } else if ( "refetchManagerState".equals( propertyName ) ) {
                updateRefetchInfo();
            }
        }
    }

    private void updateQueryInfo() {
        // The state model supplies a resource key, which is turned into text here.
        String key = formModel.getStateModel().getQueryManagerStateKey();
        statusLabel1.setText(i18n.getString(key));
    }

    private void updateDataInfo() {
        String key = formModel.getStateModel().getDataManagerModeKey();
        statusLabel2.setText(i18n.getString(key));
    }

    private void updateRefetchInfo() {
        String key = formModel.getStateModel().getRefetchManagerStateKey();
        statusLabel3.setText(i18n.getString(key));
    }

    

    private class LogicChangeHandler implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			updateLogicInfo();
		}    	
    }
    
	/**
	 * Same text rules as the detail bar, but for the whole form's result and change flag, without
	 * a selection path; when inactive the empty text is shown.
	 */
	private void updateLogicInfo() {
		String text;
		if (formModel.getLogicManager().getActive() ) {
			ValidationResult result = formModel.getLogicManager().getResult();
		    if ( result.isEmpty()) {
		    	text = i18n.getString("logicManager.okInfo");
		    } else if (result.hasErrors() ) {
		    	text = i18n.getString("logicManager.errorInfo");
		    } else {
		    	text = i18n.getString("logicManager.warningInfo");
		    } 
		    // Appends " *" when the form has unsaved changes, e.g. the OK text followed by " *".
		    if (formModel.getLogicManager().getChanged()) {
		    	text += " *";
		    }
		} else {
			text = i18n.getString("logicManager.emptyInfo");
		}
		statusLabel4.setText(text);
	}    	        
}
