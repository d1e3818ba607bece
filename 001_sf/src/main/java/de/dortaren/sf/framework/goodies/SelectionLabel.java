package de.dortaren.sf.framework.goodies;

import com.jgoodies.binding.list.SelectionInList;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.UIResource;

public class SelectionLabel extends JLabel {

    /**
     * {0} is the one-based selected index and {1} the list size, for example "3 / 12".
     */
    public static final String DEFAULT_PATTERN = "{0} / {1}";

    private static final Integer ZERO = new Integer(0);

    private transient SelectionInList<?> selection;
    private SelectionHandler handler;
    private MessageFormat formatter;
    private String pattern;
    private boolean titleStyleEnabled;

    // Instance Creation ****************************************************

    /**
     * Constructs a SelectionLabel with <em>titleStyle</em> enabled
     * and the {@link #DEFAULT_PATTERN} set. The {@code SelectionInList} must be set later.
     *
     * @see #setSelection(SelectionInList)
     */
    public SelectionLabel() {
        this(null, DEFAULT_PATTERN, true);
    }

    /**
     * Constructs a SelectionLabel with <em>titleStyle</em> enabled
     * and the {@link #DEFAULT_PATTERN} set.
     *
     * @param selection the <code>SelectionInList</code> in use
     */
    public SelectionLabel(SelectionInList<?> selection) {
        this(selection, DEFAULT_PATTERN, true);
    }


    /**
     * Constructs a label with a special pattern and <em>titleStyle</em> enabled.
     *
     * @param selection the <code>SelectionInList</code> in use
     * @param pattern   pattern to be displayed in a <code>SelectionLabel</code>
     */
    public SelectionLabel(SelectionInList<?> selection, String pattern) {
        this(selection, pattern, true);
    }


    /**
     * Constructs a SelectionLabel with the specified <code>SelectionInList</code>, pattern and title style.
     *
     * @param selection       the <code>SelectionInList</code> in use
     * @param pattern         pattern to be displayed in a <code>SelectionLabel</code>
     * @param titleStyleEnabled if <code>true</code> this label uses the titled border style
     * @see #isTitleStyleEnabled()
     */
    public SelectionLabel(SelectionInList<?> selection, String pattern, boolean titleStyleEnabled) {
        // The pattern must be set first: setSelection calls updateText, which needs the formatter.
        setPattern(pattern);
        // The field starts false, so passing false here skips updateLabelStyle.
        setTitleStyleEnabled(titleStyleEnabled);
        setSelection(selection);
    }


    // Label Styling ********************************************************

    public void setPattern(String pattern) {
        if (pattern == null)
            throw new NullPointerException("pattern must not be null");

        // The first call sees a null pattern and always parses it; equal patterns are not parsed
        // again.
        if (!pattern.equals(getPattern())) {
            formatter = new MessageFormat(pattern);
            this.pattern = pattern;
            updateText();
        }
    }


    public String getPattern() {
        return pattern;
    }


    public void setTitleStyleEnabled(boolean newValue) {
        if (newValue == isTitleStyleEnabled()) return;
        titleStyleEnabled = newValue;
        updateLabelStyle();
    }


    public boolean isTitleStyleEnabled() {
        return titleStyleEnabled;
    }


    /**
     * JLabel's constructor calls this before the fields are set, when titleStyleEnabled is still
     * false. It runs again after a look-and-feel change to pick up the new colors and fonts.
     */
    public void updateUI() {
        super.updateUI();
        if (titleStyleEnabled) {
            updateLabelStyle();
        }
    }


    private void updateLabelStyle() {
        Color foreground = getForeground();
        // Only null or UIResource values are replaced, so a foreground or font set by client code
        // survives style and look-and-feel changes.
        if (foreground == null || foreground instanceof UIResource) {
            setForeground(getLabelForeground());
        }
        Font font = getFont();
        if (font == null || font instanceof UIResource) {
            setFont(getLabelFont());
        }
    }


    private Color getLabelForeground() {
        if (titleStyleEnabled) {
            return UIManager.getColor("TitledBorder.titleColor");
        } else {
            return UIManager.getColor("Label.foreground");
        }
    }


    private Font getLabelFont() {
        if (titleStyleEnabled) {
            // On Aqua the label font is made bold instead of using the titled-border font.
            if (UIManager.getLookAndFeel().getName().startsWith("Mac OS X Aqua")) {
                return new FontUIResource(UIManager.getFont("Label.font").deriveFont(Font.BOLD));
            } else {
                return UIManager.getFont("TitledBorder.font");
            }
        } else {
            return UIManager.getFont("Label.font");
        }
    }


    // Accessing Selection **************************************************

    public void setSelection(SelectionInList<?> selection) {
        SelectionInList<?> old = getSelection();
        // Compared by identity; setting the same selection again does nothing.
        if (old == selection) return;

        // Listeners move from the old selection to the new one, so only one selection ever updates
        // this label.
        if (old != null) {
            old.removeListDataListener(handler);
            old.removePropertyChangeListener("selectionIndex", handler);
        }
        if (selection != null) {
            // One handler is created lazily and reused across selection changes.
            if (handler == null)
                handler = new SelectionHandler();
            selection.addListDataListener(handler);
            selection.addPropertyChangeListener("selectionIndex", handler);
        }
        this.selection = selection;
        updateText();
    }


    public SelectionInList<?> getSelection() {
        return selection;
    }


    // Observing Model Changes **********************************************

    private class SelectionHandler implements ListDataListener, PropertyChangeListener, Serializable {
        public void contentsChanged(ListDataEvent e) { /* can't handle */ }


        public void intervalAdded(ListDataEvent e) {
            updateText();
        }


        public void intervalRemoved(ListDataEvent e) {
            updateText();
        }


        public void propertyChange(PropertyChangeEvent e) {
            updateText();
        }
    }


    // Implementation *******************************************************

    /**
     * Sets the label text from the pattern, using the one-based selection
     * index and the list size, or zeros if there is no selection.
     */
    private void updateText() {
        Object[] args = new Object[2];
        if (selection != null) {
            // No selection (index -1) shows as 0. Example: index 2 of 5 elements gives "3 / 5".
            args[0] = new Integer(selection.getSelectionIndex() + 1);
            args[1] = new Integer(selection.getSize());
        } else {
            args[0] = ZERO;
            args[1] = ZERO;
        }

        // Calls super.setText because this class's setText ignores its argument.
        super.setText(formatter.format(args));
    }


    public void setText(String text) {
        // Ignored; the text is derived from the selection.
    }
}
