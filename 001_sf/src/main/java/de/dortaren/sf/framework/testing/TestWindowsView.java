/*
 * A test view whose content pane is a column of buttons, each opening a dialog through the cached
 * interaction handler: nested test views, file, color and font choosers, a login pane and an
 * option pane. Every dialog gets an id built from this view's id plus a per-instance counter.
 * Child views keep a reference to the view that opened them, so their "on parent" buttons open
 * dialogs from that view instead. Until setInteractionHandler has been called, the dialog buttons
 * do nothing; Exit and the default close action both set the exit trigger to 0.
 */
package de.dortaren.sf.framework.testing;

import de.dortaren.sf.framework.interaction.AbstractCustomView;
import de.dortaren.sf.framework.interaction.ExitTrigger;
import de.dortaren.sf.framework.interaction.InteractionHandler;
import de.dortaren.sf.framework.interaction.JColorChooserView;
import de.dortaren.sf.framework.interaction.JFileChooserView;
import de.dortaren.sf.framework.interaction.JFontChooserView;
import de.dortaren.sf.framework.interaction.JOptionPaneView;
import de.dortaren.sf.framework.interaction.LoginPaneView;
import de.dortaren.sf.framework.swing.AbstractLoginController;
import de.dortaren.sf.framework.swing.JFontChooser;
import de.dortaren.sf.framework.swing.LoginController;
import de.dortaren.sf.framework.swing.LoginPane;
import de.dortaren.sf.framework.swing.SwingResources;
import de.dortaren.sf.framework.util.Log;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * A test custom view.
 */
public class TestWindowsView extends AbstractCustomView
{
	/** Icon for this view. */
	public static final ImageIcon ICON = SwingResources.getJavaCup16Icon();
	
	/** Preferences node. */
	private Preferences preferences;
	
	/** Parent, or null on top level. */
	private TestWindowsView parent;
	
	/** Identification of this view. */
	private String id;
	
	/** Children counter. */
	private int childID;

	/** Interaction handler. Cached from setInteractionHandler(). */
	private InteractionHandler interactionHandler;
	
	/** Exit trigger. */
	private ExitTrigger exitTrigger;
	
	/** Content pane for this view. */
	private JPanel contentPane;

	/** Default button. */
	private JButton defaultButton;
	
	/** Creates a new top-level TestWindowsView. */
	public TestWindowsView(String id, Preferences preferences)
	{
		// A null parent marks the view as top level, which disables both "on parent" buttons in
		// initContentPane.
		this(id, preferences, null);
	}

	/** Creates a new child TestWindowsView. */
	public TestWindowsView(String id, Preferences preferences, TestWindowsView parent)
	{
		this.id = id;
		this.preferences = preferences;
		this.parent = parent;
		// Each view owns its own trigger, which doExit sets; the trigger is never shared with the
		// parent.
		this.exitTrigger = new ExitTrigger();
	}
			
	/** Returns the title for this view. */
	public String getTitle()
	{ 
		// For example, an id of "1.2m" gives the title "TestWindows - [1.2m]".
		return "TestWindows - [" + id + "]";
	}

	/** Returns the icon of this view. */
	public ImageIcon getImageIcon()
	{
		return ICON;
	}

	/** Returns the default button of this view. */
	public JButton getDefaultButton()
	{
		return defaultButton;
	}
		
	/** Returns the content pane, creating it on first use. */
	public JComponent getContentPane()
	{
		// The pane is built lazily and only once, so getDefaultButton returns null until
		// getContentPane has been called.
		if (contentPane == null) {
			initContentPane();
		}
		return contentPane;
	}

	public void setInteractionHandler(InteractionHandler interactionHandler)
	{
		// Every dialog method checks this field for null, so before this call their buttons have
		// no effect.
		this.interactionHandler = interactionHandler;
	}
	
	/** Closes this view without confirmation, same as doExit(). */
	public void doDefaultCloseAction()
	{
		doExit();
	}

	/** Returns exit trigger for this view. */
 	public ExitTrigger getExitTrigger()
 	{
 		return exitTrigger;
 	}

	/** Initializes content pane. */
	private void initContentPane()
	{
		// Zero rows with one column puts each button in its own row, with 10 pixel gaps between
		// them.
		contentPane = new JPanel(new GridLayout(0, 1, 10, 10));
		/* Insets: */
		contentPane.setBorder(new EmptyBorder(10, 10, 10, 10));

		JButton button = new JButton("Open modal dialog");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { doDialog(true); }
		});
		contentPane.add(button);

		button = new JButton("Open non-modal dialog");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { doDialog(false); }
		});
		contentPane.add(button);

		button = new JButton("Open modal dialog on parent");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { doParentDialog(true); }
		});
		// doParentDialog needs a parent, so on a top-level view this button is disabled.
		button.setEnabled(parent != null);
		contentPane.add(button);

		button = new JButton("Open non-modal dialog on parent");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { doParentDialog(false); }
		});
		button.setEnabled(parent != null);
		contentPane.add(button);
		
		button = new JButton("Open modal file chooser");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { doFileChooser(true); }
		});
		contentPane.add(button);

		button = new JButton("Open modal color chooser");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { doColorChooser(true); }
		});
		contentPane.add(button);

		button = new JButton("Open modal font chooser");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { doFontChooser(true); }
		});
		contentPane.add(button);
		
		// The login controller is built from the preferences node, so the login button is only
		// added when one was given.
		if (preferences != null) {
			/* Show login action: */
			button = new JButton("Open modal login pane");
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) { doLoginPane(true);	}
			});
			contentPane.add(button);
		}
		
		button = new JButton("Open modal option pane");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { doOptionPane(); }
		});
		contentPane.add(button);

		/* Exit action: */
		button = new JButton("Exit");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { doExit(); }
		});
		contentPane.add(button);

		/* Default button is exit button: */
		defaultButton = button;
		
		/* Enlarge preferred size: */
		Dimension size = contentPane.getPreferredSize();
		// Only the width is scaled, so a preferred width of 200 becomes 300 and the height stays
		// unchanged.
		size.width = (int)(1.5 * size.width);
		contentPane.setPreferredSize(size);
	}

	/** Next dialog ID. */
	private String nextID(boolean modal)
	{
		// The pre-increment makes the first child number 1: with id "1" and childID 0,
		// nextID(true) gives "1.1m" and a following nextID(false) gives "1.2". All dialog kinds
		// share this one counter, so numbers are not reused.
		return id + "." + ++childID + (modal ? "m" : "");
	}
	
	/** Pre-defined dialog offset. */
	private final static Point DIALOG_OFFSET = new Point(20, 20);

	/** Open custom dialog. */
	private void doDialog(boolean modal)
	{
		// The new view gets this view as its parent, so its own "on parent" buttons open dialogs
		// here.
		if (interactionHandler != null) {
		 	interactionHandler.showCustomDialog(
				new TestWindowsView(nextID(modal), preferences, this),
				DIALOG_OFFSET, modal
			);
		}
	}

	/** Open custom dialog on parent. */
	private void doParentDialog(boolean modal)
	{
		if (parent != null) {
			// The parent builds the dialog, so its id comes from the parent's counter and the new
			// view becomes a sibling of this one.
			parent.doDialog(modal);
		}
	}

	/** Open file chooser. */
	private void doFileChooser(boolean modal)
	{
		if (interactionHandler != null) {
			JFileChooser fc = new JFileChooser();
			String fc_title = "FileChooser - [" + nextID(modal) + "]";
			int fc_ret = interactionHandler.showCustomDialog(
				new JFileChooserView(fc, fc_title),
				DIALOG_OFFSET, modal
			);
			// Only a return value of 1 logs the chosen file, and only when logging for
			// "TestWindowsView" is enabled.
			if (fc_ret == 1 && Log.on("TestWindowsView")) {
				Log.out.println("[TWV] JFileChooser: selected \"" + fc.getSelectedFile() + "\"");
			}
		}
	}

	/** Open color chooser. */
	@SuppressWarnings("serial")
	private void doColorChooser(boolean modal)
	{
		if (interactionHandler != null) {
			/* Color chooser without preview panel: */
			JColorChooser cc = new JColorChooser() {
				// Set only while super.updateUI runs, so getPreviewPanel reports null during UI
				// installation and the normal preview panel at all other times.
				transient boolean updatingUI;
				public void updateUI()
				{
					// Child components are removed before the UI is reinstalled, so the new UI
					// builds its panels from scratch.
					removeAll();
					updatingUI = true;
					super.updateUI();
					updatingUI = false;
				}
				public JComponent getPreviewPanel()
				{
					return updatingUI ? null : super.getPreviewPanel();
				}
			};
			String cc_title = "ColorChooser - [" + nextID(modal) + "]";
			int cc_ret = interactionHandler.showCustomDialog(
				new JColorChooserView(cc, cc_title),
				DIALOG_OFFSET, modal
			);
			if (cc_ret == 1 && Log.on("TestWindowsView")) {
				Log.out.println("[TWV] JColorChooser: selected \"" + cc.getColor() + "\"");
			}
		}
	}

	/** Open font chooser. */
	private void doFontChooser(boolean modal)
	{
		if (interactionHandler != null) {
			JFontChooser fc = new JFontChooser();
			String fc_title = "FontChooser - [" + nextID(modal) + "]";
			int fc_ret = interactionHandler.showCustomDialog(
				new JFontChooserView(fc, fc_title),
				DIALOG_OFFSET, modal
			);
			if (fc_ret == 1 && Log.on("TestWindowsView")) {
				Log.out.println("[TWV] JFontChooser: selected \"" + fc.getSelectedFont() + "\"");
			}
		}
	}

	/** Show login pane. */
	private void doLoginPane(boolean modal)
	{
		if (interactionHandler != null) {
			// The anonymous controller accepts exactly one fixed password; for any other value
			// login throws, and on success it returns null.
			LoginController lc = new AbstractLoginController(preferences) {
				protected String prefix() { return  "testLoginController"; }
				public Object login(String connectionName, String username, String password)
					throws Exception
				{
					if (!"xxx".equals(password)) {
						throw new Exception("Invalid username or password.");
					}
					return null;
				}
			};
			LoginPane lp = new LoginPane(lc);
			String lp_title = "LoginPane - [" + nextID(modal) + "]";
			int lp_ret = interactionHandler.showCustomDialog(
				new LoginPaneView(lp, lp_title),
				DIALOG_OFFSET, modal
			);
			// Only the username is written to the log; the password is never read from the pane.
			if (lp_ret == 1 && Log.on("TestWindowsView")) {
				/* The password is masked in the log: */
				Log.out.println("[TWV] LoginPane: accepted \"" + lp.getUsername() + "/" + "***" + "\"");
			}
		}
	}

	/** Show option pane, also testing nested interaction handler. */
	private void doOptionPane()
	{
		if (interactionHandler != null) {
			// The title is fixed once and captured as final, so the nested message dialog shows
			// the same title as the outer option pane.
			final String op_title = "OptionPane - [" + nextID(true) + "]";
			final JButton btn = new JButton("Open nested option pane");
			btn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					// The handler is looked up from the clicked button rather than taken from this
					// view, and if no handler is found the nested dialog is skipped.
					InteractionHandler ih = JOptionPaneView.findInteractionHandler((JButton)e.getSource());
					if (ih != null) {
						ih.showMessageDialog("This is a nested message dialog.", op_title, JOptionPane.WARNING_MESSAGE);
					}
				}
			});
			// The button itself is passed as the message, so it is shown inside the option pane.
			interactionHandler.showMessageDialog(btn, op_title, JOptionPane.PLAIN_MESSAGE);
		}
	}
	
	/** Triggers the exit of this view. */
	private void doExit()
	{
		// Both the Exit button and doDefaultCloseAction end here, and each sets exit code 0 on
		// this view's trigger.
		exitTrigger.setExit(0);
	}
}
