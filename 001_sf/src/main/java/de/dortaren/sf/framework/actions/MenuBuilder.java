package de.dortaren.sf.framework.actions;

import java.util.Stack;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * A helper class that adds menu items to a menu tree.
 */
public class MenuBuilder {

	private static boolean iconsHidden = false;

	/**
	 * Tooltips are hidden by default and icons are shown. Both flags are shared by all builders
	 * and read when an item is added.
	 */
	private static boolean toolTipsHidden = true;

	/**
	 * Sets the flag that determines whether icons of action items are hidden.
	 * 
	 * @param b if <code>true</code>, icons are not displayed, else they are
	 *          displayed.
	 */
	public static void setIconsHidden(boolean b) {
		iconsHidden = b;
	}

	/**
	 * Gets the value of a flag that determines whether icons of action items are
	 * hidden.
	 * 
	 * @return <code>true</code> indicates that they are not displayed.
	 */
	public static boolean getIconsHidden() {
		return iconsHidden;
	}

	/**
	 * Sets the flag that determines whether ToolTips of action items are hidden.
	 * The default is <code>true</code>.
	 * 
	 * @param b if <code>true</code>, ToolTips are not displayed, else they
	 *          are displayed.
	 */
	public static void setToolTipsHidden(boolean b) {
		toolTipsHidden = b;
	}

	/**
	 * Gets the value of a flag that determines whether ToolTips of action items
	 * are hidden.
	 * 
	 * @return <code>true</code> indicates that they are not displayed.
	 */
	public static boolean getToolTipsHidden() {
		return toolTipsHidden;
	}

	private ActionManager actionManager;

	private JMenu menu;

	/**
	 * Creates a new menu builder for the given action manager. This constructor
	 * will internally call {@link #MenuBuilder(ActionManager, JMenu)} with a new
	 * {@link JMenu} as <code>menu</code> parameter.
	 * 
	 * @param actionManager the action manager containing the actions.
	 * @throws NullPointerException if actionManager is <code>null</code>.
	 */
	public MenuBuilder(ActionManager actionManager) {
		// The new menu has no text until setProperties gives it an action.
		this(actionManager, new JMenu());
	}

	/**
	 * Creates a new menu builder for the given action manager using the
	 * specified menu for incorporating the action items. This constructor can
	 * be used inside others like that (with <code>actionManager</code>
	 * obtaining a non-<code>null</code> value):
	 * 
	 * <pre>
	 *   public MySpecialMenu(ActionManager actionManager) {
	 *     super(&quot;specialMenuID&quot;);
	 *     MenuBuilder mb = new MenuBuilder(actionManager, this);
	 *     mb.addAction(&quot;action1&quot;);
	 *     mb.addAction(&quot;action2&quot;);
	 *     : :
	 *     mb.addSeparator();
	 *     : :
	 *   }
	 * </pre>
	 * 
	 * @param actionManager the action manager containing the actions. This
	 *          parameter must not be <code>null</code>.
	 * @param menu the menu that is to be configured. This parameter must not be
	 *          <code>null</code>.
	 * @throws NullPointerException if either actionManager or menu is
	 *           <code>null</code>.
	 */
	public MenuBuilder(ActionManager actionManager, JMenu menu) {
		if (actionManager == null) {
			throw new NullPointerException("actionManager must not be null");
		}
		if (menu == null) {
			throw new NullPointerException("menu must not be null");
		}
		this.actionManager = actionManager;
		this.menu = menu;
	}

	/**
	 * Returns the action manager used by this menu builder.
	 * 
	 * @return the action manager.
	 */
	public ActionManager getActionManager() {
		return actionManager;
	}

	/**
	 * Returns the menu constructed or configured by this builder.
	 * 
	 * @return the menu.
	 */
	public JMenu getMenu() {
		return menu;
	}

	/**
	 * Configures the menu from an action registered with the action manager.
	 * 
	 * @param actionID the action identifier.
	 */
	public void setProperties(String actionID) {
		Action action = actionManager.getAction(actionID);
		if (action == null) {
			throw new IllegalStateException("action with id \"" + actionID
																			+ "\" does not exist");
		}
		// The menu takes its text, icon, mnemonic and enabled state from the action.
		menu.setAction(action);
	}

	/**
	 * Adds an item to the menu tree. If the action with the specified identifier
	 * does not exist, an {@link IllegalStateException} is thrown.
	 * 
	 * @param actionID the action identifier.
	 * @return a reference to the menu item.
	 */
	public JMenuItem addAction(String actionID) {
		Action action = actionManager.getAction(actionID);
		if (action == null) {
			throw new IllegalStateException("action with id \"" + actionID
																			+ "\" does not exist");
		}
		JMenuItem item = menu.add(action);
		if (iconsHidden) {
			item.setIcon(null);
		}
		if (toolTipsHidden) {
			item.setToolTipText(null);
		}
		
		// Without this index Swing underlines the first character matching the mnemonic, ignoring
		// case. For "Paste &Special" the stored index is 6, while the default would underline the
		// 's' at 2.
		Integer displayedMnemonic = (Integer)action.getValue(ActionManager.DISPLAYED_MNEMONIC_INDEX);
		if (displayedMnemonic != null)
			item.setDisplayedMnemonicIndex(displayedMnemonic.intValue());
		return item;
	}

	/**
	 * Adds a separator to the menu.
	 */
	public void addSeparator() {
		menu.addSeparator();
	}

	/**
	 * Creates a menu bar out of a specification string. The specification string
	 * is defined like this:
	 * 
	 * <pre>
	 *  menuBarEntries :
	 *      actionID,
	 *      '(' menuID menuBarEntries ')'.
	 * </pre>
	 * 
	 * @param actionManager the action manager containing the actions.
	 * @param menuBarEntries the menu entries definition string as described
	 *          above.
	 * @return the menu bar as a {@link JMenuBar} object.
	 */
	public static JMenuBar createMenuBar(ActionManager actionManager,
																			 String menuBarEntries) {
		JMenuBar menuBar = new JMenuBar();
		// Tokens are split on whitespace only, so parentheses and '|' must stand apart, as in "(
		// file open save | exit ) ( edit copy paste )".
		StringTokenizer st = new StringTokenizer(menuBarEntries);
		// There is one builder per open parenthesis, so the stack depth is the submenu nesting
		// level.
		Stack stack = new Stack();
		// The first token after "(" names the menu's own action rather than an item.
		boolean nextIsMenuID = false;
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			// An entry outside any parentheses, or an unmatched ")", makes the stack operations
			// throw EmptyStackException.
			if ("|".equals(token)) {
				((MenuBuilder)stack.peek()).addSeparator();
			} else if ("(".equals(token)) {
				stack.push(new MenuBuilder(actionManager));
				nextIsMenuID = true;
			} else if (")".equals(token)) {
				MenuBuilder mb = (MenuBuilder)stack.pop();
				// An outermost menu goes onto the bar, and a nested one becomes a submenu of the
				// enclosing menu. A "(" that is never closed leaves its menu off the bar.
				if (stack.isEmpty()) {
					menuBar.add(mb.getMenu());
				} else {
					((MenuBuilder)stack.peek()).getMenu().add(mb.getMenu());
				}
			} else {
				if (nextIsMenuID) {
					((MenuBuilder)stack.peek()).setProperties(token);
					nextIsMenuID = false;
				} else {
					((MenuBuilder)stack.peek()).addAction(token);
				}
			}
		}
		return menuBar;
	}

}
