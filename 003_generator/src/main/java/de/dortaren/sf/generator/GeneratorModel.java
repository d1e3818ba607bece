/*
 * Central model of a Swing generator tool. It owns the preferences, localized resources, actions,
 * settings, output channel, three tree managers, the currently open project and the loaded
 * database properties. Each user action is a DefaultAction that dispatches on its id to a matching
 * do* method. Those methods change the project or properties through setProject, setProjectState
 * and setDbProperties, which in turn refresh action enablement and the frame title. A shared tree
 * model listener marks the project as changed whenever any of the three trees is edited. The
 * constructor must run its init steps in the order given, because later steps read fields set by
 * earlier ones.
 */
package de.dortaren.sf.generator;

import de.dortaren.sf.extras.util.OutputChannel;
import de.dortaren.sf.framework.actions.ActionManager;
import de.dortaren.sf.framework.actions.DefaultActionManager;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.swing.AWTExceptionHandler;
import de.dortaren.sf.framework.swing.EmptyAction;
import de.dortaren.sf.framework.util.ForwardedThrowable;
import de.dortaren.sf.framework.util.PropertiesUtilities;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * A class defining a model of a generator.
 *
 */
public class GeneratorModel implements GeneratorEnvironment {
  /**
   * In this class it is only used by DefaultAction to warn about unknown action ids.
   */
  protected static final Logger LOGGER = 
      Logger.getLogger(GeneratorModel.class.getName());

  /**
   * The next three fields are assigned once by the constructor's init steps and are never replaced
   * afterwards.
   */
  private Preferences preferences;
  private ResourceProvider i18n;
  private ActionManager actionManager;

  private OutputChannel outputChannel;

  private TreeManager databaseTreeManager;
  private TreeManager domainTreeManager;
  private TreeManager libraryTreeManager;

  private GeneratorSettings settings;

  private Project project;

  /**
   * A null projectFile means the open project has never been saved or loaded from disk, so saving
   * asks for a file and the title shows a default name.
   */
  private File projectFile;
  /**
   * Drives the trailing " *" in the title and the save prompt in canChangeProject; it is only
   * written through setProjectState.
   */
  private boolean projectChanged;

  /**
   * Starts at 0 and is only incremented by a confirmed doNewProject, so the first new project gets
   * the default name project1.ser.
   */
  private int projectNumber;

  /**
   * Null while no properties are loaded; updateActionEnablement then disables the showDbProperties
   * action.
   */
  private Properties dbProperties;

  /**
   * May be null until setParentFrame is called; it is the owner of every dialog, and title updates
   * are skipped while it is null.
   */
  private Frame parentFrame;

  /** default constructor */
  public GeneratorModel() {
    // Order matters: settings read the preferences, tree managers receive this, enablement needs
    // registered actions, and the two auto-load steps use the action manager, the tree managers
    // and the output channel, so they run last and can abort construction by throwing.
    initPreferences();
    initResources();
    initActions();
    initSettings();
    initOutputChannel();
    initTreeManagers();
    updateActionEnablement();
    autoLoadDbProperties();
    autoOpenProject();
  }

  /**
   * Initializes the preferences encapsulating all settings.
   */
  private void initPreferences() {
    // The node depends on the package of the runtime class, so a subclass in another package reads
    // and writes a different preferences node.
    preferences = Preferences.userNodeForPackage(getClass());
  }

  /**
   * Returns the preferences encapsulating all settings.
   * @return the preferences
   */
  public Preferences getPreferences() {
    return preferences;
  }

  /*
   * All i18n specific stuff
   */

  private void initResources() {
    i18n = new ResourceProvider(ResourceBundle.getBundle(
        GeneratorConstants.RESOURCE_BUNDLE));
  }

  /**
   * Returns the resource provider.
   * @return the resource provider
   */
  public ResourceProvider getResourceProvider() {
    return i18n;
  }

  /*
   * All action specific stuff
   */

  private void initActions() {
    actionManager = new DefaultActionManager();
    actionManager.setActionBundle(ResourceBundle.getBundle(
        GeneratorConstants.ACTION_BUNDLE));
    // registerActions is protected and is called during construction, so an override runs before
    // any subclass fields are initialized.
    registerActions();
  }

  /**
   * Returns the action manager.
   * @return the action manager
   */
  public ActionManager getActionManager() {
    return actionManager;
  }

  /*
   * Settings managing.
   */

  private void initSettings() {
    settings = new GeneratorSettings();
    // The values are read from the preferences here but are written back only by doExit.
    settings.restoreFrom(preferences);
  }

  /**
   * Returns the generator settings.
   * @return the generator settings
   */
  public GeneratorSettings getSettings() {
    return settings;
  }

  /*
   * Output stuff.
   */

  private void initOutputChannel() {
    outputChannel = new OutputChannel();
  }

  /**
   * Returns the output channel.
   * @return the output channel
   */
  public OutputChannel getOutputChannel() {
    return outputChannel;
  }

  /*
   * Tree managers stuff.
   */

  private class TreeModelHandler implements TreeModelListener {

    @Override
    public void treeNodesChanged(TreeModelEvent e) {
      updateChangedFlag();
    }

    @Override
    public void treeNodesInserted(TreeModelEvent e) {
      updateChangedFlag();
    }

    @Override
    public void treeNodesRemoved(TreeModelEvent e) {
      updateChangedFlag();
    }

    @Override
    public void treeStructureChanged(TreeModelEvent e) {
      updateChangedFlag();
    }

    /**
     * Edits made while no project is loaded are ignored; with a project loaded any node change,
     * insertion, removal or structure change makes it dirty.
     */
    private void updateChangedFlag() {
      if (getProject() != null) {
        setProjectChanged(true);
      }
    }

  }

  private void initTreeManagers() {
    databaseTreeManager = new DatabaseTreeManager(this);
    domainTreeManager = new DomainTreeManager(this);
    libraryTreeManager = new LibraryTreeManager(this);

    // One listener instance is shared by all three tree models, so an edit in any tree marks the
    // same project flag.
    TreeModelHandler tmh = new TreeModelHandler();
    databaseTreeManager.getTreeModel().addTreeModelListener(tmh);
    domainTreeManager.getTreeModel().addTreeModelListener(tmh);
    libraryTreeManager.getTreeModel().addTreeModelListener(tmh);
  }

  /**
   * Returns the database tree manager.
   * @return the database tree manager
   */
  public TreeManager getDatabaseTreeManager() {
    return databaseTreeManager;
  }

  /**
   * Returns the domain tree manager.
   * @return the domain tree manager
   */
  public TreeManager getDomainTreeManager() {
    return domainTreeManager;
  }

  /**
   * Returns the library tree manager.
   * @return the library tree manager
   */
  public TreeManager getLibraryTreeManager() {
    return libraryTreeManager;
  }

  /*
   * All main frame specific stuff
   */

  /**
   * Sets the parent frame.
   * @param parentFrame the parent frame to set
   */
  public void setParentFrame(Frame parentFrame) {
    this.parentFrame = parentFrame;
    // Refreshed here because title updates are skipped while no frame is set.
    updateFrameTitle();
  }

  /**
   * Returns the parent frame.
   * @return the parent frame
   */
  public Frame getParentFrame() {
    return parentFrame;
  }

  /*
   * Project state handling.
   */

  private String getDefaultProjectFileName() {
    // With projectNumber 2 this yields "project2.ser", with no directory part.
    return new StringBuilder("project").append(projectNumber).append(".ser").
        toString();
  }

  /**
   * For a saved project withPath chooses the full path or the bare name; an unsaved project always
   * gets the default name, whatever withPath is.
   */
  private String getCurrentProjectFileName(boolean withPath) {
    if (projectFile != null) {
      return withPath? projectFile.getPath(): projectFile.getName();
    }
    return getDefaultProjectFileName();
  }

  private File getProjectFile() {
    return projectFile;
  }

  /**
   * Sets the project changed state.
   * @param projectChanged the project changed state to set
   */
  public void setProjectChanged(boolean projectChanged) {
    // setProjectState is called only on a real change, and it keeps the current projectFile, so
    // only the flag and the title change.
    boolean oldProjectChanged = getProjectChanged();
    if (oldProjectChanged != projectChanged) {
      setProjectState(projectFile, projectChanged);
    }
  }

  private boolean getProjectChanged() {
    return projectChanged;
  }

  /**
   * This is the only place where the file and the flag are written, and it always refreshes the
   * title so the two never disagree with the title bar.
   */
  private void setProjectState(File projectFile,
      boolean projectChanged) {
    this.projectFile = projectFile;
    this.projectChanged = projectChanged;
    updateFrameTitle();
  }

  /**
   * Example: base title T, saved file /work/a.ser, showPathInTitleBar true and unsaved edits gives
   * "T - [/work/a.ser *]"; with no project the title is just T.
   */
  private void updateFrameTitle() {
    if (parentFrame != null) {
      String title = i18n.getString("mainFrame.title");
      if (project != null) {
        String fileName = getCurrentProjectFileName(settings.
            getShowPathInTitleBar());
        if (projectChanged) {
          fileName = new StringBuilder(String.valueOf(fileName)).append(" *").
              toString();
        }
        title = new StringBuilder(String.valueOf(title)).append(" - [").
            append(fileName).append("]").toString();
      }
      parentFrame.setTitle(title);
    }
  }

  /*
   * All project specific stuff.
   */

  private void setProject(Project project) {
    // The old trees are reset and this.project is assigned only after the new roots are set, so
    // tree events fired during the swap still see the old project; callers then call
    // setProjectState to fix the final file and flag. Passing null only closes.
    if (this.project != null) {
      databaseTreeManager.setRoot(Project.NO_PROJECT_NODE);
      domainTreeManager.setRoot(Project.NO_PROJECT_NODE);
      libraryTreeManager.setRoot(Project.NO_PROJECT_NODE);
      outputChannel.println("Project closed.");
    }
    if (project != null) {
      databaseTreeManager.setRoot(project.getDatabaseNode());
      domainTreeManager.setRoot(project.getDomainNode());
      libraryTreeManager.setRoot(project.getLibraryNode());
      outputChannel.println(new StringBuilder("Project \"").append(project.
          getProjectName()).append("\" opened.").toString());
    }
    this.project = project;
    updateActionEnablement();
  }

  /**
   * Returns the loaded project.
   * @return the loaded project
   */
  public Project getProject() {
    return project;
  }

  /*
   * All database specific stuff.
   */

  private void setDbProperties(Properties dbProperties) {
    this.dbProperties = dbProperties;
    updateActionEnablement();
  }

  /**
   * Returns the database properties.
   * @return the database properties
   */
  public Properties getDbProperties() {
    return dbProperties;
  }

  /*
   * Event handling stuff.
   */

  private void updateActionEnablement() {
    // Project and property actions are tied to their state; new, open, load, clear, settings,
    // help, about and exit are never disabled here.
    boolean hasProject = project != null;
    boolean hasDbProperties = dbProperties != null;
    actionManager.setEnabled(CLOSE_PROJECT_ID, hasProject);
    actionManager.setEnabled(SAVE_PROJECT_ID, hasProject);
    actionManager.setEnabled(SAVE_PROJECT_AS_ID, hasProject);
    actionManager.setEnabled(EDIT_PROJECT_SETTINGS_ID, hasProject);
    actionManager.setEnabled(EDIT_PROJECT_RESOURCES_ID, hasProject);
    actionManager.setEnabled(SHOW_DB_PROPERTIES_ID, hasDbProperties);
  }

  // When returning false all further event processing has to stop.
  protected boolean canChangeProject() {
    // Returns true at once when there is no project or no unsaved change. YES saves and succeeds
    // only if the flag was cleared, which fails when the file dialog is cancelled or writing
    // throws. NO discards the changes. CANCEL or closing the dialog blocks the change.
    if ((project != null) && projectChanged) {
      String fileName = getCurrentProjectFileName(false);
      int answer = JOptionPane.showConfirmDialog(getParentFrame(), i18n.
          getMessage("saveChangesDialog.message", fileName), i18n.
          getString("confirmDialog.title"), JOptionPane.YES_NO_CANCEL_OPTION);
      if (answer == JOptionPane.YES_OPTION) {
        doSaveProject(false);
        return !projectChanged; // Saving the project may have failed.
      } else if (answer != JOptionPane.NO_OPTION) { // Cancel or closed.
        return false;
      }
    }
    return true;
  }

  // For newProject action.
  protected void doNewProject() {
    if (!canChangeProject()) {
      return;
    }
    // The new project starts with localized default names, and the settings dialog may edit them
    // before it is installed.
    Project project = new Project();
    project.setProjectName(i18n.getString("newProject.projectName"));
    project.setPackageName(i18n.getString("newProject.packageName"));
    int ret = GeneratorUtilities.showProjectSettingsDialog(getParentFrame(),
        i18n, project);
    // A return of 1 installs the project unchanged, 2 or more installs it marked changed, and 0 or
    // below discards it without touching projectNumber.
    if (ret > 0) {
      // Incremented before setProject so the title and a later save proposal already use the new
      // default name.
      projectNumber++;
      setProject(project);
      setProjectState(null, ret > 1);
    }
  }

  // The project is only loaded if the project parameter is specified.
  // Default start settings can be set with e.g.:
  // -Dgenerator.db.properties=generator.db.properties
  // -Dgenerator.project=test.ser
  protected void autoOpenProject() {
    // Nothing happens unless the property yields a non-null path; since this runs from the
    // constructor, a read failure is wrapped and escapes construction instead of showing a dialog.
    String path = PropertiesUtilities.getSystemPropertyNotEmpty(
        "generator.project");
    if (path != null) {
      try {
        // Canonicalising makes the title and later saves use the resolved absolute path; the call
        // can itself throw IOException.
        File f = new File(path).getCanonicalFile();
        setProject(Project.readFrom(f));
        setProjectState(f, false);
      } catch (IOException ex) {
        // Unrecoverable error.
        throw new ForwardedThrowable(ex);
      } catch (ClassNotFoundException ex) {
        // Unrecoverable error.
        throw new ForwardedThrowable(ex);
      }
    }
  }

  // For openProject action.
  protected void doOpenProject() {
    if (!canChangeProject()) {
      return;
    }
    // A null result means the chooser was cancelled, and the current project then stays open even
    // if the user just chose to discard its changes.
    File f = GeneratorUtilities.showFileDialog(getParentFrame(),
        i18n.getString("openProjectDialog.title"),
        JFileChooser.OPEN_DIALOG, null);
    if (f != null) {
      try {
        // If readFrom throws, setProject is never reached, so the previous project stays loaded
        // and its state is unchanged.
        setProject(Project.readFrom(f));
        setProjectState(f, false);
      } catch (IOException ex) {
        AWTExceptionHandler.showExceptionDialog(getParentFrame(), ex);
      } catch (ClassNotFoundException ex) {
        AWTExceptionHandler.showExceptionDialog(getParentFrame(), ex);
      }
    }
  }

  // For closeProject action.
  protected void doCloseProject() {
    if (!canChangeProject()) {
      return;
    }
    // setProject(null) empties the trees and logs the close; setProjectState then forgets the file
    // and clears the flag.
    setProject(null);
    setProjectState(null, false);
  }

  // For saveProject / saveProjectAs action.
  protected void doSaveProject(boolean saveAs) {
    // Choice of target: with no file yet a save dialog proposes the default name; saveAs on a
    // saved project opens the dialog at the current file; otherwise the current file is
    // overwritten without asking.
    File f = getProjectFile();
    if (f == null) {
      f = GeneratorUtilities.showFileDialog(getParentFrame(),
          i18n.getString("saveProjectAsDialog.title"),
          JFileChooser.SAVE_DIALOG, new File(getDefaultProjectFileName()));
    } else if (saveAs) {
      f = GeneratorUtilities.showFileDialog(getParentFrame(),
          i18n.getString("saveProjectAsDialog.title"),
          JFileChooser.SAVE_DIALOG, f);
    }
    // If saving the project fails an exception is shown.
    // Otherwise the old project state is updated with the new file name.
    if (f != null) {
      try {
        Project.writeTo(f, getProject());
        // The chosen file becomes the current one and the flag is cleared only after a successful
        // write.
        setProjectState(f, false);
      } catch (IOException ex) {
        AWTExceptionHandler.showExceptionDialog(getParentFrame(), ex);
      }
    }
  }

  // For clearOutputArea action.
  protected void doClearOutputArea() {
    outputChannel.reset();
  }

  // For editGeneratorSettings action.
  protected void doEditGeneratorSettings() {
    // The dialog edits the settings object in place, so the old value is kept to detect a change;
    // other setting changes do not affect the title.
    boolean oldShowPathInTitleBar = getSettings().getShowPathInTitleBar();
    GeneratorUtilities.showGeneratorSettingsDialog(getParentFrame(), i18n,
        getSettings());
    if (oldShowPathInTitleBar != getSettings().getShowPathInTitleBar()) {
      updateFrameTitle(); // To update the title bar.
    }
  }

  // For editProjectSettings action.
  protected void doEditProjectSettings() {
    // Uses the same return convention as doNewProject: values above 1 mark the project changed.
    // The project is passed without a null check, relying on this action being disabled while no
    // project is loaded.
    if (GeneratorUtilities.showProjectSettingsDialog(getParentFrame(), i18n,
        getProject()) > 1) {
      setProjectChanged(true);
    }
  }

  // For editProjectResources action.
  protected void doEditProjectResources() {
    ResourceManagerDialog resourceManagerDialog =
        new ResourceManagerDialog(getParentFrame(), i18n, getProject(), true);
    resourceManagerDialog.setVisible(true);
    // The flag is read only after setVisible returns.
    if (resourceManagerDialog.getResourcesChanged()) {
      setProjectChanged(true);
    }
  }

  // The properties for the database connection are only loaded if the db.
  // properties parameter is set.
  // Default start settings can be set with e.g.:
  // -Dgenerator.db.properties=generator.db.properties
  // -Dgenerator.project=test.ser
  protected void autoLoadDbProperties() {
    // Same pattern as autoOpenProject: the path is used as given, and a load failure is wrapped so
    // it escapes construction.
    String path = PropertiesUtilities.getSystemPropertyNotEmpty(
        "generator.db.properties");
    if (path != null) {
      try {
        setDbProperties(PropertiesUtilities.createProperties(path));
      } catch (IOException ex) {
        // Unrecoverable error.
        throw new ForwardedThrowable(ex);
      }
    }
  }

  // For loadDbProperties action.
  protected void doLoadDbProperties() {
    // On success the new properties replace any previous ones; on failure the old ones stay
    // loaded.
    File f = GeneratorUtilities.showFileDialog(getParentFrame(),
        i18n.getString("loadDbPropertiesDialog.title"),
        JFileChooser.OPEN_DIALOG, null);
    if (f != null) {
      try {
        setDbProperties(PropertiesUtilities.createProperties(f.getPath()));
      } catch (IOException ex) {
        AWTExceptionHandler.showExceptionDialog(getParentFrame(), ex);
      }
    }
  }

  // For showDbProperties action.
  protected void doShowDbProperties() {
    // A return of 1 unloads the properties, which also disables this action through
    // setDbProperties.
    if (GeneratorUtilities.showDbPropertiesInfo(getParentFrame(), i18n,
        getDbProperties()) == 1) {
      setDbProperties(null);
    }
  }

  // For help action.
  protected void doHelp() {
    // Uses the same large icon from the resources as doAbout.
    JOptionPane.showMessageDialog(getParentFrame(),
        "Help system not yet implemented.",
        "Help", JOptionPane.INFORMATION_MESSAGE,
        i18n.getImageIcon("mainFrame.largeIcon"));
  }

  // For about action.
  protected void doAbout() {
    JOptionPane.showMessageDialog(getParentFrame(),
        "The SwingForms Generator.\nCopyright \u00a9 2011 Example Systems Ltd."
        + "\nAll Rights Reserved.\n\nVersion 1.0rc2 (2011-05-02)",
        "About", JOptionPane.INFORMATION_MESSAGE,
        i18n.getImageIcon("mainFrame.largeIcon"));
  }

  // For exit action.
  protected void doExit() {
    // Exiting is blocked exactly as a project change would be, so unsaved work gets the same save,
    // discard or cancel choice.
    if (!canChangeProject()) {
      return;
    }

    // Only the trees are emptied; the project field is not cleared, and no "Project closed."
    // message is logged.
    if (getProject() != null) { // Set empty project.
      databaseTreeManager.setRoot(Project.NO_PROJECT_NODE);
      domainTreeManager.setRoot(Project.NO_PROJECT_NODE);
      libraryTreeManager.setRoot(Project.NO_PROJECT_NODE);
    }

    // In this class this is the only place the settings are persisted, so changes made in the
    // settings dialog are lost if the process ends another way.
    settings.storeIn(preferences); // Write the settings.

    // System.exit does not return normally, so nothing after this runs.
    System.exit(0); // No return anymore.
  }

  /*
   * All register/update operations (if something has changed).
   */

  // register default actions
  protected void registerActions() {
    // Menu ids get an EmptyAction; every other id gets a DefaultAction that must have a matching
    // branch in actionPerformed. All ids used by updateActionEnablement are registered here, which
    // is why this runs before the constructor's first enablement update.
    actionManager.registerAction(FILE_MENU_ID, new EmptyAction());
    actionManager.registerAction(EDIT_MENU_ID, new EmptyAction());
    actionManager.registerAction(PROJECT_MENU_ID, new EmptyAction());
    actionManager.registerAction(HELP_MENU_ID, new EmptyAction());
    actionManager.registerAction(NEW_PROJECT_ID, new DefaultAction(
        NEW_PROJECT_ID));
    actionManager.registerAction(OPEN_PROJECT_ID, new DefaultAction(
        OPEN_PROJECT_ID));
    actionManager.registerAction(CLOSE_PROJECT_ID, new DefaultAction(
        CLOSE_PROJECT_ID));
    actionManager.registerAction(SAVE_PROJECT_ID, new DefaultAction(
        SAVE_PROJECT_ID));
    actionManager.registerAction(SAVE_PROJECT_AS_ID, new DefaultAction(
        SAVE_PROJECT_AS_ID));
    actionManager.registerAction(CLEAR_OUTPUT_AREA_ID, new DefaultAction(
        CLEAR_OUTPUT_AREA_ID));
    actionManager.registerAction(EDIT_GENERATOR_SETTINGS_ID,
        new DefaultAction(EDIT_GENERATOR_SETTINGS_ID));
    actionManager.registerAction(EDIT_PROJECT_SETTINGS_ID, new DefaultAction(
        EDIT_PROJECT_SETTINGS_ID));
    actionManager.registerAction(EDIT_PROJECT_RESOURCES_ID, new DefaultAction(
        EDIT_PROJECT_RESOURCES_ID));
    actionManager.registerAction(LOAD_DB_PROPERTIES_ID, new DefaultAction(
        LOAD_DB_PROPERTIES_ID));
    actionManager.registerAction(SHOW_DB_PROPERTIES_ID, new DefaultAction(
        SHOW_DB_PROPERTIES_ID));
    actionManager.registerAction(HELP_ID, new DefaultAction(HELP_ID));
    actionManager.registerAction(ABOUT_ID, new DefaultAction(ABOUT_ID));
    actionManager.registerAction(EXIT_ID, new DefaultAction(EXIT_ID));
  }

  /**
   * Generator model default action implementation class.
   */
  protected class DefaultAction extends AbstractAction {
    /**
     * Fixed at construction and compared by equals against the id constants when the action fires.
     */
    protected final String id;

    /**
     * Constructs the default action.
     * @param id the id of the action
     */
    public DefaultAction(String id) {
      // Rejecting null here means the id.equals calls in actionPerformed cannot throw.
      if (id == null) {
        throw new NullPointerException("id must not be null");
      }
      this.id = id;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Adding an action needs an id constant, a registration in registerActions and a branch
      // here; both save actions share doSaveProject and differ only in the saveAs flag.
      if (id.equals(NEW_PROJECT_ID)) {
        doNewProject();
      } else if (id.equals(OPEN_PROJECT_ID)) {
        doOpenProject();
      } else if (id.equals(CLOSE_PROJECT_ID)) {
        doCloseProject();
      } else if (id.equals(SAVE_PROJECT_ID)) {
        doSaveProject(false);
      } else if (id.equals(SAVE_PROJECT_AS_ID)) {
        doSaveProject(true);
      } else if (id.equals(CLEAR_OUTPUT_AREA_ID)) {
        doClearOutputArea();
      } else if (id.equals(EDIT_GENERATOR_SETTINGS_ID)) {
        doEditGeneratorSettings();
      } else if (id.equals(EDIT_PROJECT_SETTINGS_ID)) {
        doEditProjectSettings();
      } else if (id.equals(EDIT_PROJECT_RESOURCES_ID)) {
        doEditProjectResources();
      } else if (id.equals(LOAD_DB_PROPERTIES_ID)) {
        doLoadDbProperties();
      } else if (id.equals(SHOW_DB_PROPERTIES_ID)) {
        doShowDbProperties();
      } else if (id.equals(HELP_ID)) {
        doHelp();
      } else if (id.equals(ABOUT_ID)) {
        doAbout();
      } else if (id.equals(EXIT_ID)) {
        doExit();
      } else {
        // An unknown id only logs a warning; the event is otherwise ignored and no exception is
        // thrown.
        LOGGER.warning(new StringBuilder(
            "cannot perform action with unknown id \"").append(id)
            .append("\"").toString());
      }
    }

  }

  /** actions ids */
  public static final String FILE_MENU_ID = "fileMenu";
  public static final String EDIT_MENU_ID = "editMenu";
  public static final String PROJECT_MENU_ID = "projectMenu";
  public static final String HELP_MENU_ID = "helpMenu";
  /**
   * From here on every id is bound to a DefaultAction with its own dispatch branch, while the four
   * menu ids above are bound to EmptyAction.
   */
  public static final String NEW_PROJECT_ID = "newProject";
  public static final String OPEN_PROJECT_ID = "openProject";
  public static final String CLOSE_PROJECT_ID = "closeProject";
  public static final String SAVE_PROJECT_ID = "saveProject";
  public static final String SAVE_PROJECT_AS_ID = "saveProjectAs";
  public static final String CLEAR_OUTPUT_AREA_ID = "clearOutputArea";
  public static final String EDIT_GENERATOR_SETTINGS_ID =
      "editGeneratorSettings";
  public static final String EDIT_PROJECT_SETTINGS_ID = "editProjectSettings";
  public static final String EDIT_PROJECT_RESOURCES_ID =
      "editProjectResources";
  public static final String LOAD_DB_PROPERTIES_ID = "loadDbProperties";
  public static final String SHOW_DB_PROPERTIES_ID = "showDbProperties";
  public static final String HELP_ID = "help";
  public static final String ABOUT_ID = "about";
  public static final String EXIT_ID = "exit";

}
