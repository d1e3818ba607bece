package de.dortaren.sf.framework;

import de.dortaren.sf.framework.data.ConnectionFactory;
import de.dortaren.sf.framework.goodies.OneToManyPresentationModel;
import de.dortaren.sf.framework.help.HelpBroker;
import de.dortaren.sf.framework.model.FormModel;
import de.dortaren.sf.framework.model.ModelRegistry;
import de.dortaren.sf.framework.model.SeloModel;
import de.dortaren.sf.framework.util.ForwardedThrowable;
import de.dortaren.sf.framework.util.MapUtilities;
import de.dortaren.sf.framework.view.AbstractDetailStarter;
import de.dortaren.sf.framework.view.AbstractSeloStarter;
import de.dortaren.sf.framework.view.DefaultRowManager;
import de.dortaren.sf.framework.view.DetailView;
import de.dortaren.sf.framework.view.FormView;
import de.dortaren.sf.framework.view.SeloView;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/**
 * The default factory which creates instances of {@code FormView}s, 
 * {@code SeloView}s and {@code DetailView}s.
 * <p>
 * The class names and other informations for creating each view are read
 * from the given view {@code Properties}, using the name of the form, selo
 * or detail as key prefix (e.g. <em>dentist.dataAdapterClassName</em>).
 * Where no property is given, defaults from the
 * {@code createDefault}<em>Some</em>{@code Context} methods are used.
 * <p>
 * Handlers for models, fields and selections (row managers, selo starters
 * and detail starters) are read from keys starting with {@code mi.},
 * {@code fi.} and {@code si.} followed by the model name and registered in
 * the {@code ModelRegistry}.
 */
public class ApplicationViewFactory implements ViewFactory {

    /** The logger. */
    protected static final Logger LOGGER = 
        Logger.getLogger(
            "de.dortaren.sf.framework.ApplicationViewFactory");
    
    /** 
     * Maps componentname * {label, titleKey etc.} to {value}. 
     */
    protected Properties viewProperties;
    
    /** 
     * The preferences passed to the models.
     */
    protected Preferences preferences;
    
    /** The help broker as central repository for all views. */
    protected HelpBroker helpBroker;
    
    /** The current database connection factory. */
    protected ConnectionFactory connectionFactory;
    
    /** The name of the connections created for all views. */
    protected String connectionName;
    
    /**
     * Constructs a new ViewFactory.
     * 
     * @param viewProperties The view properties, for instance the 
     *        configuration file.
     * @param preferences The preferences as provided by parent object.
     * @param helpBroker The help broker (optional).
     * @param connectionFactory The connection factory.
     * @param connectionName The connection name.
     * 
     * @throws NullPointerException if {@code viewProperties} is {@code null} or
     * {@code preferences} is {@code null} or {@code connectionFactory} is {@code null}.
     */
    public ApplicationViewFactory(Properties viewProperties, 
                                  Preferences preferences,
                                  HelpBroker helpBroker,
                                  ConnectionFactory connectionFactory,
                                  String connectionName) {
        // helpBroker and connectionName are not checked and may be null. They are passed on
        // unchanged to every view and connection request.
        if (viewProperties == null)
            throw new NullPointerException("viewProperties must not be null");
        if (preferences == null)
            throw new NullPointerException("preferences must not be null");
        if (connectionFactory == null)
            throw new NullPointerException("connectionFactory must not be null");
        // The fields are assigned only after all three checks pass, so a rejected call leaves no
        // partially set instance.
        this.viewProperties = viewProperties;
        this.preferences = preferences;
        this.helpBroker = helpBroker;
        this.connectionFactory = connectionFactory;
        this.connectionName = connectionName;
        // The registry starts empty for each factory. Models get registered lazily, the first time
        // a form names them.
        modelRegistry = new ModelRegistry();
    } 
    
    
    /**
     * Puts an object with a key into a map, but only if the object
     * is not {@code null}.
     * Helper method for building context maps.
     * 
     * @param <K> The map key type.
     * @param <V> The map value type.
     * @param map The map.
     * @param key The map key.
     * @param value The value, may be {@code null}.
     */
    protected static <K, V> void putNotNull(Map<K, V> map, K key, V value) {
        // A property that is present overrides the default even when its value is an empty string.
        // Only a missing property, which yields null, keeps the default.
        if (value != null) map.put(key, value);
    }
    
    /** 
     * The default lock mode.
     */
    protected static final Byte DEFAULT_LOCK_MODE = 
                                      new Byte((byte) 1);
    
    /** The default menu bar entries for a form view. */
    protected static final String FORM_MENU_BAR_ENTRIES =
            "( fileMenu settings | exit ) "
            + "( selectMenu startSearch continueSearch resetSearch cancelSearch ) "
            + "( editMenu new copy edit view deleteDirectly | save delete cancel ) "
            + "( helpMenu help | about )";

    /** The default tool bar entries for a form view. */
    protected static final String FORM_TOOL_BAR_ENTRIES =
            "startSearch continueSearch resetSearch cancelSearch | "
            + "new copy edit view deleteDirectly | save delete cancel | exit | help";
    
    /** The default menu bar entries for a selo view. */
    protected static final String SELO_MENU_BAR_ENTRIES = 
            "( fileMenu settings | accept reject ) "
            + "( selectMenu startSearch continueSearch resetSearch cancelSearch ) "
            + "( helpMenu help | about )";
    
    /** The default tool bar entries for a selo view. */
    protected static final String SELO_TOOL_BAR_ENTRIES =
            "startSearch continueSearch resetSearch cancelSearch | accept reject | help";
    
    /** The default menu bar entries for a detail view. */
    protected static final String DETAIL_MENU_BAR_ENTRIES =
            "( fileMenu close ) "
            + "( selectMenu first previous next last ) "
            + "( editMenu addRow insertRow removeRow ) "
            + "( helpMenu help | about )";
    
    /** The default tool bar entries for a detail view. */
    protected static final String DETAIL_TOOL_BAR_ENTRIES =
            "first previous next last | addRow insertRow removeRow | close | help";
    
    
    /* 
     * --------------------------------------------------------------------
     * utility methods for connections
     * --------------------------------------------------------------------
     */
    /**
     * Creates a connection by retrieving it from the current connection 
     * factory.
     * 
     * @param connectionName The connection name for the {@code ConnectionFactory}.
     * @param readOnly The read-only flag for the {@code ConnectionFactory}.
     * 
     * @return The connection.
     * 
     * @throws ForwardedThrowable if the {@code connectionFactory} throws an
     *         exception.
     */
    protected Object createConnection(String connectionName, boolean readOnly) {
        try {
            // readOnly is passed through as given. The callers here use true for the shared
            // connection and false for the writable one.
            return connectionFactory.createConnection(connectionName, readOnly);
        }
        catch (Exception ex) {
            // Every exception from the factory is rethrown unchecked, so the context builders need
            // no throws clause. A failure here aborts creation of the whole view.
            throw new ForwardedThrowable(ex);
        }

    }

    /**
     * Closes a connection via the current connection factory. If closing
     * fails, a warning is logged.
     * 
     * @param connection The connection.
     */
    protected void closeConnection(Object connection) {
        try {
            // The factory that opened the connection is also responsible for closing it.
            connectionFactory.closeConnection(connection);
        }
        catch (Exception ex) {
            // The exception is logged and swallowed. A failed close of the shared connection in an
            // exit handler therefore does not stop the second connection from being closed.
            LOGGER.log(Level.WARNING, "close connection failed", ex);}
    }

    
    /*
     * --------------------------------------------------------------------
     * utility methods for form view objects
     * --------------------------------------------------------------------
     */
    /**
     * Creates a default context for a {@code FormModel}.
     * 
     * @return The context.
     */
    protected Map<String, Object> createDefaultFormModelContext() {
        Map<String, Object> context = new HashMap<String, Object>();
        // The same Preferences instance is shared by every model this factory creates.
        context.put("preferences", preferences);
        // Each form opens two connections from the factory: a read-only shared one and a writable
        // one. FormExitHandler closes both once "afterExit" fires.
        Object sharedConnection = createConnection(connectionName, true);
        context.put("sharedConnection", sharedConnection);
        try {
            context.put("connection", createConnection(connectionName, false));
        }
        catch (RuntimeException ex) {
            closeConnection(sharedConnection);
            throw ex;
        }
        // The lock mode is the same shared constant for every form unless a subclass overrides it.
        context.put("lockMode", DEFAULT_LOCK_MODE);
        // Replaced by the registered model info when the form names a model.
        context.put("workModelInfo", ModelRegistry.EMPTY_MODEL_INFO);
        context.put("queryManagerClassName", 
                    "de.dortaren.sf.framework.data.DefaultQueryManager");
        context.put("dataManagerClassName", 
                    "de.dortaren.sf.framework.data.DefaultDataManager");
        context.put("refetchManagerClassName", 
                    "de.dortaren.sf.framework.data.DefaultRefetchManager");
        context.put("actionManagerClassName", 
                    "de.dortaren.sf.framework.actions.DefaultActionManager");
        context.put("stateModelClassName", 
                    "de.dortaren.sf.framework.model.FormStateModel");
        // These class names are defaults that a subclass can change by overriding this method.
        context.put("settingsClassName", 
                    "de.dortaren.sf.framework.model.FormSettings");
        context.put("environmentClassName", 
                    "de.dortaren.sf.framework.model.FormEnvironment");
        context.put("logicManagerClassName",
                    "de.dortaren.sf.framework.logic.DefaultLogicManager");
        return context;
    }
    
    /**
     * Creates a context for a {@code FormModel} according to the typenames in 
     * {@code viewProperties}.
     * 
     * @return The context.
     */
    protected Map<String, Object> createFormModelContext(String formName) {
        // Defaults are built first and the form's properties are layered on top. A property
        // missing under the form prefix keeps the default value.
        Map<String, Object> context = createDefaultFormModelContext();
        String modelName = viewProperties.getProperty(formName+".modelName");
        if (modelName != null) {
            // The model must be registered before getModelInfo, which is how the registry reports
            // an unknown name. Without a modelName the default EMPTY_MODEL_INFO remains.
            try {
                registerModel(modelName);
                context.put("workModelInfo", modelRegistry.getModelInfo(modelName));
            }
            catch (RuntimeException ex) {
                closeConnection(context.get("sharedConnection"));
                closeConnection(context.get("connection"));
                throw ex;
            }
        }
        putNotNull(context, 
                   "searchBeanClassName", 
                   viewProperties.getProperty(formName+".searchBeanClassName"));
        putNotNull(context, 
                   "workBeanClassName", 
                   viewProperties.getProperty(formName+".workBeanClassName"));
        putNotNull(context, 
                   "queryAdapterClassName", 
                   viewProperties.getProperty(formName+".queryAdapterClassName"));
        putNotNull(context, 
                   "dataAdapterClassName", 
                   viewProperties.getProperty(formName+".dataAdapterClassName"));
        putNotNull(context, 
                   "refetchAdapterClassName", 
                   viewProperties.getProperty(formName+".refetchAdapterClassName"));
        putNotNull(context,
                   "beanLogicClassName",
                   viewProperties.getProperty(formName+".beanLogicClassName"));
        return context;
    }

    /**
     * Creates a default context for a {@code FormView}.
     * 
     * @return The context.
     */
    protected Map<String, Object> createDefaultFormViewContext() {
        // The help broker is shared by all views and may be null.
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("helpBroker", helpBroker);
    
        context.put("searchModelClassName", 
                    "com.jgoodies.binding.PresentationModel");
        context.put("workModelClassName", 
                    "de.dortaren.sf.framework.goodies.OneToManyPresentationModel");
        // This default applies unless the form sets its own "modelPaths" property.
        context.put("modelPaths", "@");
        // The menu bar and tool bar defaults cannot be changed through the view properties.
        context.put("menuBarEntries", FORM_MENU_BAR_ENTRIES);
        context.put("toolBarEntries", FORM_TOOL_BAR_ENTRIES);
        context.put("glassPaneClassName", 
                    "de.dortaren.sf.framework.swing.ProgressPane");
        context.put("statusBarClassName", 
                    "de.dortaren.sf.framework.view.FormStatusBar");
        context.put("settingsViewClassName", 
                    "de.dortaren.sf.framework.view.FormSettingsView");
        return context;
    }
    
    /**
     * Creates a context for a {@code FormView} according to the typenames in 
     * {@code viewProperties}.
     * 
     * @return The context.
     */
    protected Map<String, Object> createFormViewContext(String formName) {
        // Defaults come first and form-prefixed properties override them. panelBuilderClassName
        // has no default, so it is set only when configured.
        Map<String, Object> context = createDefaultFormViewContext();
        putNotNull(context, 
                   "helpID", 
                   viewProperties.getProperty(formName+".helpID"));
        putNotNull(context, 
                   "titleKey", 
                   viewProperties.getProperty(formName+".titleKey"));
        putNotNull(context, 
                   "iconKey", 
                   viewProperties.getProperty(formName+".iconKey"));
        putNotNull(context, 
                   "searchModelClassName", 
                   viewProperties.getProperty(formName+".searchModelClassName"));
        putNotNull(context, 
                   "workModelClassName", 
                   viewProperties.getProperty(formName+".workModelClassName"));
        putNotNull(context, 
                   "modelPaths", 
                   viewProperties.getProperty(formName+".modelPaths"));
        putNotNull(context, 
                   "panelBuilderClassName", 
                   viewProperties.getProperty(formName+".panelBuilderClassName"));
        return context;
    }
    
    /**
     * A {@code PropertyChangeListener} which closes the shared connection
     * and the connection of a {@code FormModel} after the form has exited.
     */
    protected class FormExitHandler implements PropertyChangeListener {
        
        /** The form model, not {@code null}. */
        protected final FormModel formModel;
        
        /**
         * Constructs a new {@code FormExitHandler}.
         * 
         * @param formModel The {@code FormModel} associated with the view
         *        to be closed.
         * 
         * @throws NullPointerException if {@code formModel} is {@code null}.
         */
        public FormExitHandler(FormModel formModel) {
            // The model is required because propertyChange dereferences it without checking.
            if (formModel == null) 
                throw new NullPointerException("formModel must not be null");
            this.formModel = formModel;
        }
         
        /**
         * Closes the shared connection and the connection of {@code formModel}.
         * 
         * @param e The event.
         * 
         * @see PropertyChangeEvent
         */
        public void propertyChange(PropertyChangeEvent e) {
            // Each connection is closed only if the model holds one. Both are checked separately
            // so a missing shared connection does not skip the writable one.
            if (formModel.getSharedConnection() != null) {
                closeConnection(formModel.getSharedConnection());
            }
            if (formModel.getConnection() != null) {
                closeConnection(formModel.getConnection());
            }
        }


    }
    
    /**
     * Creates a new {@code FormView} according to the typenames 
     * in the view properties. When the form exits, its connections
     * are closed.
     * <p>
     * It is possible that the given {@code viewProperties} does not contain
     * data for the form with the given name, in this case appropriate defaults
     * will be used (for some properties there are no defaults).
     * 
     * @param formName The form name which is used as prefix on keys for
     *        retrieving data.
     * 
     * @return The created {@code FormView}.
     */
    public FormView createFormView(String formName) {
        // The model context is built first, and building it opens the connections, before either
        // the model or the view exists.
        FormModel formModel = new FormModel(createFormModelContext(formName));
        // The listener is bound to the "afterExit" property only, so other exit trigger changes do
        // not close the connections. It is attached before the view is built, so it is in place
        // whenever the form exits.
        formModel.getExitTrigger().addPropertyChangeListener("afterExit", 
                                               new FormExitHandler(formModel));
        // The view context is built after the model exists but is independent of it.
        return new FormView(formModel, createFormViewContext(formName));
    }
    
    /**
     * {@inheritDoc}
     */
    public String[] getAvailableFormNames() {
        // The "formNames" property lists form names separated by single spaces, for example
        // "dentist patient" for two forms.
        return MapUtilities.getStringArray(viewProperties, 
                                           "formNames", 
                                           " ");
    }
    
    
    /*
     * --------------------------------------------------------------------
     * utility methods for selo view objects
     * --------------------------------------------------------------------
     */
    /**
     * Creates a default context for a {@code SeloModel}.
     * 
     * @return The context.
     */
    protected Map<String, Object> createDefaultSeloModelContext() {
        // The selo defaults include no lock mode, work model info or data manager, because a selo
        // only searches.
        Map<String, Object> context = new HashMap<String, Object>();
        // The same Preferences instance is shared by every model this factory creates.
        context.put("preferences", preferences);
        // A selo gets only a read-only shared connection and no writable one. SeloExitHandler
        // therefore closes just this one.
        context.put("sharedConnection", createConnection(connectionName, true));
        context.put("queryManagerClassName", 
                    "de.dortaren.sf.framework.data.DefaultQueryManager");
        context.put("actionManagerClassName", 
                    "de.dortaren.sf.framework.actions.DefaultActionManager");
        context.put("stateModelClassName", 
                    "de.dortaren.sf.framework.model.SeloStateModel");
        context.put("settingsClassName", 
                    "de.dortaren.sf.framework.model.SeloSettings");
        return context;
    }
    
    /**
     * Creates a context for a {@code SeloModel} according to the typenames in 
     * {@code viewProperties}.
     * 
     * @return The context.
     */
    protected Map<String, Object> createSeloModelContext(String seloName) {
        // A selo model takes only a search bean and a query adapter from the properties.
        // Everything else comes from the defaults.
        Map<String, Object> context = createDefaultSeloModelContext();
        putNotNull(context, 
                   "searchBeanClassName", 
                   viewProperties.getProperty(seloName+".searchBeanClassName"));
        putNotNull(context, 
                   "queryAdapterClassName", 
                   viewProperties.getProperty(seloName+".queryAdapterClassName"));
        return context;
    }
    
    
    /**
     * Creates a default context for a {@code SeloView}.
     * 
     * @return The context.
     */
    protected Map<String, Object> createDefaultSeloViewContext() {
        // The selo view defaults include no work model or model paths, since a selo has no work
        // model.
        Map<String, Object> context = new HashMap<String, Object>();
        // The help broker may be null.
        context.put("helpBroker", helpBroker);
        context.put("searchModelClassName", 
                    "com.jgoodies.binding.PresentationModel");
        // The menu bar and tool bar defaults cannot be changed through the view properties.
        context.put("menuBarEntries", SELO_MENU_BAR_ENTRIES);
        context.put("toolBarEntries", SELO_TOOL_BAR_ENTRIES);
        context.put("glassPaneClassName", 
                    "de.dortaren.sf.framework.swing.ProgressPane");
        context.put("statusBarClassName", 
                    "de.dortaren.sf.framework.view.SeloStatusBar");
        context.put("settingsViewClassName", 
                    "de.dortaren.sf.framework.view.SeloSettingsView");
        return context;
    }
    
    /**
     * Creates a context for a {@code SeloView} according to the typenames in 
     * {@code viewProperties}.
     * 
     * @return The context.
     */
    protected Map<String, Object> createSeloViewContext(String seloName) {
        // panelBuilderClassName has no default here either and is set only when configured.
        Map<String, Object> context = createDefaultSeloViewContext();
        putNotNull(context, 
        		   "helpID", 
                   viewProperties.getProperty(seloName+".helpID"));
        putNotNull(context, 
                   "titleKey", 
                   viewProperties.getProperty(seloName+".titleKey"));
        putNotNull(context, 
                   "iconKey", 
                   viewProperties.getProperty(seloName+".iconKey"));
        putNotNull(context, 
                   "searchModelClassName", 
                   viewProperties.getProperty(seloName+".searchModelClassName"));
        putNotNull(context, 
                   "panelBuilderClassName",
                   viewProperties.getProperty(seloName+".panelBuilderClassName"));
        return context;
    }
    
    /**
     * A {@code PropertyChangeListener} which closes the shared connection
     * of a {@code SeloModel} after the selo has exited.
     */
    protected class SeloExitHandler implements PropertyChangeListener {
        
        /** The {@code SeloModel}, not {@code null}. */
        protected final SeloModel seloModel;
        
        /**
         * Constructs a new {@code SeloExitHandler}.
         * 
         * @param seloModel The {@code SeloModel} associated with the view
         *        to be closed.
         * 
         * @throws NullPointerException if {@code seloModel} is {@code null}.
         */
        public SeloExitHandler(SeloModel seloModel) {
            // The model is required because propertyChange dereferences it without checking.
            if (seloModel == null) 
                throw new NullPointerException("seloModel must not be null");
            this.seloModel = seloModel;
        }
         
        /**
         * Closes the shared connection of {@code seloModel}.
         * 
         * @param e The event.
         * 
         * @see PropertyChangeEvent
         */
        public void propertyChange(PropertyChangeEvent e) {
            // Only the shared connection is closed, matching the single connection opened in
            // createDefaultSeloModelContext.
            if (seloModel.getSharedConnection() != null) {
                closeConnection(seloModel.getSharedConnection());
            }
        }

    }
    
    /**
     * Creates a new {@code SeloView} according to the typenames 
     * in the view properties. When the selo exits, its shared connection
     * is closed.
     * <p>
     * It is possible that the given {@code viewProperties} does not contain
     * data for the selo with the given name, in this case appropriate defaults
     * will be used (for some properties there are no defaults).
     * 
     * @param seloName The selo name which is used as prefix on keys for
     *        retrieving data.
     * 
     * @return The created {@code SeloView}.
     */
    public SeloView createSeloView(String seloName) {
        // The model context opens the shared connection before the model is created.
        SeloModel seloModel = new SeloModel(createSeloModelContext(seloName));
        // As with forms, the listener reacts only to "afterExit" and is attached before the view
        // is built.
        seloModel.getExitTrigger().addPropertyChangeListener("afterExit", 
                                               new SeloExitHandler(seloModel));
        return new SeloView(seloModel, createSeloViewContext(seloName));
    }
    
    /**
     * {@inheritDoc}
     */
    public String[] getAvailableSeloNames() {
        // The "seloNames" property lists selo names separated by single spaces.
        return MapUtilities.getStringArray(viewProperties, 
                                           "seloNames", 
                                           " ");
    }
    
    
    /*
     * --------------------------------------------------------------------
     * utility methods for detail view objects
     * --------------------------------------------------------------------
     */
    /**
     * Creates a default context for a {@code DetailView}.
     * 
     * @return The context.
     */
    protected Map<String, Object> createDefaultDetailViewContext() {
        // A detail view gets no model context and no connections of its own. It works on the
        // FormModel handed to createDetailView, so nothing has to be closed when it ends.
        Map<String, Object> context = new HashMap<String, Object>();
        // The help broker may be null.
        context.put("helpBroker", helpBroker);
        context.put("workModelClassName", 
                "de.dortaren.sf.framework.goodies.OneToManyPresentationModel");
        // This default applies unless the detail sets its own "modelPaths" property.
        context.put("modelPaths", "@");
        // The menu bar and tool bar defaults cannot be changed through the view properties.
        context.put("menuBarEntries", DETAIL_MENU_BAR_ENTRIES);
        context.put("toolBarEntries", DETAIL_TOOL_BAR_ENTRIES);
        context.put("statusBarClassName", 
                    "de.dortaren.sf.framework.view.DetailStatusBar");
        return context;
    }
    
    /**
     * Creates a context for a {@code DetailView} according to the typenames in 
     * {@code viewProperties}.
     * 
     * @return The context.
     */
    protected Map<String, Object> createDetailViewContext(String detailName) {
        // panelBuilderClassName is set only when configured. A detail view has no glass pane or
        // settings view default.
        Map<String, Object> context = createDefaultDetailViewContext();
        putNotNull(context, 
                   "helpID", 
                   viewProperties.getProperty(detailName+".helpID"));
        putNotNull(context, 
                   "titleKey", 
                   viewProperties.getProperty(detailName+".titleKey"));
        putNotNull(context, 
                   "iconKey", 
                   viewProperties.getProperty(detailName+".iconKey"));
        putNotNull(context, 
                   "workModelClassName", 
                   viewProperties.getProperty(detailName+".workModelClassName"));
        putNotNull(context, 
                   "modelPaths", 
                   viewProperties.getProperty(detailName+".modelPaths"));
        putNotNull(context, 
                   "panelBuilderClassName", 
                   viewProperties.getProperty(detailName+".panelBuilderClassName"));
        return context;
    }

    /**
     * {@inheritDoc}
     */
    public DetailView createDetailView(String detailName, 
                                       FormModel formModel, 
                                       OneToManyPresentationModel<?> parentModel, 
                                       String parentPath) {
        // The detail name is used only to look up view properties. The model, the parent model and
        // the path come from the caller.
        return new DetailView(formModel, 
                              parentModel, 
                              parentPath, 
                              createDetailViewContext(detailName));
    }
    
    
    /*
     * --------------------------------------------------------------------
     * utility methods for handler infos
     * --------------------------------------------------------------------
     */
    /** The model registry. */
    protected ModelRegistry modelRegistry;
    
    /**
     * Registers a model and the handlers configured for it, its fields and
     * its selections, unless the model is already registered. Child models
     * of selections are registered recursively.
     * 
     * @param modelName The model name.
     */
    protected void registerModel(String modelName) {
        // Absence is detected by the exception from getModelInfo, so the catch block is the
        // registration path. A model that is already registered is left alone, which keeps one
        // handler set per model and stops repeated registration.
        try {
            modelRegistry.getModelInfo(modelName);
        }
        catch (Exception e) {
            // The model is registered before its keys are scanned. If a child model refers back to
            // a model being registered, the recursive call then finds it and returns, so a cycle
            // of childModel references ends.
            modelRegistry.registerModel(modelName);
            // Properties.keys() enumerates only the keys stored in this table, not those of its
            // defaults, and in no fixed order. A handler key present only in the defaults is never
            // seen, and handlers and child models are registered in arbitrary order.
            Enumeration<Object> keys = viewProperties.keys();
            // The collected child models are registered after the loop.
            List<String> childModels = new ArrayList<String>();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                if (key instanceof String) {
                    String keyString = (String) key;
                    Object handler = null;
                    
                    // The trailing dot keeps prefixes apart: for model "dent", "mi.dent." does not
                    // match "mi.dentist.rowManager". The offset modelName.length()+4 skips "mi.",
                    // the name and the dot. For "dentist" it is 7+4 = 11, leaving "rowManager".
                    if (keyString.startsWith("mi."+modelName+".")) {
                        String handlerName = keyString.substring(modelName.length()+4);
                        // The property value is a key prefix for the handler's own settings, not a
                        // class name.
                        String handlerKey = viewProperties.getProperty(keyString);
                        handler = createHandler(handlerName, handlerKey);
                        // The handler is stored under its name, so a repeated name replaces the
                        // earlier handler.
                        getMI(modelName).putHandler(handlerName, handler);
                    }
                    else if (keyString.startsWith("fi."+modelName+".")) {
                        // The last dot separates the handler name, so a field name may itself
                        // contain dots. For "fi.dentist.address.city.seloStarter" the field is
                        // "address.city" and the handler is "seloStarter". A key needs a field
                        // segment and a handler segment. With only one segment after the model,
                        // the end index falls before the start index and substring throws.
                        int index = keyString.lastIndexOf('.');
                        String fieldName = keyString.substring(modelName.length()+4, index); // skip fi.<modelName>.<fieldName>.<handlerName>
                        // The handler name is the last segment, which createHandler uses to pick
                        // the handler type.
                        String handlerName = keyString.substring(index+1);
                        String handlerKey = viewProperties.getProperty(keyString);
                        handler = createHandler(handlerName, handlerKey);
                        // The handler is stored under its name, so a repeated name for the same
                        // field replaces the earlier handler.
                        getFI(modelName, fieldName).putHandler(handlerName, handler);
                    }
                    else if (keyString.startsWith("si."+modelName+".")) {
                        // A key ending in ".childModel" names a model to register, not a handler.
                        // Its value is collected and registered after the scan.
                        if (keyString.endsWith(".childModel")) {
                            childModels.add(viewProperties.getProperty(keyString));
                        }
                        else {
                            int index = keyString.lastIndexOf('.');
                            // Same split as for fields: the selection name runs up to the last dot
                            // and may itself contain dots.
                            String selectionName = keyString.substring(modelName.length()+4, index); // skip si.<modelName>.<selectionName>.<handlerName>
                            String handlerName = keyString.substring(index+1);
                            String handlerKey = viewProperties.getProperty(keyString);
                            // This is null when the selection has no childModel key. It only takes
                            // effect if this call to getSI registers the selection.
                            String childModelName = viewProperties.getProperty("si."+modelName+"."+selectionName+".childModel");
                            handler = createHandler(handlerName, handlerKey);
                            // The handler is stored under its name, so a repeated name for the
                            // same selection replaces the earlier handler.
                            getSI(modelName, selectionName, childModelName).putHandler(handlerName, handler);
                        }
                    }
                }
            }
            // Child models are registered only after the whole scan. All handlers of the parent
            // are in place before any child is registered.
            for (String childModel : childModels) {
                registerModel(childModel);
            }
            
        }
    }
    
    /**
     * Lookup or registration, relying on getModelInfo to throw for an unknown name.
     */
    protected ModelRegistry.ModelInfo getMI(String modelName) {
        try {
            return modelRegistry.getModelInfo(modelName);
        }
        catch (Exception e) {
            return modelRegistry.registerModel(modelName);
        }
    }
    
    /**
     * getMI may register the model itself before the field lookup, so a field key can reach a
     * model that has no entry yet.
     */
    protected ModelRegistry.FieldInfo getFI(String modelName, String fieldName) {
        try {
            return getMI(modelName).getFieldInfo(fieldName);
        }
        catch (Exception e) {
            return modelRegistry.registerField(modelName, fieldName);
        }
    }
    
    /**
     * Lookup or registration. childModelName is passed only when the selection is registered here,
     * so later handlers of the same selection keep the first child model.
     */
    protected ModelRegistry.SelectionInfo getSI(String modelName, String selectionName, String childModelName) {
        try {
            return getMI(modelName).getSelectionInfo(selectionName);
        }
        catch (Exception e) {
            return modelRegistry.registerSelection(modelName, selectionName, childModelName);
        }
    } 
    
    /**
     * handlerKey is the property value, reused as a prefix for further keys. For example,
     * "mi.dentist.rowManager=dentistRows" reads "dentistRows.className". Any handler name other
     * than the three below throws UnsupportedOperationException. When that happens inside
     * registerModel, the model stays registered with only the handlers added so far.
     */
    protected Object createHandler(String handlerName, String handlerKey) {
        if ("rowManager".equals(handlerName)) {
            // The class name may be null if "<handlerKey>.className" is missing.
            return new DefaultRowManager<Object>(viewProperties.getProperty(handlerKey+".className"));
        }
        else if ("seloStarter".equals(handlerName)) {
            // The three import and export lists are read as space-separated values under the
            // handlerKey prefix, for example "dentistSelo.exports".
            return new DefaultSeloStarter(viewProperties.getProperty(handlerKey+".seloName"),
                                   MapUtilities.getStringArray(viewProperties, handlerKey+".staticImports", " "),
                                   MapUtilities.getStringArray(viewProperties, handlerKey+".dynamicImports", " "),
                                   MapUtilities.getStringArray(viewProperties, handlerKey+".exports", " "));
        }
        else if ("detailStarter".equals(handlerName)) {
            // The detail name may be null if "<handlerKey>.detailName" is missing.
            return new DefaultDetailStarter(viewProperties.getProperty(handlerKey+".detailName"));
        }
        else throw new UnsupportedOperationException("unknown handler: "+handlerName);
    }
    
    /* 
     * --------------------------------------------------------------------
     * handler classes
     * --------------------------------------------------------------------
     */
    protected static final Point DIALOG_OFFSET = new Point(20, 20);
    
    protected class DefaultSeloStarter extends AbstractSeloStarter {

        protected final String seloName;
        
        public DefaultSeloStarter(String seloName, 
                                  String[] staticImports, 
                                  String[] dynamicImports, 
                                  String[] exports) {
            // All selo and detail starters share the same dialog offset of 20 pixels in x and y.
            super(DIALOG_OFFSET, true);
            this.seloName = seloName;
            // The arrays come from the view properties and are passed on as read.
            setStaticImports(staticImports);
            setDynamicImports(dynamicImports);
            setExports(exports);
        }
        
        @Override
        protected SeloView createSeloView() {
            // Every start builds a new SeloView through the enclosing factory. An overridden
            // createSeloView in a subclass of the factory is used here as well.
            return ApplicationViewFactory.this.createSeloView(seloName);
        }
        
        @Override
        public String toString() {
            // The name appears in logs and debugging output and may be null if the handler key
            // lacks ".seloName".
            return "DefaultSeloStarter["+seloName+"]";
        }
        
    }
    
    protected class DefaultDetailStarter extends AbstractDetailStarter {

        protected final String detailName;
        
        public DefaultDetailStarter(String detailName) {
            // The flag passed here differs from the one in DefaultSeloStarter.
            super(DIALOG_OFFSET, false);
            this.detailName = detailName;
        }

        @Override
        protected DetailView createDetailView(FormModel formModel,
                                           OneToManyPresentationModel<?> parentModel,
                                           String parentPath) {
             // Delegating to the enclosing factory means the detail view context comes from the
             // same view properties as the form that started it.
             return ApplicationViewFactory.this.createDetailView(detailName,
                                                                 formModel,
                                                                 parentModel,
                                                                 parentPath);
        }
        
        @Override
        public String toString() {
            // The name may be null if the handler key lacks ".detailName".
            return "DefaultDetailStarter["+detailName+"]";
        }

    }
    
}
