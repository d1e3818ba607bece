package de.dortaren.sf.generator;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.prefs.Preferences;

/**
 * A <code>GeneratorSettings</code> object encapsulates the settings
 * of the generator.
 */
public class GeneratorSettings {

  /** showPathInTitleBar bound property */
  public static final String PROPERTYNAME_SHOW_PATH_IN_TITLE_BAR =
      "showPathInTitleBar";
  /** confirmNodeRemoval bound property */
  public static final String PROPERTYNAME_CONFIRM_NODE_REMOVAL =
      "confirmNodeRemoval";

  /**
   * The defaults serve both as initial field values and as fallbacks in restoreFrom.
   */
  private static final boolean DEFAULT_SHOW_PATH_IN_TITLE_BAR = true;
  private static final boolean DEFAULT_CONFIRM_NODE_REMOVAL = true;

  private final PropertyChangeSupport changeSupport =
      new PropertyChangeSupport(this);

  private boolean showPathInTitleBar = DEFAULT_SHOW_PATH_IN_TITLE_BAR;
  private boolean confirmNodeRemoval = DEFAULT_CONFIRM_NODE_REMOVAL;

  /** default constructor */
  public GeneratorSettings() {
  }

  /**
   * Sets the show path in title bar setting.
   * @param showPathInTitleBar whether to show the path in the title bar
   */
  public void setShowPathInTitleBar(boolean showPathInTitleBar) {
    // PropertyChangeSupport fires nothing when old and new values are equal, so listeners see real
    // changes only.
    boolean oldShowPathInTitleBar = getShowPathInTitleBar();
    this.showPathInTitleBar = showPathInTitleBar;
    changeSupport.firePropertyChange(PROPERTYNAME_SHOW_PATH_IN_TITLE_BAR,
        oldShowPathInTitleBar, showPathInTitleBar);
  }

  /**
   * Returns the show path in title bar setting.
   * @return the show path in title bar setting
   */
  public boolean getShowPathInTitleBar() {
    return showPathInTitleBar;
  }

  /**
   * Sets the node removal confirm setting.
   * @param confirmNodeRemoval whether to confirm removing nodes
   */
  public void setConfirmNodeRemoval(boolean confirmNodeRemoval) {
    boolean oldConfirmNodeRemoval = getConfirmNodeRemoval();
    this.confirmNodeRemoval = confirmNodeRemoval;
    changeSupport.firePropertyChange(PROPERTYNAME_CONFIRM_NODE_REMOVAL,
        oldConfirmNodeRemoval, confirmNodeRemoval);
  }

  /**
   * Returns the node removal confirm setting.
   * @return the node removal confirm setting
   */
  public boolean getConfirmNodeRemoval() {
    return confirmNodeRemoval;
  }

  /**
   * Read generator settings from a settings store.
   * @param preferences the preferences holding the settings
   */
  public void restoreFrom(Preferences preferences) {
    // Keys are prefix plus property name, e.g. "generatorSettings.showPathInTitleBar". A missing
    // key falls back to the default.
    setShowPathInTitleBar(preferences.getBoolean(
        PREFERENCES_PREFIX + PROPERTYNAME_SHOW_PATH_IN_TITLE_BAR,
        DEFAULT_SHOW_PATH_IN_TITLE_BAR));
    setConfirmNodeRemoval(preferences.getBoolean(
        PREFERENCES_PREFIX + PROPERTYNAME_CONFIRM_NODE_REMOVAL,
        DEFAULT_CONFIRM_NODE_REMOVAL));
  }

  /**
   * Write generator settings to a settings store.
   * @param preferences the preferences holding the settings
   */
  public void storeIn(Preferences preferences) {
    // Uses the same keys as restoreFrom, so stored values are read back on the next start.
    preferences.putBoolean(PREFERENCES_PREFIX +
        PROPERTYNAME_SHOW_PATH_IN_TITLE_BAR, getShowPathInTitleBar());
    preferences.putBoolean(PREFERENCES_PREFIX +
        PROPERTYNAME_CONFIRM_NODE_REMOVAL, getConfirmNodeRemoval());
  }

  /**
   * Registers a PropertyChangeListener.
   * @param pcl the PropertyChangeListener to be added
   */
  public void addPropertyChangeListener(PropertyChangeListener pcl) {
    // Listeners added here also receive the events fired later by restoreFrom.
    changeSupport.addPropertyChangeListener(pcl);
  }

  /**
   * Removes a PropertyChangeListener.
   * @param pcl the PropertyChangeListener to be removed
   */
  public void removePropertyChangeListener(PropertyChangeListener pcl) {
    changeSupport.removePropertyChangeListener(pcl);
  }

  /**
   * Registers a PropertyChangeListener.
   * @param propertyName the name of the property to add the listener to
   * @param pcl the PropertyChangeListener to be added
   */
  public void addPropertyChangeListener(String propertyName,
      PropertyChangeListener pcl) {
    changeSupport.addPropertyChangeListener(propertyName, pcl);
  }

  /**
   * Removes a PropertyChangeListener.
   * @param propertyName the name of the property to remove the listener from
   * @param pcl the PropertyChangeListener to be removed
   */
  public void removePropertyChangeListener(String propertyName,
      PropertyChangeListener pcl) {
    changeSupport.removePropertyChangeListener(propertyName, pcl);
  }

  /*
   * Constants.
   */

  /** prefix to use for persistent settings */
  private static final String PREFERENCES_PREFIX = "generatorSettings.";

}
