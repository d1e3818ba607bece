package de.dortaren.sf.framework.interaction;

import de.dortaren.sf.framework.swing.LoginPane;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/**
 * A view that wraps a {@link de.dortaren.sf.framework.swing.LoginPane}.
 */
public class LoginPaneView extends AbstractCustomView {
    
    
    private LoginPane loginPane;
    private String title;
    
    /** The exit trigger to trigger this view to close. */
    private ExitTrigger exitTrigger;

    /** The component returned by {@link #getContentPane}. */
    private JPanel contentPane;

    /**
     * Creates a new LoginPaneView for the given login pane.
     * 
     * @param loginPane the login pane that will be wrapped by this view; this must not be <code>null</code>
     * @param title the title; if <code>null</code>, {@link #getTitle} will return the banner title of the login pane
     * 
     * @throws NullPointerException if loginPane is <code>null</code>
     */
    public LoginPaneView(LoginPane loginPane, String title) {
        if (loginPane == null)
            throw new NullPointerException("loginPane must not be null");
        // The banner title is read once here, so later changes to it never reach getTitle.
        if (title == null)
            title = loginPane.getBannerTitle();
        this.loginPane = loginPane;
        this.title = title;
        // Created once per view, so getExitTrigger never returns null, which the tab handlers
        // require.
        this.exitTrigger = new ExitTrigger();
    }

    /**
     * Returns the wrapped login pane.
     * 
     * @return the login pane
     */
    public LoginPane getLoginPane() {
        return loginPane;
    }

    /**
     * Returns the title of this custom view.
     * 
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the appropriate window decoration style for this custom view;
     * this is one of {@link javax.swing.JRootPane#PLAIN_DIALOG}, {@link javax.swing.JRootPane#INFORMATION_DIALOG},
     * {@link javax.swing.JRootPane#QUESTION_DIALOG} {@link javax.swing.JRootPane#WARNING_DIALOG}, or
     * {@link javax.swing.JRootPane#ERROR_DIALOG}.
     * 
     * @return the appropriate window decoration style for this custom view
     * 
     * @see javax.swing.JDialog#setDefaultLookAndFeelDecorated(boolean)
     */
    public int getWindowDecorationsStyle() {
        return JRootPane.PLAIN_DIALOG;
    }

    /**
     * Returns the default button that is to be installed into the {@link javax.swing.JRootPane}'s default button
     * property. By returning <code>null</code>, there will be no default button; the user might then not press
     * the RETURN key.
     * 
     * @return the default button or <code>null</code>
     */
    public JButton getDefaultButton() {
        return loginPane.getDefaultButton();
    }

    /**
     * Returns the content pane.
     * 
     * @return the content pane
     */
    public JComponent getContentPane() {
        // Built once, on first request, and the result listener is attached here too, so a login
        // result becomes an exit value only after getContentPane has been called.
        if (contentPane == null)
            initContentPane();
        return contentPane;
    }

    /**
     * Closing the window counts as a cancel and sets the same exit value as a FALSE result.
     */
    public void doDefaultCloseAction() {
        doCancel();
    }

    /**
     * Returns the exit trigger.
     * 
     * @return the exit trigger
     */
    public ExitTrigger getExitTrigger() {
        return exitTrigger;
    }

    /**
     * Creates the content pane.
     */
    private void initContentPane() {
        contentPane = new JPanel(new BorderLayout());
        contentPane.add(loginPane, BorderLayout.CENTER);
        
        loginPane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // Only the "result" property ends the login; any other property change of the pane
                // is ignored and leaves the listener attached.
                if ("result".equals(e.getPropertyName())) {
                    Boolean result = (Boolean) e.getNewValue();
                    // A null new value fails both equals checks and ends in the
                    // IllegalStateException, which also skips the listener removal below, so the
                    // listener stays registered.
                    if (Boolean.TRUE.equals(result))
                        doOK();
                    else if (Boolean.FALSE.equals(result))
                        doCancel();
                    else
                        throw new IllegalStateException("illegal result: " + result);
                    
                    // No more events needed
                    ((LoginPane) e.getSource()).removePropertyChangeListener(this);
                }
            }
        });
    }

    /**
     * Event handler method to handle the OK event; sets the exit trigger to the OK option.
     */
    private void doOK() {
        exitTrigger.setExit(1);
    }

    /**
     * Event handler method to handle the Cancel event; sets the exit trigger to the cancel option.
     */
    private void doCancel() {
        exitTrigger.setExit(3);
    }
}
