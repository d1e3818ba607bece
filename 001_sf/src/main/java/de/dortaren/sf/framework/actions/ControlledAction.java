package de.dortaren.sf.framework.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * <p>
 * ControlledAction class.
 * </p>
 */
public abstract class ControlledAction extends AbstractAction {

	protected final String id;

	/**
	 * <p>
	 * Constructor for ControlledAction.
	 * </p>
	 * 
	 * @param id
	 *            a {@link java.lang.String} object.
	 */
	public ControlledAction(String id) {
		// The id is passed to EditController when editing is terminated.
		if (id == null)
			throw new NullPointerException("id must not be null");
		this.id = id;
	}

	/** {@inheritDoc} */
	public final void actionPerformed(ActionEvent e) {
		Integer editControl = (Integer) getValue(ActionManager.EDIT_CONTROL);
		// OFF or an unset value skips terminateEditing entirely.
		boolean checkExecutable = ActionManager.HIGH.equals(editControl);
		if (checkExecutable
				|| ActionManager.LOW.equals(editControl)) {
			int result = EditController.getController().terminateEditing(id, e);
			// With high edit control the action is skipped if it is no longer executable
			if (checkExecutable && result == 2 && !isExecutable())
				return;
		}
		doActionPerformed(e);
	}

	/**
	 * <p>doActionPerformed.</p>
	 *
	 * @param e a {@link java.awt.event.ActionEvent} object.
	 */
	protected abstract void doActionPerformed(ActionEvent e);

	/**
	 * <p>isExecutable.</p>
	 *
	 * @return a boolean.
	 */
	protected boolean isExecutable() {
		// By default an action stays executable, so HIGH edit control never skips it unless this
		// is overridden.
		return true;
	}

}
