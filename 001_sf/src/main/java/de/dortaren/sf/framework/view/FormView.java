/*
 * Builds and drives a Swing form on top of a FormModel, configured by a context map whose entries
 * name the classes to load by reflection: search and work models, panel builder, status bar, glass
 * pane and settings view. The constructor runs the init steps in a fixed order, since each reads
 * fields set by the ones before it. The built panel is walked once to collect fields, tabbed
 * panes, the hit table and the initial component. Listeners on the logic manager, state model and
 * per-path work models then restyle fields and toggle actions, and one DefaultAction class routes
 * every action id back to a protected do method.
 */
package de.dortaren.sf.framework.view;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueHolder;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.validation.ValidationResult;

import de.dortaren.sf.framework.actions.ActionKeys;
import de.dortaren.sf.framework.actions.ActionManager;
import de.dortaren.sf.framework.actions.ControlledAction;
import de.dortaren.sf.framework.actions.MenuBuilder;
import de.dortaren.sf.framework.actions.ToolBarBuilder;
import de.dortaren.sf.framework.data.DataManager;
import de.dortaren.sf.framework.goodies.OneToManyPresentationModel;
import de.dortaren.sf.framework.goodies.SingleSelectionAdapter;
import de.dortaren.sf.framework.goodies.ValidationUtilities;
import de.dortaren.sf.framework.help.HelpBroker;
import de.dortaren.sf.framework.i18n.BundleManager;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.interaction.AbstractCustomView;
import de.dortaren.sf.framework.interaction.ExitTrigger;
import de.dortaren.sf.framework.interaction.InteractionHandler;
import de.dortaren.sf.framework.model.FormModel;
import de.dortaren.sf.framework.model.FormSettings;
import de.dortaren.sf.framework.model.ModelRegistry;
import de.dortaren.sf.framework.swing.EmptyAction;
import de.dortaren.sf.framework.util.ComponentVisitor;
import de.dortaren.sf.framework.util.DebugUtilities;
import de.dortaren.sf.framework.util.EventUtilities;
import de.dortaren.sf.framework.util.ForwardedThrowable;
import de.dortaren.sf.framework.util.Log;
import de.dortaren.sf.framework.util.MapUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * View side of a form whose data and state live in formModel; subclasses can override the
 * protected init, build, update and do methods, and all configuration is read from the context map
 * given to the constructor.
 */
public class FormView extends AbstractCustomView
{
    /**
     * Named after the class's qualified name; DefaultAction uses it to warn when an action id
     * matches none of its dispatch branches.
     */
    protected static final Logger LOGGER = Logger.getLogger("de.dortaren.sf.framework.view.FormView");
    
    // main modules
    protected FormModel formModel;
    /**
     * Caller-supplied configuration map; modelPaths, workModelClassName and panelBuilderClassName
     * are read through contextGetNotNull, while titleKey, iconKey, menuBarEntries, toolBarEntries
     * and the class names for search model, status bar and glass pane are optional and yield null
     * or no component when absent.
     */
    protected Map context;
    /**
     * Both help values may be null; the help action is enabled only when both are set.
     */
    protected HelpBroker helpBroker;
    protected Object    helpID;
    protected ResourceProvider i18n;
    /**
     * Stays null when the context has no searchModelClassName, and is then passed to the panel
     * builder as null.
     */
    protected PresentationModel<?> searchModel;
    /**
     * Shares the list holder and selection index holder with formModel, so a row selected in the
     * hit table is seen by the model through its index holder.
     */
    protected SelectionInList<?> hitSelection;
    protected OneToManyPresentationModel<?> workModel;
    /**
     * Registry metadata for the work model; every dynamic method resolves a path against it
     * through ViewUtilities to find fields, selections and their named handlers.
     */
    protected ModelRegistry.ModelInfo workModelInfo;
    /**
     * Model paths from the context, split on whitespace after trimming; each path gets its own
     * dynamic actions, listeners and enablement updates.
     */
    protected String[] modelPaths;
    
    // action management
    protected ActionManager actionManager;
    
    // user interaction
    protected InteractionHandler interactionHandler;
        
    // panel management
    private JMenuBar menuBar;
    /**
     * BorderLayout panel holding the toolbar at NORTH, the status bar at SOUTH and the main panel
     * at CENTER; also the parent handed to help and to the busy indicator.
     */
    private JComponent contentPane;
    /**
     * Null when no glassPaneClassName is configured; passed to the busy indicator policy as is.
     */
    private JComponent glassPane;
    /**
     * Set once during the component walk to the first marked component in visiting order and left
     * null when none is marked.
     */
    private JComponent initialComponent; // not final for initial init
    /**
     * Every tabbed pane whose ID is workTabbedPane; each is reset to its first tab whenever the
     * edit mode changes.
     */
    protected List workTabbedPanes;
    /**
     * Components with a nonzero field type, collected during the walk; the presentation policy
     * styles exactly these for severity and enablement.
     */
    protected List  fields;
    
    /**
     * Throws NullPointerException for a null model or context before anything is stored or built.
     */
    public FormView(FormModel formModel, Map context)
    {
        // validate arguments
        if (formModel == null)
          throw new NullPointerException("formModel must not be null");
        if (context == null)
          throw new NullPointerException("context must not be null");
        
        // store values
        this.formModel = formModel;
        this.context = context;

        // e.g. for debug
        if (Log.on("FormView"))
          DebugUtilities.dumpMap(context, "[FV] context is:", Log.out);
        
        // Help comes first because registerActions reads helpBroker and helpID to enable the help
        // action.
        initHelp();
        // Models and modelPaths must exist before initActions, since registerActions loops over
        // modelPaths and resolves each against workModelInfo.
        initModels();
        initResources();
        // Actions go in before the panel so the menu, toolbar and main panel builders find them
        // registered in actionManager.
        initActions();
        // The panel must exist before event handling, because the initial updates use fields,
        // workTabbedPanes, glassPane and contentPane filled here; workTabbedPanes would still be
        // null otherwise.
        initPanel();
        initEventHandling();
    }
    
    // ------------------------------ model access ------------------------------
    public FormModel getFormModel()
    {
        // Same instance that was passed to the constructor.
        return formModel;
    }
    
    // ------------------------------ init phase ------------------------------
    // convenience methods
    protected Object contextGetNotNull(Object key)
    {
        // Used for the entries the view cannot be built without; optional entries are read with
        // context.get and their null is handled at each call site.
        return MapUtilities.getValueNotNull(context, key);
    }

    protected void initHelp()
    {
        // Casts without a check, so a value of another type in the context fails here with
        // ClassCastException.
        helpBroker = (HelpBroker)context.get("helpBroker");
        helpID     = context.get("helpID");
    }
    
    protected void initModels()
    {
        // Search and work models both wrap bean and trigger channels owned by formModel, so bean
        // changes flow through the form model rather than through the view.
        searchModel      = createSearchModel(formModel.getSearchBeanChannel(), formModel.getSearchTriggerChannel());
        // The selection holder is a fresh ValueHolder with identity checking, so only the list
        // holder and the index holder are shared with formModel.
        hitSelection     = new SelectionInList(formModel.getHitListHolder(), new ValueHolder(null, true), formModel.getHitSelectionIndexHolder());
        workModel        = createWorkModel(formModel.getWorkBeanChannel(), formModel.getWorkTriggerChannel());
        workModelInfo    = formModel.getWorkModelInfo();

        // extract modelPaths from context
        String tmpModelPaths = ((String)contextGetNotNull("modelPaths")).trim();
        // Example: "  order  order.items " trims to "order  order.items" and splits into the two
        // paths order and order.items; an empty or blank entry gives an empty array, so no dynamic
        // actions or listeners are set up.
        modelPaths = (tmpModelPaths.length() > 0) ? tmpModelPaths.split("\\s+") : new String[0];
    }
    
    protected void initResources()
    {
        // Single resource provider over the framework bundle; titles, icons, keystrokes and dialog
        // texts below are all looked up through it.
        i18n = new ResourceProvider(BundleManager.getManager().getBundle(BundleManager.RESOURCE_BUNDLE));
    }
    
    protected void initActions()
    {
        // The action manager belongs to formModel, so the view registers its actions into the same
        // instance the model hands out.
        actionManager = formModel.getActionManager();
        registerActions();
    }

    // ------------------------------ search model access ------------------------------
    protected PresentationModel createSearchModel(ValueModel beanChannel, ValueModel triggerChannel)
    {
        // Optional entry; without it the form has no search model.
        String searchModelClassName = (String)context.get("searchModelClassName");
        if (searchModelClassName == null)
          return null;
        try
        {
            // The class must have a public constructor taking two ValueModels, bean channel first
            // and trigger channel second.
            Constructor searchModelConstructor = Class.forName(searchModelClassName).getConstructor(new Class[] {ValueModel.class, ValueModel.class});
            PresentationModel searchModel = (PresentationModel)searchModelConstructor.newInstance(new Object[] {beanChannel, triggerChannel});
            return searchModel;
        }
        catch (Exception e)
        {
            // Any failure, whether class not found, missing constructor, an exception inside the
            // constructor or a failed cast, is wrapped in ForwardedThrowable, so construction of
            // the view aborts.
            throw new ForwardedThrowable(e);
        }
    }
    
    public PresentationModel getSearchModel()
    {
        return searchModel;
    }
    
    // ------------------------------ work model access ------------------------------
    protected OneToManyPresentationModel<?> createWorkModel(ValueModel beanChannel, ValueModel triggerChannel)
    {
        // Required entry, unlike the search model; its class needs the same two-ValueModel public
        // constructor.
        String workModelClassName = (String)contextGetNotNull("workModelClassName");
        try
        {
            Constructor workModelConstructor = Class.forName(workModelClassName).getConstructor(new Class[] {ValueModel.class, ValueModel.class});
            // The cast sits inside the try, so a class of the wrong type is also reported as
            // ForwardedThrowable.
            OneToManyPresentationModel<?> workModel = 
                     (OneToManyPresentationModel<?>)workModelConstructor.newInstance(new Object[] {beanChannel, triggerChannel});
            return workModel;
        }
        catch (Exception e)
        {
            throw new ForwardedThrowable(e);
        }
    }
    
    public OneToManyPresentationModel<?> getWorkModel()
    {
        return workModel;
    }
    
    // ------------------------------ general access ------------------------------
    // life cycle
    public String getTitle()
    {
        // Returns null when no titleKey is configured; otherwise the key is resolved through the
        // resource bundle.
        String titleKey = (String)context.get("titleKey");
        if (titleKey != null)
          return i18n.getString(titleKey);
        else
          return null;
    }
    
    public ImageIcon getImageIcon()
    {
        // Same lookup pattern as the title: null without an iconKey entry.
        String iconKey = (String)context.get("iconKey");
        if (iconKey != null)
          return i18n.getImageIcon(iconKey);
        else
          return null;
    }

    /**
     * Does nothing when the walk found no marked component.
     */
    public void selectInitialComponent()
    {
        if (initialComponent != null)
        {
            // A disabled component cannot take focus, so focus is passed on to the next component
            // in traversal order instead.
            if (initialComponent.isEnabled())
              initialComponent.requestFocus();
            else
              initialComponent.transferFocus();
        }
    }
    
    // InteractionHandler
    public void setInteractionHandler(InteractionHandler interactionHandler)
    {
        // Kept here and forwarded to formModel so view and model use the same handler; the do
        // methods below skip their dialogs while it is null.
        this.interactionHandler = interactionHandler;
        formModel.setInteractionHandler(interactionHandler);
    }
 
    public void doDefaultCloseAction()
    {
        // Runs the exit action only when it is currently enabled, with the view as event source
        // and viewClosing as command, so closing the window follows the same path as the exit
        // action.
        if (actionManager.isEnabled(ActionKeys.EXIT_ID))
          actionManager.actionPerformed(ActionKeys.EXIT_ID, new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "viewClosing"));
    }
    
    public ExitTrigger getExitTrigger()
    {
        return formModel.getExitTrigger();
    }
    
    // ------------------------------ view structure ------------------------------
    
    // init phase
    protected void initPanel()
    {
        // Null when menuBarEntries is not configured.
        this.menuBar = buildMenuBar();
        this.contentPane = new JPanel(new BorderLayout());
        JToolBar toolBar = buildToolBar();
        // Toolbar and status bar are optional; the content pane simply leaves those regions empty.
        if (toolBar != null)
          contentPane.add(toolBar, BorderLayout.NORTH);
        JComponent statusBar = buildStatusBar();
        if (statusBar != null)
          contentPane.add(statusBar, BorderLayout.SOUTH);
        JComponent mainPanel = buildMainPanel();
        // The main panel is required; a null from the builder aborts construction.
        if (mainPanel == null)
          throw new NullPointerException("mainPanel must not be null");
        // The tree walk runs before the panel is added, filling fields, workTabbedPanes and
        // initialComponent that the update methods need.
        registerMainPanel(mainPanel);
        contentPane.add(mainPanel, BorderLayout.CENTER);
        // Built last; stays null without a glassPaneClassName.
        this.glassPane = buildGlassPane();
    }

    // afterInit call
    public JMenuBar getMenuBar()
    {
        return menuBar;
    }

    public JComponent getContentPane()
    {
        return contentPane;
    }

    public JComponent getGlassPane()
    {
        return glassPane;
    }
        
    // ------------------------------ panel building ------------------------------
    protected void registerMainPanel(JComponent mainPanel)
    {
        // One-element arrays let the anonymous visitor assign these results, since captured local
        // variables cannot be reassigned.
        final JTable[]       hitTable       = new JTable[1];
        final JTabbedPane[]  mainTabbedPane = new JTabbedPane[1];
           // Both lists are replaced, not cleared, on each call.
           workTabbedPanes = new ArrayList();
           fields          = new ArrayList();
        ComponentVisitor visitor = new ComponentVisitor()
        {
            // Returning true visits the component's children; returning false skips them.
            public boolean beforeDescend(Component c)
            {
                if (c instanceof JComponent)
                {
                    JComponent comp = (JComponent)c;
                    // initialComponent
                    if ((initialComponent == null) && (ComponentUtilities.isInitialComponent(comp)))
                      initialComponent = comp;
                    // The ID checks form an else chain, so a component with one of the three IDs
                    // is never also collected as a field; a later hitTable or mainTabbedPane
                    // overwrites an earlier one, and a component with such an ID but another type
                    // fails the cast.
                    String id = ComponentUtilities.getID(comp);
                    if ("hitTable".equals(id))
                      hitTable[0] = (JTable)comp;
                    else
                    if ("mainTabbedPane".equals(id))
                      mainTabbedPane[0] = (JTabbedPane)comp;
                    else
                    if ("workTabbedPane".equals(id))
                      workTabbedPanes.add((JTabbedPane)comp);
                    else if (ComponentUtilities.getFieldType(comp) != 0)
                    {
                      // fields are collected without descending into them
                      fields.add(comp);
                      // Components nested inside a field are never visited, so they cannot become
                      // fields, tabbed panes or the initial component.
                      return false;
                    }
                }
                return true;
            }
        };
        // Walks the whole main panel from its root before any listener is registered.
        visitor.visitTree(mainPanel);

        // define hitTable mouse behavior
        if (hitTable[0] != null)
          configureHitTable(hitTable[0]);
        // intercept mainTabSelectionIndex
        if (mainTabbedPane[0] != null)
        {
          // Copies the pane's current tab into the model first, so the tab already selected is
          // kept when the adapter below takes over the selection.
          formModel.setTabSelectionIndex(
            mainTabbedPane[0].getSelectedIndex()
          );
          // After this, tab selection reads and writes formModel's tab index holder, so the model
          // and the pane stay in step in both directions.
          mainTabbedPane[0].setModel // override index model
          (
            new SingleSelectionAdapter
            (
              formModel.getTabSelectionIndexHolder()
            )
          );
        }
    }

    // init phase
    protected JComponent buildMainPanel()
    {
        // The builder class needs a public no-argument constructor; any reflection or build
        // failure becomes a ForwardedThrowable.
        String panelBuilderClassName = (String)contextGetNotNull("panelBuilderClassName");
        try
        {
            FormPanelBuilder panelBuilder = (FormPanelBuilder)Class.forName(panelBuilderClassName).newInstance();
            // The builder receives every model, the resources and the action manager, and
            // registerActions has already run at this point.
            return panelBuilder.buildFormPanel(formModel, context, searchModel, hitSelection, workModel, i18n, actionManager);
        }
        catch (Exception e)
        {
          throw new ForwardedThrowable(e);
        }
    }

    // init phase
    protected JMenuBar buildMenuBar()
    {
        // Optional; without entries the form has no menu bar.
        String menuBarEntries = (String)context.get("menuBarEntries");
        if (menuBarEntries == null)
          return null;
        else
          return MenuBuilder.createMenuBar(actionManager, menuBarEntries);
    }
    
    protected JToolBar buildToolBar()
    {
        // Same rule as the menu bar: no toolBarEntries, no toolbar.
        String toolBarEntries = (String)context.get("toolBarEntries");
        if (toolBarEntries == null)
          return null;
        else
          return ToolBarBuilder.createToolBar(actionManager, toolBarEntries);
    }
    
    // init phase 
    protected JComponent buildStatusBar()
    {
        String statusBarClassName = (String)context.get("statusBarClassName");
        if (statusBarClassName == null)
          return null;
        else
        {
            try
            {
                // The status bar class must have a public constructor taking the FormModel and the
                // ResourceProvider, in that order.
                Constructor statusBarConstructor = Class.forName(statusBarClassName).getConstructor(new Class[] {FormModel.class, ResourceProvider.class});
                JComponent statusBar = (JComponent)statusBarConstructor.newInstance(new Object[] {formModel, i18n});
                return statusBar;
            }
            catch (Exception e)
            {
                throw new ForwardedThrowable(e);
            }
        }
    }
        
    // init phase
    protected JComponent buildGlassPane()
    {
        String glassPaneClassName = (String)context.get("glassPaneClassName");
        if (glassPaneClassName == null)
          return null;
        else
        {
            try
            {
                // The glass pane class needs a public no-argument constructor and must be a
                // JComponent.
                return (JComponent)Class.forName(glassPaneClassName).newInstance();
            }
            catch (Exception e)
            {
                throw new ForwardedThrowable(e);
            }
        }
    }
 
    protected void configureHitTable(JComponent hitTable)
    {
        // Each gesture is bound only if its action was registered, so a form without an edit
        // action leaves the table without that binding.
        Action editAction = actionManager.getAction(ActionKeys.EDIT_ID);
        if (editAction != null)
        {
          // Edit uses the left-button mask alone, while the view binding below adds SHIFT to the
          // same mask and count, so the two gestures differ only by the shift key.
          ViewUtilities.registerMouseAction(
            hitTable,
            editAction,
            2,
            MouseEvent.BUTTON1_MASK
          );
          // The accelerator is optional; without the resource key only the mouse gesture is bound.
          KeyStroke editStroke = i18n.getKeyStroke("hitTable.editAccelerator");
          if (editStroke != null)
            ViewUtilities.registerKeyboardAction
            (
              hitTable,
              editAction,
              editStroke,
              "framework.edit"
            );
        }
        Action viewAction = actionManager.getAction(ActionKeys.VIEW_ID);
        if (viewAction != null)
        {
          ViewUtilities.registerMouseAction(
            hitTable,
            viewAction,
            2,
            MouseEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK
          );
          // Same optional accelerator pattern as for edit, under its own resource key and action
          // map name.
          KeyStroke viewStroke = i18n.getKeyStroke("hitTable.viewAccelerator");
          if (viewStroke != null)
            ViewUtilities.registerKeyboardAction
            (
              hitTable,
              viewAction,
              viewStroke,
              "framework.view"
            );
        }
    }
        
    // ------------------------------ change handling ------------------------------
    protected void initEventHandling()
    {
        // One set of listeners per model path, matching the actions registered for that path.
        for (int modelIndex=0; modelIndex < modelPaths.length; modelIndex++)
          registerDynamicActionListeners(modelPaths[modelIndex]);
        // The logic handler snapshots the current result when it is created, so only later changes
        // trigger restyling.
        formModel.getLogicManager().addChangeListener(new LogicChangeHandler());
        formModel.getStateModel().addPropertyChangeListener(new StateChangeHandler());
        // Reacts only to the after-exit property, not to other trigger properties.
        formModel.getExitTrigger().addPropertyChangeListener
        (
          ExitTrigger.PROPERTYNAME_AFTER_EXIT, 
          new ExitHandler()
        );
        // Initial sync, so busy state, severity, enablement and action state are correct before
        // the first event arrives.
        updateBusyIndicator();
        updateFieldsSeverity();
        updateFieldsEnablement();
        updateActionEnablement();
    }
    
    /**
     * Registered only for the exit trigger's after-exit property.
     */
    private class ExitHandler implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent e)
        {
            // garbage-collection workaround
            System.gc();
        }
    }

    // override finalize method for debug
    public void finalize() throws Throwable
    {
        // Logs the view's identity when the Finalize debug channel is on, then defers to the
        // superclass.
        if (Log.on("Finalize"))
          Log.out.println("[FINALIZE] " + EventUtilities.toString(this));
        super.finalize();
    } 

    protected void registerDynamicActionListeners(String modelPath)
    {
        // Selection names come from the registry info, while the live models come from the work
        // model, both resolved by the same path.
        ModelRegistry.ModelInfo modelInfo = ViewUtilities.getModelInfo(workModelInfo, modelPath);
        String pathPrefix = ViewUtilities.getPathPrefix(modelPath);
        OneToManyPresentationModel<?> model = ViewUtilities.getPresentationModel(workModel, modelPath);
        // A change of the model's bean updates that model's actions and field severity.
        model.addPropertyChangeListener
        (
            "bean",
            new ModelChangeHandler(modelPath)
        );
        for (Iterator selectionNames = modelInfo.selectionNames(); selectionNames.hasNext();)
        {
            // Built from the same prefix and name as in registerDynamicActions, so listeners and
            // action ids refer to the same selection path.
            String selectionPath = pathPrefix + selectionNames.next();
            PropertyChangeListener pcl = new SelectionChangeHandler(selectionPath);
            SelectionInList<?> selection = ViewUtilities.getSelection(workModel, selectionPath);
            // One listener covers both the selected row and the selected column, since selo
            // enablement depends on both.
            selection.addPropertyChangeListener
            (
                "selection", 
                pcl
            );
            ValueModel field = ViewUtilities.getColumnSelection(workModel, selectionPath);
            // Changing the selected column re-evaluates enablement, because the selo check asks
            // whether the column's field has a seloStarter handler.
            field.addValueChangeListener(pcl);
        }
    }
    
    /**
     * Bound to one model path and triggered by changes of that model's bean property.
     */
    private class ModelChangeHandler implements PropertyChangeListener
    {
        private final String modelPath;
        
        public ModelChangeHandler(String modelPath)
        {
            this.modelPath = modelPath;
        }
        
        public void propertyChange(PropertyChangeEvent e)
        {
            updateModelActionEnablement(modelPath);
            updateFieldsSeverity(); // because of OtM state (OtMPM.getRowResult)
        }
    }
    
    /**
     * Shared by a selection's row listener and its column listener; each event recomputes all
     * actions of that selection.
     */
    private class SelectionChangeHandler implements PropertyChangeListener
    {
        private final String selectionPath;
        
        public SelectionChangeHandler(String selectionPath)
        {
            this.selectionPath = selectionPath;
        }
        
        public void propertyChange(PropertyChangeEvent e)
        {
            updateSelectionActionEnablement(selectionPath);
        }
    }
    
    private class LogicChangeHandler implements ChangeListener
    {
        /**
         * Last result that styling was applied for; the comparison avoids restyling when the
         * manager reports a change but its result is equal.
         */
        private ValidationResult oldResult;
        
        private LogicChangeHandler()
        {
            oldResult = formModel.getLogicManager().getResult();
            
        }
        
        /**
         * Restyles fields only when the result differs from the remembered one, then remembers the
         * new one.
         */
        public void stateChanged(ChangeEvent e)
        {
            ValidationResult result = formModel.getLogicManager().getResult();
            // check result change
            if (! oldResult.equals(result))
            {
                oldResult = result; 
                updateFieldsSeverity();
            }                
        }
    }
    
    private class StateChangeHandler implements PropertyChangeListener
    {
        /**
         * Only busy and dataManagerEditMode matter; other state properties are ignored.
         */
        public void propertyChange(final PropertyChangeEvent e)
        {
            String propertyName = e.getPropertyName();
            if ("busy".equals(propertyName))
            {
                updateBusyIndicator();
            }
            else
            if ("dataManagerEditMode".equals(propertyName))
            {
                // An edit mode change affects both field enablement and every action's enablement,
                // which depends on visible and editable.
                updateFieldsEnablement();
                updateActionEnablement();
            }
        }
    }
    
    protected void updateBusyIndicator()
    {
        boolean busy = formModel.getStateModel().isBusy();
        // The policy decides how to show busy state, getting the glass pane, which may be null,
        // and the content pane.
        PresentationPolicy.getPolicy().configureBusyIndicator(glassPane, contentPane, busy);
    }
    
    protected void updateFieldsSeverity()
    {
        ValidationResult result = formModel.getLogicManager().getResult();
        // Narrows the full result to the part belonging to what is currently selected in the work
        // model before styling.
        result = ValidationUtilities.getSelectedResult(result, workModel);
        PresentationPolicy.getPolicy().configureComponentsSeverity(fields, result);
    }
    
    protected void updateFieldsEnablement()
    {
        int editMode = formModel.getStateModel().getDataManagerEditMode();
        // Enablement of every collected field follows the edit mode through the policy.
        PresentationPolicy.getPolicy().configureComponentsEnablement(fields, editMode);
        // Each edit mode change puts every work tabbed pane back on its first tab.
        for (int i=0; i < workTabbedPanes.size(); i++)
          ((JTabbedPane)workTabbedPanes.get(i)).setSelectedIndex(0);
    }
    
    protected void updateActionEnablement()
    {
        // Recomputes the actions of every path; used at startup and after edit mode changes.
        for (int modelIndex=0; modelIndex < modelPaths.length; modelIndex++)
          updateDynamicActionEnablement(modelPaths[modelIndex]);
    }

    protected void updateDynamicActionEnablement(String modelPath)
    {
        ModelRegistry.ModelInfo modelInfo = ViewUtilities.getModelInfo(workModelInfo, modelPath);
        String pathPrefix = ViewUtilities.getPathPrefix(modelPath);
        // Model-level actions first, then each selection under the same path prefix.
        updateModelActionEnablement(modelPath);
        for (Iterator selectionNames = modelInfo.selectionNames(); selectionNames.hasNext();)
        {
             String selectionPath = pathPrefix + selectionNames.next();
             updateSelectionActionEnablement(selectionPath);
        }
    }
    
    protected void updateModelActionEnablement(String modelPath)
    {
        ModelRegistry.ModelInfo modelInfo = ViewUtilities.getModelInfo(workModelInfo, modelPath);
        OneToManyPresentationModel<?> model = ViewUtilities.getPresentationModel(workModel, modelPath);
        String pathPrefix = ViewUtilities.getPathPrefix(modelPath);
        int editMode = formModel.getStateModel().getDataManagerEditMode();
        // MODE_EMPTY gives visible false and editable false; MODE_VIEW gives visible true and
        // editable false; any other mode gives both true.
        boolean visible  = (editMode != DataManager.MODE_EMPTY);
        boolean editable = visible && (editMode != DataManager.MODE_VIEW);
        // A model counts as selected when it currently holds a bean.
        boolean selected = (model.getBean() != null);
        // model actions
        String  detailID = ActionKeys.DETAIL_PREFIX + modelPath;
        // Detail needs a bean and a non-empty mode, but not an editable one, so it stays enabled
        // in view mode.
        actionManager.setEnabled(detailID, selected && visible);
            // field actions
        for (Iterator fieldNames = modelInfo.fieldNames(); fieldNames.hasNext();)
        {
            String fieldPath = pathPrefix + fieldNames.next();
            // field selo actions
            String seloID = ActionKeys.SELO_PREFIX + fieldPath;
            // Selo on a field changes data, so it additionally needs an editable mode.
            actionManager.setEnabled(seloID, selected && editable);
        }
    }

    protected void updateSelectionActionEnablement(String selectionPath)
    {
        ModelRegistry.SelectionInfo selectionInfo = ViewUtilities.getSelectionInfo(workModelInfo, selectionPath);
        SelectionInList<?> selection = ViewUtilities.getSelection(workModel, selectionPath);
        ValueModel field = ViewUtilities.getColumnSelection(workModel, selectionPath);
        int editMode = formModel.getStateModel().getDataManagerEditMode();
        boolean visible  = (editMode != DataManager.MODE_EMPTY);
        boolean editable = visible && (editMode != DataManager.MODE_VIEW);
        // A selection index of -1 means no row is selected.
        boolean selected = (selection.getSelectionIndex() >= 0);
        // selection actions
            // selection.rowManager action
        String addRowID = ActionKeys.ADD_ROW_N_PREFIX + selectionPath;
        // Adding a row needs no selected row, so an empty list can still get its first row.
        actionManager.setEnabled(addRowID, editable);
        String insertRowID = ActionKeys.INSERT_ROW_N_PREFIX + selectionPath;
        // Inserting and removing both act on the selected row and are disabled without one.
        actionManager.setEnabled(insertRowID, selected && editable);
        String removeRowID = ActionKeys.REMOVE_ROW_N_PREFIX + selectionPath;
        actionManager.setEnabled(removeRowID, selected && editable);
            // selection.detail action
        String detailID = ActionKeys.DETAIL_N_PREFIX + selectionPath;
        // Row detail follows the model-level rule: a selected row in a non-empty mode.
        actionManager.setEnabled(detailID, selected && visible);
        String seloID = ActionKeys.SELO_N_PREFIX + selectionPath;
        // selo action by column field
        actionManager.setEnabled
        (
            seloID, 
            selected && 
            editable &&
            selectionInfo.hasFieldHandler((String)field.getValue(), "seloStarter")
        );
    }
    
    // ------------------------------ actions ------------------------------
    protected void doSettings()
    {
        // Does nothing while no interaction handler is set.
        if (interactionHandler != null)
           interactionHandler.showCustomDialog
           (
             createSettingsView(
               formModel.getSettings(),
               helpBroker
             )
           );
    }
    
    protected FormSettingsView createSettingsView(FormSettings settings, HelpBroker helpBroker)
    {
        // Required entry; the settings view class needs a public constructor taking FormSettings
        // and HelpBroker.
        String settingsViewClassName = (String)contextGetNotNull("settingsViewClassName");
        try
        {
            Constructor settingsViewConstructor = Class.forName(settingsViewClassName).getConstructor(new Class[] {FormSettings.class, HelpBroker.class});
            FormSettingsView settingsView = (FormSettingsView)settingsViewConstructor.newInstance(new Object[] {settings, helpBroker});
            return settingsView;
        }
        catch (Exception e)
        {
            throw new ForwardedThrowable(e);
        }
    }

    protected void doAbout()
    {
        // Shows the connection and lock mode of the form as an information dialog; skipped without
        // an interaction handler.
        if (interactionHandler != null)
          interactionHandler.showMessageDialog(
            ViewUtilities.getConnectionInfoMessage(
              i18n,
              formModel.getConnection(),
              formModel.getLockMode()
            ),
            ViewUtilities.getConnectionInfoTitle(i18n),
            JOptionPane.INFORMATION_MESSAGE
          );
    }

    protected void doHelp()
    {
            // Needs no interaction handler; the help action is enabled only when helpBroker and
            // helpID are both set.
            ViewUtilities.showHelp(
              helpBroker,
              helpID,
              contentPane
            );
    }
    
    protected void registerActions()
    {
        // The local helpID shadows the field of the same name, which is why the enablement check
        // below uses this.helpID.
        final String  settingsID = ActionKeys.SETTINGS_ID; 
        final String  aboutID    = ActionKeys.ABOUT_ID;
        final String  helpID     = ActionKeys.HELP_ID;
        // menu entries
        actionManager.registerAction(ActionKeys.FILE_MENU_ID,             new EmptyAction());
        actionManager.registerAction(ActionKeys.SELECT_MENU_ID,           new EmptyAction());
        actionManager.registerAction(ActionKeys.EDIT_MENU_ID,             new EmptyAction());
        actionManager.registerAction(ActionKeys.HELP_MENU_ID,             new EmptyAction());
        // special functions
        actionManager.registerAction(settingsID, new DefaultAction(settingsID));
        actionManager.registerAction(aboutID, new DefaultAction(aboutID));
        // The help action is registered even when unusable, but stays disabled unless a broker and
        // a help id are both present.
        actionManager.registerAction(helpID, new DefaultAction(helpID)).setEnabled(helpBroker != null && this.helpID != null);
        // dynamic fieldtypes
        for (int modelIndex=0; modelIndex < modelPaths.length; modelIndex++)
          registerDynamicActions(modelPaths[modelIndex]);
    }

    protected void registerDynamicActions(String modelPath)
    {
        // Each id is a prefix plus a path and is registered together with a shared base id such as
        // DETAIL_ID; DefaultAction strips the prefix again to recover the path.
        ModelRegistry.ModelInfo modelInfo = ViewUtilities.getModelInfo(workModelInfo, modelPath);
        String pathPrefix = ViewUtilities.getPathPrefix(modelPath);
        // detail action
        if (modelInfo.hasHandler("detailStarter"))
        {
            String        detailID = ActionKeys.DETAIL_PREFIX + modelPath;
            actionManager.registerAction(detailID, ActionKeys.DETAIL_ID, new DefaultAction(detailID));
        }
        for (Iterator fieldEntries=modelInfo.fieldEntries(); fieldEntries.hasNext();)
        {
            Map.Entry entry = (Map.Entry)fieldEntries.next();
            String fieldPath = pathPrefix + entry.getKey();
            ModelRegistry.FieldInfo fieldInfo = (ModelRegistry.FieldInfo)entry.getValue();
            // selo action
            if (fieldInfo.hasHandler("seloStarter"))
            {
                String      seloID = ActionKeys.SELO_PREFIX + fieldPath;
                actionManager.registerAction(seloID, ActionKeys.SELO_ID, new DefaultAction(seloID));
            }
        }
        for (Iterator selectionEntries=modelInfo.selectionEntries(); selectionEntries.hasNext();)
        {
            Map.Entry entry = (Map.Entry)selectionEntries.next();
            String selectionPath = pathPrefix + entry.getKey();
            ModelRegistry.SelectionInfo selectionInfo = (ModelRegistry.SelectionInfo)entry.getValue();
            // selection rowManager action
            if (selectionInfo.hasHandler("rowManager"))
            {
                String        addRowID = ActionKeys.ADD_ROW_N_PREFIX + selectionPath;
                actionManager.registerAction(addRowID, ActionKeys.ADD_ROW_ID,       new DefaultAction(addRowID));
                String     insertRowID = ActionKeys.INSERT_ROW_N_PREFIX + selectionPath;
                actionManager.registerAction(insertRowID, ActionKeys.INSERT_ROW_ID, new DefaultAction(insertRowID));
                String     removeRowID = ActionKeys.REMOVE_ROW_N_PREFIX + selectionPath;
                actionManager.registerAction(removeRowID, ActionKeys.REMOVE_ROW_ID, new DefaultAction(removeRowID));
            }
            // selection detail action
            if (selectionInfo.hasHandler("detailStarter"))
            {
                String        detailID = ActionKeys.DETAIL_N_PREFIX + selectionPath;
                actionManager.registerAction(detailID, ActionKeys.DETAIL_ID,       new DefaultAction(detailID));
            }
            // selection selo action by column field
            if (selectionInfo.hasFieldHandler("seloStarter"))
            {
                String          seloID = ActionKeys.SELO_N_PREFIX + selectionPath;
                actionManager.registerAction(seloID,   ActionKeys.SELO_ID,         new DefaultAction(seloID));
            }
        }
    }
    
    // default actions just call same protected do<ActionName>() methods 
    protected class DefaultAction extends ControlledAction
    {
        private static final long serialVersionUID = 1L;      
        
        public DefaultAction(String id)
        {
            super(id);
        }
        
        /**
         * Fixed ids are matched exactly, then prefixes in order with startsWith, so if one prefix
         * began another the earlier branch would win; an id of DETAIL_PREFIX plus order calls
         * doDetail with order and the event modifiers.
         */
        protected void doActionPerformed(ActionEvent e)
        {
            if (id.equals(ActionKeys.SETTINGS_ID))
              doSettings();
            else
            if (id.equals(ActionKeys.ABOUT_ID))
              doAbout();
            else
            if (id.equals(ActionKeys.HELP_ID))
              doHelp();
            else
            if (id.startsWith(ActionKeys.DETAIL_PREFIX))
              doDetail(id.substring(ActionKeys.DETAIL_PREFIX.length()), e.getModifiers());
            else
            if (id.startsWith(ActionKeys.SELO_PREFIX))
              doSelo(id.substring(ActionKeys.SELO_PREFIX.length()), e.getModifiers());
            else
            if (id.startsWith(ActionKeys.ADD_ROW_N_PREFIX))
              doAddRowN(id.substring(ActionKeys.ADD_ROW_N_PREFIX.length()));
            else
            if (id.startsWith(ActionKeys.INSERT_ROW_N_PREFIX))
              doInsertRowN(id.substring(ActionKeys.INSERT_ROW_N_PREFIX.length()));
            else
            if (id.startsWith(ActionKeys.REMOVE_ROW_N_PREFIX))
              doRemoveRowN(id.substring(ActionKeys.REMOVE_ROW_N_PREFIX.length()));
            else
            if (id.startsWith(ActionKeys.DETAIL_N_PREFIX))
              doDetailN(id.substring(ActionKeys.DETAIL_N_PREFIX.length()), e.getModifiers());
            else
            if (id.startsWith(ActionKeys.SELO_N_PREFIX))
              doSeloN(id.substring(ActionKeys.SELO_N_PREFIX.length()), e.getModifiers());
            else
              LOGGER.warning("cannot perform action with unknown id \"" + id + "\"");
        }

        // asks the user whether to go on despite illegal input
        protected boolean isExecutable()
        {
            // Without an interaction handler the action proceeds; otherwise only a YES answer
            // proceeds, and NO or a closed dialog cancels it.
            if (interactionHandler != null)
            {
                // The question text includes the action's display name so the user knows which
                // action is waiting.
                int answer= interactionHandler.showConfirmDialog(
                    i18n.getMessage(
                      "editController.illegalInputQuestion",
                      getValue(Action.NAME)
                    ),
                    i18n.getString("editController.illegalInputTitle"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE
                );
                if (answer == JOptionPane.YES_OPTION)
                  return true;
                else
                  return false;
            }
            else
              return true;
        }
    }
    
    // ------------------------------- overridable methods -----------------------------------
    // row handling
    protected <B> void doAddRowN(String selectionPath)
    {
        // The row manager handler is cast to the caller's type B without a check; the selection is
        // resolved by the same path from the live work model.
        ModelRegistry.SelectionInfo selectionInfo = ViewUtilities.getSelectionInfo(workModelInfo, selectionPath);
        SelectionInList<?> selection = ViewUtilities.getSelection(workModel, selectionPath);
        ((RowManager<B>)selectionInfo.getHandler("rowManager")).addRow((SelectionInList<B>)selection);
    }

    protected <B> void doInsertRowN(String selectionPath)
    {
        ModelRegistry.SelectionInfo selectionInfo = ViewUtilities.getSelectionInfo(workModelInfo, selectionPath);
        SelectionInList<?> selection = ViewUtilities.getSelection(workModel, selectionPath);
        ((RowManager<B>)selectionInfo.getHandler("rowManager")).insertRow((SelectionInList<B>)selection);
    }
    
    protected <B> void doRemoveRowN(String selectionPath)
    {
        // Removal stops here when the user declines the confirmation.
        if (! canRemoveRow())
          return;
        ModelRegistry.SelectionInfo selectionInfo = ViewUtilities.getSelectionInfo(workModelInfo, selectionPath);
        SelectionInList<?> selection = ViewUtilities.getSelection(workModel, selectionPath);
        ((RowManager<B>)selectionInfo.getHandler("rowManager")).removeRow((SelectionInList<B>)selection);
    }

    protected boolean canRemoveRow()
        {
          // Asks only when an interaction handler exists and the form settings request
          // confirmation; otherwise removal proceeds without asking.
          if (interactionHandler != null && formModel.getSettings().getConfirmRemoveRow())
          {
            int answer = interactionHandler.showConfirmDialog
            (
              i18n.getString("rowManager.removeRowQuestion"),
              i18n.getString("rowManager.removeRowTitle"),
              JOptionPane.YES_NO_OPTION
            );
            if (answer == JOptionPane.YES_OPTION)
              return true;
            else
              return false;
          }
          else
            return true;
        }

    protected void doDetail(String modelPath, int modifiers)
    {
        // The detail starter receives the event modifiers, so a handler can react differently to,
        // for example, a shift click.
        if (interactionHandler != null)
        {
           ModelRegistry.ModelInfo modelInfo = ViewUtilities.getModelInfo(workModelInfo, modelPath);
          ((DetailStarter)modelInfo.getHandler("detailStarter")).
             performDetail(interactionHandler, formModel, workModel, modelPath, modifiers);
        }
    }

    protected void doDetailN(String selectionPath, int modifiers)
    {
        if (interactionHandler != null)
        {
           // Same as doDetail but resolves the handler from the selection info and passes the
           // selection path instead of a model path.
           ModelRegistry.SelectionInfo selectionInfo = ViewUtilities.getSelectionInfo(workModelInfo, selectionPath);
          ((DetailStarter)selectionInfo.getHandler("detailStarter")).
             performDetail(interactionHandler, formModel, workModel, selectionPath, modifiers);
        }
    }
    
    protected void doSelo(String fieldPath, int modifiers)
    {
        if (interactionHandler != null)
        {
           ModelRegistry.FieldInfo fieldInfo = ViewUtilities.getFieldInfo(workModelInfo, fieldPath);
           // The field path is mapped back to its model path to reach the bean that the field
           // belongs to.
           String modelPath = ViewUtilities.getModelPath(fieldPath);
           OneToManyPresentationModel<?> model = 
             ViewUtilities.getPresentationModel(workModel, modelPath);
        ((SeloStarter)fieldInfo.getHandler("seloStarter")).
           performSelo(interactionHandler, model.getBean(), modifiers);
        }
    }
    
    protected void doSeloN(String selectionPath, int modifiers)
    {
        if (interactionHandler != null)
        {
           // The handler is chosen by the currently selected column's field name, and the selected
           // row element is handed to it as the bean.
           ModelRegistry.SelectionInfo selectionInfo = ViewUtilities.getSelectionInfo(workModelInfo, selectionPath);
           SelectionInList<?> selection = ViewUtilities.getSelection(workModel, selectionPath);
           ValueModel field = ViewUtilities.getColumnSelection(workModel, selectionPath);
          ((SeloStarter)selectionInfo.getFieldHandler((String)field.getValue(), "seloStarter")).
             performSelo(interactionHandler, selection.getSelection(), modifiers);
        }
    }

}
