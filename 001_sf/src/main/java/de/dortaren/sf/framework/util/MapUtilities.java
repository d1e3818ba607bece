/*
 * Static helpers that read values out of a raw Map and reorder its entries. The typed getters do a
 * single map.get and branch on the runtime type of the value. A matching type is converted. A null
 * value, whether the key is absent or mapped to null, gives the caller's default, or null for
 * getStringArray. Any other type raises ClassCastException naming the key. getValueNotNull turns
 * null into NullPointerException instead, and putBefore moves entries by removing and re-putting
 * keys.
 */
package de.dortaren.sf.framework.util;

import java.util.Map;

public class MapUtilities
  {
    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private MapUtilities()
      {
      }

    public static Object getValueNotNull(final Map map,
                                         final Object key)
      {
        final Object value = map.get(key);

        // A missing key and a key mapped to null cannot be told apart here; both throw.
        if (value == null)
          throw new NullPointerException("value for \"" + key
                                         + "\" must not be null");

        return value;
      }

    public static String[] getStringArray(final Map map,
                                          final Object key,
                                          final String regex)
      {
        final Object value = map.get(key);

        // An empty string yields a zero-length array rather than the one-element array holding an
        // empty string that split would return. Otherwise String.split applies, which drops
        // trailing empty strings: "a,,b," split on "," gives [a, "", b].
        if (value instanceof String)
          if (((String) value).length() == 0)
            return new String[0];
          else
            return ((String) value).split(regex);

        // A null value returns null to the caller, whereas the primitive getters below fall back
        // to a default.
        if (value == null)
          return null;

        throw new ClassCastException("value for \"" + key
                                     + "\" must be an instance of String");
      }

    public static boolean booleanValue(final Map map,
                                       final Object key,
                                       final boolean defaultValue)
      {
        final Object value = map.get(key);

        if (value instanceof Boolean)
          return ((Boolean) value).booleanValue();

        if (value == null)
          return defaultValue;

        throw new ClassCastException("value for \"" + key
                                     + "\" must be an instance of Boolean");
      }

    public static byte byteValue(final Map map,
                                 final Object key,
                                 final byte defaultValue)
      {
        final Object value = map.get(key);

        // Narrowing follows Number.byteValue, so an Integer 300 comes back as 44 rather than
        // failing.
        if (value instanceof Number)
          return ((Number) value).byteValue();

        if (value == null)
          return defaultValue;

        throw new ClassCastException("value for \"" + key
                                     + "\" must be an instance of Number");
      }

    public static short shortValue(final Map map,
                                   final Object key,
                                   final short defaultValue)
      {
        final Object value = map.get(key);

        if (value instanceof Number)
          return ((Number) value).shortValue();

        if (value == null)
          return defaultValue;

        throw new ClassCastException("value for \"" + key
                                     + "\" must be an instance of Number");
      }

    public static int intValue(final Map map,
                               final Object key,
                               final int defaultValue)
      {
        final Object value = map.get(key);

        // A Double 2.9 is truncated to 2 by intValue, and a Long outside int range wraps silently.
        if (value instanceof Number)
          return ((Number) value).intValue();

        if (value == null)
          return defaultValue;

        throw new ClassCastException("value for \"" + key
                                     + "\" must be an instance of Number");
      }

    public static long longValue(final Map map,
                                 final Object key,
                                 final long defaultValue)
      {
        final Object value = map.get(key);

        if (value instanceof Number)
          return ((Number) value).longValue();

        if (value == null)
          return defaultValue;

        throw new ClassCastException("value for \"" + key
                                     + "\" must be an instance of Number");
      }

    public static float floatValue(final Map map,
                                   final Object key,
                                   final float defaultValue)
      {
        final Object value = map.get(key);

        if (value instanceof Number)
          return ((Number) value).floatValue();

        if (value == null)
          return defaultValue;

        throw new ClassCastException("value for \"" + key
                                     + "\" must be an instance of Number");
      }

    public static double doubleValue(final Map map,
                                     final Object key,
                                     final double defaultValue)
      {
        final Object value = map.get(key);

        if (value instanceof Number)
          return ((Number) value).doubleValue();

        if (value == null)
          return defaultValue;

        throw new ClassCastException("value for \"" + key
                                     + "\" must be an instance of Number");
      }

    /**
     * Inserts or moves key so that it sits directly before beforeKey in iteration order. Trace
     * with keys [a, b, c] and beforeKey b: the put appends x to give [a, b, c, x], and index is 1.
     * Re-putting b gives [a, c, x, b], then c gives [a, x, b, c]. If beforeKey is absent, or is
     * key itself, the loop does not run and the entry stays last.
     */
    public static void putBefore(final Map map,
                                 final Object beforeKey,
                                 final Object key,
                                 final Object value)
      {
        // Removing first matters because putting an existing key into an insertion-ordered map
        // keeps its old position, so without it the entry would not land at the end.
        map.remove(key);
        map.put(key, value);

        // A snapshot is taken because the loop below mutates the map and must not walk its live
        // key set.
        final Object[] keys = map.keySet().toArray();

        final int index = ArrayUtilities.indexOf(keys, beforeKey);

        if (index != -1)
          {
            // Stops before the last key, which is the entry put just appended.
            // Re-inserting every key from beforeKey onward moves them behind it.
            for (int i = index; i < keys.length - 1; i++)
              {
                // The remove argument is evaluated before the put, so each entry is re-added as
                // new and goes to the end. A null value is carried over because remove returns the
                // stored null.
                map.put(keys[i], map.remove(keys[i]));
              }
          }
      }
  }
