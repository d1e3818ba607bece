/*
 * Starts the framework's test application once, on the event thread, with a US locale, a scratch
 * preferences node and the config/ property files, then waits for its main frame. Each test drives
 * the program like a user: it finds buttons and labels by their text and clicks them on the event
 * thread through onEdt. Tests that open windows first copy the window list; window() then polls
 * for a showing window that is new and whose title starts with a given text. The static starter
 * and main frame are shared by all tests.
 */
package de.dortaren.sf.framework;

import static org.junit.Assert.*;

import com.jgoodies.binding.PresentationModel;

import de.dortaren.sf.framework.data.DefaultLoginController;
import de.dortaren.sf.framework.testing.TestComponentsView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the framework's test program, driven through its own windows with the settings in
 * config/ (needs a display).
 */
public class TestApplicationStarterTest
{
	/**
	 * The tests use this node only; it is removed before the start and after the class, so each
	 * run begins with no stored settings.
	 */
	private static final String PREFS = "/de/dortaren/sf/junit";

	private static TestApplicationStarter starter;

	private static JFrame main;

	@BeforeClass
	public static void start() throws Exception
	{
		// With a US locale the buttons and dialogs carry the English texts that the tests search
		// for, such as "OK".
		Locale.setDefault(Locale.US);
		System.setProperty("framework.preferences.path", PREFS);
		// Sets framework.help.properties to config/help.properties, and likewise for db and view.
		for(String s : new String[] { "help", "db", "view" })
			System.setProperty("framework." + s + ".properties", "config/" + s + ".properties");
		Preferences.userRoot().node(PREFS).removeNode();
		starter = new TestApplicationStarter(new String[0]);
		// The starter runs on the event thread; the empty list means any showing window with a
		// matching title counts as the main frame.
		SwingUtilities.invokeLater(starter);
		main = (JFrame) window("Framework Test Application", new ArrayList<Window>());
	}

	@AfterClass
	public static void removePreferences() throws Exception
	{
		Preferences.userRoot().node(PREFS).removeNode();
	}

	/** The main window offers both views and the three placements; closing it closes the shared connection and exits. */
	@Test
	public void mainWindow() throws Exception
	{
		for(String text : new String[] { "Test Windows", "Test Components", "Start in DesktopPane", "Start in TabbedPane", "Start as Frame" })
			assertTrue(text, find(main, AbstractButton.class, text).isShowing());
		assertEquals(JFrame.EXIT_ON_CLOSE, main.getDefaultCloseOperation());
		// Calling the listeners directly, not dispatching the event, runs the application's own
		// closing handlers without the frame's default close operation.
		onEdt(() -> {
			for(WindowListener l : main.getWindowListeners())
				l.windowClosing(new WindowEvent(main, WindowEvent.WINDOW_CLOSING));
		});
		assertTrue(((Connection) starter.sharedConnection).isClosed());
	}

	/** "Test Windows" opens a TestWindowsView in each placement, and each of its buttons works. */
	@Test
	public void testWindows() throws Exception
	{
		click(main, "Start in DesktopPane");
		click(main, "Test Windows");
		JInternalFrame internal = find(main, JInternalFrame.class, null);
		click(internal, "Exit");
		assertFalse(internal.isShowing());
		click(main, "Start in TabbedPane");
		click(main, "Test Windows");
		// The opened views live in the component at index 1 of the first tabbed pane in tree
		// order; Exit must leave it with no tabs.
		JTabbedPane tabs = (JTabbedPane) find(main, JTabbedPane.class, null).getComponentAt(1);
		assertTrue(tabs.getTitleAt(0).startsWith("TestWindows"));
		click(tabs, "Exit");
		assertEquals(0, tabs.getTabCount());
		click(main, "Start as Frame");
		// Copying the list first lets window() skip frames that already showed with the same title
		// prefix.
		List<Window> old = windows();
		click(main, "Test Windows");
		Window w = window("TestWindows", old);
		String title = ((JFrame) w).getTitle();
		click(w, "Open non-modal dialog");
		// A child's title comes from the parent's by inserting a suffix before the closing
		// bracket: a title ending in "]" gets ".1]" for the non-modal dialog and ".2m]" for the
		// modal one.
		Window child = window(title.replace("]", ".1]"), old);
		close(modal(child, "Open modal dialog on parent", title.replace("]", ".2m]")), "Exit");
		close(child, "Exit");
		Window d = modal(w, "Open modal file chooser", "FileChooser");
		// The file chooser is closed through its own cancel rather than a button, so gone() is
		// called on its own.
		onEdt(() -> find(d, JFileChooser.class, null).cancelSelection());
		gone(d);
		// A null button means the root pane's default button, so both chooser dialogs must
		// register their OK button as default.
		for(String chooser : new String[] { "Color", "Font" })
			close(modal(w, "Open modal " + chooser.toLowerCase() + " chooser", chooser + "Chooser"), null);
		Window login = modal(w, "Open modal login pane", "LoginPane");
		JPasswordField password = find(login, JPasswordField.class, null);
		// The pane must reject "bad" and stay open; "xxx" is the password it accepts.
		onEdt(() -> password.setText("bad"));
		click(login, "Login");
		assertTrue(login.isShowing());
		onEdt(() -> password.setText("xxx"));
		close(login, "Login");
		Window option = modal(w, "Open modal option pane", "OptionPane");
		close(modal(option, "Open nested option pane", "OptionPane"), "OK");
		close(option, "OK");
		close(w, "Exit");
	}

	/** Every field of a TestComponentsView edits its one TestBean; both tables share selection and sort by header click. */
	@Test
	public void testComponents() throws Exception
	{
		// The view is built directly; its private "model" field is read by reflection to check
		// what each field wrote.
		TestComponentsView view = new TestComponentsView();
		Field f = TestComponentsView.class.getDeclaredField("model");
		f.setAccessible(true);
		PresentationModel<?> model = (PresentationModel<?>) f.get(view);
		// Each row holds the label text, the bean property and the value to enter.
		Object[][] edits = { { "String:", "string", "ABC" }, { "IntValue:", "intValue", 1234 },
				{ "IntegerObject:", "integerObject", -56 }, { "DoubleValue:", "doubleValue", 1234.5 },
				{ "DoubleObject:", "doubleObject", 7.25 }, { "BigInteger:", "bigInteger", BigInteger.valueOf(12345) },
				{ "BigDecimal:", "bigDecimal", new BigDecimal("98.70") }, { "SqlDate:", "sqlDate", Date.valueOf("2020-01-02") },
				{ "SqlTime:", "sqlTime", Time.valueOf("15:04:05") },
				{ "SqlTimestamp:", "sqlTimestamp", Timestamp.valueOf("2021-02-03 04:05:06") } };
		onEdt(() -> {
			JComponent pane = view.getContentPane();
			for(Object[] e : edits) {
				JTextField t = (JTextField) next(pane, (String) e[0]);
				// Formatted fields get text made by their own formatter, so parsing it back yields
				// exactly e[2].
				t.setText(t instanceof JFormattedTextField ? ((JFormattedTextField) t).getFormatter().valueToString(e[2]) : (String) e[2]);
				// The assertion right after depends on the text being committed to the model when
				// focus is lost.
				for(FocusListener l : t.getFocusListeners())
					l.focusLost(new FocusEvent(t, FocusEvent.FOCUS_LOST));
				assertEquals((String) e[0], e[2], model.getValue((String) e[1]));
			}
			((JComboBox<?>) next(pane, "Item:")).setSelectedIndex(2);
			// The spinner shows the same item property as the combo box: code "B" appears as
			// "Bravo", and "Charlie" sets "C".
			JSpinner spinner = find(pane, JSpinner.class, null);
			assertEquals("B", model.getValue("item"));
			assertEquals("Bravo", spinner.getValue());
			spinner.setValue("Charlie");
			assertEquals("C", model.getValue("item"));
			((JCheckBox) next(pane, "BooleanValue:")).doClick();
			assertEquals(Boolean.TRUE, model.getValue("booleanValue"));
			((JCheckBox) next(pane, "BooleanObject:")).doClick();
			assertEquals(Boolean.TRUE, model.getValue("booleanObject"));
			((JCheckBox) next(pane, "BooleanObject:")).doClick();
			// A second click on the object check box gives null, not false.
			assertNull(model.getValue("booleanObject"));
			List<JTable> tables = all(pane, JTable.class, null);
			// Selecting row 3 in the first table must select row 3 in the second, as both share
			// one selection.
			tables.get(0).setRowSelectionInterval(3, 3);
			assertEquals(3, tables.get(1).getSelectedRow());
			JTableHeader header = tables.get(0).getTableHeader();
			Rectangle r = header.getHeaderRect(1);
			// A right-button click on column 1's header sorts; afterwards row 0 shows "BEAN-10"
			// and the selection still points at the bean shown as "BEAN-4".
			header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON3_MASK, r.x + 1, r.y + 1, 1, false, MouseEvent.BUTTON3));
			assertEquals("BEAN-10", tables.get(0).getValueAt(0, 0));
			assertEquals("BEAN-4", tables.get(0).getValueAt(tables.get(1).getSelectedRow(), 0));
			// an emptied DoubleValue cell (its primitive's NaN marker) reads back as empty
			TableModel cells = tables.get(0).getModel();
			cells.setValueAt(null, 0, 3);
			assertNull(cells.getValueAt(0, 3));
			cells.setValueAt(-7.0, 0, 3);
			assertEquals(-7.0, cells.getValueAt(0, 3));
		});
	}

	/** Ctrl+L in the main window steps through the installable looks and feels and back. */
	@Test
	public void toggleLookAndFeel() throws Exception
	{
		JRootPane root = main.getRootPane();
		// The action is fetched through the root pane's maps for Ctrl+L instead of sending a key
		// event.
		Action toggle = root.getActionMap().get(root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.get(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK)));
		String first = UIManager.getLookAndFeel().getClass().getName();
		List<String> seen = new ArrayList<String>();
		// The loop ends on returning to the first look and feel or after 6 steps, so a cycle that
		// never returns fails the assertion instead of running forever.
		do {
			onEdt(() -> toggle.actionPerformed(null));
			seen.add(UIManager.getLookAndFeel().getClass().getName());
		} while(!first.equals(seen.get(seen.size() - 1)) && seen.size() < 6);
		assertEquals(first, seen.get(seen.size() - 1));
		assertTrue(seen.toString(), seen.contains("com.sun.java.swing.plaf.motif.MotifLookAndFeel"));
	}

	/** With -l the login dialog refuses a wrong password, logs in with the db settings and keeps user and password. */
	@Test
	public void login() throws Exception
	{
		// A second starter with -l, apart from the shared one; its login dialog has the main
		// frame's title prefix, hence the window snapshot first.
		TestApplicationStarter s = new TestApplicationStarter(new String[] { "-l" });
		List<Window> old = windows();
		SwingUtilities.invokeLater(s);
		Window d = window("Framework Test Application", old);
		JPasswordField password = find(d, JPasswordField.class, null);
		onEdt(() -> {
			// The first text field in tree order is the user name.
			all(d, JTextField.class, null).get(0).setText("sa");
			password.setText("bad");
		});
		click(d, "Login");
		assertTrue(d.isShowing());
		onEdt(() -> password.setText("sa"));
		click(d, "Store password");
		click(d, "Login");
		// Adding the login dialog to the old list makes the next wait find the main frame that
		// follows it.
		old.add(d);
		window("Framework Test Application", old);
		// A fresh controller over the same preferences and connection factory reads the stored
		// user and password back for "test".
		DefaultLoginController c = new DefaultLoginController(s.preferences, s.connectionFactory);
		assertEquals("sa", c.getUsername("test"));
		assertEquals("sa", c.getPassword("test"));
		assertFalse(((Connection) s.sharedConnection).isClosed());
	}

	/** An exception on the event thread is shown in AWTExceptionHandler's dialog. */
	@Test
	public void exceptionDialog() throws Exception
	{
		List<Window> old = windows();
		// Thrown from an invokeLater runnable, the exception reaches the event thread's handler
		// instead of this test thread.
		SwingUtilities.invokeLater(() -> {
			throw new IllegalStateException("job six");
		});
		Window d = window(IllegalStateException.class.getName(), old);
		assertEquals("job six", find(d, JLabel.class, "job six").getText());
		close(d, "OK");
	}

	// helpers -----------------------------------------------------------------

	interface Job
	{
		void run() throws Exception;
	}

	static void onEdt(Job job) throws Exception
	{
		// The lambda cannot assign a local, so the caught exception is carried out in this
		// one-element array.
		Exception[] failure = new Exception[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					job.run();
				} catch(Exception e) {
					failure[0] = e;
				}
			});
		} catch(java.lang.reflect.InvocationTargetException e) {
			// Every Exception is caught inside the runnable, so only an Error, such as a failed
			// assertion, can be the cause here.
			throw (Error) e.getCause();
		}
		// Rethrows on the test thread so JUnit reports the failure of the job.
		if(failure[0] != null)
			throw failure[0];
	}

	static List<Window> windows()
	{
		// A mutable copy, so callers can add windows they want ignored.
		return new ArrayList<Window>(Arrays.asList(Window.getWindows()));
	}

	/** Waits for a new showing window whose title starts with the given text. */
	static Window window(String title, List<Window> old) throws Exception
	{
		// Polls up to 200 times, 100 ms apart, about 20 seconds.
		for(int i = 0; i < 200; i++, Thread.sleep(100))
			for(Window w : Window.getWindows())
				if(w.isShowing() && !old.contains(w) && String.valueOf(title(w)).startsWith(title))
					return w;
		throw new AssertionError("no window " + title);
	}

	static String title(Component c)
	{
		// Only frames and dialogs have titles; window() turns the null for other windows into the
		// text "null".
		return c instanceof java.awt.Frame ? ((java.awt.Frame) c).getTitle() : c instanceof java.awt.Dialog ? ((java.awt.Dialog) c).getTitle() : null;
	}

	static void gone(Window w) throws Exception
	{
		// Waits up to 100 times 100 ms for the window to hide.
		for(int i = 0; i < 100 && w.isShowing(); i++)
			Thread.sleep(100);
		assertFalse(title(w), w.isShowing());
	}

	/** Clicks a button that opens a modal dialog and returns the dialog. */
	static Window modal(Container c, String button, String title) throws Exception
	{
		List<Window> old = windows();
		AbstractButton b = find(c, AbstractButton.class, button);
		// invokeLater rather than onEdt, because showing a modal dialog blocks the click until it
		// closes and invokeAndWait would never return.
		SwingUtilities.invokeLater(b::doClick);
		return window(title, old);
	}

	/** Clicks the button (null: the default button) that closes the window. */
	static void close(Window w, String button) throws Exception
	{
		onEdt(() -> (button == null ? ((RootPaneContainer) w).getRootPane().getDefaultButton() : find(w, AbstractButton.class, button)).doClick());
		gone(w);
	}

	static void click(Container c, String button) throws Exception
	{
		onEdt(() -> find(c, AbstractButton.class, button).doClick());
	}

	/** The component after the label with the given text. */
	static Component next(Container c, String label)
	{
		JLabel l = find(c, JLabel.class, label);
		// Relies on each field directly following its label among the same parent's children.
		return l.getParent().getComponent(Arrays.asList(l.getParent().getComponents()).indexOf(l) + 1);
	}

	static <T extends Component> T find(Container c, Class<T> type, String text)
	{
		List<T> found = all(c, type, text);
		// The failure message names the type and text that were not found.
		assertFalse(type.getSimpleName() + " " + text, found.isEmpty());
		return found.get(0);
	}

	/** Components of the type, in tree order, whose text (if given) is the text of a button or label. */
	static <T extends Component> List<T> all(Container c, Class<T> type, String text)
	{
		List<T> found = new ArrayList<T>();
		for(Component child : c.getComponents()) {
			// Only buttons and labels have text here; other components match only when text is
			// null.
			String t = child instanceof AbstractButton ? ((AbstractButton) child).getText() : child instanceof JLabel ? ((JLabel) child).getText() : null;
			if(type.isInstance(child) && (text == null || text.equals(t)))
				found.add(type.cast(child));
			// The search goes on below a match, so nested matches are found too, each parent
			// before its children.
			if(child instanceof Container)
				found.addAll(all((Container) child, type, text));
		}
		return found;
	}
}
