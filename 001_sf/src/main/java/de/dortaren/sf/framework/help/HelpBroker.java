package de.dortaren.sf.framework.help;

/**
 * Makes display of help contents available.
 */
public interface HelpBroker
{
  /**
   * Displays help content associated with the given help ID.
   *
   * @param  helpID  the ID associated with a help topic.
   *                 <code>helpID</code> may be <code>null</code>.
   */
  public void showHelp(Object helpID);
}
