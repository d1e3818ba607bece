package de.dortaren.sf.framework.actions;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * A helper class that adds buttons to a tool bar.
 */
public class ToolBarBuilder {

	/**
	 * Constant that indicates that only the text of tool bar actions is to be
	 * shown. Note that if an action has no text, no text will be shown, also if
	 * this constant is specified.
	 */
	public static final byte SHOW_TEXT = 1;

	/**
	 * Constant that indicates that only the icon of tool bar actions is to be
	 * shown. Note that if an action has no icon, no icon will be shown, also if
	 * this constant is specified.
	 */
	public static final byte SHOW_ICON = 2;

	/**
	 * Constant that indicates that both text and icon of tool bar actions are to
	 * be shown. Note that if an action has no text or icon, they will simply not
	 * be shown, also if this constant is specified.
	 */
	public static final byte SHOW_TEXT_AND_ICON = 3;

	/**
	 * Constant that indicates that either text or icon of tool bar actions are to
	 * be shown depending on whether the action has an icon. If the action has an
	 * icon, only the icon will be shown, the text will be hidden, else the icon
	 * will not be shown and the text will be visible instead.
	 */
	public static final byte SHOW_TEXT_OR_ICON = 4;

	/**
	 * Shared by all builders and read in addAction, so a change affects only buttons added
	 * afterwards.
	 */
	private static byte buttonStyle = SHOW_TEXT_OR_ICON;

	/**
	 * Sets the style that is used for all buttons added to a tool bar.
	 * 
	 * @param style The style. Must be one of the constants
	 *          {@link #SHOW_TEXT},                {@link #SHOW_ICON},
	 *          {@link #SHOW_TEXT_AND_ICON}, or {@link #SHOW_TEXT_OR_ICON}.
	 * @throws IllegalArgumentException if style does not specify a valid button
	 *           style.
	 */
	public static void setButtonStyle(byte style) {
		// The constants run from 1 to 4 without gaps, so a range check is enough.
		if (style < SHOW_TEXT || style > SHOW_TEXT_OR_ICON) {
			throw new IllegalArgumentException("style must be one of SHOW_TEXT, "
																				 + "SHOW_ICON, SHOW_TEXT_AND_ICON, or "
																				 + "SHOW_TEXT_OR_ICON");
		}
		buttonStyle = style;
	}

	/**
	 * Gets the style that is used for all buttons added to a tool bar.
	 * 
	 * @return The style.
	 */
	public static byte getButtonStyle() {
		return buttonStyle;
	}

	private static boolean mnemonicsEnabled = false;

	/**
	 * Sets the flag that determines whether mnemonics are displayed in buttons.
	 * 
	 * @param b if <code>true</code>, mnemonics are displayed.
	 */
	public static void setMnemonicsEnabled(boolean b) {
		mnemonicsEnabled = b;
	}

	/**
	 * Gets the value of a flag that determines whether mnemonics are displayed in
	 * buttons.
	 * 
	 * @return <code>true</code> indicates that they are displayed. The default
	 *         is <code>false</code>.
	 */
	public static boolean getMnemonicsEnabled() {
		return mnemonicsEnabled;
	}

	private ActionManager actionManager;

	private JToolBar toolBar;

	/**
	 * Creates a new tool bar builder for the given action manager. This
	 * constructor will internally call
	 * {@link #ToolBarBuilder(ActionManager, JToolBar)} with a new
	 * {@link JToolBar} as <code>toolBar</code> parameter. 
	 * 
	 * @param actionManager the action manager containing the actions.
	 * @throws NullPointerException if actionManager is <code>null</code>.
	 */
	public ToolBarBuilder(ActionManager actionManager) {
		this(actionManager, new JToolBar());
	}

	/**
	 * Creates a new tool bar builder for the given action manager using the
	 * specified tool bar for incorporating the action buttons. This constructor
	 * can be used inside others like that (with <code>actionManager</code>
	 * obtaining a non-<code>null</code> value):
	 * 
	 * <pre>
	 *   public MyExtendedPanel(ActionManager actionManager, <i>etc.</i>) {
	 *     JToolBar toolBar = new JToolBar();
	 *     ToolBarBuilder tbb = new ToolBarBuilder(actionManager, toolBar);
	 *     tbb.addAction(&quot;action1&quot;);
	 *     tbb.addAction(&quot;action2&quot;);
	 *     : :
	 *     panel.add(toolBar);
	 *     panel.add(buildMainContent(<i>etc.</i>));
	 *     : :
	 * </pre>
	 * 
	 * @param actionManager the action manager containing the actions. This
	 *          parameter must not be <code>null</code>.
	 * @param toolBar the tool bar that is to be configured. This parameter must
	 *          not be <code>null</code>.
	 * @throws NullPointerException if either actionManager or toolBar is
	 *           <code>null</code>.
	 */
	public ToolBarBuilder(ActionManager actionManager, JToolBar toolBar) {
		if (actionManager == null) {
			throw new NullPointerException("actionManager must not be null");
		}
		if (toolBar == null) {
			throw new NullPointerException("toolBar must not be null");
		}
		this.actionManager = actionManager;
		this.toolBar = toolBar;
	}

	/**
	 * Returns the action manager used by this tool bar builder.
	 * 
	 * @return the action manager.
	 */
	public ActionManager getActionManager() {
		return actionManager;
	}

	/**
	 * Returns the tool bar constructed or configured by this builder.
	 * 
	 * @return the tool bar.
	 */
	public JToolBar getToolBar() {
		return toolBar;
	}

	/**
	 * Adds a button to the tool bar. If the action with the specified identifier
	 * does not exist, an {@link IllegalStateException} is thrown.
	 * 
	 * @param actionID the action identifier.
	 * @return a reference to the button.
	 */
	public JButton addAction(String actionID) {
		return addAction(actionID, null);
	}

	/**
	 * Adds a button to the tool bar. If <code>panel_or_dialog</code> is not
	 * <code>null</code>, its input and action map are enhanced with the knowledge
	 * about the key stroke associated with the action specified by
	 * <code>actionID</code>. This way, the action is executed also when the
	 * focus is not within the button of the inserted tool bar action, but for
	 * example in some edit control.
	 * <p>
	 * If the action with the specified identifier does not exist, an
	 * {@link IllegalStateException} is thrown.
	 * 
	 * @param actionID the action identifier.
	 * @param panel_or_dialog a panel or dialog application for which the key
	 *        stroke is activated.
	 * @return a reference to the button.
	 */
	public JButton addAction(String actionID, JComponent panel_or_dialog) {
		Action action = actionManager.getAction(actionID);
		if (action == null) {
			throw new IllegalStateException("action with id \"" + actionID
																			+ "\" does not exist");
		}
		// JToolBar.add creates a button that hides the action's text. The next two lines undo this
		// so the button style decides what is shown.
		JButton button = toolBar.add(action);
		configureRolloverButton(button);
		button.putClientProperty("hideActionText", null);
		button.setText((String)action.getValue(Action.NAME));
		// SHOW_TEXT_OR_ICON (4) sets neither bit 1 nor bit 2, so the mask tests below would strip
		// both text and icon; it needs its own branch. The masks work for 1, 2 and 3, which is
		// SHOW_TEXT | SHOW_ICON.
		if (buttonStyle == SHOW_TEXT_OR_ICON) {
			if (button.getIcon() != null) {
				button.setText(null);
			}
		} else {
			if ((buttonStyle & SHOW_TEXT) == 0) {
				button.setText(null);
			}
			if ((buttonStyle & SHOW_ICON) == 0) {
				button.setIcon(null);
			}
		}
		if (mnemonicsEnabled) {
			Integer displayedMnemonic = (Integer)action.getValue(ActionManager.DISPLAYED_MNEMONIC_INDEX);
			if (displayedMnemonic != null && button.getText() != null)
				button.setDisplayedMnemonicIndex(displayedMnemonic.intValue());				
		} else {
			// Clears the mnemonic taken from the action, so Alt plus the key does not press the
			// button and no letter is underlined.
			button.setMnemonic(0);
		}
		// Buttons do not act on ACCELERATOR_KEY themselves, so without a key binding the
		// accelerator would only be shown in the tooltip.
		KeyStroke ks = (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
		if (ks != null) {
			if (panel_or_dialog != null) {
				// Works while focus is anywhere inside panel_or_dialog. The action ID is the
				// action map key, and a later binding of the same keystroke on this component
				// replaces this one.
				panel_or_dialog.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ks, actionID);
				panel_or_dialog.getActionMap().put(actionID, action);
			} else {
				// Works anywhere in the window that contains the button.
				button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, actionID);
				button.getActionMap().put(actionID, action);
			}
		}
		return button;
	}

	/**
	 * Adds a separator to the tool bar.
	 */
	public void addSeparator() {
		toolBar.addSeparator();
	}

	/**
	 * Adds a separator to the tool bar.
	 * 
	 * @param size the size of the separator.
	 */
	public void addSeparator(Dimension size) {
		toolBar.addSeparator(size);
	}


	/**
	 * Holds the hover and focus state of a single button. configureRolloverButton creates one
	 * instance per button, since a shared listener would mix the states of several buttons.
	 */
	public static class RolloverButtonListener
			implements FocusListener, MouseListener {

		boolean hasFocus;
		boolean hasMouse;

		public void focusGained(FocusEvent e) {
			// Temporary focus changes, such as a popup opening or the window losing focus, leave
			// the rollover state unchanged.
			if (!e.isTemporary()) {
				hasFocus = true;
				updateButton((AbstractButton)e.getSource());
			}
		}
		
		public void focusLost(FocusEvent e) {
			if (!e.isTemporary()) {
				hasFocus = false;
				updateButton((AbstractButton)e.getSource());
			}
		}
		
		public void mouseClicked(MouseEvent e) {
		  // nothing to do.
		}
		
		public void mouseEntered(MouseEvent e) {
			hasMouse = true;
			updateButton((AbstractButton)e.getSource());
		}
		
		public void mouseExited(MouseEvent e) {
			hasMouse = false;
			updateButton((AbstractButton)e.getSource());
		}
		
		public void mousePressed(MouseEvent e) {
		  // nothing to do.
		}
		
		public void mouseReleased(MouseEvent e) {
		  // nothing to do.
		}
		
		private void updateButton(AbstractButton b) {
			// The button is highlighted while focused or hovered, but only if it allows rollover.
			b.getModel().setRollover(b.isRolloverEnabled() && (hasFocus || hasMouse));
		}
	}

	/**
	 * Configures a button so that it shows its rollover state while it has the
	 * focus or the mouse cursor is inside of it.
	 * 
	 * @param button the button that is to be configured.
	 */
	public static void configureRolloverButton(AbstractButton button) {
		RolloverButtonListener listener = new RolloverButtonListener();
		button.addFocusListener(listener);
		button.addMouseListener(listener);
		// The rollover highlight already marks the focused button, so the focus ring is not
		// painted as well.
		button.setFocusPainted(false);
	}

	/**
	 * Creates a tool bar out of a specification string. The specification string
	 * is assumed to filled with entries of the from <i>action_id</i>, separated
	 * by spaces. A '|' entry defines a separator. Example:
	 * <code>copyAction selectAllAction | undoAction redoAction | findAction</code> 
	 * 
	 * @param actionManager the action manager containing the actions.
	 * @param toolBarEntries the tool bar entries definition string as described
	 *          above.
	 * @return the tool bar as a {@link JToolBar} object.
	 */
	public static JToolBar createToolBar(ActionManager actionManager,
																			 String toolBarEntries) {
		JToolBar toolBar = new JToolBar();
		toolBar.setRollover(true);
		// Neither the tool bar nor its buttons take focus, so clicking a button leaves focus in
		// the edit component, which is where EditController.terminateEditing looks.
		toolBar.setFocusable(false);
		ToolBarBuilder tbb = new ToolBarBuilder(actionManager, toolBar);
		StringTokenizer st = new StringTokenizer(toolBarEntries);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if ("|".equals(token)) {
				tbb.addSeparator();
			} else {
				JButton button = tbb.addAction(token);
				button.setFocusable(false);
			}
		}
		return toolBar;
	}


	/**
	 * Shared by every local tool bar and its buttons.
	 */
	private final static Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);
	private final static Insets EMPTY_INSETS = new Insets(0, 0, 0, 0);

	/**
	 * Builds a compact tool bar for a panel or dialog with no border, no floating and zero button
	 * margins. Null or "|" entries become separators, and accelerators are bound on
	 * panel_or_dialog when it is not null. Unlike createToolBar, the buttons stay focusable.
	 */
	public static JToolBar createLocalToolBar(ActionManager actionManager,
																	 					String[] actionIDs,
																		 				final JComponent panel_or_dialog) {
		JToolBar toolBar = new JToolBar();
		toolBar.setBorder(EMPTY_BORDER);
		toolBar.setRollover(true);
		toolBar.setFloatable(false);

		ToolBarBuilder tbb = new ToolBarBuilder(actionManager, toolBar);
		for (int i = 0; i < actionIDs.length; ++i) {
			if (actionIDs[i] == null || "|".equals(actionIDs[i])) {
				tbb.addSeparator();
			} else {
				JButton button = tbb.addAction(actionIDs[i], panel_or_dialog);
				button.setMargin(EMPTY_INSETS);
			}
		}
		return toolBar;
	}

}
