/*
 * Stand-in for the JFormDesigner runtime, written from the calls in the generator's
 * ClassGenerator; not the real library.
 */
package com.jformdesigner.model;

import java.util.Vector;

/**
 * The design-time model of a table: rows and, per column, name, type, editable flag and
 * column settings. Null elements mean "not set".
 */
public class SwingTableModel {

    private final Vector<?> rowData;
    private final Vector<String> columnNames;
    private final Vector<Class<?>> columnTypes;
    private final Vector<Boolean> columnEditables;
    private final Vector<SwingTableColumn> columnInfos;

    public SwingTableModel(Vector<?> rowData, Vector<String> columnNames, Vector<Class<?>> columnTypes,
            Vector<Boolean> columnEditables, Vector<SwingTableColumn> columnInfos) {
        this.rowData = rowData;
        this.columnNames = columnNames;
        this.columnTypes = columnTypes;
        this.columnEditables = columnEditables;
        this.columnInfos = columnInfos;
    }

    public Vector<?> getRowData() {
        return rowData;
    }

    public Vector<String> getColumnNames() {
        return columnNames;
    }

    public Vector<Class<?>> getColumnTypes() {
        return columnTypes;
    }

    public Vector<Boolean> getColumnEditables() {
        return columnEditables;
    }

    public Vector<SwingTableColumn> getColumnInfos() {
        return columnInfos;
    }
}
