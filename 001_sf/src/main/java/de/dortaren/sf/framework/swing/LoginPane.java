/*
 * Builds a Swing login form with a painted banner, a bold status line, a card area that switches
 * between the credential fields and a read-only details text, and a row of buttons. A
 * LoginController supplies the connection names, the stored usernames and passwords, and the
 * password-storage flag, and it performs the login itself. Whenever the selected connection
 * changes, updateFields reloads the form from the controller. Both login and cancel end in
 * setResult, which fires the "result" property change. createDialog registers a one-shot listener
 * on that change that hides the dialog; showDialog then disposes it and returns the result.
 */
package de.dortaren.sf.framework.swing;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.GeneralPath;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.CharArrayWriter;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.InputMapUIResource;
import javax.swing.plaf.UIResource;
import javax.swing.text.Keymap;

public class LoginPane extends JPanel {

	// === Predefined Constants =============================================
	public static final String PROPERTYNAME_RESULT = "result";

	// === Constants ========================================================
	private static final String MAIN_PANEL = "mainPanel";
	private static final String MESSAGE_PANEL = "messagePanel";

	// === Member Variables =================================================
	private LoginController controller;
	private ResourceBundle resourceBundle;
	private JPanel cardPanel;
	/**
	 * Name of the card currently shown, MAIN_PANEL or MESSAGE_PANEL. CardLayout does not report
	 * it, so doDetail reads this field to decide which way to toggle.
	 */
	private String selectedCard;
	private JLabel stateLabel;
	/**
	 * Stays null when the controller offers no connection names. getSelectedConnectionName then
	 * passes null to the controller.
	 */
	private JComboBox connectionNameComboBox;
	private JTextField usernameField;
	private JPasswordField passwordField;
	/**
	 * Null unless controller.hasPasswordStorage() was true when the form was built.
	 */
	private JCheckBox storePasswordCheckBox;
	private JButton detailButton;
	private JButton loginButton;
	private JTextArea messageArea;
	/**
	 * Null until login or cancel sets it. createDialog resets it to null before each dialog.
	 */
	private Boolean result;
	/**
	 * Set, together with the three fields below, only after a login call returns without an
	 * exception.
	 */
	private Object connection;
	private String connectionName;
	private String username;
	private String password;

	// === Constructors =====================================================

	public LoginPane(LoginController controller) {
		// The layout is installed in initComponents.
		super(null);
		if (controller == null) {
			throw new NullPointerException("controller must not be null");
		}
		this.controller = controller;
		// Resources must be loaded first because initComponents reads every label text from
		// resourceBundle.
		initResources();
		initComponents();
	}

	// --- Initialization ---------------------------------------------------

	private void initResources() {
		resourceBundle = SwingResources.getBundle(getLocale());
	}

	private void initComponents() {
		setLayout(new BorderLayout());
		JPanel headerPanel = new JPanel(new BorderLayout());
		JComponent bannerPanel = createBannerPanel();
		headerPanel.add(bannerPanel, BorderLayout.NORTH);
		JComponent statePanel = createStatePanel();
		headerPanel.add(statePanel, BorderLayout.SOUTH);
		add(headerPanel, BorderLayout.NORTH);
		cardPanel = new JPanel(new CardLayout());
		JComponent mainPanel = createMainPanel();
		cardPanel.add(mainPanel, MAIN_PANEL);
		JComponent messagePanel = createMessagePanel();
		cardPanel.add(messagePanel, MESSAGE_PANEL);
		// CardLayout shows the first card added, so this value matches what is on screen.
		selectedCard = MAIN_PANEL;
		add(cardPanel, BorderLayout.CENTER);
		JComponent buttonPanel = createButtonPanel();
		add(buttonPanel, BorderLayout.SOUTH, 0);
		// Runs last because it writes to usernameField, passwordField, stateLabel and messageArea,
		// which must all exist by now.
		updateFields();
	}

	private JComponent createBannerPanel() {
		JPanel bannerPanel = new BannerPanel(new BorderLayout());
		bannerPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		JLabel titleLabel = new BannerLabel(getBannerTitle());
		bannerPanel.add(titleLabel, BorderLayout.LINE_START);
		JLabel iconLabel = new BannerLabel(getBannerIcon());
		bannerPanel.add(iconLabel, BorderLayout.LINE_END);
		return bannerPanel;
	}

	private JComponent createStatePanel() {
		JPanel statePanel = new JPanel(new BorderLayout());
		statePanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		// The JLabel constructor already calls updateUI, so the bold font is applied at creation
		// and again after every look-and-feel change. Wrapping it in FontUIResource lets the next
		// updateUI replace it.
		stateLabel = new JLabel(resourceBundle.getString("loginPane.enterLoginMessage")) {
			public void updateUI() {
				super.updateUI();
				setFont(new FontUIResource(getFont().deriveFont(Font.BOLD)));
			}
		};
		statePanel.add(stateLabel, BorderLayout.CENTER);
		return statePanel;
	}

	private JComponent createMainPanel() {
		JPanel mainPanel = new JPanel(new GridBagLayout2());
		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		String[] connectionNames = controller.getConnectionNames();
		// The connection row is added only when the array is non-null and non-empty. gbc.gridy
		// starts at RELATIVE (-1), so the first ++ makes it 0. With a connection row, the username
		// and password rows land at gridy 1 and 2; without it, they land at 0 and 1.
		if (connectionNames != null && connectionNames.length > 0) {
			JLabel connectionNameLabel = new JLabel();
			SwingResources.setTextAndMnemonic(connectionNameLabel, resourceBundle.getString("loginPane.connectionNameLabel"));
			gbc.gridx = 0;
			++gbc.gridy;
			mainPanel.add(connectionNameLabel, gbc);
			connectionNameComboBox = new JComboBox(connectionNames);
			// On a non-editable JComboBox, a default name that is not in the list leaves the
			// selection unchanged.
			connectionNameComboBox.setSelectedItem(controller.getDefaultConnectionName());
			// Picking another connection reloads the fields through updateFields, so any text the
			// user typed is replaced.
			connectionNameComboBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateFields();
				}
			});
			gbc.gridx = 1;
			mainPanel.add(connectionNameComboBox, gbc);
			connectionNameLabel.setLabelFor(connectionNameComboBox);
		}
		JLabel usernameLabel = new JLabel();
		SwingResources.setTextAndMnemonic(usernameLabel, resourceBundle.getString("loginPane.usernameLabel"));
		gbc.gridx = 0;
		++gbc.gridy;
		mainPanel.add(usernameLabel, gbc);
		usernameField = new JTextField(25);
		// Selects all text on focus, so typing overwrites the prefilled username instead of
		// appending to it.
		usernameField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				usernameField.selectAll();
			}
		});
		gbc.gridx = 1;
		mainPanel.add(usernameField, gbc);
		usernameLabel.setLabelFor(usernameField);
		JLabel passwordLabel = new JLabel();
		SwingResources.setTextAndMnemonic(passwordLabel, resourceBundle.getString("loginPane.passwordLabel"));
		gbc.gridx = 0;
		++gbc.gridy;
		mainPanel.add(passwordLabel, gbc);
		passwordField = new JPasswordField() {
			public void updateUI() {
				super.updateUI();
				// The echo character comes from the look and feel and falls back to '*' when it
				// supplies none. It is reapplied on every updateUI.
				Character echoChar = (Character) UIManager.get("PasswordField.echoChar");
				setEchoChar(echoChar != null ? echoChar.charValue() : '*');
			}
		};
		passwordField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				passwordField.selectAll();
			}
		});
		gbc.gridx = 1;
		mainPanel.add(passwordField, gbc);
		passwordLabel.setLabelFor(passwordField);
		if (controller.hasPasswordStorage()) {
			storePasswordCheckBox = new JCheckBox();
			SwingResources.setTextAndMnemonic(storePasswordCheckBox, resourceBundle.getString("loginPane.storePasswordLabel"));
			// Column 1 puts the checkbox under the password field rather than under the labels.
			gbc.gridx = 1;
			++gbc.gridy;
			mainPanel.add(storePasswordCheckBox, gbc);
		}
		return mainPanel;
	}

	private JComponent createMessagePanel() {
		JPanel messagePanel = new JPanel(new BorderLayout());
		messagePanel.setBorder(new EmptyBorder(0, 10, 0, 10));
		messageArea = new JTextArea(1, 1) {
			// Starts from 400x400, but each positive row or column count replaces that dimension
			// with the count times the row height or column width, plus the insets. Constructed
			// with 1 row and 1 column, both dimensions take the computed form, and 400 is kept
			// only for a zero count.
			public Dimension getPreferredScrollableViewportSize() {
				Dimension d = new Dimension(400, 400);
				Insets i = getInsets();
				if (getColumns() > 0) {
					d.width = i.left + i.right + getColumns() * getColumnWidth();
				}
				if (getRows() > 0) {
					d.height = i.top + i.bottom + getRows() * getRowHeight();
				}
				return d;
			}

			// These setters do nothing, so any caller, including the UI delegate when it installs
			// defaults, cannot change the background, font or keymap. updateUI sets the real
			// values through super.
			public void setBackground(Color bg) {
				// override to prevent UI color initialization
			}

			public void setFont(Font f) {
				// override to prevent UI font initialization
			}

			public void setKeymap(Keymap km) {
				// override to prevent UI keymap initialization
			}

			public void updateUI() {
				super.updateUI();
				super.setBackground(UIManager.getColor("TextArea.background"));
				// The area deliberately uses the text-field font, not the text-area font.
				super.setFont(UIManager.getFont("TextField.font"));
				// Replaces the focused UI input map with one that binds only the copy keystrokes.
				// Because the area is not editable, copying is the only keyboard action it needs.
				InputMap im = new InputMapUIResource();
				im.put(KeyStroke.getKeyStroke("COPY"), "copy-to-clipboard");
				im.put(KeyStroke.getKeyStroke("ctrl C"), "copy-to-clipboard");
				im.put(KeyStroke.getKeyStroke("ctrl INSERT"), "copy-to-clipboard");
				SwingUtilities.replaceUIInputMap(this, JComponent.WHEN_FOCUSED, im);
			}
		};
		messageArea.setMargin(new Insets(2, 2, 2, 2));
		messageArea.setEditable(false);
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		// Null traversal keys make the area inherit them from its ancestors, so Tab moves focus on
		// instead of being taken by the text area.
		messageArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		messageArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
		JScrollPane scrollPane = new JScrollPane(messageArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		// Non-focusable scroll bars keep keyboard focus from stopping on them.
		scrollPane.getHorizontalScrollBar().setFocusable(false);
		scrollPane.getVerticalScrollBar().setFocusable(false);
		messagePanel.add(scrollPane, BorderLayout.CENTER);
		return messagePanel;
	}

	private JComponent createButtonPanel() {
		JPanel buttonPanel = new JPanel(new ButtonBarLayout(75, 0));
		buttonPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		detailButton = new JButton();
		SwingResources.setTextAndMnemonic(detailButton, resourceBundle.getString("loginPane.showDetailButtonLabel"));
		detailButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doDetail();
			}
		});
		// The detail button comes first. Glue separates it from the login and cancel buttons that
		// follow.
		buttonPanel.add(detailButton, "button");
		buttonPanel.add(Box.createHorizontalStrut(14), "strut");
		buttonPanel.add(Box.createHorizontalGlue(), "glue");
		loginButton = new JButton(resourceBundle.getString("loginPane.loginButtonLabel"));
		loginButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doLogin();
			}
		});
		buttonPanel.add(loginButton, "button");
		buttonPanel.add(Box.createHorizontalStrut(7), "strut");
		Action cancelAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				doCancel();
			}
		};
		JButton cancelButton = new JButton(resourceBundle.getString("loginPane.cancelButtonLabel"));
		cancelButton.addActionListener(cancelAction);
		buttonPanel.add(cancelButton, "button");
		// Binding Escape in WHEN_IN_FOCUSED_WINDOW runs the same cancel action from anywhere in
		// the window, not only when the cancel button has focus.
		cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		cancelButton.getActionMap().put("cancel", cancelAction);
		return buttonPanel;
	}

	// --- Implementation ---------------------------------------------------

	private String getSelectedConnectionName() {
		// Returns null when no combo box was built.
		return connectionNameComboBox != null ? (String) connectionNameComboBox.getSelectedItem() : null;
	}

	/**
	 * Besides reloading the credentials, this resets the status text and the details text, so an
	 * earlier error message disappears when the user switches connections.
	 */
	private void updateFields() {
		String connectionName = getSelectedConnectionName();
		usernameField.setText(controller.getUsername(connectionName));
		passwordField.setText(controller.getPassword(connectionName));
		if (storePasswordCheckBox != null) {
			storePasswordCheckBox.setSelected(controller.getStorePassword(connectionName));
		}
		stateLabel.setText(resourceBundle.getString("loginPane.enterLoginMessage"));
		messageArea.setText(resourceBundle.getString("loginPane.noDetailsMessage"));
		// Moves the caret to the start so the scroll pane shows the beginning of the text.
		messageArea.setCaretPosition(0);
	}

	// === Public Methods ===================================================

	public void setDetailEnabled(boolean flag) {
		detailButton.setEnabled(flag);
	}

	public boolean getDetailEnabled() {
		return detailButton.isEnabled();
	}

	public String getBannerTitle() {
		return resourceBundle.getString("loginPane.title");
	}

	public Icon getBannerIcon() {
		return (Icon) SwingResources.get("loginPane.icon");
	}

	public JButton getDefaultButton() {
		return loginButton;
	}

	/**
	 * firePropertyChange sends nothing when the old and new values are equal and non-null. For
	 * example, a second cancel while result is already FALSE fires no event.
	 */
	private void setResult(Boolean result) {
		Boolean oldResult = getResult();
		this.result = result;
		firePropertyChange(PROPERTYNAME_RESULT, oldResult, result);
	}

	public Boolean getResult() {
		return result;
	}

	public Object getConnection() {
		return connection;
	}

	public String getConnectionName() {
		return connectionName;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	// --- Callback Methods -------------------------------------------------

	private void doDetail() {
		// Swaps the card and the button label together, so the label always offers the opposite of
		// what is shown.
		CardLayout cardLayout = (CardLayout) cardPanel.getLayout();
		if (MAIN_PANEL.equals(selectedCard)) {
			cardLayout.show(cardPanel, MESSAGE_PANEL);
			SwingResources.setTextAndMnemonic(detailButton, resourceBundle.getString("loginPane.hideDetailButtonLabel"));
			selectedCard = MESSAGE_PANEL;
		} else {
			cardLayout.show(cardPanel, MAIN_PANEL);
			SwingResources.setTextAndMnemonic(detailButton, resourceBundle.getString("loginPane.showDetailButtonLabel"));
			selectedCard = MAIN_PANEL;
		}
	}

	private void doLogin() {
		Cursor oldCursor = getCursor();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		stateLabel.setText(resourceBundle.getString("loginPane.loggingInMessage"));
		// doLogin runs on the event thread and blocks in controller.login. Without an immediate
		// repaint, the "logging in" text would not appear until the call returned.
		stateLabel.paintImmediately(0, 0, stateLabel.getWidth(), stateLabel.getHeight());
		String connectionName = getSelectedConnectionName();
		String username = usernameField.getText();
		String password = new String(passwordField.getPassword());
		try {
			// The fields are assigned only after login returns. A failed attempt therefore leaves
			// the values from the previous successful login untouched.
			connection = controller.login(connectionName, username, password);
			this.connectionName = connectionName;
			this.username = username;
			this.password = password;
		} catch (Exception e) {
			stateLabel.setText(resourceBundle.getString("loginPane.invalidLoginMessage"));
			if (getClientProperty("LoginPane.showStackTrace") == Boolean.TRUE) {
				CharArrayWriter cw = new CharArrayWriter();
				e.printStackTrace(new PrintWriter(cw));
				messageArea.setText(new String(cw.toCharArray()));
			} else {
				messageArea.setText(e.toString());
			}
			messageArea.setCaretPosition(0);
			return;
		} finally {
			// The finally block restores the cursor on both paths, including the early return from
			// the catch.
			setCursor(oldCursor);
		}
		// Password storage is updated only after a successful login, using the checkbox state at
		// that moment.
		if (storePasswordCheckBox != null) {
			controller.updatePasswordStorage(connectionName, username, password,
					storePasswordCheckBox.isSelected());
		}
		// Set last, so listeners reacting to the change, such as the dialog-hiding listener,
		// already see the connection and credentials.
		setResult(Boolean.TRUE);
	}

	private void doCancel() {
		setResult(Boolean.FALSE);
	}

	// === Convenience Methods ==============================================

	public JDialog createDialog(Component comp, String title) {
		if (title == null) {
			title = getBannerTitle();
		}
		final JDialog dialog = SwingHelpers.createDialog(comp, title, true);
		dialog.setComponentOrientation(getComponentOrientation());
		dialog.setContentPane(this);
		// The login button becomes the root pane's default, so Enter triggers a login.
		dialog.getRootPane().setDefaultButton(loginButton);
		if (JDialog.isDefaultLookAndFeelDecorated() && UIManager.getLookAndFeel().getSupportsWindowDecorations()) {
			dialog.getRootPane().setWindowDecorationStyle(JRootPane.PLAIN_DIALOG);
		}
		// Closing the window does not hide it directly. windowClosing calls doCancel, and the
		// result listener then hides the dialog.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				doCancel();
			}
		});
		// Assigned directly so no event fires. Without the reset, a pane reused after a cancel
		// would still hold FALSE, a second cancel would fire nothing, and the dialog would not
		// hide.
		result = null;
		// The listener removes itself on the first result change, so each dialog from createDialog
		// reacts to one result only.
		addPropertyChangeListener(PROPERTYNAME_RESULT, new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				dialog.setVisible(false);
				removePropertyChangeListener(PROPERTYNAME_RESULT, this);
			}
		});
		dialog.pack();
		dialog.setLocationRelativeTo(comp);
		if (comp == null || !comp.isShowing()) {
			// Without a showing owner, the dialog is moved to 90% of its y position. For example,
			// y = 300 becomes 9 * 300 / 10 = 270.
			dialog.setLocation(dialog.getX(), 9 * dialog.getY() / 10);
		}
		return dialog;
	}

	/**
	 * Creates a <code>JDialog</code> for the login pane specifying the owner
	 * and shows it. If no owner is given and the banner icon is an
	 * <code>ImageIcon</code>, a temporary <code>JFrame</code> carrying that
	 * icon is used as the owner.
	 * 
	 * @param comp
	 *            the owner or <code>null</code>.
	 * 
	 * @return the result (see {@link #getResult})
	 * 
	 * @see #createDialog
	 */
	public Boolean showDialog(Component comp) {
		return showDialog(comp, null);
	}

	/**
	 * Creates a <code>JDialog</code> for the login pane specifying an owner
	 * and a title and shows it. If no owner is given and the banner icon is
	 * an <code>ImageIcon</code>, a temporary <code>JFrame</code> carrying
	 * that icon is used as the owner.
	 * 
	 * @param comp
	 *            the owner or <code>null</code>.
	 * @param title
	 *            the title or <code>null</code> to use the banner title.
	 * 
	 * @return the result (see {@link #getResult})
	 * 
	 * @see #createDialog
	 */
	public Boolean showDialog(Component comp, String title) {
		JFrame dummy = null;
		// The temporary frame exists only when there is no owner and the banner icon is an
		// ImageIcon. It is disposed once the dialog has been disposed.
		if (comp == null && getBannerIcon() instanceof ImageIcon) {
			dummy = new JFrame();
			dummy.setIconImage(((ImageIcon) getBannerIcon()).getImage());
			comp = dummy;
		}
		JDialog dialog = createDialog(comp, title);
		dialog.setVisible(true);
		dialog.dispose();
		if (dummy != null) {
			dummy.dispose();
		}
		// Returns TRUE after a successful login and FALSE after cancel, Escape or closing the
		// window.
		return result;
	}

	/**
	 * Both serialization hooks always throw, so a LoginPane can never be written or read even
	 * though JPanel is Serializable.
	 */
	private void writeObject(ObjectOutputStream out) throws NotSerializableException {
		throw new NotSerializableException("serialization not supported");
	}

	private void readObject(ObjectInputStream in) throws NotSerializableException {
		throw new NotSerializableException("serialization not supported");
	}

	// === Nested Classes ===================================================

	public static final class BannerLabel extends JLabel {

		public BannerLabel(String text) {
			super(text);
		}

		public BannerLabel(Icon icon) {
			super(icon);
		}

		/**
		 * Colors are replaced only when they are null or UIResource, so colors set by the
		 * application survive look-and-feel changes. Each color falls back to a fixed default when
		 * the BannerLabel key is absent.
		 */
		public void updateUI() {
			super.updateUI();
			Color bg = getBackground();
			if (bg == null || bg instanceof UIResource) {
				bg = UIManager.getColor("BannerLabel.background");
				if (bg == null) {
					bg = UIManager.getColor("controlDkShadow");
				}
				setBackground(bg);
			}
			Color fg = getForeground();
			if (fg == null || fg instanceof UIResource) {
				fg = UIManager.getColor("BannerLabel.foreground");
				if (fg == null) {
					fg = new ColorUIResource(Color.white);
				}
				setForeground(fg);
			}
			Font f = getFont();
			// A UI-supplied font is doubled and made bold. For example, a 12-point font becomes
			// 24-point bold.
			if (f instanceof UIResource) {
				f = new FontUIResource(f.deriveFont(Font.BOLD, 2 * f.getSize()));
				setFont(f);
			}
		}

		public void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			// Turns text antialiasing on only for this label's text, then restores the previous
			// hint for whatever paints next with the same Graphics.
			Object oldHint = g2.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			super.paintComponent(g);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, oldHint);
		}
	}

	public static final class BannerPanel extends JPanel {

		public BannerPanel(LayoutManager lm) {
			super(lm);
		}

		public void updateUI() {
			super.updateUI();
			Color bg = getBackground();
			// Only null or UIResource colors are replaced, using the BannerPanel keys with
			// fallbacks. The foreground serves as the top color of the painted gradient.
			if (bg == null || bg instanceof UIResource) {
				bg = UIManager.getColor("BannerPanel.background");
				if (bg == null) {
					bg = UIManager.getColor("controlDkShadow");
				}
				setBackground(bg);
			}
			Color fg = getForeground();
			if (fg == null || fg instanceof UIResource) {
				fg = UIManager.getColor("BannerPanel.foreground");
				if (fg == null) {
					fg = UIManager.getColor("controlHighlight");
				}
				setForeground(fg);
			}
		}

		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			// Skipped when not opaque, consistent with super.paintComponent leaving the background
			// unfilled in that case.
			if (!isOpaque()) {
				return;
			}
			Graphics2D g2 = (Graphics2D) g;
			int w = getWidth();
			int h = getHeight();
			// The shape starts at mid-height on the left and runs a cubic curve to mid-height on
			// the right, then closes along the bottom edge. For w = 300 and h = 60, it goes from
			// (0,30) with control points (100,90) and (200,-30) to (300,30). It is filled with a
			// vertical gradient from the foreground at the top to the background at the bottom.
			GeneralPath curvePath = new GeneralPath();
			curvePath.moveTo(0, h / 2);
			curvePath.curveTo(w / 3, 3 * h / 2, 2 * w / 3, -h / 2, w, h / 2);
			curvePath.lineTo(w, h);
			curvePath.lineTo(0, h);
			curvePath.closePath();
			Paint oldPaint = g2.getPaint();
			g2.setPaint(new GradientPaint(0, 0, getForeground(), 0, h, getBackground()));
			Object oldHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.fill(curvePath);
			// The previous paint and antialiasing hint are restored so other painting on this
			// Graphics is unaffected.
			g2.setPaint(oldPaint);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
		}
	}
}
