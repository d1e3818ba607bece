package de.dortaren.sf.framework.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Provides access to resource bundles via logical names. The framework's
 * bundles are registered under fixed logical names; an application may add
 * its own bundles by mapping logical names to physical bundle names via
 * {@link #setApplicationBundleNames(Properties)}. If both a framework and an
 * application bundle exist for a logical name, they are merged, with the
 * application bundle taking precedence.
 * <p>
 * The manager used by the application can be registered via
 * {@link #setManager(BundleManager)}.
 * <p>
 * For further information, see the documentation of
 * {@link #getBundle(String, Locale, ClassLoader)}.
 *
 * @see    de.dortaren.sf.framework.i18n.ResourceLoader
 * @see    de.dortaren.sf.framework.i18n.ResourceProvider
 */
public class BundleManager
{
  /**
   * The manager instance to be used.
   * @see #setManager(BundleManager)
   * @see #getManager()
   */
  private static BundleManager bundleManager;

  /**
   * Defines the name of the mandatory bundle, that is provided
   * by the application framework, to retrieve actions
   */
  public static final String ACTION_BUNDLE = "actionBundle";

  /**
   * Defines the name of the mandatory bundle, that is provided
   * by the application framework, to retrieve the module's resources
   */
  public static final String RESOURCE_BUNDLE = "resourceBundle";

  /**
   * Defines the name of the optional bundle, that must be provided
   * by the developer, to retrieve actions
   */
  public static final String USER_ACTION_BUNDLE = "userActionBundle";

  /**
   * Defines the name of the optional bundle, that must be provided
   * by the developer, to retrieve the module's resources
   */
  public static final String USER_RESOURCE_BUNDLE = "userResourceBundle";

  /**
   * Sets the manager to be used in the application.
   *
   * @param aBundleManager  the bundle manager to use.
   *                        Passing <code>null</code> makes
   *                        {@link #getManager()} create a
   *                        default manager.
   * @see                   BundleManager#getManager()
   */
  public static void setManager(BundleManager aBundleManager)
  {
    // Passing null discards the current manager; the next getManager() call creates a fresh
    // default one without application bundle names.
    bundleManager = aBundleManager;
  }

  /**
   * Returns the manager to be used in the application.
   * If no manager is set, a default manager is created.
   *
   * @return      the manager to use
   * @see         BundleManager#setManager(BundleManager)
   */
  public static BundleManager getManager()
  {
    // Created lazily on first access, so a manager registered via setManager before that call is
    // the one returned.
    if (bundleManager==null)
    {
      bundleManager = new BundleManager();
    }
    return bundleManager;
  }
  /**
   * Contains the logical -> physical name mapping for the application
   * framework resources
   */
  private static Properties frameworkBundleNames = new Properties();

  /**
   * The framework mappings are static and shared by every manager. They are filled once when the
   * class is loaded; this block must stay below the field declaration so the field is initialized
   * first.
   */
  static
  {
    frameworkBundleNames.setProperty(ACTION_BUNDLE,"de.dortaren.sf.framework.action");
    frameworkBundleNames.setProperty(RESOURCE_BUNDLE,"de.dortaren.sf.framework.resource");
  }

  /**
   * Contains the logical -> physical name mapping for the application
   * resources
   */
  private Properties applicationBundleNames;

  /**
   * Sets the application properties to use.
   *
   * @param aApplicationBundleNames  the application specific properties
   *                                 mapping logical resource bundle names to real resource bundle names
   */
  public void setApplicationBundleNames(Properties aApplicationBundleNames)
  {
    // The properties object is kept by reference, so later changes to it affect subsequent
    // lookups. Passing null disables application bundles.
    this.applicationBundleNames = aApplicationBundleNames;
  }

  /**
   * Returns the application properties
   *
   * @return the application properties
   */
  public Properties getApplicationBundleNames()
  {
    return this.applicationBundleNames;
  }

  /**
   * Returns the bundle for the given logical bundle name.
   *
   * @param  bundleName  the logical name of the requested bundle.
   *                     <code>bundleName</code> must not be <code>null</code>.
   * @return the requested resource bundle.
   * @throws NullPointerException
   *                     if <code>bundleName</code> is <code>null</code>.
   * @throws MissingResourceException
   *                     if the bundle for <code>bundleName</code> cannot be
   *                     found for any Locale.
   * @see                de.dortaren.sf.framework.i18n.BundleManager#getBundle(String,Locale,ClassLoader)
   */
  public ResourceBundle getBundle(String bundleName)
  {
    return this.getBundle(bundleName,null);
  }

  /**
   * Returns the bundle for the given logical bundle name.
   *
   * @param  bundleName  the logical name of the requested bundle.
   *                     <code>bundleName</code> must not be <code>null</code>.
   * @param  locale      the requested locale for the bundle.
   *                     If <code>null</code>, the default locale
   *                     returned by <code>Locale.getDefault()</code>
   *                     is used.
   * @return the requested resource bundle.
   * @throws NullPointerException
   *                     if <code>bundleName</code> is <code>null</code>.
   * @throws MissingResourceException
   *                     if the bundle for <code>bundleName</code> cannot be
   *                     found for any Locale.
   * @see                de.dortaren.sf.framework.i18n.BundleManager#getBundle(String,Locale,ClassLoader)
   */
  public ResourceBundle getBundle(String bundleName,Locale locale)
  {
    return this.getBundle(bundleName,locale,null);
  }

  /**
   * Returns the bundle for the given logical bundle name and locale and
   * uses the specified class loader for loading the bundle.
   * <p>
   * To do so, the following steps are taken:
   *
   * <ul>
   * <li>The physical name of the <b>application framework's</b> bundle
   *         for <code>bundleName</code> is retrieved from
   *         {@link #frameworkBundleNames}.
   * <li>Use this physical name for loading the bundle with respect to
   *         <code>locale</code> and <code>classLoader</code> via
   *         {@link java.util.ResourceBundle#getBundle(String,Locale,ClassLoader)}.<br>
   * <li>Next, retrieve the physical name for the <b>application's</b>
   *         bundle for <code>bundleName</code> from {@link #applicationBundleNames}.
   * <li>Merge (using {@link MergedBundle}) the loaded application bundle with
   *         the previously loaded framework bundle. <br>
   * </ul>
   *
   * @param  bundleName  the logical name of the requested bundle.
   *                     <code>bundleName</code> must not be <code>null</code>.
   * @param  locale      the requested locale for the bundle.
   *                     If <code>null</code>, the default locale
   *                     returned by <code>Locale.getDefault()</code>
   *                     is used.
   * @param  classLoader the classLoader to use to load the bundle.
   *                     If <code>null</code>, the default classloader
   *                     is used that depends of the implementation of
   *                     {@link java.util.ResourceBundle#getBundle(String,Locale)}.
   * @return the requested resource bundle.
   * @throws NullPointerException
   *                     if <code>bundleName</code> is <code>null</code>.
   * @throws MissingResourceException
   *                     if the bundle for <code>bundleName</code> cannot be
   *                     found for any Locale.
   * @see                java.util.ResourceBundle#getBundle(String,Locale,ClassLoader)
   */
  public ResourceBundle getBundle(String bundleName,Locale locale,ClassLoader classLoader)
  {
    // Properties.getProperty with a null name throws the documented NullPointerException. A name
    // not registered as a framework bundle leaves frameworkBundle null rather than failing.
    String frameworkBundleName = frameworkBundleNames.getProperty(bundleName);
    ResourceBundle frameworkBundle = null;
    if (frameworkBundleName!=null)
    {
      // A mapped name whose bundle cannot be loaded throws MissingResourceException here; there is
      // no fallback to the application bundle.
      frameworkBundle = loadBundle(frameworkBundleName,locale,classLoader);
    }
    if (this.applicationBundleNames!=null)
    {
      String applicationBundleName = this.applicationBundleNames.getProperty(bundleName);
      ResourceBundle applicationBundle = null;
      if (applicationBundleName!=null)
      {
        // The same applies here: an application mapping that points to a missing bundle throws,
        // even if the framework bundle was found.
        applicationBundle = loadBundle(applicationBundleName,locale,classLoader);
      }
      if (applicationBundle!=null)
      {
        if (frameworkBundle!=null)
        {
          // The application bundle goes first, so its entries override framework entries with the
          // same key. Keys found only in the framework bundle remain visible.
          return new MergedBundle(applicationBundle,frameworkBundle);
        }
        return applicationBundle;
      }
    }
    // no application bundle found --> use framework bundle directly (note, that this can be null)
    if (frameworkBundle!=null)
    {
      return frameworkBundle;
    }
    // Reached when the logical name is mapped in neither table.
    throw new MissingResourceException(new StringBuilder().append("cannot find bundle with logical name \"").append(bundleName).append("\"").toString(),"","");
  }

  /**
   * Returns the bundle for the given <code>baseName</code> and <code>locale</code>.
   * <p>
   * The following cases must be distinguished:
   * <p>
   * <ul>
   * <li><code>classLoader</code>==<code>null</code>: loads the bundle
   *   using {@link java.util.ResourceBundle#getBundle(String,Locale)} (or {@link java.util.ResourceBundle#getBundle(String)}
   *   if <code>locale</code>==<code>null</code>).
   * <li><code>classLoader</code>!=<code>null</code>: loads the bundle
   *   using {@link java.util.ResourceBundle#getBundle(String,Locale,ClassLoader)}.<br>
   * </ul>
   *
   * @param  baseName    name of the bundle to load
   * @param  locale      the requested locale for the bundle.
   *                     If <code>null</code>, the default locale
   *                     returned by <code>Locale.getDefault()</code>
   *                     is used.
   * @param  classLoader the classLoader to use to load the bundle.
   *                     If <code>null</code>, the default classloader
   *                     is used that depends of the implementation of
   *                     {@link java.util.ResourceBundle#getBundle(String,Locale)}.
   * @return the requested resource bundle.
   * @throws MissingResourceException
   *                     if the bundle for <code>baseName</code> cannot be
   *                     found for <code>locale</code>.
   */
  private static ResourceBundle loadBundle(String baseName,Locale locale,ClassLoader classLoader)
  {
    // ResourceBundle.getBundle does not accept a null locale, hence the separate null branches and
    // the default-locale substitution when a class loader is given.
    if (classLoader==null)
    {
      if (locale==null)
      {
        return ResourceBundle.getBundle(baseName);
      }
      return ResourceBundle.getBundle(baseName,locale);
    }
    return ResourceBundle.getBundle(baseName,locale==null?Locale.getDefault():locale,classLoader);
  }
}
