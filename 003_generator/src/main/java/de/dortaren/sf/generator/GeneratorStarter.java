package de.dortaren.sf.generator;

import de.dortaren.sf.framework.swing.AWTExceptionHandler;
import de.dortaren.sf.framework.util.PropertiesUtilities;

import java.io.File;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A class for bootstrapping a generator.
 *
 */
public class GeneratorStarter implements Runnable {
  protected static final Logger LOGGER = Logger.getLogger(GeneratorStarter.
      class.getName());

  /** default constructor */
  public GeneratorStarter(String[] args) {
    // No arguments are accepted. Each one is reported on stderr and ignored, and startup
    // continues.
    for (String arg: args) {
      System.err.println(new StringBuilder("illegal option '").append(arg).
          append("' ignored").toString());
    }
  }

  /**
   * run generator framework
   */
  @Override
  public void run() {
    // configure logging
    String fileName = PropertiesUtilities.getSystemPropertyNotEmpty(
        "java.util.logging.config.file");
    // The console handler is added only when a logging config file is named but does not exist.
    if ((fileName != null) && !new File(fileName).exists()) {
      Logger.getLogger("").addHandler(new ConsoleHandler());
      LOGGER.warning(new StringBuilder(
          "Missing logging configuration file: \"").append(fileName).
          append("\". The logging messages will only be written to the " +
              "console.").toString());
    }

    // use the framework's swing exception handler unless one is set
    String className = PropertiesUtilities.getSystemPropertyNotEmpty(
        "sun.awt.exception.handler");
    // An exception handler already set through a system property is left in place.
    if (className == null) {
      System.setProperty("sun.awt.exception.handler",
          "de.dortaren.sf.framework.swing.AWTExceptionHandler");
      // The JDK no longer reads the property; uncaught exceptions reach the handler this way.
      Thread.setDefaultUncaughtExceptionHandler((t, e) -> new AWTExceptionHandler().handle(e));
    }

    // set look & feel
    try {
      // If the look and feel fails, only a warning is logged and the default look and feel stays.
      UIManager.setLookAndFeel("com.jgoodies.looks.plastic." +
          "PlasticXPLookAndFeel");
    } catch (Exception ex) {
      LOGGER.warning(ex.toString());
    }

    // Registered before the model and frame are built.
    SettingsProvider.registerPropertyInfos();

    // Any exception while building or showing the user interface is logged and ends the process
    // with status 1.
    try {
      // initialize generator
      GeneratorModel generatorModel = new GeneratorModel();
      // create graphical interface
      GeneratorFrame generatorFrame = new GeneratorFrame(generatorModel);
      // show the graphical interface
      generatorFrame.setVisible(true);
    } catch (Exception ex) {
      LOGGER.log(Level.SEVERE, "execution failed", ex);
      System.exit(1);
    }
  }

  /* Main method */

  /** main method */
  public static void main(String[] args) {
    // invokeLater runs the whole startup, including all Swing construction, on the event dispatch
    // thread.
    SwingUtilities.invokeLater(new GeneratorStarter(args));
  }

}
