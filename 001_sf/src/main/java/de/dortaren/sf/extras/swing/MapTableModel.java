package de.dortaren.sf.extras.swing;

import de.dortaren.sf.framework.util.ArrayUtilities;

import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * A <tt>TableModel</tt> for displaying the keys and values of a <tt>Map</tt>.
 *
 * @see #setMap(Map)
 */
public class MapTableModel
    extends AbstractTableModel {
    private final String keyHeader;

    private final String valueHeader;

    /**
     * Snapshot of the map's entries. Adding or removing map keys is not shown until setMap is
     * called again.
     */
    private Object[] data;

    /**
     * Creates a <tt>MapTableModel</tt>, with no <tt>Map</tt> data, i.e. an empty table.
     *
     * @param keyHeader key column header.
     * @param valueHeader value column header.
     */
    public MapTableModel (String keyHeader, String valueHeader) {
        this(keyHeader, valueHeader, null);
    }

    /**
     * Creates a <tt>MapTableModel</tt> with <tt>Map</tt> initial data.
     *
     * @param keyHeader key column header.
     * @param valueHeader value column header.
     * @param map key-value mappings for table display; <tt>null</tt> for empty table.
     *
     * @see #setMap(Map)
     */
    public MapTableModel (String keyHeader, String valueHeader, Map map) {
        this.keyHeader = keyHeader;
        this.valueHeader = valueHeader;
        // Goes through setMap so that a null map also yields an empty table here.
        setMap(map);
    }

    /**
     * Specifies which <tt>Map</tt> to use for displaying keys and values.
     * <p>
     * There's no filtering or ordering of the <tt>Map</tt>'s keys; they're displayed on the tables as they're
     * enumerated by the iterator returned by <tt>entrySet</tt> method.
     * <p>
     * The map's entries are copied into an array when this method is called.
     *
     * @param map key-value mappings for table display; <tt>null</tt> for empty table.
     *
     * @see java.util.Map#entrySet()
     * @see java.util.Map.Entry#getKey()
     * @see java.util.Map.Entry#getValue()
     */
    public void setMap (Map map) {
        // A null map gives zero rows. Firing the change makes attached tables reread rows and
        // column values.
        data = (map != null ? map.entrySet().toArray() : ArrayUtilities.EMPTY_ARRAY);
        fireTableDataChanged();
    }

    /**
     * Returns the name of the specified column.
     *
     * @param column which column to check.
     *
     * @return <tt>keyHeader</tt> if column is <tt>0</tt>; <tt>valueHeader</tt> otherwise.
     */
    @Override
    public String getColumnName (int column) {
        // Any column other than 0, including out-of-range ones, gets the value header.
        return (column == 0 ? keyHeader : valueHeader);
    }

    /**
     * Returns the number of records.
     *
     * @return number of key-value mappings in the <tt>Map</tt>.
     */
    public int getRowCount () {
        return data.length;
    }

    /**
     * Returns the number of fields.
     *
     * @return always <tt>2</tt>.
     */
    public int getColumnCount () {
        return 2;
    }

    /**
     * Gets specified value's object.
     *
     * @param row which record to get.
     * @param column which field to get.
     *
     * @return the key if column is <tt>0</tt>; the value otherwise.
     *
     * @see java.util.Map.Entry#getKey()
     * @see java.util.Map.Entry#getValue()
     */
    public Object getValueAt (int row, int column) {
        // The row must lie in 0 to getRowCount() - 1; otherwise the array access throws.
        Map.Entry entry = (Map.Entry) data[row];

        // Every column other than 0 returns the entry's value.
        return (column == 0 ? entry.getKey() : entry.getValue());
    }
}
