/*
 * Shows a two-cell status bar for a detail form. The left label shows the position and count of
 * the parent table's selection, and the right label shows the logic manager's validation and
 * change state for the currently selected parent path. When parentPath is not "@", the bar builds
 * its own SelectionInList over ValueModelProxy wrappers of the parent selection's holders, so a
 * selection change refreshes the right label. The constructor registers listeners on the logic
 * manager and the exit trigger. The after-exit event calls release, which releases the proxies and
 * the selection and removes the logic listener.
 */
package de.dortaren.sf.framework.view;

import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.validation.ValidationResult;

import de.dortaren.sf.framework.goodies.OneToManyPresentationModel;
import de.dortaren.sf.framework.goodies.SelectionLabel;
import de.dortaren.sf.framework.goodies.ValueModelProxy;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.interaction.ExitTrigger;
import de.dortaren.sf.framework.model.FormModel;
import de.dortaren.sf.framework.util.EventUtilities;
import de.dortaren.sf.framework.util.Log;

import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Eine Statusbar fuer Detailformulare.
 * Zeigt einen String mit der Position/Anzahl der 
 * Records der uebergeordneten Tabelle an.
 * Die rechte Seite zeigt Information ueber das LogicManagement (Validierung/Aenderung).
 *
 */
public class DetailStatusBar
    extends JPanel
{
	private FormModel formModel;
	private OneToManyPresentationModel<?> parentModel;
	private String parentPath;
	private ResourceProvider i18n;
	private JLabel statusLabel1;
	private JLabel statusLabel2;
	private SelectionInList<?> workSelection;
	/**
	 * Kept in a field so release can remove exactly this instance from the logic manager.
	 */
	private ChangeListener logicChangeHandler;


    public DetailStatusBar(FormModel formModel, OneToManyPresentationModel<?> parentModel, String parentPath, ResourceProvider i18n,ExitTrigger exitTrigger )
    {
        super(new GridLayout(1, 2));

        this.formModel = formModel;
        this.parentModel = parentModel;
        this.parentPath = parentPath;
        this.i18n = i18n;
        // Eigene Selection ueber Proxies auf die Holder der uebergeordneten Selection
        if (!"@".equals(parentPath)) {
        	SelectionInList<?> parentWorkSelection = ViewUtilities.getSelection(parentModel, parentPath); 
        	// release later casts these three holders back to ValueModelProxy, so they must be
        	// created as proxies here.
        	workSelection = new SelectionInList(new ValueModelProxy(parentWorkSelection.getListHolder()),
                                                                      new ValueModelProxy(parentWorkSelection.getSelectionHolder()),	
                                                                      new ValueModelProxy(parentWorkSelection.getSelectionIndexHolder())); 
        	statusLabel1 = new SelectionLabel(workSelection, i18n.getString("selectionLabel.pattern"), false);                                               
        } else {
        	// Static label: the pattern receives 1 for both of its arguments and is never updated
        	// afterwards.
        	Integer one = new Integer(1);
        	statusLabel1 = new JLabel( i18n.getMessage("selectionLabel.pattern", new Object[] { one, one }) );        	
        }        
        statusLabel1.setBorder( new EtchedBorder(EtchedBorder.RAISED ) );
        statusLabel2 = new JLabel( " " );   
        statusLabel2.setBorder(new EtchedBorder( EtchedBorder.RAISED ) );
        add(statusLabel1);
        add(statusLabel2);
        
        if (workSelection != null) {
            // Only a change of the selection itself triggers an update of the logic text.
            workSelection.addPropertyChangeListener( SelectionInList.PROPERTYNAME_SELECTION, new WorkSelectionChangeHandler() );         	
        }
        
        logicChangeHandler = new LogicChangeHandler();
        formModel.getLogicManager().addChangeListener(logicChangeHandler);
        exitTrigger.addPropertyChangeListener(ExitTrigger.PROPERTYNAME_AFTER_EXIT, new ExitHandler() );
        // Fills the right label once so it shows the current state before the first event arrives.
        updateLogicInfo();
    }
    
    private class ExitHandler implements PropertyChangeListener
    {
        public void propertyChange( PropertyChangeEvent e )
        {
        	release();
        }
    }    
    
    /**
     * Die angemeldeten Listeners entfernen und die ValueModelProxies freigeben.
     */
    private void release() {
    	if (workSelection != null) {
	        ((ValueModelProxy)workSelection.getListHolder()).release();
	        ((ValueModelProxy)workSelection.getSelectionHolder()).release();
	        ((ValueModelProxy)workSelection.getSelectionIndexHolder()).release();
	        workSelection.release();
    	}    
        formModel.getLogicManager().removeChangeListener(logicChangeHandler);
    }
    
    public void finalize() throws Throwable
    {
        if ( Log.on("Finalize") ) {
            Log.out.println( "[FINALIZE] "+EventUtilities.toString(this) );             	
        }
        super.finalize();
    }        
    
    private class WorkSelectionChangeHandler implements PropertyChangeListener {								
		public void propertyChange(PropertyChangeEvent e)		
		{
			updateLogicInfo();
			
		}            	
    }      
    
    private class LogicChangeHandler implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			updateLogicInfo();
		}    	
    }
	
	/**
	 * For path [0, 3] the last element is 3, so the result for that path is looked up. For [0, -1]
	 * the index is negative, nothing is looked up and the empty text is shown. An empty path gives
	 * a null index and is still looked up.
	 */
	private void updateLogicInfo() {
		String text = null;
		if (formModel.getLogicManager().getActive() ) {
			List path = ViewUtilities.getSelectionPath(parentModel, parentPath);
		    // The last path element is the selected row index of the innermost level; a negative
		    // value means no row is selected.
		    Integer index = (path.size() > 0) ? (Integer)path.get(path.size()-1) : null;
		    if (index == null || index.intValue() >= 0) {
		    	ValidationResult result = formModel.getLogicManager().getResult(path);
			    if ( result.isEmpty()) {
			    	text = i18n.getString("logicManager.okInfo");
			    } else if (result.hasErrors() ) {
			    	text = i18n.getString("logicManager.errorInfo");
			    } else {
			    	text = i18n.getString("logicManager.warningInfo");
			    } 
			    // Marks unsaved changes by appending " *" to whichever status text was chosen.
			    if (formModel.getLogicManager().getChanged(path)) {
			    	text += " *";
			    }		    	
		    }
		} 		
		// The text is still null when the logic manager is inactive or no parent row is selected.
		if (text == null) {
			text = i18n.getString("logicManager.emptyInfo");
		}   
		statusLabel2.setText(text);
	}    	        
}
