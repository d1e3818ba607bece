package de.dortaren.sf.framework.model;

import com.jgoodies.binding.list.ArrayListModel;
import com.jgoodies.binding.value.Trigger;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.validation.ValidationResult;

import de.dortaren.sf.framework.actions.ActionKeys;
import de.dortaren.sf.framework.actions.ActionManager;
import de.dortaren.sf.framework.actions.ControlledAction;
import de.dortaren.sf.framework.data.DataAdapter;
import de.dortaren.sf.framework.data.DataEnvironment;
import de.dortaren.sf.framework.data.DataManager;
import de.dortaren.sf.framework.data.QueryAdapter;
import de.dortaren.sf.framework.data.QueryManager;
import de.dortaren.sf.framework.data.RefetchAdapter;
import de.dortaren.sf.framework.data.RefetchManager;
import de.dortaren.sf.framework.goodies.ReportPane;
import de.dortaren.sf.framework.goodies.ValueModelProvider;
import de.dortaren.sf.framework.i18n.BundleManager;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.interaction.ExitTrigger;
import de.dortaren.sf.framework.interaction.InteractionHandler;
import de.dortaren.sf.framework.logic.BeanLogic;
import de.dortaren.sf.framework.logic.LogicEnvironment;
import de.dortaren.sf.framework.logic.LogicManager;
import de.dortaren.sf.framework.util.DebugUtilities;
import de.dortaren.sf.framework.util.ForwardedThrowable;
import de.dortaren.sf.framework.util.Log;
import de.dortaren.sf.framework.util.MapUtilities;
import de.dortaren.sf.framework.util.StringUtilities;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The central point of entry that serves as provider but also as
 * communication and configuration hub for a business form.
 * A form model can be initialized with a given context.
 * It creates, wires and provides all important data needed for
 * form display as well as embedded dependent objects such as
 * the data, query or logic managers.
 * 
 * The following standard resource keys are used:
 * <ul>
 *   <li>logicManager.errorHeader</li>
 *   <li>logicManager.errorFooter</li>
 *   <li>logicManager.errorTitle</li>
 *   <li>logicManager.warningHeader</li>
 *   <li>logicManager.warningFooter</li>
 *   <li>logicManager.warningTitle</li>
 *   <li>dataManager.deleteQuestion</li>
 *   <li>dataManager.deleteTitle</li>
 *   <li>dataManager.cancelQuestion</li>
 *   <li>dataManager.cancelTitle</li>
 *   <li>dataManager.cancelAndExitQuestion</li>
 *   <li>dataManager.cancelAndExitTitle</li>
 *   <li>editController.illegalInputQuestion</li>
 *   <li>editController.illegalInputTitle</li>
 *   <li>exceptionHandler.noDetailsMessage</li>
 * </ul>
 * 
 * The following action keys are used:
 * <ul>
 *   <li>startSearch</li>
 *   <li>continueSearch</li>
 *   <li>resetSearch</li>
 *   <li>cancelSearch</li>
 *   <li>new</li>
 *   <li>copy</li>
 *   <li>edit</li>
 *   <li>view</li>
 *   <li>deleteDirectly</li>
 *   <li>save</li>
 *   <li>delete</li>
 *   <li>cancel</li>
 *   <li>exit</li>
 * </ul>
 */
public class FormModel extends ValueModelProvider {

    protected static final Logger LOGGER = Logger.getLogger(FormModel.class.getName());

    public static final String PROPERTYNAME_SEARCH_BEAN           = "searchBean";
    public static final String PROPERTYNAME_WORK_BEAN             = "workBean";
    public static final String PROPERTYNAME_HIT_BEAN              = "hitBean";
    public static final String PROPERTYNAME_HIT_LIST              = "hitList";
    public static final String PROPERTYNAME_HIT_SELECTION_INDEX   = "hitSelectionIndex";
    public static final String PROPERTYNAME_TAB_SELECTION_INDEX   = "tabSelectionIndex";
    public static final String PROPERTYNAME_TAB_INDICES           = "tabIndices";

    protected static final int SEARCH_TAB = 0;
    protected static final int HIT_TAB = 1;
    protected static final int WORK_TAB = 2;

    private Map                  context;
    private Preferences          preferences;
    private Object               sharedConnection;
    private Object               connection;
    private byte                 lockMode;
    private ResourceProvider     i18n;
    private ValueModel           searchBeanChannel;
    private Trigger              searchTriggerChannel;
    private ValueModel           hitListHolder;
    private ValueModel           hitSelectionIndexHolder;
    private ValueModel           hitBeanChannel;
    private ValueModel           workBeanChannel;
    private Trigger              workTriggerChannel;
    private ModelRegistry.ModelInfo workModelInfo;
    private ValueModel           tabSelectionIndexHolder;
    private ValueModel           tabIndicesHolder;
    private PropertyChangeListener 
                                 hitSelectionChangeHandler;
    private PropertyChangeListener 
                                 tabSelectionChangeHandler;
    private QueryManager         queryManager;
    private DataManager          dataManager;
    private RefetchManager       refetchManager;
    private LogicManager         logicManager;
    private ActionManager        actionManager;
    private FormStateModel       stateModel;
    private FormSettings         settings;
    private FormEnvironment      environment;
    private ExitTrigger          exitTrigger;
    private InteractionHandler   interactionHandler;

    /**
     * Constructs the model using the given build arguments.
     * 
     * The following key/value pairs are expected in the context:
     * <ul>
     *   <li>searchBeanClassName - classname (may be <code>null</code>)</li>
     *   <li>workBeanClassName - classname (not-<code>null</code>)</li>
     *   <li>preferences - preferences (not-<code>null</code>)</li>
     *   <li>environmentClassName - classname (not-<code>null</code>)</li>
     *   <li>stateModelClassName - classname (not-<code>null</code>)</li>
     *   <li>settingsClassName - classname (not-<code>null</code>)</li>
     *   <li>connection - connection (<code>null</code> by default)</li>
     *   <li>queryAdapterClassName - classname (not-<code>null</code>)</li>
     *   <li>queryManagerClassName - classname (not-<code>null</code>)</li>
     *   <li>dataAdapterClassName - classname (not-<code>null</code>)</li>
     *   <li>dataManagerClassName - classname (not-<code>null</code>)</li>
     *   <li>refetchAdapterClassName - classname (not-<code>null</code>)</li>
     *   <li>refetchManagerClassName - classname (not-<code>null</code>)</li>
     *   <li>beanLogicClassName - classname (not-<code>null</code>)</li>
     *   <li>logicManagerClassName - classname (not-<code>null</code>)</li>
     *   <li>actionManagerClassName - classname (not-<code>null</code>)</li>
     * </ul>
     * 
     * @param context The non-<code>null</code> build arguments.
     */
    public FormModel(Map context) {
        if (context == null) {
        	throw new NullPointerException("context must not be null");
        }
        
        this.context = context;
        
        if (Log.on("FormModel")) {
            DebugUtilities.dumpMap(context, "[FM] context is:", Log.out);
        }
        
        // The order of these steps matters. Preferences must exist before the settings are built,
        // and the shared connection before the query and refetch adapters. The managers, settings
        // and state model must exist before actions and listeners use them. The action manager
        // must exist before the first call to updateActionEnablement.
        initPreferences();
        initConnections();
        initModelInfos();
        initModels();
        initResources();
        initExit();
        initActions();
        initEventHandling();
    }

    protected Map getContext() {
    	return context;
    }
    
    protected Object contextGetNotNull(Object key) {
    	return MapUtilities.getValueNotNull(context, key);
    }
    
    /**
     * Formal initialization method for the preferences.
     * 
     * The following key/value pair is expected in the context:
     * <ul>
     *   <li>preferences - preferences (not-<code>null</code>)</li>
     * </ul>
     */
    protected void initPreferences() {
        preferences = (Preferences) contextGetNotNull("preferences");
    }
    
    /**
     * Formal initialization method for the connection related fields.
     * 
     * The following key/value pairs are read from the context:
     * <ul>
     *   <li>sharedConnection - connection (<code>null</code> by default)</li>
     *   <li>connection - connection (<code>null</code> by default)</li>
     *   <li>lockMode - lock mode (0 by default)</li>
     * </ul>
     */
    protected void initConnections() {
        // Only the shared connection reaches the query and refetch adapters. The plain connection
        // is stored and exposed through getConnection only.
        sharedConnection = context.get("sharedConnection");
        connection = context.get("connection");
        lockMode = MapUtilities.byteValue(context, "lockMode", (byte) 0);
    }

    /**
     * Formal initialization method for the model infos.
     * 
     * The following key/value pair is expected in the context:
     * <ul>
     *   <li>workModelInfo - modelinfo (not-<code>null</code>)</li>
     * </ul>
     */
    protected void initModelInfos() {
        workModelInfo = (ModelRegistry.ModelInfo) contextGetNotNull("workModelInfo");
    }

    /**
     * Formal initialization method for the models and core fields.
     * Evaluates the context information to create the managers,
     * the state model and the settings.
     */
    protected void initModels() {
        searchBeanChannel = createValueModel(null, true, PROPERTYNAME_SEARCH_BEAN);
        searchTriggerChannel = new Trigger();
        workBeanChannel = createValueModel(null, true, PROPERTYNAME_WORK_BEAN);
        workTriggerChannel = new Trigger();
        hitBeanChannel = createValueModel(null, true, PROPERTYNAME_HIT_BEAN);
        hitListHolder = createValueModel(new ArrayListModel(), true, PROPERTYNAME_HIT_LIST);
        hitSelectionIndexHolder = createValueModel(new Integer(-1), false, PROPERTYNAME_HIT_SELECTION_INDEX);
        // Starts at -1, so no tab counts as visible until a tab is selected or a manager state
        // moves the selection.
        tabSelectionIndexHolder = createValueModel(new Integer(-1), false, PROPERTYNAME_TAB_SELECTION_INDEX);
        // Default mapping: the search and hit views share tab 0 and the work view is tab 1. When
        // tab 0 is selected, both SEARCH_TAB and HIT_TAB count as visible, so the search and hit
        // actions are enabled together.
        tabIndicesHolder = createValueModel(new int[]{ 0, 0, 1}, false, PROPERTYNAME_TAB_INDICES);
        
        // The environment is created first because the data adapter and the bean logic both
        // receive it as their constructor argument.
        environment = createEnvironment();
        queryManager = createQueryManager();
        dataManager = createDataManager();
        refetchManager = createRefetchManager();
        logicManager = createLogicManager();
        stateModel = createStateModel();
        settings = createSettings();

        // create and set search filter bean
        setSearchBean(createSearchBean());
        
        // in developer mode, the work bean has to be created at startup
        if (Log.on("DeveloperMode")) {
        	createWorkBean();
        }
    }

    /**
     * Formal initialization method for internationalization.
     */
    protected void initResources() {
        i18n = new ResourceProvider(BundleManager.getManager().getBundle(BundleManager.RESOURCE_BUNDLE));
    }
    
    /**
     * Formal initialization method for exit handling.
     */
    protected void initExit() {
        exitTrigger = new ExitTrigger();
    }
    
    /**
     * Formal initialization method for the standard actions.
     */
    protected void initActions() {
        actionManager = createActionManager();
        actionManager.setActionBundle(BundleManager.getManager().getBundle(BundleManager.ACTION_BUNDLE));
        registerActions();
    }
    
    /**
     * Formal initialization method for registering to the observable managers.
     */
    protected void initEventHandling() {
        // The listeners are attached only after all managers and settings exist. The initial
        // updates below then bring the state model, the tab selection and the actions in line with
        // the managers' current states.
        queryManager.addStateChangeListener(new QueryManagerObserver());
        dataManager.addModeChangeListener(new DataManagerObserver());
        refetchManager.addStateChangeListener(new RefetchManagerObserver());
        hitSelectionChangeHandler = new HitSelectionChangeHandler();
        hitSelectionIndexHolder.addValueChangeListener(hitSelectionChangeHandler);
        tabSelectionChangeHandler = new TabSelectionChangeHandler();
        tabSelectionIndexHolder.addValueChangeListener(tabSelectionChangeHandler);
        tabIndicesHolder.addValueChangeListener(new TabIndicesChangeHandler());
        settings.addPropertyChangeListener(new SettingsChangeHandler());
        logicManager.addChangeListener(new LogicChangeHandler());
        
        // initial calls
        updateQueryManagerState();
        updateDataManagerMode();
        updateRefetchManagerState();
        updateDataManagerEditMode();
        // Runs after the tab updates, because enablement reads tab visibility.
        updateActionEnablement();
    }
    
    // support for search bean channel
    
    /**
     * Constructs a new search filter bean.
     * This method is called on construction and on resetting the search.
     * 
     * @return The new search filter bean (or <code>null</code> if no class name is given).
     */
    protected Object createSearchBean() {
        // Without a class name the search bean is null. Otherwise the class needs a public
        // no-argument constructor, and any failure is rethrown as ForwardedThrowable.
        String searchBeanClassName = (String) context.get("searchBeanClassName");
        if (searchBeanClassName == null) {
            return null;
        }
        
        try {
            return Class.forName(searchBeanClassName).newInstance();
        } catch (Exception e) {
            throw new ForwardedThrowable(e);
        }
    }
    
    /**
     * Set the given value as current search filter bean.
     * 
     * @param searchBean The new search filter bean.
     */
    protected void setSearchBean(Object searchBean) {
        searchBeanChannel.setValue(searchBean);
    }
    
    /**
     * @return The current search filter bean.
     */
    public Object getSearchBean() {
        return searchBeanChannel.getValue();
    }
    
    /**
     * @return The value channel of the search filter bean.
     */
    public ValueModel getSearchBeanChannel() {
        return searchBeanChannel;
    }
    
    /**
     * @return The trigger for notifying users of the search filter bean.
     */
    public Trigger getSearchTriggerChannel() {
        return searchTriggerChannel;
    }
    
    /**
     * Makes the hit list model hold a reference to the given list.
     * 
     * @param hitList The new list of hits.
     */
    protected void setHitList(List hitList) {
        hitListHolder.setValue(hitList);
    }
    
    /**
     * @return The list of hits, as it has been passed in.
     */
    public List getHitList() {
        return (List) hitListHolder.getValue();
    }
    
    /**
     * @return The value channel of the hit list.
     */
    public ValueModel getHitListHolder() {
        return hitListHolder;
    }
    
    /**
     * Make a new selection in the list of hits.
     * 
     * @param hitSelectionIndex The zero-based index of the hit (or < 0 for no selection)
     */
    public void setHitSelectionIndex(int hitSelectionIndex) {
        hitSelectionIndexHolder.setValue(new Integer(hitSelectionIndex));
    }
    
    /**
     * @return The zero-based index of the current selected hit (or -1 if there is none).
     */
    public int getHitSelectionIndex() {
        Integer hitSelectionIndex = (Integer) hitSelectionIndexHolder.getValue();
        // A null value is reported as -1, meaning no selection.
        return (hitSelectionIndex != null) ? hitSelectionIndex.intValue() : - 1;
    }
    
    /**
     * @return The value channel of the hit index.
     */
    public ValueModel getHitSelectionIndexHolder() {
        return hitSelectionIndexHolder;
    }
    
    /**
     * Replace hit selection silently - ie. without notifying the selection handler.
     * 
     * @param hitSelectionIndex The zero-based index of the hit (or < 0 for no selection)
     */
    protected void setHitSelectionIndexSilently(int hitSelectionIndex) {
        // The handler is detached during the update so this change does not trigger
        // updateActionEnablement, then it is attached again.
        hitSelectionIndexHolder.removeValueChangeListener(hitSelectionChangeHandler);
        setHitSelectionIndex(hitSelectionIndex);
        hitSelectionIndexHolder.addValueChangeListener(hitSelectionChangeHandler);
    }
    
    /**
     * This method may be used to identify the current selected hit
     * bean. It may be <code>null</code>.
     * 
     * @return the bean that is currently selected in the hit list
     */
    protected Object getHitSelectionBean() {
        // Returns null when the list is null or the index lies outside 0 to size - 1.
        List hitList = getHitList();
        if (hitList != null) {
            int hitSelectionIndex = getHitSelectionIndex();
            if ((hitSelectionIndex >= 0) && (hitSelectionIndex < hitList.size())) {
                return hitList.get(hitSelectionIndex);
            }
        }
        return null;
    }
    
    /**
     * Sets the bean which was selected from the hit list before an action
     * on existing data was performed. It may be <code>null</code>.
     * 
     * @param hitBean the bean which was selected in the hit list
     */
    protected void setHitBean(Object hitBean) {
        hitBeanChannel.setValue(hitBean);
    }
    
    /**
     * @return the bean which was selected in the hit list before an action
     * on existing data was performed (or <code>null</code>).
     */
    public Object getHitBean() {
        return hitBeanChannel.getValue();
    }
    
    /**
     * @return The value channel for the hit bean.
     */
    public ValueModel getHitBeanChannel() {
        return hitBeanChannel;
    }
    
    // support for work bean channel
    
    protected Object createWorkBean() {
        String workBeanClassName = (String) contextGetNotNull("workBeanClassName");
        try {
            return Class.forName(workBeanClassName).newInstance();
        } catch (Exception e) {
            throw new ForwardedThrowable(e);
        }
    }
    
    protected void setWorkBean(Object workBean) {
        workBeanChannel.setValue(workBean);
    }
    
    public Object getWorkBean() {
        return workBeanChannel.getValue();
    }
    
    public ValueModel getWorkBeanChannel() {
        return workBeanChannel;
    }
    
    public Trigger getWorkTriggerChannel() {
        return workTriggerChannel;
    }

    public ModelRegistry.ModelInfo getWorkModelInfo() {
        return workModelInfo;
    }
    
    // support for tab selection channel
    
    public void setTabSelectionIndex(int tabSelectionIndex) {
        tabSelectionIndexHolder.setValue(new Integer(tabSelectionIndex));
    }
    
    public int getTabSelectionIndex() {
        Integer tabSelectionIndex = (Integer) tabSelectionIndexHolder.getValue();
        return (tabSelectionIndex != null) ? tabSelectionIndex.intValue() : -1;
    }
    
    public ValueModel getTabSelectionIndexHolder() {
        return tabSelectionIndexHolder;
    }
    
    protected void setTabSelectionIndexSilently(int tabSelectionIndex) {
        // The handler is detached during the update so this change does not trigger
        // updateActionEnablement, then it is attached again.
        tabSelectionIndexHolder.removeValueChangeListener(tabSelectionChangeHandler);
        setTabSelectionIndex(tabSelectionIndex);
        tabSelectionIndexHolder.addValueChangeListener(tabSelectionChangeHandler);
    }
    
    // support for arbitrary tab indices
    
    /**
     * Specifies the tab indices for the search, hit and work tab.
     * @param searchTabIndex
     * @param hitTabIndex
     * @param workTabIndex
     */
    public void setTabIndices(int searchTabIndex, int hitTabIndex, int workTabIndex) {
        tabIndicesHolder.setValue(new int[]{ searchTabIndex, hitTabIndex, workTabIndex});
    }

    /**
     * Accepts null, which makes every tab count as visible. Otherwise the array needs exactly
     * three entries, ordered search, hit, work, matching SEARCH_TAB, HIT_TAB and WORK_TAB.
     */
    public void setTabIndices(int[] tabIndices) {
        if ((tabIndices != null) && (tabIndices.length != 3)) {
            throw new IllegalArgumentException("length of tabIndices must be 3");
        }
        tabIndicesHolder.setValue(tabIndices); 
    }
    
    public int[] getTabIndices() {
        return (int[]) tabIndicesHolder.getValue();
    }

    public ValueModel getTabIndicesHolder() {
        return tabIndicesHolder;
    }

    /**
     * Does nothing when the tab indices are null. The change is made silently, so the
     * TabSelectionChangeHandler does not recompute action enablement. Callers here call
     * updateActionEnablement afterwards.
     */
    protected void setTabVisibleSilently(int which) {
        int[] tabIndices = getTabIndices();
        if(tabIndices!=null)
          setTabSelectionIndexSilently(tabIndices[which]);
    }

    /**
     * If the tab indices are null, every tab counts as visible. Otherwise a tab is visible only
     * when its mapped index equals the selected tab. Example with {0, 0, 1} and tab 1 selected:
     * only WORK_TAB is visible.
     */
    protected boolean isTabVisible(int which) {
        int[] tabIndices = getTabIndices();
        if((tabIndices!=null) && (getTabSelectionIndex() != tabIndices[which]))
          return false;
        return true;
    }
    
    
    // support for models and managers
    
    protected QueryManager createQueryManager() {
        // The adapter needs a public constructor taking Object and receives the shared connection,
        // which may be null. The manager needs a constructor taking the adapter type. Any
        // reflection failure is rethrown as ForwardedThrowable.
        String queryAdapterClassName = (String) contextGetNotNull("queryAdapterClassName");
        String queryManagerClassName = (String) contextGetNotNull("queryManagerClassName");
        
        try {
            Constructor queryAdapterConstructor = Class.forName(queryAdapterClassName).getConstructor(new Class[] { Object.class});
            QueryAdapter queryAdapter = (QueryAdapter) queryAdapterConstructor.newInstance(new Object[] { sharedConnection});
            Constructor queryManagerConstructor = Class.forName(queryManagerClassName).getConstructor(new Class[] { QueryAdapter.class});
            QueryManager queryManager = (QueryManager) queryManagerConstructor.newInstance(new Object[] { queryAdapter});
            return queryManager;
        } catch (Exception e) {
            throw new ForwardedThrowable(e);
        }
    }
    
    protected QueryManager getQueryManager() {
        return queryManager;
    }
    
    protected DataManager createDataManager() {
        String dataAdapterClassName = (String) contextGetNotNull("dataAdapterClassName");
        String dataManagerClassName = (String) contextGetNotNull("dataManagerClassName");

        try {
            // The environment is passed where a DataEnvironment is declared, so it must be an
            // instance of DataEnvironment or construction fails.
            Constructor dataAdapterConstructor = Class.forName(dataAdapterClassName).getConstructor(new Class[] { DataEnvironment.class});
            DataAdapter dataAdapter = (DataAdapter) dataAdapterConstructor.newInstance(new Object[] { environment});
            Constructor dataManagerConstructor = Class.forName(dataManagerClassName).getConstructor(new Class[] { DataAdapter.class});
            DataManager dataManager = (DataManager) dataManagerConstructor.newInstance(new Object[] { dataAdapter});
            return dataManager;
        } catch (Exception e) {
            throw new ForwardedThrowable(e);
        }
    }
    
    protected DataManager getDataManager() {
        return dataManager;
    }
    
    protected RefetchManager createRefetchManager() {
        String refetchAdapterClassName = (String) contextGetNotNull("refetchAdapterClassName");
        String refetchManagerClassName = (String) contextGetNotNull("refetchManagerClassName");
        
        try {
            Constructor refetchAdapterConstructor = Class.forName(refetchAdapterClassName).getConstructor(new Class[] { Object.class});
            RefetchAdapter refetchAdapter = (RefetchAdapter) refetchAdapterConstructor.newInstance(new Object[] { sharedConnection});
            Constructor refetchManagerConstructor = Class.forName(refetchManagerClassName).getConstructor(new Class[] { RefetchAdapter.class});
            RefetchManager refetchManager = (RefetchManager) refetchManagerConstructor.newInstance(new Object[] { refetchAdapter});
            return refetchManager;
        } catch (Exception e) {
            throw new ForwardedThrowable(e);
        }
    }
    
    protected RefetchManager getRefetchManager() {
        return refetchManager;
    }
    
    protected LogicManager createLogicManager() {
        String beanLogicClassName = (String) contextGetNotNull("beanLogicClassName");
        String logicManagerClassName = (String) contextGetNotNull("logicManagerClassName");
        
        try {
            // The environment is passed where a LogicEnvironment is declared, so it must be an
            // instance of LogicEnvironment or construction fails.
            Constructor beanLogicConstructor = Class.forName(beanLogicClassName).getConstructor(new Class[] { LogicEnvironment.class});
            BeanLogic beanLogic = (BeanLogic) beanLogicConstructor.newInstance(new Object[] { environment});
            Constructor logicManagerConstructor = Class.forName(logicManagerClassName).getConstructor(new Class[] { BeanLogic.class});
            LogicManager logicManager = (LogicManager) logicManagerConstructor.newInstance(new Object[] { beanLogic});
            return logicManager;
        } catch (Exception e) {
            throw new ForwardedThrowable(e);
        }
    }
    
    /**
     * This method can be used to get access to the internal
     * logic control runtime of a business form, e.g. to register
     * a change listener and evaluate its validation result.
     * 
     * @return the logic manager helper
     */
    public LogicManager getLogicManager() {
        return logicManager;
    }
    
    protected ActionManager createActionManager() {
        String actionManagerClassName = (String) contextGetNotNull("actionManagerClassName");
        try {
            return (ActionManager) Class.forName(actionManagerClassName).newInstance();
        } catch (Exception e) {
            throw new ForwardedThrowable(e);
        }
    }
    
    public ActionManager getActionManager() {
        return actionManager;
    }
    
    protected FormStateModel createStateModel() {
        String stateModelClassName = (String) contextGetNotNull("stateModelClassName");
        try {
            return (FormStateModel) Class.forName(stateModelClassName).newInstance();
        } catch (Exception e) {
            throw new ForwardedThrowable(e);
        }
    }
    
    public FormStateModel getStateModel() {
        return stateModel;
    }
    
    protected FormSettings createSettings() {
        String settingsClassName = (String) contextGetNotNull("settingsClassName");
        
        try {
            Constructor settingsConstructor = Class.forName(settingsClassName).getConstructor(new Class[] { Preferences.class});
            FormSettings settings = (FormSettings) settingsConstructor.newInstance(new Object[] { preferences});
            return settings;
        } catch (Exception e) {
            throw new ForwardedThrowable(e);
        }
    }
    
    public FormSettings getSettings() {
        return settings;
    }
    
    protected FormEnvironment createEnvironment() {
        String environmentClassName = (String) contextGetNotNull("environmentClassName");

        try {
            Constructor environmentConstructor = Class.forName(environmentClassName).getConstructor(new Class[] { FormModel.class});
            // The environment receives this model while the constructor is still running. At that
            // point the managers, settings, state model, resources, actions and exit trigger are
            // all still null, so its constructor must not rely on them.
            FormEnvironment environment = (FormEnvironment) environmentConstructor.newInstance(new Object[] { this});
            return environment;
        } catch (Exception e) {
            throw new ForwardedThrowable(e);
        }
    }
    
    public FormEnvironment getEnvironment() {
        return environment;
    }
    
    /**
     * Return the preferences passed in.
     * 
     * @return The preferences passed in.
     */
    protected Preferences getPreferences() {
        return preferences;
    }
    
    /**
     * Return the shared transactional/connection object.
     * 
     * @return The shared transactional/connection object (or <code>null</code>).
     */
    public Object getSharedConnection() {
        return sharedConnection;
    }
    
    /**
     * Return the transactional/connection object.
     * 
     * @return The transactional/connection object (or <code>null</code>).
     */
    public Object getConnection() {
        return connection;
    }
    
    /**
     * Return the lock mode.
     * 
     * @return The lock mode.
     */
    public byte getLockMode() {
        return lockMode;
    }
    
    /**
     * Return the resource provider.
     * 
     * @return The resource provider.
     */
    public ResourceProvider getResourceProvider() {
        return i18n;
    }
    
    /**
     * Return the exit trigger of this form.
     * 
     * @return The exit trigger of this form.
     */
    public ExitTrigger getExitTrigger() {
        return exitTrigger;
    }
    
    /**
     * Set a UI-independent interaction handler.
     * 
     * @param interactionHandler The interaction handler (can be <code>null</code>).
     */
    public void setInteractionHandler(InteractionHandler interactionHandler) {
        this.interactionHandler = interactionHandler;
    }
    
    /**
     * Return the interaction handler.
     * 
     * @return The interaction handler (can be <code>null</code>).
     */
    public InteractionHandler getInteractionHandler() {
        return interactionHandler;
    }
    
    // support for manager observation
    
    private class QueryManagerObserver implements PropertyChangeListener {
        
        public void propertyChange(PropertyChangeEvent e) {
            // The new value must be a non-null Integer. An error (-1) is reported before the state
            // model and the tab selection are updated.
            int newState = ((Integer) e.getNewValue()).intValue();
            
            // handle query manager's error
            if (newState == QueryManager.STATE_ERROR) {
                reportException(queryManager.getLastError());
            }
            
            updateQueryManagerState();
            updateActionEnablement();
        }
    }
    
    /**
     * State -1 is the error state reported by the observer. States 4 and -1 show the hit tab if
     * any hits exist, otherwise the search tab. State 3 shows the hit tab and state 0 the search
     * tab. Any other state leaves the tab selection unchanged. The hit list must not be null when
     * states 4 or -1 are reached.
     */
    protected void updateQueryManagerState() {
        int state = queryManager.getState();
        stateModel.setQueryManagerState(state);
        
        // react on query manager state change
        if ((state == QueryManager.STATE_COMPLETED) || (state == QueryManager.STATE_ERROR)) {
            setTabVisibleSilently(getHitList().isEmpty() ? SEARCH_TAB : HIT_TAB);
        } else if (state == QueryManager.STATE_PENDING) {
            setTabVisibleSilently(HIT_TAB);
        } else if (state == QueryManager.STATE_WAITING) {
            setTabVisibleSilently(SEARCH_TAB);
        }
    }
    
    /**
     * Reacts to data manager mode changes. Mode -1 is the error state, mode 0 clears the work
     * bean, modes 1 to 4 are the edit modes started by new, copy, edit and view, and modes 9 to 12
     * start a refetch. Any other mode only updates the state model and the actions.
     */
    private class DataManagerObserver implements PropertyChangeListener {
        
        public void propertyChange(PropertyChangeEvent e) {
            int newMode = ((Integer) e.getNewValue()).intValue();
            boolean isEditMode = false;
            
            switch (newMode) {
                case DataManager.MODE_ERROR:
                    // handle data manager's error (exclude concurrent modification exception)
                    if (!(dataManager.getLastError() instanceof ConcurrentModificationException)) {
                        reportException(dataManager.getLastError());
                    }
                    break;
                case DataManager.MODE_EMPTY:
                    // reset work bean
                    setWorkBean(null);
                    // deactivate logic manager
                    if (logicManager.getActive()) {
                        logicManager.deactivate();
                    }
                    // edit mode has changed
                    isEditMode = true;
                    break;
                case DataManager.MODE_NEW:
                case DataManager.MODE_COPY:
                case DataManager.MODE_EDIT:
                case DataManager.MODE_VIEW:
                    // set work bean
                    setWorkBean(dataManager.getWorkBean());
                    // activate logic manager
                    logicManager.activate(getWorkBean());
                    logicManager.start(newMode);
                    // edit mode has changed
                    isEditMode = true;
                    break;
                case DataManager.MODE_INSERTED:
                case DataManager.MODE_UPDATED:
                case DataManager.MODE_DELETED:
                case DataManager.MODE_CANCELED:
                    // The refetch needs the hit bean that was stored when the action started, so
                    // the hit bean is cleared only after this call. The work bean is not reset
                    // here.
                    refetchManager.performRefetch(getHitList(), getHitBean(), getWorkBean(), newMode);
                    setHitBean(null);
                    break;
            }
            
            // react on edit mode change           
            if (isEditMode) {
                updateDataManagerEditMode();
            }
            
            // update rest
            updateDataManagerMode();
            updateActionEnablement();
        }
    }
    
    protected void updateDataManagerMode() {
        int mode = dataManager.getMode();
        stateModel.setDataManagerMode(mode);
    }
    
    protected void updateDataManagerEditMode() {
        int editMode = dataManager.getEditMode();
        stateModel.setDataManagerEditMode(editMode);
        
        // react on edit mode change
        if (editMode != DataManager.MODE_EMPTY) {
            setTabVisibleSilently(WORK_TAB);
        }
    }
    
    private class RefetchManagerObserver implements PropertyChangeListener {
        
        public void propertyChange(PropertyChangeEvent e) {
            int newState = ((Integer) e.getNewValue()).intValue();
            
            // handle refetch manager's error
            if (newState == RefetchManager.STATE_ERROR) {
                reportException(refetchManager.getLastError());
            }
            
            updateRefetchManagerState();
            updateActionEnablement();
        }
    }
    
    protected void updateRefetchManagerState() {
        int state = refetchManager.getState();
        stateModel.setRefetchManagerState(state);
        
        // react on refetch manager state change
        if ((state == RefetchManager.STATE_COMPLETED) || (state == RefetchManager.STATE_ERROR)) {
            setTabVisibleSilently(getHitList().isEmpty() ? SEARCH_TAB : HIT_TAB);
        }
    }
    
    /**
     * Enablement depends only on whether a hit is selected, so the update runs only when the index
     * crosses zero. Example: 2 to 5 does nothing, while -1 to 0 or 3 to -1 triggers an update.
     * Both event values must be non-null Integers.
     */
    private class HitSelectionChangeHandler implements PropertyChangeListener {
        
        public void propertyChange(PropertyChangeEvent e) {
            int oldIndex = ((Integer) e.getOldValue()).intValue();
            int newIndex = ((Integer) e.getNewValue()).intValue();
            
            // react on presence of selection change
            if (((oldIndex < 0) && (newIndex >= 0))
                            || ((oldIndex >= 0) && (newIndex < 0))) {
                updateActionEnablement();
            }
        }
    }
    
    private class TabSelectionChangeHandler implements PropertyChangeListener {
        
        public void propertyChange(PropertyChangeEvent e) {
            updateActionEnablement();
        }
    }
   
    private class TabIndicesChangeHandler implements PropertyChangeListener {
        
        public void propertyChange(PropertyChangeEvent e) {
            updateActionEnablement();
        }
    }
    
    /**
     * Only these two settings affect enablement. The names must match the property names that the
     * settings fire.
     */
    private class SettingsChangeHandler implements PropertyChangeListener {
        
        public void propertyChange(PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();
            
            // react on always-enabled settings change
            if ("newAlwaysEnabled".equals(propertyName) || "saveAlwaysEnabled".equals(propertyName)) {
                updateActionEnablement();
            }
        }
    }
    
    /**
     * Caches the changed flag from the moment of construction and updates the actions only when
     * the flag flips. This avoids recomputing on every logic change event.
     */
    private class LogicChangeHandler implements ChangeListener {
        private boolean oldChanged;
        
        private LogicChangeHandler() {
            oldChanged = logicManager.getChanged();
        }
        
        public void stateChanged(ChangeEvent e) {
            boolean changed = logicManager.getChanged();
            
            // react on logic change state
            if (oldChanged != changed) {
                oldChanged = changed;
                updateActionEnablement();
            }
        }
    }
    
    /**
     * In error mode (-1) the edit mode stands in for the mode, so the work actions keep the
     * enablement they had before the error.
     */
    protected int getEffectiveDataManagerMode() {
        int mode = dataManager.getMode();
        
        // in error mode, the edit mode is the effective one
        return (mode == DataManager.MODE_ERROR) ? dataManager.getEditMode() : mode;
    }
    
    /**
     * Recomputes every standard action from the current state. Query states 1 and 2 block
     * searching and exit. Refetch state 2 blocks the hit-list actions, new, reset and exit. Save
     * requires modes 1 to 3 and either a change or the saveAlwaysEnabled setting. Delete requires
     * mode 3. Cancel is allowed in modes 1 to 4.
     */
    protected void updateActionEnablement() {
        int qm_state = queryManager.getState();
        int rm_state = refetchManager.getState();
        int mode = getEffectiveDataManagerMode();
        boolean searchTabVisible = isTabVisible(SEARCH_TAB);
        boolean hitTabVisible = isTabVisible(HIT_TAB);
        boolean workTabVisible = isTabVisible(WORK_TAB);
        boolean newAlwaysEnabled = settings.getNewAlwaysEnabled();
        boolean saveAlwaysEnabled = settings.getSaveAlwaysEnabled();
        boolean hasSelection = getHitSelectionIndex() >= 0;
        boolean hasChanged = logicManager.getChanged();
        
        actionManager.setEnabled(ActionKeys.START_SEARCH_ID, searchTabVisible && (qm_state != QueryManager.STATE_SEARCHING) && (qm_state != QueryManager.STATE_FETCHING));
        actionManager.setEnabled(ActionKeys.CONTINUE_SEARCH_ID, hitTabVisible && (qm_state == QueryManager.STATE_PENDING));
        actionManager.setEnabled(ActionKeys.RESET_SEARCH_ID, (searchTabVisible || hitTabVisible) && 
            (qm_state != QueryManager.STATE_SEARCHING) && (qm_state != QueryManager.STATE_FETCHING) && (rm_state != RefetchManager.STATE_FETCHING));
        actionManager.setEnabled(ActionKeys.CANCEL_SEARCH_ID, (searchTabVisible || hitTabVisible) && (qm_state == QueryManager.STATE_SEARCHING));
        actionManager.setEnabled(ActionKeys.NEW_ID, (searchTabVisible || hitTabVisible || newAlwaysEnabled) && (rm_state != RefetchManager.STATE_FETCHING));
        actionManager.setEnabled(ActionKeys.COPY_ID, hitTabVisible && hasSelection && (rm_state != RefetchManager.STATE_FETCHING));
        actionManager.setEnabled(ActionKeys.EDIT_ID, hitTabVisible && hasSelection && (rm_state != RefetchManager.STATE_FETCHING));
        actionManager.setEnabled(ActionKeys.VIEW_ID, hitTabVisible && hasSelection && (rm_state != RefetchManager.STATE_FETCHING));
        actionManager.setEnabled(ActionKeys.DELETE_DIRECTLY_ID, hitTabVisible && hasSelection && (rm_state != RefetchManager.STATE_FETCHING));
        actionManager.setEnabled(ActionKeys.SAVE_ID, workTabVisible && ((mode == DataManager.MODE_NEW) || (mode == DataManager.MODE_COPY) || (mode == DataManager.MODE_EDIT)) && (hasChanged || saveAlwaysEnabled));
        actionManager.setEnabled(ActionKeys.DELETE_ID, workTabVisible && (mode == DataManager.MODE_EDIT));
        actionManager.setEnabled(ActionKeys.CANCEL_ID, workTabVisible && ((mode == DataManager.MODE_NEW) || (mode == DataManager.MODE_COPY) || (mode == DataManager.MODE_EDIT) || (mode == DataManager.MODE_VIEW)));
        actionManager.setEnabled(ActionKeys.EXIT_ID, (qm_state != QueryManager.STATE_SEARCHING) && (qm_state != QueryManager.STATE_FETCHING) && (rm_state != RefetchManager.STATE_FETCHING));
    }
    
    // support for model and settings procedures
    
    protected void doStartSearch() {
        // The same list instance is cleared and handed to the query manager, so the hit list
        // holder keeps its value while the list contents change.
        getHitList().clear();
        queryManager.startSearch(getHitList(), settings.getMaxHitCount(), getSearchBean());
    }
    
    protected void doContinueSearch() {
        queryManager.continueSearch(getHitList(), settings.getMaxHitCount());
    }
    
    protected void doResetSearch() {
        setSearchBean(createSearchBean());
        getHitList().clear();
        queryManager.resetSearch();
        refetchManager.resetRefetch();
    }
    
    protected void doCancelSearch() {
        queryManager.cancelSearch();
    }
    
    /**
     * Any edit already in progress is cancelled first, possibly after a confirmation. If the data
     * manager does not return to mode 0, nothing happens. Mode 1 (new) starts from a fresh work
     * bean with no hit bean. The other modes use the selected hit, which is null if nothing is
     * selected.
     */
    protected void doEdit(int editMode) {
        if (!isReady(false)) {
            return;
        }
        if (editMode == DataManager.MODE_NEW) {
            setHitBean(null);
            dataManager.editData(createWorkBean());
        } else {
            setHitBean(getHitSelectionBean());
            dataManager.loadData(editMode, getHitBean()); 
        }
    }

    protected void doDeleteDirectly() {
        if (!isReady(false) || !canDelete()) {
            return;
        }
        setHitBean(getHitSelectionBean());
        dataManager.deleteDataDirectly(getHitBean());
    }

    /**
     * Stops the logic with the current edit mode to obtain its validation result. An empty result
     * allows the save. Errors always block it, even when there is no interaction handler to show
     * them. Warnings block it only if the user answers anything but yes, and without a handler
     * they are accepted. Every rejection resumes the logic so editing can continue.
     */
    protected boolean canSave() {
        logicManager.stop(dataManager.getEditMode());
        ValidationResult result = logicManager.getResult();
        if (!result.isEmpty()) {
            if (result.hasErrors()) {
                if (interactionHandler != null) {
                	interactionHandler.showMessageDialog(new ReportPane(result.getMessages(), i18n.getString("logicManager.errorHeader"), i18n.getString("logicManager.errorFooter")), 
                    i18n.getString("logicManager.errorTitle"), JOptionPane.DEFAULT_OPTION);
                }
                logicManager.resume(dataManager.getEditMode());
                return false;
            } else {
                if (interactionHandler != null) {
                    int answer = interactionHandler.showConfirmDialog(new ReportPane(result.getMessages(), i18n.getString("logicManager.warningHeader"), 
                        i18n.getString("logicManager.warningFooter")),
                        i18n.getString("logicManager.warningTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
                    if (answer != JOptionPane.YES_OPTION) {
                        logicManager.resume(dataManager.getEditMode());
                        return false;
                    }
                }
            }
        }
        return true;
    }
    
    protected void doSave() {
        if (!canSave()) {
            return;
        }
        dataManager.saveData();
    }
    
    /**
     * Proceeds without asking when there is no interaction handler or confirmDelete is off.
     */
    protected boolean canDelete() {
        if ((interactionHandler != null) && settings.getConfirmDelete()) {
            int answer = interactionHandler.showConfirmDialog(i18n.getString("dataManager.deleteQuestion"), i18n.getString("dataManager.deleteTitle"), 
                JOptionPane.YES_NO_OPTION);
            if (answer != JOptionPane.YES_OPTION) {
                return false;
            }
        }
        return true;
    }
    
    protected void doDelete() {
        if (!canDelete()) {
            return;
        }
        dataManager.deleteData();
    }
    
    /**
     * A confirmation is asked only outside error mode, with an interaction handler present,
     * confirmCancel set, edit mode 1 to 3 (not view) and unsaved changes. In every other case the
     * cancel proceeds without asking.
     */
    protected boolean canCancel(boolean forExit) {
        if ((dataManager.getMode() != DataManager.MODE_ERROR) && (interactionHandler != null) && settings.getConfirmCancel() && 
            ((dataManager.getEditMode() == DataManager.MODE_NEW) || (dataManager.getEditMode() == DataManager.MODE_COPY) || (dataManager.getEditMode() == DataManager.MODE_EDIT)) 
            && logicManager.getChanged()) {
            String questionKey, titleKey; 
            if (forExit) {
                questionKey = "dataManager.cancelAndExitQuestion";
                titleKey = "dataManager.cancelAndExitTitle";
            } else {
                questionKey = "dataManager.cancelQuestion";
                titleKey = "dataManager.cancelTitle";
            }
            int answer = interactionHandler.showConfirmDialog(i18n.getString(questionKey), i18n.getString(titleKey), JOptionPane.YES_NO_OPTION);
            if (answer != JOptionPane.YES_OPTION) {
                return false;
            }
        } 
        return true;
    }
    
    protected void doCancel(boolean forExit) {
        if (!canCancel(forExit)) {
            return;
        }
        dataManager.cancelData();
    }
    
    /**
     * @param forExit perform this test in context of an exit procedure?
     * @return is this business form ready to be disposed?
     */
    protected boolean isReady(boolean forExit) {
        int mode = getEffectiveDataManagerMode();
        
        switch (mode) {
            case DataManager.MODE_EMPTY:
                return true;
            case DataManager.MODE_NEW:
            case DataManager.MODE_COPY:
            case DataManager.MODE_EDIT:
            case DataManager.MODE_VIEW:
                doCancel(forExit);
                return dataManager.getMode() == DataManager.MODE_EMPTY;
        }
        
        return false;
    }
    
    protected void doExit() {
        if (!isReady(true)) {
            return;
        }
        // The exit is signalled only after the form is ready, which may have meant cancelling the
        // current edit first.
        exitTrigger.setExit(JOptionPane.YES_OPTION);
    }
    
    // support for exception handling
    
    protected void reportException(Throwable thrown) {
        LOGGER.log(Level.SEVERE, "execution failed", thrown);
        if (interactionHandler != null) {
            String message = thrown.getMessage();
            if (StringUtilities.isNullOrWhite(message)) {
                message = i18n.getString("exceptionHandler.noDetailsMessage");
            }
            interactionHandler.showMessageDialog(StringUtilities.wrap(message, 60), thrown.getClass().getName(), JOptionPane.ERROR_MESSAGE);
        }
    }
    
    // support for action management
    
    protected void registerActions() {
        actionManager.registerAction(ActionKeys.START_SEARCH_ID, new DefaultAction(ActionKeys.START_SEARCH_ID));
        actionManager.registerAction(ActionKeys.CONTINUE_SEARCH_ID, new DefaultAction(ActionKeys.CONTINUE_SEARCH_ID));
        actionManager.registerAction(ActionKeys.RESET_SEARCH_ID, new DefaultAction(ActionKeys.RESET_SEARCH_ID));
        actionManager.registerAction(ActionKeys.CANCEL_SEARCH_ID, new DefaultAction(ActionKeys.CANCEL_SEARCH_ID));
        actionManager.registerAction(ActionKeys.NEW_ID, new DefaultAction(ActionKeys.NEW_ID));
        actionManager.registerAction(ActionKeys.COPY_ID, new DefaultAction(ActionKeys.COPY_ID));
        actionManager.registerAction(ActionKeys.EDIT_ID, new DefaultAction(ActionKeys.EDIT_ID));
        actionManager.registerAction(ActionKeys.VIEW_ID, new DefaultAction(ActionKeys.VIEW_ID));
        actionManager.registerAction(ActionKeys.DELETE_DIRECTLY_ID, new DefaultAction(ActionKeys.DELETE_DIRECTLY_ID));
        actionManager.registerAction(ActionKeys.SAVE_ID, new DefaultAction(ActionKeys.SAVE_ID));
        actionManager.registerAction(ActionKeys.DELETE_ID, new DefaultAction(ActionKeys.DELETE_ID));
        actionManager.registerAction(ActionKeys.CANCEL_ID, new DefaultAction(ActionKeys.CANCEL_ID));
        actionManager.registerAction(ActionKeys.EXIT_ID, new DefaultAction(ActionKeys.EXIT_ID));
    }
    
    protected class DefaultAction extends ControlledAction {
        
        private static final long serialVersionUID = 1L;
        
        public DefaultAction(String id) {
            super(id);
        }
        
        /**
         * The edit codes used here (new 1, copy 2, edit 3, view 4) must match the data manager
         * modes that the DataManagerObserver and updateActionEnablement handle.
         */
        protected void doActionPerformed(ActionEvent e) {
            if (id.equals(ActionKeys.START_SEARCH_ID)) {
                doStartSearch();
            } else if (id.equals(ActionKeys.CONTINUE_SEARCH_ID)) {
                doContinueSearch();
            } else if (id.equals(ActionKeys.RESET_SEARCH_ID)) {
                doResetSearch();
            } else if (id.equals(ActionKeys.CANCEL_SEARCH_ID)) {
                doCancelSearch();
            } else if (id.equals(ActionKeys.NEW_ID)) {
                doEdit(DataManager.MODE_NEW);
            } else if (id.equals(ActionKeys.COPY_ID)) {
                doEdit(DataManager.MODE_COPY);
            } else if (id.equals(ActionKeys.EDIT_ID)) {
                doEdit(DataManager.MODE_EDIT);
            } else if (id.equals(ActionKeys.VIEW_ID)) {
                doEdit(DataManager.MODE_VIEW);
            } else if (id.equals(ActionKeys.DELETE_DIRECTLY_ID)) {
                doDeleteDirectly();
            } else if (id.equals(ActionKeys.SAVE_ID)) {
                doSave();
            } else if (id.equals(ActionKeys.DELETE_ID)) {
                doDelete();
            } else if (id.equals(ActionKeys.CANCEL_ID)) {
                doCancel(false);
            } else if (id.equals(ActionKeys.EXIT_ID)) {
                doExit();
            } else {
                LOGGER.warning("cannot perform action with unknown id \"" + id + "\"");
            }
        }
        
        /**
         * Asks the user whether to proceed despite illegal input. Without an interaction handler
         * it always proceeds.
         */
        protected boolean isExecutable() {
            if (interactionHandler != null) {
                int answer = interactionHandler.showConfirmDialog(i18n.getMessage("editController.illegalInputQuestion", getValue(NAME)),
                    i18n.getString("editController.illegalInputTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                return answer == JOptionPane.YES_OPTION;
            }
            return true;
        }
    }
}
