package de.dortaren.sf.framework.interaction;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;

/**
 * Basisimplementierung für custom dialogue views. Es wird erwartet das
 * {@link #getExitTrigger() } überschrieben wird. Bei registrierung des dialogs
 * wird dann automatisch ein {@link InteractionHandler} übergeben.
 * 
 */
public abstract class AbstractCustomView implements CustomView{
	/**
	 * gibt null zurück
	 * 
	 * @return <tt>null</tt>
	 */
	public String getTitle() {
		return null;
	}

	/**
	 * gibt null zurück
	 * 
	 * @return <tt>null</tt>
	 */
	public ImageIcon getImageIcon() {
		return null;
	}

	/**
	 * gibt null zurück
	 * 
	 * @return <tt>null</tt>
	 */
	public Dimension getSize() {
		// A null size makes the window pack to its preferred size instead of taking a fixed size.
		return null;
	}

	/**
	 * gibt true zurück
	 * 
	 * @return <tt>true</tt>
	 */
	public boolean isResizable() {
		return true;
	}

	/**
	 * gibt {@link JRootPane#NONE} zurück
	 */
	public int getWindowDecorationsStyle() {
		// NONE leaves the root pane's decoration style unchanged, even when the look and feel
		// supports decorated windows.
		return JRootPane.NONE; 
	}

	/**
	 * gibt null zurück
	 * 
	 * @return <tt>null</tt>
	 */
	public JButton getDefaultButton() {
		return null;
	}

	/**
	 * gibt null zurück
	 * 
	 * @return <tt>null</tt>
	 */
	public JMenuBar getMenuBar() {
		return null;
	}

	/**
	 * gibt null zurück
	 * 
	 * @return <tt>null</tt>
	 */
	public JComponent getContentPane() {
		// A null content pane keeps the window's own content pane. A null glass pane does the same
		// for the glass pane.
		return null;
	}

	/**
	 * gibt null zurück
	 * 
	 * @return <tt>null</tt>
	 */
	public JComponent getGlassPane() {
		return null;
	}

	/**
	 * tut nichts
	 */
	public void selectInitialComponent() {
	};

	/**
	 * tut nichts
	 */
	public void setInteractionHandler(InteractionHandler interactionHandler) {

	}
	/**
	 * Do nothing
	 */
	public void doDefaultCloseAction() {
		
	}
	/**
	 * to override
	 */
	public abstract ExitTrigger getExitTrigger();
}
