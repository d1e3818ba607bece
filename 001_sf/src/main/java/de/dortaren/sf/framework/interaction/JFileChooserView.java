/*
 * Adapts a JFileChooser to the CustomView contract so a host such as showCustomDialog can display
 * it. The content pane is built on first request: it wraps the chooser in a panel, turns the
 * chooser's approve and cancel commands into exit values 1 and 3 on this view's own ExitTrigger,
 * and finds the approve button to use as the default button. The host closes its frame when that
 * trigger changes.
 */
package de.dortaren.sf.framework.interaction;

import de.dortaren.sf.framework.swing.SwingHelpers;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/**
 * <code>CustomView</code> implementation which can be used for display of a generic
 * <code>JFileChooser</code> instance.
 * 
 */
public class JFileChooserView extends AbstractCustomView
{
	private JFileChooser chooserPane;
	private String title;
	private ExitTrigger exitTrigger;
	private JPanel contentPane;
	private JButton defaultButton;

	public JFileChooserView(JFileChooser chooserPane, String title)
	{
		if(chooserPane == null)
		{
			throw new NullPointerException("chooserPane must not be null");
		}

		// A null title falls back to the dialog title that the chooser's UI delegate supplies.
		if(title == null)
		{
			title = getUIDialogTitle(chooserPane);
		}

		this.chooserPane = chooserPane;
		this.title = title;

		this.exitTrigger = new ExitTrigger();
	}

	public JFileChooser getFileChooser()
	{
		return chooserPane;
	}

	public String getTitle()
	{
		return title;
	}

	public int getWindowDecorationsStyle()
	{
		return JRootPane.FILE_CHOOSER_DIALOG;
	}

	/**
	 * Stays null until getContentPane has run initContentPane, because the button is only looked
	 * up there.
	 */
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
		doCancel();
	}

	public ExitTrigger getExitTrigger()
	{
		return exitTrigger;
	}

	private static String getUIDialogTitle(JFileChooser fc)
	{
		return fc.getUI().getDialogTitle(fc);
	}

	private static String getUIApproveButtonText(JFileChooser fc)
	{
		return fc.getUI().getApproveButtonText(fc);
	}

	private void initContentPane()
	{
		contentPane = new JPanel(new BorderLayout());

		contentPane.add(chooserPane, BorderLayout.CENTER);

		// Answers only the first approve or cancel; the listener removes itself afterwards, so
		// later actions on the same chooser no longer change the exit value.
		chooserPane.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String command = e.getActionCommand();

				if(JFileChooser.APPROVE_SELECTION.equals(command))
				{
					doOK();
				}
				else if(JFileChooser.CANCEL_SELECTION.equals(command))
				{
					doCancel();
				}
				else
				{
					throw new IllegalStateException("illegal command: "+
						command);
				}

				// unregister action listener now
				((JFileChooser)e.getSource()).removeActionListener(this);
			}
		});

		// The chooser UI's approve text is used to find the matching button inside the chooser;
		// null text leaves no default button.
		String approveText = getUIApproveButtonText(chooserPane);

		if(approveText != null)
		{
			defaultButton =
				SwingHelpers.findButton(chooserPane, approveText);
		}
	}

	private void doOK()
	{
		exitTrigger.setExit(1);
	}

	private void doCancel()
	{
		// Also reached through doDefaultCloseAction, so closing the frame counts as a cancel.
		exitTrigger.setExit(3);
	}
}
