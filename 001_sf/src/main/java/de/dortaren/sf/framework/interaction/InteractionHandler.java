package de.dortaren.sf.framework.interaction;

import java.awt.Point;

import javax.swing.Icon;

/**
 * Erlaubt gezielte Abfragen zu Benutzerinteraktion.
 * {@link DialogInteractionHandler} ist eine Implementierung dieser
 * Schnittstelle über Swing.
 * 
 */
public interface InteractionHandler {

	/**
	 * Returns the chosen JOptionPane option constant, or CLOSED_OPTION if the window was closed.
	 */
	public int showConfirmDialog(Object message);

	public int showConfirmDialog(Object message, String title, int optionType);

	public int showConfirmDialog(Object message, String title, int optionType,
			int messageType);

	public int showConfirmDialog(Object message, String title, int optionType,
			int messageType, Icon icon);

	/**
	 * Returns null when the input is cancelled or closed.
	 */
	public String showInputDialog(Object message);

	public String showInputDialog(Object message, String title, int messageType);

	public Object showInputDialog(Object message, String title,
			int messageType, Icon icon, Object[] selectionValues,
			Object initialSelectionValue);

	public void showMessageDialog(Object message);

	public void showMessageDialog(Object message, String title, int messageType);

	public void showMessageDialog(Object message, String title,
			int messageType, Icon icon);

	/**
	 * Returns the index into options when options are given, otherwise the option constant.
	 * Returns CLOSED_OPTION when closed or unmatched.
	 */
	public int showOptionDialog(Object message, String title, int optionType,
			int messageType, Icon icon, Object[] options, Object initialValue);

	/**
	 * Kann für komplexe dialogue views genutzt werden. Der dialog wird
	 * entsprechend der view-beschreibung erstellt und gezeigt, bis die view
	 * ihn über ihren exitTrigger schließt.
	 * 
	 */
	public int showCustomDialog(final CustomView view);

	public int showCustomDialog(CustomView view, Point offset);

	/**
	 * A non-modal call returns before the view exits.
	 */
	public int showCustomDialog(CustomView view, Point offset, boolean modal);

}
