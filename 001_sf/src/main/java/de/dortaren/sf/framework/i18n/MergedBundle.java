package de.dortaren.sf.framework.i18n;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;

/**
 * Combines the contents of two resource bundles.
 * The getKeys() method of this class returns the union of the keys of the
 * two <code>ResourceBundle</code>s.
 *
 * @see java.util.MissingResourceException
 */
public class MergedBundle extends ResourceBundle
{
  /**
   * firstBundle takes precedence for lookups and key order. Both fields are non-null after
   * construction.
   */
  private ResourceBundle firstBundle, secondBundle;

  /**
   * Creates a new <code>MergedBundle</code>.
   *
   * @param  firstBundle    the first bundle to merge.
   *                        <code>firstBundle</code> must not be <code>null</code>.
   * @param  secondBundle   the second bundle to merge.
   *                        <code>secondBundle</code> must not be <code>null</code>.
   * @throws NullPointerException
   *                        if either <code>firstBundle</code> or
   *                        <code>secondBundle</code> is <code>null</code>.
   */
  public MergedBundle(ResourceBundle firstBundle,ResourceBundle secondBundle)
  {
    if (firstBundle==null)
    {
      throw new NullPointerException("firstBundle must not be null");
    }
    if (secondBundle==null)
    {
      throw new NullPointerException("secondBundle must not be null");
    }
    this.firstBundle  = firstBundle;
    this.secondBundle = secondBundle;
  }

  /**
   * Returns the first bundle.
   *
   * @return the first bundle
   */
  public ResourceBundle getFirstBundle()
  {
    return this.firstBundle;
  }

  /**
   * Returns the second bundle.
   *
   * @return the second bundle
   */
  public ResourceBundle getSecondBundle()
  {
    return this.secondBundle;
  }

  /**
   * Returns an <code>Enumeration</code> of the keys.
   * The enumeration contains the elements returned by the getKeys()
   * methods of all <code>ResourceBundle</code>s of this
   * <code>MergedBundle</code>, without duplicates.
   *
   * @return an Enumeration of the keys.
   */
  @Override
  public Enumeration getKeys()
  {
    // Keys are collected at the time of this call: first-bundle keys first, then second-bundle
    // keys not already seen.
    return new MergedEnumeration(firstBundle.getKeys(),secondBundle.getKeys());
  }

  /**
   * Gets an object for the given key, looking in the first bundle
   * and then in the second bundle.
   *
   * @param  key   the key for the desired object.
   * @return the object for the given key.
   * @throws NullPointerException
   *               if <code>key</code> is <code>null</code>.
   * @throws MissingResourceException
   *               if neither bundle contains an object for the given key.
   * @see java.util.ResourceBundle#getObject(String)
   */
  @Override
  public Object handleGetObject(String key)
  {
    try
    {
      // getObject throws MissingResourceException when the key is absent from this bundle and its
      // parent chain; only then is the second bundle asked. If the second bundle lacks the key
      // too, its exception propagates to the caller.
      return firstBundle.getObject(key);
    }
    catch(MissingResourceException e)
    {
      return secondBundle.getObject(key);
    }
  }

  /**
   * The <code>MergedEnumeration</code> enumerates the distinct
   * list of elements from two sources.
   */
  private static class MergedEnumeration implements Enumeration
  {
    /**
     * A snapshot: changes to either bundle after construction are not reflected in this
     * enumeration.
     */
    private List list = new ArrayList();
    private int index = 0;

    /**
     * Creates a new two-pass MergedEnumeration
     * superseding duplicate elements
     */
    public MergedEnumeration(Enumeration e1,Enumeration e2)
    {
      Object element;
      while(e1.hasMoreElements())
      {
        list.add(e1.nextElement());
      }
      while(e2.hasMoreElements())
      {
        element = e2.nextElement();
        // Duplicates are detected with equals() against all entries collected so far. Duplicates
        // within e1 itself are kept.
        if (!this.list.contains(element))
        {
          list.add(element);
        }
      }
    }

    /**
     * Returns <code>true</code> if there are more elements, <code>false</code> otherwise.
     *
     * @return <code>true</code> if there are more elements, <code>false</code> otherwise.
     */
    public boolean hasMoreElements()
    {
      if (this.index < this.list.size())
      {
        return true;
      }
      return false;
    }

    /**
     * Returns the next element
     *
     * @return the next element
     * @throws NoSuchElementException
     *            if <code>hasMoreElements()</code> returns <code>false</code>.
     */
    public Object nextElement()
    {
      if (!this.hasMoreElements())
      {
        throw new NoSuchElementException("no more elements");
      }
      // index advances only after the bounds check passes, so it never exceeds list.size().
      return list.get(index++);
    }
  }
}
