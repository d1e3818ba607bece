/*
 * A Swing detail view that shows one record of a parent presentation model, configured almost
 * entirely by string keys in a context map. The constructor runs a fixed chain of init steps, and
 * later steps read fields that earlier ones set. The work selection and work model are built over
 * ValueModelProxy wrappers of the parent's holders and channels, and release() releases those same
 * proxies once the exit trigger reports an exit. Action enablement is recomputed from the edit
 * mode, the selection indexes and the bean presence whenever a selection, bean or edit mode
 * changes. DefaultAction routes each action id, by exact name or by prefix, to one of the do
 * methods.
 */
package de.dortaren.sf.framework.view;

import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.validation.ValidationResult;

import de.dortaren.sf.framework.actions.ActionManager;
import de.dortaren.sf.framework.actions.ControlledAction;
import de.dortaren.sf.framework.actions.DefaultActionManager;
import de.dortaren.sf.framework.actions.MenuBuilder;
import de.dortaren.sf.framework.actions.ToolBarBuilder;
import de.dortaren.sf.framework.data.DataManager;
import de.dortaren.sf.framework.goodies.OneToManyPresentationModel;
import de.dortaren.sf.framework.goodies.ValidationUtilities;
import de.dortaren.sf.framework.goodies.ValueModelProxy;
import de.dortaren.sf.framework.help.HelpBroker;
import de.dortaren.sf.framework.i18n.BundleManager;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.interaction.AbstractCustomView;
import de.dortaren.sf.framework.interaction.ExitTrigger;
import de.dortaren.sf.framework.interaction.InteractionHandler;
import de.dortaren.sf.framework.model.FormModel;
import de.dortaren.sf.framework.model.ModelRegistry.FieldInfo;
import de.dortaren.sf.framework.model.ModelRegistry.ModelInfo;
import de.dortaren.sf.framework.model.ModelRegistry.SelectionInfo;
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
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Default implementation of a detail view.
 * 
 */
public class DetailView extends AbstractCustomView {

    // classlogger

    protected static final Logger LOGGER = Logger
            .getLogger("de.dortaren.sf.framework.view.DetailView");

    // inital values

    protected FormModel formModel;

    /**
     * The model this view's work model and work selection are derived from, navigated by
     * parentPath; it is also passed on to the status bar and to detail starters.
     */
    protected OneToManyPresentationModel<?> parentModel;

    /**
     * Path into parentModel. The value "@" means the view has no own selection, so workSelection
     * and workSelectionInfo stay null and the master actions are never re-enabled.
     */
    protected String parentPath;

    /**
     * Untyped configuration map. The keys modelPaths, workModelClassName and panelBuilderClassName
     * are read through contextGetNotNull. The keys helpBroker, helpID, titleKey, iconKey,
     * menuBarEntries, toolBarEntries and statusBarClassName are read with get and may be absent.
     */
    protected Map context;

    // helpbroker, id

    protected HelpBroker helpBroker;

    /**
     * The help action is enabled at registration only when both helpBroker and helpID are
     * non-null.
     */
    protected Object helpID;

    // common

    protected ResourceProvider i18n;

    // master data

    protected SelectionInList<?> workSelection;

    /**
     * Metadata of the selection at parentPath, whose "rowManager" handler serves addRow, insertRow
     * and removeRow; null when parentPath is "@".
     */
    protected SelectionInfo workSelectionInfo;

    // detail data
    
    protected OneToManyPresentationModel<?> workModel;
    
    /**
     * Metadata of the work model; every sub-model, field and selection info used below is resolved
     * from it by a relative path.
     */
    protected ModelInfo workModelInfo;

    /**
     * Sub-model paths relative to the work model, parsed from the "modelPaths" context string.
     * Each path drives dynamic action registration, listeners, enablement updates and proxy
     * release, so all four loops must see the same array.
     */
    protected String[] modelPaths;

    // action management

    protected ActionManager actionManager;

    // exit management

    protected ExitTrigger exitTrigger;

    // interaction

    protected InteractionHandler interactionHandler;

    // views

    private JMenuBar menuBar;

    /**
     * BorderLayout panel with the optional tool bar in the north, the optional status bar in the
     * south and the required main panel in the center; it is also the component handed to help
     * display.
     */
    private JComponent contentPane;

    /**
     * First component in the main panel tree that ComponentUtilities flags as initial; stays null
     * if none is flagged.
     */
    private JComponent initialComponent;

    // mainpanel field references

    protected List fields;

    // eventhandling

    private ChangeListener logicChangeHandler;
    /**
     * Both handlers are kept in fields so that release() can remove the very same instances from
     * the logic manager and the state model.
     */
    private PropertyChangeListener stateChangeHandler;

    /**
     * Construct a DetailView.
     * 
     * @param formModel
     *            the FormModel for the view.
     * @param parentModel
     *            the parent OneToManyPresentationModel for this view.
     * @param parentPath
     *            the parent path for this view's work model.
     * @param context
     *            the context map for this view.
     */
    public DetailView(FormModel formModel,
            OneToManyPresentationModel<?> parentModel, String parentPath, Map context) {
        super();

        // check arguments
        if (formModel == null)
            throw new NullPointerException("formModel must not be null");
        if (parentModel == null)
            throw new NullPointerException("parentModel must not be null");
        if (parentPath == null)
            throw new NullPointerException("parentPath must not be null");
        if (context == null)
            throw new NullPointerException("context must not be null");

        // store inital values
        this.formModel = formModel;
        this.parentModel = parentModel;
        this.parentPath = parentPath;
        this.context = context;

        // The context is dumped only when the "DetailView" log channel is switched on.
        if (Log.on("DetailView"))
            DebugUtilities.dumpMap(context, "[DV] context is:", Log.out);

        // initialize view
        initHelp();
        // Order matters. initModels sets modelPaths and workModelInfo, which registerActions loops
        // over. initHelp must run before initActions, because the help action's enablement reads
        // helpBroker and helpID. initPanel needs i18n and the filled action manager for its
        // builders. initEventHandling runs last because it updates the fields collected by
        // initPanel.
        initModels();
        initResources();
        initExit();
        initActions();
        initPanel();
        initEventHandling();
    }

    //
    // component access
    //

    /**
     * Get the FormModel this view is working with.
     * 
     * @return Returns the FormModel this view is working with.
     */
    public FormModel getFormModel() {
        return formModel;
    }

    //
    // initialization
    //

    protected Object contextGetNotNull(Object key) {
        // Helper used for the context keys the view cannot work without.
        return MapUtilities.getValueNotNull(context, key);
    }

    protected void initHelp() {
        // Both help values are optional and are cast or stored as found in the context.
        helpBroker = (HelpBroker) context.get("helpBroker");
        helpID = context.get("helpID");
    }

    @SuppressWarnings("unchecked")
    protected void initModels() {
        // if my path is "@", no own selection is used
        if (!"@".equals(parentPath)) {
            // Only when parentPath is not "@": the parent's selection at that path is looked up,
            // and a new SelectionInList is made from ValueModelProxy wrappers of its list,
            // selection and index holders. These three proxies are exactly what release() casts
            // back and releases.
            SelectionInList<?> parentWorkSelection = ViewUtilities.getSelection(
                parentModel, parentPath);
            this.workSelection = new SelectionInList(
                new ValueModelProxy(parentWorkSelection.getListHolder()), new ValueModelProxy(
                    parentWorkSelection.getSelectionHolder()), new ValueModelProxy(
                    parentWorkSelection.getSelectionIndexHolder()));
            // Selection metadata is resolved from the form's root work model info with the same
            // parentPath used for the selection itself.
            this.workSelectionInfo = ViewUtilities.getSelectionInfo(formModel
                    .getWorkModelInfo(), parentPath);
        }
        
        // The parent's presentation model at parentPath supplies the bean and trigger channels.
        // They are wrapped in proxies, and release() later casts them back to ValueModelProxy.
        OneToManyPresentationModel<?> parentWorkModel = ViewUtilities
                .getPresentationModel(parentModel, parentPath);
        this.workModel = createWorkModel(new ValueModelProxy(
                parentWorkModel.getBeanChannel()), new ValueModelProxy(
                parentWorkModel.getTriggerChannel()));
        // workModelInfo comes from the form's root info at parentPath, matching the model just
        // created.
        this.workModelInfo = ViewUtilities.getModelInfo(formModel.getWorkModelInfo(),
            parentPath);
        // treat subdetails
        String tmpModelPaths = ((String) contextGetNotNull("modelPaths")).trim();
        // An empty string gives no paths, because splitting "" would give one empty path. Example:
        // "a b.c" gives {"a", "b.c"}.
        this.modelPaths = tmpModelPaths.length() > 0 ? tmpModelPaths.split("\\s+")
                : new String[0];
        // For each sub-model path, every selection named in its ModelInfo is addressed as
        // pathPrefix plus selection name, both in the parent work model and in the new work model.
        // The new selection's index holder is replaced by a proxy of the parent's index holder, so
        // each sub-selection index is backed by the parent's one.
        for (int i = 0; i < modelPaths.length; i++) {
            ModelInfo modelInfo = ViewUtilities.getModelInfo(workModelInfo,
                modelPaths[i]);
            String pathPrefix = ViewUtilities.getPathPrefix(modelPaths[i]);
            Iterator selectionNames = modelInfo.selectionNames();
            while (selectionNames.hasNext()) {
                String selectionPath = pathPrefix + selectionNames.next();
                SelectionInList parentSelection = ViewUtilities.getSelection(
                    parentWorkModel, selectionPath);
                SelectionInList selection = ViewUtilities
                        .getSelection(workModel, selectionPath);
                // release() walks the same paths and releases exactly these index proxies, so a
                // selection wired here must also be reachable there.
                selection.setSelectionIndexHolder(new ValueModelProxy(parentSelection
                        .getSelectionIndexHolder()));
            }
        }
    }

    protected void initResources() {
        // i18n comes from the shared resource bundle and serves titles, icons, dialog texts and
        // the panel and status bar builders.
        i18n = new ResourceProvider(BundleManager.getManager().getBundle(
            BundleManager.RESOURCE_BUNDLE));
    }

    protected void initExit() {
        // One exit trigger per view. doClose sets it, the status bar receives it, and ExitHandler
        // reacts to its after-exit property.
        exitTrigger = new ExitTrigger();
    }

    protected void initActions() {
        actionManager = new DefaultActionManager();
        // The action bundle is attached before registerActions adds the static and dynamic
        // actions.
        actionManager.setActionBundle(BundleManager.getManager().getBundle(
            BundleManager.ACTION_BUNDLE));
        registerActions();
    }
    
    @SuppressWarnings("unchecked")
    protected OneToManyPresentationModel<?> createWorkModel(ValueModel beanChannel,
            ValueModel triggerChannel) {
        // The class named by the required "workModelClassName" key needs a public constructor
        // taking two ValueModel arguments, bean channel first and trigger channel second. Any
        // failure, including a missing class, a missing constructor, an exception thrown inside
        // the constructor or a failed cast, is caught as Exception and rethrown wrapped in
        // ForwardedThrowable.
        String workModelClassName = (String) contextGetNotNull("workModelClassName");
        try {
            Class workModelClass = Class.forName(workModelClassName);
            Constructor workModelConstructor = workModelClass
                    .getConstructor(new Class[] { ValueModel.class, ValueModel.class });
            OneToManyPresentationModel<?> workModel = (OneToManyPresentationModel<?>) workModelConstructor
                    .newInstance(new Object[] { beanChannel, triggerChannel });
            return workModel;
        } catch (Exception e) {
            throw new ForwardedThrowable(e);
        }

    }

    /**
     * Get the OneToManyPresentationModel this view works on. This model, dependent on
     * this view's path, has selections, too.
     * 
     * @return Returns the OneToManyPresentationModel this view works on.
     */
    public OneToManyPresentationModel<?> getWorkModel() {
        return workModel;
    }

    @Override
    public String getTitle() {
        // Returns null when the context has no titleKey; otherwise the key is looked up in i18n.
        String titleKey = (String) context.get("titleKey");
        return titleKey != null ? i18n.getString(titleKey) : null;
    }

    @Override
    public ImageIcon getImageIcon() {
        String iconKey = (String) context.get("iconKey");
        // Same scheme as getTitle: a missing iconKey gives null and no lookup is made.
        return iconKey != null ? i18n.getImageIcon(iconKey) : null;
    }

    @Override
    public void selectInitialComponent() {
        // Nothing happens when no initial component was found. A disabled initial component passes
        // focus on along the traversal order instead of taking it.
        if (initialComponent != null) {
            if (initialComponent.isEnabled()) {
                initialComponent.requestFocus();
            } else {
                initialComponent.transferFocus();
            }
        }
    }

    @Override
    public void setInteractionHandler(InteractionHandler interactionHandler) {
        // Until a handler is set, about, detail and selo actions do nothing, and the confirmation
        // checks in isExecutable and canRemoveRow pass without asking.
        this.interactionHandler = interactionHandler;
    }

    @Override
    public void doDefaultCloseAction() {
        // fire close
        if (actionManager.isEnabled("close")) {
            // Close is only fired when the close action is enabled. The synthetic event uses this
            // view as source and "viewClosing" as command, and it goes through the action manager,
            // so the normal action path runs.
            actionManager.actionPerformed("close", new ActionEvent(this,
                ActionEvent.ACTION_PERFORMED, "viewClosing"));
        }
    }

    @Override
    public ExitTrigger getExitTrigger() {
        return exitTrigger;
    }

    //
    // builders
    //

    protected void initPanel() {
        // The menu bar may be null when the context has no menuBarEntries.
        menuBar = buildMenuBar();
        contentPane = new JPanel(new BorderLayout());
        // The tool bar and the status bar are optional and are only added when their builders
        // return non-null; the main panel is required.
        JToolBar toolBar = buildToolBar();
        if (toolBar != null) {
            contentPane.add(toolBar, BorderLayout.NORTH);
        }
        JComponent statusBar = buildStatusBar();
        if (statusBar != null) {
            contentPane.add(statusBar, BorderLayout.SOUTH);
        }
        JComponent mainPanel = buildMainPanel();
        if (mainPanel == null) {
            throw new NullPointerException("mainPanel must not be null");
        }
        // register the representative components for severity, initial focus
        registerMainPanel(mainPanel);
        // Registration runs before the main panel is added, on the bare panel tree as built.
        contentPane.add(mainPanel, BorderLayout.CENTER);
    }

    //
    // the menu bar
    //

    /**
     * Get the menu bar.
     * 
     * @return Returns the menu bar.
     */
    @Override
    public JMenuBar getMenuBar() {
        return menuBar;
    }

    //
    // the content pane
    //

    /**
     * Get the content pane.
     * 
     * @return Returns the content pane.
     */
    @Override
    public JComponent getContentPane() {
        return contentPane;
    }

    //
    // main panel accessors
    //

    /**
     * Register the representative components for severity, initial focus from a main
     * panel from a concrete view implementation.
     * 
     * @param mainPanel
     *            the mainpanel as obtained by buildMainPanel().
     */
    protected void registerMainPanel(JComponent mainPanel) {
        // register the representative components for severity, initial focus
        this.fields = new ArrayList();
        // The first component that ComponentUtilities flags as initial wins. Any component with a
        // non-zero field type is added to fields and its subtree is skipped, so the inner parts of
        // a field never show up as separate fields. The initial check runs before the field check,
        // so a field can itself be the initial component.
        ComponentVisitor visitor = new ComponentVisitor() {
            @Override
            public boolean beforeDescend(Component c) {
                if (c instanceof JComponent) {
                    JComponent comp = (JComponent) c;
                    if (initialComponent == null
                            && ComponentUtilities.isInitialComponent(comp)) {
                        initialComponent = comp;
                    }
                    if (ComponentUtilities.getFieldType(comp) != 0) {
                        fields.add(comp);
                        // do not go in subtree
                        return false;
                    }
                }
                // allow to descend only if componente is no field
                return true;
            }
        };
        // fields is recreated before the walk, so only components of this main panel are
        // collected.
        visitor.visitTree(mainPanel);
    }

    /**
     * Build the mainpanel for this view.
     * 
     * @return Returns the mainpanel.
     */
    protected JComponent buildMainPanel() {
        // The class named by the required "panelBuilderClassName" key is created through its
        // no-argument constructor and must be a DetailPanelBuilder. It receives the work model and
        // the already filled action manager. Any failure is rethrown wrapped in
        // ForwardedThrowable.
        String panelBuilderClassName = (String) contextGetNotNull("panelBuilderClassName");
        try {
            Class panelBuilderClass = Class.forName(panelBuilderClassName);
            DetailPanelBuilder panelBuilder = (DetailPanelBuilder) panelBuilderClass
                    .newInstance();
            return panelBuilder.buildDetailPanel(formModel, context, workModel, i18n,
                actionManager);
        } catch (Exception e) {
            throw new ForwardedThrowable(e);
        }
    }

    //
    // build the menubar
    //
    
    protected JMenuBar buildMenuBar() {
        // The entries string is handed to MenuBuilder together with the action manager, so it can
        // only refer to actions registered by registerActions.
        String menuBarEntries = (String) context.get("menuBarEntries");
        if (menuBarEntries == null) {
            return null;
        }
        return MenuBuilder.createMenuBar(actionManager, menuBarEntries);
    }

    protected JToolBar buildToolBar() {
        // Same pattern as the menu bar: no "toolBarEntries" key means no tool bar, and otherwise
        // ToolBarBuilder lays out the registered actions.
        String toolBarEntries = (String) context.get("toolBarEntries");
        if (toolBarEntries == null) {
            return null;
        }
        return ToolBarBuilder.createToolBar(actionManager, toolBarEntries);
    }

    //
    // build statusbar
    //

    protected JComponent buildStatusBar() {
        // The class needs a public constructor with exactly the parameters FormModel,
        // OneToManyPresentationModel, String, ResourceProvider and ExitTrigger. It receives the
        // parent model and parentPath, not the work model. Any failure is wrapped in
        // ForwardedThrowable.
        String statusBarClassName = (String) context.get("statusBarClassName");
        if (statusBarClassName == null) {
            // no statusbar wanted
            return null;
        }
        try {
            Class statusBarClass = Class.forName(statusBarClassName);
            Constructor statusBarConstructor = statusBarClass
                    .getConstructor(new Class[] { FormModel.class,
                        OneToManyPresentationModel.class, String.class,
                        ResourceProvider.class, ExitTrigger.class });
            JComponent statusBar = (JComponent) statusBarConstructor
                    .newInstance(new Object[] { formModel, parentModel, parentPath, i18n,
                        exitTrigger });
            return statusBar;
        } catch (Exception e) {
            throw new ForwardedThrowable(e);
        }
    }

    //
    // eventhandling
    //

    protected void initEventHandling() {
        // we are only interested in other selection changes if the view works with
        // selections
        if (workSelection != null) {
            // Navigation and row actions depend on the work selection's index and size, so they
            // are recomputed on each selection change.
            workSelection.addPropertyChangeListener(SelectionInList.PROPERTYNAME_SELECTION,
                new WorkSelectionChangeHandler());
        }
        // register changehandlers for the dynamic paths
        for (int k = 0; k < modelPaths.length; k++) {
            // Listeners are added for each sub-model path, mirroring the dynamic actions
            // registered earlier.
            registerDynamicActionListeners(modelPaths[k]);
        }
        // register for data changes to update field severities
        logicChangeHandler = new LogicChangeHandler();
        // The handler's constructor reads the current validation result as its baseline, so it
        // must be created after the models exist.
        formModel.getLogicManager().addChangeListener(logicChangeHandler);
        // register for edit mode changes to update field enablement
        stateChangeHandler = new StateChangeHandler();
        formModel.getStateModel().addPropertyChangeListener(stateChangeHandler);
        // register for exit from view
        exitTrigger.addPropertyChangeListener(ExitTrigger.PROPERTYNAME_AFTER_EXIT,
            new ExitHandler());
        // set up view state
        updateFieldsSeverity();
        updateFieldsEnablement();
        updateActionEnablement();
    }

    /**
     * After the exit, all proxy wiring and the logic and state listeners are released, and then a
     * garbage collection run is requested.
     */
    private class ExitHandler implements PropertyChangeListener {
        
        public void propertyChange(PropertyChangeEvent e) {
            release();
            System.gc();
        }
        
    }
    
    /**
     * Release order: the work selection's three proxies and the selection itself, then the index
     * proxies that initModels installed in the sub-selections, then the work model and its two
     * channel proxies, and finally the logic and state handlers. Each cast assumes that initModels
     * installed a ValueModelProxy there.
     */
    @SuppressWarnings("unchecked")
    protected void release() {
        // release all valuemodel proxies
        if (workSelection != null) {
            ((ValueModelProxy) workSelection.getListHolder()).release();
            ((ValueModelProxy) workSelection.getSelectionHolder()).release();
            ((ValueModelProxy) workSelection.getSelectionIndexHolder()).release();
            // Runs only when the view has its own selection, i.e. parentPath is not "@".
            workSelection.release();
        }
        for (int i = 0; i < modelPaths.length; i++) {
            ModelInfo modelInfo = ViewUtilities.getModelInfo(workModelInfo,
                modelPaths[i]);
            String pathPrefix = ViewUtilities.getPathPrefix(modelPaths[i]);
            Iterator selectionNames = modelInfo.selectionNames();
            while (selectionNames.hasNext()) {
                String selectionPath = pathPrefix + selectionNames.next();
                SelectionInList selection = ViewUtilities
                        .getSelection(workModel, selectionPath);
                ValueModelProxy vm = (ValueModelProxy) selection
                        .getSelectionIndexHolder();
                // A sub-selection's index holder is checked for null before release, unlike the
                // work selection's holders.
                if (vm != null) {
                    vm.release();
                }
            }
        }
        // The work model is released before its channel proxies.
        workModel.release();
        ((ValueModelProxy) workModel.getBeanChannel()).release();
        ((ValueModelProxy) workModel.getTriggerChannel()).release();
        // remover handlers from changes in managers/models
        formModel.getLogicManager().removeChangeListener(logicChangeHandler);
        formModel.getStateModel()
                .removePropertyChangeListener(stateChangeHandler);
    }
    
    /**
     * 
     * @see java.lang.Object#finalize()
     */
    @Override
    public void finalize() throws Throwable {
        // Logs only when the "Finalize" channel is on, so the output shows when a view instance is
        // collected.
        if (Log.on("Finalize")) {
            Log.out.println("[FINALIZE] " + EventUtilities.toString(this));
        }
        super.finalize();
    }

    // event handlers

    protected void registerDynamicActionListeners(String modelPath) {
        // Bean changes of the sub-model go to a ModelChangeHandler for its path. Each selection
        // under the path gets one SelectionChangeHandler that listens both to selection changes
        // and to its column selection value, because seloN enablement depends on which column is
        // selected.
        ModelInfo modelInfo = ViewUtilities.getModelInfo(workModelInfo, modelPath);
        String pathPrefix = ViewUtilities.getPathPrefix(modelPath);
        OneToManyPresentationModel<?> model = ViewUtilities.getPresentationModel(workModel,
            modelPath);
        // each model
        model.addPropertyChangeListener("bean", new ModelChangeHandler(modelPath));
        // each selection
        Iterator selectionNames = modelInfo.selectionNames();
        while (selectionNames.hasNext()) {
            String selectionPath = pathPrefix + selectionNames.next();
            PropertyChangeListener pcl = new SelectionChangeHandler(selectionPath);
            SelectionInList<?> selection = ViewUtilities.getSelection(workModel,
                selectionPath);
            selection.addPropertyChangeListener(
                SelectionInList.PROPERTYNAME_SELECTION, pcl);
            ValueModel field = ViewUtilities.getColumnSelection(workModel, selectionPath);
            field.addValueChangeListener(pcl);
        }
    }

    /**
     * Listens only on the view's own selection, which exists only when parentPath is not "@".
     */
    private class WorkSelectionChangeHandler implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent e) {
            updateWorkSelectionActionEnablement();
        }

    }

    /**
     * Besides the model actions, a bean change also refreshes severities, because
     * updateFieldsSeverity narrows the validation result by the work model.
     */
    private class ModelChangeHandler implements PropertyChangeListener {

        private final String modelPath;

        public ModelChangeHandler(String modelPath) {
            this.modelPath = modelPath;
        }

        public void propertyChange(PropertyChangeEvent e) {
            updateModelActionEnablement(modelPath);
            updateFieldsSeverity();
        }

    }

    /**
     * Bound to one selection path, so an event recomputes only that selection's add, insert,
     * remove, detail and selo actions.
     */
    private class SelectionChangeHandler implements PropertyChangeListener {

        private final String selectionPath;

        public SelectionChangeHandler(String selectionPath) {
            this.selectionPath = selectionPath;
        }

        public void propertyChange(PropertyChangeEvent e) {
            updateSelectionActionEnablement(selectionPath);
        }

    }

    /**
     * Keeps the last validation result for this view's selection path and refreshes severities
     * only when a new result is not equal to it. This skips repaints on logic changes that concern
     * other paths.
     */
    private class LogicChangeHandler implements ChangeListener {

        private ValidationResult oldResult;

        private LogicChangeHandler() {
            oldResult = formModel.getLogicManager().getResult(
                ViewUtilities.getSelectionPath(parentModel, parentPath));
        }
        
        public void stateChanged(ChangeEvent e) {
            ValidationResult result = formModel.getLogicManager().getResult(
                ViewUtilities.getSelectionPath(parentModel, parentPath));
            if (!oldResult.equals(result)) {
                oldResult = result;
                updateFieldsSeverity();
            }
        }

    }

    /**
     * Of all state model properties, only "dataManagerEditMode" affects field and action
     * enablement.
     */
    private class StateChangeHandler implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();
            if ("dataManagerEditMode".equals(propertyName)) {
                updateFieldsEnablement();
                updateActionEnablement();
            }
        }

    }

    //
    // field update methods
    //

    protected void updateFieldsSeverity() {
        // The result for the parent's selection path is narrowed by ValidationUtilities to what
        // belongs to the work model, then the presentation policy applies it to the collected
        // fields.
        ValidationResult result = formModel.getLogicManager().getResult(
            ViewUtilities.getSelectionPath(parentModel, parentPath));
        result = ValidationUtilities.getSelectedResult(result, workModel);
        PresentationPolicy.getPolicy().configureComponentsSeverity(fields, result);
    }

    protected void updateFieldsEnablement() {
        // Field enablement follows the edit mode alone and is applied by the same policy to the
        // same field list.
        int editMode = formModel.getStateModel().getDataManagerEditMode();
        PresentationPolicy.getPolicy().configureComponentsEnablement(fields, editMode);
    }

    //
    // action update methods
    //

    protected void updateActionEnablement() {
        // Master actions are skipped when there is no own selection; dynamic actions are refreshed
        // for every model path.
        if (workSelection != null) {
            updateWorkSelectionActionEnablement();
        }
        for (int k = 0; k < modelPaths.length; k++) {
            updateDynamicActionEnablement(modelPaths[k]);
        }
    }

    protected void updateWorkSelectionActionEnablement() {
        // Example with size 5: at index 0, first and previous are disabled while next and last are
        // enabled; at index 4 it is the reverse. With no selection (index -1), -1 < 4 keeps next
        // and last enabled. With an empty list (size 0, index -1), -1 < -1 is false, so all four
        // navigation actions are disabled. Navigation ignores the edit mode; the row actions need
        // a mode other than EMPTY and VIEW.
        int index = workSelection.getSelectionIndex();
        int size = workSelection.getSize();
        int editMode = formModel.getStateModel().getDataManagerEditMode();
        boolean visible = editMode != DataManager.MODE_EMPTY;
        boolean editable = visible && editMode != DataManager.MODE_VIEW;
        boolean afterFirst = index > 0;
        boolean beforeLast = index < size - 1;
        boolean selected = index >= 0;
        actionManager.setEnabled("first", afterFirst);
        actionManager.setEnabled("previous", afterFirst);
        actionManager.setEnabled("next", beforeLast);
        actionManager.setEnabled("last", beforeLast);
        actionManager.setEnabled("addRow", editable);
        actionManager.setEnabled("insertRow", selected && editable);
        actionManager.setEnabled("removeRow", selected && editable);
    }

    protected void updateDynamicActionEnablement(String modelPath) {
        // Refreshes the model's detail and selo actions first, then the actions of each selection
        // under that model's path prefix.
        ModelInfo modelInfo = ViewUtilities.getModelInfo(workModelInfo, modelPath);
        String pathPrefix = ViewUtilities.getPathPrefix(modelPath);
        // each model
        updateModelActionEnablement(modelPath);
        // each selection
        Iterator selectionNames = modelInfo.selectionNames();
        while (selectionNames.hasNext()) {
            String selectionPath = pathPrefix + selectionNames.next();
            updateSelectionActionEnablement(selectionPath);
        }
    }

    protected void updateModelActionEnablement(String modelPath) {
        // The detail action needs a bean in the sub-model and a mode other than EMPTY. The selo
        // action of each field additionally needs an editable mode. Ids are composed exactly as in
        // registerDynamicActions.
        ModelInfo modelInfo = ViewUtilities.getModelInfo(workModelInfo, modelPath);
        OneToManyPresentationModel<?> model = ViewUtilities.getPresentationModel(workModel,
            modelPath);
        String pathPrefix = ViewUtilities.getPathPrefix(modelPath);
        int editMode = formModel.getStateModel().getDataManagerEditMode();
        boolean visible = editMode != DataManager.MODE_EMPTY;
        boolean editable = visible && editMode != DataManager.MODE_VIEW;
        boolean selected = model.getBean() != null;
        String detailID = "detail." + modelPath;
        actionManager.setEnabled(detailID, selected && visible);
        Iterator fieldNames = modelInfo.fieldNames();
        while (fieldNames.hasNext()) {
            String fieldPath = pathPrefix + fieldNames.next();
            String seloID = "selo." + fieldPath;
            actionManager.setEnabled(seloID, selected && editable);
        }
    }

    protected void updateSelectionActionEnablement(String selectionPath) {
        // A selection counts as selected only if its index holder is non-null and its index is at
        // least 0. seloN also requires the currently selected column name, read from the column
        // selection, to have a "seloStarter" field handler.
        SelectionInfo selectionInfo = ViewUtilities.getSelectionInfo(workModelInfo,
            selectionPath);
        SelectionInList<?> selection = ViewUtilities.getSelection(workModel,
            selectionPath);
        ValueModel field = ViewUtilities.getColumnSelection(workModel, selectionPath);
        int editMode = formModel.getStateModel().getDataManagerEditMode();
        boolean visible = editMode != DataManager.MODE_EMPTY;
        boolean editable = visible && editMode != DataManager.MODE_VIEW;
        boolean selected = selection.getSelectionIndexHolder() != null
                && selection.getSelectionIndex() >= 0;
        String addRowID = "addRowN." + selectionPath;
        actionManager.setEnabled(addRowID, editable);
        String insertRowID = "insertRowN." + selectionPath;
        actionManager.setEnabled(insertRowID, selected && editable);
        String removeRowID = "removeRowN." + selectionPath;
        actionManager.setEnabled(removeRowID, selected && editable);
        String detailID = "detailN." + selectionPath;
        actionManager.setEnabled(detailID, selected && visible);
        String seloID = "seloN." + selectionPath;
        actionManager.setEnabled(seloID, selected && editable
                && selectionInfo.hasFieldHandler((String) field.getValue(), "seloStarter"));
    }

    //
    // action implementations
    //

    // common actions

    protected void doClose() {
        // Setting exit code 0 on the trigger is what ends the view; ExitHandler then releases the
        // wiring.
        exitTrigger.setExit(0);
    }

    protected void doAbout() {
        // Without an interaction handler the about dialog is silently skipped; the message shows
        // the form's connection and lock mode.
        if (interactionHandler != null) {
            interactionHandler.showMessageDialog(ViewUtilities.getConnectionInfoMessage(
                i18n, formModel.getConnection(), formModel.getLockMode()),
                ViewUtilities.getConnectionInfoTitle(i18n),
                JOptionPane.INFORMATION_MESSAGE);
        }
    }

    protected void doHelp() {
        // The broker or the ID may be null here; the help action is only enabled when both are
        // set.
        ViewUtilities.showHelp(helpBroker, helpID, contentPane);
    }

    // action registry

    protected void registerActions() {
        // register menu actions
        actionManager.registerAction("fileMenu", new EmptyAction());
        // Menu ids are registered with EmptyAction so that menu bar entries naming them can be
        // resolved.
        actionManager.registerAction("selectMenu", new EmptyAction());
        actionManager.registerAction("editMenu", new EmptyAction());
        actionManager.registerAction("helpMenu", new EmptyAction());
        // register common actions
        actionManager.registerAction("close", new DefaultAction("close"));
        actionManager.registerAction("about", new DefaultAction("about"));
        // Help starts enabled only when both help values were found in the context.
        actionManager.registerAction("help", new DefaultAction("help")).setEnabled(
            helpBroker != null && helpID != null);
        // register master actions (disabled by default)
        actionManager.registerAction("first", new DefaultAction("first")).setEnabled(
            false);
        // The master actions start disabled; initEventHandling enables them later through
        // updateActionEnablement.
        actionManager.registerAction("previous", new DefaultAction("previous"))
                .setEnabled(false);
        actionManager.registerAction("next", new DefaultAction("next")).setEnabled(false);
        actionManager.registerAction("last", new DefaultAction("last")).setEnabled(false);
        actionManager.registerAction("addRow", new DefaultAction("addRow"))
                .setEnabled(false);
        actionManager.registerAction("insertRow", new DefaultAction("insertRow"))
                .setEnabled(false);
        actionManager.registerAction("removeRow", new DefaultAction("removeRow"))
                .setEnabled(false);
        // register dynamic detail actions
        for (int k = 0; k < modelPaths.length; k++) {
            registerDynamicActions(modelPaths[k]);
        }
    }

    /**
     * Dynamic ids combine a prefix with a path: "detail." plus the model path, "selo." plus the
     * field path, and "addRowN.", "insertRowN.", "removeRowN.", "detailN." or "seloN." plus the
     * selection path. An action exists only where the metadata carries the matching handler, and
     * DefaultAction strips the same prefixes again.
     */
    protected void registerDynamicActions(String modelPath) {
        ModelInfo modelInfo = ViewUtilities.getModelInfo(workModelInfo, modelPath);
        String pathPrefix = ViewUtilities.getPathPrefix(modelPath);
        // register model actions
        if (modelInfo.hasHandler("detailStarter")) {
            String detailID = "detail." + modelPath;
            actionManager.registerAction(detailID, "detail", new DefaultAction(detailID));
        }
        // register field actions
        Iterator fieldEntries = modelInfo.fieldEntries();
        while (fieldEntries.hasNext()) {
            Map.Entry entry = (Map.Entry) fieldEntries.next();
            String fieldPath = pathPrefix + entry.getKey();
            FieldInfo fieldInfo = (FieldInfo) entry.getValue();
            if (fieldInfo.hasHandler("seloStarter")) {
                String seloID = "selo." + fieldPath;
                actionManager.registerAction(seloID, "selo", new DefaultAction(seloID));
            }
        }
        // register selection and selectionfield actions
        Iterator selectionEntries = modelInfo.selectionEntries();
        while (selectionEntries.hasNext()) {
            Map.Entry entry = (Map.Entry) selectionEntries.next();
            String selectionPath = pathPrefix + entry.getKey();
            SelectionInfo selectionInfo = (SelectionInfo) entry.getValue();
            if (selectionInfo.hasHandler("rowManager")) {
                String addRowID = "addRowN." + selectionPath;
                actionManager.registerAction(addRowID, "addRow", new DefaultAction(
                    addRowID));
                String insertRowID = "insertRowN." + selectionPath;
                actionManager.registerAction(insertRowID, "insertRow", new DefaultAction(
                    insertRowID));
                String removeRowID = "removeRowN." + selectionPath;
                actionManager.registerAction(removeRowID, "removeRow", new DefaultAction(
                    removeRowID));
            }
            if (selectionInfo.hasHandler("detailStarter")) {
                String detailID = "detailN." + selectionPath;
                actionManager.registerAction(detailID, "detail", new DefaultAction(
                    detailID));
            }
            // This overload checks whether any field of the selection has a seloStarter; the
            // per-column check happens at enablement time.
            if (selectionInfo.hasFieldHandler("seloStarter")) {
                String seloID = "seloN." + selectionPath;
                actionManager.registerAction(seloID, "selo", new DefaultAction(seloID));
            }
        }
    }

    // controlled actions

    protected class DefaultAction extends ControlledAction {

        private static final long serialVersionUID = 1L;

        public DefaultAction(String id) {
            super(id);
        }

        /**
         * Exact ids are checked first, then prefixes. The trailing dot keeps "detail." from
         * matching "detailN." ids and "selo." from matching "seloN." ids. Example: the id
         * "addRowN.items" calls doAddRowN("items"). Unknown ids are only logged.
         */
        @Override
        protected void doActionPerformed(ActionEvent e) {
            // perform actions
            if (id.equals("close")) {
                doClose();
            } else if (id.equals("about")) {
                doAbout();
            } else if (id.equals("help")) {
                doHelp();
            } else if (id.equals("first")) {
                doFirst();
            } else if (id.equals("previous")) {
                doPrevious();
            } else if (id.equals("next")) {
                doNext();
            } else if (id.equals("last")) {
                doLast();
            } else if (id.equals("addRow")) {
                doAddRow();
            } else if (id.equals("insertRow")) {
                doInsertRow();
            } else if (id.equals("removeRow")) {
                doRemoveRow();
            } else if (id.startsWith("detail.")) {
                doDetail(id.substring("detail.".length()), e.getModifiers());
            } else if (id.startsWith("selo.")) {
                doSelo(id.substring("selo.".length()), e.getModifiers());
            } else if (id.startsWith("addRowN.")) {
                doAddRowN(id.substring("addRowN.".length()));
            } else if (id.startsWith("insertRowN.")) {
                doInsertRowN(id.substring("insertRowN.".length()));
            } else if (id.startsWith("removeRowN.")) {
                doRemoveRowN(id.substring("removeRowN.".length()));
            } else if (id.startsWith("detailN.")) {
                doDetailN(id.substring("detailN.".length()), e.getModifiers());
            } else if (id.startsWith("seloN.")) {
                doSeloN(id.substring("seloN.".length()), e.getModifiers());
            } else {
                LOGGER.warning("cannot perform action with unknown id \"" + id + "\"");
            }
        }

        @Override
        protected boolean isExecutable() {
            // With an interaction handler present, the user is asked a yes/no question naming this
            // action, and only a yes returns true. Without a handler, true is returned.
            if (interactionHandler != null) {
                // show interaction dialog
                int answer = interactionHandler
                        .showConfirmDialog(i18n.getMessage(
                            "editController.illegalInputQuestion", getValue(NAME)),
                            i18n.getString("editController.illegalInputTitle"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE);
                if (answer == JOptionPane.YES_OPTION) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // simply do it
                return true;
            }
        }

    }

    // core actions

    protected void doFirst() {
        // Relies on enablement: first is only enabled when the index is above 0, which needs a
        // non-empty list.
        workSelection.setSelectionIndex(0);
    }

    protected void doPrevious() {
        int index = workSelection.getSelectionIndex();
        // Previous and next step the index by one; their enablement keeps the result inside
        // 0..size-1.
        workSelection.setSelectionIndex(index - 1);
    }

    protected void doNext() {
        int index = workSelection.getSelectionIndex();
        workSelection.setSelectionIndex(index + 1);
    }

    protected void doLast() {
        int size = workSelection.getSize();
        // Selects the last row, size - 1.
        workSelection.setSelectionIndex(size - 1);
    }

    @SuppressWarnings("unchecked")
    protected <B> void doAddRow() {
        ((RowManager) workSelectionInfo.getHandler("rowManager"))
                .addRow(workSelection);
    }

    @SuppressWarnings("unchecked")
    protected <B> void doInsertRow() {
        ((RowManager) workSelectionInfo.getHandler("rowManager"))
                .insertRow(workSelection);
    }

    @SuppressWarnings("unchecked")
    protected <B> void doRemoveRow() {
        // Stops here when the user declines the confirmation.
        if (!canRemoveRow()) {
            return;
        }
        ((RowManager) workSelectionInfo.getHandler("rowManager"))
                .removeRow(workSelection);
    }

    @SuppressWarnings("unchecked")
    protected <B> void doAddRowN(String selectionPath) {
        // The selection info and the selection are resolved by the same path that was stripped
        // from the action id.
        SelectionInfo selectionInfo = ViewUtilities.getSelectionInfo(workModelInfo,
            selectionPath);
        SelectionInList<?> selection = ViewUtilities.getSelection(workModel,
            selectionPath);
        ((RowManager) selectionInfo.getHandler("rowManager")).addRow(selection);
    }

    @SuppressWarnings("unchecked")
    protected <B> void doInsertRowN(String selectionPath) {
        SelectionInfo selectionInfo = ViewUtilities.getSelectionInfo(workModelInfo,
            selectionPath);
        SelectionInList<?> selection = ViewUtilities.getSelection(workModel,
            selectionPath);
        ((RowManager) selectionInfo.getHandler("rowManager")).insertRow(selection);
    }

    @SuppressWarnings("unchecked")
    protected <B> void doRemoveRowN(String selectionPath) {
        // Same confirmation as doRemoveRow, asked before any lookup.
        if (!canRemoveRow()) {
            return;
        }
        SelectionInfo selectionInfo = ViewUtilities.getSelectionInfo(workModelInfo,
            selectionPath);
        SelectionInList<?> selection = ViewUtilities.getSelection(workModel,
            selectionPath);
        ((RowManager) selectionInfo.getHandler("rowManager")).removeRow(selection);
    }

    protected boolean canRemoveRow() {
        // The dialog is shown only when a handler exists and the form settings ask for
        // confirmation; otherwise removal proceeds.
        if (interactionHandler != null
                && formModel.getSettings().getConfirmRemoveRow()) {
            // show interaction dialog
            int answer = interactionHandler.showConfirmDialog(i18n
                    .getString("rowManager.removeRowQuestion"), i18n
                    .getString("rowManager.removeRowTitle"),
                JOptionPane.YES_NO_OPTION);
            if (answer == JOptionPane.YES_OPTION) {
                return true;
            } else {
                return false;
            }
        } else {
            // simply do it
            return true;
        }
    }

    protected void doDetail(String modelPath, int modifiers) {
        if (interactionHandler != null) {
            ModelInfo modelInfo = ViewUtilities.getModelInfo(workModelInfo, modelPath);
            // The child path joins this view's parentPath with the model path, and the starter
            // receives the parent model rather than the work model, so the new view resolves its
            // own path from the same root.
            String childPath = ViewUtilities.getChildPath(parentPath, modelPath);
            ((DetailStarter) modelInfo.getHandler("detailStarter")).performDetail(
                interactionHandler, formModel, parentModel, childPath, modifiers);
        }
    }

    protected void doDetailN(String selectionPath, int modifiers) {
        if (interactionHandler != null) {
            SelectionInfo selectionInfo = ViewUtilities.getSelectionInfo(workModelInfo,
                selectionPath);
            // Same as doDetail, but the child path is built from the selection path.
            String childPath = ViewUtilities.getChildPath(parentPath, selectionPath);
            ((DetailStarter) selectionInfo.getHandler("detailStarter")).performDetail(
                interactionHandler, formModel, parentModel, childPath, modifiers);
        }
    }

    protected void doSelo(String fieldPath, int modifiers) {
        if (interactionHandler != null) {
            FieldInfo fieldInfo = ViewUtilities.getFieldInfo(workModelInfo, fieldPath);
            // The field's owning model path is derived from the field path, and that sub-model's
            // current bean is passed to the selo starter.
            String modelPath = ViewUtilities.getModelPath(fieldPath);
            OneToManyPresentationModel<?> model = ViewUtilities.getPresentationModel(
                workModel, modelPath);
            ((SeloStarter) fieldInfo.getHandler("seloStarter")).performSelo(
                interactionHandler, model.getBean(), modifiers);
        }
    }

    protected void doSeloN(String selectionPath, int modifiers) {
        if (interactionHandler != null) {
            SelectionInfo selectionInfo = ViewUtilities.getSelectionInfo(workModelInfo,
                selectionPath);
            SelectionInList<?> selection = ViewUtilities.getSelection(workModel,
                selectionPath);
            // The starter is chosen by the name of the currently selected column, and it receives
            // the selected row element of the selection.
            ValueModel field = ViewUtilities.getColumnSelection(workModel, selectionPath);
            ((SeloStarter) selectionInfo.getFieldHandler(
                (String) field.getValue(), "seloStarter")).performSelo(interactionHandler,
                selection.getSelection(), modifiers);
        }
    }

}
