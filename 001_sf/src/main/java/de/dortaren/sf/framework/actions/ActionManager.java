package de.dortaren.sf.framework.actions;

import de.dortaren.sf.framework.i18n.ResourceLoader;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.Action;

/**
 * <p>
 * ActionManager interface.
 * </p>
 */
public interface ActionManager {

	/**
	 * Action value key for the Integer index of the character to underline; ButtonBarBuilder reads
	 * it only when mnemonics are enabled.
	 */
	public static final String DISPLAYED_MNEMONIC_INDEX = "framework.displayedMnemonicIndex";

	/**
	 * Action value key for the edit control level read by ControlledAction. Values are compared
	 * with equals, so any Integer 0, 1 or 2 matches, not just these instances; an unset value
	 * behaves like OFF.
	 */
	public static final String EDIT_CONTROL = "framework.editControl";
	public static final Integer OFF = new Integer(0);
	public static final Integer LOW = new Integer(1);
	public static final Integer HIGH = new Integer(2);

	public abstract void setActionBundle(ResourceBundle actionBundle);

	public abstract void setIconLoader(ResourceLoader iconLoader);

	/**
	 * <p>registerAction.</p>
	 *
	 * @param id a {@link java.lang.String} object.
	 * @param action a {@link javax.swing.Action} object.
	 * @return a {@link javax.swing.Action} object.
	 */
	public abstract Action registerAction(String id, Action action);

	/**
	 * <p>registerAction.</p>
	 *
	 * @param id a {@link java.lang.String} object.
	 * @param type a {@link java.lang.String} object.
	 * @param action a {@link javax.swing.Action} object.
	 * @return a {@link javax.swing.Action} object.
	 */
	public abstract Action registerAction(String id, String type, Action action);

	/**
	 * <p>registerAction.</p>
	 *
	 * @param id a {@link java.lang.String} object.
	 * @param type a {@link java.lang.String} object.
	 * @param action a {@link javax.swing.Action} object.
	 * @param translate a boolean.
	 * @return a {@link javax.swing.Action} object.
	 */
	public abstract Action registerAction(String id, String type,
			Action action, boolean translate);

	/**
	 * <p>unregisterAction.</p>
	 *
	 * @param id a {@link java.lang.String} object.
	 * @return a {@link javax.swing.Action} object.
	 */
	public abstract Action unregisterAction(String id);

	/**
	 * <p>getAction.</p>
	 *
	 * @param id a {@link java.lang.String} object.
	 * @return a {@link javax.swing.Action} object.
	 */
	public abstract Action getAction(String id);

	/**
	 * <p>setEnabled.</p>
	 *
	 * @param id a {@link java.lang.String} object.
	 * @param enabled a boolean.
	 */
	public abstract void setEnabled(String id, boolean enabled);

	/**
	 * <p>isEnabled.</p>
	 *
	 * @param id a {@link java.lang.String} object.
	 * @return a boolean.
	 */
	public abstract boolean isEnabled(String id);

	/**
	 * <p>actionPerformed.</p>
	 *
	 * @param id a {@link java.lang.String} object.
	 * @param e a {@link java.awt.event.ActionEvent} object.
	 */
	public abstract void actionPerformed(String id, ActionEvent e);

}
