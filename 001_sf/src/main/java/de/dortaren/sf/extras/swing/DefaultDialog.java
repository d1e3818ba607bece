package de.dortaren.sf.extras.swing;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Dialog with extra functionalities to support a popup's lifecycle.
 */
public class DefaultDialog
    extends JDialog {
    /**
     * When null, closing via the title bar does nothing, because initWindowClosing disables the
     * automatic close operation.
     */
    private Action defaultCloseAction;

    private Component initialComponent;

    /**
     * Creates a {@link DefaultDialog}; instance can, and should, then be customized.
     *
     * @param owner owner of this dialog or <tt>null</tt> if none.
     * @param title dialog's title or <tt>null</tt> if none.
     * @param modal set to <tt>true</tt> for modal dialog.
     */
    public DefaultDialog (Frame owner, String title, boolean modal) {
        // Close handling is set up in every constructor, so each instance ignores title-bar closes
        // unless an action is set.
        super(owner, title, modal);
        initWindowClosing();
    }

    /**
     * Creates a {@link DefaultDialog}; instance can, and should, then be customized.
     *
     * @param owner owner of this dialog or <tt>null</tt> if none.
     * @param title dialog's title or <tt>null</tt> if none.
     * @param modal set to <tt>true</tt> for modal dialog.
     */
    public DefaultDialog (Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
        initWindowClosing();
    }

    /**
     * Convenience method for sizing the dialog according to a specific aspect ratio; the new size is
     * <tt>w</tt> by <tt>h</tt> multiplied by the larger of the integer factors by which the current
     * width and height contain them.
     *
     * @param w horizontal part of the aspect ratio.
     * @param h vertical part of the aspect ratio.
     */
    public void setAspectRatio (int w, int h) {
        // Both divisions are integer divisions, and the larger factor wins. Example: 1000 x 700 at
        // 4:3 gives max(250, 233) = 250, so the size becomes 1000 x 750. A zero w or h throws
        // ArithmeticException. A window smaller than w x h gets scale 0 and size 0 x 0.
        int scale = Math.max(getWidth() / w, getHeight() / h);
        setSize(w * scale, h * scale);
    }

    /**
     * Convenience method for locating this dialog; it is centered on its parent, or on the screen if there
     * is none; if the parent is <code>null</code> or not showing, the dialog is moved up slightly.
     */
    public void locate () {
        Component parent = getParent();
        // With a null parent, setLocationRelativeTo centers the dialog on the screen.
        setLocationRelativeTo(parent); // center on parent comp
        if (parent == null || !parent.isShowing()) {
            // Keeps 90% of the vertical position, rounded down; for example, y = 300 becomes 270.
            setLocation(getX(), (9 * getY()) / 10);
        }
    }

    /**
     * Associates some keystroke with an {@link Action} to handle it.
     *
     * @param keyStroke key to be associated with the command.
     * @param action command to be executed when key is pressed.
     */
    public void registerAction (KeyStroke keyStroke, Action action) {
        int condition = JComponent.WHEN_IN_FOCUSED_WINDOW;
        // The Action itself is the action-map key, so no separate command name is needed. Binding
        // one action to several keystrokes shares a single action-map entry.
        Object command = action;
        getRootPane().getInputMap(condition).put(keyStroke, command);
        getRootPane().getActionMap().put(command, action);
    }

    /**
     * Removes the association of some specific keystroke with an action to handle it.
     *
     * @param keyStroke key to be associated with the command.
     * @param action command to be executed when key is pressed.
     */
    public void unregisterAction (KeyStroke keyStroke, Action action) {
        int condition = JComponent.WHEN_IN_FOCUSED_WINDOW;
        Object command = action;
        // The action-map entry is keyed by the action. After this call, other keystrokes still
        // bound to the same action no longer trigger it.
        getRootPane().getInputMap(condition).remove(keyStroke);
        getRootPane().getActionMap().remove(command);
    }

    /**
     * Specifies the <tt>Action</tt> to be executed when user tries to close the dialog e.g. via
     * the "x" button on its title bar (commonly called "default close operation").
     * <p>
     * The <tt>Action</tt> is only executed while it is enabled.
     * <p>
     * ESC events can be accommodated by registering this <tt>Action</tt> to handle them.
     *
     * @param action <tt>Action</tt> to be executed; <tt>null</tt> if none.
     *
     * @see #registerAction(KeyStroke, Action)
     * @see #unregisterAction(KeyStroke, Action)
     */
    public void setDefaultCloseAction (Action action) {
        defaultCloseAction = action;
    }

    /**
     * Gets the default close action for this dialog.
     *
     * @return default close action; <tt>null</tt> if none.
     * @see #setDefaultCloseAction(Action)
     */
    public Action getDefaultCloseAction () {
        return defaultCloseAction;
    }

    // --- Window Closing stuff ---------------------------------
    /**
     * Executes the dialog's default close operation, i.e. the action set via {@link
     * #setDefaultCloseAction(Action)}, if any and enabled; can also be triggered programmatically.
     */
    protected void doDefaultCloseAction () {
        if (defaultCloseAction != null && defaultCloseAction.isEnabled()) {
            // The source is this dialog and the command is "windowClosing". This holds both for
            // title-bar closes and for direct calls.
            defaultCloseAction.actionPerformed(new ActionEvent(this,
                    ActionEvent.ACTION_FIRST,
                    "windowClosing"));
        }
    }

    /**
     * This only runs the close action. Hiding or disposing the dialog is up to that action.
     */
    private class WindowClosingHandler
        extends WindowAdapter {
        /**
         * Invoked when the user attempts to close the window from the window's
         * system menu.
         *
         * @param we event intercepted for default close operation.
         */
        @Override
        public void windowClosing (WindowEvent we) {
            doDefaultCloseAction();
        }
    }

    /**
     * Initialises <tt>WINDOW_CLOSING</tt> event handling by adding a <tt>WindowListener</tt>
     * which triggers a dialog's default close operation, as configured by {@link
     * #setDefaultCloseAction(Action)}.
     *
     * @see #setDefaultCloseAction(Action)
     */
    protected void initWindowClosing () {
        // prevents auto-dispose; we can then do it manually
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // Combined with DO_NOTHING_ON_CLOSE, this handler is the only reaction to a title-bar
        // close.
        addWindowListener(new WindowClosingHandler());
    }

    // --- Initial Component stuff ---------------------------
    /**
     * Specifies the initial component to gain focus when this dialog is opened.
     *
     * @param component the initial component to be focused.
     */
    public void setInitialComponent (Component component) {
        initialComponent = component;
    }

    /**
     * Gets the initial component to be focused while opening.
     *
     * @return the component which should be focused when this window is opened;
     * <tt>null</tt> if none.
     *
     * @see #setInitialComponent(Component)
     */
    public Component getInitialComponent () {
        return initialComponent;
    }

    /**
     * Requests focus on initial component; if it is not enabled, transfers focus to the next component.
     *
     * @see #setInitialComponent(Component)
     */
    protected void selectInitialComponent () {
        if (initialComponent != null) {
            if (initialComponent.isEnabled()) {
                initialComponent.requestFocus();
            } else {
                // transferFocus passes focus to the next component in the focus traversal order
                // after the disabled one.
                initialComponent.transferFocus(); // not enabled; move on
            }
        }
    }

    /**
     * One-shot listener: it focuses the initial component on the first open after being added,
     * then removes itself.
     */
    private class WindowOpenedHandler
        extends WindowAdapter {
        /**
         * Invoked when a window has been opened.
         *
         * @param we event triggered when the dialog appeared.
         */
        @Override
        public void windowOpened (WindowEvent we) {
            selectInitialComponent();
            // remove listener after first and only time done
            removeWindowListener(this);
        }
    }

    @Override
    public void addNotify () {
        // addNotify runs each time the dialog becomes displayable, so every display cycle gets a
        // fresh one-shot focus listener.
        super.addNotify();
        // focuses the initial component once the window opens
        addWindowListener(new WindowOpenedHandler());
    }
}
