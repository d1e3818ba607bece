package de.dortaren.sf.extras.util;

import de.dortaren.sf.framework.util.ChangeSupport;

import javax.swing.event.ChangeListener;

/**
 * The text of an output area. Every <code>println</code> and <code>reset</code>
 * fires a ChangeEvent, so a view can show the new text with <code>getText</code>.
 */
public class OutputChannel {

    private final StringBuilder text = new StringBuilder();

    private final ChangeSupport changeSupport = new ChangeSupport(this);

    public String getText() {
        return text.toString();
    }

    /**
     * Appends the string and a newline.
     */
    public void println(String s) {
        text.append(s).append('\n');
        changeSupport.fireStateChanged();
    }

    /**
     * Clears the text.
     */
    public void reset() {
        text.setLength(0);
        changeSupport.fireStateChanged();
    }

    public void addChangeListener(ChangeListener listener) {
        changeSupport.addChangeListener(listener);
    }
}
