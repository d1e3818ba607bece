package de.dortaren.sf.extras.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

/**
 * Application main window, having extra functionalities to support an application's lifecycle.
 */
public class DefaultFrame
    extends JFrame {
    /**
     * When null, closing via the title bar does nothing, since the frame is set to
     * DO_NOTHING_ON_CLOSE.
     */
    private Action defaultCloseAction;

    private Component initialComponent;

    /**
     * Creates a {@link DefaultFrame}; instance can, and should, then be customized.
     *
     * @param title frame's title or <tt>null</tt> if none.
     */
    public DefaultFrame (String title) {
        // Close handling is installed at construction, so a frame without a close action cannot be
        // closed from its title bar.
        super(title);
        initWindowClosing();
    }

    /**
     * Sets the specified icon as the icon image of this Frame.
     *
     * @param imageIcon icon to be used rather than Swing's default icon; <tt>null</tt> for none.
     * @see java.awt.Window#setIconImage(java.awt.Image)
     */
    public void setImageIcon (ImageIcon imageIcon) {
        // A null icon clears the icon image instead of throwing.
        setIconImage(imageIcon != null ? imageIcon.getImage() : null);
    }

    /**
     * Convenience method for sizing the window according to a specific aspect ratio; the new size is
     * <tt>w</tt> by <tt>h</tt> multiplied by the larger of the integer factors by which the current
     * width and height contain them.
     *
     * @param w horizontal part of the aspect ratio.
     * @param h vertical part of the aspect ratio.
     */
    public void setAspectRatio (int w, int h) {
        // Integer divisions; the larger factor wins. Example: 1280 x 600 at 16:9 gives max(80, 66)
        // = 80, so the size becomes 1280 x 720. A zero w or h throws ArithmeticException.
        int scale = Math.max(getWidth() / w, getHeight() / h);
        setSize(w * scale, h * scale);
    }

    /**
     * Convenience method for locating this window; it is centered on its parent, or on the screen if there
     * is none; if the parent is <tt>null</tt> or not showing, the window is moved up slightly.
     */
    public void locate () {
        // A frame has no owner, so this is normally null and the frame is centered on the screen,
        // then raised.
        Component parent = getParent();
        setLocationRelativeTo(parent); // center on parent comp
        if (parent == null || !parent.isShowing()) {
            // Keeps 90% of the vertical position, rounded down; for example, y = 200 becomes 180.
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
        // The Action serves as its own action-map key, so several keystrokes bound to it share one
        // entry.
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
        // Removing the action-map entry also disables the action for any other keystroke still
        // mapped to it.
        getRootPane().getInputMap(condition).remove(keyStroke);
        getRootPane().getActionMap().remove(command);
    }

    /**
     * Specifies the <tt>Action</tt> to be executed when user tries to close this window e.g. via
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
     * Gets the default close action for this window.
     *
     * @see #setDefaultCloseAction(Action)
     *
     * @return default close action; <tt>null</tt> if none.
     */
    public Action getDefaultCloseAction () {
        return defaultCloseAction;
    }

    // --- Window Closing stuff ---------------------------------
    /**
     * Executes the window's default close operation, i.e. the action set via {@link
     * #setDefaultCloseAction(Action)}, if any and enabled; can also be triggered programmatically.
     */
    protected void doDefaultCloseAction () {
        if (defaultCloseAction != null && defaultCloseAction.isEnabled()) {
            // The event source is this frame with command "windowClosing", whether triggered by
            // the window or called directly.
            defaultCloseAction.actionPerformed(new ActionEvent(this,
                    ActionEvent.ACTION_FIRST,
                    "windowClosing"));
        }
    }

    /**
     * Only runs the close action. Exiting, hiding or disposing the frame is left to that action.
     */
    private class WindowClosingHandler
        extends WindowAdapter {
        /**
         * Invoked when the user attempts to close the window from the window's system menu.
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
     * which triggers a window's default close operation, as configured by {@link
     * #setDefaultCloseAction(Action)}.
     *
     * @see #setDefaultCloseAction(Action)
     */
    protected void initWindowClosing () {
        // prevents auto-dispose; we can then do it manually
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // With DO_NOTHING_ON_CLOSE, this handler is the only reaction to a title-bar close.
        addWindowListener(new WindowClosingHandler());
    }

    // --- Initial Component stuff ---------------------------
    /**
     * Specifies the initial component to gain focus when this window is opened.
     *
     * @see #getInitialComponent()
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
                // A disabled component cannot take focus, so focus goes to the next component in
                // traversal order.
                initialComponent.transferFocus(); // not enabled; move on
            }
        }
    }

    /**
     * Removes itself after the first windowOpened, so the initial component is focused once per
     * listener.
     */
    private class WindowOpenedHandler
        extends WindowAdapter {
        /**
         * Invoked when a window has been opened.
         *
         * @param we event triggered when the window appeared.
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
        // Runs whenever the frame becomes displayable again, adding a new one-shot focus listener
        // each time.
        super.addNotify();
        // focuses the initial component once the window opens
        addWindowListener(new WindowOpenedHandler());
    }
}
