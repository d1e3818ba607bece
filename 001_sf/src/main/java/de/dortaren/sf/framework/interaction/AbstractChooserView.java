/*
 * Wraps a chooser component in a panel with a centred OK/Cancel row below it and reports the
 * user's choice through one ExitTrigger. getContentPane builds that panel on its first call, and
 * only then does getDefaultButton return a button. The OK action, the Cancel action and
 * doDefaultCloseAction all write to the trigger made in the constructor, so anyone listening
 * through getExitTrigger sees every outcome.
 */
package de.dortaren.sf.framework.interaction;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * <code>CustomView</code> base for a chooser component shown above an OK/Cancel row. OK sets
 * exit 1, Cancel, Escape and closing set exit 3, as in JFileChooserView.
 */
abstract class AbstractChooserView extends AbstractCustomView
{
	private JComponent chooserPane;
	private String title;
	private ExitTrigger exitTrigger;
	private JPanel contentPane;
	private JButton defaultButton;

	AbstractChooserView(JComponent chooserPane, String title)
	{
		// Rejecting null here means initContentPane can always place the pane in the centre.
		if(chooserPane == null)
		{
			throw new NullPointerException("chooserPane must not be null");
		}

		this.chooserPane = chooserPane;
		this.title = title;

		// Made before any button exists, so the button actions built later and getExitTrigger
		// share this one instance.
		this.exitTrigger = new ExitTrigger();
	}

	public String getTitle()
	{
		return title;
	}

	public int getWindowDecorationsStyle()
	{
		// The same decoration style is returned for every subclass, the font chooser included.
		return JRootPane.COLOR_CHOOSER_DIALOG;
	}

	public JButton getDefaultButton()
	{
		return defaultButton;
	}

	public JComponent getContentPane()
	{
		if(contentPane == null)
		{
			initContentPane();
		}

		return contentPane;
	}

	public void doDefaultCloseAction()
	{
		exitTrigger.setExit(3);
	}

	public ExitTrigger getExitTrigger()
	{
		return exitTrigger;
	}

	/**
	 * Runs once, on the first getContentPane(); until then defaultButton is null.
	 */
	private void initContentPane()
	{
		contentPane = new JPanel(new BorderLayout());
		contentPane.add(chooserPane, BorderLayout.CENTER);

		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
		contentPane.add(buttonPane, BorderLayout.SOUTH);

		// The label comes from the look and feel's colour chooser text; this button is the one
		// getDefaultButton hands out.
		defaultButton = new JButton(new AbstractAction(UIManager.getString("ColorChooser.okText"))
		{
			public void actionPerformed(ActionEvent e)
			{
				exitTrigger.setExit(1);
			}
		});
		buttonPane.add(defaultButton);

		Action cancelAction = new AbstractAction(UIManager.getString("ColorChooser.cancelText"))
		{
			public void actionPerformed(ActionEvent e)
			{
				// Routing Cancel through doDefaultCloseAction gives Cancel and a window close the
				// same exit value.
				doDefaultCloseAction();
			}
		};
		JButton cancelButton = new JButton(cancelAction);
		buttonPane.add(cancelButton);
		// Escape cancels anywhere in the window.
		cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		// The key "cancel" links the input map entry for Escape to this action; without this put,
		// Escape would be bound to nothing.
		cancelButton.getActionMap().put("cancel", cancelAction);
	}
}
