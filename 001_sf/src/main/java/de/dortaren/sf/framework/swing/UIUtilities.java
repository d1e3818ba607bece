package de.dortaren.sf.framework.swing;

import com.sun.java.swing.plaf.motif.MotifLookAndFeel;

import de.dortaren.sf.framework.util.EventUtilities;
import de.dortaren.sf.framework.util.JDKVersion;
import de.dortaren.sf.framework.util.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

import sun.awt.AppContext;

/**
 * Utilities for Swing: few fixes, somewhat extending the functions provided by the actual look
 * and feels: Windows, Motif, etc.
 */

public class UIUtilities {

	// /////////////////////////////////////////////////////////////////////////////
	//
	// Various Bugfixes
	//
	// /////////////////////////////////////////////////////////////////////////////

	private static TableSelectionHandler tableSelectionHandler;
	/**
	 * Like tableSelectionHandler, these fields hold the registered listener or null; non-null
	 * means it is currently registered, which makes each install and uninstall call idempotent.
	 */
	private static TabbedPaneFocusHandler tabbedPaneFocusHandler;
	private static LookAndFeelFixHandler lookAndFeelFixHandler;

	/**
	 * Static helpers only; no instances are created.
	 */
	private UIUtilities() {
	}

	// When a table gets the focus and no cell is selected, the first cell is selected.
	// If variable is not null then this class is a listener to the
	// current focus component and handles it without need to worry
	// if table already selected or not, simply select cell if none yet.
	public static void installTableSelectionHandler() {
		// The null check keeps repeated calls from registering a second listener.
		if (tableSelectionHandler == null) {
			tableSelectionHandler = new TableSelectionHandler();
			// "permanentFocusOwner" ignores temporary focus transfers, so the handler reacts only
			// to lasting focus changes.
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner",
					tableSelectionHandler);
			if (Log.on("Bugfixes")) {
				Log.out.println("[FIX] TableSelectionHandler installed");
			}
		}
	}

	public static void uninstallTableSelectionHandler() {
		if (tableSelectionHandler != null) {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(
					"permanentFocusOwner", tableSelectionHandler);
			// Clearing the field after removal lets a later install register the listener again.
			tableSelectionHandler = null;
			if (Log.on("Bugfixes")) {
				Log.out.println("[FIX] TableSelectionHandler uninstalled");
			}
		}
	}

	private static class TableSelectionHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			// The new value is null when focus leaves the application; instanceof also filters
			// that out.
			if (e.getNewValue() instanceof JTable) {
				JTable table = (JTable) e.getNewValue();
				// Acts only if no row or no column is selected, and skips tables with 0 rows or 0
				// columns, where cell (0,0) does not exist.
				if ((table.getSelectedRow() < 0 || table.getSelectedColumn() < 0)
						&& (table.getRowCount() > 0 && table.getColumnCount() > 0)) {
					// With toggle and extend both false, any partial selection is replaced by
					// exactly cell (0,0).
					table.changeSelection(0, 0, false, false);
					if (Log.on("Bugfixes")) {
						Log.out.println("[FIX] TableSelectionHandler: " + EventUtilities.toString(table));
					}
				}
			}
		}
	}

	// When a panel inside a tabbed pane gets the focus, the focus is passed on
	// to a component inside that panel.
	// If variable is not null then this class is a listener to the
	// current focus component and handles it without need to worry
	// if panel already focused or not, simply give it the focus.
	public static void installTabbedPaneFocusHandler() {
		if (tabbedPaneFocusHandler == null) {
			tabbedPaneFocusHandler = new TabbedPaneFocusHandler();
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner",
					tabbedPaneFocusHandler);
			if (Log.on("Bugfixes")) {
				Log.out.println("[FIX] TabbedPaneFocusHandler installed");
			}
		}
	}

	public static void uninstallTabbedPaneFocusHandler() {
		if (tabbedPaneFocusHandler != null) {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(
					"permanentFocusOwner", tabbedPaneFocusHandler);
			tabbedPaneFocusHandler = null;
			if (Log.on("Bugfixes")) {
				Log.out.println("[FIX] TabbedPaneFocusHandler uninstalled");
			}
		}
	}

	private static class TabbedPaneFocusHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			// The new value may be null or a plain component; only containers can hold a focus
			// target.
			if (e.getNewValue() instanceof Container) {
				Container cont = (Container) e.getNewValue();
				// Only a direct child of a JTabbedPane, i.e. a tab's own panel, is handled; deeper
				// containers are not.
				if (cont.getParent() instanceof JTabbedPane) {
					// A panel that is its own focus cycle root supplies the target through its own
					// policy. The return skips the second attempt once a target is found.
					if (cont.isFocusCycleRoot()) {
						FocusTraversalPolicy policy = cont.getFocusTraversalPolicy();
						Component comp = policy.getDefaultComponent(cont);
						if (comp != null) {
							comp.requestFocus();
							if (Log.on("Bugfixes")) {
								Log.out.println("[FIX] TabbedPaneFocusHandler(1): " + EventUtilities.toString(cont)
										+ " -> " + EventUtilities.toString(comp));
							}
							return;
						}
					}
					// Otherwise the enclosing cycle's policy picks the component after the panel.
					// It is used only if it lies inside the panel, so focus never jumps to another
					// tab or out of the pane.
					Container rootAncestor = cont.getFocusCycleRootAncestor();
					if (rootAncestor != null) {
						FocusTraversalPolicy policy = rootAncestor.getFocusTraversalPolicy();
						Component comp = policy.getComponentAfter(rootAncestor, cont);
						if (comp != null && SwingUtilities.isDescendingFrom(comp, cont)) {
							comp.requestFocus();
							if (Log.on("Bugfixes")) {
								Log.out.println("[FIX] TabbedPaneFocusHandler(2): " + EventUtilities.toString(cont)
										+ " -> " + EventUtilities.toString(comp));
							}
						}
					}
				}
			}
		}
	}

	// Reinstalls the look and feel fixes whenever the look and feel changes.
	public static void installLookAndFeelFixHandler() {
		if (lookAndFeelFixHandler == null) {
			// Applies the fixes to the current look and feel first, because the listener only
			// reacts to later changes.
			installLookAndFeelFixes();
			lookAndFeelFixHandler = new LookAndFeelFixHandler();
			UIManager.addPropertyChangeListener(lookAndFeelFixHandler);
			if (Log.on("Bugfixes")) {
				Log.out.println("[FIX] LookAndFeelFixHandler installed");
			}
		}
	}

	public static void uninstallLookAndFeelFixHandler() {
		if (lookAndFeelFixHandler != null) {
			// The listener is removed before the look and feel is reloaded. The reload fires
			// "lookAndFeel", and the listener would otherwise install the fixes again.
			UIManager.removePropertyChangeListener(lookAndFeelFixHandler);
			lookAndFeelFixHandler = null;
			uninstallLookAndFeelFixes();
			if (Log.on("Bugfixes")) {
				Log.out.println("[FIX] LookAndFeelFixHandler uninstalled");
			}
		}
	}

	private static class LookAndFeelFixHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			// UIManager also reports other properties; only a switch of look and feel needs the
			// fixes again.
			if ("lookAndFeel".equals(e.getPropertyName())) {
				installLookAndFeelFixes();
			}
		}
	}

	/**
	 * Look and feels other than Windows, Motif and Metal are left unchanged.
	 */
	public static void installLookAndFeelFixes() {
		LookAndFeel laf = UIManager.getLookAndFeel();
		if ("Windows".equals(laf.getID())) {
			installWindowsLookAndFeelFixes();
		} else if (laf instanceof MotifLookAndFeel) {
			installMotifLookAndFeelFixes();
		} else if (laf instanceof MetalLookAndFeel) {
			installMetalLookAndFeelFixes();
		}
	}

	public static void uninstallLookAndFeelFixes() {
		LookAndFeel laf = UIManager.getLookAndFeel();
		try {
			// Reloading the current look and feel by class name builds fresh defaults, which drops
			// every value written by putLAF.
			UIManager.setLookAndFeel(laf.getClass().getName());
		} catch (Exception e) {
		}
	}

	// /////////////////////////////////////////////////////////////////////////////
	//
	// Windows Look and Feel
	//
	// /////////////////////////////////////////////////////////////////////////////

	// Forces the Windows LAF to show mnemonics on older JDKs
	public static void installWindowsLookAndFeelFixes() {
		// Applied only while JDKVersion.isJava42orLater is false.
		if (!JDKVersion.isJava42orLater) {
			putLAF("Button.showMnemonics", Boolean.TRUE);
			if (Log.on("Bugfixes")) {
				Log.out.println("[FIX] WindowsLAF: mnemonics fix installed");
			}
		}

		// JDK 5 only: re-wrap the text field background colours as ColorUIResource
		// and use them for formatted and password fields as well
		if (JDKVersion.isJava5orLater && !JDKVersion.isJava6orLater) {
			// Wrapping in ColorUIResource marks the colour as supplied by the look and feel, so a
			// later switch replaces it. A plain Color would count as set by the application and be
			// kept. One instance is shared by all three field kinds.
			Object background = new ColorUIResource((Color) getLAF("TextField.background"));
			putLAF("FormattedTextField.background", background);
			putLAF("PasswordField.background", background);
			putLAF("TextField.background", background);

			Object disabledBackground = new ColorUIResource((Color) getLAF("TextField.disabledBackground"));
			putLAF("FormattedTextField.disabledBackground", disabledBackground);
			putLAF("PasswordField.disabledBackground", disabledBackground);
			putLAF("TextField.disabledBackground", disabledBackground);

			Object inactiveBackground = new ColorUIResource((Color) getLAF("TextField.inactiveBackground"));
			putLAF("FormattedTextField.inactiveBackground", inactiveBackground);
			putLAF("PasswordField.inactiveBackground", inactiveBackground);
			putLAF("TextField.inactiveBackground", inactiveBackground);

			Object titleColor = new ColorUIResource((Color) getLAF("TitledBorder.titleColor"));
			putLAF("TitledBorder.titleColor", titleColor);

			if (Log.on("Bugfixes")) {
				Log.out.println("[FIX] WindowsLAF: background fix installed");
			}
		}

	}

	// /////////////////////////////////////////////////////////////////////////////
	//
	// Motif Look and Feel
	//
	// /////////////////////////////////////////////////////////////////////////////

	public static void installMotifLookAndFeelFixes() {
		// Using Text Field properties for Formatted Text Field
		String[] properties = new String[] { "border", "font", "background", "foreground", "inactiveBackground",
				"inactiveForeground", "selectionBackground", "selectionForeground", "caretForeground",
				"caretBlinkRate" };
		// A key missing under "TextField." yields null, and putting null into UIDefaults removes
		// the "FormattedTextField." key.
		for (int i = 0; i < properties.length; i++) {
			putLAF("FormattedTextField." + properties[i], getLAF("TextField." + properties[i]));
		}
		// UIManager creates the delegate for JFormattedTextField from this class name.
		putLAF("FormattedTextFieldUI", "de.dortaren.sf.framework.swing.MotifFormattedTextFieldUI");
		if (Log.on("Bugfixes")) {
			Log.out.println("[FIX] MotifLAF: formatted text field fix installed");
		}

		// Before JDK 6: map ESC and ENTER keys in the Motif file chooser's
		// ancestor input map to cancel and approve the selection
		if (!JDKVersion.isJava6orLater) {
			// The array alternates key stroke and action name, and the map is built only when
			// first requested. It replaces the whole previous "FileChooser.ancestorInputMap"
			// value.
			putLAF("FileChooser.ancestorInputMap", new UIDefaults.LazyInputMap(new Object[] { "ESCAPE",
					"cancelSelection", "ENTER", "approveSelection", "ctrl ENTER", "approveSelection" }));
			if (Log.on("Bugfixes")) {
				Log.out.println("[FIX] MotifLAF: file chooser fix installed");
			}
		}

	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// Metal Look and Feel
	//
	// ///////////////////////////////////////////////////////////////////////////

	public static void installMetalLookAndFeelFixes() {
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// Common Look and Feel helper methods
	//
	// ///////////////////////////////////////////////////////////////////////////

	public static Object getLAF(Object key) {
		// Reads only the look and feel's own table, not values set through UIManager.put.
		return UIManager.getLookAndFeelDefaults().get(key);
	}

	public static Object putLAF(Object key, Object value) {
		// Writes go to the look and feel's table and are lost when it is replaced, which is why
		// LookAndFeelFixHandler reinstalls them. Returns the previous value.
		return UIManager.getLookAndFeelDefaults().put(key, value);
	}

	/**
	 * Maps a look and feel class name to a MetalTheme class name. Entries are recorded only when
	 * leaving a Metal look and feel through setLookAndFeel.
	 */
	private static Properties themeNames;

	// Modified UIManager.setLookAndFeel(String) method:
	// if Metal LAF theme was changed, then it will be saved (by LAF name) into
	// the "themeNames" properties table, and restored when necessary again.
	public static void setLookAndFeel(String className) throws ClassNotFoundException, InstantiationException,
			IllegalAccessException, UnsupportedLookAndFeelException {
		if (themeNames == null) {
			themeNames = new Properties();
		}
		Object laf = UIManager.getLookAndFeel();
		if (laf instanceof MetalLookAndFeel) {
			// If the AppContext holds no "currentMetalTheme" entry, nothing is recorded.
			Object theme = AppContext.getAppContext().get("currentMetalTheme");
			if (theme != null) {
				// Keyed by the actual class, so each Metal subclass keeps its own theme.
				String lafName = laf.getClass().getName();
				String themeName = theme.getClass().getName();
				themeNames.setProperty(lafName, themeName);
			}
		}
		// Example: Metal -> Windows -> Metal. Leaving Metal records its theme under Metal's class
		// name; returning finds it and sets it before the switch, so the new instance starts with
		// it. The theme class needs a public no-argument constructor, and reflection failures
		// propagate to the caller.
		String themeName = themeNames.getProperty(className);
		if (themeName != null) {
			MetalLookAndFeel.setCurrentTheme((MetalTheme) Class.forName(themeName).newInstance());
		}
		UIManager.setLookAndFeel(className);
	}

}
