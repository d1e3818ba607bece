/*
 * Extends the Swing table model with per-cell value classes and optional per-cell renderers and
 * editors. It also gives iterators over all model-owned components so PropertyTable can refresh
 * their look and feel.
 */
package de.dortaren.sf.extras.swing;

import java.util.Iterator;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public interface PropertyTableModel extends TableModel {

    public abstract Class getCellClass(int row, int column);

    public abstract TableCellRenderer getCellRenderer(int row, int column);

    public abstract TableCellEditor getCellEditor(int row, int column);

    public abstract Iterator getCellRenderers();

    public abstract Iterator getCellEditors();
}
