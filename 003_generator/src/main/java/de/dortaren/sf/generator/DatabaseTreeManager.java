/*
 * Manages the database branch of the generator tree: it builds a context menu for each node kind,
 * creates connection, table and column nodes by hand, and imports or refreshes table nodes from
 * live JDBC metadata. Open connections are cached by connection name in one map that every action
 * shares; a login dialog opens a connection on first use, and removing connection nodes or
 * switching to the no-project root closes them. Import and refresh read metadata on a SwingWorker
 * background thread, show their dialogs on the event thread, and tell the tree model about the
 * changed connection node once the worker finishes. The nested AddTablesDialog searches tables by
 * catalog, schema, name prefix and type and hands back the user's selection.
 */
package de.dortaren.sf.generator;

import de.dortaren.sf.extras.swing.ButtonBar;
import de.dortaren.sf.extras.swing.DefaultDialog;
import de.dortaren.sf.extras.swing.ProgressMonitor2;
import de.dortaren.sf.framework.data.DefaultLoginController;
import de.dortaren.sf.framework.data.SQLConnectionFactory;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.swing.AWTExceptionHandler;
import de.dortaren.sf.framework.swing.GridBagLayout2;
import de.dortaren.sf.framework.swing.LoginPane;
import de.dortaren.sf.framework.swing.SwingResources;
import de.dortaren.sf.framework.swing.SwingWorker;
import de.dortaren.sf.framework.util.ArrayUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Database-specific tree manager; env, i18n() and LOGGER used throughout come from outside this
 * class's own declarations.
 */
public class DatabaseTreeManager extends TreeManager {
    /**
     * Open connections keyed by connection name; createConnection looks a name up before logging
     * in, so each name holds at most one connection, and every close path removes the entry.
     */
    private Map<String, Connection> connectionPool;

    public DatabaseTreeManager(GeneratorEnvironment env) {
        super(env);
        connectionPool = new HashMap<String, Connection>();
    }

    @Override
    public void setRoot(TreeNode root) {
        // Closing every pooled connection before the root becomes the no-project node keeps
        // connections from the previous project from staying open.
        if (root == Project.NO_PROJECT_NODE) {
            closeConnections();
        }
        super.setRoot(root);
    }

    /**
     * Returns null when no database properties are loaded; createConnectionNode then offers only
     * the pseudo connection name.
     */
    private String[] getAvailableConnectionNames() {
        if (env.getDbProperties() != null) {
            return SQLConnectionFactory.getConnectionNames(env
                    .getDbProperties());
        }
        return null;
    }

    /**
     * Pure lookup that never opens anything; null means no login has happened yet for that name.
     */
    private Connection getConnection(String connectionName) {
        return connectionPool.get(connectionName);
    }

    /**
     * Returns the pooled connection if there is one; otherwise it shows a login pane limited to
     * this single name and pools the result. It returns null when the login is not confirmed, or
     * when no database properties exist, in which case an error message is shown first. Callers
     * treat null as "stop here".
     */
    private Connection createConnection(String connectionName) {
        Connection connection = getConnection(connectionName);
        if (connection == null) {
            if (env.getDbProperties() != null) {
                LoginPane loginPane = new LoginPane(new DefaultLoginController(
                        env.getPreferences(), new SQLConnectionFactory(env
                                .getDbProperties()), new String[] {
                                connectionName }, connectionName));
                // Only a result identical to Boolean.TRUE counts as a login; any other result
                // leaves connection null and the pool unchanged.
                if (loginPane.showDialog(env.getParentFrame()) == Boolean.TRUE) {
                    connection = (Connection) loginPane.getConnection();
                    connectionPool.put(connectionName, connection);
                }
            } else {
                JOptionPane.showMessageDialog(env.getParentFrame(), i18n()
                        .getString("missingDbPropertiesDialog.message"), i18n()
                        .getString("errorDialog.title"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
        return connection;
    }

    /**
     * A failed close is only logged, and the entry is still removed, so the next use of the name
     * asks for a login again. Unknown names are ignored.
     */
    private void closeConnection(String connectionName) {
        Connection connection = getConnection(connectionName);
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException ex) {
                LOGGER.log(Level.WARNING, "close connection failed", ex);
            }
            connectionPool.remove(connectionName);
        }
    }

    /**
     * Each close failure is logged on its own so one bad connection does not stop the others from
     * closing; the map is cleared afterwards either way.
     */
    private void closeConnections() {
        for (Connection connection : connectionPool.values()) {
            try {
                connection.close();
            } catch (SQLException ex) {
                LOGGER.log(Level.WARNING, "close connection failed", ex);
            }
        }
        connectionPool.clear();
    }

    /**
     * Closes every pooled connection before the superclass drops the connection nodes, since no
     * connection node remains to use them.
     */
    protected class RemoveAllConnectionsAction extends
            RemoveAllChildrenAction {

        public RemoveAllConnectionsAction(JTree tree, TreePath tp) {
            super("removeAllConnections", tree, tp);
        }

        protected void removeAllChildren(MutableTreeNode parentNode) {
            closeConnections();
            super.removeAllChildren(parentNode);
        }
    }

    /**
     * Closes the connection named in the removed node's user object before the node itself is
     * removed.
     */
    protected class RemoveConnectionAction extends RemoveChildAction {

        public RemoveConnectionAction(JTree tree, TreePath tp) {
            super("removeConnection", tree, tp);
        }

        protected void removeChild(MutableTreeNode childNode) {
            UserObject connectionInfo = (UserObject) TreeUtilities
                    .getUserObject(childNode);
            closeConnection(UserObjects.getConnectionName(connectionInfo));
            super.removeChild(childNode);
        }
    }

    /**
     * Shows details of the pooled connection; when the dialog returns 1, that connection is closed
     * and dropped from the pool. The menu enables this action only while a pooled connection
     * exists.
     */
    protected class ShowConnectionAction extends TreeAction {

        public ShowConnectionAction(JTree tree, TreePath tp) {
            super("showConnection", tree, tp);
        }

        public void actionPerformed(ActionEvent e) {
            UserObject connectionInfo = (UserObject) TreeUtilities
                    .getUserObject(tp);
            String connectionName = UserObjects.getConnectionName(connectionInfo);
            if (GeneratorUtilities.showConnectionInfo(
                    env.getParentFrame(),
                    i18n(),
                    getConnection(connectionName)) == 1) {
                closeConnection(connectionName);
            }
        }
    }

    /**
     * Import flow: get a connection (possibly through a login), let the user pick tables in a
     * modal dialog, settle name clashes with the existing children, then build the table nodes in
     * the background under a progress monitor.
     */
    private class AddTablesAction extends TreeAction {

        public AddTablesAction(JTree tree, TreePath tp) {
            super("addTables", tree, tp);
        }

        public void actionPerformed(ActionEvent e) {
            final MutableTreeNode connectionNode = (MutableTreeNode) tp
                    .getLastPathComponent();
            UserObject connectionInfo = (UserObject) TreeUtilities
                    .getUserObject(connectionNode);
            String connectionName = UserObjects
                    .getConnectionName(connectionInfo);
            // Null means the login was not completed or database properties are missing; there is
            // nothing to import.
            final Connection connection = createConnection(connectionName);
            if (connection == null) {
                return;
            }

            AddTablesDialog addTablesDialog = new AddTablesDialog(
                    env.getParentFrame(), i18n(), connection, connectionName,
                    true);
            // The dialog is modal, so setVisible returns only after doSelect or doCancel disposes
            // it; a null selection means the user cancelled.
            addTablesDialog.setVisible(true);
            Object[] selectedTables = addTablesDialog.getSelectedTables();
            if (selectedTables == null) {
                return;
            }

            // The capacity is an upper bound, since clashing tables answered with "no" are
            // dropped.
            final List<UserObject> importedTables = new ArrayList<UserObject>(selectedTables.length);
            Object[] options = {
                    UIManager.getString("OptionPane.yesButtonText"),
                    i18n().getString("yesToAllButton.label"),
                    UIManager.getString("OptionPane.noButtonText"),
                    i18n().getString("noToAllButton.label"),
                    UIManager.getString("OptionPane.cancelButtonText") };
            // answer indexes the options: 0 yes, 1 yes to all, 2 no, 3 no to all
            int answer = JOptionPane.CLOSED_OPTION;
            for (Object selectedTable : selectedTables) {
                UserObject tableInfo = (UserObject) selectedTable;
                String tableName = tableInfo.getText();
                // A non-negative search result means a child with this name already exists under
                // the connection node.
                if (TreeUtilities.binarySearch(connectionNode, tableName) >= 0) {
                    // After "yes to all" (1) or "no to all" (3) no further prompt appears, and
                    // that answer applies to every later clash. Example: if A, B and C all exist
                    // and the user picks 3 for A, then A, B and C are all skipped without another
                    // dialog.
                    if (answer != 1 && answer != 3) {
                        answer = JOptionPane.showOptionDialog(env.getParentFrame(),
                                i18n().getMessage("tableAlreadyExistsDialog.message", tableName),
                                i18n().getString("confirmDialog.title"),
                                JOptionPane.DEFAULT_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                options,
                                options[0]);
                        // Cancel (4) or closing the dialog (CLOSED_OPTION, -1) ends the whole
                        // action before anything is imported, including tables already queued.
                        if (answer < 0 || answer > 3) {
                            return;
                        }
                    }
                    if (answer == 0 || answer == 1) {
                        importedTables.add(tableInfo);
                    }
                } else {
                    importedTables.add(tableInfo);
                }
            }
            // Every selected table clashed and was declined, so there is no work left.
            if (importedTables.size() == 0) {
                return;
            }

            // The progress range runs from 0 to the number of tables; each finished table moves it
            // up by one.
            final ProgressMonitor2 progressMonitor = new ProgressMonitor2(env.getParentFrame(), i18n().getString("importTablesDialog.message"),
                    " ", i18n().getString("importTablesDialog.title"), JOptionPane.PLAIN_MESSAGE, null, 0, importedTables.size(), true);
            // Both delays are zero so the monitor can appear at once.
            progressMonitor.setMillisToDecideToPopup(0);
            progressMonitor.setMillisToPopup(0);
            progressMonitor.setProgress(0);
            SwingWorker worker = new SwingWorker() {
                // Runs off the event thread. Exceptions are returned as the result instead of
                // thrown, so finished() can log them and show them on the event thread.
                public Object construct() {
                    try {
                        for (int i = 0; i < importedTables.size(); i++) {
                            final UserObject tableInfo = (UserObject) importedTables.get(i);
                            final String tableName = tableInfo.getText();
                            // A note update does not have to finish before work goes on, so
                            // invokeLater is enough.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    progressMonitor
                                            .setNote(tableName);
                                }
                            });
                            // Reading the table's metadata can be slow, which is why it happens
                            // here on the worker thread and not inside the event-thread block
                            // below.
                            final MutableTreeNode tableNode = MetaDataProvider.createTableNode(connection, tableInfo);
                            // invokeAndWait finishes this insert before the next table is handled,
                            // so the next binary search sees it. The search is repeated here
                            // because the children may have changed since the clash check. An
                            // existing node is replaced at its own index; otherwise the insertion
                            // point -index-1 keeps children sorted, so a result of -3 inserts at
                            // index 2.
                            SwingUtilities.invokeAndWait(new Runnable() {
                                public void run() {
                                    int index = TreeUtilities.binarySearch(connectionNode, tableName);
                                    if (index >= 0) {
                                        connectionNode.remove(index);
                                        connectionNode.insert(tableNode, index);
                                    } else {
                                        connectionNode.insert(tableNode, -index - 1);
                                    }
                                }
                            });
                            // i + 1 tables are done at this point; the value is copied into a
                            // final local so the Runnable can capture it.
                            final int progress = i + 1;
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    progressMonitor
                                            .setProgress(progress);
                                }
                            });
                            // Cancellation is checked only after a table is complete, so tables
                            // already inserted stay in the tree.
                            if (progressMonitor.isCanceled()) {
                                return null;
                            }
                        }
                        return null;
                    } catch (Throwable ex) {
                        return ex;
                    }
                }

                // Runs on the event thread. The node edits above did not go through the model's
                // event methods, so one structure-change event for the connection node refreshes
                // the view, on success and on error alike.
                public void finished() {
                    Throwable thrown = (Throwable) get();
                    if (thrown != null) {
                        progressMonitor.close();
                        LOGGER.log(Level.SEVERE,
                                "execution failed", thrown);
                        AWTExceptionHandler.showExceptionDialog(
                                env.getParentFrame(), thrown);
                    }
                    ((DefaultTreeModel) tree.getModel())
                            .nodeStructureChanged(connectionNode);
                    tree.expandPath(tp);
                }
            };
            worker.start();
        }
    }

    /**
     * Modal search dialog. Its result list holds table UserObjects, and the chosen items stay
     * available through getSelectedTables after the dialog is disposed.
     */
    static class AddTablesDialog extends DefaultDialog {
        private ResourceProvider i18n;
        
        Connection connection;
        String connectionName;

        JTextField catalogField;
        JTextField schemaField;
        JTextField tableField;
        JComboBox typeBox;
        JList list;
        
        private Action searchAction;
        private Action selectAction;
        private Action cancelAction;
        
        private Object[] selectedTables;

        /**
         * True while a background search is running; updateActionEnablement reads it to disable
         * the buttons.
         */
        private boolean searching;
        
        public AddTablesDialog(Frame owner, ResourceProvider i18n,
                Connection connection, String connectionName, boolean modal) {
            // The superclass gets no title; initDialog sets the localized one.
            super(owner, null, modal);
            // Every argument is checked before initDialog builds UI that depends on it.
            if (i18n == null) {
                throw new NullPointerException("i18n must not be null");
            }
            if (connection == null) {
                throw new NullPointerException("connection must not be null");
            }
            if (connectionName == null) {
                throw new NullPointerException("connectionName must not be null");
            }
            this.i18n = i18n;
            this.connection = connection;
            this.connectionName = connectionName;
            initDialog();
        }

        /**
         * The panels must exist before updateActionEnablement runs, because it reads the actions
         * and the list that they create. pack() comes before the aspect ratio and placement are
         * applied.
         */
        private void initDialog() {
            setTitle(i18n.getString("addTablesDialog.title"));
            JPanel contentPane = (JPanel) getContentPane();
            contentPane.add(createMainPanel(), BorderLayout.CENTER);
            contentPane.add(createButtonBar(), BorderLayout.SOUTH);
            updateActionEnablement();
            pack();
            setAspectRatio(5, 4);
            locate();
        }

        /**
         * Lays out four label and input rows at grid rows 0 to 3 and the result list at row 4.
         */
        private JComponent createMainPanel() {
            JPanel mainPanel = new JPanel(new GridBagLayout2());
            mainPanel.setBorder(new EmptyBorder(6, 5, 6, 5));
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(4, 5, 4, 5);
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            
            // Catalog label and field
            int columns = 20;
            JLabel catalogLabel = new JLabel();
            SwingResources.setTextAndMnemonic(
                    catalogLabel,
                    i18n.getString("addTablesDialog.catalogNameLabel"));
            mainPanel.add(catalogLabel, GridBagLayout2.xy(gbc, 0, 0));
            catalogField = new JTextField(columns);
            mainPanel.add(catalogField, GridBagLayout2.xy(gbc, 1, 0));
            catalogLabel.setLabelFor(catalogField);
            
            // Schema label and field
            JLabel schemaLabel = new JLabel();
            SwingResources.setTextAndMnemonic(
                    schemaLabel,
                    i18n.getString("addTablesDialog.schemaNameLabel"));
            mainPanel.add(schemaLabel, GridBagLayout2.xy(gbc, 0, 1));
            schemaField = new JTextField(columns);
            mainPanel.add(schemaField, GridBagLayout2.xy(gbc, 1, 1));
            schemaLabel.setLabelFor(schemaField);

            // Table label and field
            JLabel tableLabel = new JLabel();
            SwingResources.setTextAndMnemonic(
                    tableLabel,
                    i18n.getString("addTablesDialog.tableNameLabel"));
            mainPanel.add(tableLabel, GridBagLayout2.xy(gbc, 0, 2));
            tableField = new JTextField(columns);
            mainPanel.add(tableField, GridBagLayout2.xy(gbc, 1, 2));
            tableLabel.setLabelFor(tableField);

            // Type label and combo box
            JLabel typeLabel = new JLabel();
            SwingResources.setTextAndMnemonic(
                    typeLabel,
                    i18n.getString("addTablesDialog.tableTypeLabel"));
            mainPanel.add(typeLabel, GridBagLayout2.xy(gbc, 0, 3));
            // Queries the connection on the event thread while the dialog is being built; entry 0
            // is the empty "no type filter" choice.
            String[] tableTypes = getTableTypes();
            typeBox = new JComboBox(tableTypes);
            // Starts at 1 to skip the empty entry and picks the first type equal to "TABLE" after
            // trimming, so a padded value still matches. If there is none, the empty entry stays
            // selected and no type filter applies.
            for (int i = 1; i < tableTypes.length; i++) {
                if (tableTypes[i].trim().equals("TABLE")) {
                    typeBox.setSelectedIndex(i);
                    break;
                }
            }
            mainPanel.add(typeBox, GridBagLayout2.xy(gbc, 1, 3));
            typeLabel.setLabelFor(typeBox);
            
            // Result list
            list = new JList();
            // The superclass call sets selection colours; the text is then replaced by the bare
            // table name, or by the localized "tableLabel" message that combines name and remarks
            // when REMARKS metadata is present.
            list.setCellRenderer(new DefaultListCellRenderer() {
                public Component getListCellRendererComponent(JList list,
                        Object value, int index, boolean isSelected,
                        boolean cellHasFocus) {
                    Component component = super.getListCellRendererComponent(
                            list, value, index, isSelected, cellHasFocus);
                    UserObject tableInfo = (UserObject) value;
                    String tableName = tableInfo.getText();
                    String remarks = (String) tableInfo.getMetaData(
                            UserField.REMARKS_FIELD_NAME);
                    setText(remarks == null ? tableName : i18n.getMessage(
                            "tableLabel", new Object[] { tableName, remarks }));
                    return component;
                }
            });
            // The Select button depends on there being a selection, so every selection change
            // re-checks enablement.
            list.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    updateActionEnablement();
                }
            });

            // Set only after the field rows, so just the list, which spans three columns, grows
            // with the dialog.
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            mainPanel.add(new JScrollPane(list), GridBagLayout2.xywh(gbc, 0, 4, 3, 1));

            return mainPanel;
        }

        /**
         * Search sits on the left and is separated by glue from Select and Cancel. Select is the
         * default button, so Enter triggers it.
         */
        private JComponent createButtonBar() {
            ButtonBar buttonBar = new ButtonBar();
            buttonBar.setBorder(new EmptyBorder(10, 10, 10, 10));

            searchAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    doSearch();
                }
            };
            JButton searchButton = buttonBar.addAction(searchAction);
            SwingResources.setTextAndMnemonic(searchButton, i18n
                    .getString("addTablesDialog.searchButtonLabel"));

            buttonBar.addUnrelatedGlue();

            selectAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    doSelect();
                }
            };
            JButton selectButton = buttonBar.addAction(selectAction);
            selectButton.setText(i18n
                    .getString("addTablesDialog.selectButtonLabel"));
            getRootPane().setDefaultButton(selectButton);

            buttonBar.addRelatedGap();

            cancelAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    doCancel();
                }
            };
            JButton cancelButton = buttonBar.addAction(cancelAction);
            cancelButton.setText(i18n
                    .getString("addTablesDialog.cancelButtonLabel"));
            // Escape and closing the window both go through cancelAction, so they leave the
            // selection null just like the Cancel button.
            registerAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                    cancelAction);
            setDefaultCloseAction(cancelAction);

            return buttonBar;
        }

        /**
         * While a search runs every action is disabled; otherwise Select also needs at least one
         * selected row.
         */
        final void updateActionEnablement() {
            searchAction.setEnabled(!searching);
            selectAction.setEnabled(!searching && !list.isSelectionEmpty());
            cancelAction.setEnabled(!searching);
        }

        /**
         * Trims the input and appends the SQL '%' wildcard, so the text becomes a prefix pattern.
         * For example "  CUST " becomes "CUST%", while blank input becomes null, meaning no
         * filter.
         */
        static String getArg(String s) {
            s = s.trim();
            return s.length() != 0 ? (s + "%") : null;
        }

        /**
         * The empty first combo entry becomes null (all types); any other value becomes a
         * one-element array. Unlike getArg, this does not trim.
         */
        static String[] getArg2(String s) {
            return s.length() != 0 ? new String[] { s } : null;
        }

        /**
         * The searching flag is set first so the buttons are disabled before the worker starts.
         * The field values are read on the event thread and captured as finals for the worker.
         */
        final void doSearch() {
            setSearching(true);
            // The catalog is an exact name, not a pattern: it is only trimmed.
            String catalog = catalogField.getText().trim();
            final String catalogName = catalog.length() != 0 ? catalog : null;
            final String schemaName = getArg(schemaField.getText());
            final String tableName = getArg(tableField.getText());
            final String[] tableTypes = getArg2((String) typeBox.getSelectedItem());
            SwingWorker worker = new SwingWorker() {
                public Object construct() {
                    try {
                        List tables = MetaDataProvider.createTableInfos(
                                connection, connectionName, catalogName,
                                schemaName, tableName, tableTypes, false);
                        return tables.toArray();
                    } catch (Throwable ex) {
                        return ex;
                    }
                }

                public void finished() {
                    Object result = get();
                    if (result instanceof Throwable) {
                        Throwable thrown = (Throwable) result;
                        LOGGER.log(Level.SEVERE, "execution failed", thrown);
                        AWTExceptionHandler.showExceptionDialog(AddTablesDialog.this, thrown);
                    } else {
                        // Installing new list data drops the old selection, so Select becomes
                        // disabled until the user picks from the new results.
                        list.setListData((Object[]) result);
                    }
                    // Cleared on both branches, so a failed search does not leave the dialog
                    // disabled.
                    setSearching(false);
                }
            };
            worker.start();
        }

        /**
         * Shows a wait cursor during the search; null restores the inherited cursor.
         */
        final void setSearching(boolean searching) {
            this.searching = searching;
            setCursor(searching ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)
                    : null);
            updateActionEnablement();
        }

        /**
         * Disposing ends the modal setVisible call in AddTablesAction, which then reads this
         * selection.
         */
        final void doSelect() {
            selectedTables = list.getSelectedValues();
            dispose();
        }

        /**
         * A null selection is how the caller recognises a cancel.
         */
        final void doCancel() {
            selectedTables = null;
            dispose();
        }
        
        public Object[] getSelectedTables() {
            return selectedTables;
        }

        /**
         * The empty entry always comes first. On an SQLException the failure is logged and
         * whatever was read so far is returned, so the combo always has at least the empty choice.
         */
        private String[] getTableTypes() {
            List<String> list = new ArrayList<String>();
            list.add("");
            try {
                DatabaseMetaData dbmd = connection.getMetaData();
                ResultSet types = dbmd.getTableTypes();
                while (types.next()) {
                    list.add(types.getString(1));
                }
                types.close();
            } catch (SQLException ex) {
                LOGGER.log(Level.WARNING,
                        "retrieving meta data failed", ex);
            }
            return list.toArray(new String[list.size()]);
        }
    }

    /**
     * Passing null as the table node refreshes every table under the connection.
     */
    protected class RefreshAllTablesAction extends TreeAction {

        public RefreshAllTablesAction(JTree tree, TreePath tp) {
            super("refreshAllTables", tree, tp);
        }

        public void actionPerformed(ActionEvent e) {
            refreshTables(tree, tp, null);
        }
    }

    /**
     * The selected path points at a table, so its parent path is the connection; only this table
     * node is refreshed.
     */
    protected class RefreshTableAction extends TreeAction {

        public RefreshTableAction(JTree tree, TreePath tp) {
            super("refreshTable", tree, tp);
        }

        public void actionPerformed(ActionEvent e) {
            TreeNode tableNode = (TreeNode) tp.getLastPathComponent();
            refreshTables(tree, tp.getParentPath(), tableNode);
        }
    }

    /**
     * For each chosen child, metadata is re-read using the catalog, schema and table name stored
     * on the node. A match replaces the node at the same index. When the table is missing, the
     * user is asked whether to remove it, with the same five options as import. The parent frame
     * shows a wait cursor until finished() runs.
     */
    private void refreshTables(final JTree tree, final TreePath tp,
            final TreeNode tableNode) {
        final MutableTreeNode connectionNode = (MutableTreeNode) tp
                .getLastPathComponent();
        UserObject connectionInfo = (UserObject) TreeUtilities
                .getUserObject(connectionNode);
        final String connectionName = UserObjects
                .getConnectionName(connectionInfo);
        final Connection connection = createConnection(connectionName);
        if (connection == null) {
            return;
        }

        env.getParentFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        SwingWorker worker = new SwingWorker() {
            public Object construct() {
                try {
                    // answer is a one-element array so the Runnable on the event thread can write
                    // the user's choice back for this worker thread.
                    final Object[] options = {
                            UIManager.getString("OptionPane.yesButtonText"),
                            i18n().getString("yesToAllButton.label"),
                            UIManager.getString("OptionPane.noButtonText"),
                            i18n().getString("noToAllButton.label"),
                            UIManager.getString("OptionPane.cancelButtonText") };
                    // answer indexes the options: 0 yes, 1 yes to all, 2 no, 3 no to all
                    final int[] answer = new int[] { JOptionPane.CLOSED_OPTION };
                    // The child count is read again on every pass because removals below shrink
                    // the list.
                    for (int i = 0; i < connectionNode.getChildCount(); i++) {
                        TreeNode oldTableNode = connectionNode.getChildAt(i);
                        // In single-table mode, nodes are matched by identity and all other
                        // children are skipped.
                        if (tableNode != null && tableNode != oldTableNode) {
                            continue;
                        }
                        final UserObject tableInfo = (UserObject) TreeUtilities
                                .getUserObject(oldTableNode);
                        String catalogName = UserObjects
                                .getCatalogName(tableInfo);
                        String schemaName = UserObjects.getSchemaName(tableInfo);
                        String tableName = UserObjects.getTableName(tableInfo);
                        // The table type is passed as null, so the lookup is not restricted by
                        // type.
                        List tableInfos = MetaDataProvider.createTableInfos(
                                connection, connectionName, catalogName,
                                schemaName, tableName, null, true);
                        // An empty result means the table can no longer be found under its stored
                        // names.
                        if (tableInfos.size() == 0) {
                            if (answer[0] != 1 && answer[0] != 3) {
                                // The option dialog must run on the event thread; invokeAndWait
                                // blocks the worker until the user answers.
                                SwingUtilities.invokeAndWait(new Runnable() {
                                    public void run() {
                                        answer[0] = JOptionPane.showOptionDialog(
                                                env.getParentFrame(),
                                                i18n().getMessage("tableNotFoundDialog.message", tableInfo.getText()),
                                                i18n().getString("confirmDialog.title"),
                                                JOptionPane.DEFAULT_OPTION,
                                                JOptionPane.QUESTION_MESSAGE,
                                                null,
                                                options,
                                                options[0]);
                                    }
                                });
                                // Cancel or close stops the refresh. Tables already handled keep
                                // their new nodes, and finished() still refreshes the view.
                                if (answer[0] < 0
                                        || answer[0] > 3) {
                                    return null;
                                }
                            }
                            // "Yes" or "yes to all" removes the node; i-- makes the next pass look
                            // at the same index, which now holds the following child. Example:
                            // removing child 2 of 5 means the next pass checks the former child 3
                            // at index 2.
                            if (answer[0] == 0
                                    || answer[0] == 1) {
                                connectionNode.remove(i);
                                i--;
                            }
                        } else {
                            // The first match is used and placed at the old index, so the order of
                            // the children stays the same.
                            MutableTreeNode newTableNode = MetaDataProvider
                                    .createTableNode(connection,
                                            (UserObject) tableInfos.get(0));
                            connectionNode.remove(i);
                            connectionNode.insert(newTableNode, i);
                        }
                    }
                    return null;
                } catch (Throwable ex) {
                    return ex;
                }
            }

            // The view is refreshed and expanded even after an error. The refreshed table is found
            // again by name because its node object was replaced; if it was removed, the search is
            // negative and nothing is selected.
            public void finished() {
                Throwable thrown = (Throwable) get();
                if (thrown != null) {
                    LOGGER.log(Level.SEVERE, "execution failed",
                            thrown);
                    AWTExceptionHandler.showExceptionDialog(
                            env.getParentFrame(), thrown);
                }
                ((DefaultTreeModel) tree.getModel())
                        .nodeStructureChanged(connectionNode);
                tree.expandPath(tp);
                if (tableNode != null) {
                    String tableName = TreeUtilities.getUserObject(tableNode)
                            .getText();
                    int index = TreeUtilities.binarySearch(connectionNode,
                            tableName);
                    if (index >= 0) {
                        TreePath tmp = tp.pathByAddingChild(connectionNode
                                .getChildAt(index));
                        tree.expandPath(tmp);
                        tree.setSelectionPath(tmp);
                    }
                }
                // Reset last so the wait cursor covers the whole refresh, including the error
                // dialog.
                env.getParentFrame().setCursor(null);
            }
        };
        worker.start();
    }

    /**
     * Opens a modal editor over the whole project and marks the project changed only when the
     * dialog reports changes.
     */
    protected class EditCrossReferencesAction extends TreeAction {

        public EditCrossReferencesAction(JTree tree, TreePath tp) {
            super("editCrossReferences", tree, tp);
        }

        public void actionPerformed(ActionEvent e) {
            CrossReferenceManagerDialog crossRefDialog = new CrossReferenceManagerDialog(
                    env.getParentFrame(), i18n(), env.getProject(), true);
            crossRefDialog.setVisible(true);
            if (crossRefDialog
                    .getCrossReferencesChanged()) {
                env.setProjectChanged(true);
            }
        }
    }

    /**
     * Supplies the confirmation message key for batch generation; grandChildren is passed on to
     * the superclass unchanged.
     */
    protected class GenerateBeansAction extends GenerateChildrenAction {

        public GenerateBeansAction(JTree tree, TreePath tp,
                boolean grandChildren) {
            super("generateBeans", tree, tp, grandChildren);
        }

        protected String getMessageKey() {
            return "generateBeanDialog.message";
        }
    }

    /**
     * saveAs chooses both the action's resource key and the superclass flag.
     */
    protected class GenerateBeanAction extends GenerateAction {

        public GenerateBeanAction(JTree tree, TreePath tp,
                boolean saveAs) {
            super(saveAs ? "generateBeanAs" : "generateBean", tree, tp, saveAs);
        }
    }

    /**
     * No menu is shown for the no-project node, and an unknown node id throws. Connections and
     * tables under the pseudo connection get no actions that need a live database: a manual
     * AddTable replaces AddTables, and refresh and show-connection are left out.
     */
    protected JPopupMenu createPopupMenu(JTree tree, TreePath tp) {
        UserObject userObject = (UserObject) TreeUtilities
                .getUserObject(tp);
        if (userObject.getID() == UserObjects.NO_PROJECT_ID) {
            return null;
        }

        String connectionName = UserObjects.getConnectionName(userObject);
        boolean pseudoConnection = UserObjects.PSEUDO_CONNECTION_NAME.equals(connectionName);

        JPopupMenu popupMenu = new JPopupMenu();
        switch (userObject.getID()) {
        case UserObjects.DATABASE_ID:
            popupMenu.add(new AddConnectionAction(tree, tp));
            popupMenu.add(new AddConnectionFromFileAction(tree, tp));
            popupMenu.add(new RemoveAllConnectionsAction(tree, tp));
            popupMenu.addSeparator();
            popupMenu.add(new EditCrossReferencesAction(tree, tp));
            break;
        case UserObjects.CONNECTION_ID:
            popupMenu.add(new RenameConnectionAction(tree, tp));
            popupMenu.add(new RemoveConnectionAction(tree, tp));
            popupMenu.add(new ExportConnectionAction(tree, tp));
            popupMenu.addSeparator();
            if (!pseudoConnection) {
                popupMenu.add(new AddTablesAction(tree, tp));
            } else {
                popupMenu.add(new AddTableAction(tree, tp));
            }
            popupMenu.add(new AddTableFromFileAction(tree, tp));
            popupMenu.add(new RemoveAllTablesAction(tree, tp));
            if (!pseudoConnection) {
                popupMenu.add(new RefreshAllTablesAction(tree, tp));
                popupMenu.addSeparator();
                Action action = new ShowConnectionAction(tree, tp);
                // Show is enabled only when a connection is already pooled; opening the menu never
                // triggers a login.
                action.setEnabled(getConnection(connectionName) != null);
                popupMenu.add(action);
            }
            break;
        case UserObjects.TABLE_ID:
            popupMenu.add(new RenameTableAction(tree, tp));
            popupMenu.add(new RemoveTableAction(tree, tp));
            popupMenu.add(new ExportTableAction(tree, tp));
            if (!pseudoConnection) {
                popupMenu.add(new RefreshTableAction(tree, tp));
            }
            popupMenu.addSeparator();
            popupMenu.add(new AddColumnAction(tree, tp));
            popupMenu.add(new AddColumnFromFileAction(tree, tp));
            popupMenu.add(new RemoveAllColumnsAction(tree, tp));
            popupMenu.addSeparator();
            popupMenu.add(new GenerateBeanAction(tree, tp, false));
            popupMenu.add(new GenerateBeanAction(tree, tp, true));
            popupMenu.add(new GenerateObjectsAction(tree, tp));
            break;
        case UserObjects.COLUMN_ID:
            popupMenu.add(new RenameColumnAction(tree, tp));
            popupMenu.add(new RemoveColumnAction(tree, tp));
            popupMenu.add(new ExportColumnAction(tree, tp));
            popupMenu.addSeparator();
            popupMenu.add(new InsertColumnAction(tree, tp));
            popupMenu.add(new InsertColumnFromFileAction(tree, tp));
            popupMenu.addSeparator();
            popupMenu.add(new MoveColumnUpAction(tree, tp));
            popupMenu.add(new MoveColumnDownAction(tree, tp));
            break;
        default:
            throw new IllegalArgumentException("illegal id: "
                    + userObject.getID());
        }
        return popupMenu;
    }

    /**
     * The pseudo connection name is always offered first, followed by any names from the database
     * properties. A cancelled choice returns null and no node is created.
     */
    protected MutableTreeNode createConnectionNode(MutableTreeNode databaseNode) {
        Object[] connectionNames = new Object[] {
                UserObjects.PSEUDO_CONNECTION_NAME
        };
        Object[] availableConnectionNames = getAvailableConnectionNames();
        if (availableConnectionNames != null) {
            connectionNames = ArrayUtilities.augment(connectionNames,
                    availableConnectionNames);
        }
        String connectionName = (String) JOptionPane.showInputDialog(
                env.getParentFrame(),
                i18n().getString("connectionNameDialog.message2"),
                i18n().getString("inputDialog.title"),
                JOptionPane.QUESTION_MESSAGE, null, connectionNames, null);
        if (connectionName != null) {
            UserObject connectionInfo = UserObjects
                    .createConnectionInfo(connectionName);
            Map<String, Object> metaData = new LinkedHashMap<String, Object>();
            metaData.put("CONNECTION_NAME", connectionName);
            connectionInfo.setMetaData(metaData);
            return TreeUtilities.createTreeNode(connectionInfo);
        }
        return null;
    }

    /**
     * A hand-made table has no catalog or schema. The metadata keys follow the JDBC getTables
     * column labels, and the connection name is copied from the parent so that later lookups by
     * connection still work.
     */
    protected MutableTreeNode createTableNode(MutableTreeNode connectionNode) {
        String tableName = enterTableName(null);
        if (tableName != null) {
            UserObject tableInfo = UserObjects.createTableInfo(tableName);
            UserObject connectionInfo = (UserObject) TreeUtilities
                    .getUserObject(connectionNode);
            Map<String, Object> metaData = new LinkedHashMap<String, Object>();
            metaData.put("CONNECTION_NAME", UserObjects
                    .getConnectionName(connectionInfo));
            metaData.put("TABLE_CAT", null);
            metaData.put("TABLE_SCHEM", null);
            metaData.put("TABLE_NAME", tableName);
            tableInfo.setMetaData(metaData);
            SettingsProvider.provideTableSettings(null, tableInfo);
            return TreeUtilities.createTreeNode(tableInfo);
        }
        return null;
    }

    /**
     * Copies the connection, catalog, schema and table name from the parent table so that the
     * column identifies its table; COLUMN_NAME follows the JDBC getColumns label.
     */
    protected MutableTreeNode createColumnNode(MutableTreeNode tableNode) {
        String columnName = enterColumnName(null);
        if (columnName != null) {
            UserObject columnInfo = UserObjects.createColumnInfo(columnName);
            UserObject tableInfo = (UserObject) TreeUtilities
                    .getUserObject(tableNode);
            Map<String, Object> metaData = new LinkedHashMap<String, Object>();
            metaData.put("CONNECTION_NAME", UserObjects
                    .getConnectionName(tableInfo));
            metaData.put("TABLE_CAT", UserObjects.getCatalogName(tableInfo));
            metaData.put("TABLE_SCHEM", UserObjects.getSchemaName(tableInfo));
            metaData.put("TABLE_NAME", UserObjects.getTableName(tableInfo));
            metaData.put("COLUMN_NAME", columnName);
            columnInfo.setMetaData(metaData);
            SettingsProvider.provideColumnSettings(null, columnInfo);
            return TreeUtilities.createTreeNode(columnInfo);
        }
        return null;
    }
}
