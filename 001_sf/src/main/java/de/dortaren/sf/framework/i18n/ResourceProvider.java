package de.dortaren.sf.framework.i18n;

import java.awt.ComponentOrientation;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Provides access to a given resource bundle.
 *
 * @see    ResourceLoader
 * @see    BundleManager
 */
public class ResourceProvider {
	/**
	 * Has no entries, so every lookup through the no-argument provider misses: a warning is logged
	 * and the default value or null is returned.
	 */
	public static final ResourceBundle EMPTY_BUNDLE = new ListResourceBundle() {
		@Override
		public Object[][] getContents() {
			return new Object[0][2];
		}
	};

	/**
	 * Shared by all providers. Misses are logged at WARNING level and never thrown.
	 */
	protected static final Logger LOGGER = Logger.getLogger("de.dortaren.sf.framework.i18n.ResourceProvider");

	private ResourceBundle resourceBundle;

	/**
	 * Creates a new provider with an empty resource bundle.
	 */
	public ResourceProvider() {
		this(EMPTY_BUNDLE);
	}

	/**
	 * Creates a new provider with the specified resource bundle.
	 * 
	 * @param  resourceBundle   the bundle to use, must not be <code>null</code>.
	 * @throws NullPointerException
	 *                  if <code>resourceBundle</code> is <code>null</code>.
	 */
	public ResourceProvider(ResourceBundle resourceBundle) {
		if (resourceBundle == null) {
			throw new NullPointerException("resourceBundle must not be null");
		}
		this.resourceBundle = resourceBundle;
	}

	/**
	 * Returns the bundle this provider uses.
	 * 
	 * @return the resource bundle used.
	 */
	public ResourceBundle getResourceBundle() {
		return this.resourceBundle;
	}

	/**
	 * Converts a missing resource key to an appropriate error message.
	 * 
	 * @param  key   the resource key.
	 * @return the message for a missing resource key.
	 */
	private static String missingResource(String key) {
		return new StringBuilder().append("missing resource for key \"").append(key).append("\"").toString();
	}

	/**
	 * Converts an illegal resource key to an appropriate error message.
	 * 
	 * @param  key   the resource key.
	 * @return the message for an illegal resource key.
	 */
	private static String illegalResource(String key) {
		return new StringBuilder().append("illegal resource for key \"").append(key).append("\"").toString();
	}

	/**
	 * Returns the String resource specified by the given key.
	 * If there is no corresponding string available, key is
	 * returned.
	 *
	 * @param  key   the key of the string to return.
	 * @return the localized string.
	 * @throws NullPointerException
	 *               if <code>key</code> is <code>null</code>.
	 */
	public String getString(String key) {
		// The key doubles as the default, so a missing entry shows up as the raw key instead of
		// null.
		return this.getString(key,key);
	}

	/**
	 * Returns the String resource specified by the given key.
	 * If there is no corresponding string available, defaultString is
	 * returned.
	 *
	 * @param  key            the key of the string to return.
	 * @param  defaultString  the string to use, if no string for
	 *                        <code>key</code> is available. <code>defaultString</code>
	 *                        may be <code>null</code>.
	 * @return the localized string.
	 * @throws NullPointerException
	 *               if <code>key</code> is <code>null</code>.
	 */
	public String getString(String key,String defaultString) {
		try {
			// ResourceBundle.getString throws ClassCastException if the value is not a String;
			// only a missing key is caught.
			return this.resourceBundle.getString(key);
		}
		catch(MissingResourceException mre) {
			LOGGER.warning(missingResource(key));
			return defaultString;
		}
	}

	/**
	 * Returns the formatted message specified by the given key.
	 * If there is no corresponding message available, key is returned.
	 *
	 * @param  key       the key of the message to return.
	 * @param  argument  an argument to satisfy a "{0}" pattern
	 *                   in the message.
	 * @return the localized message.
	 * @throws NullPointerException
	 *                   if <code>key</code> is <code>null</code>.
	 */
	public String getMessage(String key,Object argument) {
		// The single argument is wrapped in a one-element array, so a null argument is formatted
		// as the text "null" rather than meaning no arguments.
		return this.getMessage(key,new Object[]{argument},key);
	}

	/**
	 * Returns the formatted message specified by the given key.
	 * If there is no corresponding message available, defaultMessage is
	 * returned.
	 *
	 * @param  key            the key of the message to return.
	 * @param  argument       an argument to satisfy a "{0}" pattern
	 *                        in the message.
	 * @param  defaultMessage the string to use, if no message for
	 *                        <code>key</code> is available.
	 *                        <code>defaultMessage</code> may
	 *                        be <code>null</code>.
	 * @return the localized message.
	 * @throws NullPointerException
	 *                   if <code>key</code> is <code>null</code>.
	 */
	public String getMessage(String key,Object argument,String defaultMessage) {
		return this.getMessage(key,new Object[]{argument},defaultMessage);
	}

	/**
	 * Returns the formatted message specified by the given key.
	 * If there is no corresponding message available, key is returned.
	 *
	 * @param  key        the key of the message to return.
	 * @param  arguments  the arguments to use in the message.
	 *                    Passing <code>null</code> uses no
	 *                    arguments.
	 * @return the localized message.
	 * @throws NullPointerException
	 *                    if <code>key</code> is <code>null</code>.
	 */
	public String getMessage(String key,Object[] arguments) {
		return this.getMessage(key,arguments,key);
	}

	/**
	 * Returns the formatted message specified by the given key.
	 * If there is no corresponding message available or the message
	 * pattern is invalid, defaultMessage is returned.
	 *
	 * @param  key            the key of the message to return.
	 * @param  arguments      the arguments to use in the message.
	 *                        Passing <code>null</code> uses no
	 *                        arguments.
	 * @param  defaultMessage the string to use, if no message for
	 *                        <code>key</code> is available.
	 *                        <code>defaultMessage</code> may
	 *                        be <code>null</code>.
	 * @return the localized message.
	 * @throws NullPointerException
	 *                   if <code>key</code> is <code>null</code>.
	 */
	public String getMessage(String key,Object[] arguments,String defaultMessage) {
		try {
			// E.g. pattern "Saved {0} files" with arguments {3} gives "Saved 3 files".
			// MessageFormat treats single quotes as escapes, so a literal apostrophe in the bundle
			// must be written twice.
			String pattern = this.resourceBundle.getString(key);
			return MessageFormat.format(pattern,arguments);
		}
		catch(MissingResourceException mre) {
			LOGGER.warning(missingResource(key));
			return defaultMessage;
		}
		catch(IllegalArgumentException iae) {
			LOGGER.warning(illegalResource(key));
			return defaultMessage;
		}
	}

	/**
	 * Returns the localized string specified by the given key.
	 * The string is formatted with the format "fieldLabel.pattern".
	 * If there is no corresponding format available, a simple default format
	 * is used.
	 *
	 * @param  key   the key of the string to return.
	 * @return the localized string.
	 * @throws NullPointerException
	 *               if <code>key</code> is <code>null</code>.
	 * @see          ResourceProvider#getLabel(String,String)
	 */
	public String getLabel(String key) {
		// fieldLabel.pattern is looked up in this provider's own bundle, just like the label key.
		return this.getLabel("fieldLabel.pattern",key);
	}

	/**
	 * Returns the localized string specified by the given key, formatted
	 * with the localized format specified by the format key (see below).
	 * If there is no corresponding format or string available,
	 * default values are used.
	 * <p>
	 * <b>Fallback definitions for formats:</b>
	 * <p>
	 * <dl compact>
	 * <dt><code>for LEFT_TO_RIGHT:</code>
	 *     <dd>{0}:
	 * <dt><code>for RIGHT_TO_LEFT:</code>
	 *     <dd>:{0}
	 * </dl>
	 *
	 * @param  format  the key of the format to use.
	 * @param  key     the key of the string to return.
	 * @return the localized string.
	 * @throws NullPointerException
	 *               if <code>key</code> is <code>null</code>.
	 * @see          ResourceProvider#getString(String)
	 */
	public String getLabel(String format,String key) {
		return this.getLabel(format,key,key);
	}

	/**
	 * Returns the localized string specified by the given key, formatted
	 * with the localized format specified by the format key (see below).
	 * If there is no corresponding format or string available,
	 * the default values are used.
	 * <p>
	 * <b>Fallback definitions for formats:</b>
	 * <p>
	 * <dl compact>
	 * <dt><code>for LEFT_TO_RIGHT:</code>
	 *        <dd>{0}:
	 * <dt><code>for RIGHT_TO_LEFT:</code>
	 *        <dd>:{0}
	 * </dl>
	 *
	 * @param  format         the key of the format to use.
	 * @param  key            the key of the string to return.
	 * @param  defaultString  the default string to use if there is no
	 *                        string specified by <code>key</code> available.
	 *                        <code>defaultString</code> may be <code>null</code>.
	 * @return the localized string.
	 * @throws NullPointerException
	 *                if <code>key</code> is <code>null</code>.
	 * @see   ResourceProvider#getString(String)
	 */
	public String getLabel(String format,String key,String defaultString) {
		// The label falls back to defaultString and may be null; it then appears as the text
		// "null" in the result.
		String label = this.getString(key,defaultString);
		// The localized format receives the label as {0}; for "{0}:" and label "Name" the result
		// is "Name:". Passing null as the default makes a missing or invalid format detectable
		// below.
		String pattern = this.getMessage(format,label,null);
		if (pattern==null) {
			// The fallback follows the orientation of the bundle's locale: "Name:" for
			// left-to-right, ":Name" for right-to-left.
			pattern = this.isLeftToRight()
					?new StringBuilder().append(label).append(":").toString()
							:new StringBuilder().append(":").append(label).toString();
		}
		return pattern;
	}

	/**
	 * Tests if the locale of the resource bundle is left to right oriented.
	 * 
	 * @return <code>true</code> if the locale of the resource bundle is left
	 *         to right oriented, <code>false</code> else.
	 * @see    java.awt.ComponentOrientation
	 */
	private boolean isLeftToRight() {
		Locale locale = this.resourceBundle.getLocale();
		// A bundle not obtained through ResourceBundle.getBundle can report a null locale; the
		// default locale then decides the orientation.
		if (locale==null) {
			locale = Locale.getDefault();
		}
		return ComponentOrientation.getOrientation(locale).isLeftToRight();
	}

	/**
	 * Returns the URL specified by the given key using the current
	 * resource loader.
	 *
	 * @param  key   the key of the URL string to return.
	 * @return the URL returned by the loader.
	 * @throws NullPointerException
	 *               if <code>key</code> is <code>null</code>.
	 * @see          ResourceProvider#getURL(String,ResourceLoader)
	 */
	public URL getURL(String key) {
		// The shared loader is fetched on each call, so a loader set later via
		// ResourceLoader.setLoader is picked up.
		return this.getURL(key,ResourceLoader.getLoader());
	}

	/**
	 * Returns the URL specified by the given key using the specified
	 * resource loader.
	 *
	 * @param  key              the key of the URL string to return.
	 * @param  resourceLoader   the loader used to load the resource.
	 * @return the URL returned by the loader.
	 * @throws NullPointerException
	 *               if <code>key</code> is <code>null</code>.
	 */
	public URL getURL(String key,ResourceLoader resourceLoader) {
		try {
			// The bundle holds a class-path resource path, not a URL; the loader resolves it.
			String resource = this.resourceBundle.getString(key);
			URL url = resourceLoader.getURL(resource);
			// A path that resolves to nothing is logged but still returned as null, so callers
			// must check for null.
			if (url==null) {
				LOGGER.warning(illegalResource(key));
			}
			return url;
		}
		catch(MissingResourceException mre) {
			LOGGER.warning(missingResource(key));
			return null;
		}
	}

	/**
	 * Returns the InputStream specified by the given key using the current
	 * resource loader.
	 *
	 * @param  key   the key of the InputStream to return.
	 * @return the InputStream returned by the loader.
	 * @throws NullPointerException
	 *               if <code>key</code> is <code>null</code>.
	 * @see          ResourceProvider#getInputStream(String,ResourceLoader)
	 */
	public InputStream getInputStream(String key) {
		return this.getInputStream(key,ResourceLoader.getLoader());
	}

	/**
	 * Returns the InputStream specified by the given key using the specified
	 * resource loader.
	 *
	 * @param  key              the key of the InputStream to return.
	 * @param  resourceLoader   the loader used to load the InputStream.
	 * @return the InputStream returned by the loader.
	 * @throws NullPointerException
	 *               if <code>key</code> is <code>null</code>.
	 */
	public InputStream getInputStream(String key,ResourceLoader resourceLoader) {
		try {
			String resource = this.resourceBundle.getString(key);
			// The returned stream is not closed here; the caller must close it. A missing resource
			// yields null after a warning.
			InputStream stream = resourceLoader.getInputStream(resource);
			if (stream==null) {
				LOGGER.warning(illegalResource(key));
			}
			return stream;
		}
		catch(MissingResourceException mre) {
			LOGGER.warning(missingResource(key));
			return null;
		}
	}

	/**
	 * Returns the icon specified by the given key using the current
	 * resource loader.
	 *
	 * @param  key   the key of the gif or jpg resource.
	 * @return an icon containing the resource.
	 * @throws NullPointerException
	 *               if <code>key</code> is <code>null</code>.
	 * @see          ResourceProvider#getImageIcon(String,ResourceLoader)
	 */
	public ImageIcon getImageIcon(String key) {
		return this.getImageIcon(key,ResourceLoader.getLoader());
	}

	/**
	 * Returns the icon specified by the given key using the specified
	 * resource loader.
	 *
	 * @param  key              the key of the gif or jpg resource.
	 * @param  resourceLoader   the loader used to load the image.
	 * @return an icon containing the resource.
	 * @throws NullPointerException
	 *               if <code>key</code> is <code>null</code>.
	 */
	public ImageIcon getImageIcon(String key,ResourceLoader resourceLoader) {
		try {
			String resource = this.resourceBundle.getString(key);
			// Icons are cached in the loader by path, so keys pointing to the same path share one
			// ImageIcon.
			ImageIcon icon = resourceLoader.getImageIcon(resource);
			if (icon==null) {
				LOGGER.warning(illegalResource(key));
			}
			return icon;
		}
		catch(MissingResourceException mre) {
			LOGGER.warning(missingResource(key));
			return null;
		}
	}

	/**
	 * Returns the KeyStroke specified by the given key.
	 *
	 * @param  key   the key of the KeyStroke to return.
	 * @return the KeyStroke for this key.
	 * @throws NullPointerException
	 *               if <code>key</code> is <code>null</code>.
	 */
	public KeyStroke getKeyStroke(String key) {
		try {
			String stroke = this.resourceBundle.getString(key);
			// KeyStroke.getKeyStroke(String) parses text such as "control S" and returns null for
			// text it cannot parse, which is then logged as illegal.
			KeyStroke keyStroke = KeyStroke.getKeyStroke(stroke);
			if (keyStroke==null) {
				LOGGER.warning(illegalResource(key));
			}
			return keyStroke;
		}
		catch(MissingResourceException mre) {
			LOGGER.warning(missingResource(key));
			return null;
		}
	}
}
