package de.dortaren.sf.framework.goodies;

import javax.swing.JComponent;
import javax.swing.JTree;

/**
 * Interface for the customization of tree cells.
 *
 */
public interface TreeCustomizer
{
	/**
	 * Customizes the tree cell renderer component for the specified tree node.
	 *
	 * @param label      tree cell renderer label
	 * @param tree       parent tree
	 * @param selected   true = selected, false = not selected
	 * @param expanded   true = expanded, false = collapsed
	 * @param leaf       true = leaf node, false = non-leaf node
	 * @param row        row number in tree
	 * @param hasFocus   true = focused cell, false = non-focused cell
	 */
	public void configureTreeCellRendererComponent(JComponent label, JTree tree, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus);
	
	/**
	 * Customizes the tree cell editor component for the specified tree node.
	 *
	 * @param component  tree cell editor component
	 * @param tree       parent tree
	 * @param selected   true = selected, false = not selected
	 * @param expanded   true = expanded, false = collapsed
	 * @param leaf       true = leaf node, false = non-leaf node
	 * @param row        row number in tree
	 */
	public void configureTreeCellEditorComponent(JComponent component, JTree tree, boolean selected, boolean expanded, boolean leaf, int row);
}
