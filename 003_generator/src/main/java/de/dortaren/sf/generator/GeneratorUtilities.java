/*
 * Static Swing dialog helpers for the generator. They cover a file chooser that remembers the last
 * approved directory, and a focus-aware option dialog that the selection, generator-settings and
 * project-settings dialogs are all built on. They also cover read-only info dialogs for database
 * properties and a JDBC connection, which share one list builder and renderer. Mutable static
 * state (source path, working directory, last chooser directory) is shared by every caller for the
 * life of the JVM. Dialogs report their outcome through int return codes: JOptionPane option
 * values, or 0/1/2 from the settings dialogs.
 */
package de.dortaren.sf.generator;

import de.dortaren.sf.extras.swing.ValidatingFileChooser;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.swing.GridBagLayout2;
import de.dortaren.sf.framework.swing.SwingHelpers;
import de.dortaren.sf.framework.swing.SwingResources;
import de.dortaren.sf.framework.util.ArrayUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Holds only static members; the private constructor prevents instances.
 */
public class GeneratorUtilities {

	
	
	
	private GeneratorUtilities() {
		// no instance
	}
	
	
	
	
	/**
	 * Read once at class initialisation from the system property and normalised, so it is null
	 * when the property is unset or blank; later replaced through setSourcePath or the generator
	 * settings dialog.
	 */
	private static String sourcePath = normalizeFileName(System.getProperty("generator.source.path")); 
	
	/**
	 * Fixed at class initialisation from the JVM's current directory; there is no setter, so the
	 * settings dialog only displays it.
	 */
	private static String workingDirectory = normalizeFileName(System.getProperty("user.dir"));  
	
	
	
	
	/**
	 * Stores the value exactly as given, without normalising; the settings dialog passes it
	 * through normalizeFileName first, so other callers must do so themselves if they want blank
	 * input to become null.
	 */
	public static void setSourcePath(String path) {
		sourcePath = path;
	}

	
	
	public static String getSourcePath() {
		return sourcePath;
	}
	
	
	
	public static String getWorkingDirectory() {
		return workingDirectory;
	}
	
	
	
	/**
	 * Returns null for null or whitespace-only input; otherwise trims and lets java.io.File
	 * normalise the separators, so " src/ " becomes "src" on a Unix file system.
	 */
	private static String normalizeFileName(String fileName) {
		// The trimmed value is assigned inside the condition, so the File is built from the
		// trimmed text rather than the original.
		if (fileName != null && (fileName = fileName.trim()).length() > 0)
			return new File(fileName).getPath();
		return null;
	}

	
	
	/**
	 * Starts relative to the JVM working directory and is updated only when a file dialog is
	 * approved, so each new dialog opens where the previous successful one ended.
	 */
	private static File currentDirectory = new File(".");
	
	
	
	/**
	 * The type argument is a JFileChooser dialog type such as OPEN_DIALOG or SAVE_DIALOG; returns
	 * the chosen file on approval and null on cancel or error.
	 */
	public static File showFileDialog(Component parenComponent, String title, int type, File file) {
		ValidatingFileChooser fileChooser = new ValidatingFileChooser(currentDirectory);
		fileChooser.setDialogTitle(title);
		fileChooser.setDialogType(type);
		if (file != null) {
			// A bare file name without a parent is placed into the chooser's current directory so
			// the proposed name appears there instead of being resolved against the JVM working
			// directory.
			if (file.getParent() == null)
				file = new File(fileChooser.getCurrentDirectory(), file.getName());
			fileChooser.setSelectedFile(file);
		}
		// Passing null as approve text lets JFileChooser use the default button text for the
		// dialog type set above.
		int ret = fileChooser.showDialog(parenComponent, null);
		if (ret == JFileChooser.APPROVE_OPTION) {
			// Remembered only on approval, so cancelling does not move the starting directory for
			// the next call.
			currentDirectory = fileChooser.getCurrentDirectory();
			return fileChooser.getSelectedFile();
		}
		return null;
	}
	
	
	
 	/**
 	 * Builds the dialog by hand like JOptionPane.showOptionDialog, but with control over which
 	 * component receives initial focus; returns the pressed option's int value, or CLOSED_OPTION
 	 * when the window is closed without a button.
 	 */
 	public static int showOptionDialog(Component parentComponent, Object message, String title, int optionType, int messageType, Icon icon, final Component initialComponent) {
		JOptionPane pane = new JOptionPane(message, messageType, optionType, icon, null, null) {

			// JOptionPane's dialog calls selectInitialValue when the window is shown or gains
			// focus, so this override moves focus to the caller's component, and falls back to the
			// default button only when none was given.
			public void selectInitialValue() {
				if (initialComponent != null)
					initialComponent.requestFocus();
				else
					super.selectInitialValue();
			}
		};
		// Takes the orientation from the parent, or from JOptionPane's shared root frame when
		// there is no parent, so right-to-left layouts match the owner.
		pane.setComponentOrientation((parentComponent == null ? JOptionPane.getRootFrame() : parentComponent).getComponentOrientation());
		JDialog dialog = pane.createDialog(parentComponent, title);
		pane.selectInitialValue();
		// The dialog from createDialog is modal, so this call blocks until a button is pressed or
		// the window is closed; dispose then releases the native window.
		dialog.setVisible(true);
		dialog.dispose();
		// A pressed button leaves an Integer option value; closing the window leaves a non-Integer
		// value, which is mapped to CLOSED_OPTION.
		Object selectedValue = pane.getValue();
		if (selectedValue instanceof Integer)
			return ((Integer)selectedValue).intValue();
		return JOptionPane.CLOSED_OPTION;
	}

	
	
	/**
	 * Shows a list with a text filter above it and returns the selected values on OK, or null on
	 * cancel or close; initialSelectionValues are mapped to indices in selectionValues before the
	 * dialog opens.
	 */
	public static Object[] showSelectionDialog(Component parentComponent, ResourceProvider i18n, String messageKey, final Object[] selectionValues, Object[] initialSelectionValues, int selectionMode, boolean selectionRequired) {
		final JList list = new JList(selectionValues);
		list.setVisibleRowCount(10);
		list.setSelectionMode(selectionMode);
		if (initialSelectionValues != null) {
			int[] indices = new int[initialSelectionValues.length];
			for (int i = 0; i < initialSelectionValues.length; i++)
				indices[i] = ArrayUtilities.indexOf(selectionValues, initialSelectionValues[i]);
			list.setSelectedIndices(indices);
		}
		final JTextField field = new JTextField();
		// Splits the filter text on ';', trims each piece and drops empty ones, then keeps each
		// value whose toString contains any piece as a case-sensitive substring. For example,
		// "Foo; bar" keeps "FooTable" but not "BarTable". With no pieces left, the full list is
		// restored.
		Action filterAction = new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				StringTokenizer st = new StringTokenizer(field.getText(), ";");
				List<String> tokens = new ArrayList<String>();
				while (st.hasMoreTokens()) {
					String token = st.nextToken().trim();
					if (token.length() > 0)
						tokens.add(token);
				}
				if (tokens.size() > 0) {
					Vector<Object> listData = new Vector<Object>();
					for (Object selectionValue : selectionValues) {
						String selectionString = selectionValue.toString();
					    for (String token : tokens) {
					        if (selectionString.indexOf(token) != -1) {
					        	listData.add(selectionValue);
					        	break;
					        }
					    }
					}
					// Replacing the list data installs a new model, which clears the current
					// selection, so filtering discards anything picked before.
					list.setListData(listData);
				}
				else
					list.setListData(selectionValues);
			}
		};
		// Binding Enter in the field's own input map consumes the key while the field has focus,
		// so Enter runs the filter instead of triggering the option pane's default OK button.
		field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "filter");
		field.getActionMap().put("filter", filterAction);
		// The button shares the same action instance, so clicking it and pressing Enter in the
		// field behave identically.
		JButton button = new JButton(filterAction);
		button.setIcon(i18n.getImageIcon("selectionDialog.filterButtonIcon"));
		final JPanel panel = new JPanel(new BorderLayout(5, 0));
		panel.add(field, BorderLayout.CENTER);
		panel.add(button, BorderLayout.LINE_END);
		if (selectionRequired) {
			// keeps the OK button disabled while nothing is selected
			panel.addHierarchyListener(new HierarchyListener() {
	
				public void hierarchyChanged(HierarchyEvent e) {
					// The OK button only exists once the option pane is shown, so the search waits
					// for the first SHOWING_CHANGED event. The listener then removes itself so the
					// wiring happens once. If no button with the look and feel's OK text is found,
					// OK stays enabled regardless of selection.
					if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
						panel.removeHierarchyListener(this);
						final JButton okButton = SwingHelpers.findButton(e.getChanged(), UIManager.getString("OptionPane.okButtonText"));
						if (okButton != null) {
							okButton.setEnabled(!list.isSelectionEmpty());
							list.addListSelectionListener(new ListSelectionListener() {
		
								public void valueChanged(ListSelectionEvent e) {
									okButton.setEnabled(!list.isSelectionEmpty());
								}
							});
						}
					}
				}
			});
		}
		// JOptionPane stacks the array elements vertically: filter label, filter panel, message
		// text, then the scrolled list. Focus starts in the filter field so typing filters
		// immediately.
		int ret = showOptionDialog(parentComponent, new Object[] {i18n.getString("selectionDialog.filterLabelText"), panel, i18n.getString(messageKey), new JScrollPane(list)}, i18n.getString("inputDialog.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, field);
		// Only entries visible after the last filter can be selected, so the result is a subset of
		// the currently shown list data.
		return ret == JOptionPane.OK_OPTION ? list.getSelectedValues() : null;
	}
	
	
	
	/**
	 * Edits generator-wide settings; returns 1 on OK after writing the checkbox states and the
	 * normalised source path back, and 0 on cancel or close without changing anything.
	 */
	public static int showGeneratorSettingsDialog(Component parentComponent, ResourceProvider i18n, GeneratorSettings settings) {
		JPanel mainPanel = new JPanel(new GridBagLayout2());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(4, 5, 4, 5);
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// Preferred width in characters for both path fields.
		int columns = 40;
		JLabel workingDirectoryLabel = new JLabel();
		SwingResources.setTextAndMnemonic(workingDirectoryLabel, i18n.getString("generatorSettingsDialog.workingDirectoryLabel"));
		mainPanel.add(workingDirectoryLabel, GridBagLayout2.xy(gbc, 0, 0));
		JTextField workingDirectoryField = new JTextField(columns);
		// The working directory is display-only because it has no setter.
		workingDirectoryField.setEditable(false);
		mainPanel.add(workingDirectoryField, GridBagLayout2.xy(gbc, 0, 1));
		workingDirectoryLabel.setLabelFor(workingDirectoryField);
		JLabel sourcePathLabel = new JLabel();
		SwingResources.setTextAndMnemonic(sourcePathLabel, i18n.getString("generatorSettingsDialog.sourcePathLabel"));
		mainPanel.add(sourcePathLabel, GridBagLayout2.xy(gbc, 0, 2));
		JTextField sourcePathField = new JTextField(columns);
		mainPanel.add(sourcePathField, GridBagLayout2.xy(gbc, 0, 3));
		sourcePathLabel.setLabelFor(sourcePathField);
		// An empty strut in its own cell, added between the path fields and the checkboxes.
		mainPanel.add(Box.createVerticalStrut(0), GridBagLayout2.xy(gbc, 0, 4));
		JCheckBox showPathInTitleBarBox = new JCheckBox();
		SwingResources.setTextAndMnemonic(showPathInTitleBarBox, i18n.getString("generatorSettingsDialog.showPathInTitleBarLabel"));
		mainPanel.add(showPathInTitleBarBox, GridBagLayout2.xy(gbc, 0, 5));
		JCheckBox confirmNodeRemovalBox = new JCheckBox();
		SwingResources.setTextAndMnemonic(confirmNodeRemovalBox, i18n.getString("generatorSettingsDialog.confirmNodeRemovalLabel"));
		mainPanel.add(confirmNodeRemovalBox, GridBagLayout2.xy(gbc, 0, 6));
		workingDirectoryField.setText(getWorkingDirectory());
		sourcePathField.setText(getSourcePath());
		showPathInTitleBarBox.setSelected(settings.getShowPathInTitleBar());
		confirmNodeRemovalBox.setSelected(settings.getConfirmNodeRemoval());
		// Initial focus goes to the source path field, the only editable text field in this
		// dialog.
		int ret = showOptionDialog(parentComponent, mainPanel, i18n.getString("generatorSettingsDialog.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, sourcePathField);
		if (ret == JOptionPane.OK_OPTION) {
			settings.setShowPathInTitleBar(showPathInTitleBarBox.isSelected());
			settings.setConfirmNodeRemoval(confirmNodeRemovalBox.isSelected());
			// Blank input is stored as null through normalizeFileName, matching how the initial
			// value was read from the system property.
			setSourcePath(normalizeFileName(sourcePathField.getText()));
			return 1;
		}
		return 0;
	}
	
	
	
	/**
	 * Each *_KEYS array holds the labels shown in a combo box and the matching *_VALUES array
	 * holds the value stored for that label at the same index. CODE_LEVEL_VALUES is created with
	 * the keys' length but never filled, so its single element is null.
	 */
	private static final String[] CODE_LEVEL_KEYS = { "1.5.0" };
	private static final String[] CODE_LEVEL_VALUES = new String[CODE_LEVEL_KEYS.length];
	
	/**
	 * The "<default>" label pairs with null at index 0; the others pair with the literal CR/LF
	 * sequences written in their labels.
	 */
	private static final String[] LINE_SEPARATOR_KEYS = new String[] { "<default>", "Windows (\\r\\n)", "Unix (\\n)", "Mac (\\r)" }; 
	private static final String[] LINE_SEPARATOR_VALUES = new String[] { null, "\r\n", "\n", "\r" }; 

	private static final String[] JFD_MODE_KEYS = new String[] { "<default>", "No JFD", "JFD Runtime", "JFD Design" }; 
	/**
	 * Index 0 again pairs "<default>" with null; the other labels map to the integers 0, 1 and 2.
	 */
	private static final Integer[] JFD_MODE_VALUES = new Integer[] { null, new Integer(0), new Integer(1), new Integer(2) }; 

	/**
	 * A 60-character string handed to SwingHelpers.createScrollPane when building info lists.
	 */
	private static final Object PROTOTYPE_VALUE;
	
	
	
	static {
		char[] value = new char[60];
		Arrays.fill(value, 'a');
		PROTOTYPE_VALUE = new String(value);
	}
	
	
	
	/**
	 * Edits project settings on two tabs; returns 0 on cancel or close, 1 when OK was pressed but
	 * nothing differed, and 2 when at least one project field was changed.
	 */
	public static int showProjectSettingsDialog(Component parentComponent, ResourceProvider i18n, Project project) {
		JPanel firstPanel = new JPanel(new GridBagLayout2());
		GridBagConstraints gbc = new GridBagConstraints();
		// Keeps the GridBagConstraints default insets so the trailing glue cells can be added
		// without padding later.
		Insets emptyInsets = gbc.insets;
		gbc.insets = new Insets(4, 5, 4, 5);
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		int columns = 25;
		JLabel projectNameLabel = new JLabel();
		SwingResources.setTextAndMnemonic(projectNameLabel, i18n.getString("projectSettingsDialog.projectNameLabel"));
		firstPanel.add(projectNameLabel, GridBagLayout2.xy(gbc, 0, 0));
		JTextField projectNameField = new JTextField(columns);
		firstPanel.add(projectNameField, GridBagLayout2.xy(gbc, 1, 0));
		projectNameLabel.setLabelFor(projectNameField);
		JLabel packageNameLabel = new JLabel();
		SwingResources.setTextAndMnemonic(packageNameLabel, i18n.getString("projectSettingsDialog.packageNameLabel"));
		firstPanel.add(packageNameLabel, GridBagLayout2.xy(gbc, 0, 1));
		JTextField packageNameField = new JTextField(columns);
		firstPanel.add(packageNameField, GridBagLayout2.xy(gbc, 1, 1));
		packageNameLabel.setLabelFor(packageNameField);
		JLabel codeLevelLabel = new JLabel();
		SwingResources.setTextAndMnemonic(codeLevelLabel, i18n.getString("projectSettingsDialog.codeLevelLabel"));
		firstPanel.add(codeLevelLabel, GridBagLayout2.xy(gbc, 0, 2));
		JComboBox codeLevelBox = new JComboBox(CODE_LEVEL_KEYS);
		firstPanel.add(codeLevelBox, GridBagLayout2.xy(gbc, 1, 2));
		codeLevelLabel.setLabelFor(codeLevelBox);
		JLabel lineSeparatorLabel = new JLabel();
		SwingResources.setTextAndMnemonic(lineSeparatorLabel, i18n.getString("projectSettingsDialog.lineSeparatorLabel"));
		firstPanel.add(lineSeparatorLabel, GridBagLayout2.xy(gbc, 0, 3));
		JComboBox lineSeparatorBox = new JComboBox(LINE_SEPARATOR_KEYS);
		firstPanel.add(lineSeparatorBox, GridBagLayout2.xy(gbc, 1, 3));
		lineSeparatorLabel.setLabelFor(lineSeparatorBox);
		JLabel jfdModeLabel = new JLabel();
		SwingResources.setTextAndMnemonic(jfdModeLabel, i18n.getString("projectSettingsDialog.jfdModeLabel"));
		firstPanel.add(jfdModeLabel, GridBagLayout2.xy(gbc, 0, 4));
		JComboBox jfdModeBox = new JComboBox(JFD_MODE_KEYS);
		firstPanel.add(jfdModeBox, GridBagLayout2.xy(gbc, 1, 4));
		jfdModeLabel.setLabelFor(jfdModeBox);
		// Fields are filled only after all components are created.
		projectNameField.setText(project.getProjectName());
		packageNameField.setText(project.getPackageName());
		// Each combo box starts at the index where the project's current value sits in the
		// matching *_VALUES array.
		codeLevelBox.setSelectedIndex(ArrayUtilities.indexOf(CODE_LEVEL_VALUES, project.getCodeLevel()));
		lineSeparatorBox.setSelectedIndex(ArrayUtilities.indexOf(LINE_SEPARATOR_VALUES, project.getLineSeparator()));
		jfdModeBox.setSelectedIndex(ArrayUtilities.indexOf(JFD_MODE_VALUES, project.getJfdMode()));
		JPanel secondPanel = new JPanel(new GridBagLayout2());
		// Narrower fields for the numeric column counts on the second tab.
		columns = 4;
		JLabel stringColumnsLabel = new JLabel();
		SwingResources.setTextAndMnemonic(stringColumnsLabel, i18n.getString("projectSettingsDialog.stringColumnsLabel"));
		secondPanel.add(stringColumnsLabel, GridBagLayout2.xy(gbc, 0, 0));
		JTextField stringColumnsField = new JTextField(columns);
		secondPanel.add(stringColumnsField, GridBagLayout2.xy(gbc, 1, 0));
		stringColumnsLabel.setLabelFor(stringColumnsField);
		JLabel byteColumnsLabel = new JLabel();
		SwingResources.setTextAndMnemonic(byteColumnsLabel, i18n.getString("projectSettingsDialog.byteColumnsLabel"));
		secondPanel.add(byteColumnsLabel, GridBagLayout2.xy(gbc, 0, 1));
		JTextField byteColumnsField = new JTextField(columns);
		secondPanel.add(byteColumnsField, GridBagLayout2.xy(gbc, 1, 1));
		byteColumnsLabel.setLabelFor(byteColumnsField);
		JLabel shortColumnsLabel = new JLabel();
		SwingResources.setTextAndMnemonic(shortColumnsLabel, i18n.getString("projectSettingsDialog.shortColumnsLabel"));
		secondPanel.add(shortColumnsLabel, GridBagLayout2.xy(gbc, 0, 2));
		JTextField shortColumnsField = new JTextField(columns);
		secondPanel.add(shortColumnsField, GridBagLayout2.xy(gbc, 1, 2));
		shortColumnsLabel.setLabelFor(shortColumnsField);
		JLabel integerColumnsLabel = new JLabel();
		SwingResources.setTextAndMnemonic(integerColumnsLabel, i18n.getString("projectSettingsDialog.integerColumnsLabel"));
		secondPanel.add(integerColumnsLabel, GridBagLayout2.xy(gbc, 0, 3));
		JTextField integerColumnsField = new JTextField(columns);
		secondPanel.add(integerColumnsField, GridBagLayout2.xy(gbc, 1, 3));
		integerColumnsLabel.setLabelFor(integerColumnsField);
		JLabel longColumnsLabel = new JLabel();
		SwingResources.setTextAndMnemonic(longColumnsLabel, i18n.getString("projectSettingsDialog.longColumnsLabel"));
		secondPanel.add(longColumnsLabel, GridBagLayout2.xy(gbc, 0, 4));
		JTextField longColumnsField = new JTextField(columns);
		secondPanel.add(longColumnsField, GridBagLayout2.xy(gbc, 1, 4));
		longColumnsLabel.setLabelFor(longColumnsField);
		JLabel floatColumnsLabel = new JLabel();
		SwingResources.setTextAndMnemonic(floatColumnsLabel, i18n.getString("projectSettingsDialog.floatColumnsLabel"));
		secondPanel.add(floatColumnsLabel, GridBagLayout2.xy(gbc, 3, 0));
		JTextField floatColumnsField = new JTextField(columns);
		secondPanel.add(floatColumnsField, GridBagLayout2.xy(gbc, 4, 0));
		floatColumnsLabel.setLabelFor(floatColumnsField);
		JLabel doubleColumnsLabel = new JLabel();
		SwingResources.setTextAndMnemonic(doubleColumnsLabel, i18n.getString("projectSettingsDialog.doubleColumnsLabel"));
		secondPanel.add(doubleColumnsLabel, GridBagLayout2.xy(gbc, 3, 1));
		JTextField doubleColumnsField = new JTextField(columns);
		secondPanel.add(doubleColumnsField, GridBagLayout2.xy(gbc, 4, 1));
		doubleColumnsLabel.setLabelFor(doubleColumnsField);
		JLabel dateColumnsLabel = new JLabel();
		SwingResources.setTextAndMnemonic(dateColumnsLabel, i18n.getString("projectSettingsDialog.dateColumnsLabel"));
		secondPanel.add(dateColumnsLabel, GridBagLayout2.xy(gbc, 3, 2));
		JTextField dateColumnsField = new JTextField(columns);
		secondPanel.add(dateColumnsField, GridBagLayout2.xy(gbc, 4, 2));
		dateColumnsLabel.setLabelFor(dateColumnsField);
		JLabel timeColumnsLabel = new JLabel();
		SwingResources.setTextAndMnemonic(timeColumnsLabel, i18n.getString("projectSettingsDialog.timeColumnsLabel"));
		secondPanel.add(timeColumnsLabel, GridBagLayout2.xy(gbc, 3, 3));
		JTextField timeColumnsField = new JTextField(columns);
		secondPanel.add(timeColumnsField, GridBagLayout2.xy(gbc, 4, 3));
		timeColumnsLabel.setLabelFor(timeColumnsField);
		JLabel timestampColumnsLabel = new JLabel();
		SwingResources.setTextAndMnemonic(timestampColumnsLabel, i18n.getString("projectSettingsDialog.timestampColumnsLabel"));
		secondPanel.add(timestampColumnsLabel, GridBagLayout2.xy(gbc, 3, 4));
		JTextField timestampColumnsField = new JTextField(columns);
		secondPanel.add(timestampColumnsField, GridBagLayout2.xy(gbc, 4, 4));
		timestampColumnsLabel.setLabelFor(timestampColumnsField);
		// Null counts are shown as empty fields via itoa, and an empty field is read back as null
		// by atoi, so an unset value survives an unchanged round trip.
		stringColumnsField.setText(itoa(project.getStringColumns()));
		byteColumnsField.setText(itoa(project.getByteColumns()));
		shortColumnsField.setText(itoa(project.getShortColumns()));
		integerColumnsField.setText(itoa(project.getIntegerColumns()));
		longColumnsField.setText(itoa(project.getLongColumns()));
		floatColumnsField.setText(itoa(project.getFloatColumns()));
		doubleColumnsField.setText(itoa(project.getDoubleColumns()));
		dateColumnsField.setText(itoa(project.getDateColumns()));
		timeColumnsField.setText(itoa(project.getTimeColumns()));
		timestampColumnsField.setText(itoa(project.getTimestampColumns()));
		// The same constraints object is reused with zero insets, BOTH fill and full weight, so
		// the glue cells absorb spare space when the dialog grows.
		gbc.insets = emptyInsets;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		firstPanel.add(Box.createGlue(), GridBagLayout2.xy(gbc, 2, 5));
		secondPanel.add(Box.createGlue(), GridBagLayout2.xy(gbc, 5, 5));
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab(i18n.getString("projectSettingsDialog.firstTabTitle"), firstPanel);
		tabbedPane.addTab(i18n.getString("projectSettingsDialog.secondTabTitle"), secondPanel);
		int ret = showOptionDialog(parentComponent, tabbedPane, i18n.getString("projectSettingsDialog.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, projectNameField);
		if (ret == JOptionPane.OK_OPTION) {
			boolean hasChanged = false;
			String projectName = projectNameField.getText();
			// The comparison uses the untrimmed text while the stored value is trimmed. Text that
			// differs only by surrounding spaces still counts as a change, and so does any text
			// when the project currently returns null.
			if (!projectName.equals(project.getProjectName())) {
				project.setProjectName(projectName.trim());
				hasChanged = true;
			}
			String packageName = packageNameField.getText();
			if (!packageName.equals(project.getPackageName())) {
				project.setPackageName(packageName.trim());
				hasChanged = true;
			}
			// -1 means no combo entry is selected, in which case the project value is left
			// untouched.
			int index = codeLevelBox.getSelectedIndex();
			if (index != -1 && !ArrayUtilities.equals(CODE_LEVEL_VALUES[index], project.getCodeLevel())) {
				project.setCodeLevel(CODE_LEVEL_VALUES[index]);
				hasChanged = true;
			}
			index = lineSeparatorBox.getSelectedIndex();
			if (index != -1 && !ArrayUtilities.equals(LINE_SEPARATOR_VALUES[index], project.getLineSeparator())) {
				project.setLineSeparator(LINE_SEPARATOR_VALUES[index]);
				hasChanged = true;
			}
			index = jfdModeBox.getSelectedIndex();
			if (index != -1 && !ArrayUtilities.equals(JFD_MODE_VALUES[index], project.getJfdMode())) {
				project.setJfdMode(JFD_MODE_VALUES[index]);
				hasChanged = true;
			}
			// Each column count is parsed with atoi. Invalid text such as "abc" or " 12"
			// (Integer.valueOf does not trim) becomes null, so the count is cleared rather than
			// rejected.
			Integer stringColumns = atoi(stringColumnsField.getText());
			if (!ArrayUtilities.equals(stringColumns, project.getStringColumns())) {
				project.setStringColumns(stringColumns);
				hasChanged = true;
			}
			Integer byteColumns = atoi(byteColumnsField.getText());
			if (!ArrayUtilities.equals(byteColumns, project.getByteColumns())) {
				project.setByteColumns(byteColumns);
				hasChanged = true;
			}
			Integer shortColumns = atoi(shortColumnsField.getText());
			if (!ArrayUtilities.equals(shortColumns, project.getShortColumns())) {
				project.setShortColumns(shortColumns);
				hasChanged = true;
			}
			Integer integerColumns = atoi(integerColumnsField.getText());
			if (!ArrayUtilities.equals(integerColumns, project.getIntegerColumns())) {
				project.setIntegerColumns(integerColumns);
				hasChanged = true;
			}
			Integer longColumns = atoi(longColumnsField.getText());
			if (!ArrayUtilities.equals(longColumns, project.getLongColumns())) {
				project.setLongColumns(longColumns);
				hasChanged = true;
			}
			Integer floatColumns = atoi(floatColumnsField.getText());
			if (!ArrayUtilities.equals(floatColumns, project.getFloatColumns())) {
				project.setFloatColumns(floatColumns);
				hasChanged = true;
			}
			Integer doubleColumns = atoi(doubleColumnsField.getText());
			if (!ArrayUtilities.equals(doubleColumns, project.getDoubleColumns())) {
				project.setDoubleColumns(doubleColumns);
				hasChanged = true;
			}
			Integer dateColumns = atoi(dateColumnsField.getText());
			if (!ArrayUtilities.equals(dateColumns, project.getDateColumns())) {
				project.setDateColumns(dateColumns);
				hasChanged = true;
			}
			Integer timeColumns = atoi(timeColumnsField.getText());
			if (!ArrayUtilities.equals(timeColumns, project.getTimeColumns())) {
				project.setTimeColumns(timeColumns);
				hasChanged = true;
			}
			Integer timestampColumns = atoi(timestampColumnsField.getText());
			if (!ArrayUtilities.equals(timestampColumns, project.getTimestampColumns())) {
				project.setTimestampColumns(timestampColumns);
				hasChanged = true;
			}
			// Lets the caller tell "accepted without edits" (1) apart from "project modified" (2).
			return hasChanged ? 2 : 1;
		}
		return 0;
	}

	
	
	/**
	 * Converts a possibly null count to field text; null becomes the empty string.
	 */
	private static String itoa(Integer value) {
		return value != null ? value.toString() : "";
	}
	
	
	
	/**
	 * Parses field text into an Integer; "12" gives 12, while empty, blank-padded or non-numeric
	 * text gives null instead of an exception.
	 */
	private static Integer atoi(String value) {
		try {
			return Integer.valueOf(value);
		}
		catch (NumberFormatException e) {
			return null;
		}
	}

	
	
	/**
	 * Builds sorted "key = value" lines for the properties, with the defaultConnectionName entry
	 * pinned to the top, and inserts a " " line between groups whose lines differ in prefix.
	 */
	private static Object getDbPropertiesInfoMessage(ResourceProvider i18n, Properties dbProperties) {
		List<String> infos = new ArrayList<String>();
		Iterator<Map.Entry<Object, Object>> iter = dbProperties.entrySet().iterator();
		String defaultConnectionName = null;
		while (iter.hasNext()) {
			Map.Entry<Object, Object> entry = iter.next();
			// This key is held back from sorting so it can be inserted at index 0 afterwards.
			if ("defaultConnectionName".equals(entry.getKey()))
				defaultConnectionName = (String)entry.getValue();
			else
				infos.add(entry.getKey() + " = " + entry.getValue());
		}
		Collections.sort(infos);
		if (defaultConnectionName != null)
			infos.add(0, "defaultConnectionName = " + defaultConnectionName);
		if (infos.size() > 1) {
			// separate groups of entries with different key prefixes by an empty line
			String prefix1 = infos.get(0);
			// The prefix is the line text up to and including its first '.'; a line without a dot
			// gives an empty prefix, since indexOf returns -1 and -1 + 1 = 0.
			prefix1 = prefix1.substring(0, prefix1.indexOf('.') + 1);
			for (int i = 1; i < infos.size(); i++) {
				String prefix2 = infos.get(i);
				prefix2 = prefix2.substring(0, prefix2.indexOf('.') + 1);
				if (!prefix1.equals(prefix2))
					infos.add(i++, " ");
				prefix1 = prefix2;
			}
		}
		return createInfoMessage(infos);
	}
	
	
	
	/**
	 * With no properties, shows a plain notice and returns CLOSED_OPTION. Otherwise it returns 0
	 * for OK, 1 for the unload button, or CLOSED_OPTION when the window is closed.
	 */
	public static int showDbPropertiesInfo(Component parentComponent, ResourceProvider i18n, Properties dbProperties) {
		String title = i18n.getString("dbPropertiesInfo.title");
		if (dbProperties == null) {
			JOptionPane.showMessageDialog(parentComponent, i18n.getString("dbPropertiesInfo.noPropertiesMessage"), title, JOptionPane.INFORMATION_MESSAGE);
			return JOptionPane.CLOSED_OPTION;
		}
		// Button order defines the return values, so the unload button must stay at index 1.
		Object[] options = new Object[] { UIManager.getString("OptionPane.okButtonText"), i18n.getString("dbPropertiesInfo.unloadButtonText") };
		return JOptionPane.showOptionDialog(parentComponent, getDbPropertiesInfoMessage(i18n, dbProperties), title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
	}
	
	
	
	/**
	 * Collects driver and database metadata into display lines, using a colon plus a non-breaking
	 * space so a label is not separated from its value.
	 */
	private static Object getConnectionInfoMessage(ResourceProvider i18n, Connection connection) {
		List<String> infos = new ArrayList<String>();
		String sep = ":\u00A0";
		try {
			DatabaseMetaData dbmd = connection.getMetaData();
			infos.add(i18n.getString("connectionInfo.databaseProductName") + sep + dbmd.getDatabaseProductName());
			infos.add(i18n.getString("connectionInfo.databaseProductVersion") + sep + dbmd.getDatabaseProductVersion());
			infos.add(i18n.getString("connectionInfo.driverName") + sep + dbmd.getDriverName());
			infos.add(i18n.getString("connectionInfo.driverVersion") + sep + dbmd.getDriverVersion());
			infos.add(i18n.getString("connectionInfo.jdbcVersion") + sep + dbmd.getJDBCMajorVersion() + "." + dbmd.getJDBCMinorVersion());
			infos.add(i18n.getString("connectionInfo.url") + sep + dbmd.getURL());
			infos.add(i18n.getString("connectionInfo.userName") + sep + dbmd.getUserName());
		}
		catch (SQLException e) {
			// ignore
		}
		// Added outside the try block, so the connection's toString line is present even when
		// metadata cannot be read.
		infos.add(i18n.getString("connectionInfo.connection") + sep + connection.toString());
		return createInfoMessage(infos);
	}

	
	
	/**
	 * Same contract as showDbPropertiesInfo: CLOSED_OPTION with a notice for null, otherwise 0 for
	 * OK, 1 for the logout button, or CLOSED_OPTION when closed.
	 */
	public static int showConnectionInfo(Component parentComponent, ResourceProvider i18n, Connection connection) {
		String title = i18n.getString("connectionInfo.title");
		if (connection == null) {
			JOptionPane.showMessageDialog(parentComponent, i18n.getString("connectionInfo.noConnectionMessage"), title, JOptionPane.INFORMATION_MESSAGE);
			return JOptionPane.CLOSED_OPTION;
		}
		Object[] options = new Object[] { UIManager.getString("OptionPane.okButtonText"), i18n.getString("connectionInfo.logoutButtonText") };
		return JOptionPane.showOptionDialog(parentComponent, getConnectionInfoMessage(i18n, connection), title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
	}
	
	
	
	/**
	 * Shared by both info dialogs: puts the lines in a list with the non-highlighting renderer
	 * inside a scroll pane built by SwingHelpers from the prototype value.
	 */
	private static Object createInfoMessage(List<String> infos) {
		final JList list = new JList(infos.toArray());
		list.setCellRenderer(new InfoListCellRenderer());
		return SwingHelpers.createScrollPane(list, PROTOTYPE_VALUE, 12);
	}
	
	
	
	/**
	 * Always renders cells as unselected and without focus, so clicking a line leaves the list
	 * looking like plain read-only text.
	 */
	private static class InfoListCellRenderer extends DefaultListCellRenderer {

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			return super.getListCellRendererComponent(list, value, index, false, false);
		}
	}
}
