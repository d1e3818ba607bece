/*
 * Builds Swing dialogs and windows for user interaction. Every confirm and message overload ends
 * in showOptionDialog, and the input overloads end in the six-argument showInputDialog. Both wrap
 * a JOptionPane in a JOptionPaneView, show it through the modal showCustomDialog, and read the
 * pane's value once it returns. The static showCustomFrame and showCustomDialog build a JFrame or
 * JDialog from a CustomView's getters and give the view a new handler bound to that window,
 * registered with InteractionHandlers. When the view's ExitTrigger fires the exit property, the
 * window is hidden, disposed and unregistered.
 */
package de.dortaren.sf.framework.interaction;

import de.dortaren.sf.framework.swing.SwingHelpers;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Ein InteractionHandler zu Benutzerinteraktion über Swing. implementiert alle
 * Methoden des Interfaces und nutzt so ebenso alle Möglichkeiten des
 * <tt>JOptionPane</tt>.
 * 
 */
public class DialogInteractionHandler implements InteractionHandler {
	/**
	 * Owner of the dialogs the instance methods open, and the source of their component
	 * orientation; it may be null, in which case JOptionPane's root frame supplies the
	 * orientation.
	 */
	private Component parentComponent;

	public DialogInteractionHandler(Component parentComponent) {
		this.parentComponent = parentComponent;
	}

	/**
	 * The title comes from the look and feel's OptionPane.titleText entry, and Yes/No/Cancel
	 * buttons are offered.
	 */
	public int showConfirmDialog(Object message) {
		return showConfirmDialog(message, UIManager
				.getString("OptionPane.titleText"),
				JOptionPane.YES_NO_CANCEL_OPTION);
	}

	public int showConfirmDialog(Object message, String title, int optionType) {
		return showConfirmDialog(message, title, optionType,
				JOptionPane.QUESTION_MESSAGE);
	}

	public int showConfirmDialog(Object message, String title, int optionType,
			int messageType) {
		return showConfirmDialog(message, title, optionType, messageType, null);
	}

	public int showConfirmDialog(Object message, String title, int optionType,
			int messageType, Icon icon) {
		// With null options, showOptionDialog returns the pane's Integer value, such as
		// JOptionPane.YES_OPTION, or CLOSED_OPTION.
		return showOptionDialog(message, title, optionType, messageType, icon,
				null, null);
	}

	public String showInputDialog(Object message) {
		return showInputDialog(message, SwingHelpers.getUIString(
				"OptionPane.inputDialogTitle", parentComponent),
				JOptionPane.QUESTION_MESSAGE);
	}

	public String showInputDialog(Object message, String title, int messageType) {
		// With no selection values the pane asks for text, so its input value is a String, or null
		// after Cancel.
		return (String) showInputDialog(message, title, messageType, null,
				null, null);
	}

	public Object showInputDialog(Object message, String title,
			int messageType, Icon icon, Object[] selectionValues,
			Object initialSelectionValue) {
		// Null options make the pane show its standard OK and Cancel buttons.
		JOptionPane pane = new JOptionPane(message, messageType,
				JOptionPane.OK_CANCEL_OPTION, icon, null, null);
		pane.setWantsInput(true);
		pane.setSelectionValues(selectionValues);
		pane.setInitialSelectionValue(initialSelectionValue);
		// Copies the parent's orientation, or the root frame's if there is no parent, so
		// right-to-left layouts match the owner.
		pane.setComponentOrientation((parentComponent == null ? JOptionPane
				.getRootFrame() : parentComponent).getComponentOrientation());

		// The single-argument showCustomDialog is modal, so this blocks until the dialog closes;
		// only then is the input value read.
		showCustomDialog(new JOptionPaneView(pane, title));
		Object value = pane.getInputValue();

		// UNINITIALIZED_VALUE means no input was committed, for example after Cancel, and is
		// reported as null.
		if (value == JOptionPane.UNINITIALIZED_VALUE) {
			return null;
		}
		return value;
	}

	public void showMessageDialog(Object message) {
		showMessageDialog(message, SwingHelpers.getUIString(
				"OptionPane.messageDialogTitle", parentComponent),
				JOptionPane.INFORMATION_MESSAGE);
	}

	public void showMessageDialog(Object message, String title, int messageType) {
		showMessageDialog(message, title, messageType, null);
	}

	public void showMessageDialog(Object message, String title,
			int messageType, Icon icon) {
		showOptionDialog(message, title, JOptionPane.DEFAULT_OPTION,
				messageType, icon, null, null);
	}

	public int showOptionDialog(Object message, String title, int optionType,
			int messageType, Icon icon, Object[] options, Object initialValue) {
		JOptionPane pane = new JOptionPane(message, messageType, optionType,
				icon, options, initialValue);
		pane.setInitialValue(initialValue);
		pane.setComponentOrientation((parentComponent == null ? JOptionPane
				.getRootFrame() : parentComponent).getComponentOrientation());

		showCustomDialog(new JOptionPaneView(pane, title));
		// A null value means the window closed without any button being chosen.
		Object value = pane.getValue();
		if (value == null) {
			return JOptionPane.CLOSED_OPTION;
		}
		// Without custom options the pane's value is an Integer holding the chosen option
		// constant.
		if (options == null) {
			if (value instanceof Integer)
				return ((Integer) value).intValue();
			return JOptionPane.CLOSED_OPTION;
		}
		// With custom options the result is the chosen option's index: for options
		// {"Save","Discard"}, a click on "Discard" returns 1; a value matching no option gives
		// CLOSED_OPTION.
		for (int counter = 0, maxCounter = options.length; counter < maxCounter; counter++) {
			if (value.equals(options[counter]))
				return counter;
		}
		return JOptionPane.CLOSED_OPTION;
	}

	/**
	 * Zeigt eine {@link CustomView} in einem {@link JFrame} an. Der Frame wird
	 * geschlossen, sobald der exitTrigger der view das Property "exit" meldet.
	 */

	public static void showCustomFrame(final CustomView view, final Point location) {
		// Checked before anything is built, because without a trigger the window could never be
		// closed or unregistered.
		if (view.getExitTrigger() == null)
			throw new NullPointerException(
					"the views exitTrigger must not be null");

		final JFrame frame = new JFrame(view.getTitle());
		frame.setResizable(view.isResizable());

		frame.setJMenuBar(view.getMenuBar());
		JComponent contentPane = view.getContentPane();
		if (contentPane != null)
			frame.setContentPane(contentPane);
		JComponent glassPane = view.getGlassPane();
		if (glassPane != null)
			frame.setGlassPane(glassPane);
		ImageIcon imageIcon = view.getImageIcon();
		if (imageIcon != null)
			frame.setIconImage(imageIcon.getImage());
		// A decoration style is set only when the look and feel draws the window decorations; NONE
		// and FRAME are skipped.
		if (JFrame.isDefaultLookAndFeelDecorated()
				&& UIManager.getLookAndFeel().getSupportsWindowDecorations()) {
			int style = view.getWindowDecorationsStyle();
			if (style != JRootPane.NONE &&
					style != JRootPane.FRAME) {
				frame.getRootPane().setWindowDecorationStyle(style);
			}
		}
		frame.getRootPane().setDefaultButton(view.getDefaultButton());

		// The close box only calls doDefaultCloseAction; the window stays open until the view
		// fires its exit trigger.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				view.doDefaultCloseAction();
			}
		});
		InteractionHandler ih;
		// The handler is bound to the frame, so dialogs the view opens are owned by it;
		// registering it lets getCurrentHandler find it from any focused child.
		view.setInteractionHandler(ih = new DialogInteractionHandler(frame));
		InteractionHandlers.registerHandler(frame, ih);
		// On exit the frame is hidden and disposed, the listener removes itself so a reused
		// trigger cannot act on the disposed frame again, and the handler is unregistered.
		view.getExitTrigger().addPropertyChangeListener(ExitTrigger.PROPERTYNAME_EXIT,
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent pce) {
						frame.setVisible(false);
						frame.dispose();
						((ExitTrigger) pce.getSource())
								.removePropertyChangeListener(pce
										.getPropertyName(), this);
						InteractionHandlers.unregisterHandler(frame);
					}
				});
		// set size or pack
		Dimension size = view.getSize();
		// An explicit size from the view takes priority; otherwise the frame is packed to its
		// preferred size.
		if (size != null)
			frame.setSize(size);
		else
			frame.pack();
		if (location != null)
			frame.setLocation(location);
		// Deferred to the event queue so the initial focus is set after the window is shown.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				view.selectInitialComponent();
			}
		});
		// The frame is not modal, so this returns at once and no exit value is reported.
		frame.setVisible(true);

	}

	public int showCustomDialog(CustomView view) {
		return showCustomDialog(view, null);
	};

	public int showCustomDialog(CustomView view, Point offset) {
		return showCustomDialog(view, offset, true);
	};

	public int showCustomDialog(CustomView view, Point offset, boolean modal) {
		return showCustomDialog(parentComponent, view, offset, modal);
	};

	/**
	 * Erstellt einen Dialog für die view auf Basis von
	 * <tt>parentComponent</tt>. Mit <tt>offset</tt> wird er relativ zur
	 * Position des parentComponent verschoben, sonst relativ zu ihm zentriert.
	 * Liefert den Exit-Wert des exitTrigger der view.
	 */

	public static int showCustomDialog(Component parentComponent,
			final CustomView view, Point offset, boolean modal) {
		if (view.getExitTrigger() == null)
			throw new NullPointerException(
					"the views exitTrigger must not be null");

		final JDialog dialog = SwingHelpers.createDialog(parentComponent,
				view.getTitle(), modal);
		dialog.setResizable(view.isResizable());
		dialog.setJMenuBar(view.getMenuBar());
		JComponent contentPane = view.getContentPane();
		if (contentPane != null)
			dialog.setContentPane(contentPane);
		JComponent glassPane = view.getGlassPane();
		if (glassPane != null)
			dialog.setGlassPane(glassPane);
		if (JDialog.isDefaultLookAndFeelDecorated()
				&& UIManager.getLookAndFeel().getSupportsWindowDecorations()) {
			int style = view.getWindowDecorationsStyle();
			if (style != JRootPane.NONE &&
					style != JRootPane.FRAME) {
				dialog.getRootPane().setWindowDecorationStyle(style);
			}
		}
		dialog.getRootPane().setDefaultButton(view.getDefaultButton());
		// As with the frame, closing the window only notifies the view; the exit trigger decides
		// when the dialog really closes.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				view.doDefaultCloseAction();
			}
		});
		InteractionHandler ih;
		view.setInteractionHandler(ih = new DialogInteractionHandler(dialog));
		// Registered under the dialog so nested interactions from inside it resolve to a handler
		// owned by this dialog.
		InteractionHandlers.registerHandler(dialog, ih);
		view.getExitTrigger().addPropertyChangeListener(ExitTrigger.PROPERTYNAME_EXIT,
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent pce) {
						dialog.setVisible(false);
						dialog.dispose();
						((ExitTrigger) pce.getSource())
								.removePropertyChangeListener(pce
										.getPropertyName(), this);
						InteractionHandlers.unregisterHandler(dialog);
					}
				});
		// set size or pack
		Dimension size = view.getSize();
		// Uses the view's size if given, else packs the dialog.
		if (size != null)
			dialog.setSize(size);
		else
			dialog.pack();
		// An offset counts only when there is a parent; otherwise the dialog is centred on the
		// parent, or on the screen when the parent is null.
		if (offset != null && parentComponent != null) {
			// change relative to the parentComponent
			Point location = new Point();
			// Converting the origin (0,0) gives the parent's top-left corner in screen
			// coordinates.
			SwingUtilities.convertPointToScreen(location, parentComponent);
			// The offset is added to the parent's location on the screen. For a parent at
			// (100,50) and an offset of (20,10), the dialog lands at (120,60).
			location.x += offset.x;
			location.y += offset.y;
			dialog.setLocation(location);
		} else
			dialog.setLocationRelativeTo(parentComponent);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				view.selectInitialComponent();
			}
		});
		// When modal, this blocks until the exit listener hides the dialog; when not modal it
		// returns at once.
		dialog.setVisible(true);
		// Returns whatever value the exit trigger holds at this point, which for a non-modal
		// dialog may be read before the view has exited.
		return view.getExitTrigger().getExit();
	}
}
