/*
 * Static Swing helpers that find the Frame or Dialog enclosing a component and build a JDialog
 * owned by it, read strings and integers from the UIManager defaults, size a list or its scroll
 * pane from one rendered cell, and search a component tree for a button by its text. createDialog
 * relies on getWindowForComponent, and createScrollPane relies on getListSize.
 */
package de.dortaren.sf.framework.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class SwingHelpers {

	private SwingHelpers() {}

	/**
	 * Climbs the parent chain until it reaches a Frame or Dialog. If the chain ends without one,
	 * it returns JOptionPane's shared root frame, so the result is never null.
	 */
	public static Window getWindowForComponent(Component parentComponent) {
		if (parentComponent == null)
			return JOptionPane.getRootFrame();
		if (parentComponent instanceof Frame || parentComponent instanceof Dialog)
			return (Window)parentComponent;
		return getWindowForComponent(parentComponent.getParent());
	}

	public static JDialog createDialog(Component parentComponent, String title, boolean modal) {
		Window window = getWindowForComponent(parentComponent);
		JDialog dialog;
		// getWindowForComponent returns only a Frame or a Dialog, so the cast in the else branch
		// holds.
		if (window instanceof Frame)
			dialog = new JDialog((Frame)window, title, modal);
		else
			dialog = new JDialog((Dialog)window, title, modal);
		return dialog;
	}

	public static String getUIString(Object key, Component component) {
		// A null component falls back to the JVM default locale.
		Locale locale = (component == null) ? Locale.getDefault() : component.getLocale();
		return UIManager.getString(key, locale);
	}

	public static int getUIInt(Object key, int defaultValue) {
		Object value = UIManager.get(key);
		// Only an Integer or a parsable String counts. A missing key, another type, or text such
		// as "abc" yields defaultValue.
		if (value instanceof Integer) return ((Integer)value).intValue();
		if (value instanceof String) {
			try {
				return Integer.parseInt((String)value);
			} catch (NumberFormatException nfe) {}
		}
		return defaultValue;
	}

	public static Dimension getListSize(JList list, Object value, int rowCount) {
		// Renders value once, as row 0, unselected and unfocused, and assumes every row is that
		// tall. For example, a 20px cell, 5 rows and insets of 1 top and 1 bottom give a height of
		// 1 + 1 + 100 = 102.
		Dimension d = list.getCellRenderer()
			.getListCellRendererComponent(list, value, 0, false, false)
			.getPreferredSize();
		Insets i = list.getInsets();
		d.width = i.left + i.right + d.width;
		d.height = i.top + i.bottom + d.height * rowCount;
		return d;
	}

	public static JScrollPane createScrollPane(JList list, Object value, int rowCount) {
		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setPreferredSize(getListSize(list, value, rowCount));
		return scrollPane;
	}

	public static JButton findButton(Component comp, String text) {
		// The search is depth-first. A JButton with non-matching text ends its branch with null,
		// and its children are not searched. text must not be null, because equals is called on
		// it.
		if (comp instanceof JButton) {
			JButton b = (JButton)comp;
			if (text.equals(b.getText()))
				return b;
			else
				return null;
		}
		if (comp instanceof Container) {
			Container cont = (Container)comp;
			for (int i = 0; i < cont.getComponentCount(); i++) {
				JButton b = findButton(cont.getComponent(i), text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

}
