package de.dortaren.sf.framework.goodies;

import com.jgoodies.binding.list.ArrayListModel;
import com.jgoodies.binding.value.ValueModel;

import de.dortaren.sf.framework.util.JDKVersion;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Contains several helper methods to support additional binding needs for
 * {@link JTable}. Contains methods to synchronize a {@link JTable} with a
 * {@link ValueModel} based on another {@link ValueModel} that holds the actual
 * selected TableColumn, and methods to sort the rows by clicking on the
 * table header.
 */
public class TableBindings {
    // Client properties to store required objects in a JTable
    private static final String TABLE_COLUMN_MODEL_KEY = "framework.tableColumnModel";
    private static final String COLUMN_SELECTION_HANDLER_KEY = "framework.columnSelectionHandler";
    private static final String TABLE_HEADER_KEY = "framework.tableHeader";
    private static final String ROW_SORT_HANDLER_KEY = "framework.rowSortHandler";
    /**
     * The column index is appended to this prefix, e.g. "framework.columnComparator.3" for model
     * column 3.
     */
    private static final String COLUMN_COMPARATOR_KEY = "framework.columnComparator.";

    private TableBindings() {
        // Overrides default constructor; prevents instantiation.
    }

    /**
     * Binds a JTable column selection to a {@link ValueModel} for the actual
     * selection. This requires a model (i.e. a {@link TableModel}) that
     * provides a fix relation between TableColumn objects and selection values.
     * The invoker must provide an array of column selection values that map the
     * column model index to a selection value.
     * <p>
     * Note: Currently a one-directional synchronization is supported so a
     * column change updates the ValueModel. A change of the ValueModel has no
     * effect on the selected TableColumn.
     * 
     * @param table
     *            the JTable we change the column selection for
     * @param selectionHolder
     *            the ValueModel that holds the selection value
     * @param selectionValues
     *            the array that maps from column index to selection value
     * @throws NullPointerException
     *             in case table is null
     */
    public static void bindColumnSelection(JTable table,
            ValueModel selectionHolder, Object[] selectionValues) {
        TableColumnModel columnModel = table.getColumnModel();
        ColumnSelectionHandler selectionHandler = new ColumnSelectionHandler(
                columnModel, selectionHolder, selectionValues);
        columnModel.getSelectionModel().addListSelectionListener(
                selectionHandler);
        // The column model is stored rather than read again on unbind, so the listener is removed
        // from the model it was added to even if the table gets a new column model.
        table.putClientProperty(TABLE_COLUMN_MODEL_KEY, columnModel);
        table.putClientProperty(COLUMN_SELECTION_HANDLER_KEY, selectionHandler);
    }

    /**
     * Removes the {@link ColumnSelectionHandler} from the given JTable.
     * 
     * @param table
     *            the JTable to check and modify
     * @throws IllegalStateException
     *             if the JTable lacks one of the required JTable client
     *             properties
     */
    public static void unbindColumnSelection(JTable table) {
        TableColumnModel columnModel = (TableColumnModel) table
                .getClientProperty(TABLE_COLUMN_MODEL_KEY);
        ColumnSelectionHandler selectionHandler = (ColumnSelectionHandler) table
                .getClientProperty(COLUMN_SELECTION_HANDLER_KEY);
        // If neither property is stored, the table was never bound and unbind does nothing. If
        // only one is stored, the table state is inconsistent and an exception is thrown.
        if ((columnModel == null) || (selectionHandler == null)) {
            if (columnModel != null) {
                throw new IllegalStateException(
                        "The table has a TableColumnModel stored, but lacks the ColumnSelectionHandler.");
            } else if (selectionHandler != null) {
                throw new IllegalStateException(
                        "The table has a ColumnSelectionHandler stored, but lacks the TableColumnModel.");
            }
            return;
        }
        columnModel.getSelectionModel().removeListSelectionListener(
                selectionHandler);
    }

    /**
     * Listens to column selection changes and updates a {@link ValueModel} that
     * holds the selected value.
     */
    private static class ColumnSelectionHandler implements
            ListSelectionListener {
        private TableColumnModel columnModel;
        private ValueModel selectionHolder;
        private Object[] selectionValues;

        /**
         * Constructs the ColumnSelectionHandler for the specified column
         * model, using the specified selection holder and selection values map.
         * 
         * @param columnModel
         *            the handled table's column model
         * @param selectionHolder
         *            the selection value holder
         * @param selectionValues
         *            the column-index-to-selection-value map
         */
        public ColumnSelectionHandler(TableColumnModel columnModel,
                ValueModel selectionHolder, Object[] selectionValues) {
            this.columnModel = columnModel;
            this.selectionHolder = selectionHolder;
            this.selectionValues = selectionValues;
        }

        public void valueChanged(ListSelectionEvent lse) {
            // Events sent while the selection is still adjusting are skipped, so the holder is set
            // once per finished change.
            if (!lse.getValueIsAdjusting()) {
                Object selectionValue = null;
                // Java 5 or later reads the lead selection index, earlier versions read the anchor
                // index. Either way it is a view index, so it is -1 when nothing is selected.
                int vcol = JDKVersion.isJava5orLater 
                                ? columnModel.getSelectionModel().getLeadSelectionIndex()
                                : columnModel.getSelectionModel().getAnchorSelectionIndex();
                if (vcol >= 0) {
                    // The view index is mapped to the model index, so dragging columns into
                    // another order still yields the value assigned to that column.
                    int mcol = columnModel.getColumn(vcol).getModelIndex();
                    // A model index with no matching entry in selectionValues clears the selection
                    // value instead of throwing.
                    if (mcol >= 0 && mcol < selectionValues.length) {
                        selectionValue = selectionValues[mcol];
                    }
                }
                selectionHolder.setValue(selectionValue);
            }
        }
    }

    /**
     * Binds row sorting to clicks on the JTable header. A click on a column
     * header sorts the list held by the list holder by the values of that
     * column and updates the selected row index accordingly.
     * 
     * @param table
     *            the JTable whose rows are sorted
     * @param listHolder
     *            list of rows
     * @param selectionIndexHolder
     *            Index of currently selected row
     * @throws NullPointerException
     *             in case table is null
     */
    public static void bindRowSorter(JTable table, ValueModel listHolder,
            ValueModel selectionIndexHolder) {
        JTableHeader tableHeader = table.getTableHeader();
        RowSortHandler rowSortHandler = new RowSortHandler(table, listHolder,
                selectionIndexHolder);
        tableHeader.addMouseListener(rowSortHandler);
        // The header is stored for the same reason as the column model: unbind must remove the
        // listener from the header it was added to.
        table.putClientProperty(TABLE_HEADER_KEY, tableHeader);
        table.putClientProperty(ROW_SORT_HANDLER_KEY, rowSortHandler);
    }

    /**
     * Removes the {@link RowSortHandler} from the given JTable.
     * 
     * @param table
     *            the JTable to check and modify
     * @throws IllegalStateException
     *             if the JTable lacks one of the required JTable client
     *             properties
     */
    public static void unbindRowSorter(JTable table) {
        JTableHeader tableHeader = (JTableHeader) table
                .getClientProperty(TABLE_HEADER_KEY);
        RowSortHandler rowSortHandler = (RowSortHandler) table
                .getClientProperty(ROW_SORT_HANDLER_KEY);
        if ((tableHeader == null) || (rowSortHandler == null)) {
            if (tableHeader != null) {
                throw new IllegalStateException(
                        "The table has a TableHeader stored, but lacks the RowSortHandler.");
            } else if (rowSortHandler != null) {
                throw new IllegalStateException(
                        "The table has a RowSortHandler stored, but lacks the TableHeader.");
            }
            return;
        }
        tableHeader.removeMouseListener(rowSortHandler);
    }

    /**
     * Listens to column header clicks and sorts the rows held by a
     * {@link ValueModel} by the content of the clicked column.
     */
    private static class RowSortHandler extends MouseAdapter {
        private JTable table;
        private ValueModel listHolder;
        private ValueModel selectionIndexHolder;

        /**
         * Constructs the RowSortHandler for the specified table, list and
         * selection values.
         * 
         * @param table
         *            the handled table
         * @param listHolder
         *            the list of rows
         * @param selectionIndexHolder
         *            Index of currently selected row
         */
        public RowSortHandler(JTable table, ValueModel listHolder,
                ValueModel selectionIndexHolder) {
            this.table = table;
            this.listHolder = listHolder;
            this.selectionIndexHolder = selectionIndexHolder;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Holders that do not contain a List and an Integer index make the click a no-op.
            if (!(listHolder.getValue() instanceof List)) {
                return;
            }
            if (!(selectionIndexHolder.getValue() instanceof Integer)) {
                return;
            }
            // Asc with left button; Desc with right button
            boolean ascending;
            // The left button is checked first, so a click with both buttons sorts ascending.
            // Clicks with any other button are ignored.
            if (((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0)) {
                ascending = true;
            } else if (((e.getModifiers() & InputEvent.BUTTON3_MASK) > 0)) {
                ascending = false;
            } else {
                return;
            }
            // editing?
            if (table.isEditing()) {
                return;
            }
            // Only single clicks sort. Double clicks are ignored.
            if (e.getClickCount() != 1) {
                return;
            }
            // Valid clicks
            TableModel tm = table.getModel();
            int vcol = table.columnAtPoint(e.getPoint());
            // With fewer than two rows there is nothing to reorder. A click outside any column is
            // also ignored.
            if (tm.getRowCount() <= 1 || vcol == -1) {
                return;
            }
            int mcol = table.convertColumnIndexToModel(vcol);
            // After sorting, Rows[i] holds the old index of the row that ends up at position i.
            Integer[] Rows = new Integer[tm.getRowCount()];
            for (int i = 0; i < Rows.length; i++) {
                Rows[i] = new Integer(i);
            }
            // Arrays.sort on objects is stable, so rows with equal values keep their current
            // order. Comparators are looked up by model column index.
            Arrays.sort(Rows, new RowComparator(tm, mcol, ascending,
                    getColumnComparator(table, mcol)));
            int oldIndex = ((Integer) selectionIndexHolder.getValue())
                    .intValue();
            // newIndex is set only if the selected row moves. Example: rows {2,0,1} with oldIndex
            // 0 give newIndex 1. If the selected row stays put, the holder is left as it is.
            int newIndex = -1;
            boolean rowsChanged = false;
            int[] rows = new int[Rows.length];
            for (int i = 0; i < Rows.length; i++) {
                int j = Rows[i].intValue();
                rows[i] = j;
                if (i != j) {
                    if (oldIndex == j) {
                        newIndex = i;
                    }
                    rowsChanged = true;
                }
            }
            if (rowsChanged) {
                // notify rowsChanged
                List list = (List) listHolder.getValue();
                if (list instanceof ArrayListModel) {
                    ArrayListModel<?> aList = (ArrayListModel<?>) list;
                    ListDataListener[] listeners = aList
                            .getListDataListeners();
                    if (listeners.length > 0) {
                        // Unregister listeners and send a
                        // ListDataSortedEvent to all.
                        for (int i = listeners.length - 1; i >= 0; i--) {
                            aList.removeListDataListener(listeners[i]);
                        }
                        permute(aList, rows);
                        // Listeners are re-added in their original order, so later events reach
                        // them in the same order as before.
                        for (int i = 0; i < listeners.length; i++) {
                            aList.addListDataListener(listeners[i]);
                        }
                        ListDataEvent event = new ListDataSortedEvent(aList,
                                rows);
                        for (int i = listeners.length - 1; i >= 0; i--) {
                            listeners[i].contentsChanged(event);
                        }
                    } else {
                        permute(aList, rows);
                    }
                } else {
                    permute(list, rows);
                }
                if (newIndex != -1) {
                    selectionIndexHolder.setValue(new Integer(newIndex));
                }
            }
        }
    }

    /**
     * Compares the target columns of two rows.
     */
    private static class RowComparator implements Comparator {
        private TableModel tm;
        private int mcol;
        private boolean ascending;
        private Comparator cmp;

        /**
         * Constructs the RowComparator for the given column of the table model.
         * 
         * @param tm
         *            the table model
         * @param mcol
         *            the target column
         * @param ascending
         *            true if the comparison shall be ascending
         * @param cmp
         *            additional comparator to compare values
         */
        public RowComparator(TableModel tm, int mcol, boolean ascending,
                Comparator cmp) {
            this.tm = tm;
            this.mcol = mcol;
            this.ascending = ascending;
            this.cmp = cmp;
        }

        
        public int compare(Object row1, Object row2) {
            Object val1 = tm.getValueAt(((Integer) row1).intValue(), mcol);
            Object val2 = tm.getValueAt(((Integer) row2).intValue(), mcol);
            int ret = 0;
            // In ascending order, null values sort before all others. Negating the result puts
            // them last in descending order.
            if (val1 == null && val2 == null) {
                ;
            } else if (val1 == null) {
                ret = -1;
            } else if (val2 == null) {
                ret = 1;
            } else if (cmp != null) {
                ret = cmp.compare(val1, val2);
            } else if (val1 instanceof Comparable) {
                ret = ((Comparable) val1).compareTo(val2);
            } else if (val1 instanceof Boolean) {
                int b1 = ((Boolean) val1).booleanValue() ? 1 : 0;
                int b2 = ((Boolean) val2).booleanValue() ? 1 : 0;
                ret = b1 - b2;
            }
            return ascending ? ret : -ret;
        }
    }

    /**
     * Reorders the elements of the list according to the given permutation.
     */
    private static void permute(List list, int[] rows) {
        // The snapshot is needed because set overwrites the list in place. Example: rows {2,0,1}
        // on [a,b,c] reads c,a,b from the copy and gives [c,a,b].
        Object[] data = list.toArray();
        for (int i = 0; i < rows.length; i++) {
            list.set(i, data[rows[i]]);
        }
    }

    /**
     * Sets the comparator for the given column.
     */
    public static void setColumnComparator(JTable table, int column,
            Comparator comparator) {
        // column must be a model index, because that is how mouseClicked looks comparators up.
        // Passing null removes the client property, which restores natural ordering.
        table.putClientProperty(COLUMN_COMPARATOR_KEY + column, comparator);
    }

    /**
     * Get the comparator for the given column.
     */
    public static Comparator getColumnComparator(JTable table, int column) {
        return (Comparator) table.getClientProperty(COLUMN_COMPARATOR_KEY
                + column);
    }
}
