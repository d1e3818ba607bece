/*
 * Runs each of four panel builders' main method by reflection. For each, it checks that a showing
 * frame titled with the builder's simple class name exists and that its content pane's first
 * component is a tabbed pane. It disposes that frame before the next builder runs.
 */
package de.dortaren.sf.demo.view;

import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.lang.reflect.Method;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Each panel builder's main opens a frame with its panels (needs a display).
 */
public class PanelPreviewsTest {

    @Test
    public void everyPreviewShowsItsPanels() throws Exception {
        for (Class<?> c : new Class<?>[] { KundePanelBuilder.class, ArtikelPanelBuilder.class, AuftragPanelBuilder.class, PositionPanelBuilder.class }) {
            Method main = c.getMethod("main", String[].class);
            main.invoke(null, (Object) new String[0]);
            // Queuing an empty task and waiting for it lets any work that main queued on the event
            // thread finish before the frames are searched.
            SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
            JFrame frame = null;
            for (Frame f : Frame.getFrames())
                if (f.isShowing() && f.getTitle().equals(c.getSimpleName()))
                    frame = (JFrame) f;
            assertTrue(c.getSimpleName(), frame != null && frame.getContentPane().getComponent(0) instanceof JTabbedPane);
            frame.dispose();
        }
    }
}
