package de.dortaren.sf.framework.goodies;

import com.jgoodies.binding.adapter.AbstractTableAdapter;
import com.jgoodies.binding.beans.Observable;
import com.jgoodies.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Abstract<code>TableModel</code>implementation that works with
 * <code>Observable</code>or<code>Validateable</code>elements.
 * <p>
 * It derives from<code>AbstractTableAdapter</code>and requires a
 * <code>ListModel</code>whose elements are<code>Observable</code>or
 * <code>Validateable</code>. Changes of an element fire a row update event.
 * <p>
 * To create a subclass, override<code>getValueAt(int, int)</code>and, if you
 * want to use a different column name scheme,<code>getColumnName(int)</code>.
 * Override<code>isEditableAt(int, int)</code>to make cells editable.
 */
public abstract class AbstractValidationTableAdapter<E> extends
		AbstractTableAdapter<E> {

	/** Is the severity column name. */
	public static final String SEVERITY_COLUMN_NAME = "!";

	/** The event handling class for separate rows. */
	private RowChangeHandler rowChangeHandler = new RowChangeHandler();

	/** The observed row elements, kept in sync with the list model. */
	private List elements = new ArrayList();

	/** True if cells may be edited at all. */
	private boolean editable;

	/**
	 * Builds an<code>AbstractTableAdapter</code>of the specified list model and
	 * default column names.
	 * 
	 * @param listModel
	 *            the list to wrap
	 * @see #AbstractValidationTableAdapter(ListModel, String[])
	 */
	public AbstractValidationTableAdapter(ListModel listModel) {
		// A null column names array is passed on to the superclass unchanged.
		this(listModel, null);
	}

	/**
	 * Builds an<code>AbstractTableAdapter</code>of the specified list model and
	 * column names for the header.
	 * <p>
	 * The column names get overridden, if
	 * <code>AbstractTableAdapter.getColumnName(int)</code>is overridden.
	 * 
	 * @param listModel
	 *            the list to wrap
	 * @param columnNames
	 *            used for the table header
	 * @see #AbstractValidationTableAdapter(ListModel)
	 */
	public AbstractValidationTableAdapter(final ListModel listModel,
			final String[] columnNames) {
		super(listModel, columnNames);
		// The elements list is filled from the model in model order, so the indices of later
		// ListDataEvents match it one to one. Field initializers have already run once super
		// returns, so elements and rowChangeHandler are usable here.
		for (int i = 0; i < listModel.getSize(); i++) {
			final Object element = listModel.getElementAt(i);
			this.addRowChangeHandler(element);
			elements.add(element);
		}
		editable = true;
	}

	// Inherits JavaDoc from superclass.
	@Override
	protected ListDataListener createChangeHandler() {
		// Replaces the superclass's list listener so that row listeners and the elements list
		// follow every insertion, removal and replacement in the model.
		return new ListDataChangeHandler();
	}

	/**
	 * Observe changes of the given row.
	 * 
	 * @param element
	 *            the row element
	 */
	private void addRowChangeHandler(final Object element) {
		// An element may be both Observable and Validateable. It then gets both listeners, and one
		// change can fire two row updates. Elements of neither type stay in elements but are not
		// observed.
		if (element instanceof Observable) {
			((Observable) element).addPropertyChangeListener(rowChangeHandler);
		}
		if (element instanceof Validateable) {
			((Validateable) element).addChangeListener(rowChangeHandler);
		}
	}

	/**
	 * End observe changes of the given row.
	 * 
	 * @param element
	 *            the row's element
	 */
	private void removeRowChangeHandler(final Object element) {
		if (element instanceof Observable) {
			((Observable) element).removePropertyChangeListener(rowChangeHandler);
		}
		if (element instanceof Validateable) {
			((Validateable) element).removeChangeListener(rowChangeHandler);
		}
	}

	/**
	 * Returns the key based validation result mapping of the row element with
	 * the specified rowIndex, if the element is<code>Validateable</code>.
	 * 
	 * @param rowIndex
	 *            the row
	 * @return the key map or null
	 */
	public Map<Object, ValidationResult> getKeyMap(int rowIndex) {
		final Object element = getRow(rowIndex);
		// Rows that are not Validateable, including null rows, yield null rather than an empty
		// map.
		if (element instanceof Validateable) {
			return ((Validateable) element).getKeyMap();
		}
		return null;
	}

	/**
	 * Returns the row index of the data object.
	 * <p>
	 * Is not an efficient method, because there is no reverse mapping of data
	 * value to rowIndex; the rows are searched by identity.
	 * 
	 * @param value
	 *            the changed data value
	 * @return the rowIndex or -1
	 */
	protected final int getRowIndex(final Object value) {
		// This is a linear scan that compares by identity (==). An equal but distinct object gives
		// -1, and an element stored twice only ever reports its first row.
		for (int i = 0; i < getRowCount(); i++) {
			if (getRow(i) == value) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sets whether cells may be edited. The default value is true.
	 * 
	 * @param editable
	 *            true=editable, false otherwise.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * True if cells may be edited. The default value is true.
	 * 
	 * @return true=editable, false otherwise.
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * Tells the<code>JTable</code>, if a cell is editable.
	 * <p>
	 * <b>Override <code>isEditableAt(int, int)</code> to confer table editable
	 * state!</b>
	 * 
	 * {@inheritDoc}
	 * 
	 * @return true, if the cell isEditable and isEditableAt(rowIndex, columnIndex)
	 */
	@Override
	public final boolean isCellEditable(int rowIndex, int columnIndex) {
		// Both switches must allow editing, so setEditable(false) disables every cell whatever a
		// subclass's isEditableAt returns.
		if (isEditable() && isEditableAt(rowIndex, columnIndex)){
			return true;
		}
		return false;
	}

	/***
	 * Override to describe the valuemodel's related table cell editable.
	 * <code>false<code> as default.
	 * 
	 * @param rowIndex the rowIndex
	 * @param columnIndex the columnIndex
	 * @return false
	 */
	public boolean isEditableAt(int rowIndex, int columnIndex) {
		// Because the default is false, no cell is editable until a subclass overrides this, even
		// while isEditable() is true.
		return false;
	}
	// Event Handling ********************************************************
	// Observe changes of the contained rows **********************************

	/**
	 * Refreshs changes of the contained rows elements by firing a row update
	 * event for the changed element's row.
	 */
	private class RowChangeHandler implements PropertyChangeListener,
			ChangeListener {
		// Implements PropertyChangeListener:
		/** Property chenaged. */
		public void propertyChange(PropertyChangeEvent e) {
			handleEvent(e.getSource());
		}

		// Implements ChangeListener:
		/** State changed. */
		public void stateChanged(ChangeEvent e) {
			handleEvent(e.getSource());
		}

		/**
		 * Change handling.
		 *
		 * @param source the source
		 */
		private void handleEvent(Object source) {
			final int index = getRowIndex(source);
			// Events from objects that are not in the table, or no longer in it, are dropped.
			if (index != -1) {
				fireTableRowsUpdated(index, index);
			}
		}
	}

	// Helper Classes ********************************************************

	/**
	 * Observe changes in the<code>ListModel</code>.
	 */
	private class ListDataChangeHandler implements ListDataListener {

		/** Contents changed**/
		public void contentsChanged(ListDataEvent e) {
			final ListModel listModel = (ListModel) e.getSource();
			for (int j = e.getIndex0(); j <= e.getIndex1(); j++) {
				final Object element = listModel.getElementAt(j);
				addRowChangeHandler(element);
				// The replaced element is taken from elements, not from the model, because the
				// model already holds the new element at j.
				final Object oldElement = elements.set(j,element);
				removeRowChangeHandler(oldElement);
			}
			// The event is fired only after elements matches the model again, so listeners that
			// read rows see the new state.
			fireTableRowsUpdated(e.getIndex0(), e.getIndex1());
		}

		/** Interval added. **/
		public void intervalAdded(ListDataEvent e) {
			final ListModel listModel = (ListModel) e.getSource();
			// Ascending order makes each add(j) land at the model index. For example, index0=2 and
			// index1=4 insert three elements at 2, 3 and 4.
			for (int j = e.getIndex0(); j <= e.getIndex1(); j++) {
				final Object element = listModel.getElementAt(j);
				addRowChangeHandler(element);
				elements.add(j, element);
			}
			fireTableRowsInserted(e.getIndex0(), e.getIndex1());
		}

		/** Interval removed. **/
		public void intervalRemoved(ListDataEvent e) {
			// Removing from the top down keeps the lower indices valid. For 2..4 it removes 4,
			// then 3, then 2. The model no longer holds these elements, so elements is the only
			// place to find them for unregistering.
			for (int j = e.getIndex1(); j >= e.getIndex0(); j--) {
				Object oldElement = elements.remove(j);
				removeRowChangeHandler(oldElement);
			}
			fireTableRowsDeleted(e.getIndex0(), e.getIndex1());
		}
	}

}
