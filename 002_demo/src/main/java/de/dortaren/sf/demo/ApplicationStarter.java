package de.dortaren.sf.demo;

import de.dortaren.sf.framework.AbstractApplicationStarter;
import de.dortaren.sf.framework.interaction.CustomView;
import de.dortaren.sf.framework.interaction.DialogInteractionHandler;
import de.dortaren.sf.framework.interaction.InternalFrameInteractionHandler;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * ApplicationStarter exemplifies how to derive a starter class
 * from AbstractApplicationStarter. The resources to be read as
 * well as the look-and-feel to be installed are selected here.
 * The main window and the splash screen are defined here.
 */
public class ApplicationStarter extends AbstractApplicationStarter
{
    /**
     * @param args The command line arguments.
     *
     * Create an ApplicationStarter instance.
     */
    public ApplicationStarter(String[] args)
    {
        super(args);
    }

    /**
     * {@inheritDoc}
     *
     * Read the resource bundles of the demo resource package.
     */
    @Override
    protected void initResources() throws Exception
    {
        initResources(null, "de.dortaren.sf.demo.resource");
    }

    /**
     * {@inheritDoc}
     *
     * Prefer com.jgoodies.looks.plastic.PlasticXPLookAndFeel.
     */
    @Override
    protected void initLookAndFeel() throws Exception
    {
        initLookAndFeel("com.jgoodies.looks.plastic.PlasticXPLookAndFeel", false);
    }
    
    /**
     * {@inheritDoc}
     *
     * Create a simple JLabel containing an image as SplashScreen.
     */
    @Override
    protected JWindow createSplash()
    {
        JWindow splash = new JWindow();
        // pack sizes the splash window to the image label.
        splash.setContentPane(new JLabel(i18n.getImageIcon("splash.image")));
        splash.pack();
        return splash;
    }
    
    private class StartFrameAction extends AbstractAction
    {
        static final long serialVersionUID = 1L;
        
        final String   name;
        
        public StartFrameAction(String name)
        {
            // The button shows the text "Frame" and the icon under the key formed from the form
            // name, e.g. name "x" reads "x.icon".
            super("Frame", i18n.getImageIcon(name + ".icon"));
            this.name = name;
        }
        
        public void actionPerformed(ActionEvent e)
        {
            // Cascades new frames in five steps of 20 pixels: count 0..4 gives offsets 0, 20, 40,
            // 60, 80, then count 5 returns to 0.
            p.x = p.y = 20 * (count++ % 5);
            DialogInteractionHandler.showCustomFrame(createCustomView(), p);
        }

        protected CustomView createCustomView()
        {
            return viewFactory.createFormView(name);
        }
    }

    private class StartInternalFrameAction extends AbstractAction
    {
        static final long serialVersionUID = 1L;
        
        final JDesktopPane  desktop;
        final String        name;
        
        public StartInternalFrameAction(JDesktopPane desktop, String name)
        {
            super("InternalFrame", i18n.getImageIcon(name + ".icon"));
            this.desktop = desktop;
            this.name = name;
        }
        
        public void actionPerformed(ActionEvent e)
        {
            // Internal frames cascade on their own counter, so opening external frames does not
            // shift where the next internal frame appears.
            p.x = p.y = 20 * (internalCount++ % 5);
            InternalFrameInteractionHandler.showCustomFrame(desktop, createCustomView(), p);
        }

        protected CustomView createCustomView()
        {
            return viewFactory.createFormView(name);
        }
    }
        
    /**
     * The two counters only grow, and their remainder mod 5 picks the offset. The single Point is
     * shared by both actions and overwritten right before each show.
     */
    private int         count = 0;
    private int         internalCount = 0;
    private Point       p = new Point();
        
    /**
     * {@inheritDoc}
     *
     * Set title, icon and default close operation (exit),
     * then define some buttons/actions for creating internal and external
     * frames here.
     */
    @Override
    protected JFrame createMainFrame()
    {
        JFrame frame = new JFrame(i18n.getString("mainFrame.title"));
        ImageIcon icon = i18n.getImageIcon("mainFrame.icon");
        // A missing icon resource leaves the frame without an icon image.
        frame.setIconImage(icon != null ? icon.getImage() : null);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JDesktopPane desktop = new JDesktopPane();
        frame.getContentPane().add(desktop, BorderLayout.CENTER);
        
        // One row with as many columns as buttons, so every button added below gets its own
        // column.
        JPanel controls = new JPanel(new GridLayout(1, 0, 4, 4));
        controls.setBorder(new EmptyBorder(4, 2, 2, 2));
        frame.getContentPane().add(controls, BorderLayout.SOUTH);

        // Each form gets two buttons: one opens it in a separate frame, the other in an internal
        // frame on the desktop.
        for (String name : viewFactory.getAvailableFormNames())
        {
            controls.add(new JButton(new StartFrameAction(name)));
            controls.add(new JButton(new StartInternalFrameAction(desktop, name)));
        }
        
        // JFrame runs window listeners before applying EXIT_ON_CLOSE, so the shared connection is
        // closed before the process exits. A failure is only logged, so exit still happens.
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                try
                {
                    // close the shared connection when the main window is closed
                    connectionFactory.closeConnection(sharedConnection);
                }
                catch (Exception ex)
                {
                    LOGGER.log(Level.WARNING, "close connection failed", ex);
                }
            }
        });
        
        frame.setSize(800, 600);
    
        return frame;
    }
    
    /**
     * @param args The command line arguments.
     *
     * Invoke application start within Swing thread.
     */
    public static void main(final String[] args)
    {
        // The starter is itself the Runnable, so the whole start sequence runs on the Swing event
        // thread.
        SwingUtilities.invokeLater(new ApplicationStarter(args));
    }
}
