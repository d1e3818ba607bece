package de.dortaren.sf.framework.swing;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * A combo box renderer that shows Icon values as icons without text, and keeps the normal row
 * height for empty and null values.
 */
public class RepairedComboBoxRenderer extends DefaultListCellRenderer
{
	private static final long serialVersionUID = 1L;

	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus)
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Icon values are shown as icons by the super class
		if(value == null || "".equals(value))
		{
			// a blank keeps the height of a text row
			setText(" ");
		}
		return this;
	}
}
