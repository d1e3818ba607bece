/*
 * Builds JTable models and column setups from an array of TableColumnInfo descriptors.
 * getModelColumns turns each descriptor into a ModelColumn, which is either a bean-property
 * accessor or a read-only validation severity column. DefaultValidationTableAdapter then passes
 * every cell query to the column at that index. getPropertyNames gives the matching property names
 * for column-selection binding. configureTable wires a JTable to a SelectionInList, then applies
 * per-column renderers, editors, widths and hiding. The descriptor array order must match the
 * table's column order, because each of these steps picks columns by position.
 */
package de.dortaren.sf.framework.view;

import com.jgoodies.binding.adapter.SingleListSelectionAdapter;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.validation.Severity;

import de.dortaren.sf.framework.goodies.AbstractValidationTableAdapter;
import de.dortaren.sf.framework.goodies.BeanUtilities;
import de.dortaren.sf.framework.goodies.TableBindings;
import de.dortaren.sf.framework.goodies.TableComponents;
import de.dortaren.sf.framework.goodies.Validateable;
import de.dortaren.sf.framework.goodies.ValidationUtilities;

import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class PanelBuilder {
    
    /**
     * Behavior of one table column for a given row object; the adapter calls it for each cell in
     * that column.
     */
    public static interface ModelColumn {

        String getColumnName();

        Class<?> getColumnClass();

        boolean isEditable();

        Object getValue(Object row);

        void setValue(Object row, Object value);

    }

    /**
     * Reads and writes a named bean property of the row through BeanUtilities; editability is
     * fixed at construction.
     */
    public static class PropertyColumn implements ModelColumn {

        private String columnName;

        private Class<?> columnClass;

        private String propertyName;

        private boolean editable;


        public PropertyColumn(String columnName, Class<?> columnClass,
                String propertyName, boolean editable) {

            this.columnName = columnName;
            this.columnClass = columnClass;
            this.propertyName = propertyName;
            this.editable = editable;
        }


        public String getColumnName() {
            return columnName;
        }

        public Class<?> getColumnClass() {
            return columnClass;
        }

        public Object getValue(Object row) {
            return BeanUtilities.getValue(row, propertyName);
        }

        public void setValue(Object row, Object value) {
            BeanUtilities.setValue(row, propertyName, value);
        }

        public boolean isEditable() {
            return editable;
        }

    }

    public static final String SEVERITY_COLUMN_NAME = "!"; 

    /**
     * Marker value: a descriptor whose propertyName equals it becomes a SeverityColumn instead of
     * a property column, and getPropertyNames reports null for it.
     */
    public static final String SEVERITY_PROPERTY_NAME = "@severity"; 


    /**
     * Shows a row's validation severity; rows that are not Validateable show null.
     */
    public static class SeverityColumn implements ModelColumn {

        private String columnName;


        public SeverityColumn(String columnName) {
            this.columnName = columnName;
        }


        public String getColumnName() {
            return columnName;
        }

        public Class<?> getColumnClass() {
            return Severity.class;
        }

        /**
         * The severity is derived from the row's key map on every cell request, so it is not
         * stored in the column.
         */
        public Object getValue(Object row) {
            if (row instanceof Validateable) {
                return ValidationUtilities.getSeverity(
                    ((Validateable)row).getKeyMap());
            } else {
                return null;
            }
        }

        /**
         * Ignores values; isEditable returns false, so the adapter reports these cells as
         * read-only.
         */
        public void setValue(Object row, Object value) {
        }

        public boolean isEditable() {
            return false;
        }

    }


    /**
     * Table model that maps column index i to modelColumns[i] and a row index to the list element
     * from getRow; the column count is the array length.
     */
    public static class DefaultValidationTableAdapter<E>
        extends AbstractValidationTableAdapter<E> {

        private final ModelColumn[] modelColumns;


        public DefaultValidationTableAdapter(ListModel listModel,
            ModelColumn[] modelColumns) {

            super(listModel);
            this.modelColumns = modelColumns;
        }


        public int getColumnCount() {
            return modelColumns.length;
        }

        public String getColumnName(int columnIndex) {
            return modelColumns[columnIndex].getColumnName();
        }

        public Class<?> getColumnClass(int columnIndex) {
            return modelColumns[columnIndex].getColumnClass();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return modelColumns[columnIndex].getValue(getRow(rowIndex));
        }

        /**
         * Editability depends only on the column, so it is the same for every row.
         */
        @Override
        public boolean isEditableAt(int rowIndex, int columnIndex) {
            return modelColumns[columnIndex].isEditable();
        }

        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            modelColumns[columnIndex].setValue(getRow(rowIndex), value);
        }

    }


    /**
     * Mutable column descriptor: columnName, columnClass, propertyName and editable feed the
     * ModelColumn, and the rest feeds configureTable, where -1 in a width or fieldType and null in
     * renderer, editor or messageKey leave that setting unchanged.
     */
    public static class TableColumnInfo {

        public String columnName;

        public Class<?> columnClass;

        public String propertyName;

        boolean editable;

        public TableCellRenderer cellRenderer;

        public TableCellEditor cellEditor;

        public int minWidth;

        public int maxWidth;

        public int prefWidth;

        public int fieldType;
        
        public Object messageKey;

        public TableColumnInfo(String columnName, Class<?> columnClass,
                String propertyName, boolean editable,
                TableCellRenderer cellRenderer, TableCellEditor cellEditor,
                int minWidth, int maxWidth, int prefWidth, int fieldType, 
                Object messageKey) {

            this.columnName = columnName;
            this.columnClass = columnClass;
            this.propertyName = propertyName;
            this.editable = editable;
            this.cellRenderer = cellRenderer;
            this.cellEditor = cellEditor;
            this.minWidth = minWidth;
            this.maxWidth = maxWidth;
            this.prefWidth = prefWidth;
            this.fieldType = fieldType;
            this.messageKey = messageKey;
        }
    }

    /**
     * Returns an array with the same length and order as infos, one column per descriptor; an
     * empty array gives an empty result.
     */
    public static ModelColumn[] getModelColumns(TableColumnInfo[] infos) {

        ModelColumn[] modelColumns = new ModelColumn[infos.length];

        for (int i = 0; i < infos.length; i++) {
            if (SEVERITY_PROPERTY_NAME.equals(infos[i].propertyName)) {
                modelColumns[i] = new SeverityColumn(infos[i].columnName);
            } else {
                modelColumns[i] = new PropertyColumn(infos[i].columnName,
                    infos[i].columnClass, infos[i].propertyName, infos[i].editable);
            }
        }

        return modelColumns;
    }

    /**
     * Parallel to getModelColumns: severity columns get null because they have no bean property to
     * bind.
     */
    public static String[] getPropertyNames(TableColumnInfo[] infos) {

        String[] propertyNames = new String[infos.length];

        for (int i = 0; i < infos.length; i++) {
            if (SEVERITY_PROPERTY_NAME.equals(infos[i].propertyName)) {
                propertyNames[i] = null;
            } else {
                propertyNames[i] = infos[i].propertyName;
            }
        }

        return propertyNames;
    }

    /**
     * Expects the table's column model to still hold one column per descriptor, in descriptor
     * order, so it must run before any column is moved or removed.
     */
    protected void configureTable(JTable table, SelectionInList<?> listSelection,
            ValueModel listField, TableColumnInfo[] infos, boolean editable) {

        // Single selection: the table's selected row follows and updates the list's selection
        // index holder.
        table.setSelectionModel(new SingleListSelectionAdapter(
            listSelection.getSelectionIndexHolder()));

        TableBindings.bindRowSorter(table, listSelection.getListHolder(),
            listSelection.getSelectionIndexHolder());

        // Column-selection binding is optional; when listField is null, no column is bound.
        if (listField != null) {
            TableBindings.bindColumnSelection(table, listField,
                    getPropertyNames(infos));
        }

        TableComponents.setDefaultRenderers(table);
        // Editors, focus-on-keystroke and the JTable "terminateEditOnFocusLost" client property
        // are set only for editable tables; that property stops editing when focus leaves, so a
        // typed value is committed instead of left pending.
        if (editable) {
            TableComponents.setDefaultEditors(table);

            table.setSurrendersFocusOnKeystroke(true);
            table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        }

        // A preferred width of 0 hides the column; -1 leaves a setting untouched.
        for (int i = infos.length - 1; i >= 0; i--) {
            // The loop runs from the last column down because removeColumn shifts later positions
            // left; going backwards keeps position i matched to descriptor i for each column not
            // yet handled. With three descriptors where index 1 has prefWidth 0, index 2 is
            // configured first, then index 1 is removed, and index 0 is still at position 0.
            TableColumn tc = table.getColumnModel().getColumn(i);
            if (infos[i].prefWidth == 0) {
                table.getColumnModel().removeColumn(tc);
            } else {
                if (infos[i].cellRenderer != null) {
                    tc.setCellRenderer(infos[i].cellRenderer);
                }
                if (infos[i].cellEditor != null) {
                    tc.setCellEditor(infos[i].cellEditor);
                }
                if (infos[i].minWidth != -1) {
                    tc.setMinWidth(infos[i].minWidth);
                }
                if (infos[i].maxWidth != -1) {
                    tc.setMaxWidth(infos[i].maxWidth);
                }
                if (infos[i].prefWidth != -1) {
                    tc.setPreferredWidth(infos[i].prefWidth);
                }
                if (infos[i].fieldType != -1) {
                    // Sub field type and message key are set by index i, which still equals the
                    // model index because only higher positions can have been removed so far.
                    ComponentUtilities.setSubFieldType(table, i, infos[i].fieldType);
                }
                if (infos[i].messageKey != null) {
                    ComponentUtilities.setSubMessageKey(table, i, infos[i].messageKey);
                }
            }
        }
    }

}
