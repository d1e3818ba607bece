/*
 * Holds shared string constants: the status-bar notice, a version string and the base names of two
 * resource bundles; the private constructor prevents instances.
 */
package de.dortaren.sf.generator;

public class GeneratorConstants
{
	private GeneratorConstants()
	{
	}

  public final static String COPYRIGHT_TEXT =
    "\u00A9 2011 Example Software Company";

  public final static String FULL_VERSION =
    "1.0rc2 (2011-05-02)";

  public final static String RESOURCE_BUNDLE =
    "de.dortaren.sf.generator.resource";

  public final static String ACTION_BUNDLE =
    "de.dortaren.sf.generator.action";
}
