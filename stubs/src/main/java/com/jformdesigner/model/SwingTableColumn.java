/*
 * Stand-in for the JFormDesigner runtime, written from the calls in the generator's
 * ClassGenerator; not the real library.
 */
package com.jformdesigner.model;

/**
 * Design settings of one table column.
 */
public class SwingTableColumn {

    private final Object[] values;
    private final int minWidth;
    private final int maxWidth;
    private final int preferredWidth;
    private final boolean resizable;

    public SwingTableColumn(Object[] values, int minWidth, int maxWidth, int preferredWidth, boolean resizable) {
        this.values = values;
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
        this.preferredWidth = preferredWidth;
        this.resizable = resizable;
    }

    /**
     * Returns null when the column offers no values.
     */
    public Object[] getValues() {
        return values;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getPreferredWidth() {
        return preferredWidth;
    }

    public boolean isResizable() {
        return resizable;
    }
}
