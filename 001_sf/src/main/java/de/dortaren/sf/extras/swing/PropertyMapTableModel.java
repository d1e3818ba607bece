/*
 * Presents a PropertyMap as a two-column table of key and value rows for a PropertyTable.
 * setPropertyMap snapshots the map's keys as the row order. From each key's registered metadata it
 * builds list renderers, and list editors where the property is editable. Cell type, editability
 * and null acceptance are read from that metadata on each call, while values are read and written
 * straight through to the map.
 */
package de.dortaren.sf.extras.swing;

import de.dortaren.sf.framework.util.ArrayUtilities;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class PropertyMapTableModel extends AbstractTableModel implements PropertyTableModel {

    private PropertyMap<Object,Object> propertyMap;
    /**
     * Row order is fixed when setPropertyMap runs; keys added to the map later do not appear until
     * setPropertyMap is called again.
     */
    private Object[] propertyNames;

    private final String keyHeader;
    private final String valueHeader;

    /**
     * These hold entries only for enumerable properties. Other rows get null here, and
     * PropertyTable falls back to its default component for the cell class.
     */
    private Map<Object,TableCellRenderer> renderers;
    private Map<Object,TableCellEditor> editors;

    public PropertyMapTableModel(String keyHeader, String valueHeader) {
        this(keyHeader, valueHeader, null);
    }

    public PropertyMapTableModel(String keyHeader, String valueHeader, PropertyMap<Object,Object> propertyMap) {
        this.keyHeader = keyHeader;
        this.valueHeader = valueHeader;
        setPropertyMap(propertyMap);
    }

    public void setPropertyMap(PropertyMap<Object,Object> propertyMap) {
        this.propertyMap = propertyMap;
        if (propertyMap != null) {
            propertyNames = propertyMap.keySet().toArray();
            renderers = new HashMap();
            editors = new HashMap();
            for (Object propertyName : propertyNames) {
                PropertyMap.PropertyInfo pi = propertyMap.getPropertyInfo(propertyName);
                if ((pi != null) && pi.isEnumerable()) {
                    renderers.put(propertyName, new PropertyTableComponents.ListRenderer(pi.getSubjectValues(), pi.getViewValues()));
                    if (pi.isEditable())
                        editors.put(propertyName, new PropertyTableComponents.ListEditor(pi.getSubjectValues(), pi.getViewValues()));
                }
            }
        } else {
            // With no map the model has zero rows, and the empty immutable maps keep
            // getCellRenderers and getCellEditors usable.
            propertyNames = ArrayUtilities.EMPTY_ARRAY;
            renderers = Collections.emptyMap();
            editors = Collections.emptyMap();
        }
        fireTableDataChanged();
    }

    public PropertyMap<?,?> getPropertyMap() {
        return propertyMap;
    }

    public String getColumnName(int column) {
        return (column == 0) ? keyHeader : valueHeader;
    }

    public int getRowCount() {
        return propertyNames.length;
    }

    public int getColumnCount() {
        return 2;
    }

    public Class<?> getColumnClass(int column) {
        return (column == 0) ? String.class : Object.class;
    }

    public Object getValueAt(int row, int column) {
        return (column == 0) ? propertyNames[row] : propertyMap.get(propertyNames[row]);
    }

    public void setValueAt(Object value, int row, int column) {
        // The key column is read-only, and null is dropped silently unless the property is
        // registered as nullable. For example, an emptied text field for an EDITABLE_NO_NULLS
        // property leaves the old value in place.
        if ((column == 0) || ((value == null) && !propertyMap.isNullable(propertyNames[row])))
            return;
        Object oldValue = propertyMap.put(propertyNames[row], value);
        // Fires only when ArrayUtilities.equals reports that the old and new values differ.
        if (!ArrayUtilities.equals(oldValue, value))
            fireTableCellUpdated(row, column);
    }

    public boolean isCellEditable(int row, int column) {
        return (column == 0) ? false : propertyMap.isEditable(propertyNames[row]);
    }

    /**
     * Lets each row carry its own value type, which the generic renderer and editor use for text
     * conversion.
     */
    public Class<?> getCellClass(int row, int column) {
        return (column == 0) ? String.class : propertyMap.getType(propertyNames[row]);
    }

    public TableCellRenderer getCellRenderer(int row, int column) {
        return (column == 0) ? null : (TableCellRenderer)renderers.get(propertyNames[row]);
    }

    public TableCellEditor getCellEditor(int row, int column) {
        return (column == 0) ? null : (TableCellEditor)editors.get(propertyNames[row]);
    }

    public Iterator<TableCellRenderer> getCellRenderers() {
        return renderers.values().iterator();
    }

    public Iterator<TableCellEditor> getCellEditors() {
        return editors.values().iterator();
    }
}
