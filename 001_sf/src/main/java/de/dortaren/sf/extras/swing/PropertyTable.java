/*
 * JTable that asks a PropertyTableModel for per-cell renderers and editors, so one column can hold
 * values of different types. When the model supplies none, it falls back to the table defaults for
 * the cell's class. Those defaults are replaced by one generic text renderer and one generic
 * editor, both registered for Object. updateUI also pushes look-and-feel changes into the
 * model-owned components, which are not children of the table.
 */
package de.dortaren.sf.extras.swing;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class PropertyTable extends JTable {

    public PropertyTable(TableModel tableModel) {
        super(tableModel);
    }

    protected void createDefaultRenderers() {
        // Replaces all of JTable's per-class defaults. Because JTable's default lookup climbs the
        // superclass chain, any class cell type ends at this Object entry.
        defaultRenderersByColumnClass = new Hashtable<>();
        defaultRenderersByColumnClass.put(Object.class, new PropertyTableComponents.GenericRenderer(JLabel.LEADING));
    }

    protected void createDefaultEditors() {
        defaultEditorsByColumnClass = new Hashtable<>();
        defaultEditorsByColumnClass.put(Object.class, new PropertyTableComponents.GenericEditor(JLabel.LEADING));
    }

    public TableCellRenderer getCellRenderer(int row, int column) {
        if (getModel() instanceof PropertyTableModel) {
            // The row is passed unchanged, but the column is mapped to the model index so
            // reordered columns still reach the right cell.
            int modelColumn = convertColumnIndexToModel(column);
            PropertyTableModel ptm = (PropertyTableModel)getModel();
            TableCellRenderer renderer = ptm.getCellRenderer(row, modelColumn);
            if (renderer == null)
                renderer = getDefaultRenderer(ptm.getCellClass(row, modelColumn));
            return renderer;
        } else
            return super.getCellRenderer(row, column);
    }

    public TableCellEditor getCellEditor(int row, int column) {
        if (getModel() instanceof PropertyTableModel) {
            int modelColumn = convertColumnIndexToModel(column);
            PropertyTableModel ptm = (PropertyTableModel)getModel();
            TableCellEditor editor = ptm.getCellEditor(row, modelColumn);
            if (editor == null)
                editor = getDefaultEditor(ptm.getCellClass(row, modelColumn));
            return editor;
        } else
            return super.getCellEditor(row, column);
    }

    public void updateUI() {
        if (getModel() instanceof PropertyTableModel) {
            PropertyTableModel ptm = (PropertyTableModel)getModel();
            for (Iterator modelRenderers = ptm.getCellRenderers(); modelRenderers.hasNext();)
                updateSubComponentUI(modelRenderers.next());
            for (Iterator modelEditors = ptm.getCellEditors(); modelEditors.hasNext();)
                updateSubComponentUI(modelEditors.next());
        }
        super.updateUI();
    }

    /**
     * A DefaultCellEditor is not itself a component, so its editing widget is updated instead;
     * renderers that are JComponents are updated directly.
     */
    private void updateSubComponentUI(Object componentShell) {
        Component component = null;
        if (componentShell instanceof DefaultCellEditor)
            component = ((DefaultCellEditor)componentShell).getComponent();
        else if (componentShell instanceof Component)
            component = (Component)componentShell;
        if (component instanceof JComponent)
            ((JComponent)component).updateUI();
    }
}
