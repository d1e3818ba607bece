package de.dortaren.sf.framework.view;

import com.jgoodies.binding.list.SelectionInList;

import java.util.List;

import javax.swing.ListModel;

/**
 * Ein allgemeiner RowManager für beliebige Benutzer-Objekte.
 * 
 * Das Ergebnis von {@link SelectionInList#getListModel()} wird als
 * {@link List} betrachtet, und die entsprechenden Methoden verwendet.
 * Eine {@link ClassCastException} wird in den Methoden
 * {@link #addRow(SelectionInList)},
 * {@link #insertRow(SelectionInList)} und
 * {@link #removeRow(SelectionInList)} ausgelöst, wenn das
 * ListModel keine {@link List} ist.
 *
 */
public abstract class AbstractRowManager<B> implements RowManager<B>
{
  
  /**
   * Erzeugt einen neuen RowManager.
   */
  public AbstractRowManager ()
  {
    super();
  }
  
  /**
   * Hängt ein neues Element an die Liste an und positioniert in diese Position.
   * 
   * @throws ClassCastException Wenn das ListModel keine Liste ist.
   */
  public void addRow (SelectionInList<B> selection)
  {
    // The type is checked before the cast so the ClassCastException carries a message naming the
    // ListModel.
    final ListModel listModel = selection.getListModel();
    if (!(listModel instanceof List))
      throw new ClassCastException("listModel must be an instance of List");
    try {
      final List<B> list = (List<B>) listModel;
      list.add(createBean());
    }
    catch (IndexOutOfBoundsException ex) {}
    // Size is read after the add, so size-1 selects the new last row. For example, 3 rows before
    // the add give size 4 and select index 3.
    final int size = selection.getSize();
    selection.setSelectionIndex(size-1);
  }

  /**
   * Fügt ein neues Element vor der aktuellen Selektion ein.
   * 
   * @throws ClassCastException Wenn das ListModel keine Liste ist.
   * @throws IllegalStateException Bei ungültiger Selektion.
   */
  public void insertRow (SelectionInList<B> selection)
  {
    final ListModel listModel = selection.getListModel();
    if (!(listModel instanceof List))
      throw new ClassCastException("listModel must be an instance of List");
    // A negative index means nothing is selected, so there is no position to insert before.
    final int index = selection.getSelectionIndex();
    if (index < 0)
      throw new IllegalStateException("index must not be negative");
    try {
      final List<B> list = (List<B>) listModel;
      list.add(index, createBean());
    }
    catch (IndexOutOfBoundsException ex) {}
    // The new element now sits at the old index and the previous selection has moved to index+1,
    // so reusing the index selects the new row.
    selection.setSelectionIndex(index);
  }

  /**
   * Entfernt das ausgewählte Element.
   * 
   * @throws ClassCastException Wenn das ListModel keine Liste ist.
   * @throws IllegalStateException Bei ungültiger Selektion.
   */
  public void removeRow (SelectionInList<B> selection)
  {
    final ListModel listModel = selection.getListModel();
    if (!(listModel instanceof List))
      throw new ClassCastException("listModel must be an instance of List");
    final int index = selection.getSelectionIndex();
    if (index < 0)
      throw new IllegalStateException("index must not be negative");
    try {
      final List<B> list = (List<B>) listModel;
      list.remove(index);
    }
    catch (IndexOutOfBoundsException ex) {}
    final int size = selection.getSize();
    // The same index selects the row that followed the removed one. Removing the last row clamps
    // to the new end: 3 rows, remove index 2, size 2, select 1. Removing the only row gives -1.
    selection.setSelectionIndex(Math.min(size-1, index));
  }
  
  /**
   * Erzeugt Benutzerobjekte für diese Selektion.
   */
  protected abstract B createBean ();

}
