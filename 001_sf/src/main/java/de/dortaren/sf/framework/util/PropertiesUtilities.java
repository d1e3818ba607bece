package de.dortaren.sf.framework.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

public class PropertiesUtilities
  {
    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private PropertiesUtilities()
      {
      }

    /**
     * Adds the file's entries to p and overwrites keys already present, without clearing p first.
     * If the stream cannot be opened, the exception comes before the try, so there is nothing to
     * close.
     */
    public static void loadProperties(final String path,
                                      final Properties p) throws IOException
      {
        final FileInputStream fis = new FileInputStream(path);
        try
          {
            p.load(fis);
          }
        finally
          {
            // Closing in finally releases the file handle even when load throws.
            fis.close();
          }
      }

    /**
     * Opening the FileOutputStream truncates any existing file at path before store runs. The
     * header is passed to store as the comment written at the top.
     */
    public static void storeProperties(final String path,
                                       final Properties p,
                                       final String header) throws IOException
      {
        final FileOutputStream fos = new FileOutputStream(path);
        try
          {
            p.store(fos, header);
          }
        finally
          {
            fos.close();
          }
      }

    /**
     * Returns a fresh Properties with no defaults, filled from path; on IOException no object is
     * returned.
     */
    public static Properties createProperties(final String path) throws IOException
      {
        final Properties p = new Properties();
        loadProperties(path, p);
        return p;
      }

    /**
     * Uppercase digits that saveConvert uses to render each 4-bit group of a char.
     */
    private static final char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
            'D', 'E', 'F' };

    /*
     * Converts unicodes to encoded &#92;uxxxx and escapes special characters
     * with a preceding slash
     */
    public static String saveConvert(final String s,
                                     final boolean escapeSpace,
                                     final boolean escapeUnicode)
      {
        int len = s.length();
        // The capacity is a guess of two chars per input char, and StringBuffer grows past it as
        // needed. If len exceeds Integer.MAX_VALUE / 2, the product wraps negative, which the
        // constructor would reject, so it is clamped.
        int bufLen = len * 2;
        if (bufLen < 0)
          {
            bufLen = Integer.MAX_VALUE;
          }
        final StringBuffer buf = new StringBuffer(bufLen);

        // len now holds the last index so the loop can test i == len for a trailing space. An
        // empty s makes it -1, the loop never runs, and an empty string is returned.
        len--;

        for (int i = 0; i <= len; i++)
          {
            final char ch = s.charAt(i);
            switch (ch)
              {
                case ' ':
                  if (escapeSpace || i == 0 || i == len)
                    buf.append("\\u0020");
                  else
                    buf.append(' ');
                  break;
                case '\\':
                case '#':
                case '!':
                case ':':
                case '=':
                  // These characters carry meaning in properties syntax and get a backslash, so
                  // "a=b" becomes "a\=b".
                  buf.append('\\').append(ch);
                  break;
                // These control characters get their letter escapes whether or not escapeUnicode
                // is set, because their cases come before the default branch.
                case '\t':
                  buf.append('\\').append('t');
                  break;
                case '\n':
                  buf.append('\\').append('n');
                  break;
                case '\r':
                  buf.append('\\').append('r');
                  break;
                case '\f':
                  buf.append('\\').append('f');
                  break;
                default:
                  if (escapeUnicode && (ch < ' ' || ch > '~'))
                    {
                      buf.append('\\').append('u');
                      buf.append(hexDigits[(ch >> 12) & 0xF]);
                      buf.append(hexDigits[(ch >> 8) & 0xF]);
                      buf.append(hexDigits[ch >> 4 & 0xF]);
                      buf.append(hexDigits[ch & 0xF]);
                    }
                  else
                    buf.append(ch);
                  break;
              }
          }
        return buf.toString();
      }

    /**
     * Properties.getProperty also consults the default Properties. Only a null result throws, and
     * the key is carried in the exception.
     */
    public static String getPropertyNotNull(final Properties p,
                                            final String key)
      {
        final String value = p.getProperty(key);

        if (value == null)
          throw new MissingPropertyException("property \"" + key
                                             + "\" must not be null", key);

        return value;
      }

    /**
     * Rejects only the empty string; a missing key returns null to the caller.
     */
    public static String getPropertyNotEmpty(final Properties p,
                                             final String key)
      {
        final String value = p.getProperty(key);

        if (value != null && value.length() == 0)
          throw new MissingPropertyException("property \"" + key
                                             + "\" must not be empty", key);

        return value;
      }

    public static String getPropertyNotNullOrEmpty(final Properties p,
                                                   final String key)
      {
        final String value = p.getProperty(key);

        if (value == null || value.length() == 0)
          throw new MissingPropertyException("property \"" + key
                                             + "\" must not be null or empty", key);

        return value;
      }

    public static String getSystemPropertyNotNull(final String key)
      {
        final String value = getSystemProperty(key);

        if (value == null)
          throw new MissingPropertyException("system property \"" + key
                                             + "\" must not be null", key);

        return value;
      }

    /**
     * As with getPropertyNotEmpty, an unset system property returns null.
     */
    public static String getSystemPropertyNotEmpty(final String key)
      {
        final String value = getSystemProperty(key);

        if (value != null && value.length() == 0)
          throw new MissingPropertyException("system property \"" + key
                                             + "\" must not be empty", key);

        return value;
      }

    public static String getSystemPropertyNotNullOrEmpty(final String key)
      {
        final String value = getSystemProperty(key);

        if (value == null || value.length() == 0)
          throw new MissingPropertyException("system property \"" + key
                                             + "\" must not be null or empty", key);

        return value;
      }

    /**
     * Reads through AccessController.doPrivileged so that, under a security manager, the read is
     * checked against this class's permissions rather than those of every caller on the stack. The
     * raw PrivilegedAction returns Object, hence the cast.
     */
    public static String getSystemProperty(final String key)
      {
        return (String) AccessController.doPrivileged(new PrivilegedAction()
          {
            public Object run()
              {
                return System.getProperty(key);
              }
          });
      }
  }
