/*
 * Declares the services shared by generator components: preferences, localized resources, actions,
 * settings, output channel, parent frame, current project and database properties, plus a way to
 * flag the project as modified.
 */
package de.dortaren.sf.generator;

import de.dortaren.sf.extras.util.OutputChannel;
import de.dortaren.sf.framework.actions.ActionManager;
import de.dortaren.sf.framework.i18n.ResourceProvider;

import java.awt.Frame;
import java.util.Properties;
import java.util.prefs.Preferences;

public interface GeneratorEnvironment
{
  public Preferences getPreferences();
  public ResourceProvider getResourceProvider();
  public ActionManager getActionManager();
  public GeneratorSettings getSettings();
  public OutputChannel getOutputChannel();
  public Frame getParentFrame();
  public Project getProject();
  public Properties getDbProperties();

  public void setProjectChanged(boolean changed);
}
