package de.dortaren.sf.framework.interaction;

import de.dortaren.sf.framework.util.ArrayUtilities;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A interaction handler that takes a specified tabbed pane as a parent component.
 * 
 * <p>To use this class, simply register instances for form or table components with the 
 * {@link InteractionHandlers#registerHandler} method.</p>
 * 
 * 
 * 
 */
public class TabbedPaneInteractionHandler implements InteractionHandler {

    /**
     * The parent component.
     * Non-modal custom dialogs are shown as tabs next to this component.
     */
    private Component parentComponent;

    /**
     * The modal interaction handler.
     * This is shared among all instances of this class.
     */
    private static InteractionHandler modalHandler;

    /**
     * Creates a new interaction handler for a specified parent component.
     * 
     * @param parentComponent the parent component; this might be <code>null</code>
     */
    public TabbedPaneInteractionHandler(Component parentComponent) {
        this.parentComponent = parentComponent;
    }

    /**
     * Sets the modal handler.
     * 
     * @param handler the handler
     */
    public static void setModalHandler(InteractionHandler handler) {
        modalHandler = handler;
    }

    /**
     * Returns the modal handler. If the handler has not been set with the {@link #setModalHandler} method, it 
     * will be initialized to a default value of {@link DialogInteractionHandler} (with no parent component).
     * 
     * @return the modal handler
     */
    public static InteractionHandler getModalHandler() {
        // Created lazily, so setModalHandler(null) makes the next call create a fresh default. The
        // handler is static, so changing it affects every instance.
        if (modalHandler == null)
            modalHandler = new DialogInteractionHandler(null); 
        return modalHandler;
    }

    /**
     * Shows a confirm dialog by delegating to the modal handler.
     * @see de.dortaren.sf.framework.interaction.InteractionHandler#showConfirmDialog(java.lang.Object)
     */
    public int showConfirmDialog(Object message) {
        return getModalHandler().showConfirmDialog(message);
    }

    /**
     * Shows a confirm dialog by delegating to the modal handler.
     * @see de.dortaren.sf.framework.interaction.InteractionHandler#showConfirmDialog(java.lang.Object, java.lang.String, int)
     */
    public int showConfirmDialog(Object message, String title, int optionType) {
        return getModalHandler().showConfirmDialog(message, title, optionType);
    }

    /**
     * Shows a confirm dialog by delegating to the modal handler.
     * @see de.dortaren.sf.framework.interaction.InteractionHandler#showConfirmDialog(java.lang.Object, java.lang.String, int, int)
     */
    public int showConfirmDialog(Object message, String title, int optionType, int messageType) {
        return getModalHandler().showConfirmDialog(message, title, optionType, messageType);
    }

    /**
     * Shows a confirm dialog by delegating to the modal handler.
     * @see de.dortaren.sf.framework.interaction.InteractionHandler#showConfirmDialog(java.lang.Object, java.lang.String, int, int, javax.swing.Icon)
     */
    public int showConfirmDialog(Object message, String title, int optionType, int messageType, Icon icon) {
        return getModalHandler().showConfirmDialog(message, title, optionType, messageType, icon);
    }

    /**
     * Shows an input dialog by delegating to the modal handler.
     * @see de.dortaren.sf.framework.interaction.InteractionHandler#showInputDialog(java.lang.Object)
     */
    public String showInputDialog(Object message) {
        return getModalHandler().showInputDialog(message);
    }

    /**
     * Shows an input dialog by delegating to the modal handler.
     * @see de.dortaren.sf.framework.interaction.InteractionHandler#showInputDialog(java.lang.Object, java.lang.String, int)
     */
    public String showInputDialog(Object message, String title, int messageType) {
        return getModalHandler().showInputDialog(message, title, messageType);
    }

    /**
     * Shows an input dialog by delegating to the modal handler.
     * @see de.dortaren.sf.framework.interaction.InteractionHandler#showInputDialog(java.lang.Object, java.lang.String, int, javax.swing.Icon, java.lang.Object[], java.lang.Object)
     */
    public Object showInputDialog(Object message, String title, int messageType, Icon icon, Object[] selectionValues,
            Object initialSelectionValue) {
        return getModalHandler().showInputDialog(message, title, messageType, icon, selectionValues,
                initialSelectionValue);
    }

    /**
     * Shows a message dialog by delegating to the modal handler.
     * @see de.dortaren.sf.framework.interaction.InteractionHandler#showMessageDialog(java.lang.Object)
     */
    public void showMessageDialog(Object message) {
        getModalHandler().showMessageDialog(message);
    }

    /**
     * Shows a message dialog by delegating to the modal handler.
     * @see de.dortaren.sf.framework.interaction.InteractionHandler#showMessageDialog(java.lang.Object, java.lang.String, int)
     */
    public void showMessageDialog(Object message, String title, int messageType) {
        getModalHandler().showMessageDialog(message, title, messageType);
    }

    /**
     * Shows a message dialog by delegating to the modal handler.
     * @see de.dortaren.sf.framework.interaction.InteractionHandler#showMessageDialog(java.lang.Object, java.lang.String, int, javax.swing.Icon)
     */
    public void showMessageDialog(Object message, String title, int messageType, Icon icon) {
        getModalHandler().showMessageDialog(message, title, messageType, icon);
    }

    /**
     * Shows an option dialog by delegating to the modal handler.
     * @see de.dortaren.sf.framework.interaction.InteractionHandler#showOptionDialog(java.lang.Object, java.lang.String, int, int, javax.swing.Icon, java.lang.Object[], java.lang.Object)
     */
    public int showOptionDialog(Object message, String title, int optionType, int messageType, Icon icon,
            Object[] options, Object initialValue) {
        return getModalHandler().showOptionDialog(message, title, optionType, messageType, icon, options, initialValue);
    }

    /**
     * Shared mouse listener that offers a close popup menu on the tabs.
     */
    private static TabbedPaneCloseHandler CLOSE_HANDLER = new TabbedPaneCloseHandler();

    /**
     * Stateless and shared by all tabbed panes, since each event supplies its own pane;
     * showCustomFrame installs it at most once per pane.
     */
    private static class TabbedPaneCloseHandler extends MouseAdapter {
        
        
        /**
         * Popup triggers arrive on press on some platforms and on release on others, so both
         * events are checked.
         */
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                // Get the tab in which the click occurred
                JTabbedPane tp = (JTabbedPane) e.getComponent();
                // tabForCoordinate gives -1 when the click is not on a tab header.
                int index = tp.getUI().tabForCoordinate(tp, e.getX(), e.getY());
                if (index != -1) {
                    // Get the action that closes the tab
                    Action closeAction = (Action) ((JComponent) tp.getComponentAt(index)).getClientProperty("framework.closeAction");
                    if (closeAction != null) {
                        // Offer to close the tab by showing popup menu
                        JPopupMenu popupMenu = new JPopupMenu();
                        popupMenu.add(closeAction);
                        popupMenu.show(tp, e.getX(), e.getY());
                    }
                }
            }
        }
    }

    /**
     * Appends the view as a tab at the end of the nearest tabbed pane with no parent link, so
     * closing another tab never removes it; returns at once.
     */
    public static void showCustomFrame(Component parentComponent, CustomView view) {
        if (view.getExitTrigger() == null)
            throw new NullPointerException("the views exitTrigger must not be null");
        final JTabbedPane tabbedPane = getTabbedPaneForComponent(parentComponent);
        if (tabbedPane == null)
            throw new IllegalStateException("parentComponent must have a tabbed pane ancestor");

        // Get the view component
        final JComponent contentPane = view.getContentPane();

        // Add the tab to the tabbed pane
        tabbedPane.addTab(view.getTitle(), view.getImageIcon(), contentPane, null);
        tabbedPane.setSelectedComponent(contentPane);

        // Add a mouse adapter to show a popup
        if (ArrayUtilities.indexOf(tabbedPane.getMouseListeners(), CLOSE_HANDLER) == -1)
            tabbedPane.addMouseListener(CLOSE_HANDLER);
        // Stored on the tab component so the shared popup listener can find it; it only asks the
        // view to close, and the tab goes away when the exit trigger changes.
        contentPane.putClientProperty("framework.closeAction", new AbstractAction(UIManager.getString("InternalFrame.closeButtonToolTip")) {
                public void actionPerformed(ActionEvent evt) {
                    view.doDefaultCloseAction();
                }
            });
        
        InteractionHandler ih;
        view.setInteractionHandler(ih = new TabbedPaneInteractionHandler(contentPane));
        InteractionHandlers.registerHandler(contentPane, ih);

        view.getExitTrigger().addPropertyChangeListener(ExitTrigger.PROPERTYNAME_EXIT, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent pce) {
                removeFrom(tabbedPane, contentPane);
                tabbedPane.validate();
                ((ExitTrigger) pce.getSource()).removePropertyChangeListener(pce.getPropertyName(), this);
                InteractionHandlers.unregisterHandler(contentPane);
            }
        });

        // Select the initial component as soon as possible
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                view.selectInitialComponent();
            }
        });
    }

    public int showCustomDialog(CustomView view) {
    	return this.showCustomDialog(view, null);
    }
    
    public int showCustomDialog(CustomView view, Point offset) {
    	return this.showCustomDialog(view, offset, true);
    }
    
    
    /**
     * Modal dialogs go to the shared modal handler; non-modal ones open as a tab next to this
     * handler's parent, which must then be a tab component.
     */
    public int showCustomDialog(CustomView view, Point offset, boolean modal) {
    	if (modal) {
            return getModalHandler().showCustomDialog(view, offset, modal);
        }
        return showCustomDialog(this.parentComponent, view, offset);

    }
    
    
    /**
     * Returns right after the tab is shown, without waiting for the user, so the result is
     * whatever exit value the trigger holds at that moment; closing is handled later by the "exit"
     * listener.
     */
    public static int showCustomDialog(Component parentComponent, CustomView view, Point offset) {
        if (view.getExitTrigger() == null)
            throw new NullPointerException("the views exitTrigger must not be null");
        final JTabbedPane tabbedPane = getTabbedPaneForComponent(parentComponent);
        if (tabbedPane == null)
            throw new IllegalStateException("parentComponent must have a tabbed pane ancestor");
        // parentComponent must itself be one of the tabs, not just inside one, because its index
        // fixes where the new tab goes.
        final int index = indexOfComponent(tabbedPane, parentComponent);
        if (index == -1)
            throw new IllegalStateException("parentComponent must be a tab component");

        // Get the view component and link it to its parent tab
        final JComponent contentPane = view.getContentPane();
        // Linking the new tab as a child means closing the parent tab also removes it; the cast
        // requires parentComponent to be a JComponent. The new tab goes to index + 1: with the
        // parent at 2 it lands at 3, and later tabs shift right by one.
        addTo((JComponent) parentComponent, contentPane);
        
        // Add the tab to the tabbed pane, directly right of parent
        tabbedPane.insertTab(view.getTitle(), view.getImageIcon(), contentPane, null, index + 1);
        tabbedPane.setSelectedComponent(contentPane);

        // Add the close action
        contentPane.putClientProperty("framework.closeAction", new AbstractAction(UIManager.getString("InternalFrame.closeButtonToolTip")) {
                public void actionPerformed(ActionEvent evt) {
                    view.doDefaultCloseAction();
                }
            });
        
        InteractionHandler ih;
        // The view gets a handler parented on its own tab, so non-modal dialogs it opens appear as
        // nested tabs right of it.
        view.setInteractionHandler(ih = new TabbedPaneInteractionHandler(contentPane));
        InteractionHandlers.registerHandler(contentPane, ih);

        // Runs on any "exit" change: removes the tab and its nested tabs, then detaches itself so
        // a second change removes nothing, and only then drops the handler registration.
        view.getExitTrigger().addPropertyChangeListener(ExitTrigger.PROPERTYNAME_EXIT, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent pce) {
                removeFrom(tabbedPane, contentPane);
                tabbedPane.validate();
                ((ExitTrigger) pce.getSource()).removePropertyChangeListener(pce.getPropertyName(), this);
                InteractionHandlers.unregisterHandler(contentPane);
            }
        });

        // Select the initial component as soon as possible
        SwingUtilities.invokeLater(new Runnable() {
            // Deferred to the event queue so the initial component is selected only after the tab
            // has been added and selected.
            public void run() {
                view.selectInitialComponent();
            }
        });

        return view.getExitTrigger().getExit();
    }

    /**
     * Returns the first ancestor tabbed pane for the specified component.
     * 
     * @param parentComponent the parent component
     * 
     * @return the tabbed pane, or <code>null</code> if there is none
     */
    private static JTabbedPane getTabbedPaneForComponent(Component parentComponent) {
        // The start component itself counts; null when the chain of parents ends without a tabbed
        // pane.
        if (parentComponent == null)
            return null;
        if (parentComponent instanceof JTabbedPane)
            return (JTabbedPane) parentComponent;
        return getTabbedPaneForComponent(parentComponent.getParent());
    }

    private static int indexOfComponent(JTabbedPane tabbedPane, Component component) {
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            // Compares by identity, so only the exact tab component matches, not one nested inside
            // it.
            if (tabbedPane.getComponentAt(i) == component)
                return i;
        }
        return -1;
    }

    private static void addTo(JComponent parent, JComponent child) {
        List children = (List) parent.getClientProperty("framework.children");
        if (children == null) {
            children = new ArrayList();
            parent.putClientProperty("framework.children", children);
        }
        children.add(child);
        child.putClientProperty("framework.parent", parent);
    }
    
    /**
     * Closes a tab together with every tab nested under it, depth first. Example: if A opened B
     * and B opened C, removing A removes C, then B, then A. Each nested removal drops the child
     * from this component's list, so the loop walks a copy.
     */
    private static void removeFrom(JTabbedPane tabbedPane, JComponent comp) {
        List children = (List) comp.getClientProperty("framework.children");
        if (children != null) {
            // Iterate over a copy, since removing a child also removes it from this list
            List copy = new ArrayList(children);
            for (int i = 0; i < copy.size(); i++) {
                removeFrom(tabbedPane, (JComponent) copy.get(i));
            }
            comp.putClientProperty("framework.children", null);
        }
        JComponent parent = (JComponent) comp.getClientProperty("framework.parent");
        if (parent != null) {
            ((List) parent.getClientProperty("framework.children")).remove(comp);
        }
        tabbedPane.remove(comp);
    }
}
