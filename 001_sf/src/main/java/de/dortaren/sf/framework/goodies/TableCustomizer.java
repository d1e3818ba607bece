package de.dortaren.sf.framework.goodies;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * TableCustomizer delegates to subjected components on invocation by 
 * TableComponents DefaultRenderer and DefaultEditor.
 * <p>
 *   <strong>See also:</strong><br>
 *     <code>de.dortaren.sf.framework.goodies.TableComponents</code><br>
 * </p>
 * 
 * @see de.dortaren.sf.framework.goodies.TableComponents
 */
public interface TableCustomizer {
   /**
    * Sets properties to JComponent c which is subject to rendering a JTable's table cell.
    * @param c the JComponent to inspect
    * @see javax.swing.table.TableCellRenderer
    */                    
	public void configureTableCellRendererComponent(JComponent c, JTable table, boolean isSelected, boolean hasFocus, int row, int column);

   /**
    * Sets properties to JComponent c which is subject to editing a JTable's table cell.
    * @see javax.swing.table.TableCellEditor
    */                    
	public void configureTableCellEditorComponent(JComponent c, JTable table, boolean isSelected, int row, int column);
}
