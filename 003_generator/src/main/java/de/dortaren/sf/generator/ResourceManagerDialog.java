/*
 * Shows a project's localization resources as an editable table and writes the edits back to the
 * Project. Each row holds an occurrence count, a resource key, the default value and one value per
 * additional locale code. On construction the dialog copies the locale codes and the resource map
 * from the project and walks the database, domain and library trees to record which nodes use each
 * key. Those occurrences fill the count column, the list of missing keys and the occurrence list
 * for the selected row. All edits stay in the table model until Apply or OK. Then saveData and
 * saveIdentifiers rebuild the resource map and locale code list from the model and hand them to
 * the project. Import and export copy one value column from or to a properties file.
 */
package de.dortaren.sf.generator;

import de.dortaren.sf.extras.swing.ButtonBar;
import de.dortaren.sf.extras.swing.DefaultDialog;
import de.dortaren.sf.extras.util.LineWriter;
import de.dortaren.sf.framework.actions.DefaultActionManager;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.swing.AWTExceptionHandler;
import de.dortaren.sf.framework.swing.GridBagLayout2;
import de.dortaren.sf.framework.swing.SwingResources;
import de.dortaren.sf.framework.util.ArrayUtilities;
import de.dortaren.sf.framework.util.PropertiesUtilities;
import de.dortaren.sf.framework.util.StringUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeNode;

/**
 * Provides configuration support for localization resources.
 */
public class ResourceManagerDialog extends DefaultDialog {

    /**
     * Model column indices. The count and key columns are fixed. VALUE_COLUMN holds the
     * default-locale value, and each additional locale gets a column after it.
     */
    private static final int COUNT_COLUMN = 0;
    private static final int KEY_COLUMN = 1;
    private static final int VALUE_COLUMN = 2;

    private ResourceProvider i18n;
    private Project project;

    /**
     * Locale codes in value-column order. Index 0 is the default locale and is shown under the
     * plain value label. Each later entry matches one column after VALUE_COLUMN.
     */
    private List localeCodes;
    /**
     * Maps each resource key to a list of values in locale-code order. This is the state that
     * Reset restores and that Apply and OK replace from the table.
     */
    private Map resources;
    /**
     * Maps each resource key to the node IDs that reference it, for example "2: person.name". Only
     * initResources assigns it, so Reset and Apply do not rebuild it.
     */
    private Map occurrences;

    private JTable table;
    private JList missingList;
    private JList occurrenceList;
    private JToggleButton pilcrowButton;
    private JTextField searchField;

    private Action correctionAction;
    private Action addRowAction;
    private Action removeRowAction;
    private Action addColumnAction;
    private Action removeColumnAction;
    private Action renameColumnAction;
    private Action findAction;

    private Action importAction;
    private Action exportAction;
    private Action applyAction;
    private Action resetAction;
    private Action okAction;
    private Action cancelAction;

    /**
     * True while the table holds edits that have not been applied. It enables Apply and tells OK
     * whether a save is needed.
     */
    private boolean tableChanged;
    /**
     * Set by saveData or saveIdentifiers when the saved state differs from the previous one.
     * Because it is combined with "|=", it is never cleared once true.
     */
    private boolean resourcesChanged;

    /**
     * Constructs a resource manager dialog with the specified parent, resource provider, project and modality.
     */
    public ResourceManagerDialog(Frame owner, ResourceProvider i18n, Project project, boolean modal) {
        // The title is null here. initDialog sets it from the resource provider.
        super(owner, null, modal);
        if (i18n == null) {
            throw new NullPointerException("i18n must not be null");
        }
        if (project == null) {
            throw new NullPointerException("project must not be null");
        }
        this.i18n = i18n;
        this.project = project;

        // initResources must run first because createMainPanel builds the table from resources and
        // localeCodes.
        initResources();
        initDialog();
    }

    private void initResources() {
        // Get locale codes and resources from project
        localeCodes = project.getLocaleCodes();
        // With no locale codes from the project, a single empty default code is used, so the table
        // shows only the three fixed columns.
        if (localeCodes == null) {
            localeCodes = new ArrayList();
            localeCodes.add("");
        }
        // addResources puts default entries into this map for any referenced key that has no
        // values yet.
        resources = project.getResources();
        if (resources == null) {
            resources = new HashMap();
        }
        // Get resource occurrences from project
        occurrences = new HashMap();
        // The numeric prefixes keep node IDs from different trees apart. For example, a
        // domain-tree node "name" under "person" gets the ID "2: person.name".
        addResources(project.getDatabaseNode(), "1: ", null, resources, occurrences);
        addResources(project.getDomainNode(), "2: ", null, resources, occurrences);
        addResources(project.getLibraryNode(), "3: ", null, resources, occurrences);
    }

    private void initDialog() {
        setTitle(i18n.getString("resourceManagerDialog.title"));

        JPanel contentPane = (JPanel) getContentPane();
        contentPane.add(createToolBar(), BorderLayout.NORTH);
        contentPane.add(createMainPanel(), BorderLayout.CENTER);
        contentPane.add(createButtonBar(), BorderLayout.SOUTH);

        // These calls read the table, both lists, the pilcrow button and the actions, so they run
        // only after all three panels exist.
        updateMissingList();
        updateStringRenderer();
        updateActionEnablement();

        pack();
        locate();
    }

    // Add resource keys (with the capitalized node text as default value) and their occurrences
    private static void addResources(TreeNode node, String treeID, String nodeID, Map resources, Map occurrences) {
        // The root node has no parent. It adds no ID segment and no keys, so IDs start with its
        // children, e.g. "1: " plus the child text.
        if (node.getParent() != null) {
            UserObject userObject = TreeUtilities.getUserObject(node);
            // Create node ID
            if (nodeID == null) {
                // String.valueOf turns a null prefix into the text "null" instead of throwing.
                nodeID = new StringBuilder(String.valueOf(treeID)).append(userObject.getText()).toString();
            } else {
                nodeID = new StringBuilder(String.valueOf(nodeID)).append(".").append(userObject.getText()).toString();
            }
            // Add resource key and occurrence
            Map settings = userObject.getSettings();
            if (settings != null) {
                Object resourceKey = settings.get("resourceKey");
                if (resourceKey != null) {
                    // Existing values are kept. Only a key without an entry gets a one-element
                    // list holding the capitalized node text as its default value.
                    if (resources.get(resourceKey) == null) {
                        resources.put(resourceKey, createList(StringUtilities.capitalize(userObject.getText())));
                    }
                    // The occurrence is recorded even when the key already had values, so the
                    // count covers every referencing node.
                    addOccurrence(resourceKey, nodeID, occurrences);
                }
                Object elementResourceKey = settings.get("elementResourceKey");
                if (elementResourceKey != null) {
                    if (resources.get(elementResourceKey) == null) {
                        // An element key's default value comes from the node's bean reference, not
                        // from its text.
                        resources.put(elementResourceKey, createList(StringUtilities.capitalize(UserObjects.getBeanRef(userObject))));
                    }
                    addOccurrence(elementResourceKey, nodeID, occurrences);
                }
            }
        }
        // Process children
        for (int i = 0; i < node.getChildCount(); i++) {
            // Children inherit this node's ID as their prefix. Below the root the prefix is still
            // null, so each child starts a new ID with treeID.
            addResources(node.getChildAt(i), treeID, nodeID, resources, occurrences);
        }
    }

    private static void addOccurrence(Object resourceKey, String nodeID, Map occurrences) {
        // Duplicates are kept. If one node's resourceKey and elementResourceKey are equal, its ID
        // is added twice and the count becomes 2.
        List occurrenceList = (List) occurrences.get(resourceKey);
        if (occurrenceList == null) {
            occurrenceList = new ArrayList();
            occurrences.put(resourceKey, occurrenceList);
        }
        occurrenceList.add(nodeID);
    }

    /**
     * Builds the one-element default value list that addResources stores for a new key.
     */
    private static List createList(Object item) {
        List list = new ArrayList();
        list.add(item);
        return list;
    }

    /**
     * Builds one row per key in key order, laid out as [count, key, value, locale values...].
     * Arrays.sort requires mutually comparable keys, such as all strings, or it throws
     * ClassCastException.
     */
    private Vector createData() {
        Vector dataVector = new Vector();
        Object[] keys = resources.keySet().toArray();
        Arrays.sort(keys); // order by resource key
        Object[] keyArray = keys;
        int length = keys.length;
        for (int i = 0; i < length; i++) {
            Object key = keyArray[i];
            Object value = resources.get(key); // returns list with locale-specific values
            // Create row vector with occurrence count, key and localized values, if any
            Vector rowData = new Vector();
            rowData.addElement(getOccurrenceCount(key));
            rowData.addElement(key);
            // A value list shorter than the number of columns leaves the trailing cells empty in
            // the table model.
            rowData.addAll((List) value);
            dataVector.addElement(rowData);
        }
        return dataVector;
    }

    private Vector createIdentifiers() {
        // Add constant column identifiers
        Vector columnIdentifiers = new Vector();
        columnIdentifiers.addElement(i18n.getString("resourceManagerDialog.occurrenceCountLabel"));
        columnIdentifiers.addElement(i18n.getString("resourceManagerDialog.resourceKeyLabel"));
        columnIdentifiers.addElement(i18n.getString("resourceManagerDialog.resourceValueLabel"));
        // Add an identifier for each additional locale value
        for (int j = 1; j < localeCodes.size(); j++) {
            String localeCode = (String) localeCodes.get(j);
            columnIdentifiers.addElement(getIdentifier(localeCode));
        }
        return columnIdentifiers;
    }

    private boolean saveData() {
        // This is the model's live row data, including rows that were sorted, imported or added
        // directly to the vector.
        Vector dataVector = ((DefaultTableModel) table.getModel()).getDataVector();
        // Create new map from data vector
        Map newResources = new HashMap();
        for (int i = 0; i < dataVector.size(); i++) {
            Vector rowData = (Vector) dataVector.elementAt(i);
            // Remove count and key values
            List value = new ArrayList(rowData);
            value.remove(0);
            Object key = value.remove(0);
            // Rows without a key are dropped. Because setValueAt stores "" as null, this covers
            // blank rows from Add Row and keys cleared to empty.
            if (key != null) {
                // put returns the earlier list for a repeated key. In that case an error is shown,
                // the second row's key cell is selected, and false is returned before resources is
                // replaced.
                Object oldValue = newResources.put(key, value);
                if (oldValue != null) {
                    // Found a duplicate key
                    JOptionPane.showMessageDialog(this, i18n.getMessage("duplicateKeyDialog.message",
                            key), i18n.getString("errorDialog.title"), JOptionPane.ERROR_MESSAGE);
                    navigateTo(table, i, KEY_COLUMN, true);
                    return false;
                }
            }
        }
        // resourcesChanged is only raised here, never lowered. resources then takes the newly
        // built map even when nothing differs.
        resourcesChanged |= !resources.equals(newResources);
        resources = newResources;
        return true;
    }

    private boolean saveIdentifiers() {
        Vector columnIdentifiers = ((CustomTableModel) table.getModel()).getColumnIdentifiers();
        // Create new locale code list from value column identifiers
        List newLocaleCodes = new ArrayList();
        // Index 0 is always written as the empty default code, whatever the project supplied
        // before.
        newLocaleCodes.add("");
        // Each column after VALUE_COLUMN gives back its locale code by parsing its header text.
        // This method always returns true.
        for (int j = VALUE_COLUMN + 1; j < columnIdentifiers.size(); j++) {
            String identifier = (String) columnIdentifiers.elementAt(j);
            newLocaleCodes.add(getLocaleCode(identifier));
        }
        resourcesChanged |= !localeCodes.equals(newLocaleCodes);
        localeCodes = newLocaleCodes;
        return true;
    }

    private String getIdentifier(String localeCode) {
        String label = i18n.getString("resourceManagerDialog.resourceValueLabel");
        // Builds the header text for a locale column. For example, the label "Value" and the code
        // "de" give "Value (de)".
        return new StringBuilder(String.valueOf(label)).append(" (").append(localeCode).append(")").toString();
    }

    private String getLocaleCode(String identifier) {
        String label = i18n.getString("resourceManagerDialog.resourceValueLabel");
        // Reverses getIdentifier by skipping the label plus " (" (two characters) and dropping the
        // final ")". For example, "Value (de)" gives substring(7, 9), which is "de". The
        // identifier must have been built with the same label text.
        return identifier.substring(label.length() + 2, identifier.length() - 1);
    }

    /**
     * A null key yields a null count, so fresh blank rows show an empty count cell. A key that no
     * node references yields 0.
     */
    private Integer getOccurrenceCount(Object key) {
        if (key != null) {
            List occurrence = (List) occurrences.get(key);
            return new Integer((occurrence != null ? occurrence.size() : 0));
        } else {
            return null;
        }
    }

    private JComponent createMainPanel() {
        JSplitPane mainPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        // A resize weight of 1.0 gives any extra height to the table, not to the lists below it.
        mainPanel.setResizeWeight(1.0);

        // The count column uses Integer and all other columns use String (see CustomTableModel),
        // so the String renderer and editor below apply to every column except the count.
        table = new CustomTable(new CustomTableModel(createData(), createIdentifiers()));
        table.setDefaultRenderer(String.class, new StringRenderer());
        table.setDefaultEditor(String.class, new StringEditor());
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setCellSelectionEnabled(true);
        // With this set, a typed key moves focus into the cell editor, so the first character goes
        // into the edited text.
        table.setSurrendersFocusOnKeystroke(true);
        // This JTable client property commits a running edit when the table loses focus, for
        // example when a toolbar or dialog button is clicked.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        // The viewport is sized to show about twelve rows.
        table.setPreferredScrollableViewportSize(new Dimension(500, 12 * table.getRowHeight()));
        adjustCountColumnWidth(table);
        // Clicking a header sorts the model's rows in place. View row indices therefore always
        // equal model row indices.
        table.getTableHeader().addMouseListener(new RowSorter(table));
        JScrollPane scrollPane = new JScrollPane(table);
        // A zero minimum size lets the split divider move all the way to either edge.
        scrollPane.setMinimumSize(new Dimension());
        mainPanel.setTopComponent(scrollPane);

        JPanel listPanel = new JPanel(new GridBagLayout2());
        listPanel.setBorder(new EmptyBorder(4, 5, 4, 5));
        listPanel.setMinimumSize(new Dimension());
        mainPanel.setBottomComponent(listPanel);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 5, 4, 5);
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;

        int rowCount = 4;
        int cellWith = 250;

        JLabel missingLabel = new JLabel(i18n.getString("resourceManagerDialog.missingListLabel"));
        listPanel.add(missingLabel, GridBagLayout2.xy(gbc, 0, 0));

        JLabel occurrenceLabel = new JLabel(i18n.getString("resourceManagerDialog.occurrenceListLabel"));
        listPanel.add(occurrenceLabel, GridBagLayout2.xy(gbc, 1, 0));

        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;

        missingList = new JList();
        // A prototype value fixes the row height without measuring every entry. The fixed cell
        // width sets the list's preferred width.
        missingList.setPrototypeCellValue(" ");
        missingList.setVisibleRowCount(rowCount);
        missingList.setFixedCellWidth(cellWith);
        listPanel.add(new JScrollPane(missingList), GridBagLayout2.xy(gbc, 0, 1));

        occurrenceList = new JList();
        occurrenceList.setPrototypeCellValue(" ");
        occurrenceList.setVisibleRowCount(rowCount);
        occurrenceList.setFixedCellWidth(cellWith);
        listPanel.add(new JScrollPane(occurrenceList), GridBagLayout2.xy(gbc, 1, 1));

        // Keeps the missing list, occurrence list and count column in step with model events, and
        // records that the table changed. Row inserts only set the changed flag, so doCorrection
        // updates the missing list itself.
        table.getModel().addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                // A whole-table data change or a structure change (added or removed column, sort,
                // import, reset) arrives as UPDATE with ALL_COLUMNS or HEADER_ROW, and only the
                // missing list is recomputed.
                if (e.getType() == TableModelEvent.UPDATE) {
                    if (e.getFirstRow() == TableModelEvent.HEADER_ROW || e.getColumn() == TableModelEvent.ALL_COLUMNS) {
                        updateMissingList(); // table structure changed
                    }  else
                    if (e.getColumn() == KEY_COLUMN) {
                        // A key edit can add or remove a missing key and changes which occurrences
                        // belong to the row.
                        updateMissingList();
                        updateOccurrenceList();
                        // Writing the count fires another UPDATE event, this time for
                        // COUNT_COLUMN. That event does not match the key branch, so the update
                        // does not loop.
                        updateOccurrenceCount(e.getFirstRow(), e.getLastRow()); // keys may have changed
                    }
                } else if (e.getType() == TableModelEvent.DELETE) {
                    // A removed row can make its key appear in the missing list again.
                    updateMissingList();
                }
                // Sort and Reset set "ignoreChanges" while they fire their events, so reordering
                // or restoring data does not count as an edit.
                if (!Boolean.TRUE.equals(table.getClientProperty("ignoreChanges"))) {
                    setTableChanged(true);
                }
            }
        });

        // A new row selection changes which row and column actions apply, and shows the selected
        // key's occurrences.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    updateActionEnablement();
                    updateOccurrenceList();
                }
            }
        });
        // Column selection alone decides whether Remove Column and Rename Column are enabled.
        table.getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    updateActionEnablement();
                }
            }
        });
        // Correct is enabled only while at least one missing key is selected.
        missingList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    updateActionEnablement();
                }
            }
        });

        return mainPanel;
    }

    /**
     * The keystroke is bound in the WHEN_IN_FOCUSED_WINDOW map, so the shortcut works from
     * anywhere in the dialog even though the button itself cannot take focus.
     */
    private JButton addAction(JToolBar toolBar, Action action, String name, KeyStroke ks) {
        JButton button = toolBar.add(action);
        configureButton(button, name, ks);
        button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, name);
        button.getActionMap().put(name, action);
        return button;
    }

    private void configureButton(AbstractButton button, String name, KeyStroke ks) {
        // Resource keys are built from the name. For example, "correction" gives
        // "resourceManagerDialog.correctionButtonIcon", and the tooltip shows the accelerator text
        // in parentheses.
        button.setIcon(i18n.getImageIcon(new StringBuilder("resourceManagerDialog.").append(name).append("ButtonIcon").toString()));
        button.setToolTipText(new StringBuilder(String.valueOf(i18n.getString(new StringBuilder("resourceManagerDialog.").append(name).append("ButtonTooltip").toString())))
                .append(" (").append(DefaultActionManager.getAcceleratorText(ks)).append(")").toString());
        // Non-focusable buttons leave focus, and any running cell edit, in the table when clicked.
        button.setFocusable(false);
    }

    private JComponent createToolBar() {
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.setFocusable(false);
        toolBar.setRollover(true);

        correctionAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doCorrection();
            }
        };
        // F9 copies the selected missing keys into new table rows.
        addAction(toolBar, correctionAction, "correction", KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));

        toolBar.addSeparator();

        addRowAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doAddRow();
            }
        };
        addAction(toolBar, addRowAction, "addRow", KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));

        removeRowAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doRemoveRow();
            }
        };
        // Plain Delete removes the selected row. CustomTable keeps Delete from starting a cell
        // edit, so the key binding receives it.
        addAction(toolBar, removeRowAction, "removeRow", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));

        toolBar.addSeparator();

        addColumnAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doAddColumn();
            }
        };
        // Ctrl+Insert and Ctrl+Delete add and remove locale columns.
        addAction(toolBar, addColumnAction, "addColumn", KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, ActionEvent.CTRL_MASK));

        removeColumnAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doRemoveColumn();
            }
        };
        addAction(toolBar, removeColumnAction, "removeColumn", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, ActionEvent.CTRL_MASK));

        toolBar.addSeparator();

        renameColumnAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doRenameColumn();
            }
        };
        addAction(toolBar, renameColumnAction, "renameColumn", KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0));

        toolBar.addSeparator();

        pilcrowButton = new JToggleButton();
        // The pilcrow toggle has no key binding. Alt+P works through its mnemonic instead, and the
        // keystroke given here only feeds the tooltip text.
        configureButton(pilcrowButton, "pilcrow", KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.ALT_MASK));
        pilcrowButton.setMnemonic('P');
        pilcrowButton.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Each toggle makes the renderer show or hide the end-of-value marker and repaints
                // the table.
                updateStringRenderer();
            }
        });
        toolBar.add(pilcrowButton);

        toolBar.add(Box.createHorizontalGlue());
        toolBar.add(Box.createHorizontalStrut(15));

        // Fixing the minimum and maximum size to the preferred size keeps the 20-column field from
        // stretching inside the toolbar layout.
        searchField = new JTextField(20) {

            @Override
            public Dimension getMinimumSize() {
                return getPreferredSize();
            }

            @Override
            public Dimension getMaximumSize() {
                return getPreferredSize();
            }
        };
        toolBar.add(searchField);
        toolBar.add(Box.createHorizontalStrut(5));

        findAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doFind();
            }
        };
        addAction(toolBar, findAction, "find", KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
        // Enter in the search field runs the same find action as F3 and the toolbar button.
        searchField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "find");
        searchField.getActionMap().put("find", findAction);

        return toolBar;
    }

    private JComponent createButtonBar() {
        ButtonBar buttonBar = new ButtonBar();
        buttonBar.setBorder(new EmptyBorder(10, 10, 10, 10));

        importAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doImport();
            }
        };
        JButton importButton = buttonBar.addAction(importAction);
        SwingResources.setTextAndMnemonic(importButton, i18n.getString("resourceManagerDialog.importButtonLabel"));
        buttonBar.addRelatedGap();

        exportAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doExport();
            }
        };
        JButton exportButton = buttonBar.addAction(exportAction);
        SwingResources.setTextAndMnemonic(exportButton, i18n.getString("resourceManagerDialog.exportButtonLabel"));
        buttonBar.addUnrelatedGlue();

        applyAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doApply();
            }
        };
        JButton applyButton = buttonBar.addAction(applyAction);
        SwingResources.setTextAndMnemonic(applyButton, i18n.getString("resourceManagerDialog.applyButtonLabel"));
        buttonBar.addRelatedGap();

        resetAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doReset();
            }
        };
        JButton resetButton = buttonBar.addAction(resetAction);
        SwingResources.setTextAndMnemonic(resetButton, i18n.getString("resourceManagerDialog.resetButtonLabel"));
        buttonBar.addUnrelatedGap();

        okAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doOK();
            }
        };
        JButton okButton = buttonBar.addAction(okAction);
        okButton.setText(i18n.getString("resourceManagerDialog.okButtonLabel"));
        // As the default button, OK is triggered by Enter when the focused component does not use
        // that key itself.
        getRootPane().setDefaultButton(okButton);
        buttonBar.addRelatedGap();

        cancelAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doCancel();
            }
        };
        JButton cancelButton = buttonBar.addAction(cancelAction);
        cancelButton.setText(i18n.getString("resourceManagerDialog.cancelButtonLabel"));
        // Escape and the window close button both run Cancel, which discards any edit that is
        // still open.
        registerAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cancelAction);

        setDefaultCloseAction(cancelAction);

        return buttonBar;
    }

    // Update the enablement of all actions.
    private void updateActionEnablement() {
        boolean hasRowSelection = table.getSelectedRow() >= 0;
        // Only a model column above 2, meaning a locale column after VALUE_COLUMN, can be removed
        // or renamed. With no selection, the view index is -1, which converts to -1 and disables
        // both actions.
        boolean hasColumnSelection = table.convertColumnIndexToModel(table.getSelectedColumn()) > 2;
        correctionAction.setEnabled(!missingList.isSelectionEmpty());
        removeRowAction.setEnabled(hasRowSelection);
        removeColumnAction.setEnabled(hasColumnSelection);
        renameColumnAction.setEnabled(hasColumnSelection);
        // Apply is active only while there are unapplied table edits.
        applyAction.setEnabled(tableChanged);
    }

    // Update the missing keys list.
    private void updateMissingList() {
        // Clone occurrences map
        Map occurrencesClone = new HashMap(occurrences);
        // Iterate over data rows and remove resource keys from map
        for (int i = 0; i < table.getModel().getRowCount(); i++) {
            // Removing every table key from a copy of occurrences leaves the keys that nodes
            // reference but no row defines. For example, referenced keys "a" and "b" with only "a"
            // in the table leave ["b"]. Table keys that nothing references are ignored.
            Object key = table.getModel().getValueAt(i, KEY_COLUMN);
            occurrencesClone.remove(key);
        }
        // Remaining resource keys are missing resource keys
        Object[] missingData = occurrencesClone.keySet().toArray();
        Arrays.sort(missingData); // order by resource key
        missingList.setListData(missingData);
    }

    // Update the occurrence list for the selected row.
    private void updateOccurrenceList() {
        // Get resource key of selected row
        int row = table.getSelectedRow();
        // The selected view row can be used as a model row because sorting reorders the model
        // itself.
        if (row != -1) {
            Object key = table.getModel().getValueAt(row, KEY_COLUMN);
            // Show occurrences of resource key
            List occurrence = (List) occurrences.get(key);
            if (occurrence != null) {
                occurrenceList.setListData(occurrence.toArray());
                return;
            }
        }
        // No resource key or no occurrences
        occurrenceList.setListData(ArrayUtilities.EMPTY_ARRAY);
    }

    // Update the count column for the specified rows.
    private void updateOccurrenceCount(int firstRow, int lastRow) {
        // Recomputes counts for the inclusive row range of a key-column event, usually a single
        // edited row.
        for (int i = firstRow; i <= lastRow; i++) {
            Object key = table.getModel().getValueAt(i, KEY_COLUMN);
            table.getModel().setValueAt(getOccurrenceCount(key), i, COUNT_COLUMN);
        }
    }

    // Update the string renderer of the table.
    private void updateStringRenderer() {
        // The renderer instance is shared by all String columns, so one flag change affects the
        // whole table after the repaint.
        StringRenderer renderer = (StringRenderer) table.getDefaultRenderer(String.class);
        renderer.setPilcrowEnabled(pilcrowButton.isSelected());
        table.repaint();
    }

    // Process "Correct" action.
    private void doCorrection() {
        // A running edit is committed first. If the editor refuses to stop, the action does
        // nothing.
        if (!maybeStopEditing(table)) {
            return;
        }
        // Create new missing data vector by excluding selected items
        Vector missingData = new Vector();
        // The old row count is where the first appended row will be, and comparing against it
        // shows whether anything was added.
        int oldRowCount = table.getRowCount(); // remember old row count for navigation
        for (int i = 0; i < missingList.getModel().getSize(); i++) {
            Object key = missingList.getModel().getElementAt(i);
            // Each selected missing key becomes a row holding only its count and key. Its value
            // cells stay empty.
            if (missingList.isSelectedIndex(i)) {
                // Add row with occurrence count and resource key to table
                Vector rowData = new Vector();
                rowData.addElement(getOccurrenceCount(key));
                rowData.addElement(key);
                ((DefaultTableModel) table.getModel()).addRow(rowData);
            } else {
                missingData.addElement(key);
            }
        }
        // Update missing list
        if (table.getRowCount() > oldRowCount) {
            // Row inserts do not refresh the missing list through the model listener, so the
            // unselected keys are set directly.
            missingList.setListData(missingData);
            // Select key column of first added row
            navigateTo(table, oldRowCount, KEY_COLUMN, true);
        }
    }

    // Process "Add Row" action.
    private void doAddRow() {
        if (!maybeStopEditing(table)) {
            return;
        }
        // Add row with null values (additional columns will be initialized with null, too)
        ((DefaultTableModel) table.getModel()).addRow((Vector) null);
        // Select key column of new row
        if (table.getColumnCount() > 0) {
            // The new row's key is null until the user types one. saveData skips the row if it
            // stays empty.
            navigateTo(table, table.getRowCount() - 1, KEY_COLUMN, true);
        }
    }

    // Process "Remove Row" action.
    private void doRemoveRow() {
        // The edit is cancelled rather than committed because its row may be about to disappear.
        maybeCancelEditing(table);
        int row = table.getSelectedRow();
        if (row != -1) {
            // Save old selected column
            int column = table.getSelectedColumn();
            // Remove selected row (view indices = model indices, since row sorting is not supported)
            ((DefaultTableModel) table.getModel()).removeRow(row);
            // Select row and column taking removed row into account
            if (table.getRowCount() > 0 && column != -1) {
                // Selection moves to the row that took the removed row's place, or to the new last
                // row. For example, removing index 4 of five rows selects index 3.
                row = Math.min(table.getRowCount() - 1, row);
                navigateTo(table, row, column, false);
            } else {
                table.clearSelection();
            }
        }
    }

    // Process "Add Column" action.
    private void doAddColumn() {
        if (!maybeStopEditing(table)) {
            return;
        }
        // Get locale code from user
        String localeCode = JOptionPane.showInputDialog(this, i18n.getString("localeCodeDialog.message"));
        // A cancelled or blank input leaves the table unchanged. Duplicate locale codes are not
        // rejected.
        if (StringUtilities.isNullOrWhite(localeCode)) {
            return;
        }
        // Add column with locale code as column identifier
        ((DefaultTableModel) table.getModel()).addColumn(getIdentifier(localeCode));
        // The structure change rebuilds the table's columns, so the count column's maximum width
        // is applied again.
        adjustCountColumnWidth(table);
        // If the table has rows, select first row and last column
        if (table.getRowCount() > 0) {
            navigateTo(table, 0, table.getColumnCount() - 1, true);
        }
    }

    // Process "Remove Column" action.
    private void doRemoveColumn() {
        maybeCancelEditing(table);
        // Save old selected column
        int column = table.getSelectedColumn();
        // The selected view column is converted to a model column because header columns can be
        // dragged into a different order.
        if (column != -1) {
            // Save old selected row
            int row = table.getSelectedRow();
            // Remove selected column
            int modelColumn = table.convertColumnIndexToModel(column);
            ((CustomTableModel) table.getModel()).removeColumn(modelColumn);
            // As in Add Column, the rebuilt columns need the count width limit again.
            adjustCountColumnWidth(table);
            // Select row and column taking removed column into account
            if (table.getColumnCount() > 0 && row != -1) {
                // Selection stays at the same view column index, clamped to the new last column.
                column = Math.min(table.getColumnCount() - 1, column);
                navigateTo(table, row, column, false);
            } else {
                table.clearSelection();
            }
        }
    }

    // Process "Rename Column" action.
    private void doRenameColumn() {
        if (!maybeStopEditing(table)) {
            return;
        }
        int column = table.getSelectedColumn();
        if (column != -1) {
            int modelColumn = table.convertColumnIndexToModel(column);
            Vector columnIdentifiers = ((CustomTableModel) table.getModel()).getColumnIdentifiers();
            // The current code, parsed from the header, is offered as the default input.
            String identifier = (String) columnIdentifiers.elementAt(modelColumn);
            // Get new locale code from user
            String localeCode = JOptionPane.showInputDialog(this, i18n.getString("localeCodeDialog.message"), getLocaleCode(identifier));
            if (StringUtilities.isNullOrWhite(localeCode)) {
                return;
            }
            // Rename column identifier
            identifier = getIdentifier(localeCode);
            // Changing the model's live identifier vector is what saveIdentifiers later reads as
            // the new locale code.
            columnIdentifiers.setElementAt(identifier, modelColumn);
            // No structure event is fired, so the view column's header is updated directly and the
            // column widths and order stay as they are.
            table.getColumnModel().getColumn(column).setHeaderValue(identifier);
            table.getTableHeader().repaint(); // because of new identifier
        }
    }

    // Process "Find" action.
    private void doFind() {
        if (!maybeStopEditing(table)) {
            return;
        }
        String text = searchField.getText();
        if (StringUtilities.isNullOrEmpty(text)) {
            return;
        }
        TableModel tm = table.getModel();
        // The search starts with the cell after the selection and moves through model columns,
        // then rows, wrapping at the end. With no selection, row and column are -1, and the first
        // cell checked is (0, 0).
        int column = table.convertColumnIndexToModel(table.getSelectedColumn());
        int row = table.getSelectedRow();
        text = StringUtilities.toLowerCase(text);
        // The two loops together check every cell exactly once. The selected cell itself is
        // checked last, after the wrap.
        for (int j = 0; j < tm.getColumnCount(); j++) {
            for (int i = 0; i < tm.getRowCount(); i++) {
                // At the last column, the index wraps to 0 and the row advances. For example, in a
                // 3x4 model, (1, 3) is followed by (2, 0), and (2, 3) is followed by (0, 0).
                column++;
                column = column % tm.getColumnCount();
                if (column == 0) {
                    row++;
                    row = row % tm.getRowCount();
                }
                Object value = tm.getValueAt(row, column);
                // Matching is a case-insensitive substring test on String cells only, so the
                // Integer count column never matches.
                if (value instanceof String && StringUtilities.toLowerCase((String) value).indexOf(text) != -1) {
                    // The match is found in model coordinates and converted back to a view column
                    // for selection.
                    navigateTo(table, row, table.convertColumnIndexToView(column), true);
                    return;
                }
            }
        }
    }

    // Provides a mouse listener to implement row sorting for a table.
    static class RowSorter extends MouseAdapter {

        /**
         * The table whose model rows are sorted in place when a header is clicked.
         */
        private JTable table;

        public RowSorter(JTable table) {
            this.table = table;
        }

        /**
         * Only a single click outside editing sorts. The left button sorts ascending and the right
         * button sorts descending, and other buttons do nothing.
         */
        @Override
        public void mouseClicked(MouseEvent e) {
            // Return if there is an active editor or the click is not a single click
            if (table.isEditing() || e.getClickCount() != 1) {
                return;
            }
            // Determine sorting direction
            final boolean ascending;
            if ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0) {
                ascending = true;
            } else if ((e.getModifiers() & InputEvent.BUTTON3_MASK) > 0) {
                ascending = false;
            } else {
                return;
            }
            // Determine model column for view column
            int vcol = table.columnAtPoint(e.getPoint());
            // A click on the header outside any column gives -1 and is ignored.
            if (vcol == -1) {
                return;
            }
            final int mcol = table.convertColumnIndexToModel(vcol);
            // Get list of table data
            Vector dataVector = ((DefaultTableModel) table.getModel()).getDataVector();
            // Save row data of selected row and column
            int row = table.getSelectedRow();
            // The selected row's vector is remembered by identity so the same row can be selected
            // again after it moves.
            int column = table.getSelectedColumn();
            Object rowData = null;
            if (row != -1 && column != -1) {
                rowData = dataVector.elementAt(row);
            }
            // Sort list of table data by column value
            Collections.sort(dataVector, new Comparator() {

                // In ascending order, null values sort before non-null ones. Two nulls, or a value
                // that is not Comparable, compare as equal.
                @Override
                public int compare(Object rowData1, Object rowData2) {
                    Object val1 = ((Vector) rowData1).elementAt(mcol);
                    Object val2 = ((Vector) rowData2).elementAt(mcol);
                    int ret = 0;
                    if (val1 != null || val2 != null) {
                        if (val1 == null) {
                            ret = -1;
                        } else if (val2 == null) {
                            ret = 1;
                        } else if (val1 instanceof Comparable) {
                            ret = ((Comparable) val1).compareTo(val2);
                        }
                    }
                    return ascending ? ret : -ret;
                }
            });
            // Update displayed table data
            table.putClientProperty("ignoreChanges", Boolean.TRUE);
            ((DefaultTableModel) table.getModel()).fireTableDataChanged();
            // The flag is cleared right after the event so that later user edits are recorded
            // again.
            table.putClientProperty("ignoreChanges", null);
            // Locate and select previously selected row and column
            if (rowData != null) {
                for (int i = 0; i < dataVector.size(); i++) {
                    // Identity comparison finds the remembered row even when another row has equal
                    // contents.
                    if (dataVector.elementAt(i) == rowData) {
                        navigateTo(table, i, column, true);
                        break;
                    }
                }
            }
        }
    }

    private Vector getImportExportColumns() {
        // Create list of locale columns
        Vector columns = new Vector(((CustomTableModel) table.getModel()).getColumnIdentifiers());
        columns.remove(0); // remove count column
        columns.remove(0); // remove key column
        return columns;
    }

    private File getImportExportFile(Vector columns, int index) {
        // The default value column suggests resource.properties, and other columns suggest
        // resource_<code>.properties. For example, "Value (de)" gives resource_de.properties as a
        // relative file name.
        String fileName = "resource.properties";
        if (index > 0) {
            String identifier = (String) columns.elementAt(index);
            fileName = new StringBuilder("resource_").append(getLocaleCode(identifier)).append(".properties").toString();
        }
        return new File(fileName);
    }

    // Process "Import" action.
    private void doImport() {
        if (!maybeStopEditing(table)) {
            return;
        }
        Vector columns = getImportExportColumns();
        // Create selectors
        JPanel panel = new JPanel(new GridLayout(0, 1, 5, 5));
        JLabel columnLabel = new JLabel();
        SwingResources.setTextAndMnemonic(columnLabel, i18n.getString("importOptionsDialog.columnLabel"));
        panel.add(columnLabel);
        JComboBox columnBox = new JComboBox(columns);
        panel.add(columnBox);
        columnLabel.setLabelFor(columnBox);
        JCheckBox importNullValues = new JCheckBox();
        SwingResources.setTextAndMnemonic(importNullValues, i18n.getString("importOptionsDialog.importNullValuesLabel"));
        panel.add(importNullValues);
        JCheckBox importAdditionalKeys = new JCheckBox();
        SwingResources.setTextAndMnemonic(importAdditionalKeys, i18n.getString("importOptionsDialog.importAdditionalKeysLabel"));
        panel.add(importAdditionalKeys);
        // Get selection from user
        int ret = GeneratorUtilities.showOptionDialog(this, panel, i18n.getString("importOptionsDialog.title"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, columnBox);
        if (ret != JOptionPane.OK_OPTION) {
            return;
        }
        // This is an index in the copied column list, not yet a model index.
        int modelColumn = columnBox.getSelectedIndex();
        // Get properties file from user
        File f = GeneratorUtilities.showFileDialog(this, i18n.getString("importFileDialog.title"), FileDialog.LOAD, getImportExportFile(columns, modelColumn));
        if (f == null) {
            return;
        }
        // Skips the count and key columns to reach the model column.
        modelColumn += 2; // select column in model
        // Load resource properties from file
        Properties props;
        try {
            // A read failure shows an error dialog and leaves the table untouched.
            props = PropertiesUtilities.createProperties(f.getPath());
        } catch (IOException ex) {
            AWTExceptionHandler.showExceptionDialog(this, ex);
            return;
        }
        // Iterate over current resources and set value from props
        Vector dataVector = ((DefaultTableModel) table.getModel()).getDataVector();
        for (int i = 0; i < dataVector.size(); i++) {
            Vector rowData = (Vector) dataVector.elementAt(i);
            Object key = rowData.elementAt(KEY_COLUMN);
            if (key != null) {
                // Each matched property is removed, so after the loop props holds only keys that
                // no row has. A second row with the same key finds nothing.
                Object value = props.remove(key);
                if (value != null) {
                    // Cells are written straight into the data vector, which bypasses setValueAt,
                    // so empty strings are turned into null here explicitly.
                    rowData.setElementAt(mapEmptyToNull(value), modelColumn);
                } else if (importNullValues.isSelected()) {
                    // A key missing from the file clears the cell only when null values are
                    // imported. Otherwise the old value stays.
                    rowData.setElementAt(value, modelColumn);
                }
            }
        }
        // Add any remaining properties
        if (importAdditionalKeys.isSelected()) {
            // Appended rows are padded to the current column count, so every row keeps the same
            // length.
            int columnCount = table.getModel().getColumnCount();
            Object[] keys = props.keySet().toArray();
            Arrays.sort(keys); // order by resource key
            Object[] keyArray = keys;
            int length = keys.length;
            for (int i = 0; i < length; i++) {
                Object key = keyArray[i];
                Vector rowData = new Vector();
                Object value = props.get(key);
                // Apart from count, key and the imported column, the new row's cells stay null.
                rowData.setSize(columnCount);
                rowData.setElementAt(getOccurrenceCount(key), COUNT_COLUMN);
                rowData.setElementAt(key, KEY_COLUMN);
                rowData.setElementAt(mapEmptyToNull(value), modelColumn);
                dataVector.addElement(rowData);
            }
        }
        ((DefaultTableModel) table.getModel()).fireTableDataChanged();
    }

    // Process "Export" action.
    private void doExport() {
        if (!maybeStopEditing(table)) {
            return;
        }
        Vector columns = getImportExportColumns();
        // Create selectors
        JPanel panel = new JPanel(new GridLayout(0, 1, 5, 5));
        JLabel columnLabel = new JLabel();
        SwingResources.setTextAndMnemonic(columnLabel, i18n.getString("exportOptionsDialog.columnLabel"));
        panel.add(columnLabel);
        JComboBox columnBox = new JComboBox(columns);
        panel.add(columnBox);
        columnLabel.setLabelFor(columnBox);
        JCheckBox exportNullValues = new JCheckBox();
        SwingResources.setTextAndMnemonic(exportNullValues, i18n.getString("exportOptionsDialog.exportNullValuesLabel"));
        panel.add(exportNullValues);
        // Get selection from user
        int ret = GeneratorUtilities.showOptionDialog(this, panel, i18n.getString("exportOptionsDialog.title"), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE, null, columnBox);
        if (ret != JOptionPane.OK_OPTION) {
            return;
        }
        // This is an index in the copied column list. The +2 below turns it into a model column.
        int modelColumn = columnBox.getSelectedIndex();
        // Get properties file from user
        File f = GeneratorUtilities.showFileDialog(this, i18n.getString("exportFileDialog.title"), FileDialog.SAVE, getImportExportFile(columns, modelColumn));
        if (f == null) {
            return;
        }
        modelColumn += 2; // select column in model
        // Iterate over current resources and store into props
        Properties props = new Properties();
        Vector dataVector = ((DefaultTableModel) table.getModel()).getDataVector();
        for (int i = 0; i < dataVector.size(); i++) {
            Vector rowData = (Vector) dataVector.elementAt(i);
            Object key = rowData.elementAt(KEY_COLUMN);
            if (key != null) {
                // Null cells are skipped unless the user asked to export them. In that case they
                // are written as empty values.
                Object value = rowData.elementAt(modelColumn);
                if (value != null) {
                    props.put(key, value);
                } else if (exportNullValues.isSelected()) {
                    props.put(key, "");
                }
            }
        }
        // Save properties to file
        try {
            // The file name becomes the comment header, and the project's line separator ends each
            // line.
            storeProperties(f, props, f.getName(), project.getLineSeparator());
        } catch (IOException ex) {
            AWTExceptionHandler.showExceptionDialog(this, ex);
        }
    }

    /**
     * Writes properties sorted by key, with a blank line between key groups. Keys must be Strings
     * because each one is cast.
     */
    private static void storeProperties(File file, Properties props, String header, String lineSeparator) throws IOException {
        // "8859_1" is the ISO-8859-1 charset, and saveConvert produces the escaped form needed in
        // that encoding.
        LineWriter writer = new LineWriter(new OutputStreamWriter(new FileOutputStream(file), "8859_1"), lineSeparator);
        try {
            if (header != null) {
                writer.write("# ");
                writer.write(PropertiesUtilities.saveConvert(header, false, true));
                writer.newLine();
            }
            Object[] keys = props.keySet().toArray();
            // Sorting keeps keys with the same prefix together, which the blank-line grouping
            // below depends on.
            Arrays.sort(keys); // order by resource key
            String oldPrefix = null;
            Object[] keyArray = keys;
            int length = keys.length;
            for (int i = 0; i < length; i++) {
                Object keyObject = keyArray[i];
                String key = (String) keyObject;
                String value = props.getProperty(key);
                // Insert empty line for properties with different prefix
                int index = key.indexOf('.');
                // The prefix is the text before the first dot, or the whole key. For example,
                // "a.x", "a.y", "b" are written as blank, a.x, a.y, blank, b. A blank line also
                // follows the header because oldPrefix starts out null.
                String prefix = (index != -1 ? key.substring(0, index) : key);
                if (!prefix.equals(oldPrefix)) {
                    writer.newLine();
                    oldPrefix = prefix;
                }
                // Write property
                writer.write(PropertiesUtilities.saveConvert(key, true, true));
                // An empty value is written as "key =" with no trailing space.
                if (value.length() > 0) {
                    writer.write(" = "); // improve readability
                    writer.write(PropertiesUtilities.saveConvert(value, false, true));
                } else {
                    writer.write(" =");
                }
                writer.newLine();
            }
        } finally {
            // Closing in finally releases the file even when a write fails partway.
            writer.close();
        }
    }

    // Set tableChanged property.
    private void setTableChanged(boolean flag) {
        // Enablement is updated only when the flag actually changes.
        if (tableChanged != flag) {
            tableChanged = flag;
            updateActionEnablement();
        }
    }

    // Apply the changed resources.
    private boolean saveResources() {
        // Apply changed resources to project
        if (!saveData() || !saveIdentifiers()) {
            // A duplicate key stops the save before saveIdentifiers runs, so neither the project
            // nor localeCodes change.
            return false;
        }
        if (resourcesChanged) {
            // A lone default locale with no resources is stored as null for both, the same form
            // initResources treats as having no settings.
            if (localeCodes.size() == 1 && resources.size() == 0) {
                project.setLocaleCodes(null);
                project.setResources(null);
            } else {
                project.setLocaleCodes(localeCodes);
                project.setResources(resources);
            }
        }
        // Because resourcesChanged never resets, every later save writes to the project once any
        // save has found a difference.
        return true;
    }

    // Return the changed state of the resources.
    public boolean getResourcesChanged() {
        // Reports whether any save during this dialog changed the project's resources.
        return resourcesChanged;
    }

    // Process "Apply" action.
    private void doApply() {
        if (!maybeStopEditing(table)) {
            return;
        }
        // Apply changed resources to project
        if (saveResources()) {
            // The changed flag is cleared only after a successful save. After a duplicate-key
            // error, Apply stays enabled.
            setTableChanged(false);
        }
    }

    // Process "Reset" action.
    private void doReset() {
        // Any open edit is discarded, not committed, because all table data is about to be
        // replaced.
        maybeCancelEditing(table);
        // Restore the resources
        table.clearSelection();
        // The rebuild uses resources and localeCodes as last saved, so after an Apply, Reset
        // returns to the applied state, not to the project's original values.
        table.putClientProperty("ignoreChanges", Boolean.TRUE);
        ((DefaultTableModel) table.getModel()).setDataVector(createData(), createIdentifiers());
        table.putClientProperty("ignoreChanges", null);
        // setDataVector rebuilds the columns, so the count width limit is applied again.
        adjustCountColumnWidth(table);
        setTableChanged(false);
    }

    // Process "OK" action.
    private void doOK() {
        if (!maybeStopEditing(table)) {
            return;
        }
        // Apply changed resources to project
        if (!tableChanged || saveResources()) {
            // An unchanged table closes without saving. If saving fails because of a duplicate
            // key, the dialog stays open.
            dispose();
        }
    }

    // Process "Cancel" action.
    private void doCancel() {
        maybeCancelEditing(table);
        // Changes already saved by Apply stay in the project. Only unapplied edits are lost.
        dispose();
    }

    /**
     * Provides a convenience table which provides support for specific keystrokes.
     */
    private static class CustomTable extends JTable {

        /**
         * A table that decides for each key event whether typing starts a cell edit.
         */
        public CustomTable(TableModel model) {
            super(model);
        }

        /**
         * Before each key event is processed, "JTable.autoStartsEdit" is set so that typing a
         * character starts an edit. Action keys, Delete and Alt combinations do not, which keeps
         * Delete for row removal and Alt+P for the pilcrow mnemonic.
         */
        @Override
        protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
            // Start editing when key is typed, except for action keys, delete and Alt combinations
            putClientProperty("JTable.autoStartsEdit", !e.isActionKey() && e.getKeyCode() != KeyEvent.VK_DELETE
                    && (e.getModifiers() & ActionEvent.ALT_MASK) == 0);
            return super.processKeyBinding(ks, e, condition, pressed);
        }
    }

    /**
     * Provides a convenient table model where columns can be removed.
     */
    private static class CustomTableModel extends DefaultTableModel {

        /**
         * A table model whose columns can be removed, whose count column is read-only, and which
         * stores empty strings as null.
         */
        public CustomTableModel(Vector data, Vector identifiers) {
            super(data, identifiers);
        }

        /**
         * Returns the live identifier vector, not a copy. Rename Column relies on this to change
         * headers in place.
         */
        public Vector getColumnIdentifiers() {
            return columnIdentifiers;
        }

        public void removeColumn(int column) {
            // Removes the identifier and the matching cell from every row at the same index, so
            // the rows stay aligned with the headers.
            columnIdentifiers.removeElementAt(column);
            for (int i = 0; i < dataVector.size(); i++) {
                ((Vector) dataVector.elementAt(i)).removeElementAt(column);
            }
            // A structure event makes the table rebuild its columns and the dialog listener
            // refresh the missing list.
            fireTableStructureChanged();
        }

        @Override
        public Class getColumnClass(int column) {
            // Integer for column 0 keeps the String renderer and editor off the count column.
            return (column == 0 ? Integer.class : String.class);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Counts are derived from the occurrence map, so only keys and values can be edited.
            return column != COUNT_COLUMN;
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // Storing "" as null makes an emptied cell the same as a missing value. For keys,
            // saveData then drops the row.
            super.setValueAt(mapEmptyToNull(value), row, column);
        }
    }

    /**
     * Provides a renderer for strings in a table.
     */
    private static class StringRenderer extends DefaultTableCellRenderer {

        /**
         * When set, a pilcrow is drawn after every value, which shows trailing spaces and marks
         * empty cells.
         */
        private boolean pilcrowEnabled;

        public void setPilcrowEnabled(boolean flag) {
            pilcrowEnabled = flag;
        }

        @Override
        public void setValue(Object value) {
            if (pilcrowEnabled) {
                // A null cell shows only "¶", and "abc " shows "abc ¶".
                setText(value == null ? "\u00B6" : value + "\u00B6");
            } else {
                setText(value == null ? "" : value.toString());
            }
        }
    }

    /**
     * Provides the default editor for strings in a table.
     */
    private static class StringEditor extends DefaultCellEditor {

        /**
         * A plain text-field editor with a black border and the table's font, which selects all of
         * its text when it opens.
         */
        public StringEditor() {
            super(new JTextField());
            JTextField textField = (JTextField) getComponent();
            // Turns off the JGoodies look-and-feel's own select-on-focus, so selection is
            // controlled only by the explicit selectAll below.
            textField.putClientProperty("JGoodies.selectAllOnFocusGain", Boolean.FALSE);
            textField.setBorder(LineBorder.createBlackLineBorder());
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
            c.setFont(table.getFont()); // use the table font
            ((JTextField) c).selectAll();
            return c;
        }
    }

    // Return "true" if there is either no cell editing in progress or the cell
    // editor could successfully stop the cell editing process.
    private static boolean maybeStopEditing(JTable table) {
        // Returns true when nothing is being edited or the editor accepted its value. Returns
        // false only if a running edit refused to stop.
        return !(table.isEditing() && !table.getCellEditor().stopCellEditing());
    }

    // Cancel the cell editing process if a cell editing is in progress.
    private static void maybeCancelEditing(JTable table) {
        // Discards the editor's value without writing it into the model.
        if (table.isEditing()) {
            table.getCellEditor().cancelCellEditing();
        }
    }

    // Navigate the table selection to the specified cell
    private static void navigateTo(JTable table, int row, int column, boolean scroll) {
        // Row and column are view indices. Selecting a single cell this way fires the selection
        // listeners that update action enablement and the occurrence list.
        table.setRowSelectionInterval(row, row);
        table.setColumnSelectionInterval(column, column);
        if (scroll) {
            table.scrollRectToVisible(table.getCellRect(row, column, true));
        }
    }

    // Adjust the width of occurrence count column
    private static void adjustCountColumnWidth(JTable table) {
        TableCellRenderer r = table.getCellRenderer(0, 0);
        // The count column's width is capped to the width needed to render 99999, enough for
        // five-digit counts. The renderer is looked up for view cell (0, 0).
        Component c = r.getTableCellRendererComponent(table, new Integer(99999), false, false, 0, 0);
        Dimension d = c.getPreferredSize();
        table.getColumnModel().getColumn(COUNT_COLUMN).setMaxWidth(d.width);
    }

    // Return "null" if an object equals an empty string.
    private static Object mapEmptyToNull(Object obj) {
        // Only the empty string maps to null. Whitespace-only strings and other values pass
        // through unchanged.
        return ("".equals(obj) ? null : obj);
    }
}
