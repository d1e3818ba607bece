/*
 * Builds a small DialogView, shows it through DialogInteractionHandler and closes its window the
 * way a user would, then checks that the view's exit trigger moves from -1 to 0 and notifies its
 * "afterExit" listeners exactly once.
 */
package de.dortaren.sf.framework.interaction;

import static org.junit.Assert.*;

import de.dortaren.sf.framework.actions.ButtonBarBuilder;
import de.dortaren.sf.framework.view.DialogView;

import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ExitTriggerTest
{
	/** A DialogView shown by DialogInteractionHandler closes and fires "afterExit" on its first setExit(0). */
	@Test
	public void firstExitClosesDialogView() throws Exception
	{
		// One-element arrays let the lambdas on the event thread hand the view and the listener
		// count back to the test thread.
		DialogView[] view = new DialogView[1];
		int[] afterExit = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			// The anonymous subclass supplies the three panels the view asks for; returning null
			// from buildHeaderPanel leaves the dialog with no header.
			view[0] = new DialogView(null, null) {
				protected JComponent buildHeaderPanel() { return null; }
				protected JComponent buildMainPanel() { return new JLabel("dialog"); }
				protected JComponent buildButtonBar() { return ButtonBarBuilder.createButtonBar(actionManager, ":closeButton:"); }
			};
			view[0].getExitTrigger().addPropertyChangeListener("afterExit", e -> afterExit[0]++);
			// invokeAndWait blocks until the frame is shown, so the test thread can look up its
			// window right after.
			DialogInteractionHandler.showCustomFrame(view[0], null);
		});
		Window w = SwingUtilities.getWindowAncestor(view[0].getContentPane());
		assertTrue(w.isShowing());
		// Before any close the trigger holds -1.
		assertEquals(-1, view[0].getExitTrigger().getExit());
		// Dispatching WINDOW_CLOSING on the event thread runs the same handling as a click on the
		// window's close box.
		SwingUtilities.invokeAndWait(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
		assertFalse(w.isDisplayable());
		assertEquals(0, view[0].getExitTrigger().getExit());
		assertEquals(1, afterExit[0]);
	}
}
