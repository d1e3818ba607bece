/*
 * Builds and runs a Swing test launcher whose main window has two sides: on the left, radio
 * buttons and a column of start buttons; on the right, tabs holding a desktop pane and a tabbed
 * pane. Each start button carries a StartAction that creates a view when clicked. The action shows
 * the view as a frame, as an internal frame or as a tab, depending on which radio button is
 * selected. createMainFrame must run before any StartAction fires, because it assigns the panes
 * and radio buttons that the actions read. The frame counters and the shared Point are mutable
 * state that all actions use to cascade new windows.
 */
package de.dortaren.sf.framework;

import de.dortaren.sf.framework.interaction.CustomView;
import de.dortaren.sf.framework.interaction.DialogInteractionHandler;
import de.dortaren.sf.framework.interaction.InternalFrameInteractionHandler;
import de.dortaren.sf.framework.interaction.TabbedPaneInteractionHandler;
import de.dortaren.sf.framework.swing.GridBagLayout2;
import de.dortaren.sf.framework.swing.SwingResources;
import de.dortaren.sf.framework.testing.TestComponentsView;
import de.dortaren.sf.framework.testing.TestWindowsView;
import de.dortaren.sf.framework.util.PropertiesUtilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * <p>
 * TestApplicationStarter class.
 * </p>
 */
public class TestApplicationStarter extends AbstractApplicationStarter {

	/**
	 * <p>
	 * Constructor for TestApplicationStarter.
	 * </p>
	 * 
	 * @param args
	 *            an array of {@link java.lang.String} objects.
	 */
	public TestApplicationStarter(String[] args) {
		super(args);
	}

	/** {@inheritDoc} */
	@Override
	protected void initPreferences() throws Exception {
		// The node is stored under the user root, so preferences are kept per user; its path comes
		// from the system property "framework.preferences.path".
		preferences = Preferences.userRoot().node(
				PropertiesUtilities.getSystemPropertyNotNullOrEmpty("framework.preferences.path"));
	}

	/** Number of views started as frames, used for cascading */
	protected int count = 0;
	/** Number of views started as internal frames, used for cascading */
	protected int internalCount = 0;
	/** Running id of the test windows views */
	protected int testID = 0;
	/** Location of the next started frame */
	protected Point p = new Point();

	/**
	 * These fields stay null until createMainFrame assigns them, and StartAction dereferences all
	 * of them.
	 */
	private JTabbedPane mainTabbedPane;
	private JDesktopPane desktopPane;
	private JTabbedPane tabbedPane;
	private JRadioButton startDesktopPane;
	private JRadioButton startTabbedPane;
	private JRadioButton startFrame;

	/**
	 * <p>
	 * StartAction class.
	 * </p>
	 * 
	 */
	protected class StartAction extends AbstractAction {

		/** Name of the view to start */
		protected final String name;

		/**
		 * <p>
		 * Constructor for StartAction.
		 * </p>
		 * 
		 * @param name
		 *            a {@link java.lang.String} object.
		 */
		public StartAction(String name) {
			// Title and icon come from i18n keys built from the view name; for example, "orders"
			// is looked up as "orders.title" and "orders.icon".
			this(i18n.getString(name + ".title"), i18n.getImageIcon(name
					+ ".icon"), name);
		}

		/**
		 * <p>
		 * Constructor for StartAction.
		 * </p>
		 * 
		 * @param text
		 *            a {@link java.lang.String} object.
		 * @param icon
		 *            a {@link javax.swing.Icon} object.
		 * @param name
		 *            a {@link java.lang.String} object.
		 */
		public StartAction(String text, Icon icon, String name) {
			super(text, icon);
			this.name = name;
		}

		/** {@inheritDoc} */
		public void actionPerformed(ActionEvent e) {
			// The three radio buttons share one ButtonGroup, and one of them starts selected, so
			// exactly one of these branches runs.
			if (startFrame.isSelected()) {
				// Cascades by 20 pixels and wraps after five windows: count 0 to 4 gives offsets
				// 0, 20, 40, 60 and 80, and the sixth frame returns to 0. The internal-frame
				// branch uses its own counter but the same Point.
				p.x = p.y = 20 * (count++ % 5);
				DialogInteractionHandler.showCustomFrame(createCustomView(), p);
			}
			if (startDesktopPane.isSelected()) {
				p.x = p.y = 20 * (internalCount++ % 5);
				// Index 0 is the DesktopPane tab, because it is added first in createMainFrame;
				// selecting it makes the new internal frame visible.
				mainTabbedPane.setSelectedIndex(0);
				InternalFrameInteractionHandler.showCustomFrame(desktopPane,
						createCustomView(), p);
			}
			if (startTabbedPane.isSelected()) {
				// Index 1 is the TabbedPane tab, the second tab added in createMainFrame.
				mainTabbedPane.setSelectedIndex(1);
				TabbedPaneInteractionHandler.showCustomFrame(tabbedPane,
						createCustomView());
			}
		}

		/**
		 * <p>
		 * createCustomView.
		 * </p>
		 * 
		 * @return a {@link de.dortaren.sf.framework.interaction.CustomView} object.
		 */
		protected CustomView createCustomView() {
			// These two ids match the names passed by the fixed buttons in createMainFrame; any
			// other name goes to the view factory. Because testID is pre-incremented, the first
			// test windows view gets id "1".
			if ("testWindows".equals(name)) {
				return new TestWindowsView(Integer.toString(++testID),
						preferences);
			} else if ("testComponents".equals(name)) {
				return new TestComponentsView();
			} else {
				return viewFactory.createFormView(name);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	protected JWindow createSplash() {
		// When no splash image is configured, this returns null instead of a window.
		ImageIcon icon = i18n.getImageIcon("splash.image");
		if (icon != null) {
			// pack sizes the splash window to the image label.
			JWindow splash = new JWindow();
			splash.setContentPane(new JLabel(icon));
			splash.pack();
			return splash;
		} else {
			return null;
		}
	}

	/** {@inheritDoc} */
	@Override
	protected JFrame createMainFrame() {
		JFrame frame = new JFrame(i18n.getString("mainFrame.title"));
		ImageIcon icon = i18n.getImageIcon("mainFrame.icon");
		// A missing icon leaves the frame without an icon image instead of failing.
		frame.setIconImage(icon != null ? icon.getImage() : null);
		// The window listener added below runs its closing handler before this default close
		// operation exits the application.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JPanel statusBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
		statusBar.add(new JLabel("\u00a9 2011 Sample Vendor"));
		frame.getContentPane().add(statusBar, BorderLayout.SOUTH);
		JSplitPane splitPane = new JSplitPane();
		frame.getContentPane().add(splitPane, BorderLayout.CENTER);
		mainTabbedPane = new JTabbedPane();
		splitPane.setRightComponent(mainTabbedPane);
		desktopPane = new JDesktopPane();
		mainTabbedPane.addTab("DesktopPane", desktopPane);
		tabbedPane = new JTabbedPane();
		mainTabbedPane.addTab("TabbedPane", tabbedPane);
		// Modal interactions from views shown in the tabbed pane are handled by dialogs owned by
		// the main frame.
		TabbedPaneInteractionHandler.setModalHandler(new DialogInteractionHandler(
				frame));
		JPanel controlPanel = new JPanel(new BorderLayout());
		splitPane.setLeftComponent(controlPanel);
		// Zero rows means one column with as many rows as there are buttons.
		JPanel radioPanel = new JPanel(new GridLayout(0, 1, 2, 2));
		radioPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		controlPanel.add(radioPanel, BorderLayout.NORTH);
		ButtonGroup startGroup = new ButtonGroup();
		startDesktopPane = new JRadioButton("Start in DesktopPane");
		radioPanel.add(startDesktopPane);
		// Starting in the desktop pane is the default choice.
		startDesktopPane.setSelected(true);
		startGroup.add(startDesktopPane);
		startTabbedPane = new JRadioButton("Start in TabbedPane");
		radioPanel.add(startTabbedPane);
		startGroup.add(startTabbedPane);
		startFrame = new JRadioButton("Start as Frame");
		radioPanel.add(startFrame);
		startGroup.add(startFrame);
		JToolBar startBar = new JToolBar(JToolBar.VERTICAL);
		startBar.setLayout(new GridBagLayout2());
		startBar.setBorder(null);
		startBar.setFloatable(false);
		startBar.setRollover(true);
		// The scroll pane keeps the start buttons reachable when there are more than fit in the
		// window.
		controlPanel.add(new JScrollPane(startBar), BorderLayout.CENTER);
		// The same constraints object is reused, and gridy is advanced after each add so every
		// button gets its own row in column 0.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		JButton button = new JButton(new StartAction("Test Windows",
				SwingResources.getJavaCup16Icon(), "testWindows"));
		button.setHorizontalAlignment(SwingConstants.LEADING);
		startBar.add(button, gbc);
		gbc.gridy += 1;
		button = new JButton(new StartAction("Test Components",
				SwingResources.getJavaCup16Icon(), "testComponents"));
		button.setHorizontalAlignment(SwingConstants.LEADING);
		startBar.add(button, gbc);
		gbc.gridy += 1;
		// A null result adds neither the separator nor any form buttons. An empty array adds only
		// the separator.
		String[] names = viewFactory.getAvailableFormNames();
		if (names != null) {
			startBar.add(new JToolBar.Separator(), gbc);
			gbc.gridy += 1;
			for (String name : names) {
				button = new JButton(new StartAction(name));
				button.setHorizontalAlignment(SwingConstants.LEADING);
				startBar.add(button, gbc);
				gbc.gridy += 1;
			}
		}
		// The final glue row takes all extra vertical space, which keeps the buttons packed at the
		// top.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1;
		startBar.add(Box.createGlue(), gbc);
		frame.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				try {
					// Any failure is only logged, so closing continues and the application still
					// exits.
					connectionFactory.closeConnection(sharedConnection);
				} catch (Exception ex) {
					LOGGER.log(Level.WARNING, "close connection failed", ex);
				}
			}
		});
		JRootPane root = frame.getRootPane();
		// Ctrl+L triggers the look-and-feel toggle wherever focus is inside the main window.
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_L,
						InputEvent.CTRL_MASK), "toggleLAF");
		root.getActionMap().put("toggleLAF",
				new ToggleLookAndFeelAction(root));
		// The frame gets a fixed initial size instead of being packed.
		frame.setSize(800, 600);
		return frame;
	}

	/**
	 * <p>
	 * main.
	 * </p>
	 * 
	 * @param args
	 *            an array of {@link java.lang.String} objects.
	 */
	public static void main(String[] args) {
		// The starter is constructed on the calling thread, and its run method is then queued on
		// the Swing event thread.
		SwingUtilities.invokeLater(new TestApplicationStarter(args));
	}
}
