package de.dortaren.sf.framework;

import de.dortaren.sf.framework.data.ConnectionFactory;
import de.dortaren.sf.framework.data.DefaultLoginController;
import de.dortaren.sf.framework.data.SQLConnectionFactory;
import de.dortaren.sf.framework.goodies.DefaultValidationMessage;
import de.dortaren.sf.framework.goodies.IndexedValidationMessage;
import de.dortaren.sf.framework.help.DefaultHelpBroker;
import de.dortaren.sf.framework.help.HelpBroker;
import de.dortaren.sf.framework.i18n.BundleManager;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.logic.DefaultValidationMessageFormatter;
import de.dortaren.sf.framework.logic.IndexedValidationMessageFormatter;
import de.dortaren.sf.framework.swing.LoginController;
import de.dortaren.sf.framework.swing.LoginPane;
import de.dortaren.sf.framework.swing.AWTExceptionHandler;
import de.dortaren.sf.framework.swing.SwingWorker;
import de.dortaren.sf.framework.swing.UIUtilities;
import de.dortaren.sf.framework.util.ArrayUtilities;
import de.dortaren.sf.framework.util.DebugUtilities;
import de.dortaren.sf.framework.util.Log;
import de.dortaren.sf.framework.util.LoggerOutputStream;
import de.dortaren.sf.framework.util.PropertiesUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintStream;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Base class for starting an application: initializes logging, preferences,
 * resources, look and feel, help, database connection and views, then shows
 * the main frame.
 */
public abstract class AbstractApplicationStarter implements Runnable {

    // Logger instance
	protected static final Logger LOGGER = Logger.getLogger("de.dortaren.sf.framework.ApplicationStarter");

    // args
    protected boolean wantLogin;

    // init<Component>()
    protected Preferences preferences;
    /**
     * Each field stays null until its init method has run.
     */
    protected ResourceProvider i18n;
    protected HelpBroker helpBroker;
    protected ConnectionFactory connectionFactory;
    protected String connectionName;
    protected Object sharedConnection;
    protected ViewFactory viewFactory;

    //----------------------------------------------------------------------------------------------------------

    /**
     * Creates a new <code>AbstractApplicationStarter</code> instance.
     *
     * @param args a string array of options
     * @see #inspectArgs(String[])
     */
    public AbstractApplicationStarter(String[] args) {
        // This runs while the superclass is constructed, before a subclass's field initializers.
        // An overriding inspectArgs must not rely on those fields. A null array throws
        // NullPointerException.
        inspectArgs(args);
    }

    //----------------------------------------------------------------------------------------------------------

    /**
     * Evaluates the options; <code>-l</code> requests a login dialog, any
     * other option is reported on the error stream and ignored.
     *
     * @param args a string array of options
     */
    protected void inspectArgs(String[] args) {
        // Options are compared exactly. "-L" or "--l" is reported and ignored.
        for (String arg : args) {
            if ("-l".equals(arg)) {
                wantLogin = true;
            } else {
                System.err.println(new StringBuilder("illegal option '")
                        .append(arg).append("' ignored").toString());
            }
        }
    }

    //------------------------------------------------------------<run()>-----------------------------------------

    /**
     * Constructs the main window of the application.
     *
     * @return the main frame.
     */
    protected abstract JFrame createMainFrame();

    /**
     * Locates a component at about 45% of the screen height and 50% of
     * the screen width.
     */
    protected static void locateOnOpticalScreenCenter(Component comp) {
        // Example: a 1920x1080 screen and an 800x600 window give x = 560 and y = (480 * 0.45) =
        // 216. A window larger than the screen gets negative coordinates.
        Dimension paneSize = comp.getToolkit().getScreenSize();
        Dimension windowSize = comp.getSize();
        comp.setLocation(
            ( paneSize.width  - windowSize.width ) / 2,
            (int) ((paneSize.height - windowSize.height) * 0.45 ));
    }

    //------------------------------------------<Runnable>--

    /**
     * Starts the application, with a login dialog if requested by the
     * options, otherwise with an optional splash window.
     */
    public void run() {
        // wantLogin is fixed by the constructor, so the path is decided before any init step runs.
        if (wantLogin) {
            runWithLogin();
        } else {
            runWithoutLogin();
        }
    }

    //----------------------------------------------------------------------------------------------------------

    protected void runWithLogin() {
        // Order matters. Logging comes first so later failures are logged. Preferences and
        // resources must exist before initSharedConnection, whose login uses preferences and i18n.
        // The help broker, connection factory and shared connection must exist before
        // initViewFactory, which passes them on.
        try {
            beforeInit();
            initLogging();
            initPreferences();
            initResources();
            initLookAndFeel();
            initLibrary();
            initHelpBroker();
            initConnectionFactory();
            initSharedConnection();
            initViewFactory();
            afterInit();
            JFrame mainFrame = createMainFrame();
            locateOnOpticalScreenCenter(mainFrame); // just to be sure
            mainFrame.setVisible(true);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "execution failed", ex);
            // Any failed step ends the process with status 1, and no frame is shown.
            System.exit(1);
        }
    }

    //----------------------------------------------------------------------------------------------------------

    /**
     * Runs the application.
     */
    protected void runWithoutLogin() {
        // A delay of 0 removes the splash as soon as the main frame has been created.
        runWithoutLogin(0);
    }

    /**
     * Runs the application, waiting the given time after the main frame
     * has been created before the splash window is removed.
     */
    protected void runWithoutLogin(final long millis) {

        // call all init() as early as possible...
        try {
            // These steps run before the splash is created, so the splash already uses the
            // installed look and feel. A failure exits before any window exists.
            beforeInit();
            initLogging();
            initPreferences();
            initResources();
            initLookAndFeel();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "execution failed", ex);
            System.exit(1);
        }

        // display splash...
        final JWindow splash = createSplash();
        if (splash != null) {
            locateOnOpticalScreenCenter(splash); // just to be sure
            splash.setVisible(true);
        }

        // init all expensive runtime recources and create main frame...
        final SwingWorker worker = new SwingWorker() {
            @Override
            public Object construct() {
                try {
                    initLibrary();
                    initHelpBroker();
                    initConnectionFactory();
                    initSharedConnection();
                    initViewFactory();
                    afterInit();
                    JFrame mainFrame = createMainFrame();
                    try {
                        // The delay starts after the main frame exists, so the splash stays up for
                        // at least millis more. An interrupt ends the wait early and is ignored.
                        Thread.sleep(millis); // let the splasher have some time ...
                    } catch (InterruptedException ex) { }
                    return mainFrame;
                } catch (Exception ex) {
                    // The exception is returned as the result instead of thrown, so finished() can
                    // tell it apart from a frame and log it.
                    return ex;
                }
            }
            @Override
            public void finished() {

                // remove splash
                if (splash != null) {
                    // The splash is removed first, on both the error path and the success path.
                    splash.setVisible(false);
                    splash.dispose();
                }

                // log exception and exit
                Object result = get();
                if (result instanceof Exception) {
                    LOGGER.log(Level.SEVERE, "execution failed", (Exception) result);
                    // System.exit does not return, so the cast below only sees a JFrame.
                    System.exit(1);
                }

                // just to be sure
                JFrame mainFrame = (JFrame) result;
                locateOnOpticalScreenCenter(mainFrame);

                // finally start your engines...
                mainFrame.setVisible(true);
            }
        };
        worker.start();
    }

    //------------------------------------------------------------<hooks>--

    /**
     * Default implementation does nothing.
     */
    protected void beforeInit() throws Exception {
        // provide some hook
    }

    /**
     * This is a predefined action class toggeling through different look
     * and feels.
     * <p>
     * Use like this:
     * <pre><code>
     *   JMenuItem mi = new JMenuItem(new ToggleLookAndFeelAction(this));
     *   mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
     *   mi.setDisplayedMnemonicIndex(4);
     * </code></pre>
     */
    protected static class ToggleLookAndFeelAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        // A list of look and feel names as no class objects:
        private static final String[] DEFAULT_LAF_NAMES = {
            "javax.swing.plaf.metal.MetalLookAndFeel",
            "com.sun.java.swing.plaf.gtk.GTKLookAndFeel",
            "com.sun.java.swing.plaf.motif.MotifLookAndFeel",
            "com.sun.java.swing.plaf.windows.WindowsLookAndFeel",
            "com.jgoodies.looks.plastic.PlasticXPLookAndFeel",
            "com.jgoodies.looks.windows.WindowsLookAndFeel",
        };

        private Component comp;
        private String[] lafNames;
        /**
         * -1 means the position has not yet been taken from the installed look and feel.
         */
        private int index;

        public ToggleLookAndFeelAction(Component comp) {
            this(comp, DEFAULT_LAF_NAMES);
        }

        public ToggleLookAndFeelAction(Component comp, String[] lafNames) {
            this.comp = comp;
            this.lafNames = lafNames;
            this.index = -1;
        }

        /**
         * Switches to the next look and feel and restores the focus.
         */
        public void actionPerformed(ActionEvent e) {

            // Remember current focus owner
            Component fo = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

            // Initialize index if required
            if (index == -1) {
                // The position is looked up only on the first call. Later calls continue from the
                // stored index, even if the look and feel was changed elsewhere.
                index = ArrayUtilities.indexOf(lafNames, UIManager.getLookAndFeel().getClass().getName());
            }

            // Each name is tried at most once. If all fail, the index wraps back to its start:
            // with 6 names starting at 2, it tries 3, 4, 5, 0, 1, 2.
            for (int i = 0; i < lafNames.length; i++) {

                // Try to load next look and feel and break if the loading succeeded
                try {
                    // The pre-increment happens before the modulo, so with 6 names, index 5
                    // becomes 6 % 6 = 0.
                    index = ++index % lafNames.length;
                    UIUtilities.setLookAndFeel(lafNames[index]);
                    if (Log.on("LookAndFeel")) {
                        Log.out.println(new StringBuilder("[LAF] installed ").append(lafNames[index]).toString());
                    }
                    break;
                } catch (Exception | LinkageError ex) { // a look and feel whose superclass is missing fails with an Error
                    if (Log.on("LookAndFeel")) {
                        Log.out.println(new StringBuilder("[LAF] unable to install ").append(lafNames[index]).toString());
                    }
                }
            }

            // Update the tree of components with the new LAF
            SwingUtilities.updateComponentTreeUI(comp);

            // Request focus for the focus owner
            if (fo != null) {
                // The focus owner is restored because updating the tree may move the focus.
                fo.requestFocus();
            }
        }
    }

    //----------------------------------------------------------------------------------------------------------

    /**
     * Activates the execution trace and log file (logging.properties). If application has been started like this
     *
     * <pre><code> java -D... -jar jar-file.jar
     * </code></pre>
     *
     * &hellip; and the Java Logging Framework is already initialized then the following properties can be added:
     *
     * <pre><code> framework.log.dat=logging.properties
     *  framework.log.redirect=true
     * </code></pre>
     *
     * If application wasn't started like this, then add something like this to the main method:
     *
     * <code><pre>
    File props = new File("logging.properties");
    if (props.isFile()) {
        System.setProperty("framework.log.redirect", "true");
        System.setProperty("java.util.logging.config.file", props.getAbsolutePath());
    }
     * </pre></code>
     */
    protected void initLogging() throws Exception {
        String datFile = PropertiesUtilities.getSystemPropertyNotEmpty("framework.log.dat");
        // Boolean.getBoolean is true only when the property equals "true", ignoring case.
        boolean redirect = Boolean.getBoolean("framework.log.redirect");
        initLogging(datFile, redirect);
    }

    /**
     * Activates the execution trace and log file (logging.properties). If application has been started like this
     *
     * <pre><code> java -D... -jar jar-file.jar
     * </code></pre>
     *
     * &hellip; and the Java Logging Framework is already initialized then the following properties can be added:
     *
     * <pre><code> framework.log.dat=logging.properties
     *  framework.log.redirect=true
     * </code></pre>
     *
     * If application wasn't started like this, then add something like this to the main method:
     *
     * <code><pre>
    File props = new File("logging.properties");
    if (props.isFile()) {
        System.setProperty("framework.log.redirect", "true");
        System.setProperty("java.util.logging.config.file", props.getAbsolutePath());
    }
     * </pre></code>
     */
    protected void initLogging(String datFile, boolean redirect) throws Exception {

        // check for existence of logging.properties
        final String propFile = PropertiesUtilities.getSystemPropertyNotEmpty("java.util.logging.config.file");
        // A console handler is added only when a config file is named but missing. If the property
        // is unset, nothing is added.
        if (propFile != null && !new File(propFile).exists()) {
            // add console handler because previous properties file does not exist...
            Logger.getLogger("").addHandler(new ConsoleHandler());
            // and report the situation
            LOGGER.warning(new StringBuilder("Missing logging configuration file: \"").append(propFile)
                    .append("\". The logging messages will only be written to the console.").toString());
        }

        // set exception handler if not yet set
        if (PropertiesUtilities.getSystemProperty("sun.awt.exception.handler") == null) {
            // The handler is set only when the property is absent, so a value given on the command
            // line wins.
            System.setProperty("sun.awt.exception.handler", "de.dortaren.sf.framework.swing.AWTExceptionHandler");
            // The JDK no longer reads the property; uncaught exceptions reach the handler this way.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> new AWTExceptionHandler().handle(e));
        }

        // redirecting output streams
        if (redirect) {
            // Autoflush is on, so each println reaches the logger at once.
            Log.out = new PrintStream(new LoggerOutputStream(LOGGER, "Log.out"), true);
            Log.err = new PrintStream(new LoggerOutputStream(LOGGER, "Log.err"), true);
        }

        // reading configuration file
        if (datFile != null) {
            Log.readFile(datFile);
        }

        // install focus observation
        if (Log.on("FocusObserver")) {
            // This runs after the redirect, so the focus observer writes to the logger-backed
            // stream when redirect is on.
            DebugUtilities.installFocusObserver(Log.out);
        }
    }

    //----------------------------------------------------------------------------------------------------------

    /**
     * Creates the user preferences node for the package of the application class.
     */
    protected void initPreferences() throws Exception {
        // The node belongs to the package of the runtime subclass, not to this framework package.
        this.preferences = Preferences.userNodeForPackage(this.getClass());
    }

    /**
     * Retrieves paths to ressource bundles from system properties.
     * <ul>
     *   <li><i>framework.action.bundle</i> points to the action bundle.</li>
     *   <li><i>framework.resource.bundle</i> points to the resource bundle.</li>
     * </ul>
     * This method should be called before any GUI action to avoid redundant
     * action definitions and edit them centrally.
     */
    protected void initResources() throws Exception {
        String actionBundle = PropertiesUtilities.getSystemPropertyNotEmpty("framework.action.bundle");
        String resourceBundle = PropertiesUtilities.getSystemPropertyNotEmpty("framework.resource.bundle");
        initResources(actionBundle, resourceBundle);
    }

    /**
     * Opens application resources such as labels, tips and images.
     * <p>
     * This method should be called before any GUI action to avoid redundant
     * action definitions and edit them centrally.
     *
     * @param actionBundle a path to action bundle, locale or <code>null</code>
     * @param resourceBundle a path to another bundle or <code>null</code>
     */
    protected void initResources(String actionBundle, String resourceBundle) throws Exception {
        BundleManager manager = BundleManager.getManager();
        Properties names = new Properties();
        if (actionBundle != null) {
            names.setProperty(BundleManager.ACTION_BUNDLE, actionBundle);
        }
        if (resourceBundle != null) {
            names.setProperty(BundleManager.RESOURCE_BUNDLE, resourceBundle);
        }
        // Bundle names are set only when at least one was given. Otherwise the manager keeps its
        // own.
        if (!names.isEmpty()) {
            manager.setApplicationBundleNames(names);
        }
        this.i18n = new ResourceProvider(manager.getBundle(BundleManager.RESOURCE_BUNDLE));
        // The formatters are static, so they apply to all validation messages in the process.
        DefaultValidationMessage.setFormatter(new DefaultValidationMessageFormatter(i18n));
        IndexedValidationMessage.setFormatter(new IndexedValidationMessageFormatter(i18n));
    }

    //----------------------------------------------------------------------------------------------------------

    /**
     * Installs the look and feel named by the system property
     * <i>framework.laf</i>; <i>framework.laf.decorated</i> enables window decorations.
     */
    protected void initLookAndFeel() throws Exception {
        String lafName = PropertiesUtilities.getSystemPropertyNotEmpty("framework.laf");
        boolean decorate = Boolean.getBoolean("framework.laf.decorated");
        initLookAndFeel(lafName, decorate);
    }

    /**
     * Installs the given look and feel, if any, and the framework's UI handlers.
     */
    protected void initLookAndFeel(String lafName, boolean decorate) throws Exception {
        // A look and feel that fails to install is only logged. Decoration and the UI handlers
        // below are still installed.
        if (lafName != null) {
            try {
                UIUtilities.setLookAndFeel(lafName);
            } catch (Exception ex) {
                LOGGER.warning(ex.toString());
            }
        }
        // This affects only frames and dialogs created afterwards.
        JFrame.setDefaultLookAndFeelDecorated(decorate);
        JDialog.setDefaultLookAndFeelDecorated(decorate);
        UIUtilities.installLookAndFeelFixHandler();
        UIUtilities.installTableSelectionHandler();
        UIUtilities.installTabbedPaneFocusHandler();
    }

    //----------------------------------------------------------------------------------------------------------

    /**
     * Hook for loading external libraries. Default implementation does nothing.
     *
     * @see #inspectArgs(String[])
     * @see #run()
     */
    protected void initLibrary() throws Exception {
        // just a hook
    }

    //----------------------------------------------------------------------------------------------------------

    /**
     * Default implementation returns <code>null</code>.
     *
     * @return <code>null</code>
     */
    protected JWindow createSplash() {
        return null;
    }

    /**
     * Default implementation does nothing.
     */
    protected void afterInit() throws Exception {
        // provide some hook
    }

    //----------------------------------------------------------------------------------------------------------

    /**
     * Creates the help broker from the file named by <i>framework.help.properties</i>.
     */
    protected void initHelpBroker() throws Exception {
        final String bundleFile = PropertiesUtilities
                                      .getSystemPropertyNotNullOrEmpty("framework.help.properties");
        initHelpBroker(bundleFile);
    }

    /**
     * Creates the help broker from the given properties file.
     */
    protected void initHelpBroker(String bundleFile) throws Exception {
        final Properties bundleProperties = PropertiesUtilities.createProperties(bundleFile);
        helpBroker = new DefaultHelpBroker(bundleProperties);
    }

    //----------------------------------------------------------------------------------------------------------

    /**
     * Creates the connection factory from the file named by <i>framework.db.properties</i>.
     */
    protected void initConnectionFactory() throws Exception {
        final String bundleFile = PropertiesUtilities.getSystemPropertyNotNullOrEmpty("framework.db.properties");
        initConnectionFactory(bundleFile);
    }

    /**
     * Creates the connection factory from the given properties file.
     */
    protected void initConnectionFactory(String bundleFile) throws Exception {
        final Properties bundleProperties = PropertiesUtilities.createProperties(bundleFile);
        connectionFactory = new SQLConnectionFactory(bundleProperties);
    }

    /**
     * Opens the shared connection named by <i>framework.connection.name</i>.
     */
    protected void initSharedConnection() throws Exception {
        final String connectionName = PropertiesUtilities.getSystemPropertyNotEmpty("framework.connection.name");
        initSharedConnection(connectionName);
    }

    /**
     * Opens the shared connection, directly or through a login dialog.
     */
    protected void initSharedConnection(String connectionName) throws Exception {
        // Without login, connectionName may be null and is passed on as is.
        if (!wantLogin) {
            this.connectionName  = connectionName;
            sharedConnection = connectionFactory.createConnection(connectionName, true);
        } else {
            // When a name is given, the login offers only that one connection.
            LoginController loginController = (connectionName == null
                   ? new DefaultLoginController(preferences, connectionFactory)
                   : new DefaultLoginController(preferences, connectionFactory, new String[] { connectionName }, connectionName));
            LoginPane loginPane = new LoginPane(loginController);
            // The result is compared by reference with Boolean.TRUE. Any other result, null
            // included, exits with status 0 rather than 1.
            if (loginPane.showDialog(null, i18n.getString("mainFrame.title")) != Boolean.TRUE) {
                System.exit(0); // cancelled or closed login dialog is an explicite exit!
            }
            this.connectionName = loginPane.getConnectionName();
            this.sharedConnection = loginPane.getConnection();
        }
    }

    //----------------------------------------------------------------------------------------------------------

    /**
     * Creates the view factory from the file named by <i>framework.view.properties</i>.
     */
    protected void initViewFactory() throws Exception {
        final String bundleFile = PropertiesUtilities
                                      .getSystemPropertyNotNullOrEmpty("framework.view.properties");
        initViewFactory(bundleFile);
    }

    /**
     * Creates the view factory from the given properties file.
     */
    protected void initViewFactory(String bundleFile) throws Exception {
        final Properties bundleProperties = PropertiesUtilities.createProperties(bundleFile);
        // This uses preferences, helpBroker, connectionFactory and connectionName, so all their
        // init methods must have run first.
        viewFactory = new ApplicationViewFactory(
            bundleProperties, preferences, helpBroker, connectionFactory, connectionName);
    }
}
