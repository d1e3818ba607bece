/*
 * Base class for dialogs with a header, a main area and a button bar in the south; subclasses
 * supply the three parts through abstract builders. The constructor calls initResources, initExit
 * and initActions in that order, so registerActions runs while the superclass is constructed,
 * before any subclass fields are assigned. The content pane is built lazily, and the button bar
 * hands over its default button and close action through client properties. Each DefaultAction
 * dispatches on its id to one of the do methods. Close, OK and Cancel set the exit trigger to 0, 1
 * and 3.
 */
package de.dortaren.sf.framework.view;

import de.dortaren.sf.framework.actions.ActionKeys;
import de.dortaren.sf.framework.actions.ActionManager;
import de.dortaren.sf.framework.actions.ControlledAction;
import de.dortaren.sf.framework.actions.DefaultActionManager;
import de.dortaren.sf.framework.help.HelpBroker;
import de.dortaren.sf.framework.i18n.BundleManager;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.interaction.AbstractCustomView;
import de.dortaren.sf.framework.interaction.ExitTrigger;
import de.dortaren.sf.framework.interaction.InteractionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Man sollte von dieser Klasse erben, wenn ein Dialog mit Button-Bereich im Sueden (OK|Abbrechen|Hilfe).
 *
 */
public abstract class DialogView
    extends AbstractCustomView
{
    protected static final Logger LOGGER = Logger.getLogger("de.dortaren.sf.framework.view.DialogView");

    protected HelpBroker helpBroker;
    protected Object helpID;
    protected ResourceProvider i18n;
    protected ActionManager actionManager;
    protected InteractionHandler interactionHandler;
    protected ExitTrigger exitTrigger;

    private JComponent contentPane;
    private JButton defaultButton;
    private Action defaultCloseAction;

    /**
     * Overrides of the init methods run before the subclass constructor body, so they must not
     * rely on subclass fields.
     */
    public DialogView(HelpBroker helpBroker, Object helpID)
    {
        super();
        this.helpBroker = helpBroker;
        this.helpID = helpID;

        initResources();
        initExit();
        initActions();
    }

    protected void initResources()
    {
        i18n = new ResourceProvider(
            BundleManager.getManager().getBundle( BundleManager.RESOURCE_BUNDLE ));
    }
    
    protected void initExit() {
        exitTrigger = new ExitTrigger();      	    	
    }
    
    protected void initActions()
    {
        actionManager = new DefaultActionManager();
        actionManager.setActionBundle(
            BundleManager.getManager().getBundle(BundleManager.ACTION_BUNDLE) );
        registerActions();
    }

    public boolean isResizable()
    {
        return false;
    }

    public JButton getDefaultButton()
    {
        return defaultButton;
    }

    /**
     * The first call builds the pane; until then getDefaultButton returns null and
     * doDefaultCloseAction does nothing.
     */
    public JComponent getContentPane()
    {
        if ( contentPane == null ) {
            initContentPane();
        }
        return contentPane;
    }

    public void setInteractionHandler( InteractionHandler interactionHandler )
    {
        this.interactionHandler = interactionHandler;
    }
    
    /**
     * Does nothing when the button bar published no close action or that action is disabled; the
     * event's command is "viewClosing".
     */
    public void doDefaultCloseAction() {
    	if (defaultCloseAction != null && defaultCloseAction.isEnabled()) {
    		defaultCloseAction.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, "viewClosing") );
    	}
    }
    
    public ExitTrigger getExitTrigger()    
    {
        return exitTrigger;
    }    
    
    private void initContentPane()
    {
        contentPane = new JPanel( new BorderLayout() );
        JComponent comp;
        comp = buildHeaderPanel();
        if ( comp != null ) 
            contentPane.add( comp, BorderLayout.NORTH );
        comp = buildMainPanel();
        if ( comp != null )
            contentPane.add( comp, BorderLayout.CENTER );
        comp = buildButtonBar();
        if ( comp != null ) {        	
            contentPane.add( comp, BorderLayout.SOUTH );
            // Both values come from client properties set on the button bar component; if a
            // property is absent the field stays null.
            defaultButton = (JButton) comp.getClientProperty( "framework.defaultButton" );
            defaultCloseAction = (Action) comp.getClientProperty( "framework.defaultCloseAction" );
        }		
    }

    protected abstract JComponent buildHeaderPanel();
    
    protected abstract JComponent buildMainPanel();
    
    protected abstract JComponent buildButtonBar();
    
    //Exit-Trigger
    protected void doClose() {
    	// Exit code 0: close without apply or reset.
    	exitTrigger.setExit( 0 );
    }
    
    //Exit-Trigger
    protected void doOK()
    {
    	// Apply runs before the exit code 1 is set.
    	doApply();
    	exitTrigger.setExit( 1 );
    }

    //Exit-Trigger
    protected void doCancel()
    {
    	// Reset runs before the exit code 3 is set.
    	doReset();
    	exitTrigger.setExit( 3 );
    }    
    
    /**
     * Empty hook; subclasses commit their buffered edits here.
     */
    protected void doApply()
    {
    }
    
    /**
     * Empty hook; subclasses discard their buffered edits here.
     */
    protected void doReset()
    {
    }    
    
    protected void doHelp()
    {
        ViewUtilities.showHelp( helpBroker, helpID, contentPane );
    }
    
    protected void registerActions()
    {
        actionManager.registerAction( ActionKeys.CLOSE_BUTTON_ID, new DefaultAction( ActionKeys.CLOSE_BUTTON_ID ) );
        actionManager.registerAction( ActionKeys.OK_BUTTON_ID, new DefaultAction( ActionKeys.OK_BUTTON_ID ) );
        actionManager.registerAction( ActionKeys.CANCEL_BUTTON_ID, new DefaultAction( ActionKeys.CANCEL_BUTTON_ID ) );
        actionManager.registerAction( ActionKeys.APPLY_BUTTON_ID, new DefaultAction( ActionKeys.APPLY_BUTTON_ID ) );
        actionManager.registerAction( ActionKeys.RESET_BUTTON_ID, new DefaultAction( ActionKeys.RESET_BUTTON_ID ) );
        // Help is enabled only when both a help broker and a help id are present.
        actionManager.registerAction( ActionKeys.HELP_BUTTON_ID, new DefaultAction( ActionKeys.HELP_BUTTON_ID ) ).setEnabled(( helpBroker != null ) && ( helpID != null ));
    }

    protected class DefaultAction extends ControlledAction
    {
		private static final long serialVersionUID = 1L;

        public DefaultAction( String id )
        {
            super( id );
        }

        /**
         * An unknown id is only logged as a warning and triggers no dialog step.
         */
        protected void doActionPerformed( ActionEvent e )
        {
            if ( id.equals( ActionKeys.CLOSE_BUTTON_ID ) ) {
                doClose();
            } else if ( id.equals( ActionKeys.OK_BUTTON_ID ) ) {
                doOK();
            } else if ( id.equals( ActionKeys.CANCEL_BUTTON_ID ) ) {
                doCancel();
            } else if ( id.equals( ActionKeys.APPLY_BUTTON_ID ) ) {
                doApply();
            } else if ( id.equals( ActionKeys.RESET_BUTTON_ID ) ) {
                doReset();
            } else if ( id.equals( ActionKeys.HELP_BUTTON_ID ) ) {
                doHelp();
            } else {
                LOGGER.warning( "cannot perform action with unknown id \"" + id + "\"" );
            }
        }

        /**
         * With an interaction handler set, the user is asked a yes/no question naming this action,
         * and only YES returns true. Without a handler the result is always true.
         */
        protected boolean isExecutable()
        {
            if ( interactionHandler != null ) {
                int answer = interactionHandler.showConfirmDialog(
                    i18n.getMessage( "editController.illegalInputQuestion", getValue( Action.NAME ) ),
                    i18n.getString( "editController.illegalInputTitle" ),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE );
                if ( answer == JOptionPane.YES_OPTION ) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
    }
}
