package de.dortaren.sf.framework.i18n;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Provides access to application resources.
 * 
 * @see ResourceProvider
 * @see BundleManager
 */
public class ResourceLoader {
	/**
	 * The shared loader instance.
	 * @see #setLoader(ResourceLoader)
	 * @see #getLoader()
	 */
	private static ResourceLoader resourceLoader;

	/**
	 * Sets the shared loader.
	 *
	 * @param  aResourceLoader   the resource loader to use. If <code>null</code>,
	 *                           {@link #getLoader()} creates a default loader.
	 * @see                      #getLoader()
	 */
	public static void setLoader(ResourceLoader aResourceLoader) {
		// Passing null resets the shared loader; getLoader() then creates a new default loader
		// with an empty icon cache.
		resourceLoader = aResourceLoader;
	}

	/**
	 * Returns the shared loader. If no loader is set, a default
	 * loader is created.
	 *
	 * @return      the resource loader to use
	 * @see         #setLoader(ResourceLoader)
	 */
	public static ResourceLoader getLoader() {
		// Created lazily; the first caller that arrives without a prior setLoader fixes the
		// default instance.
		if (resourceLoader == null) {
			resourceLoader = new ResourceLoader();
		}
		return resourceLoader;
	}

	private ClassLoader classLoader;
	private Map<String, ImageIcon> iconCache;

	/**
	 * Creates a new loader using the default class loader.
	 * @see #ResourceLoader(ClassLoader)
	 */
	public ResourceLoader() {
		this(null);
	}

	/**
	 * Creates a new loader for accessing resources loaded by the specified class loader.
	 * 
	 * @param  classLoader  the class loader to be used.
	 *                      If <code>null</code>, the class loader that loaded the
	 *                      ResourceLoader class is used. If this is <code>null</code>
	 *                      too, it is assumed that the ResourceLoader class was loaded
	 *                      by the bootstrap class loader and therefore the system
	 *                      class loader is used.
	 */
	public ResourceLoader(ClassLoader classLoader) {
		if (classLoader == null) {
			// getClass() uses the runtime class, so a subclass resolves to the loader of the
			// subclass.
			classLoader = getClass().getClassLoader();
			if (classLoader == null) {
				// getClassLoader() returns null for classes from the bootstrap loader, so the
				// system loader is used instead.
				classLoader = ClassLoader.getSystemClassLoader();
			}
		}
		this.classLoader = classLoader;
		// Each loader has its own cache; icons loaded by one loader are not shared with another.
		this.iconCache = new HashMap<String, ImageIcon>();
	}

	/**
	 * Returns the class loader used by this loader.
	 * 
	 * @return the class loader used.
	 */
	public ClassLoader getClassLoader() {
		return this.classLoader;
	}

	/**
	 * Looks for the resource at the specified <code>path</code>
	 * using the class loader of this loader.
	 * 
	 * @param  path   the path name of the resource relative to the base of the
	 *                package hierarchy (e.g. <code>de/dortaren/graphics/logo.gif</code>).
	 * @return the URL of the resource.
	 * @throws NullPointerException
	 *                if <code>path</code> is <code>null</code>.
	 * 
	 * @see    java.lang.ClassLoader
	 */
	public URL getURL(String path) {
		if (path == null) {
			throw new NullPointerException("path must not be null");
		}
		return this.classLoader.getResource(path);
	}

	/**
	 * Looks for the resource at the specified <code>path</code>
	 * using the class loader of this loader.
	 * <code>path</code> must be specified relative to the base of your package hierarchy,
	 * not relative to the package the caller is located in.
	 * Example:
	 * <pre>
	 * InputStream in = ResourceLoader.getLoader().getInputStream("de/dortaren/samples/sample.txt");
	 * </pre>
	 * @param  path   the path name of the resource (e.g. <code>de/dortaren/data/properties.dat</code>).
	 * @return an input stream for the resource.
	 * @throws NullPointerException
	 *                if <code>path</code> is <code>null</code>.
	 * @see    #getURL(String)
	 * @see    java.lang.ClassLoader
	 */
	public InputStream getInputStream(String path) {
		if (path == null) {
			throw new NullPointerException("path must not be null");
		}
		return this.classLoader.getResourceAsStream(path);
	}

	/**
	 * Looks for the gif or jpg resource at the specified <code>path</code>
	 * using the class loader of this loader. Loaded icons are cached by path.
	 * <code>path</code> must be specified relative to the base of your package hierarchy,
	 * not relative to the package the caller is located in.
	 * Example:
	 * <pre>
	 * ImageIcon icon = ResourceLoader.getLoader().getImageIcon("de/dortaren/data/logo.gif");
	 * </pre>
	 * @param  path    the path name of the resource (e.g. <code>de/dortaren/data/logo.gif</code>).
	 * @return An icon containing the resource, or <code>null</code> if the
	 *         resource cannot be found.
	 * @see    #getURL(String)
	 */
	public ImageIcon getImageIcon(String path) {
		// A null path misses the cache, and getURL then throws NullPointerException.
		ImageIcon icon = (ImageIcon)this.iconCache.get(path);
		if (icon == null) {
			URL url = this.getURL(path);
			// Unfound resources are not cached, so the lookup is repeated on every call for that
			// path.
			if (url != null) {
				// createImage loads the image asynchronously; the ImageIcon constructor waits for
				// loading to finish.
				Image image = Toolkit.getDefaultToolkit().createImage(url);
				if (image != null) {
					icon = new ImageIcon(image);
					this.iconCache.put(path, icon);
				}
			}
		}
		return icon;
	}
}
