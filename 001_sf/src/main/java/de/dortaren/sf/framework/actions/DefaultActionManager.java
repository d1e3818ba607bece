package de.dortaren.sf.framework.actions;

import de.dortaren.sf.framework.i18n.ResourceLoader;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Standard implementation of the {@link ActionManager} interface. It allows for
 * some fine grained configuration for example of tooltips.
 */
public class DefaultActionManager implements ActionManager {

	static {
		// Suppress text of accelerators in tooltips. This is done because
		// we add the accelerator text to the tooltips on our own. If we
		// would not do this, tooltips would contain this text twice.
		UIManager.put("ToolTip.hideAccelerator", Boolean.TRUE);
	}

	/**
	 * This flag is shared by every manager and read only while an action is registered. Changing
	 * it affects actions registered afterwards, not existing tooltips.
	 */
	private static boolean appendAcceleratorToToolTip = true;

	private Map actions = new HashMap();

	private ResourceBundle actionBundle;

	private ResourceLoader iconLoader;

	/**
	 * Sets the flag that determines whether accelerators shall be added to
	 * tooltips of actions. If you want to completely remove the display of
	 * accelerators in tooltips, you also have to add the key "hideAccelerator"
	 * to the {@link UIManager}.
	 * 
	 * <pre>
	 * UIManager.put(&quot;ToolTip.hideAccelerator&quot;, Boolean.TRUE);
	 * </pre>
	 * 
	 * @param b if <code>true</code>, accelerators will be appended, else
	 *          not.
	 */
	public static void setAppendAcceleratorToToolTip(boolean b) {
		appendAcceleratorToToolTip = b;
	}

	/**
	 * Gets the value of a flag that determines whether accelerators shall be
	 * added to tooltips of actions registered with this action manager.
	 * 
	 * @return <code>true</code> indicates that accelerators shall be
	 *         appended to tooltips, <code>false</code> indicates that this is
	 *         not wanted.
	 */
	public static boolean getAppendAcceleratorToToolTip() {
		return appendAcceleratorToToolTip;
	}

	public void setActionBundle(ResourceBundle actionBundle) {
		this.actionBundle = actionBundle;
	}

	public ResourceBundle getActionBundle() {
		return actionBundle;
	}

	public void setIconLoader(ResourceLoader iconLoader) {
		this.iconLoader = iconLoader;
	}

	public ResourceLoader getIconLoader() {
		return iconLoader;
	}

	/**
	 * Turns a missing bundle key into null so each optional property can be skipped. actionBundle
	 * must be set; registerAction checks it before the first call.
	 */
	private String getActionProperty(String propertyName) {
		try {
			return actionBundle.getString(propertyName);
		} catch (MissingResourceException mre) {
			return null;
		}
	}

	/**
	 * Registers an action under a given identifier. The action identifier must
	 * be unique, that is, it must be different from the identifiers of all the
	 * actions currently registered. The action identifier is also used as a
	 * template identifier, that is, the properties defining the action are taken
	 * from the action bundle from entries beginning with this action identifier.
	 * 
	 * @param actionID the identifier for the action.
	 * @param action the action that is to be registered. If there is already an
	 *          action with the given identifier, an {@link IllegalStateException}
	 *          will be thrown.
	 * @return the action that was set.
	 */
	public Action registerAction(String actionID, Action action) {
		return registerAction(actionID, actionID, action, false);
	}

	/**
	 * Registers an action under a given identifier. The action identifier must
	 * be unique, that is, it must be different from the identifiers of all the
	 * actions currently registered.
	 * 
	 * @param actionID the identifier for the action.
	 * @param templateID the action template identifier.
	 * @param action the action that is to be registered. If there is already an
	 *          action with the given identifier, an {@link IllegalStateException}
	 *          will be thrown.
	 * @return the action that was set.
	 */
	public Action registerAction(String actionID, String templateID, Action action) {
		return registerAction(actionID, templateID, action, false);
	}

	/**
	 * Registers an action under a given identifier. The action identifier must
	 * be unique, that is, it must be different from the identifiers of all the
	 * actions currently registered, unless the <code>replaceExisting</code>
	 * parameter is set to <code>true</code> This allows for reconfiguration of
	 * actions that have been registered already. The template identifier must
	 * reference an action definition in the action bundle with the entries:
	 * <p>
	 * <table border="0" cellspacing="1" cellpadding="5">
	 * <tr>
	 * <td align="left" valign="top"><code><I>templateID</I>.label </code></td>
	 * <td align="left" valign="top">The label text for the action. An ampersand
	 * (&amp;) before a character will define the mnemonic of the action.</td>
	 * </tr>
	 * <tr>
	 * <td align="left" valign="top"><code><I>templateID</I>.icon </code></td>
	 * <td align="left" valign="top">The small icon for the action. </td>
	 * </tr>
	 * <tr>
	 * <td align="left" valign="top"><code><I>templateID</I>.accelerator
	 * </code></td>
	 * <td align="left" valign="top">A keystroke string that is used to create a
	 * keystroke for the action. This string is passed as an argument to
	 * {@link KeyStroke#getKeyStroke(String)}.</td>
	 * </tr>
	 * <tr>
	 * <td align="left" valign="top"><code><I>templateID</I>.tooltip </code></td>
	 * <td align="left" valign="top">The tooltip text for the action.</td>
	 * </tr>
	 * <tr>
	 * <td align="left" valign="top"><code><I>templateID</I>.helptext </code></td>
	 * <td align="left" valign="top">The help text for the action.</td>
	 * </tr>
	 * <tr>
	 * <td align="left" valign="top"><code><I>templateID</I>.editControl </code></td>
	 * <td align="left" valign="top">The edit control mode. Can be one of
	 * <code>OFF</code>, <code>LOW</code>, or <code>HIGH</code>.</td>
	 * </tr>
	 * </table>
	 * 
	 * @param actionID The identifier under which the action is accessible. The
	 *          action ID must be unique and must not be known by another action.
	 * @param templateID The ID of the action template that is used to configure
	 *          the action.
	 * @param action The action that is to be registered. If there is already an
	 *          action with the given identifier, an {@link IllegalStateException}
	 *          will be thrown.
	 * @param replaceExisting if <code>true</code>, an already registered action
	 *          with the same identifier may be replaced.
	 * @return the action that was set.
	 */
	public Action registerAction(String actionID,
															 String templateID,
															 Action action,
															 boolean replaceExisting) {
		// The duplicate check runs before anything is stored, so a rejected registration leaves
		// the map unchanged. With replaceExisting the old action is dropped from the map but keeps
		// its configuration.
		if (!replaceExisting && actions.get(actionID) != null) {
			throw new IllegalStateException("action with id \"" + actionID
																			+ "\" already exists");
		}
		// The action is stored before it is configured. Without a bundle it stays registered but
		// gets no name, icon, accelerator or tooltip.
		actions.put(actionID, action);
		if (actionBundle == null) {
			LOGGER.warning("missing properties for action with id \""
										 + templateID + "\"");
			return action;
		}
		String label = getActionProperty(templateID + ".label");
		if (label != null) {
			// Cope with mnemonics. Mnemonics are defined by writing an amersand
			// before the desired mnemonic character in the string. A doubled
			// ampersand stands for a literal one.
			for (int i = 0; i < label.length() - 1; ++i) {
				if (label.charAt(i) == '&') {
					label = label.substring(0, i) + label.substring(i + 1);
					char c = label.charAt(i);
					if (c != '&') {
						// The value is uppercase because the mnemonic is a key code, and the VK_
						// codes for letters equal the uppercase characters.
						action.putValue(Action.MNEMONIC_KEY, new Integer(Character.toUpperCase(c)));
						// This is an index into the stripped label. MenuBuilder and ToolBarBuilder
						// use it so the underline falls on the marked occurrence rather than the
						// first matching character.
						action.putValue(DISPLAYED_MNEMONIC_INDEX, new Integer(i));
						break;
					}
				}
			}
			action.putValue(Action.NAME, label);
		} else {
			LOGGER.warning("missing label for action with id \""
										 + templateID + "\"");
		}
		String icon = getActionProperty(templateID + ".icon");
		if (icon != null) {
			// Falls back to the shared default loader when no icon loader has been set.
			ImageIcon ii = (iconLoader != null ? iconLoader
																				: ResourceLoader.getLoader()).
																				 getImageIcon(icon);
			if (ii != null) {
				action.putValue(Action.SMALL_ICON, ii);
			} else {
				LOGGER.warning("cannot load icon for action with id \""
											 + templateID + "\"");
			}
		}
		String accelerator = getActionProperty(templateID + ".accelerator");
		// Declared outside the block for the tooltip step. It stays null when the accelerator is
		// absent or cannot be parsed, and then nothing is appended.
		KeyStroke ks = null;
		if (accelerator != null) {
			ks = KeyStroke.getKeyStroke(accelerator);
			if (ks != null) {
				action.putValue(Action.ACCELERATOR_KEY, ks);
			} else {
				LOGGER.warning("cannot create accelerator for action with id \""
											 + templateID + "\"");
			}
		}
		String tooltip = getActionProperty(templateID + ".tooltip");
		// The accelerator is appended even when there is no tooltip entry. With tooltip "Save" and
		// accelerator "ctrl S" the result is like "Save (Ctrl+S)", or just "(Ctrl+S)" without an
		// entry.
		if (appendAcceleratorToToolTip && ks != null) {
			// Append the accelerator to the tooltip of the button
			if (tooltip != null) {
				tooltip = tooltip + " (" + getAcceleratorText(ks) + ")";
			} else {
				tooltip = "(" + getAcceleratorText(ks) + ")";
			}
		}
		if (tooltip != null) {
			action.putValue(Action.SHORT_DESCRIPTION, tooltip);
		}
		String helptext = getActionProperty(templateID + ".helptext");
		if (helptext != null) {
			action.putValue(Action.LONG_DESCRIPTION, helptext);
		}
		// Matched case-insensitively against off, low and high, mapped to OFF, LOW and HIGH from
		// ActionManager. Any other value is logged and the property stays unset.
		String editControl = getActionProperty(templateID + ".editControl");
		if (editControl != null) {
			if ("off".equalsIgnoreCase(editControl)) {
				action.putValue(EDIT_CONTROL, OFF);
			} else if ("low".equalsIgnoreCase(editControl)) {
				action.putValue(EDIT_CONTROL, LOW);
			} else if ("high".equalsIgnoreCase(editControl)) {
				action.putValue(EDIT_CONTROL, HIGH);
			} else {
				LOGGER.warning("cannot set edit control for action with id \""
											 + templateID + "\"");
			}
		}
		return action;
	}

	/**
	 * Removes an action from this action manager.
	 * 
	 * @param actionID The identifier under which the action is accessible.
	 * @return the removed action, or <code>null</code> if there was no action
	 *         with the given identifier.
	 */
	public Action unregisterAction(String actionID) {
		return (Action)actions.remove(actionID);
	}

	/**
	 * Retrieves an action from this action manager.
	 * 
	 * @param actionID The identifier under which the action is accessible.
	 * @return the action if it is currently registered under the given
	 *         identifier, <code>null</code> else.
	 */
	public Action getAction(String actionID) {
		return (Action)actions.get(actionID);
	}

	/**
	 * Sets the enabled state of an action.
	 * 
	 * @param actionID The identifier under which the action is accessible.
	 * @param enable <code>true</code> if the action shall be enabled,
	 *          <code>false</code> else.
	 */
	public void setEnabled(String actionID, boolean enable) {
		Action action = getAction(actionID);
		if (action != null) {
			action.setEnabled(enable);
		}
	}

	/**
	 * Retrieves the enabled state of an action.
	 * 
	 * @param actionID The identifier under which the action is accessible.
	 * @return <code>true</code> if the action is registered under the given
	 *         identifier and enabled, <code>false</code> else.
	 */
	public boolean isEnabled(String actionID) {
		Action action = getAction(actionID);
		if (action != null) {
			return action.isEnabled();
		}
		return false;
	}

	/**
	 * Invokes an action. Calling this method is equivalent to retrieving the
	 * action from the action manager and calling its
	 * {@link Action#actionPerformed(java.awt.event.ActionEvent)} method directly.
	 * 
	 * @param actionID The identifier under which the action is accessible.
	 * @param event the action event that is passed to the
	 *          {@link Action#actionPerformed(java.awt.event.ActionEvent)} method.
	 */
	public void actionPerformed(String actionID, ActionEvent event) {
		Action action = getAction(actionID);
		if (action != null) {
			action.actionPerformed(event);
		}
	}

	/**
	 * Returns a text representation of the keystroke defined by an action
	 * accelerator. The returned text does not have any "framework" mnemonics to
	 * indicate parts of the resulting string that shall be highlighted.
	 * 
	 * @param ks the keystroke that is to be converted to a string.
	 * @return a string representation of the keystroke, as if it is to be
	 *         displayed in a GUI component.
	 */
	public static String getAcceleratorText(KeyStroke ks) {
		// Stays null for a null keystroke.
		String acceleratorText = null;
		if (ks != null) {
			int modifiers = ks.getModifiers();
			// Only a keystroke with modifiers gets a modifier prefix and delimiter; a plain F5
			// yields just the key text.
			if (modifiers > 0) {
				acceleratorText = KeyEvent.getKeyModifiersText(modifiers);
				// Uses the look and feel's menu delimiter so tooltips match the accelerators shown
				// in menus, with "+" when none is defined.
				String acceleratorDelimiter =
						UIManager.getString("MenuItem.acceleratorDelimiter");
				if (acceleratorDelimiter == null) {
					acceleratorDelimiter = "+";
				}
				acceleratorText += acceleratorDelimiter;
			} else {
				acceleratorText = "";
			}
			int keyCode = ks.getKeyCode();
			// Keystrokes for typed characters, such as "typed a", have no key code, so the
			// character itself is shown.
			if (keyCode != KeyEvent.VK_UNDEFINED) {
				acceleratorText += KeyEvent.getKeyText(keyCode);
			} else {
				acceleratorText += ks.getKeyChar();
			}
		}
		return acceleratorText;
	}

	/** The LOGGER used by this class. */
	protected static final Logger LOGGER =
			Logger.getLogger("de.dortaren.sf.framework.actions.ActionManager");
}
