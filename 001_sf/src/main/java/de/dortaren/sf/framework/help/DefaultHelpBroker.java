package de.dortaren.sf.framework.help;

import de.dortaren.sf.framework.util.ForwardedThrowable;
import de.dortaren.sf.framework.util.PropertiesUtilities;

import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

/**
 * Default implementation of the
 * {@link de.dortaren.sf.framework.help.HelpBroker} interface.
 * This class displays the help contents by calling a
 * configured executable with the configured help URL.
 */
public class DefaultHelpBroker implements HelpBroker
{
  /**
   * Command and URL are resolved once, at construction. Later changes to the properties or to the
   * default locale do not affect an existing broker.
   */
  private String command;
  private String url;

  /**
   * Creates a new DefaultHelpBroker for the platform's default
   * locale. For further information see {@link #DefaultHelpBroker(Properties,Locale)}.
   *
   * @param  helpProperties  the properties for the help contents;
   *                         must not be <code>null</code>.
   * @throws NullPointerException
   *                         if <code>helpProperties</code> is <code>null</code>.
   * @throws IllegalArgumentException
   *                         if a mandatory property cannot be retrieved from the
   *                         specified properties.
   */
  public DefaultHelpBroker(Properties helpProperties)
  {
    // A null locale is replaced by the platform default in the two-argument constructor, at
    // construction time.
    this(helpProperties,null);
  }

  /**
   * Creates a new DefaultHelpBroker for the specified locale. The properties
   * <code>helpProperties</code> must contain a command and a URL for
   * accessing the help contents. The command is invoked with the URL
   * as its first argument. Additionally you can specify a set of
   * localized URLs in <code>helpProperties</code> for accessing different
   * language and/or country dependent resources of the help contents.<br>
   * <br>
   * The following lines show a part of a help properties definition
   * for German (de) and Swiss (ch) locales:<br>
   * <br>
   * <code>help.command&nbsp;=&nbsp;C:\\WINNT\\HH.EXE<br>
   * help.url&nbsp;&nbsp;=&nbsp;file:///Help/AnyCompany.chm<br>
   * help.url.de&nbsp;=&nbsp;file:///Help/AnyCompany_de.chm<br>
   * help.url.de_CH&nbsp;=&nbsp;file:///Help/AnyCompany_ch.chm<br>
   * </code>
   *
   * @param  helpProperties  the properties of the help contents.
   *                         <code>helpProperties</code> must not be <code>null</code>.
   * @param  locale          the locale used to access the help contents. If <code>null</code>,
   *                         the platform's default locale is used.
   * @throws NullPointerException
   *                         if <code>helpProperties</code> is <code>null</code>.
   * @throws IllegalArgumentException
   *                         if a mandatory property cannot be retrieved from the
   *                         specified properties.
   */
  public DefaultHelpBroker(Properties helpProperties,Locale locale)
  {
    if (helpProperties==null)
    {
      throw new NullPointerException("helpProperties must not be null");
    }
    if (locale==null)
    {
      locale = Locale.getDefault();
    }
    // Both values are read eagerly, so a missing help.command or help.url fails here with
    // IllegalArgumentException rather than when help is first requested.
    this.command = this.getCommand(helpProperties);
    this.url     = this.getURL(helpProperties,locale);
  }

  /**
   * Extracts the command from the help properties. This method
   * retrieves the property "help.command".
   *
   * @param  helpProperties  the properties of the help contents.
   *                         <code>helpProperties</code> must not be <code>null</code>.
   * @return the command to invoke the help browser.
   * @throws IllegalArgumentException
   *                         if command is not defined in the specified properties.
   */
  private String getCommand(Properties helpProperties)
  {
    return PropertiesUtilities.getPropertyNotNullOrEmpty(helpProperties,"help.command");
  }

  /**
   * Extracts the URL from the help properties. This method tries the URL
   * properties from the most specific locale key to "help.url" and returns
   * the <b>first</b> one that was found.
   *
   * @param  helpProperties  the properties of the help contents.
   *                         <code>helpProperties</code> must not be <code>null</code>.
   * @param  locale          the locale used to access the help contents;
   *                         must not be <code>null</code>.
   * @return the URL to invoke the help contents.
   * @throws IllegalArgumentException
   *                         if URL is not defined in the specified properties.
   */
  private String getURL(Properties helpProperties,Locale locale)
  {
    // Keys are tried from most to least specific. For locale de_CH the lookups are help.url.de_CH,
    // then help.url.de, then help.url; a variant such as de_CH_X puts help.url.de_CH_X in front. A
    // variant is only tried together with a country, and a country only together with a language.
    String lang = locale.getLanguage();
    if (lang.length()>0)
    {
      String ctry = locale.getCountry();
      if (ctry.length()>0)
      {
        String var = locale.getVariant();
        if (var.length()>0)
        {
          // A null result means this key gives no usable value, so the search falls through to the
          // next shorter key.
          String url = PropertiesUtilities.getPropertyNotEmpty(helpProperties,new StringBuilder().append("help.url.").append(lang).append("_").append(ctry).append("_").append(var).toString());
          if (url!=null)
          {
            return url;
          }
        }
        String url = PropertiesUtilities.getPropertyNotEmpty(helpProperties,new StringBuilder().append("help.url.").append(lang).append("_").append(ctry).toString());
        if (url!=null)
        {
          return url;
        }
      }
      String url = PropertiesUtilities.getPropertyNotEmpty(helpProperties,new StringBuilder().append("help.url.").append(lang).toString());
      if (url!=null)
      {
        return url;
      }
    }
    // Only this last key is mandatory; if it is absent as well, construction fails.
    return PropertiesUtilities.getPropertyNotNullOrEmpty(helpProperties,"help.url");
  }

  /**
   * Calls a browser to display an HTML page showing the help page
   * that is associated with <code>helpID</code>.
   *
   * @param  helpID  the help ID for which the browser is invoked.
   *                 If <code>null</code>, the complete help contents
   *                 are shown. Otherwise, <code>helpID.toString()</code>
   *                 is appended to the URL after a hash mark.
   * @throws ForwardedThrowable
   *                 if the executable for the browser cannot be
   *                 started, wrapping the {@link java.io.IOException}.
   */
  public void showHelp(Object helpID)
  {
    StringBuffer buf = new StringBuffer();
    buf.append(this.command);
    buf.append(' ');
    buf.append(this.url);
    if (helpID!=null)
    {
      buf.append('#');
      buf.append(helpID);
    }
    try
    {
      // Runtime.exec(String) splits the line at whitespace; the first token is the executable and
      // the rest are its arguments, so command and URL are each expected to contain no whitespace.
      // The process is started and not waited for.
      Runtime.getRuntime().exec(buf.toString());
    }
    catch(IOException e)
    {
      // The checked IOException is wrapped so showHelp keeps the HelpBroker signature, which
      // declares no checked exceptions.
      throw new ForwardedThrowable(e);
    }
  }
}
