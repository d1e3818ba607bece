package de.dortaren.sf.framework.interaction;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuBar;

/**
 * Interface für custom dialogue views. Der exitTrigger wird bei der Anmeldung
 * als frame oder dialog benötigt und darf nicht <tt>null</tt> sein. Erhält er
 * das exit event, wird der frame o.ä. geschlossen.
 * 
 */
public interface CustomView {
	public String getTitle();

	public ImageIcon getImageIcon();

	/**
	 * Null means the window is packed. Otherwise this exact size is used.
	 */
	public Dimension getSize();

	public boolean isResizable();

	/**
	 * Dekorationsstil des root pane; NONE und FRAME werden nicht gesetzt
	 */
	public int getWindowDecorationsStyle();

	public JButton getDefaultButton();

	public JMenuBar getMenuBar();

	public JComponent getContentPane();

	public JComponent getGlassPane();

	/**
	 * set intiial focus
	 */
	public void selectInitialComponent();

	/**
	 * receives the handler registered for the created window
	 */
	public void setInteractionHandler(InteractionHandler interactionHandler);

	/**
	 * called when the window is being closed
	 */
	public void doDefaultCloseAction();

	/**
	 * Must not be null: the window factories throw NullPointerException before building anything.
	 * Its getExit value is what showCustomDialog returns.
	 */
	public ExitTrigger getExitTrigger();
}
