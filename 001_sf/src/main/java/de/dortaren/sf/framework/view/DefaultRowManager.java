package de.dortaren.sf.framework.view;

import de.dortaren.sf.framework.util.ForwardedThrowable;

/**
 * Ein RowManager, der neue Elemente über den öffentlichen Konstruktor ohne
 * Argumente der angegebenen Klasse erzeugt.
 */
public class DefaultRowManager<B> extends AbstractRowManager<B>
{
  private final String className;

  /**
   * Erzeugt einen neuen RowManager für Elemente der Klasse className.
   */
  public DefaultRowManager (String className)
  {
    super();
    this.className = className;
  }

  /**
   * Erzeugt ein neues Element der Klasse className.
   *
   * @throws ForwardedThrowable Wenn die Klasse nicht instanziiert werden kann.
   */
  protected B createBean ()
  {
    try {
      return (B) Class.forName(className).getConstructor().newInstance();
    }
    catch (Exception ex) {
      throw new ForwardedThrowable(ex);
    }
  }
}
