/*
 * Lets the user edit a working copy of the project's cross references. Each reference pairs an
 * import column with an export column, chosen through three linked combo boxes per side
 * (connection, table, column) that are filled from the project's database tree. Choosing a
 * connection refills the table box and then the column box, choosing a table refills the column
 * box, and every change re-checks which buttons are enabled. The list shows the copy sorted by the
 * chosen side and marks each path as found or not found in the tree. Only OK writes the copy back
 * to the project and records whether it changed; Cancel, Escape and closing the window just
 * dispose.
 */
package de.dortaren.sf.generator;

import de.dortaren.sf.extras.swing.ButtonBar;
import de.dortaren.sf.extras.swing.DefaultDialog;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.swing.GridBagLayout2;
import de.dortaren.sf.framework.swing.SwingResources;
import de.dortaren.sf.framework.util.ArrayUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreeNode;

public class CrossReferenceManagerDialog extends DefaultDialog {

	private ResourceProvider i18n;
	private Project project;
	/**
	 * Working copy of the project's set. Add and Remove change only this copy; the project sees
	 * the changes only in doOK.
	 */
	private Set crossReferences;
	private JComboBox importConnectionBox;
	private JComboBox exportConnectionBox;
	private JComboBox importTableBox;
	private JComboBox exportTableBox;
	private JComboBox importColumnBox;
	private JComboBox exportColumnBox;
	private JRadioButton sortByImports;
	private JRadioButton sortByExports;
	private JList list;
	private Action addAction;
	private Action removeAction;
	private Action okAction;
	private Action cancelAction;
	/**
	 * Set only in doOK, and only when the stored set really differs from the new one. It stays
	 * false after Cancel.
	 */
	private boolean crossReferencesChanged;

	public CrossReferenceManagerDialog(Frame owner, ResourceProvider i18n, Project project, boolean modal) {
		super(owner, (String) null, modal);
		if (i18n == null) {
			throw new NullPointerException("i18n must not be null");
		}
		if (project == null) {
			throw new NullPointerException("project must not be null");
		}

		this.i18n = i18n;
		this.project = project;
		// Copying the set means that edits followed by Cancel leave the project's set untouched. A
		// missing set starts out empty, so add, remove and toArray never meet null.
		crossReferences = project.getCrossReferences();
		if (crossReferences == null) {
			crossReferences = new HashSet();
		} else {
			crossReferences = new HashSet(crossReferences);
		}
		initDialog();
	}

	private void initDialog() {
		setTitle(i18n.getString("crossReferenceManagerDialog.title"));
		JPanel contentPane = (JPanel) getContentPane();
		contentPane.add(createMainPanel(), BorderLayout.CENTER);
		contentPane.add(createButtonBar(), BorderLayout.SOUTH);
		// Order matters: each table box is filled from its connection box's selection, and each
		// column box from its table box's selection. Enablement must come last, because it reads
		// the column boxes and the list and needs the actions made in createButtonBar.
		updateImportTableBox();
		updateImportColumnBox();
		updateExportTableBox();
		updateExportColumnBox();
		updateListData();
		updateActionEnablement();
		pack();
		setAspectRatio(5, 4);
		locate();
	}

	/**
	 * Wraps a tree node so a combo box shows the node's text. Equality is by node identity, so two
	 * columns with the same name in different tables are different items. Only choosing the very
	 * same column node on both sides counts as equal.
	 */
	private static class Item {

		private final TreeNode node;

		public Item(TreeNode node) {
			this.node = node;
		}

		public TreeNode getNode() {
			return node;
		}

		public boolean equals(Object obj) {
			if (obj instanceof Item) {
				if (node == ((Item) obj).node) {
					return true;
				}
				return false;
			} else {
				return false;
			}
		}

		public int hashCode() {
			return node.hashCode();
		}

		public String toString() {
			return TreeUtilities.getUserObject(node).getText();
		}

	}

	/**
	 * Returns a model holding the node's children wrapped as Items. A null item, meaning the
	 * parent box is empty, gives an empty model, so emptiness passes down the chain. The Vector
	 * constructor of DefaultComboBoxModel preselects the first child, which lets the next box in
	 * the chain fill at once. When sorted is true, items are ordered by their text: columns are
	 * alphabetical, while connections and tables keep tree order.
	 */
	private static ComboBoxModel createComboBoxModel(Object item, boolean sorted) {
		if (item == null) {
			return new DefaultComboBoxModel();
		}
		TreeNode node = ((Item) item).getNode();
		Vector children = new Vector(node.getChildCount());
		for (int i = 0; i < node.getChildCount(); ++i) {
			children.add(new Item(node.getChildAt(i)));
		}
		if (sorted) {
			Collections.sort(children, new Comparator() {
				public int compare(Object obj1, Object obj2) {
					return obj1.toString().compareTo(obj2.toString());
				}
			});
		}
		return new DefaultComboBoxModel(children);
	}

	/**
	 * A single panel with two labels is reconfigured and returned for every row. The set of valid
	 * paths is captured once, when the list is built.
	 */
	private static class CustomListCellRenderer extends JPanel implements ListCellRenderer {

		private static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

		private Set validPaths;
		private Icon validIcon;
		private Icon invalidIcon;
		private JLabel importLabel;
		private JLabel exportLabel;

		public CustomListCellRenderer(Set validPaths, Icon validIcon, Icon invalidIcon) {
			super(new GridLayout(1, 2, 10, 0));
			this.validPaths = validPaths;
			this.validIcon = validIcon;
			this.invalidIcon = invalidIcon;
			importLabel = new JLabel();
			add(importLabel);
			exportLabel = new JLabel();
			add(exportLabel);
			setBorder(NO_FOCUS_BORDER);
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			String importPath = ((CrossReference) value).getImportPath();
			importLabel.setText(importPath);
			// A path gets the valid icon only if it exactly matches a string that getValidPaths
			// built from the tree.
			importLabel.setIcon(validPaths.contains(importPath) ? validIcon : invalidIcon);
			String exportPath = ((CrossReference) value).getExportPath();
			exportLabel.setText(exportPath);
			exportLabel.setIcon(validPaths.contains(exportPath) ? validIcon : invalidIcon);
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				importLabel.setForeground(list.getSelectionForeground());
				exportLabel.setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				importLabel.setForeground(list.getForeground());
				exportLabel.setForeground(list.getForeground());
			}
			setEnabled(list.isEnabled());
			setFont(list.getFont());
			// Cells without focus get a one-pixel empty border in place of the look-and-feel focus
			// border.
			setBorder(cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : NO_FOCUS_BORDER);
			return this;
		}

	}

	/**
	 * Builds one "connection.table.column" string for each node at the third level below the
	 * database node. For example, connection DB1, table ORDERS and column ID give "DB1.ORDERS.ID".
	 * Connections or tables with no children add nothing, and deeper levels are ignored.
	 */
	private static Set getValidPaths(TreeNode databaseNode) {
		Set validPaths = new HashSet();
		for (int i = 0; i < databaseNode.getChildCount(); ++i) {
			TreeNode connectionNode = databaseNode.getChildAt(i);
			UserObject connectionInfo = TreeUtilities.getUserObject(connectionNode);
			String connectionPath = connectionInfo.getText();
			for (int j = 0; j < connectionNode.getChildCount(); ++j) {
				TreeNode tableNode = connectionNode.getChildAt(j);
				UserObject tableInfo = TreeUtilities.getUserObject(tableNode);
				String tablePath = connectionPath + "." + tableInfo.getText();
				for (int k = 0; k < tableNode.getChildCount(); ++k) {
					TreeNode columnNode = tableNode.getChildAt(k);
					UserObject columnInfo = TreeUtilities.getUserObject(columnNode);
					String columnPath = tablePath + "." + columnInfo.getText();
					validPaths.add(columnPath);
				}
			}
		}
		return validPaths;
	}

	private JComponent createMainPanel() {
		JPanel mainPanel = new JPanel(new GridBagLayout2());
		mainPanel.setBorder(new EmptyBorder(6, 5, 6, 5));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(4, 5, 4, 5);
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		JLabel importConnectionLabel = new JLabel();
		SwingResources.setTextAndMnemonic(importConnectionLabel, i18n.getString("crossReferenceManagerDialog.importConnectionLabel"));
		mainPanel.add(importConnectionLabel, GridBagLayout2.xy(gbc, 0, 0));
		JLabel exportConnectionLabel = new JLabel();
		SwingResources.setTextAndMnemonic(exportConnectionLabel, i18n.getString("crossReferenceManagerDialog.exportConnectionLabel"));
		mainPanel.add(exportConnectionLabel, GridBagLayout2.xy(gbc, 1, 0));
		TreeNode databaseNode = project.getDatabaseNode();
		Item databaseItem = new Item(databaseNode);
		// Both sides start from the same database item but get separate models, so the import and
		// export selections change independently.
		importConnectionBox = new JComboBox(createComboBoxModel(databaseItem, false));
		mainPanel.add(importConnectionBox, GridBagLayout2.xy(gbc, 0, 1));
		importConnectionLabel.setLabelFor(importConnectionBox);
		exportConnectionBox = new JComboBox(createComboBoxModel(databaseItem, false));
		mainPanel.add(exportConnectionBox, GridBagLayout2.xy(gbc, 1, 1));
		exportConnectionLabel.setLabelFor(exportConnectionBox);
		JLabel importTableLabel = new JLabel();
		SwingResources.setTextAndMnemonic(importTableLabel, i18n.getString("crossReferenceManagerDialog.importTableLabel"));
		mainPanel.add(importTableLabel, GridBagLayout2.xy(gbc, 0, 2));
		JLabel exportTableLabel = new JLabel();
		SwingResources.setTextAndMnemonic(exportTableLabel, i18n.getString("crossReferenceManagerDialog.exportTableLabel"));
		mainPanel.add(exportTableLabel, GridBagLayout2.xy(gbc, 1, 2));
		importTableBox = new JComboBox();
		mainPanel.add(importTableBox, GridBagLayout2.xy(gbc, 0, 3));
		importTableLabel.setLabelFor(importTableBox);
		exportTableBox = new JComboBox();
		mainPanel.add(exportTableBox, GridBagLayout2.xy(gbc, 1, 3));
		exportTableLabel.setLabelFor(exportTableBox);
		JLabel importColumnLabel = new JLabel();
		SwingResources.setTextAndMnemonic(importColumnLabel, i18n.getString("crossReferenceManagerDialog.importColumnLabel"));
		mainPanel.add(importColumnLabel, GridBagLayout2.xy(gbc, 0, 4));
		JLabel exportColumnLabel = new JLabel();
		SwingResources.setTextAndMnemonic(exportColumnLabel, i18n.getString("crossReferenceManagerDialog.exportColumnLabel"));
		mainPanel.add(exportColumnLabel, GridBagLayout2.xy(gbc, 1, 4));
		importColumnBox = new JComboBox();
		mainPanel.add(importColumnBox, GridBagLayout2.xy(gbc, 0, 5));
		importColumnLabel.setLabelFor(importColumnBox);
		exportColumnBox = new JComboBox();
		mainPanel.add(exportColumnBox, GridBagLayout2.xy(gbc, 1, 5));
		exportColumnLabel.setLabelFor(exportColumnBox);
		// Each listener rebuilds only the boxes below its own level, tables before columns, and
		// then re-checks the buttons. Because a new model preselects its first item, one change
		// fills the whole chain below it.
		importConnectionBox.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateImportTableBox();
					updateImportColumnBox();
					updateActionEnablement();
				}
			}
		);
		importTableBox.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateImportColumnBox();
					updateActionEnablement();
				}
			}
		);
		importColumnBox.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateActionEnablement();
				}
			}
		);
		exportConnectionBox.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateExportTableBox();
					updateExportColumnBox();
					updateActionEnablement();
				}
			}
		);
		exportTableBox.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateExportColumnBox();
					updateActionEnablement();
				}
			}
		);
		exportColumnBox.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateActionEnablement();
				}
			}
		);
		sortByImports = new JRadioButton();
		SwingResources.setTextAndMnemonic(sortByImports, i18n.getString("crossReferenceManagerDialog.sortByImportsButtonLabel"));
		sortByImports.setSelected(true);
		mainPanel.add(sortByImports, GridBagLayout2.xy(gbc, 0, 6));
		sortByExports = new JRadioButton();
		SwingResources.setTextAndMnemonic(sortByExports, i18n.getString("crossReferenceManagerDialog.sortByExportsButtonLabel"));
		mainPanel.add(sortByExports, GridBagLayout2.xy(gbc, 1, 6));
		ButtonGroup sortGroup = new ButtonGroup();
		sortGroup.add(sortByImports);
		sortGroup.add(sortByExports);
		// Both radio buttons share this listener, which only re-sorts the list. updateListData
		// reads sortByImports alone; the ButtonGroup makes its state decide the order.
		ActionListener sortListener =
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateListData();
				}
			}
		;
		sortByImports.addActionListener(sortListener);
		sortByExports.addActionListener(sortListener);
		list = new JList();
		list.setCellRenderer(
			new CustomListCellRenderer(
				getValidPaths(databaseNode),
				i18n.getImageIcon("crossReferenceManagerDialog.validIcon"),
				i18n.getImageIcon("crossReferenceManagerDialog.invalidIcon")
			)
		);
		// Only the list grows in height. Fill and weighty are changed after all the combo rows
		// have been added, so those rows keep their natural height.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1;
		mainPanel.add(new JScrollPane(list), GridBagLayout2.xywh(gbc, 0, 7, 2, 1));
		list.addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateActionEnablement();
				}
			}
		);
		return mainPanel;
	}

	private JComponent createButtonBar() {
		ButtonBar buttonBar = new ButtonBar();
		buttonBar.setBorder(new EmptyBorder(10,10,10,10));
		addAction = new AbstractAction() {
							public void actionPerformed(ActionEvent e) {
								doAdd();
							}
						};
		JButton addButton = buttonBar.addAction(addAction);
		SwingResources.setTextAndMnemonic(addButton, i18n.getString("crossReferenceManagerDialog.addButtonLabel"));
		buttonBar.addRelatedGap();
		removeAction = new AbstractAction() {
							public void actionPerformed(ActionEvent e) {
								doRemove();
							}
						};
		JButton removeButton = buttonBar.addAction(removeAction);
		SwingResources.setTextAndMnemonic(removeButton, i18n.getString("crossReferenceManagerDialog.removeButtonLabel"));
		buttonBar.addUnrelatedGlue();
		okAction = new AbstractAction() {
						public void actionPerformed(ActionEvent e) {
							doOK();
						}
					};
		JButton okButton = buttonBar.addAction(okAction);
		okButton.setText(i18n.getString("crossReferenceManagerDialog.okButtonLabel"));
		// Enter triggers OK through the root pane's default button.
		getRootPane().setDefaultButton(okButton);
		buttonBar.addRelatedGap();
		cancelAction = new AbstractAction() {
						public void actionPerformed(ActionEvent e) {
							doCancel();
						}
						};
		JButton cancelButton = buttonBar.addAction(cancelAction);
		cancelButton.setText(i18n.getString("crossReferenceManagerDialog.cancelButtonLabel"));
		// Escape and closing the window both run cancelAction, so every way out except OK discards
		// the edits.
		registerAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cancelAction);
		setDefaultCloseAction(cancelAction);
		return buttonBar;
	}

	private void updateActionEnablement() {
		Object importItem = importColumnBox.getSelectedItem();
		Object exportItem = exportColumnBox.getSelectedItem();
		// Add needs a column on each side, and the two must be different column nodes under Item's
		// identity equality. Remove needs at least one selected row.
		addAction.setEnabled(importItem != null && exportItem != null && !importItem.equals(exportItem));
		removeAction.setEnabled(!list.isSelectionEmpty());
	}

	private void doAdd() {
		// The reference is built from the displayed texts of all six boxes. The connection and
		// table boxes hold a selection whenever their column box does, because an empty parent
		// yields an empty child model. Set.add returns false for a reference the set already
		// holds, and then the list is left as it is.
		boolean added = crossReferences.add(
							new CrossReference(
								importConnectionBox.getSelectedItem().toString(),
								importTableBox.getSelectedItem().toString(),
								importColumnBox.getSelectedItem().toString(),
								exportConnectionBox.getSelectedItem().toString(),
								exportTableBox.getSelectedItem().toString(),
								exportColumnBox.getSelectedItem().toString()
							)
						);
		if (added) {
			updateListData();
		}
	}

	private void doRemove() {
		// Every selected row is removed from the working copy, and then the list is rebuilt from
		// what remains.
		for (Object reference: list.getSelectedValues()) {
			crossReferences.remove(reference);
		}
		updateListData();
	}

	private void doOK() {
		Set oldCrossReferences = project.getCrossReferences();
		// An empty set is stored as null, the same form the constructor accepts for "no
		// references". If ArrayUtilities.equals finds the old and new values equal, the project is
		// not touched and the flag stays false.
		Set newCrossReferences = crossReferences.size() == 0 ? null : crossReferences;
		if (!ArrayUtilities.equals(oldCrossReferences, newCrossReferences)) {
			project.setCrossReferences(newCrossReferences);
			crossReferencesChanged = true;
		}
		dispose();
	}

	private void doCancel() {
		dispose();
	}

	/**
	 * Meaningful only after the dialog has closed: true only if OK stored a different set.
	 */
	public boolean getCrossReferencesChanged() {
		return crossReferencesChanged;
	}

	private void updateImportTableBox() {
		importTableBox.setModel(createComboBoxModel(importConnectionBox.getSelectedItem(), false));
	}

	private void updateImportColumnBox() {
		importColumnBox.setModel(createComboBoxModel(importTableBox.getSelectedItem(), true));
	}

	private void updateExportTableBox() {
		exportTableBox.setModel(createComboBoxModel(exportConnectionBox.getSelectedItem(), false));
	}

	private void updateExportColumnBox() {
		exportColumnBox.setModel(createComboBoxModel(exportTableBox.getSelectedItem(), true));
	}

	/**
	 * Takes a snapshot of the working copy as an array, sorts it by the chosen side, and replaces
	 * the list contents with it.
	 */
	private void updateListData() {
		Object[] array = crossReferences.toArray();
		if (sortByImports.isSelected()) {
			Arrays.sort(array, new ImportComparator());
		} else {
			Arrays.sort(array, new ExportComparator());
		}
		list.setListData(array);
	}

	/**
	 * Sorts by import path and breaks ties by export path, so two references with the same import
	 * keep a fixed order. ExportComparator applies the same rule with the two paths swapped.
	 */
	private static class ImportComparator implements Comparator {

		public int compare(Object obj1, Object obj2) {
			CrossReference ref1 = (CrossReference) obj1;
			CrossReference ref2 = (CrossReference) obj2;
			int ret = ref1.getImportPath().compareTo(ref2.getImportPath());
			if (ret == 0) {
				ret = ref1.getExportPath().compareTo(ref2.getExportPath());
			}
			return ret;
		}

	}

	private static class ExportComparator implements Comparator {

		public int compare(Object obj1, Object obj2) {
			CrossReference ref1 = (CrossReference) obj1;
			CrossReference ref2 = (CrossReference) obj2;
			int ret = ref1.getExportPath().compareTo(ref2.getExportPath());
			if (ret == 0) {
				ret = ref1.getImportPath().compareTo(ref2.getImportPath());
			}
			return ret;
		}
		
	}

}
