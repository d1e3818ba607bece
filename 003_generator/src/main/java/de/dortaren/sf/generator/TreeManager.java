/*
 * Keeps the Swing tree model and selection model for the project tree, and builds a context popup
 * menu for each node, chosen by the node's user object ID. A JTree that uses the listeners from
 * this class opens the menu on a platform popup trigger or on Ctrl+P. Each menu entry is an action
 * that captures the tree and the clicked path. Add, insert, rename and remove actions prompt
 * through enterNodeName, check sibling names for duplicates and change the tree through
 * DefaultTreeModel so that views get change events. Rename actions also rewrite name references
 * held in node metadata across the domain and library subtrees, and generate actions collect
 * nodes, ask which ones to generate and write Java files through the class and bean generators.
 * All actions share the GeneratorEnvironment for resources, settings, the parent frame, the
 * current project and the output channel.
 */
package de.dortaren.sf.generator;

import de.dortaren.sf.extras.util.OutputChannel;
import de.dortaren.sf.extras.util.StringUtilities2;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.swing.AWTExceptionHandler;
import de.dortaren.sf.framework.swing.SwingResources;
import de.dortaren.sf.framework.util.MapUtilities;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TreeManager
{
    protected static final Logger LOGGER = Logger.getLogger(TreeManager.class.getName());

    /**
     * Shared environment that supplies the resource provider, the dialog parent frame, the
     * removal-confirmation setting, the current project (package name, domain and library nodes)
     * and the output channel used during generation.
     */
    protected final GeneratorEnvironment env;
    /**
     * Declared as TreeModel, but setRoot and every tree action cast the model to DefaultTreeModel,
     * so it must stay a DefaultTreeModel for those casts to hold.
     */
    private final TreeModel treeModel;
    /**
     * Shared by every tree the caller attaches it to. It is set to single selection in the
     * constructor, so each action works on exactly one path.
     */
    private final TreeSelectionModel treeSelectionModel;
    /**
     * Created on first request and then reused, so every tree that asks gets the same listener
     * instance. The key listener below follows the same rule.
     */
    private MouseListener treeMouseListener;
    private KeyListener treeKeyListener;

    /**
     * Rejects a null environment at once, because every action and dialog later reads its frame,
     * settings or project from it.
     */
    public TreeManager(final GeneratorEnvironment env)
    {
        if (env == null)
            throw new NullPointerException("env must not be null");

        this.env = env;
        // The tree starts with the no-project placeholder as root. A node whose user object has
        // NO_PROJECT_ID gets no popup menu, so the tree offers no actions until setRoot installs a
        // real project tree.
        this.treeModel = new DefaultTreeModel(Project.NO_PROJECT_NODE);
        this.treeSelectionModel = new DefaultTreeSelectionModel();
        // Single selection matters because the mouse listener selects the clicked row before it
        // shows the menu, and the key listener reads only one selection path.
        this.treeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    }

    /**
     * Looks the provider up through the environment on every call instead of caching it, so each
     * label and message uses the provider the environment holds at that moment.
     */
    protected ResourceProvider i18n()
    {
        return this.env.getResourceProvider();
    }

    public TreeModel getTreeModel()
    {
        return this.treeModel;
    }

    public TreeSelectionModel getTreeSelectionModel()
    {
        return this.treeSelectionModel;
    }

    /**
     * Replaces the whole tree. DefaultTreeModel.setRoot notifies listeners of a structure change,
     * so any JTree that uses this model redraws from the new root.
     */
    public void setRoot(final TreeNode root)
    {
        ((DefaultTreeModel)this.treeModel).setRoot(root);
    }

    /**
     * Lazy getter. Repeated calls return the same listener, so adding it twice to one tree
     * registers the same object twice.
     */
    public MouseListener getTreeMouseListener()
    {
        if (this.treeMouseListener == null)
            this.treeMouseListener = new TreeMouseListener();

        return this.treeMouseListener;
    }

    /**
     * Checks for a popup trigger on both press and release, because Swing platforms differ on
     * which of the two mouse events reports isPopupTrigger.
     */
    private class TreeMouseListener extends MouseAdapter
    {
        //########## MouseListener ##########

        @Override
        public void mousePressed(final MouseEvent e)
        {
            // Pressing and releasing run the same check. On any given platform only one of the two
            // events reports a trigger, so the menu opens once.
            maybeShowPopup(e);
        }

        @Override
        public void mouseReleased(final MouseEvent e)
        {
            maybeShowPopup(e);
        }

        /**
         * Works only for clicks that land on a row. Clicks on empty tree space give no path and no
         * menu.
         */
        private void maybeShowPopup(final MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                // The cast assumes the listener is attached only to a JTree. Adding it to another
                // component would fail with a ClassCastException on the first trigger.
                final JTree tree = (JTree)e.getComponent();
                // getPathForLocation returns null when the point is not over a row's bounds, and
                // the check below then skips the menu.
                final TreePath tp = tree.getPathForLocation(e.getX(), e.getY());

                if (tp != null)
                {
                    // The row is selected before the menu opens, so the visible selection matches
                    // the node that the menu actions will change.
                    tree.setSelectionPath(tp);

                    // The menu is null for the no-project node, so nothing is shown there.
                    final JPopupMenu popupMenu = createPopupMenu(tree, tp);
                    if (popupMenu != null)
                        popupMenu.show(tree, e.getX(), e.getY());
                }
            }
        }
    }

    /**
     * Lazy getter for the keyboard counterpart of the mouse listener. It is cached the same way.
     */
    public KeyListener getTreeKeyListener()
    {
        if (this.treeKeyListener == null)
            this.treeKeyListener = new TreeKeyListener();

        return this.treeKeyListener;
    }

    /**
     * Opens the same popup menu from the keyboard when Ctrl+P is released, for the currently
     * selected row rather than for a mouse position.
     */
    private class TreeKeyListener extends KeyAdapter
    {
        //########## KeyListener ##########

        @Override
        public void keyReleased(final KeyEvent e)
        {
            // Reacts on key release only, and only when Control is held together with P. Other
            // combinations are ignored.
            if (e.getKeyCode() == KeyEvent.VK_P && e.isControlDown())
            {
                final JTree tree = (JTree)e.getComponent();
                // No selection means no menu. The tree's own selection decides the target here,
                // unlike the mouse path, which selects the row under the pointer.
                final TreePath tp = tree.getSelectionPath();

                if (tp != null)
                {
                    // getPathBounds returns null when the selected path is not currently
                    // displayed, for example under a collapsed ancestor, and then no menu appears.
                    final Rectangle r = tree.getPathBounds(tp);
                    if (r != null)
                    {
                        final JPopupMenu popupMenu = createPopupMenu(tree, tp);
                        if (popupMenu != null)
                            popupMenu.show(tree, r.x + (r.width / 2), r.y + (r.height / 2));
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh menu on each call from the ID of the last path component's user object. Every
     * action gets the same tree and path, so it later works on the node that was clicked when the
     * menu was built. The menu is null only for NO_PROJECT_ID, and IDs outside the listed cases
     * throw IllegalArgumentException.
     */
    protected JPopupMenu createPopupMenu(final JTree tree, final TreePath tp)
    {
        // The user object is read from the path, and its ID selects both whether a menu exists and
        // which actions it holds.
        final UserObject userObject = TreeUtilities.getUserObject(tp);
        // The placeholder node shown before a project is loaded gets no menu at all.
        if (userObject.getID() == UserObjects.NO_PROJECT_ID)
            return null;

        final JPopupMenu popupMenu = new JPopupMenu();
        switch (userObject.getID())
        {
        // Database nodes hold connections: the menu offers to add one in sorted position or clear
        // them all.
        case UserObjects.DATABASE_ID:
            popupMenu.add(new AddConnectionAction(tree, tp));
            popupMenu.add(new RemoveAllConnectionsAction(tree, tp));
            break;

        // Connection nodes can remove themselves and manage their table children. The separator
        // splits self-actions from child actions.
        case UserObjects.CONNECTION_ID:
            popupMenu.add(new RemoveConnectionAction(tree, tp));
            popupMenu.addSeparator();
            popupMenu.add(new AddTableAction(tree, tp));
            popupMenu.add(new RemoveAllTablesAction(tree, tp));
            break;

        // Table nodes manage column children. Columns are added by appending rather than sorting,
        // because AddColumnAction extends AddChildAction2.
        case UserObjects.TABLE_ID:
            popupMenu.add(new RemoveTableAction(tree, tp));
            popupMenu.addSeparator();
            popupMenu.add(new AddColumnAction(tree, tp));
            popupMenu.add(new RemoveAllColumnsAction(tree, tp));
            break;

        // On a column, the insert action places a new column directly before the clicked one,
        // since InsertChildAction2 inserts at the sibling's index.
        case UserObjects.COLUMN_ID:
            popupMenu.add(new RemoveColumnAction(tree, tp));
            popupMenu.addSeparator();
            popupMenu.add(new InsertColumnAction(tree, tp));
            break;

        // Domain nodes hold packages that are kept sorted by name through AddChildAction.
        case UserObjects.DOMAIN_ID:
            popupMenu.add(new AddDomainPackageAction(tree, tp));
            popupMenu.add(new RemoveAllDomainPackagesAction(tree, tp));
            break;

        // Domain package nodes remove themselves and manage bean children.
        case UserObjects.DOMAIN_PACKAGE_ID:
            popupMenu.add(new RemoveDomainPackageAction(tree, tp));
            popupMenu.addSeparator();
            popupMenu.add(new AddBeanAction(tree, tp));
            popupMenu.add(new RemoveAllBeansAction(tree, tp));
            break;

        // Bean nodes hold properties in user-defined order: both property add actions append at
        // the end.
        case UserObjects.BEAN_ID:
            popupMenu.add(new RemoveBeanAction(tree, tp));
            popupMenu.addSeparator();
            popupMenu.add(new AddSimplePropertyAction(tree, tp));
            popupMenu.add(new AddListPropertyAction(tree, tp));
            popupMenu.add(new RemoveAllPropertiesAction(tree, tp));
            break;

        // Simple and list properties share one menu. The two insert actions place a new property
        // of either kind before the clicked one.
        case UserObjects.SIMPLE_PROPERTY_ID:
        case UserObjects.LIST_PROPERTY_ID:
            popupMenu.add(new RemovePropertyAction(tree, tp));
            popupMenu.addSeparator();
            popupMenu.add(new InsertSimplePropertyAction(tree, tp));
            popupMenu.add(new InsertListPropertyAction(tree, tp));
            break;

        // Library nodes hold sorted library packages.
        case UserObjects.LIBRARY_ID:
            popupMenu.add(new AddLibraryPackageAction(tree, tp));
            popupMenu.add(new RemoveAllLibraryPackagesAction(tree, tp));
            break;

        // Library package nodes remove themselves and manage sorted class children.
        case UserObjects.LIBRARY_PACKAGE_ID:
            popupMenu.add(new RemoveLibraryPackageAction(tree, tp));
            popupMenu.addSeparator();
            popupMenu.add(new AddClassAction(tree, tp));
            popupMenu.add(new RemoveAllClassesAction(tree, tp));
            break;

        // Class nodes are leaves in this menu scheme, so they only offer to remove themselves.
        case UserObjects.CLASS_ID:
            popupMenu.add(new RemoveClassAction(tree, tp));
            break;

        // Any ID without a case here is treated as a programming error rather than silently giving
        // an empty menu.
        default:
            throw new IllegalArgumentException("illegal id: " + userObject.getID());
        }

        return popupMenu;
    }

    //########## Tree Actions ##########

    protected abstract class TreeAction extends AbstractAction
    {
        /**
         * Resource-key stem. It is not final because the from-file and rename subclasses rewrite
         * it after the super call: the label and icon stay bound to the full stem, while dialog
         * messages use the rewritten one.
         */
        protected String prefix;
        /**
         * The tree and path are fixed when the menu is built. Actions resolve their nodes from
         * this path when they run, not from the current selection.
         */
        protected final JTree tree;
        protected final TreePath tp;

        public TreeAction(final String prefix, final JTree tree, final TreePath tp)
        {
            // Label and icon come from the stem plus a fixed suffix. For the stem addTable the
            // keys are addTableAction.label and addTableAction.icon. They are read once here, so
            // later changes to prefix do not affect them.
            super(i18n().getString(prefix + "Action.label"), i18n().getImageIcon(prefix + "Action.icon"));
            this.prefix = prefix;
            this.tree = tree;
            this.tp = tp;
        }
    }

    /**
     * Adds a child while keeping the parent's children sorted by name. A binary search both
     * detects duplicates and gives the insertion point, so the children must already be in the
     * order that TreeUtilities.binarySearch expects.
     */
    protected abstract class AddChildAction extends TreeAction
    {
        public AddChildAction(final String prefix, final JTree tree, final TreePath tp)
        {
            super(prefix, tree, tp);
        }

        //########## AbstractAction ##########

        @Override
        public void actionPerformed(final ActionEvent e)
        {
            // For add actions the clicked node is the parent that receives the new child.
            final MutableTreeNode parentNode = (MutableTreeNode)this.tp.getLastPathComponent();
            // Subclasses prompt the user or read a file here. A null result means the user
            // cancelled or an error was already shown, and the action then does nothing.
            final MutableTreeNode childNode = createChildNode(parentNode);

            if (childNode != null)
            {
                // The child's display text is the key used both for the duplicate check and for
                // the sort position.
                final String childName = TreeUtilities.getUserObject(childNode).getText();

                // A non-negative result means a sibling already has this name. A negative result
                // is read below as an encoded insertion point.
                final int index = TreeUtilities.binarySearch(parentNode, childName);
                if (index >= 0)
                {
                    // The error message key is built from the current prefix. For from-file
                    // actions the prefix has already had FromFile removed, so they share the plain
                    // add action's message.
                    JOptionPane.showMessageDialog(TreeManager.this.env.getParentFrame(),
                            i18n().getMessage(this.prefix + "ErrorDialog.message", childName),
                            i18n().getString("errorDialog.title"),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Decodes the insertion point from the negative search result: -index - 1. For
                // example, a result of -3 gives position 2, so the new child goes between the
                // current children at indices 1 and 2.
                addChild(parentNode, childNode, -index - 1);
            }
        }

        //########## AddChildAction ##########

        protected abstract MutableTreeNode createChildNode(final MutableTreeNode parentNode);

        /**
         * insertNodeInto fires the insertion event for listening views. The scroll then extends
         * the stored path by the new child so the new row is expanded and visible.
         */
        protected void addChild(final MutableTreeNode parentNode, final MutableTreeNode childNode, final int index)
        {
            ((DefaultTreeModel)this.tree.getModel()).insertNodeInto(childNode, parentNode, index);
            this.tree.scrollPathToVisible(this.tp.pathByAddingChild(childNode));
        }
    }

    /**
     * Clears every child of the clicked node in one step, after an optional confirmation
     * controlled by the environment settings.
     */
    protected class RemoveAllChildrenAction extends TreeAction
    {
        public RemoveAllChildrenAction(final String prefix, final JTree tree, final TreePath tp)
        {
            super(prefix, tree, tp);
        }

        //########## AbstractAction ##########

        @Override
        public void actionPerformed(final ActionEvent e)
        {
            // For this action the clicked node is the parent whose children are removed.
            final MutableTreeNode parentNode = (MutableTreeNode)this.tp.getLastPathComponent();

            // With no children the action returns before asking for confirmation, so the user
            // never sees a prompt for an empty node.
            if (parentNode.getChildCount() == 0)
                return; // nothing to remove

            // Confirmation is asked only when the removal-confirmation setting is on. When it is
            // off, children go without a prompt.
            if (TreeManager.this.env.getSettings().getConfirmNodeRemoval())
            {
                final int answer =
                    JOptionPane.showConfirmDialog(TreeManager.this.env.getParentFrame(),
                            i18n().getString(this.prefix + "ConfirmDialog.message"),
                            i18n().getString("confirmDialog.title"),
                            JOptionPane.YES_NO_OPTION);

                // Only an explicit Yes proceeds. No, or closing the dialog (CLOSED_OPTION), leaves
                // the tree unchanged.
                if (answer != JOptionPane.YES_OPTION)
                    return;
            }
            removeAllChildren(parentNode);
        }

        //########## RemoveAllChildrenAction ##########

        protected void removeAllChildren(final MutableTreeNode parentNode)
        {
            // TODO: use model.nodesWereRemoved(...) here
            for (int i = parentNode.getChildCount(); --i >= 0;)
            {
                // Removes from the last index down, so each removal leaves the lower indices still
                // to be removed unchanged. These removals go straight to the node, not through the
                // model, so no per-child events fire. The nodeStructureChanged call after the loop
                // is what tells views to rebuild this subtree.
                parentNode.remove(i);
            }

            ((DefaultTreeModel)this.tree.getModel()).nodeStructureChanged(parentNode);
        }
    }

    /**
     * Removes the clicked node itself from its parent. The prefix's ConfirmDialog.message key
     * receives the node name as its argument.
     */
    protected class RemoveChildAction extends TreeAction
    {
        public RemoveChildAction(final String prefix, final JTree tree, final TreePath tp)
        {
            super(prefix, tree, tp);
        }

        //########## AbstractAction ##########

        @Override
        public void actionPerformed(final ActionEvent e)
        {
            // Here the clicked node is the node to delete, not a parent.
            final MutableTreeNode childNode = (MutableTreeNode)this.tp.getLastPathComponent();

            if (TreeManager.this.env.getSettings().getConfirmNodeRemoval())
            {
                // The name is read only when a confirmation is shown, because it is used only in
                // the message text.
                final String childName = TreeUtilities.getUserObject(childNode).getText();
                final int answer =
                    JOptionPane.showConfirmDialog(TreeManager.this.env.getParentFrame(),
                            i18n().getMessage(this.prefix + "ConfirmDialog.message", childName),
                            i18n().getString("confirmDialog.title"),
                            JOptionPane.YES_NO_OPTION);

                if (answer != JOptionPane.YES_OPTION)
                    return;
            }
            // removeNodeFromParent fires the removal event. DefaultTreeModel rejects a node
            // without a parent with IllegalArgumentException, so this action suits only non-root
            // nodes.
            removeChild(childNode);
        }

        //########## RemoveChildAction ##########

        protected void removeChild(final MutableTreeNode childNode)
        {
            ((DefaultTreeModel)this.tree.getModel()).removeNodeFromParent(childNode);
        }
    }

    /**
     * Variant of AddChildAction for children kept in user-defined order. It checks duplicates with
     * a linear search, because the children are not sorted, and always appends the new child as
     * the last one.
     */
    protected abstract class AddChildAction2 extends TreeAction
    {
        public AddChildAction2(final String prefix, final JTree tree, final TreePath tp)
        {
            super(prefix, tree, tp);
        }

        //########## AbstractAction ##########

        @Override
        public void actionPerformed(final ActionEvent e)
        {
            // As in AddChildAction, the clicked node is the parent, and a null child means
            // cancelled or already reported.
            final MutableTreeNode parentNode = (MutableTreeNode)this.tp.getLastPathComponent();
            final MutableTreeNode childNode = createChildNode(parentNode);

            if (childNode != null)
            {
                final String childName = TreeUtilities.getUserObject(childNode).getText();

                // A linear search is needed because ordered children are not sorted by name, so a
                // binary search could miss a duplicate.
                final int index = TreeUtilities.linearSearch(parentNode, childName);
                if (index >= 0)
                {
                    JOptionPane.showMessageDialog(TreeManager.this.env.getParentFrame(),
                            i18n().getMessage(this.prefix + "ErrorDialog.message", childName),
                            i18n().getString("errorDialog.title"),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Appending means inserting at the current child count. For a parent with 4
                // children the new one lands at index 4.
                final int index2 = parentNode.getChildCount();
                addChild(parentNode, childNode, index2);
            }
        }

        //########## AddChildAction2 ##########

        protected abstract MutableTreeNode createChildNode(final MutableTreeNode parentNode);

        /**
         * Same model insertion and scroll as in AddChildAction, applied at the end position.
         */
        protected void addChild(final MutableTreeNode parentNode, final MutableTreeNode childNode, final int index)
        {
            ((DefaultTreeModel)this.tree.getModel()).insertNodeInto(childNode, parentNode, index);
            this.tree.scrollPathToVisible(this.tp.pathByAddingChild(childNode));
        }
    }

    //TODO reuse AddChildAction2 ?
    protected abstract class InsertChildAction2 extends TreeAction
    {
        /**
         * Inserts a new child before the clicked node in the same parent, for ordered children
         * such as columns and properties. The clicked node is a sibling here, not the parent.
         */
        public InsertChildAction2(final String prefix, final JTree tree, final TreePath tp)
        {
            super(prefix, tree, tp);
        }

        //########## AbstractAction ##########

        @Override
        public void actionPerformed(final ActionEvent e)
        {
            // The parent is taken one level up the stored path, because the clicked node is the
            // sibling that marks the position.
            final MutableTreeNode parentNode = (MutableTreeNode)this.tp.getParentPath().getLastPathComponent();
            final MutableTreeNode childNode = createChildNode(parentNode);

            if (childNode != null)
            {
                final String childName = TreeUtilities.getUserObject(childNode).getText();

                // The duplicate check runs among all children of the parent, including the clicked
                // sibling.
                final int index = TreeUtilities.linearSearch(parentNode, childName);
                if (index >= 0)
                {
                    JOptionPane.showMessageDialog(TreeManager.this.env.getParentFrame(),
                            i18n().getMessage(this.prefix + "ErrorDialog.message", childName),
                            i18n().getString("errorDialog.title"),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                final MutableTreeNode siblingNode = (MutableTreeNode)this.tp.getLastPathComponent();
                // Inserting at the sibling's current index moves the sibling one down. With the
                // sibling at index 2, the new node takes index 2 and the sibling moves to 3.
                final int index2 = parentNode.getIndex(siblingNode);
                insertChild(parentNode, childNode, index2);
            }
        }

        //########## InsertChildAction2 ##########

        protected abstract MutableTreeNode createChildNode(final MutableTreeNode parentNode);

        /**
         * Inserts through the model so views are notified. Unlike the add actions, it does not
         * scroll to the new node.
         */
        protected void insertChild(final MutableTreeNode parentNode, final MutableTreeNode childNode, final int index)
        {
            ((DefaultTreeModel)this.tree.getModel()).insertNodeInto(childNode, parentNode, index);
            // TODO scrollPathToVisible() ???
        }
    }

    /**
     * Writes the clicked node to a file the user picks, using Java serialization. I/O failures are
     * shown in an exception dialog rather than thrown.
     */
    protected class ExportChildAction extends TreeAction
    {
        public ExportChildAction(final String prefix, final JTree tree, final TreePath tp)
        {
            super(prefix, tree, tp);
        }

        //########## AbstractAction ##########

        @Override
        public void actionPerformed(final ActionEvent e)
        {
            // The clicked node is the one exported. Its user object supplies the suggested file
            // name.
            final MutableTreeNode childNode = (MutableTreeNode)this.tp.getLastPathComponent();
            final UserObject userObject = TreeUtilities.getUserObject(childNode);

            // Opens a save dialog with the suggested file from getFile. The helper returns null
            // when the user cancels.
            final File file =
                GeneratorUtilities.showFileDialog(TreeManager.this.env.getParentFrame(),
                        i18n().getString("exportNodeDialog.title"),
                        JFileChooser.SAVE_DIALOG,
                        getFile(userObject));
            if (file != null)
                try
                {
                    // writeNode serializes the node's whole reachable object graph. An existing
                    // file at that location is overwritten without a separate prompt here.
                    writeNode(file, childNode);
                }
                catch (final IOException ex)
                {
                    AWTExceptionHandler.showExceptionDialog(TreeManager.this.env.getParentFrame(), ex);
                }
        }

        //########## ExportChildAction ##########

        protected File getFile(final UserObject userObject)
        {
            // Suggests a name relative to the working directory, made of the ID, a dash and the
            // node text. A user object with ID 7 and text Orders gives 7-Orders.ser.
            return new File(userObject.getID() + "-" + userObject.getText() + ".ser");
        }
    }

    //TODO remove duplicate code somehow
    private static final int FF_LENGTH = "FromFile".length();

    /**
     * Add action whose child comes from a serialized file rather than a name prompt. Sorting and
     * duplicate checks are inherited from AddChildAction.
     */
    protected class AddChildFromFileAction extends AddChildAction
    {
        public AddChildFromFileAction(final String prefix, final JTree tree, final TreePath tp)
        {
            super(prefix, tree, tp);

            // Removes the trailing FromFile (8 characters) from the stem, so addConnectionFromFile
            // becomes addConnection. The label and icon were already read with the full stem in
            // the super constructor, while duplicate errors reuse the plain add action's message.
            // The stem must be at least 8 characters long, or substring throws.
            this.prefix = prefix.substring(0, prefix.length() - FF_LENGTH);
        }

        //########## AddChildAction ##########

        @Override
        protected MutableTreeNode createChildNode(final MutableTreeNode parentNode)
        {
            // Reuses the shared import routine, which returns null on cancel, read errors or an
            // incompatible node type.
            return createImportNode(parentNode);
        }
    }

    /**
     * From-file counterpart of AddChildAction2: the imported node is appended after a linear
     * duplicate check.
     */
    protected class AddChildFromFileAction2 extends AddChildAction2
    {
        public AddChildFromFileAction2(final String prefix, final JTree tree, final TreePath tp)
        {
            super(prefix, tree, tp);

            // Same stem rewrite as AddChildFromFileAction, for the same reason.
            this.prefix = prefix.substring(0, prefix.length() - FF_LENGTH);
        }

        //########## AddChildAction2 ##########

        @Override
        protected MutableTreeNode createChildNode(final MutableTreeNode parentNode)
        {
            return createImportNode(parentNode);
        }
    }

    /**
     * From-file counterpart of InsertChildAction2: the imported node goes before the clicked
     * sibling.
     */
    protected class InsertChildFromFileAction2 extends InsertChildAction2
    {
        public InsertChildFromFileAction2(final String prefix, final JTree tree, final TreePath tp)
        {
            super(prefix, tree, tp);

            // Same stem rewrite, so insertColumnFromFile becomes insertColumn for the error
            // message key.
            this.prefix = prefix.substring(0, prefix.length() - FF_LENGTH);
        }

        //########## InsertChildAction2 ##########

        @Override
        protected MutableTreeNode createChildNode(final MutableTreeNode parentNode)
        {
            // The parent passed in is the clicked node's parent, so the compatibility check in
            // createImportNode runs against the node that will actually receive the child.
            return createImportNode(parentNode);
        }
    }

    /**
     * Reads a node from a user-chosen file and checks that it fits under the given parent. Every
     * failure path shows its own dialog and returns null, so callers treat null simply as "nothing
     * to add". On success, the imported subtree is tied to the parent's connection when the parent
     * context has one.
     */
    protected MutableTreeNode createImportNode(final MutableTreeNode parentNode)
    {
        // The open dialog gets no default file, unlike export, which suggests one.
        final File file =
            GeneratorUtilities.showFileDialog(this.env.getParentFrame(),
                    i18n().getString("importNodeDialog.title"),
                    JFileChooser.OPEN_DIALOG,
                    null);

        // A cancelled file dialog returns null before anything is read.
        if (file == null)
            return null;

        final MutableTreeNode childNode;
        try
        {
            // Read failures and unknown classes are both reported and turned into null. A file
            // holding some other object type makes the cast in readNode throw ClassCastException,
            // which is not caught here.
            childNode = readNode(file);
        }
        catch (final IOException ex)
        {
            AWTExceptionHandler.showExceptionDialog(this.env.getParentFrame(), ex);
            return null;
        }
        catch (final ClassNotFoundException ex)
        {
            AWTExceptionHandler.showExceptionDialog(this.env.getParentFrame(), ex);
            return null;
        }
        // Both IDs come from the user objects, so compatibility depends only on node kinds, not on
        // names.
        final int parentID = TreeUtilities.getUserObject(parentNode).getID();
        final int childID = TreeUtilities.getUserObject(childNode).getID();
        if (!UserObjects.isCompatible(parentID, childID))
        {
            // The message receives the readable child kind first and the parent kind second, as
            // its two format arguments.
            JOptionPane.showMessageDialog(this.env.getParentFrame(),
                    i18n().getMessage("incompatibleNodeDialog.message", new Object[] { UserObjects.getReadableID(childID), UserObjects.getReadableID(parentID) }),
                    i18n().getString("errorDialog.title"),
                    JOptionPane.ERROR_MESSAGE);
            return null;
        }
        // When UserObjects yields a connection name for the parent, that name is written into
        // every node of the imported subtree, so imported tables or columns take the connection
        // they are dropped under.
        final String connectionName = UserObjects.getConnectionName(TreeUtilities.getUserObject(parentNode));
        if (connectionName != null)
            updateConnectionName(childNode, connectionName);

        return childNode;
    }

    /**
     * Walks the subtree depth-first and sets CONNECTION_NAME in each node's metadata. Nodes
     * without a metadata map are skipped, but their children are still visited.
     */
    private static void updateConnectionName(final TreeNode node, final String connectionName)
    {
        final UserObject userObject = TreeUtilities.getUserObject(node);
        final Map<String, Object> metaData = userObject.getMetaData();
        if (metaData != null)
            metaData.put("CONNECTION_NAME", connectionName);
        // Recursion visits every descendant, so one call covers the whole imported or renamed
        // subtree.
        for (int i = 0; i < node.getChildCount(); i++)
            updateConnectionName(node.getChildAt(i), connectionName);
    }

    /**
     * Deserializes one object and casts it to a tree node. Failures surface as checked I/O or
     * class errors, or as a ClassCastException for objects of the wrong type.
     */
    private static MutableTreeNode readNode(final File f) throws IOException, ClassNotFoundException
    {
        final FileInputStream fis = new FileInputStream(f);
        try
        {
            // The object stream is created inside the try, so a bad stream header still reaches
            // the finally that closes the file stream.
            final ObjectInputStream is = new ObjectInputStream(fis);
            final MutableTreeNode node = (MutableTreeNode)is.readObject();
            // Closing the object stream also closes the file stream it wraps. The finally block
            // below covers the paths where this line is never reached.
            is.close();
            return node;
        }
        finally
        {
            // Runs on success and on every exception, so the file handle is released even when
            // readObject throws.
            fis.close();
        }
    }

    /**
     * Serializes the node into the file, replacing any existing content, since FileOutputStream
     * truncates the file on open.
     */
    private static void writeNode(final File f, final MutableTreeNode node) throws IOException
    {
        final FileOutputStream fos = new FileOutputStream(f);
        try
        {
            final ObjectOutputStream os = new ObjectOutputStream(fos);
            // Writes the node and every object reachable from it that the serialization mechanism
            // follows.
            os.writeObject(node);
            // Flushes buffered object data to the file stream before closing, so the whole graph
            // reaches the file.
            os.flush();
            os.close();
        }
        finally
        {
            // Releases the file handle even when writeObject throws partway, which can leave a
            // partial file behind.
            fos.close();
        }
    }

    //TODO remove duplicate code somehow
    private static final int RN_LENGTH = "rename".length();

    /**
     * Validation codes for enterNodeName. Any value not listed falls through to its default
     * branch, which only rejects an empty name.
     */
    protected static final int IDENTIFIER = 1;
    protected static final int LOWER_IDENTIFIER = 2;
    protected static final int IDENTIFIER_OR_KEYWORD = 3;
    protected static final int IDENTIFIER_OR_KEYWORD_OR_ASTERISK = 4;
    protected static final int QUALIFIED_IDENTIFIER_OR_ASTERISK = 5;

    /**
     * Renames a node whose siblings are kept sorted. It checks duplicates by binary search,
     * updates metadata references through updateReferences, then moves the node to its new sorted
     * position.
     */
    protected abstract class RenameChildAction extends TreeAction
    {
        public RenameChildAction(final String prefix, final JTree tree, final TreePath tp)
        {
            super(prefix, tree, tp);
            // Turns the rename stem into the matching add stem, so renameTable becomes addTable
            // and duplicate errors reuse the add action's message. The label and icon were already
            // loaded with the rename stem.
            this.prefix = "add" + prefix.substring(RN_LENGTH);
        }

        //########## AbstractAction ##########

        @Override
        public void actionPerformed(final ActionEvent e)
        {
            final MutableTreeNode childNode = (MutableTreeNode)this.tp.getLastPathComponent();
            final UserObject userObject = TreeUtilities.getUserObject(childNode);
            final String oldName = userObject.getText();
            // Subclasses prompt with the current name prefilled. Null (cancel) or an unchanged
            // name ends the action without changes.
            final String newName = enterChildName(oldName);

            if (newName != null && !newName.equals(oldName))
            {
                // The parent is read from the node itself, not from the stored path, because the
                // sibling search and the move both work on it.
                final MutableTreeNode parentNode = (MutableTreeNode)childNode.getParent();

                // The node still carries its old name during this search, and the new name
                // differs, so a hit can only be another sibling.
                final int index = TreeUtilities.binarySearch(parentNode, newName);
                if (index >= 0)
                {
                    JOptionPane.showMessageDialog(TreeManager.this.env.getParentFrame(),
                            i18n().getMessage(this.prefix + "ErrorDialog.message", newName),
                            i18n().getString("errorDialog.title"),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The order matters: the text changes first, then references are rewritten, and
                // moveChild still needs the insertion point computed while the node sat at its old
                // index.
                userObject.setText(newName);
                updateReferences(childNode, oldName, newName);
                // Passes the decoded insertion point. moveChild corrects it for the node's own
                // current position.
                moveChild(parentNode, childNode, -index - 1);
            }
        }

        //########## RenameChildAction ##########

        protected abstract String enterChildName(final String oldName);

        /**
         * Default hook that leaves metadata alone. Subclasses for connections, tables and beans
         * override it to rewrite references elsewhere in the project.
         */
        protected void updateReferences(final MutableTreeNode childNode, final String oldName, final String newName)
        {
            // do nothing
        }

        /**
         * The insertion point was computed with the node still among the children. If the node
         * sits before that point, removing it shifts the point down by one. For children [a, c,
         * e], renaming a to d gives point 2; a is at 0, so index becomes 1, and after removal [c,
         * e] gets d at 1, giving [c, d, e]. Renaming e to b gives point 1 and e at 2, so no shift:
         * [a, b, c].
         */
        protected void moveChild(final MutableTreeNode parentNode, final MutableTreeNode childNode, int index)
        {
            // Only a node before the target needs the correction. A node at or after it leaves the
            // lower indices unchanged when removed.
            if (parentNode.getIndex(childNode) < index)
                index--;

            ((DefaultTreeModel)this.tree.getModel()).removeNodeFromParent(childNode);
            ((DefaultTreeModel)this.tree.getModel()).insertNodeInto(childNode, parentNode, index);
            // The stored path still ends at the same node object, so it stays valid after the
            // move. It is selected again because removal dropped the selection.
            this.tree.scrollPathToVisible(this.tp);
            this.tree.setSelectionPath(this.tp);
        }
    }

    /**
     * Rename for nodes in user-defined order: a linear duplicate check, then a repaint in place
     * without moving the node.
     */
    protected abstract class RenameChildAction2 extends TreeAction
    {
        public RenameChildAction2(final String prefix, final JTree tree, final TreePath tp)
        {
            super(prefix, tree, tp);
            this.prefix = "add" + prefix.substring(RN_LENGTH);
        }

        //########## AbstractAction ##########

        @Override
        public void actionPerformed(final ActionEvent e)
        {
            final MutableTreeNode childNode = (MutableTreeNode)this.tp.getLastPathComponent();
            final UserObject userObject = TreeUtilities.getUserObject(childNode);
            final String oldName = userObject.getText();
            final String newName = enterChildName(oldName);
            // As in RenameChildAction, cancelling or keeping the same name changes nothing.
            if (newName != null && !newName.equals(oldName))
            {
                final MutableTreeNode parentNode = (MutableTreeNode)childNode.getParent();

                // Children here are not sorted, so every sibling is compared. Only the index's
                // sign is used.
                final int index = TreeUtilities.linearSearch(parentNode, newName);
                if (index >= 0)
                {
                    JOptionPane.showMessageDialog(TreeManager.this.env.getParentFrame(),
                            i18n().getMessage(this.prefix + "ErrorDialog.message", newName),
                            i18n().getString("errorDialog.title"),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                userObject.setText(newName);
                updateReferences(childNode, oldName, newName);
                // The node keeps its position. Only its displayed text needs refreshing.
                childChanged(childNode);
            }
        }

        //########## RenameChildAction2 ##########

        protected abstract String enterChildName(final String oldName);

        protected void updateReferences(final MutableTreeNode childNode, final String oldName, final String newName)
        {
            // do nothing
        }

        /**
         * nodeChanged tells views to re-measure and repaint this one node, which is enough when
         * only its text changed.
         */
        protected void childChanged(final MutableTreeNode childNode)
        {
            ((DefaultTreeModel)this.tree.getModel()).nodeChanged(childNode);
        }
    }

    /**
     * Moves the clicked node by a fixed offset among its siblings, wrapping around at both ends.
     */
    protected class MoveChildAction extends TreeAction
    {
        /**
         * Step applied to the current index: the shown subclasses use -1 for up and +1 for down.
         */
        private final int offset;

        public MoveChildAction(final String prefix, final JTree tree, final TreePath tp, final int offset)
        {
            super(prefix, tree, tp);
            this.offset = offset;
        }

        //########## AbstractAction ##########

        @Override
        public void actionPerformed(final ActionEvent e)
        {
            final MutableTreeNode childNode = (MutableTreeNode)this.tp.getLastPathComponent();

            final MutableTreeNode parentNode = (MutableTreeNode)childNode.getParent();
            final int count = parentNode.getChildCount();
            // The index is taken before the node is removed. The wrapped target stays within
            // 0..count-1, which is still a valid insert position after removal.
            final int index = parentNode.getIndex(childNode);

            // Adding count keeps the sum non-negative for an offset of -1 before the remainder.
            // With 4 children, moving up from index 0 gives (0+4-1)%4 = 3, the last slot, and
            // moving down from index 3 gives (3+4+1)%4 = 0, the first. With a single child the
            // target equals the current index.
            moveChild(parentNode, childNode, (index + count + this.offset) % count);
        }

        //########## MoveChildAction ##########

        protected void moveChild(final MutableTreeNode parentNode, final MutableTreeNode childNode, final int index)
        {
            ((DefaultTreeModel)this.tree.getModel()).removeNodeFromParent(childNode);
            ((DefaultTreeModel)this.tree.getModel()).insertNodeInto(childNode, parentNode, index);
            this.tree.scrollPathToVisible(this.tp);
            this.tree.setSelectionPath(this.tp);
        }
    }

    /**
     * Prompts until the user enters a name that passes the chosen restriction, or cancels. It
     * returns the trimmed name, or null on cancel. After a rejected entry the prompt shows oldName
     * again, not the rejected text.
     */
    protected String enterNodeName(final String resourceKey, final String oldName, final int restriction)
    {
        for (;;)
        {
            // showInputDialog prefills oldName and returns null when the user cancels or closes
            // the dialog.
            String nodeName =
                JOptionPane.showInputDialog(this.env.getParentFrame(),
                        i18n().getString(resourceKey),
                        oldName);

            // A null key means the name is accepted. Cancelling also leaves it null, so cancel and
            // success both leave the loop at the check below.
            String errorKey = null; // everything is ok

            if (nodeName != null)
            {
                // Leading and trailing whitespace is dropped before validation, so the returned
                // name is always the trimmed form.
                nodeName = nodeName.trim();

                switch (restriction)
                {
                case IDENTIFIER:
                    if (!StringUtilities2.isJavaIdentifier(nodeName))
                        errorKey = "identifierDialog.message";
                    break;
                case LOWER_IDENTIFIER:
                    // The upper-case test runs only after the identifier test passes, because the
                    // || short-circuits. For example, customerId passes and CustomerId is
                    // rejected.
                    if (!StringUtilities2.isJavaIdentifier(nodeName) || Character.isUpperCase(nodeName.charAt(0)))
                        errorKey = "lowerIdentifierDialog.message";
                    break;
                case IDENTIFIER_OR_KEYWORD:
                    if (!StringUtilities2.isJavaIdentifier(nodeName, true))
                        errorKey = "identifierOrKeywordDialog.message";
                    break;
                case IDENTIFIER_OR_KEYWORD_OR_ASTERISK:
                    // Keywords and a lone asterisk are accepted in addition to identifiers. The
                    // asterisk is compared after trimming.
                    if (!(StringUtilities2.isJavaIdentifier(nodeName, true) || "*".equals(nodeName)))
                        errorKey = "identifierOrKeywordOrAsteriskDialog.message";
                    break;
                case QUALIFIED_IDENTIFIER_OR_ASTERISK:
                    // Dotted names such as a.b.c are accepted, and so is a lone asterisk.
                    if (!(StringUtilities2.isQualifiedJavaIdentifier(nodeName) || "*".equals(nodeName)))
                        errorKey = "qualifiedIdentifierOrAsteriskDialog.message";
                    break;
                default:
                    // For unknown restriction codes the only rule is that the trimmed name is not
                    // empty.
                    if (nodeName.length() == 0)
                        errorKey = "emptyIdentifierDialog.message";
                }
            }
            if (errorKey == null) // everything is ok
                return nodeName;

            // The rejected name is passed as the message argument. The loop then prompts again.
            JOptionPane.showMessageDialog(this.env.getParentFrame(), i18n().getMessage(errorKey, nodeName),
                    i18n().getString("errorDialog.title"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Rewrites CONNECTION_REF values equal to oldName into newName, at every depth of the given
     * subtree. Nodes without metadata are skipped, but their children are still searched.
     */
    private static void updateConnectionRefs(final TreeNode node, final String oldName, final String newName)
    {
        final UserObject userObject = TreeUtilities.getUserObject(node);
        final Map<String, Object> metaData = userObject.getMetaData();

        if (metaData != null)
        {
            // Calling equals on oldName means a missing reference (null) simply does not match.
            if (oldName.equals(metaData.get("CONNECTION_REF")))
                metaData.put("CONNECTION_REF", newName);
        }

        for (int i = 0; i < node.getChildCount(); i++)
            TreeManager.updateConnectionRefs(node.getChildAt(i), oldName, newName);
    }

    /**
     * Renames table references only where the node also refers to the given connection, so a table
     * of the same name under another connection keeps its references.
     */
    private static void updateTableRefs(final TreeNode node, final String connectionName, final String oldName, final String newName)
    {
        final UserObject userObject = TreeUtilities.getUserObject(node);
        final Map<String, Object> metaData = userObject.getMetaData();

        if (metaData != null)
        {
            // The connection name passed in is the table's parent text at rename time, which is
            // the connection's current name.
            if (connectionName.equals(metaData.get("CONNECTION_REF")))
            {
                if (oldName.equals(metaData.get("TABLE_REF")))
                    metaData.put("TABLE_REF", newName);
            }
        }

        for (int i = 0; i < node.getChildCount(); i++)
            TreeManager.updateTableRefs(node.getChildAt(i), connectionName, oldName, newName);
    }

    /**
     * Renames column references only where both the connection and the table references match.
     * This three-level key keeps same-named columns in other tables untouched.
     */
    private static void updateColumnRefs(final TreeNode node, final String connectionName, final String tableName, final String oldName, final String newName)
    {
        final UserObject userObject = TreeUtilities.getUserObject(node);
        final Map<String, Object> metaData = userObject.getMetaData();

        if (metaData != null)
        {
            if (connectionName.equals(metaData.get("CONNECTION_REF")))
            {
                if (tableName.equals(metaData.get("TABLE_REF")))
                {
                    if (oldName.equals(metaData.get("COLUMN_REF")))
                        metaData.put("COLUMN_REF", newName);
                }
            }
        }

        for (int i = 0; i < node.getChildCount(); i++)
            TreeManager.updateColumnRefs(node.getChildAt(i), connectionName, tableName, oldName, newName);
    }

    /**
     * Rewrites every package reference slot that equals oldName: the plain, search, hit and work
     * references and the numbered argument references. The walk covers the whole subtree.
     */
    private static void updatePackageRefs(final TreeNode node, final String oldName, final String newName)
    {
        final UserObject userObject = TreeUtilities.getUserObject(node);
        final Map<String, Object> metaData = userObject.getMetaData();

        if (metaData != null)
        {
            if (oldName.equals(metaData.get("PACKAGE_REF")))
                metaData.put("PACKAGE_REF", newName);

            if (oldName.equals(metaData.get("SEARCH_PACKAGE_REF")))
                metaData.put("SEARCH_PACKAGE_REF", newName);

            if (oldName.equals(metaData.get("HIT_PACKAGE_REF")))
                metaData.put("HIT_PACKAGE_REF", newName);

            if (oldName.equals(metaData.get("WORK_PACKAGE_REF")))
                metaData.put("WORK_PACKAGE_REF", newName);

            // The number of argument slots comes from ARG_COUNT, with 0 when absent. With
            // ARG_COUNT 2 the keys ARG_PACKAGE_REF_1 and ARG_PACKAGE_REF_2 are checked.
            final int argCount = MapUtilities.intValue(metaData, "ARG_COUNT", 0);
            for (int k = 1; k <= argCount; k++)
            {
                if (oldName.equals(metaData.get("ARG_PACKAGE_REF_" + k)))
                    metaData.put("ARG_PACKAGE_REF_" + k, newName);
            }
        }

        for (int i = 0; i < node.getChildCount(); i++)
            TreeManager.updatePackageRefs(node.getChildAt(i), oldName, newName);
    }

    /**
     * Rewrites bean references slot by slot. Each bean reference changes only when its paired
     * package reference matches packageName, so a bean of the same name in another package is left
     * alone.
     */
    private static void updateBeanRefs(final TreeNode node, final String packageName, final String oldName, final String newName)
    {
        final UserObject userObject = TreeUtilities.getUserObject(node);
        final Map<String, Object> metaData = userObject.getMetaData();

        if (metaData != null)
        {
            if (packageName.equals(metaData.get("PACKAGE_REF")))
            {
                if (oldName.equals(metaData.get("BEAN_REF")))
                    metaData.put("BEAN_REF", newName);
            }

            if (packageName.equals(metaData.get("SEARCH_PACKAGE_REF")))
            {
                if (oldName.equals(metaData.get("SEARCH_BEAN_REF")))
                    metaData.put("SEARCH_BEAN_REF", newName);
            }

            if (packageName.equals(metaData.get("HIT_PACKAGE_REF")))
            {
                if (oldName.equals(metaData.get("HIT_BEAN_REF")))
                    metaData.put("HIT_BEAN_REF", newName);
            }

            if (packageName.equals(metaData.get("WORK_PACKAGE_REF")))
            {
                if (oldName.equals(metaData.get("WORK_BEAN_REF")))
                    metaData.put("WORK_BEAN_REF", newName);
            }

            // Argument slots pair by number: ARG_BEAN_REF_k changes only when ARG_PACKAGE_REF_k
            // names the package.
            final int argCount = MapUtilities.intValue(metaData, "ARG_COUNT", 0);
            for (int k = 1; k <= argCount; k++)
            {
                if (packageName.equals(metaData.get("ARG_PACKAGE_REF_" + k)))
                {
                    if (oldName.equals(metaData.get("ARG_BEAN_REF_" + k)))
                        metaData.put("ARG_BEAN_REF_" + k, newName);
                }
            }
        }

        for (int i = 0; i < node.getChildCount(); i++)
            TreeManager.updateBeanRefs(node.getChildAt(i), packageName, oldName, newName);
    }

    //########## Connection Node ##########

    protected String enterConnectionName(final String oldName)
    {
        // Connection names accept identifiers, keywords or a lone asterisk.
        return enterNodeName("connectionNameDialog.message", oldName, IDENTIFIER_OR_KEYWORD_OR_ASTERISK);
    }

    /**
     * Prompts with an empty field. A cancelled prompt gives null, which the add action treats as
     * "do nothing".
     */
    protected MutableTreeNode createConnectionNode(final MutableTreeNode domainNode)
    {
        final String connectionName = enterConnectionName(null);

        return connectionName == null ? null : TreeUtilities.createTreeNode(UserObjects.createConnectionInfo(connectionName));
    }

    //########## Connection Actions ##########

    protected class AddConnectionAction extends AddChildAction
    {
        public AddConnectionAction(final JTree tree, final TreePath tp)
        {
            // The stem addConnection supplies the label, the icon and the duplicate-name error
            // key.
            super("addConnection", tree, tp);
        }

        //########## AddChildAction ##########

        @Override
        protected MutableTreeNode createChildNode(final MutableTreeNode parentNode)
        {
            return createConnectionNode(parentNode);
        }
    }

    protected class AddConnectionFromFileAction extends AddChildFromFileAction
    {
        public AddConnectionFromFileAction(final JTree tree, final TreePath tp)
        {
            // The from-file stem is cut back to addConnection for error messages by the
            // superclass.
            super("addConnectionFromFile", tree, tp);
        }
    }

    protected class RemoveAllConnectionsAction extends RemoveAllChildrenAction
    {
        public RemoveAllConnectionsAction(final JTree tree, final TreePath tp)
        {
            super("removeAllConnections", tree, tp);
        }
    }

    protected class RenameConnectionAction extends RenameChildAction
    {
        public RenameConnectionAction(final JTree tree, final TreePath tp)
        {
            super("renameConnection", tree, tp);
        }

        //########## RenameChildAction ##########

        @Override
        protected String enterChildName(final String oldName)
        {
            return enterConnectionName(oldName);
        }

        /**
         * A connection rename first sets the new name in CONNECTION_NAME across the connection's
         * own subtree, then rewrites matching CONNECTION_REF values throughout the domain subtree.
         */
        @Override
        protected void updateReferences(final MutableTreeNode childNode, final String oldName, final String newName)
        {
            updateConnectionName(childNode, newName);
            updateConnectionRefs(TreeManager.this.env.getProject().getDomainNode(), oldName, newName);
        }
    }

    protected class RemoveConnectionAction extends RemoveChildAction
    {
        public RemoveConnectionAction(final JTree tree, final TreePath tp)
        {
            super("removeConnection", tree, tp);
        }
    }

    protected class ExportConnectionAction extends ExportChildAction
    {
        public ExportConnectionAction(final JTree tree, final TreePath tp)
        {
            super("exportConnection", tree, tp);
        }
    }

    //########## Table Node ##########

    protected String enterTableName(final String oldName)
    {
        // Table names accept identifiers or keywords, but not an asterisk.
        return enterNodeName("tableNameDialog.message", oldName, IDENTIFIER_OR_KEYWORD);
    }

    /**
     * Creates a table node from a prompted name, or returns null on cancel.
     */
    protected MutableTreeNode createTableNode(final MutableTreeNode connectionNode)
    {
        final String tableName = enterTableName(null);

        return tableName == null ? null : TreeUtilities.createTreeNode(UserObjects.createTableInfo(tableName));
    }

    //########## Table Actions ##########

    protected class AddTableAction extends AddChildAction
    {
        public AddTableAction(final JTree tree, final TreePath tp)
        {
            super("addTable", tree, tp);
        }

        //########## AddChildAction ##########

        @Override
        protected MutableTreeNode createChildNode(final MutableTreeNode parentNode)
        {
            return createTableNode(parentNode);
        }
    }

    protected class AddTableFromFileAction extends AddChildFromFileAction
    {
        public AddTableFromFileAction(final JTree tree, final TreePath tp)
        {
            super("addTableFromFile", tree, tp);
        }
    }

    protected class RemoveAllTablesAction extends RemoveAllChildrenAction
    {
        public RemoveAllTablesAction(final JTree tree, final TreePath tp)
        {
            super("removeAllTables", tree, tp);
        }
    }

    protected class RenameTableAction extends RenameChildAction
    {
        public RenameTableAction(final JTree tree, final TreePath tp)
        {
            super("renameTable", tree, tp);
        }

        //########## RenameChildAction ##########

        @Override
        protected String enterChildName(final String oldName)
        {
            return enterTableName(oldName);
        }

        @Override
        protected void updateReferences(final MutableTreeNode childNode, final String oldName, final String newName)
        {
            // The connection is taken from the table's parent node text, which is the connection's
            // current display name.
            final String connectionName = TreeUtilities.getUserObject(childNode.getParent()).getText(); //TODO check metadata???
            // Only the domain subtree is searched for table references.
            updateTableRefs(TreeManager.this.env.getProject().getDomainNode(), connectionName, oldName, newName);
        }
    }

    protected class RemoveTableAction extends RemoveChildAction
    {
        public RemoveTableAction(final JTree tree, final TreePath tp)
        {
            super("removeTable", tree, tp);
        }
    }

    protected class ExportTableAction extends ExportChildAction
    {
        public ExportTableAction(final JTree tree, final TreePath tp)
        {
            super("exportTable", tree, tp);
        }
    }

    //########## Column Node ##########

    protected String enterColumnName(final String oldName)
    {
        // Column names use the same identifier-or-keyword rule as tables.
        return enterNodeName("columnNameDialog.message", oldName, IDENTIFIER_OR_KEYWORD);
    }

    protected MutableTreeNode createColumnNode(final MutableTreeNode tableNode)
    {
        final String columnName = enterColumnName(null);

        return columnName == null ? null : TreeUtilities.createTreeNode(UserObjects.createColumnInfo(columnName));
    }

    //########## Column Actions ##########

    protected class AddColumnAction extends AddChildAction2
    {
        /**
         * Columns use the ordered add variant: new columns go to the end, and duplicates are found
         * by linear search.
         */
        public AddColumnAction(final JTree tree, final TreePath tp)
        {
            super("addColumn", tree, tp);
        }

        //########## AddChildAction2 ##########

        @Override
        protected MutableTreeNode createChildNode(final MutableTreeNode parentNode)
        {
            return createColumnNode(parentNode);
        }
    }

    protected class AddColumnFromFileAction extends AddChildFromFileAction2
    {
        public AddColumnFromFileAction(final JTree tree, final TreePath tp)
        {
            super("addColumnFromFile", tree, tp);
        }
    }

    protected class RemoveAllColumnsAction extends RemoveAllChildrenAction
    {
        public RemoveAllColumnsAction(final JTree tree, final TreePath tp)
        {
            super("removeAllColumns", tree, tp);
        }
    }

    protected class RenameColumnAction extends RenameChildAction2
    {
        public RenameColumnAction(final JTree tree, final TreePath tp)
        {
            super("renameColumn", tree, tp);
        }

        //########## RenameChildAction2 ##########

        @Override
        protected String enterChildName(final String oldName)
        {
            return enterColumnName(oldName);
        }

        @Override
        protected void updateReferences(final MutableTreeNode childNode, final String oldName, final String newName)
        {
            // A column sits under a table, which sits under a connection, so the grandparent
            // supplies the connection name.
            final TreeNode connectionNode = childNode.getParent().getParent();
            final String connectionName = TreeUtilities.getUserObject(connectionNode).getText(); //TODO check metadata???
            final String tableName = TreeUtilities.getUserObject(childNode.getParent()).getText(); //TODO check metadata???
            // All three names narrow the update to references to this exact column.
            updateColumnRefs(TreeManager.this.env.getProject().getDomainNode(), connectionName, tableName, oldName, newName);
        }
    }

    protected class RemoveColumnAction extends RemoveChildAction
    {
        public RemoveColumnAction(final JTree tree, final TreePath tp)
        {
            super("removeColumn", tree, tp);
        }
    }

    protected class ExportColumnAction extends ExportChildAction
    {
        public ExportColumnAction(final JTree tree, final TreePath tp)
        {
            super("exportColumn", tree, tp);
        }
    }

    protected class InsertColumnAction extends InsertChildAction2
    {
        public InsertColumnAction(final JTree tree, final TreePath tp)
        {
            // Inserts a prompted column before the clicked column.
            super("insertColumn", tree, tp);
        }

        //########## InsertChildAction2 ##########

        @Override
        protected MutableTreeNode createChildNode(final MutableTreeNode parentNode)
        {
            return createColumnNode(parentNode);
        }
    }

    protected class InsertColumnFromFileAction extends InsertChildFromFileAction2
    {
        public InsertColumnFromFileAction(final JTree tree, final TreePath tp)
        {
            super("insertColumnFromFile", tree, tp);
        }
    }

    protected class MoveColumnUpAction extends MoveChildAction
    {
        public MoveColumnUpAction(final JTree tree, final TreePath tp)
        {
            // An offset of -1 moves the column up one place, wrapping from the first to the last
            // position.
            super("moveColumnUp", tree, tp, -1);
        }
    }

    protected class MoveColumnDownAction extends MoveChildAction
    {
        public MoveColumnDownAction(final JTree tree, final TreePath tp)
        {
            // An offset of +1 moves the column down one place, wrapping from the last to the first
            // position.
            super("moveColumnDown", tree, tp, +1);
        }
    }

    //########## Domain Package Node ##########

    protected String enterDomainPackageName(final String oldName)
    {
        // Package names may be dotted qualified identifiers or a lone asterisk.
        return enterNodeName("domainPackageNameDialog.message", oldName, QUALIFIED_IDENTIFIER_OR_ASTERISK);
    }

    protected MutableTreeNode createDomainPackageNode(final MutableTreeNode domainNode)
    {
        // The prompt is prefilled with the project's package name instead of being empty.
        final String packageName = enterDomainPackageName(this.env.getProject().getPackageName());

        return packageName == null ? null : TreeUtilities.createTreeNode(UserObjects.createDomainPackageInfo(packageName));
    }

    //########## Domain Package Actions ##########

    protected class AddDomainPackageAction extends AddChildAction
    {
        public AddDomainPackageAction(final JTree tree, final TreePath tp)
        {
            super("addDomainPackage", tree, tp);
        }

        //########## AddChildAction ##########

        @Override
        protected MutableTreeNode createChildNode(final MutableTreeNode parentNode)
        {
            return createDomainPackageNode(parentNode);
        }
    }

    protected class AddDomainPackageFromFileAction extends AddChildFromFileAction
    {
        public AddDomainPackageFromFileAction(final JTree tree, final TreePath tp)
        {
            super("addDomainPackageFromFile", tree, tp);
        }
    }

    protected class RemoveAllDomainPackagesAction extends RemoveAllChildrenAction
    {
        public RemoveAllDomainPackagesAction(final JTree tree, final TreePath tp)
        {
            super("removeAllDomainPackages", tree, tp);
        }
    }

    protected class RenameDomainPackageAction extends RenameChildAction
    {
        public RenameDomainPackageAction(final JTree tree, final TreePath tp)
        {
            super("renameDomainPackage", tree, tp);
        }

        //########## RenameChildAction ##########

        @Override
        protected String enterChildName(final String oldName)
        {
            return enterDomainPackageName(oldName);
        }

        /**
         * Package references can appear under both the domain and the library subtrees, so both
         * are rewritten.
         */
        @Override
        protected void updateReferences(final MutableTreeNode childNode, final String oldName, final String newName)
        {
            updatePackageRefs(TreeManager.this.env.getProject().getDomainNode(), oldName, newName);
            updatePackageRefs(TreeManager.this.env.getProject().getLibraryNode(), oldName, newName);
        }
    }

    protected class RemoveDomainPackageAction extends RemoveChildAction
    {
        public RemoveDomainPackageAction(final JTree tree, final TreePath tp)
        {
            super("removeDomainPackage", tree, tp);
        }
    }

    protected class ExportDomainPackageAction extends ExportChildAction
    {
        public ExportDomainPackageAction(final JTree tree, final TreePath tp)
        {
            super("exportDomainPackage", tree, tp);
        }
    }

    //########## Bean Node ##########

    protected String enterBeanName(final String oldName)
    {
        // Bean names must be plain Java identifiers. Keywords are rejected.
        return enterNodeName("beanNameDialog.message", oldName, IDENTIFIER);
    }

    protected MutableTreeNode createBeanNode(final MutableTreeNode packageNode)
    {
        final String beanName = enterBeanName(null);

        return beanName == null ? null : TreeUtilities.createTreeNode(UserObjects.createBeanInfo(beanName));
    }

    //########## Bean Actions ##########

    protected class AddBeanAction extends AddChildAction
    {
        public AddBeanAction(final JTree tree, final TreePath tp)
        {
            super("addBean", tree, tp);
        }

        //########## AddChildAction ##########

        @Override
        protected MutableTreeNode createChildNode(final MutableTreeNode parentNode)
        {
            return createBeanNode(parentNode);
        }
    }

    protected class AddBeanFromFileAction extends AddChildFromFileAction
    {
        public AddBeanFromFileAction(final JTree tree, final TreePath tp)
        {
            super("addBeanFromFile", tree, tp);
        }
    }

    protected class RemoveAllBeansAction extends RemoveAllChildrenAction
    {
        public RemoveAllBeansAction(final JTree tree, final TreePath tp)
        {
            super("removeAllBeans", tree, tp);
        }
    }

    protected class RenameBeanAction extends RenameChildAction
    {
        public RenameBeanAction(final JTree tree, final TreePath tp)
        {
            super("renameBean", tree, tp);
        }

        //########## RenameChildAction ##########

        @Override
        protected String enterChildName(final String oldName)
        {
            return enterBeanName(oldName);
        }

        @Override
        protected void updateReferences(final MutableTreeNode childNode, final String oldName, final String newName)
        {
            // The bean's package is its parent node's text, which scopes the reference update.
            final String packageName = TreeUtilities.getUserObject(childNode.getParent()).getText();
            // Both subtrees are updated, because library class nodes can refer to beans through
            // search, hit, work and argument slots.
            updateBeanRefs(TreeManager.this.env.getProject().getDomainNode(), packageName, oldName, newName);
            updateBeanRefs(TreeManager.this.env.getProject().getLibraryNode(), packageName, oldName, newName);
        }
    }

    protected class RemoveBeanAction extends RemoveChildAction
    {
        public RemoveBeanAction(final JTree tree, final TreePath tp)
        {
            super("removeBean", tree, tp);
        }
    }

    protected class ExportBeanAction extends ExportChildAction
    {
        public ExportBeanAction(final JTree tree, final TreePath tp)
        {
            super("exportBean", tree, tp);
        }
    }

    //########## Property Node ##########

    protected String enterPropertyName(final String oldName)
    {
        // Property names must be identifiers that do not begin with an upper-case letter.
        return enterNodeName("propertyNameDialog.message", oldName, LOWER_IDENTIFIER);
    }

    protected MutableTreeNode createSimplePropertyNode(final MutableTreeNode beanNode)
    {
        final String propertyName = enterPropertyName(null);

        // Simple and list property nodes differ only in the user object factory used.
        return propertyName == null ? null : TreeUtilities.createTreeNode(UserObjects.createSimplePropertyInfo(propertyName));
    }

    protected MutableTreeNode createListPropertyNode(final MutableTreeNode beanNode)
    {
        final String propertyName = enterPropertyName(null);

        return propertyName == null ? null : TreeUtilities.createTreeNode(UserObjects.createListPropertyInfo(propertyName));
    }

    //########## Property Actions ##########

    protected class AddSimplePropertyAction extends AddChildAction2
    {
        public AddSimplePropertyAction(final JTree tree, final TreePath tp)
        {
            // Properties use the ordered add variant, so they append at the end of the bean.
            super("addSimpleProperty", tree, tp);
        }

        //########## AddChildAction2 ##########

        @Override
        protected MutableTreeNode createChildNode(final MutableTreeNode parentNode)
        {
            return createSimplePropertyNode(parentNode);
        }
    }

    protected class AddListPropertyAction extends AddChildAction2
    {
        public AddListPropertyAction(final JTree tree, final TreePath tp)
        {
            super("addListProperty", tree, tp);
        }

        //########## AddChildAction2 ##########

        @Override
        protected MutableTreeNode createChildNode(final MutableTreeNode parentNode)
        {
            return createListPropertyNode(parentNode);
        }
    }

    protected class AddPropertyFromFileAction extends AddChildFromFileAction2
    {
        public AddPropertyFromFileAction(final JTree tree, final TreePath tp)
        {
            super("addPropertyFromFile", tree, tp);
        }
    }

    protected class RemoveAllPropertiesAction extends RemoveAllChildrenAction
    {
        public RemoveAllPropertiesAction(final JTree tree, final TreePath tp)
        {
            super("removeAllProperties", tree, tp);
        }
    }

    protected class RenamePropertyAction extends RenameChildAction2
    {
        public RenamePropertyAction(final JTree tree, final TreePath tp)
        {
            super("renameProperty", tree, tp);
        }

        //########## RenameChildAction2 ##########

        @Override
        protected String enterChildName(final String oldName)
        {
            // Property renames only repaint the node: the default updateReferences changes no
            // metadata.
            return enterPropertyName(oldName);
        }
    }

    protected class RemovePropertyAction extends RemoveChildAction
    {
        public RemovePropertyAction(final JTree tree, final TreePath tp)
        {
            super("removeProperty", tree, tp);
        }
    }

    protected class ExportPropertyAction extends ExportChildAction
    {
        public ExportPropertyAction(final JTree tree, final TreePath tp)
        {
            super("exportProperty", tree, tp);
        }
    }

    protected class InsertSimplePropertyAction extends InsertChildAction2
    {
        public InsertSimplePropertyAction(final JTree tree, final TreePath tp)
        {
            super("insertSimpleProperty", tree, tp);
        }

        //########## InsertChildAction2 ##########

        @Override
        protected MutableTreeNode createChildNode(final MutableTreeNode parentNode)
        {
            return createSimplePropertyNode(parentNode);
        }
    }

    protected class InsertListPropertyAction extends InsertChildAction2
    {
        public InsertListPropertyAction(final JTree tree, final TreePath tp)
        {
            super("insertListProperty", tree, tp);
        }

        //########## InsertChildAction2 ##########

        @Override
        protected MutableTreeNode createChildNode(final MutableTreeNode parentNode)
        {
            return createListPropertyNode(parentNode);
        }
    }

    protected class InsertPropertyFromFileAction extends InsertChildFromFileAction2
    {
        public InsertPropertyFromFileAction(final JTree tree, final TreePath tp)
        {
            super("insertPropertyFromFile", tree, tp);
        }
    }

    protected class MovePropertyUpAction extends MoveChildAction
    {
        public MovePropertyUpAction(final JTree tree, final TreePath tp)
        {
            // Moves a property up one place, wrapping from the top to the bottom.
            super("movePropertyUp", tree, tp, -1);
        }
    }

    protected class MovePropertyDownAction extends MoveChildAction
    {
        public MovePropertyDownAction(final JTree tree, final TreePath tp)
        {
            super("movePropertyDown", tree, tp, +1);
        }
    }

    //########## Library Package Node ##########

    protected String enterLibraryPackageName(final String oldName)
    {
        // Library package names follow the same rule as domain package names.
        return enterNodeName("libraryPackageNameDialog.message", oldName, QUALIFIED_IDENTIFIER_OR_ASTERISK);
    }

    protected MutableTreeNode createLibraryPackageNode(final MutableTreeNode libraryNode)
    {
        // Like domain packages, the prompt starts from the project's package name.
        final String packageName = enterLibraryPackageName(this.env.getProject().getPackageName());

        return packageName == null ? null : TreeUtilities.createTreeNode(UserObjects.createLibraryPackageInfo(packageName));
    }

    //########## Library Package Actions ##########

    protected class AddLibraryPackageAction extends AddChildAction
    {
        public AddLibraryPackageAction(final JTree tree, final TreePath tp)
        {
            super("addLibraryPackage", tree, tp);
        }

        //########## AddChildAction ##########

        @Override
        protected MutableTreeNode createChildNode(final MutableTreeNode parentNode)
        {
            return createLibraryPackageNode(parentNode);
        }
    }

    protected class AddLibraryPackageFromFileAction extends AddChildFromFileAction
    {
        public AddLibraryPackageFromFileAction(final JTree tree, final TreePath tp)
        {
            super("addLibraryPackageFromFile", tree, tp);
        }
    }

    protected class RemoveAllLibraryPackagesAction extends RemoveAllChildrenAction
    {
        public RemoveAllLibraryPackagesAction(final JTree tree, final TreePath tp)
        {
            super("removeAllLibraryPackages", tree, tp);
        }
    }

    protected class RenameLibraryPackageAction extends RenameChildAction
    {
        public RenameLibraryPackageAction(final JTree tree, final TreePath tp)
        {
            super("renameLibraryPackage", tree, tp);
        }

        //########## RenameChildAction ##########

        @Override
        protected String enterChildName(final String oldName)
        {
            // A library package rename keeps the default no-op reference hook, unlike the domain
            // package rename.
            return enterLibraryPackageName(oldName);
        }
    }

    protected class RemoveLibraryPackageAction extends RemoveChildAction
    {
        public RemoveLibraryPackageAction(final JTree tree, final TreePath tp)
        {
            super("removeLibraryPackage", tree, tp);
        }
    }

    protected class ExportLibraryPackageAction extends ExportChildAction
    {
        public ExportLibraryPackageAction(final JTree tree, final TreePath tp)
        {
            super("exportLibraryPackage", tree, tp);
        }
    }

    //########## Class Node ##########

    protected String enterClassName(final String oldName)
    {
        // Class names must be plain identifiers.
        return enterNodeName("classNameDialog.message", oldName, IDENTIFIER);
    }

    protected MutableTreeNode createClassNode(final MutableTreeNode packageNode)
    {
        final String className = enterClassName(null);

        return className == null ? null : TreeUtilities.createTreeNode(UserObjects.createClassInfo(className));
    }

    //########## Class Actions ##########

    protected class AddClassAction extends AddChildAction
    {
        public AddClassAction(final JTree tree, final TreePath tp)
        {
            super("addClass", tree, tp);
        }

        //########## AddChildAction ##########

        @Override
        protected MutableTreeNode createChildNode(final MutableTreeNode parentNode)
        {
            return createClassNode(parentNode);
        }
    }

    protected class AddClassFromFileAction extends AddChildFromFileAction
    {
        public AddClassFromFileAction(final JTree tree, final TreePath tp)
        {
            super("addClassFromFile", tree, tp);
        }
    }

    protected class RemoveAllClassesAction extends RemoveAllChildrenAction
    {
        public RemoveAllClassesAction(final JTree tree, final TreePath tp)
        {
            super("removeAllClasses", tree, tp);
        }
    }

    protected class RenameClassAction extends RenameChildAction
    {
        public RenameClassAction(final JTree tree, final TreePath tp)
        {
            super("renameClass", tree, tp);
        }

        //########## RenameChildAction ##########

        @Override
        protected String enterChildName(final String oldName)
        {
            return enterClassName(oldName);
        }
    }

    protected class RemoveClassAction extends RemoveChildAction
    {
        public RemoveClassAction(final JTree tree, final TreePath tp)
        {
            super("removeClass", tree, tp);
        }
    }

    protected class ExportClassAction extends ExportChildAction
    {
        public ExportClassAction(final JTree tree, final TreePath tp)
        {
            super("exportClass", tree, tp);
        }
    }

    //########## Dump Action ##########

    protected class DumpAction extends TreeAction
    {
        /**
         * Prints the clicked path's user object to standard output, as text built by its toString.
         */
        public DumpAction(final JTree tree, final TreePath tp)
        {
            super("dump", tree, tp);
        }

        //########## AbstractAction ##########

        @Override
        public void actionPerformed(final ActionEvent e)
        {
            System.out.println("> " + TreeUtilities.getUserObject(this.tp));
        }
    }

    /**
     * Generates source for the single clicked node. saveAs asks for a target file even when a
     * source path is configured.
     */
    protected abstract class GenerateAction extends TreeAction
    {
        protected final boolean saveAs;

        public GenerateAction(final String prefix, final JTree tree, final TreePath tp, final boolean saveAs)
        {
            super(prefix, tree, tp);
            this.saveAs = saveAs;
        }

        //########## AbstractAction ##########

        @Override
        public void actionPerformed(final ActionEvent e)
        {
            // Wraps the clicked node in a one-element array, so generateObjects takes its
            // single-node branch for existing files.
            generateObjects(new TreeNode[] {(TreeNode)this.tp.getLastPathComponent()}, this.saveAs);
        }
    }

    /**
     * Generates the children, or with grandChildren the grandchildren, of the clicked node. The
     * user first picks from the candidates, and saveAs is always false on this path.
     */
    protected abstract class GenerateChildrenAction extends GenerateAction
    {
        protected final boolean grandChildren;

        public GenerateChildrenAction(final String prefix, final JTree tree, final TreePath tp, final boolean grandChildren)
        {
            super(prefix, tree, tp, false);
            this.grandChildren = grandChildren;
        }

        //########## AbstractAction ##########

        @Override
        public void actionPerformed(final ActionEvent e)
        {
            final TreeNode treeNode = (TreeNode)this.tp.getLastPathComponent();
            final List<TreeNode> nodes = new ArrayList<TreeNode>();

            // Two levels down, for example from a package group node through its packages to their
            // beans or classes.
            if (this.grandChildren)
            {
                for (int i = 0; i < treeNode.getChildCount(); i++)
                {
                    final TreeNode childNode = treeNode.getChildAt(i);
                    for (int j = 0; j < childNode.getChildCount(); j++)
                        nodes.add(childNode.getChildAt(j));
                }
            }
            else
            {
                for (int i = 0; i < treeNode.getChildCount(); i++)
                    nodes.add(treeNode.getChildAt(i));
            }

            // The subclass supplies the message key for the selection dialog.
            generateSelectedObjects(nodes, getMessageKey());
        }

        protected abstract String getMessageKey();
    }

    //########## Generate Objects Action ##########

    /**
     * Wraps a node for the selection dialog; shown as "parentText.nodeText".
     */
    private static class NodeWrapper
    {
        /**
         * Held for unwrapping after the selection dialog returns the chosen wrappers.
         */
        public TreeNode node;

        public NodeWrapper(final TreeNode node)
        {
            this.node = node;
        }

        @Override
        public String toString()
        {
            // For a node Customer under a package node pkg.model the text reads
            // pkg.model.Customer. The node must have a parent.
            return TreeUtilities.getUserObject(this.node.getParent()).getText() + "." + TreeUtilities.getUserObject(this.node).getText();
        }
    }

    /**
     * Lets the user choose among the given nodes and generates the chosen ones.
     *
     * @param nodes
     * @param messageKey
     */
    protected void generateSelectedObjects(final List<TreeNode> nodes, final String messageKey)
    {
        // Every candidate is wrapped so the selection list shows parent-qualified names.
        final Object[] wrappers = new Object[nodes.size()];
        for (int i = 0; i < wrappers.length; i++)
            wrappers[i] = new NodeWrapper(nodes.get(i));

        // The same array is passed as both the values and the selected values, so every candidate
        // starts out selected and the user deselects what to skip.
        final Object[] selectedWrappers =
            GeneratorUtilities.showSelectionDialog(this.env.getParentFrame(),
                    i18n(),
                    messageKey,
                    wrappers, // values
                    wrappers, // selectedValues
                    ListSelectionModel.MULTIPLE_INTERVAL_SELECTION,
                    true);

        // A null result means the dialog was cancelled, and nothing is generated.
        if (selectedWrappers == null)
            return;

        final TreeNode[] selectedNodes = new TreeNode[selectedWrappers.length];
        for (int i = 0; i < selectedWrappers.length; i++)
            selectedNodes[i] = ((NodeWrapper)selectedWrappers[i]).node;

        // Selected nodes are generated without forced save-as. Files go under the source path when
        // one is configured.
        generateObjects(selectedNodes, false);
    }

    /**
     * Generates one Java file per node, in order. The target is the source path plus the package
     * folder, or a save dialog when saveAs is set or no source path exists. Overwrite prompts and
     * their answers carry across the loop through answer. A directory that cannot be created, a No
     * in single-node mode or a Cancel stops the rest of the run.
     */
    protected void generateObjects(final TreeNode[] treeNodes, boolean saveAs)
    {
        // When no source path is configured, each node falls into the branch that forces saveAs,
        // and the parameter stays true for all later nodes too.
        final String sourcePath = GeneratorUtilities.getSourcePath();
        Object[] options = null;
        // Remembers the last overwrite choice across iterations, so Yes to all and No to all can
        // skip later prompts. It starts at -1, which means "not asked yet".
        int answer = -1;

        for (final TreeNode treeNode : treeNodes)
        {
            final UserObject userObject = TreeUtilities.getUserObject(treeNode);
            final String fileName;
            // Table nodes take their file name from the className setting, while other nodes use
            // their display text. A table with className CustomerRow gives CustomerRow.java.
            if (userObject.getID() == UserObjects.TABLE_ID)
                fileName = userObject.getSettings().get("className") + ".java";
            else
                fileName = userObject.getText() + ".java";

            File file;
            if (sourcePath != null)
            {
                file = new File(sourcePath);
                // The package comes from the parent node's text. Dots become directory separators,
                // so a.b gives a/b below the source path.
                final String packageName = TreeUtilities.getUserObject(treeNode.getParent()).getText();
                // An asterisk package writes straight into the source path with no subfolder.
                if (!"*".equals(packageName))
                    file = new File(file, packageName.replace('.', '/'));

                // A missing folder is created with all its parents. If that fails, the error is
                // shown and the whole run stops, including the remaining nodes.
                if (!file.exists() && !file.mkdirs())
                {
                    JOptionPane.showMessageDialog(this.env.getParentFrame(),
                            i18n().getMessage("createDirectoryErrorDialog.message", file),
                            i18n().getString("errorDialog.title"),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                file = new File(file, fileName);
            }
            else
            {
                file = new File(fileName);
                // Without a configured source path the user must pick each target, starting from a
                // bare file name in the working directory.
                saveAs = true;
            }

            // Class nodes go to the class generator; every other node kind goes to the bean
            // generator and uses the bean dialog title.
            final boolean generateClass = userObject.getID() == UserObjects.CLASS_ID;
            final String title = i18n().getString(generateClass ? "generateClassDialog.title" : "generateBeanDialog.title");

            if (saveAs)
            {
                file =
                    GeneratorUtilities.showFileDialog(this.env.getParentFrame(),
                            title,
                            JFileChooser.SAVE_DIALOG,
                            file);

                // Cancelling the save dialog skips only this node, and the loop continues.
                if (file == null)
                    continue; // with next node
            }
            else if (file.exists())
            {
                // A single node gets a plain Yes/No overwrite prompt, where anything but Yes ends
                // the run.
                if (treeNodes.length == 1)
                {
                    answer = JOptionPane.showConfirmDialog(this.env.getParentFrame(),
                            getFileAlreadyExistsMessage(file),
                            title,
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE);

                    if (answer != JOptionPane.YES_OPTION)
                        return;
                }
                else
                {
                    // answers are indices into options: 0 yes, 1 yes to all, 2 no, 3 no to all, 4 cancel
                    if (answer != 1 && answer != 3)
                    {
                        // The five-button option list is built once, on the first conflict, and
                        // reused for later prompts.
                        if (options == null)
                        {
                            options = new Object[] {
                                    UIManager.getString("OptionPane.yesButtonText"),
                                    i18n().getString("yesToAllButton.label"),
                                    UIManager.getString("OptionPane.noButtonText"),
                                    i18n().getString("noToAllButton.label"),
                                    UIManager.getString("OptionPane.cancelButtonText")};
                        }
                        // The returned index points into options. -1 means the dialog was closed.
                        answer = JOptionPane.showOptionDialog(this.env.getParentFrame(),
                                getFileAlreadyExistsMessage(file),
                                title,
                                JOptionPane.DEFAULT_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                options,
                                options[0]); // default
                        // Closing the dialog (-1) or choosing Cancel (4) ends the whole run.
                        if (answer < 0 || answer > 3)
                            return;
                    }
                    // Only Yes (0) or Yes to all (1) overwrites. No (2) or No to all (3) skips
                    // this node. After No to all, later existing files are skipped without a
                    // prompt, while files that do not exist yet are still generated.
                    if (answer != 0 && answer != 1)
                        continue; // with next node
                }
            }
            final OutputChannel outputChannel = this.env.getOutputChannel(); //TODO ensure visibility ???

            // Each file gets a start line and, through the finally block, an outcome line on the
            // output channel.
            outputChannel.println("Generating \"" + file.getPath() + "\" ...");

            // Stays false unless the generator returns normally, so the finally line reports "not
            // generated" for every exception, including ones that propagate.
            boolean success = false;
            try
            {
                if (generateClass)
                    ClassGenerator.generateClass(this.env.getProject(), treeNode, file, outputChannel);
                else
                    BeanGenerator.generateBean(this.env.getProject(), treeNode, file, outputChannel);

                success = true;
            }
            catch (final IOException ex)
            {
                AWTExceptionHandler.showExceptionDialog(this.env.getParentFrame(), ex);
            }
            catch (final IllegalStateException ex)
            {
                // Errors from the generator's state checks are shown in a dialog and also echoed
                // to the output channel, unlike I/O errors.
                AWTExceptionHandler.showExceptionDialog(this.env.getParentFrame(), ex);
                outputChannel.println(ex.getMessage());
            }
            finally
            {
                outputChannel.println(success ? "File generated." : "File not generated.");
            }
        }
    }

    /**
     * Uses the Swing resource bundle's file-exists pattern, with the file as its first format
     * argument.
     */
    private static String getFileAlreadyExistsMessage(final File file)
    {
        final String pattern = SwingResources.getBundle().getString("fileChooser.alreadyExistsMessage");

        return MessageFormat.format(pattern, file);
    }

    /**
     * Collects the nodes affected by a table or bean, then lets the user pick which to generate. A
     * table leads to the beans that refer to it, and each bean leads to the classes that refer to
     * it. Other node kinds give an empty candidate list.
     */
    protected class GenerateObjectsAction extends TreeAction
    {
        public GenerateObjectsAction(final JTree tree, final TreePath tp)
        {
            super("generateObjects", tree, tp);
        }

        //########## AbstractAction ##########

        @Override
        public void actionPerformed(final ActionEvent e)
        {
            TreeNode treeNode = (TreeNode)this.tp.getLastPathComponent();
            UserObject userObject = TreeUtilities.getUserObject(treeNode);
            final List<TreeNode> dependentNodes = new ArrayList<TreeNode>();

            // Step 1: find Bean nodes that depend on the selected node

            if (userObject.getID() == UserObjects.TABLE_ID)
            {
                // Table references are matched on the parent connection's display text together
                // with the table text.
                final String connectionName = TreeUtilities.getUserObject(treeNode.getParent()).getText();

                findDependentBeanNodes(dependentNodes,
                        TreeManager.this.env.getProject().getDomainNode(),
                        connectionName,
                        userObject.getText());
            }
            else if (userObject.getID() == UserObjects.BEAN_ID)
                dependentNodes.add(treeNode);

            // Step 2: find Class nodes that depend on the Bean node

            for (int i = 0; i < dependentNodes.size(); i++) //TODO: careful ArrayList while iterate
            {
                // size() is read again on each pass, so nodes appended during the loop are also
                // processed as sources for further class searches.
                treeNode = dependentNodes.get(i);
                userObject = TreeUtilities.getUserObject(treeNode);

                // Each list entry is looked up by its parent's text as package and its own text as
                // name, matched against class references in the library subtree.
                final String packageName = TreeUtilities.getUserObject(treeNode.getParent()).getText();
                findDependentClassNodes(dependentNodes,
                        TreeManager.this.env.getProject().getLibraryNode(),
                        packageName,
                        userObject.getText());
            }

            // Step 3: pop up dialog and let user select all nodes

            generateSelectedObjects(dependentNodes, "generateObjectsDialog.message");
        }
    }

    /**
     * Adds every bean node below the given node whose meta data refers
     * to the given connection and table.
     *
     * @param list
     * @param node
     * @param connectionName
     * @param tableName
     */
    private static void findDependentBeanNodes(final List<TreeNode> list, final TreeNode node, final String connectionName, final String tableName)
    {
        final UserObject userObject = TreeUtilities.getUserObject(node);

        // The search stops at a bean node and does not look below it. Bean nodes are expected to
        // carry a metadata map, since it is read here without a null check.
        if (userObject.getID() == UserObjects.BEAN_ID)
        {
            final Map<String, Object> metaData = userObject.getMetaData();

            // Both the connection and the table must match. equals on the given names treats
            // missing references as no match.
            if (connectionName.equals(metaData.get("CONNECTION_REF"))
             && tableName.equals(metaData.get("TABLE_REF")))
                addUnique(list, node);
        }
        else
        {
            // Nodes other than beans are only containers for this search, so all their children
            // are searched.
            for (int i = 0; i < node.getChildCount(); i++)
                findDependentBeanNodes(list, node.getChildAt(i), connectionName, tableName);
        }
    }

    /**
     * Adds every class node below the given node whose search, hit, work
     * or argument references point to the given bean.
     *
     * @param list
     * @param node
     * @param packageName
     * @param beanName
     */
    private static void findDependentClassNodes(final List<TreeNode> list, final TreeNode node, final String packageName, final String beanName)
    {
        final UserObject userObject = TreeUtilities.getUserObject(node);

        // The search stops at class nodes. As with beans, a class node's metadata map is read
        // without a null check.
        if (userObject.getID() == UserObjects.CLASS_ID)
        {
            final Map<String, Object> metaData = userObject.getMetaData();

            // A class depends on the bean when any one of the search, hit or work slots names both
            // its package and its name.
            if ((packageName.equals(metaData.get("SEARCH_PACKAGE_REF"))
          && beanName.equals(metaData.get("SEARCH_BEAN_REF")))
             || (packageName.equals(metaData.get("HIT_PACKAGE_REF"))
          && beanName.equals(metaData.get("HIT_BEAN_REF")))
             || (packageName.equals(metaData.get("WORK_PACKAGE_REF"))
          && beanName.equals(metaData.get("WORK_BEAN_REF"))))
            {
                addUnique(list, node);
            }
            else
            {
                // Argument slots 1 through ARG_COUNT are checked only when no named slot matched.
                final int argCount = MapUtilities.intValue(metaData, "ARG_COUNT", 0);

                for (int k = 1; k <= argCount; k++)
                {
                    if (packageName.equals(metaData.get("ARG_PACKAGE_REF_" + k))
                     && beanName.equals(metaData.get("ARG_BEAN_REF_" + k)))
                    {
                        addUnique(list, node);
                        // One matching argument is enough to add the class, so the rest are not
                        // examined.
                        break;
                    }
                }
            }
        }
        else
        {
            for (int i = 0; i < node.getChildCount(); i++)
                findDependentClassNodes(list, node.getChildAt(i), packageName, beanName);
        }
    }

    /**
     * Keeps the first-found order and drops repeats using equals. Each check is a linear scan of
     * the list.
     */
    private static <E> void addUnique(final List<E> list, final E obj)
    {
        if (!list.contains(obj))
            list.add(obj);
    }
}
