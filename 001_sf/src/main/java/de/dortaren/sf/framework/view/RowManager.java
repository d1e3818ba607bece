/*
 * Adds, inserts and removes rows of a SelectionInList on behalf of a view.
 */
package de.dortaren.sf.framework.view;

import com.jgoodies.binding.list.SelectionInList;

public interface RowManager<B> {

    void addRow(SelectionInList<B> selectionList);

    void insertRow(SelectionInList<B> selectionList);

    void removeRow(SelectionInList<B> selectionList);

}
