package de.dortaren.sf.extras.swing;

import de.dortaren.sf.framework.swing.ButtonBarLayout;

import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Panel grouping the buttons of a dialog or frame, laid out by a {@link ButtonBarLayout}.
 * <p>
 * The bar can be oriented horizontally (the default) or vertically.
 * <p>
 * Related and unrelated distances between adjacent buttons are predefined; they can be added,
 * customized and/or flexed as necessary by using one of the following methods of this class:
 * <ul>
 * <li><code>add<b>Related</b>Gap</code></li>
 * <li><code>add<b>Unrelated</b>Gap</code></li>
 * <li><code>setRelatedGapSize</code></li>
 * <li><code>setUnrelatedGapSize</code></li>
 * <li><code>addStrut</code></li>
 * <li><code>addRelatedGlue</code></li>
 * <li><code>addUnrelatedGlue</code></li>
 * </ul>
 *
 * @see ButtonBarLayout
 */
public class ButtonBar
    extends JPanel {
    /**
     * Default minimum button width handed to ButtonBarLayout. The default minimum height of 0 is
     * an allowed value, as the constructor documents.
     */
    private static final int MIN_BUTTON_WIDTH = 75;

    private static final int MIN_BUTTON_HEIGHT = 0;

    private static final int RELATED_GAP_WIDTH = 7;

    private static final int RELATED_GAP_HEIGHT = 6;

    private static final int UNRELATED_GAP_WIDTH = 14;

    private static final int UNRELATED_GAP_HEIGHT = 12;

    private int relatedGapSize;

    private int unrelatedGapSize;

    /**
     * Creates a button bar with horizontal layout.
     */
    public ButtonBar() {
        this(true);
    }

    /**
     * Creates a button bar with the specified layout.
     *
     * @param horizontal <tt>true</tt> for a horizontal layout, <tt>false</tt> for a vertical one.
     */
    public ButtonBar(boolean horizontal) {
        this(horizontal, MIN_BUTTON_WIDTH, MIN_BUTTON_HEIGHT);
    }

    /**
     * Creates a button bar with the specified layout.
     *
     * @param horizontal <tt>true</tt> for a horizontal layout, <tt>false</tt> for a vertical one.
     * @param minButtonWidth minimum button width; may be <tt>0</tt>.
     * @param minButtonHeight minimum button height; may be <tt>0</tt>.
     */
    public ButtonBar(boolean horizontal, int minButtonWidth, int minButtonHeight) {
        // Orientation and minimum sizes go to the layout. The gap defaults below are picked from
        // the same horizontal flag, so both agree.
        super(new ButtonBarLayout(
            horizontal,
            minButtonWidth,
            minButtonHeight));

        // gap sizes depend on the bar's orientation
        if (horizontal) {
            relatedGapSize = RELATED_GAP_WIDTH;
            unrelatedGapSize = UNRELATED_GAP_WIDTH;
        } else {
            relatedGapSize = RELATED_GAP_HEIGHT;
            unrelatedGapSize = UNRELATED_GAP_HEIGHT;
        }
    }

    /**
     * Sets the size of the gap between adjacent buttons in the same group;
     * this gap size will apply for all such separators unless they are added using <tt>addStrut</tt>.
     * <p>
     * For a horizontally-oriented button bar this is a width, but for a vertical one it is a height.
     *
     * @param pixels size of the gap, in pixels.
     * @see #addStrut(int)
     * @see #addRelatedGap()
     * @see #addRelatedGlue()
     */
    public void setRelatedGapSize(int pixels) {
        // Only gaps added after this call use the new size. Struts already added keep the size
        // they were created with.
        relatedGapSize = pixels;
    }

    /**
     * Gets the size of the related gap.
     *
     * @return related gap's size, in pixels.
     * @see #setRelatedGapSize(int)
     */
    public int getRelatedGapSize() {
        return relatedGapSize;
    }

    /**
     * Sets the size of the gap between adjacent buttons in different groups;
     * this gap size will apply for all such separators unless they are added using <tt>addStrut</tt>.
     * <p>
     * For a horizontally-oriented button bar this is a width, but for a vertical one it is a height.
     *
     * @param pixels size of the gap, in pixels.
     * @see #addStrut(int)
     * @see #addUnrelatedGap()
     * @see #addUnrelatedGlue()
     */
    public void setUnrelatedGapSize(int pixels) {
        // Like setRelatedGapSize, this has no effect on gaps already added.
        unrelatedGapSize = pixels;
    }

    /**
     * Gets the size of the unrelated gap.
     *
     * @return unrelated gap's size, in pixels.
     * @see #setUnrelatedGapSize(int)
     */
    public int getUnrelatedGapSize() {
        return unrelatedGapSize;
    }

    /**
     * Creates a <tt>JButton</tt> having specified action and adds it to this button bar.
     *
     * @see #addButton(JButton)
     */
    public JButton addAction(Action action) {
        JButton button = new JButton(action);
        addButton(button);
        return button;
    }

    /**
     * Adds specified button to this button bar.
     *
     * @param button button to be added.
     */
    public void addButton(JButton button) {
        // "button" is the constraint this bar passes to ButtonBarLayout for buttons. Separators
        // use "strut" and "glue" instead.
        add(button, "button");
    }

    /**
     * Adds a fixed-size separator to this button bar to provide the expected related gap between
     * 2 adjacent buttons in the same group.
     *
     * @see #setRelatedGapSize(int)
     */
    public void addRelatedGap() {
        // Reads relatedGapSize at the moment of the call; the strut does not follow later setter
        // changes.
        addStrut(relatedGapSize);
    }

    /**
     * Adds a fixed-size separator to this button bar to provide the expected unrelated gap between
     * 2 adjacent buttons in different groups.
     *
     * @see #setUnrelatedGapSize(int)
     */
    public void addUnrelatedGap() {
        addStrut(unrelatedGapSize);
    }

    /**
     * Adds an invisible separator of the given fixed <tt>size</tt>, in pixels.
     *
     * @param size width or height of the separator, in pixels.
     *
     * @see #addRelatedGap()
     * @see #addUnrelatedGap()
     */
    public void addStrut(int size) {
        // Both dimensions get the same size, so one strut serves either orientation. For example,
        // size 7 gives a 7 x 7 rigid area.
        add(Box.createRigidArea(new Dimension(
            size,
            size)),
            "strut"); // invisible fixed-size separator
    }

    /**
     * Adds a flexible separator which takes up extra space along the bar.
     */
    public void addGlue() {
        // The glue has no fixed size. It only takes up whatever space the layout leaves over.
        add(Box.createGlue(), "glue");
    }

    /**
     * Adds a related gap of {@link #relatedGapSize} pixels followed by a flexible separator, so the
     * space can expand beyond this base size.
     *
     * @see #setRelatedGapSize(int)
     */
    public void addRelatedGlue() {
        // The fixed gap keeps at least relatedGapSize pixels between the neighbours, and the glue
        // can widen that space.
        addRelatedGap();
        addGlue();
    }

    /**
     * Adds an unrelated gap of {@link #unrelatedGapSize} pixels followed by a flexible separator, so the
     * space can expand beyond this base size.
     *
     * @see #setUnrelatedGapSize(int)
     */
    public void addUnrelatedGlue() {
        // Same pattern as addRelatedGlue, but with unrelatedGapSize as the minimum.
        addUnrelatedGap();
        addGlue();
    }
}
