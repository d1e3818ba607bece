/*
 * Logs a throwable's innermost cause at SEVERE and shows its message in an error dialog over the
 * active window, titled with the exception's class name.
 */
package de.dortaren.sf.framework.swing;

import de.dortaren.sf.framework.util.StringUtilities;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Logs exceptions and shows them in a Swing error dialog.
 * 
 */
public class AWTExceptionHandler
{
	protected static final Logger	LOGGER	= Logger.getLogger(AWTExceptionHandler.class.getName());

	public static void showExceptionDialog(Component parent, Throwable t)
	{
		String message = t.getMessage();
		// Null or whitespace-only messages are replaced by a localized text from the parent's
		// resource bundle.
		if(StringUtilities.isNullOrWhite(message))
		{
			ResourceBundle bundle = SwingResources.getBundle(parent);
			message = bundle.getString("exceptionHandler.noDetailsMessage");
		}
		// wrap long messages at 60 characters per line
		JOptionPane.showMessageDialog(parent, StringUtilities.wrap(message, 60), t.getClass().getName(),
				JOptionPane.ERROR_MESSAGE);
	}

	public void handle(Throwable t)
	{
		// Walks the cause chain so that the root failure is reported rather than its wrappers.
		while(t.getCause() != null)
		{
			t = t.getCause();
		}
		LOGGER.log(Level.SEVERE, "execution failed", t);
		showExceptionDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), t);
	}
}
