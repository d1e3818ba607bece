package de.dortaren.sf.framework.interaction;

import de.dortaren.sf.framework.swing.JInternalDialog;
import de.dortaren.sf.framework.swing.SwingHelpers;
import de.dortaren.sf.framework.util.EventUtilities;
import de.dortaren.sf.framework.util.Log;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Point;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.lang.reflect.Field;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Simple
 * <code>InteractionHandler</code> implementation using internal dialogs to
 * display user interactions.
 * 
 */
public class InternalFrameInteractionHandler implements InteractionHandler
{
	protected static final Logger LOGGER =
		Logger.getLogger("de.dortaren.sf.framework.interaction.InteractionHandler");

	private Component parentComponent;

	public InternalFrameInteractionHandler(Component parentComponent)
	{
		this.parentComponent = parentComponent;
	}

	// ========================================================================
	// JOptionPane style methods
	// ========================================================================

	public int showConfirmDialog(Object message)
	{
		return showConfirmDialog(message,
			UIManager.getString("OptionPane.titleText"),
			JOptionPane.YES_NO_CANCEL_OPTION);
	}

	public int showConfirmDialog(Object message, String title,
		int optionType)
	{
		return showConfirmDialog(message, title, optionType,
			JOptionPane.QUESTION_MESSAGE);
	}

	public int showConfirmDialog(Object message, String title,
		int optionType, int messageType)
	{
		return showConfirmDialog(
			message, title, optionType, messageType, null);
	}

	public int showConfirmDialog(Object message, String title,
		int optionType, int messageType, Icon icon)
	{
		return showOptionDialog(message, title, optionType, messageType, icon,
			null, null);
	}

	public String showInputDialog(Object message)
	{
		return showInputDialog(message,
			SwingHelpers.getUIString("OptionPane.inputDialogTitle",
			parentComponent),
			JOptionPane.QUESTION_MESSAGE);
	}

	public String showInputDialog(Object message, String title,
		int messageType)
	{
		return (String)showInputDialog(message, title, messageType, null, null,
			null);
	}

	public Object showInputDialog(Object message, String title,
		int messageType, Icon icon, Object[] selectionValues,
		Object initialSelectionValue)
	{
		JOptionPane pane = new JOptionPane(message, messageType,
			JOptionPane.OK_CANCEL_OPTION, icon, null, null);
		// Uses Swing's own client property key (read reflectively below) so that popups opened
		// from this pane are heavy-weight.
		pane.putClientProperty(forceHeavyWeightPopupKey, Boolean.TRUE);

		pane.setWantsInput(true);
		pane.setSelectionValues(selectionValues);
		pane.setInitialSelectionValue(initialSelectionValue);
		pane.setComponentOrientation(
			(parentComponent == null
			? JOptionPane.getRootFrame()
			: parentComponent).getComponentOrientation());

		showCustomDialog(new JOptionPaneView(pane, title));

		Object value = pane.getInputValue();

		// UNINITIALIZED_VALUE means no input was committed, for example the dialog was cancelled.
		if(value == JOptionPane.UNINITIALIZED_VALUE)
		{
			return null;
		}
		else
		{
			return value;
		}
	}

	public void showMessageDialog(Object message)
	{
		showMessageDialog(message,
			SwingHelpers.getUIString("OptionPane.messageDialogTitle",
			parentComponent),
			JOptionPane.INFORMATION_MESSAGE);
	}

	public void showMessageDialog(Object message, String title,
		int messageType)
	{
		showMessageDialog(message, title, messageType, null);
	}

	public void showMessageDialog(Object message, String title,
		int messageType, Icon icon)
	{
		showOptionDialog(message, title, JOptionPane.DEFAULT_OPTION,
			messageType, icon, null, null);
	}

	public int showOptionDialog(Object message, String title,
		int optionType, int messageType, Icon icon, Object[] options,
		Object initialValue)
	{
		JOptionPane pane = new JOptionPane(message, messageType,
			optionType, icon, options, initialValue);
		pane.putClientProperty(forceHeavyWeightPopupKey, Boolean.TRUE);

		pane.setInitialValue(initialValue);
		pane.setComponentOrientation(
			(parentComponent == null
			? JOptionPane.getRootFrame()
			: parentComponent).getComponentOrientation());

		showCustomDialog(new JOptionPaneView(pane, title));

		Object selectedValue = pane.getValue();

		// The view's cancel path sets the pane value to null, so closing maps to CLOSED_OPTION.
		if(selectedValue == null)	// if window was closed using close button
		{
			return JOptionPane.CLOSED_OPTION;
		}
		else if(options == null)
		{
			// Without custom options the value is a JOptionPane option constant such as
			// YES_OPTION.
			if(selectedValue instanceof Integer)
			{
				return ((Integer)selectedValue).intValue();
			}
			else
			{
				return JOptionPane.CLOSED_OPTION;
			}
		}
		else
		{
			// With custom options the result is the index of the chosen option; a value matching
			// none gives CLOSED_OPTION.
			for(int counter = 0, maxCounter = options.length;
				counter < maxCounter; counter++)
			{
				if(selectedValue.equals(options[counter]))
				{
					return counter;
				}
			}
		}

		return JOptionPane.CLOSED_OPTION;
	}

	/**
	 * The key to put into the component when it requires a heavy weight
	 * component to be created.
	 */
	private static final StringBuffer forceHeavyWeightPopupKey =
		getForceHeavyWeightPopupKey();

	private static StringBuffer getForceHeavyWeightPopupKey()
	{
		try
		{
			Field f = PopupFactory.class.getDeclaredField(
				"forceHeavyWeightPopupKey");

			// The field is private in PopupFactory; if it cannot be read, a local StringBuffer key
			// is returned instead.
			f.setAccessible(true);

			return (StringBuffer)f.get(null);
		}
		catch(Exception ex)
		{
			return new StringBuffer("__force_heavy_weight_popup__");
		}
	}

	/**
	 * Maps a JRootPane decoration style to a JOptionPane message type for the frame's look. NONE
	 * and FRAME get MIN_VALUE, but callers skip those styles; any unknown style throws.
	 */
	private static int messageTypeFromStyle(int style)
	{
		switch(style)
		{
			case JRootPane.NONE:
			case JRootPane.FRAME:
				return Integer.MIN_VALUE;

			case JRootPane.PLAIN_DIALOG:
				return JOptionPane.PLAIN_MESSAGE;

			case JRootPane.INFORMATION_DIALOG:
				return JOptionPane.INFORMATION_MESSAGE;

			case JRootPane.ERROR_DIALOG:
				return JOptionPane.ERROR_MESSAGE;

			case JRootPane.COLOR_CHOOSER_DIALOG:
			case JRootPane.FILE_CHOOSER_DIALOG:
			case JRootPane.QUESTION_DIALOG:
				return JOptionPane.QUESTION_MESSAGE;

			case JRootPane.WARNING_DIALOG:
				return JOptionPane.WARNING_MESSAGE;
		}

		throw new IllegalArgumentException(
			"illegal decorations style: "+style);
	}

	// ========================================================================
	// CustomView methods
	// ========================================================================

	/**
	 * Tries to select the next internal frame if there is one.
	 * 
	 * @param desktop
	 *            the desktop
	 */
	private static void selectNextFrame(Container desktop)
	{
		// Selects the first frame that accepts selection, in component order; vetoed frames are
		// skipped. Does nothing if none accept.
		for(int i = 0; i < desktop.getComponentCount(); i++)
		{
			if(desktop.getComponent(i) instanceof JInternalFrame)
			{
				JInternalFrame nextFrame =
					(JInternalFrame)desktop.getComponent(i);

				try
				{
					nextFrame.setSelected(true);

					return;
				}
				catch(PropertyVetoException ex)
				{
				}	// just try next one
			}
		}
	}

	/**
	 * Reconfigures the given <code>newGlassPane</code> so that it contains
	 * the event listeners of the given <code>oldGlassPane</code> and removes
	 * all event listeners from the <code>oldGlassPane</code> afterwards.
	 * 
	 * @param oldGlassPane
	 *            the old glass pane
	 * @param newGlassPane
	 *            the new glass pane
	 */
	private static void configureGlassPane(Component oldGlassPane,
		Component newGlassPane)
	{
		// move MouseListeners
		MouseListener[] mouseListeners = oldGlassPane.getMouseListeners();

		// Listeners are moved rather than copied, so the frame's original glass pane no longer
		// receives these events.
		for(int i = 0; i < mouseListeners.length; i++)
		{
			oldGlassPane.removeMouseListener(mouseListeners[i]);
			newGlassPane.addMouseListener(mouseListeners[i]);
		}

		// move MouseMotionListeners
		MouseMotionListener[] mouseMotionListeners =
			oldGlassPane.getMouseMotionListeners();

		for(int i = 0; i < mouseMotionListeners.length; i++)
		{
			oldGlassPane.removeMouseMotionListener(mouseMotionListeners[i]);
			newGlassPane.addMouseMotionListener(mouseMotionListeners[i]);
		}
	}

	/**
	 * Shows the content pane of the given <code>CustomView</code> as a
	 * non-modal <code>JInternalFrame</code> on the desktop of the parent
	 * component. The method returns immediately; the frame is removed from
	 * the desktop as soon as the <code>ExitTrigger</code> hosted by the
	 * <code>CustomView</code> is set to a new value.
	 *
	 * @see CustomView
	 * @see ExitTrigger
	 * @param parentComponent
	 *            the component whose desktop ancestor hosts the frame
	 * @param view
	 *            the custom view encapsulating the frame's contents
	 * @param location
	 *            the location of the upper left corner of the frame, or
	 *            <code>null</code>
	 */
	public static void showCustomFrame(final Component parentComponent,
		final CustomView view, final Point location)
	{
		// Non-modal variant: the frame goes in the default layer with no owner, and this method
		// never blocks.
		if(view.getExitTrigger() == null)
		{
			throw new NullPointerException(
				"the views exitTrigger must not be null");
		}

		final JDesktopPane desktop =
			JOptionPane.getDesktopPaneForComponent(parentComponent);

		if(desktop == null)
		{
			throw new IllegalStateException(
				"parentComponent must have a desktop ancestor");
		}

		final boolean resizable = view.isResizable();
		final JInternalDialog iframe =
			new JInternalDialog(null, view.getTitle(), resizable,
			true, resizable, true);

		iframe.setJMenuBar(view.getMenuBar());

		JComponent contentPane = view.getContentPane();

		if(contentPane != null)
		{
			iframe.setContentPane(contentPane);
		}

		JComponent glassPane = view.getGlassPane();

		if(glassPane != null)
		{
			configureGlassPane(iframe.getGlassPane(), glassPane);
			iframe.setGlassPane(glassPane);
		}

		ImageIcon imageIcon = view.getImageIcon();

		if(imageIcon != null)
		{
			iframe.setFrameIcon(imageIcon);
		}

		int style = view.getWindowDecorationsStyle();

		if(style != JRootPane.NONE && style != JRootPane.FRAME)
		{
			iframe.putClientProperty("JInternalDialog.closableHint",
				iframe.isClosable());
			iframe.putClientProperty("JInternalFrame.frameType",
				"optionDialog");
			iframe.putClientProperty("JInternalFrame.messageType",
				new Integer(messageTypeFromStyle(style)));
		}

		iframe.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);

		iframe.addInternalFrameListener(new InternalFrameAdapter()
		{
			public void internalFrameClosing(InternalFrameEvent ife)
			{
				view.doDefaultCloseAction();
			}
		});

		final InteractionHandler ih;

		view.setInteractionHandler(ih =
			new InternalFrameInteractionHandler(iframe));

		InteractionHandlers.registerHandler(iframe, ih);

		view.getExitTrigger().addPropertyChangeListener(ExitTrigger.PROPERTYNAME_EXIT,
			new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent pce)
				{
					boolean wasSelected = iframe.isSelected();

					try
					{
						iframe.setSelected(false);
					}
					catch(PropertyVetoException ex)
					{
					}

					iframe.setVisible(false);
					iframe.removeFrom(desktop);

					if(wasSelected)
					{
						selectNextFrame(desktop);
					}

					((ExitTrigger)pce.getSource()).removePropertyChangeListener(
						pce.getPropertyName(), this);
					InteractionHandlers.unregisterHandler(iframe);
				}
			});

		// Added before pack() and setLocation() so size and position apply to a frame already in
		// the desktop.
		desktop.add(iframe);

		Dimension size = view.getSize();

		if(size != null)
		{
			iframe.setSize(size);
		}
		else
		{
			iframe.pack();
		}

		if(location != null)
		{
			iframe.setLocation(location);
		}

		iframe.setVisible(true);
		iframe.getRootPane().setDefaultButton(view.getDefaultButton());

		// Selection may be vetoed; the frame is then shown unselected.
		try
		{
			iframe.setSelected(true);
		}
		catch(PropertyVetoException ex)
		{
		}

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				view.selectInitialComponent();
			}
		});
	}

	public int showCustomDialog(CustomView view)
	{
		return showCustomDialog(view, null);
	}

	public int showCustomDialog(CustomView view, Point offset)
	{
		return showCustomDialog(view, offset, true);
	}

	public int showCustomDialog(CustomView view, Point offset, boolean modal)
	{
		return showCustomDialog(parentComponent, view, offset, modal);
	}

	/**
	 * Shows the content pane of the given <code>CustomView</code> as a
	 * <code>JInternalFrame</code> in the modal layer of the desktop of the
	 * parent component.
	 * <p>
	 * If <code>modal</code> is set, the method returns when the
	 * <code>ExitTrigger</code> hosted by the <code>CustomView</code> is set
	 * to a new value, otherwise it returns immediately.
	 * The value of the <code>ExitTrigger</code> of the
	 * <code>CustomView</code> instance is returned.
	 * 
	 * @see CustomView
	 * @see ExitTrigger
	 * @param parentComponent
	 *            the component whose desktop ancestor hosts the dialog
	 * @param view
	 *            the custom view encapsulating the frame's contents
	 * @param offset
	 *            the offset of the dialog's location to the location of
	 *            the parent component, or <code>null</code> to center the
	 *            dialog on the parent component
	 * @param modal
	 *            a boolean flag telling if the method should block until
	 *            the dialog has been closed
	 * @return an <code>int</code> indicating the selected option
	 */
	public static int showCustomDialog(final Component parentComponent,
		final CustomView view, final Point offset, final boolean modal)
	{
		if(view.getExitTrigger() == null)
		{
			throw new NullPointerException(
				"the views exitTrigger must not be null");
		}

		Component comp = parentComponent;

		// An iconified frame is no longer in the desktop's hierarchy, but its desktop icon is, so
		// the desktop is looked up from the icon.
		if(comp instanceof JInternalFrame
			&& ((JInternalFrame)comp).isIcon())
		{
			comp = ((JInternalFrame)comp).getDesktopIcon();
		}

		final JDesktopPane desktop =
			JOptionPane.getDesktopPaneForComponent(comp);

		if(desktop == null)
		{
			throw new IllegalStateException(
				"parentComponent must have a desktop ancestor");
		}

		final boolean resizable = view.isResizable();

		// The owner is only set when the parent is itself a JInternalDialog. It supplies a
		// fallback frame icon and the blocking calls in the modal path.
		final JInternalDialog iframe =
			new JInternalDialog((parentComponent instanceof JInternalDialog?
			(JInternalDialog)parentComponent : null),
			view.getTitle(), resizable, true, false, false);

		iframe.setJMenuBar(view.getMenuBar());

		JComponent contentPane = view.getContentPane();

		if(contentPane != null)
		{
			iframe.setContentPane(contentPane);
		}

		JComponent glassPane = view.getGlassPane();

		if(glassPane != null)
		{
			configureGlassPane(iframe.getGlassPane(), glassPane);
			iframe.setGlassPane(glassPane);
		}

		ImageIcon imageIcon = view.getImageIcon();

		if(imageIcon != null)
		{
			iframe.setFrameIcon(imageIcon);
		}
		else if(iframe.getOwner() != null)
		{
			iframe.setFrameIcon(iframe.getOwner().getFrameIcon());
		}

		int style = view.getWindowDecorationsStyle();

		if(style != JRootPane.NONE && style != JRootPane.FRAME)
		{
			iframe.putClientProperty("JInternalDialog.closableHint",
				iframe.isClosable());
			iframe.putClientProperty("JInternalFrame.frameType",
				"optionDialog");
			iframe.putClientProperty("JInternalFrame.messageType",
				new Integer(messageTypeFromStyle(style)));
		}

		// The close button only calls view.doDefaultCloseAction(); the frame is removed solely by
		// the exit listener once the trigger changes.
		iframe.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);

		iframe.addInternalFrameListener(new InternalFrameAdapter()
		{
			public void internalFrameClosing(InternalFrameEvent ife)
			{
				view.doDefaultCloseAction();
			}
		});

		final InteractionHandler ih;

		view.setInteractionHandler(ih =
			new InternalFrameInteractionHandler(iframe));

		InteractionHandlers.registerHandler(iframe, ih);

		view.getExitTrigger().addPropertyChangeListener(ExitTrigger.PROPERTYNAME_EXIT,
			new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent pce)
				{
					// Captured before setSelected(false) changes it, so that the next frame is
					// selected only if this dialog held the selection.
					boolean wasSelected = iframe.isSelected();

					try
					{
						iframe.setSelected(false);
					}
					catch(PropertyVetoException ex)
					{
					}

					// Hidden before stopModal() so the loop in startModal sees isVisible() ==
					// false and returns.
					iframe.setVisible(false);
					iframe.removeFrom(desktop);

					if(modal)
					{
						if(Log.on("Modal"))
						{
							Log.out.println("[MODAL] before stopModal: "
								+EventUtilities.toString(view));
						}

						stopModal(iframe);

						if(Log.on("Modal"))
						{
							Log.out.println("[MODAL] after stopModal: "
								+EventUtilities.toString(view));
						}

						// Balances the pushBlocking() made before startModal().
						if(iframe.getOwner() != null)
						{
							iframe.getOwner().popBlocking();
						}
					}

					if(wasSelected)
					{
						selectNextFrame(desktop);
					}

					((ExitTrigger)pce.getSource()).removePropertyChangeListener(
						pce.getPropertyName(), this);
					InteractionHandlers.unregisterHandler(iframe);
				}
			});

		// Added to MODAL_LAYER so the dialog stays above frames in the default layer.
		desktop.add(iframe, JDesktopPane.MODAL_LAYER);

		Dimension size = view.getSize();

		if(size != null)
		{
			iframe.setSize(size);
		}
		else
		{
			iframe.pack();
		}

		if(offset != null)
		{
			// The offset is added to the parent's origin converted to desktop coordinates.
			Point location =
				SwingUtilities.convertPoint(parentComponent, 0, 0, desktop);

			location.x += offset.x;
			location.y += offset.y;

			iframe.setLocation(location);
		}
		else
		{
			setRelativeLocation(iframe, desktop, parentComponent);
		}

		iframe.setVisible(true);
		iframe.getRootPane().setDefaultButton(view.getDefaultButton());

		try
		{
			iframe.setSelected(true);
		}
		catch(PropertyVetoException ex)
		{
		}

		// Deferred so the initial component is selected after the frame is shown and selected.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				view.selectInitialComponent();
			}
		});

		if(modal)
		{
			// Pushed before entering the loop; popped in the exit listener.
			if(iframe.getOwner() != null)
			{
				iframe.getOwner().pushBlocking();
			}

			if(Log.on("Modal"))
			{
				Log.out.println("[MODAL] before startModal: "+
					EventUtilities.toString(view));
			}

			startModal(iframe);

			if(Log.on("Modal"))
			{
				Log.out.println("[MODAL] after startModal: "
					+EventUtilities.toString(view));
			}
		}

		// When modal, this is the value that ended the dialog. Otherwise it is whatever the
		// trigger holds right after showing.
		return view.getExitTrigger().getExit();
	}

	/**
	 * Sets the location of <code>iframe</code> such that it is centered with
	 * respect to <code>parent</code>, keeping it inside <code>desktop</code>
	 * where possible.
	 * 
	 * @param iframe
	 *            the internal frame
	 * @param desktop
	 *            the desktop pane used to display the internal frame
	 * @param parent
	 *            the parent component of <code>iframe</code>
	 */
	private static void setRelativeLocation(
		JInternalFrame iframe, Container desktop, Component parent)
	{
		Dimension iframeSize = iframe.getSize();
		Dimension desktopSize = desktop.getSize();
		Dimension parentSize = parent.getSize();

		Point iframeCoord = SwingUtilities.convertPoint(parent, 0, 0, desktop);

		// Centers on the parent, then shifts left or up to stay inside the desktop, never past 0.
		// With the parent at desktop x 500, width 400, the iframe 200 wide and the desktop 600: x
		// = 500+100 = 600 and ovrx = 600+200-600 = 200, so x = 400.
		int x = iframeCoord.x+(parentSize.width-iframeSize.width)/2;
		int y = iframeCoord.y+(parentSize.height-iframeSize.height)/2;
		int ovrx = x+iframeSize.width-desktopSize.width;
		int ovry = y+iframeSize.height-desktopSize.height;

		// Clamped to 0 so the title bar stays reachable when the frame is larger than the desktop.
		x = Math.max(ovrx > 0? x-ovrx : x, 0);
		y = Math.max(ovry > 0? y-ovry : y, 0);

		iframe.setLocation(x, y);
	}

	/**
	 * Blocks until the given internal frame is hidden. On the event dispatch
	 * thread a secondary event dispatch loop is run meanwhile.
	 * 
	 * @param iframe
	 *            the modal internal frame
	 */
	private static void startModal(final JInternalFrame iframe)
	{
		// Blocks on the EDT with a nested event loop and elsewhere with wait(); stopModal()
		// notifies on the same monitor once the exit listener has hidden the frame.
		synchronized(iframe)
		{
			// A frame that is visible but not showing has a hidden ancestor; those ancestors are
			// shown so the user can reach the frame, since the loop below only ends when it is
			// hidden.
			if(iframe.isVisible() && !iframe.isShowing())
			{
				// make hidden ancestors visible
				for(Container parent = iframe.getParent();
					parent != null; parent = parent.getParent())
				{
					if(!parent.isVisible())
					{
						parent.setVisible(true);
					}
				}
			}

			try
			{
				if(EventQueue.isDispatchThread())
				{
					EventQueue theQueue =
						iframe.getToolkit().getSystemEventQueue();

					// Dispatches events itself so the UI keeps responding while this call blocks.
					// The frame is hidden by the exit listener, which runs from one of these
					// events.
					while(iframe.isVisible())
					{
						AWTEvent event = theQueue.getNextEvent();
						Object src = event.getSource();

						if(event instanceof ActiveEvent)
						{
							((ActiveEvent)event).dispatch();
						}
						else if(src instanceof Component)
						{
							((Component)src).dispatchEvent(event);
						}
						else if(src instanceof MenuComponent)
						{
							((MenuComponent)src).dispatchEvent(event);
						}
						else
							LOGGER.warning(
								"unable to dispatch event: "+event);
					}
				}
				else
				{
					boolean interrupted = false;

					// Loops because wait() may return before the frame is hidden.
					while(iframe.isVisible())
					{
						try
						{
							iframe.wait();
						}
						catch(InterruptedException ex)
						{
							interrupted = true;
						}
					}

					if(interrupted)
					{
						Thread.currentThread().interrupt();
					}
				}
			}
			catch(InterruptedException ignored)
			{
			}
		}
	}

	/**
	 * Wakes up threads waiting for the given modal internal frame.
	 * 
	 * @param iframe
	 *            the modal internal frame
	 */
	private static void stopModal(JInternalFrame iframe)
	{
		synchronized(iframe)
		{
			iframe.notifyAll();
		}
	}
}
