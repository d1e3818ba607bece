package de.dortaren.sf.generator;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer showing the text of a node's {@link UserObject} with the icon of its kind.
 * Without an icon for the kind the default icon stays.
 */
public class UserObjectRenderer extends DefaultTreeCellRenderer {

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        Object userObject = (value instanceof DefaultMutableTreeNode)
            ? ((DefaultMutableTreeNode)value).getUserObject() : null;
        if (userObject instanceof UserObject) {
            setText(((UserObject)userObject).getText());
            Icon icon = UserObjects.getIcon(((UserObject)userObject).getID());
            if (icon != null) {
                setIcon(icon);
            }
        }
        return this;
    }
}
