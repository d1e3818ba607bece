/*
 * Builds panels of buttons from actions that an ActionManager looks up by id. The panels are laid
 * out by ButtonBarLayout using the constraint strings "button", "strut" and "glue". Two static
 * settings, buttonStyle and mnemonicsEnabled, are read each time a button is added, so a change
 * affects every builder but only buttons created afterwards. createButtonBar reads a
 * whitespace-separated spec where "-", "+" and "~" insert gaps or glue, and colons mark the
 * default button and the Escape action. createLocalButtonBar takes an array instead and binds
 * accelerators to a given content component.
 */
package de.dortaren.sf.framework.actions;

import de.dortaren.sf.framework.swing.ButtonBarLayout;

import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class ButtonBarBuilder {

	/**
	 * SHOW_TEXT_AND_ICON equals SHOW_TEXT | SHOW_ICON, so addAction can test bits.
	 * SHOW_TEXT_OR_ICON is handled as a separate case.
	 */
	public static final byte SHOW_TEXT = 1;
	public static final byte SHOW_ICON = 2;
	public static final byte SHOW_TEXT_AND_ICON = 3;
	public static final byte SHOW_TEXT_OR_ICON = 4;

	private static byte buttonStyle = SHOW_TEXT_OR_ICON;

	public static void setButtonStyle(byte style) {
		// Only the values 1 to 4 are accepted.
		if (style < SHOW_TEXT || style > SHOW_TEXT_OR_ICON) {
			throw new IllegalArgumentException(
					"style must be one of "
							+ "SHOW_TEXT, SHOW_ICON, SHOW_TEXT_AND_ICON, or SHOW_TEXT_OR_ICON");
		} else {
			buttonStyle = style;
		}
	}

	public static byte getButtonStyle() {
		return buttonStyle;
	}

	/**
	 * When mnemonics are off, addAction clears any mnemonic the action set on the button.
	 */
	private static boolean mnemonicsEnabled = false;

	public static void setMnemonicsEnabled(boolean b) {
		mnemonicsEnabled = b;
	}

	public static boolean getMnemonicsEnabled() {
		return mnemonicsEnabled;
	}

	private static final int MIN_BUTTON_WIDTH = 75;
	private static final int MIN_BUTTON_HEIGHT = 0;
	/**
	 * Gap sizes are strut lengths in pixels; the width is used in horizontal bars and the height
	 * in vertical ones.
	 */
	private static final int RELATED_GAP_WIDTH = 7;
	private static final int RELATED_GAP_HEIGHT = 6;
	private static final int UNRELATED_GAP_WIDTH = 14;
	private static final int UNRELATED_GAP_HEIGHT = 12;

	private ActionManager actionManager;
	private JPanel panel;
	private boolean horizontal;

	public ButtonBarBuilder(ActionManager actionManager) {
		// The null layout is replaced at once by the ButtonBarLayout that the main constructor
		// installs.
		this(actionManager, new JPanel(null));
	}

	public ButtonBarBuilder(ActionManager actionManager, JPanel panel) {
		this(actionManager, panel, true);
	}

	public ButtonBarBuilder(ActionManager actionManager, boolean horizontal) {
		this(actionManager, new JPanel(null), horizontal);
	}

	public ButtonBarBuilder(ActionManager actionManager, JPanel panel,
			boolean horizontal) {
		if (actionManager == null)
			throw new NullPointerException("actionManager must not be null");
		if (panel == null)
			throw new NullPointerException("panel must not be null");
		this.actionManager = actionManager;
		this.panel = panel;
		this.horizontal = horizontal;
		// Any layout already on a supplied panel is overwritten.
		panel.setLayout(new ButtonBarLayout(horizontal, MIN_BUTTON_WIDTH,
				MIN_BUTTON_HEIGHT));
	}

	public ActionManager getActionManager() {
		return actionManager;
	}

	public JPanel getPanel() {
		return panel;
	}

	public JButton addAction(String actionID) {
		return addAction(actionID, null);
	}

	public JButton addAction(String actionID, JComponent content) {
		Action action = actionManager.getAction(actionID);
		// Unregistered ids fail fast instead of adding an empty button.
		if (action == null) {
			throw new IllegalStateException("action with id \"" + actionID
					+ "\" does not exist");
		}
		JButton result = new JButton(action);
		panel.add(result, "button");
		// With SHOW_TEXT_OR_ICON, the icon is dropped only when the action gives text; a text-less
		// action keeps its icon.
		if (buttonStyle == SHOW_TEXT_OR_ICON) {
			if (result.getText() != null)
				result.setIcon(null);
		} else {
			// For SHOW_ICON (2), 2 & 1 is 0, so the text is removed, and 2 & 2 is not 0, so the
			// icon stays.
			if ((buttonStyle & SHOW_TEXT) == 0)
				result.setText(null);
			if ((buttonStyle & SHOW_ICON) == 0)
				result.setIcon(null);
		}
		if (mnemonicsEnabled) {
			Integer displayedMnemonicIndex = (Integer) action
					.getValue(ActionManager.DISPLAYED_MNEMONIC_INDEX);
			// The index is applied only when the button still shows text.
			if (displayedMnemonicIndex != null && result.getText() != null)
				result.setDisplayedMnemonicIndex(displayedMnemonicIndex
						.intValue());
		} else {
			result.setMnemonic(0);
		}
		// Register the accelerator on the content if given, otherwise on the window
		KeyStroke ks = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
		if (ks != null) {
			if (content != null) {
				// This binding fires only while focus is inside content, so the same keystroke can
				// act differently in different local bars.
				content.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ks, actionID);
				content.getActionMap().put(actionID, action);
			} else {
				result.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks,
						actionID);
				result.getActionMap().put(actionID, action);
			}
		}
		return result;
	}

	public void addRelatedGap() {
		if (horizontal) {
			panel.add(Box.createHorizontalStrut(RELATED_GAP_WIDTH), "strut");
		} else {
			panel.add(Box.createVerticalStrut(RELATED_GAP_HEIGHT), "strut");
		}
	}

	public void addUnrelatedGap() {
		if (horizontal) {
			panel.add(Box.createHorizontalStrut(UNRELATED_GAP_WIDTH), "strut");
		} else {
			panel.add(Box.createVerticalStrut(UNRELATED_GAP_HEIGHT), "strut");
		}
	}

	/**
	 * In a vertical bar, the width argument is used as the strut height.
	 */
	public void addStrut(int width) {
		if (horizontal) {
			panel.add(Box.createHorizontalStrut(width), "strut");
		} else {
			panel.add(Box.createVerticalStrut(width), "strut");
		}
	}

	public void addGlue() {
		if (horizontal) {
			panel.add(Box.createHorizontalGlue(), "glue");
		} else {
			panel.add(Box.createVerticalGlue(), "glue");
		}
	}

	private static final Border DEFAULT_BORDER = new javax.swing.border.EmptyBorder(
			10, 10, 10, 10);

	public static JPanel createButtonBar(ActionManager actionManager,
			String actionKeys) {
		JPanel result = new JPanel(null);
		result.setBorder(DEFAULT_BORDER);
		ButtonBarBuilder builder = new ButtonBarBuilder(actionManager, result);
		// Tokens are split on whitespace. For example, ":ok cancel: - help" adds ok as the default
		// button, cancel bound to Escape, a related gap, and then help.
		StringTokenizer st = new StringTokenizer(actionKeys);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if ("-".equals(token)) {
				builder.addRelatedGap();
			} else if ("+".equals(token)) {
				builder.addUnrelatedGap();
			} else if ("~".equals(token)) {
				builder.addGlue();
			} else {
				boolean defaultButton = false;
				boolean defaultCloseAction = false;
				// Both markers may appear on one token, as in ":close:", which makes one button
				// both the default button and the close action.
				if (token.startsWith(":")) {
					token = token.substring(1); // Remove leading colon
					defaultButton = true;
				}
				if (token.endsWith(":")) {
					token = token.substring(0, token.length() - 1); // Remove
																	// trailing
																	// colon
					defaultCloseAction = true;
				}
				JButton button = builder.addAction(token);
				if (defaultButton)
					result.putClientProperty("framework.defaultButton", button);
				if (defaultCloseAction) {
					Action action = button.getAction();
					// Escape is bound window-wide on the button, under the id with its colon
					// already removed.
					button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
							KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
							token);
					button.getActionMap().put(token, action);
					result.putClientProperty("framework.defaultCloseAction", action);
				}
			}
		}
		return result;
	}

	public static JPanel createLocalButtonBar(ActionManager actionManager,
			String[] actionIDs, JComponent content) {
		JPanel result = new JPanel(null);
		ButtonBarBuilder builder = new ButtonBarBuilder(actionManager, result);
		for (int i = 0; i < actionIDs.length; i++) {
			// A null entry is treated like "-", giving a related gap.
			if (actionIDs[i] == null || "-".equals(actionIDs[i])) {
				builder.addRelatedGap();
			} else if ("+".equals(actionIDs[i])) {
				builder.addUnrelatedGap();
			} else if ("~".equals(actionIDs[i])) {
				builder.addGlue();
			} else {
				// Passing content makes accelerators work only while focus is inside that
				// component.
				builder.addAction(actionIDs[i], content);
			}
		}
		return result;
	}

}
