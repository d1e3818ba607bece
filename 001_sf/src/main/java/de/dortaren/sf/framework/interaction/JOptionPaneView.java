/*
 * Adapts a JOptionPane to the CustomView contract. The content pane is built on first request and
 * wraps the option pane; the first VALUE_PROPERTY change sets exit 1 on the view's ExitTrigger,
 * while a default close clears the pane's value and sets exit 3. Static helpers store an
 * InteractionHandler as a client property and find the nearest one up the parent chain. The pane's
 * message type is mapped to a JRootPane decoration style.
 */
package de.dortaren.sf.framework.interaction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/**
 * <code>CustomView</code> implementation which can be used for display of a generic
 * <code>JOptionPane</code> instance.
 * 
 */
public class JOptionPaneView extends AbstractCustomView
{
	private static final String INTERACTION_HANDLER_KEY =
		"framework.interactionHandler";

	private JOptionPane optionPane;
	private String title;
	private ExitTrigger exitTrigger;
	private JPanel contentPane;

	public static void setInteractionHandler(JComponent comp,
		InteractionHandler ih)
	{
		comp.putClientProperty(INTERACTION_HANDLER_KEY, ih);
	}

	public static InteractionHandler getInteractionHandler(JComponent comp)
	{
		return (InteractionHandler)comp.getClientProperty(
			INTERACTION_HANDLER_KEY);
	}

	/**
	 * Walks from c through its parents and returns the first handler stored on a JComponent; gives
	 * null for a null c or when no ancestor holds one.
	 */
	public static InteractionHandler findInteractionHandler(Component c)
	{
		for(; c != null; c = c.getParent())
		{
			if(c instanceof JComponent)
			{
				InteractionHandler ih = getInteractionHandler((JComponent)c);

				if(ih != null)
				{
					return ih;
				}
			}
		}

		return null;
	}

	public JOptionPaneView(JOptionPane optionPane, String title)
	{
		if(optionPane == null)
		{
			throw new NullPointerException("optionPane must not be null");
		}

		this.optionPane = optionPane;
		this.title = title;
		this.exitTrigger = new ExitTrigger();
	}

	public JOptionPane getOptionPane()
	{
		return optionPane;
	}

	public String getTitle()
	{
		return title;
	}

	public boolean isResizable()
	{
		return false;
	}

	public int getWindowDecorationsStyle()
	{
		switch(optionPane.getMessageType())
		{
			case JOptionPane.ERROR_MESSAGE:
				return JRootPane.ERROR_DIALOG;

			case JOptionPane.WARNING_MESSAGE:
				return JRootPane.WARNING_DIALOG;

			case JOptionPane.QUESTION_MESSAGE:
				return JRootPane.QUESTION_DIALOG;

			case JOptionPane.INFORMATION_MESSAGE:
				return JRootPane.INFORMATION_DIALOG;

			case JOptionPane.PLAIN_MESSAGE:
				return JRootPane.PLAIN_DIALOG;

			// Any other message type gives NONE, for which the showing code sets no option-dialog
			// client properties.
			default:
				return JRootPane.NONE;
		}
	}

	public JComponent getContentPane()
	{
		if(contentPane == null)
		{
			initContentPane();
		}

		return contentPane;
	}

	/**
	 * The host runs this through invokeLater after the frame is shown and selected.
	 */
	public void selectInitialComponent()
	{
		optionPane.selectInitialValue();
	}

	/**
	 * Stored on the option pane itself, so a lookup starting from any component inside the pane
	 * finds this handler.
	 */
	public void setInteractionHandler(InteractionHandler interactionHandler)
	{
		setInteractionHandler(optionPane, interactionHandler);
	}

	public void doDefaultCloseAction()
	{
		doCancel();
	}

	public ExitTrigger getExitTrigger()
	{
		return exitTrigger;
	}

	private void initContentPane()
	{
		contentPane = new JPanel(new BorderLayout());

		contentPane.add(optionPane, BorderLayout.CENTER);

		optionPane.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				// Any value change counts as OK here; the chosen value stays on the pane for the
				// caller to read afterwards.
				if(JOptionPane.VALUE_PROPERTY.equals(e.getPropertyName()))
				{
					doOK();

					// unregister property change listener now
					((JOptionPane)e.getSource()).removePropertyChangeListener(this);
				}
			}
		});
	}

	private void doOK()
	{
		exitTrigger.setExit(1);
	}

	private void doCancel()
	{
		// The caller reads a null value as CLOSED_OPTION in showOptionDialog, so the value is
		// cleared before the trigger changes.
		optionPane.setValue(null);
		exitTrigger.setExit(3);
	}
}
