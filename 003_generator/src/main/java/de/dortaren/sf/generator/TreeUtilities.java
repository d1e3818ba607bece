/*
 * Helpers for Swing trees built from DefaultMutableTreeNode instances whose user objects are
 * UserObject. They create such nodes, read the payload, and find a child by its text. Every lookup
 * reads the text through getUserObject, which casts, so a node of another class or with another
 * payload type throws ClassCastException. The binary lookups require the children to be sorted
 * ascending by text, while the linear ones accept any order.
 */
package de.dortaren.sf.generator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeUtilities {

    private TreeUtilities() {}

    public static MutableTreeNode createTreeNode(UserObject userObject) {
        return new DefaultMutableTreeNode(userObject);
    }

    public static UserObject getUserObject(TreePath tp) {
        return getUserObject((TreeNode)tp.getLastPathComponent());
    }

    public static UserObject getUserObject(TreeNode node) {
        return (UserObject)((DefaultMutableTreeNode)node).getUserObject();
    }

    public static TreeNode binarySearchNode(TreeNode parent, String text) {
        int index=binarySearch(parent,text);
        return index >= 0 ? parent.getChildAt(index) : null;
    }

    /**
     * Uses String.compareTo order. A hit returns the child index; a miss returns -(insertion point
     * + 1). For example, with children "a","c","e" and text "d": mid=1 gives "c"<"d" so low=2,
     * then mid=2 gives "e">"d" so high=1, and the result is -3. With unsorted children the result
     * is unreliable.
     */
    public static int binarySearch(TreeNode parent, String text) {
        int low=0;
        int high=parent.getChildCount()-1;

        while (low <= high) {
            int mid=(low + high) >>> 1;
            TreeNode midNode = parent.getChildAt(mid);
            String midText = TreeUtilities.getUserObject(midNode).getText();

            int cmp=midText.compareTo(text);
            if (cmp < 0) {
                low=mid+1;
            } else if (cmp > 0) {
                high=mid-1;
            } else {
                return mid; // key found
            }
        }
        return -(low+1);  // key not found return insertion point
    }

    public static TreeNode linearSearchNode(TreeNode parent, String text) {
        int index=linearSearch(parent,text);
        return index >= 0 ? parent.getChildAt(index) : null;
    }

    /**
     * Returns the first child whose text equals the argument, or -1. It works whatever the child
     * order, at the cost of visiting every child on a miss.
     */
    public static int linearSearch(TreeNode parent, String text) {
        for (int i=0;i < parent.getChildCount();i++) {
            TreeNode childNode=parent.getChildAt(i);
            String childText=TreeUtilities.getUserObject(childNode).getText();
            if (childText.equals(text)) {
                return i;
            }
        }
        return -1;  // key not found
    }

    /**
     * Walks two levels down, using a binary search at each level. It returns null as soon as
     * either level has no match.
     */
    public static TreeNode findNode(TreeNode root, String text1, String text2) {
        TreeNode node=binarySearchNode(root,text1);
        return node != null ? binarySearchNode(node,text2) : null;
    }

    /**
     * The first two levels are searched by binary search and must be sorted; the third level is
     * scanned linearly, so its children may be in any order.
     */
    public static TreeNode findNode(TreeNode root, String text1, String text2, String text3) {
        TreeNode node=findNode(root,text1,text2);
        return node != null ? linearSearchNode(node,text3) : null;
    }

}
