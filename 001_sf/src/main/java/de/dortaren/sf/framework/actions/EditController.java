package de.dortaren.sf.framework.actions;

import com.jgoodies.binding.adapter.Bindings;

import de.dortaren.sf.framework.goodies.ExtendedComponentFactory;
import de.dortaren.sf.framework.util.EventUtilities;
import de.dortaren.sf.framework.util.Log;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.text.ParseException;

import javax.swing.AbstractButton;
import javax.swing.CellEditor;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;

/**
 * A controller for edit controls.
 * <p>
 * Sometimes it is useful to terminate editing, possibly storing the edited value
 * in a data model, before an action is executed.
 * <p>
 * In these cases an edit controller is used that, when being asked to terminate
 * the editing, tries to find a container for the component that currently has
 * the keyboard focus that is some kind of special edit field container (that is
 * an instance of {@link JTable} or {@link JTree}) and stops or cancels its cell
 * editing. If there is no such container, the edit field itself is committed.
 * In case the component with focus is a button (possibly a menu item) the edit
 * controller does nothing.
 */
public class EditController {
  
  /**
   * Created lazily by getController. Setting null makes the next call create a fresh default
   * instance.
   */
  private static EditController editController;
  
  /**
   * Sets the one and only edit controller.
   * 
   * @param eh the edit controller to set.
   */
  public static void setController(EditController eh) {
    editController = eh;
  }
  
  /**
   * Returns the one and only edit controller. If not edit controller was set
   * previously a default instance of this class is returned.
   * 
   * @return the current edit controller.
   */
  public static EditController getController() {
  	if (editController == null)
  		editController = new EditController();
  	return editController;
  }
  
  /**
   * This constant is returned to signal that nothing was done because the
   * component is not one whose editing can be terminated here.
   */
  public static final int IGNORED = 0;
  /**
   * STOPPED is also returned when nothing was being edited.
   */
  public static final int STOPPED = 1;
  public static final int CANCELED = 2;
  
  /**
   * Terminates the editing of the component that currently has the keyboard
   * focus by calling {@link #stopOrCancelEditing(Component)} for it. If no
   * component has the keyboard focus, {@link #STOPPED} is returned.
   * 
   * @param actionID the action ID that triggered terminating the edit process.
   * @param event the action event that triggered terminating the edit process.
   * @return the action result: Some constant starting with a uppercase letter
   *         as defined in this class.
   * @see #IGNORED
   * @see #STOPPED
   * @see #CANCELED
   */
  public int terminateEditing(String actionID, ActionEvent event) {
  	if (Log.on("EditController"))
  		Log.out.println("[EDC] terminateEditing: actionID=" + actionID
												+ ", event=" + EventUtilities.toString(event));
    Component fo = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    // A missing focus owner is reported as STOPPED, meaning nothing is pending.
    return fo != null ? stopOrCancelEditing(fo) : STOPPED;
  }
  
  /**
   * Terminates the editing of a component. Starting from the specified component
   * as reference component the edit handler ascends the component hierarchy until
   * it finds some edit field container. This edit field container is asked to
   * terminate the editing. If there is no such container the editing of the
   * specified component (or of an enclosing combo box) is terminated by
   * committing the edited content into the underlying data model.
   * <p>
   * Editing can fail, that is, there can be a fault which prevents from committing
   * the changes to the data model. This failure is not indicated by an exception
   * being thrown but by the return value {@link #CANCELED}.
   * 
   * @param comp the component whose content shall be stored in the data model.
   * @return the action result: Some constant starting with a uppercase letter
   *         as defined in this class.
   * @see #IGNORED
   * @see #STOPPED
   * @see #CANCELED
   */
  public static int stopOrCancelEditing(Component comp) {
  	if (Log.on("EditController"))
  		Log.out.println("[EDC] stopOrCancelEditing: comp=" + EventUtilities.toString(comp));
    int ret = STOPPED;
    // The search stops at the root pane, so only containers inside the focus owner's own root pane
    // are considered.
    for (Component tmp = comp; tmp != null && !(tmp instanceof JRootPane); tmp = tmp.getParent())
      if (tmp instanceof JTable) {
        JTable t = (JTable)tmp;
        // The nearest table or tree decides the result even when it is not editing, and the field
        // handling below is then skipped.
        if (t.isEditing()) {
          CellEditor ed = t.getCellEditor();
          // A false return means the editor rejected its value. Cancelling discards it, and the
          // caller sees CANCELED.
          if (!ed.stopCellEditing()) {
            ed.cancelCellEditing();
            ret = CANCELED;
          }
        }
        if (Log.on("EditController"))
        	Log.out.println("[EDC] -> " + EventUtilities.toString(tmp) + ": ret=" + getReturnValueName(ret));
        return ret;
      } else if (tmp instanceof JTree) {
        JTree t = (JTree)tmp;
        if (t.isEditing()) {
          CellEditor ed = t.getCellEditor();
          if (!ed.stopCellEditing()) {
            ed.cancelCellEditing();
            ret = CANCELED;
          }
        }
        if (Log.on("EditController"))
        	Log.out.println("[EDC] -> " + EventUtilities.toString(tmp) + ": ret=" + getReturnValueName(ret));
        return ret;
      } else if (tmp instanceof JComboBox) {
      	// A text field inside a combo box editor is handled as the combo box. The loop goes on in
      	// case a table or tree encloses it.
      	comp = tmp;
      }
    
    // A focused button or menu item has nothing to commit and leaves the result STOPPED.
    if (!(comp instanceof AbstractButton)) {
      // Subclasses are tested before superclasses: JFormattedTextField must come before
      // JTextField, which it extends.
      if (comp instanceof JComboBox) {
      	JComboBox cb = (JComboBox)comp;
      	// Firing the combo box's own action with the editor as source stores the edited text as
      	// the selected item. A non-editable combo box needs nothing.
      	if (cb.isEditable())
      		cb.actionPerformed(new ActionEvent(cb.getEditor(), 0, ""));
      } else if (comp instanceof JFormattedTextField) {
      	JFormattedTextField ftf = (JFormattedTextField)comp;
      	int flb = ftf.getFocusLostBehavior();
      	// Commits only when an error feedback handler is attached or the focus-lost behavior would
      	// commit anyway; otherwise the text is left uncommitted.
      	if (ExtendedComponentFactory.hasErrorFeedbackHandler(ftf)
      			|| flb == JFormattedTextField.COMMIT
      			|| flb == JFormattedTextField.COMMIT_OR_REVERT)
	      	try {
	      		ftf.commitEdit();
	      	} catch(ParseException pe) {
	      		ret = CANCELED;
	      	}
      	// Runs on every path. Resetting the value redisplays it, which discards rejected text and
      	// reformats accepted text.
      	ftf.setValue(ftf.getValue());
      } else if (comp instanceof JTextField) {
      	((JTextField)comp).postActionEvent();
      	// After the field's action listeners have run, pending text of a JGoodies binding that
      	// commits on focus lost is pushed into its model now.
      	Bindings.commitImmediately();
      } else if (comp instanceof JTextArea) {
      	Bindings.commitImmediately();
      } else
      	ret = IGNORED;  /* no editing to terminate for this kind of component */
    }

    if (Log.on("EditController"))
    	Log.out.println("[EDC] -> " + EventUtilities.toString(comp) + ": ret=" + getReturnValueName(ret));
    return ret;
  }

  /**
   * Unknown codes are shown with their number for logging.
   */
  public static String getReturnValueName(int ret) {
  	switch (ret) {
  	case IGNORED:
  		return "IGNORED";
  	case STOPPED:
  		return "STOPPED";
  	case CANCELED:
  		return "CANCELED";
  	default:
  		return "UNKNOWN(" + ret + ")";
  	}
  }
}
