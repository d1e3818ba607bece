package de.dortaren.sf.framework.goodies;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.Trigger;
import com.jgoodies.binding.value.ValueHolder;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A PresentationModel that provides nested presentation models and
 * selections for bean properties that hold lists of other beans.
 * Changes of the nested presentation models and selections mark
 * this model as changed.
 *
 */
public class OneToManyPresentationModel<B> extends PresentationModel<B> {

    /**
     * Wrapped presentation models, keyed by their property names.
     */
    private final Map wrappedPresentations;
    
    /**
     * Handles changes of the "changed" property
     * of the wrapped presentation models.
     */
    private final ChildChangedHandler childChangedHandler;

    /**
     * Holds the wrapped selections.
     */
    private final Map wrappedSelections;
    
    /**
     * Handles interval added, removed, contents changed events
     * of a wrapped selection.
     */
    private final ListChangedHandler listChangedHandler;
    
    /**
     * Holds selected column indices of several tables. 
     * Values are stored as {@code ValueModel}s of type Integer.
     */
    private final Map columnSelections;

    // Instance creation and initialization *********************************

    /**
     * Constructs a {@code OneToManyPresentationModel} on the given
     * bean with a new trigger channel.
     *
     * @param bean the model's bean
     */
    public OneToManyPresentationModel(B bean) {
        // The true flag makes the holder compare by identity, so setting an equal but distinct
        // bean still fires a change.
        this(new ValueHolder(bean, true));
    }

    /**
     * Constructs a {@code OneToManyPresentationModel} for the given bean with the given trigger channel.
     *
     * @param bean           the model's bean
     * @param triggerChannel the shared trigger channel
     */
    public OneToManyPresentationModel(B bean, ValueModel triggerChannel) {
        this(new ValueHolder(bean, true), triggerChannel);
    }

    /**
     * Constructs a {@code OneToManyPresentationModel} on the specified, presumably
     * <em>changeable</em> bean {@code ValueModel} and a newly created
     * trigger channel.
     *
     * @param beanChannel the {@code ValueModel} that holds the bean
     */
    public OneToManyPresentationModel(ValueModel beanChannel) {
        // Each top-level model gets its own trigger; nested models reuse it through
        // getTriggerChannel.
        this(beanChannel, new Trigger());
    }

    /**
     * Constructs a {@code OneToManyPresentationModel} on the specified
     * bean {@code ValueModel} and the given trigger channel.
     *
     * @param beanChannel    the {@code ValueModel} that holds the bean
     * @param triggerChannel the shared trigger channel
     */
    public OneToManyPresentationModel(ValueModel beanChannel, ValueModel triggerChannel) {
        super(beanChannel, triggerChannel);
        // These maps are filled lazily by the getters below, one entry per property name, and
        // never emptied.
        wrappedPresentations = new HashMap();
        childChangedHandler = new ChildChangedHandler();
        wrappedSelections = new HashMap();
        listChangedHandler = new ListChangedHandler();
        columnSelections   = new HashMap();
    }

    // Overriding behavior **************************************************

    @Override
    public void resetChanged() {
        // Reset cascades to nested presentation models only; selections have no changed flag of
        // their own, their events just set this one.
        super.resetChanged();
        for (Iterator iter = wrappedPresentations.values().iterator(); iter.hasNext(); ) {
            WrappedPresentation wrappedPresentation = (WrappedPresentation) iter.next();
            wrappedPresentation.presentation.resetChanged();
        }
    }

    @Override
    public void release() {
        // Listeners are removed before each child is released or emptied, so this cannot mark
        // this model changed; this model is released last.
        for (Iterator p_iter = wrappedPresentations.values().iterator(); p_iter.hasNext(); ) {
            WrappedPresentation wrappedPresentation = (WrappedPresentation) p_iter.next();
            wrappedPresentation.presentation.removePropertyChangeListener("changed", childChangedHandler);
            wrappedPresentation.presentation.release();
        }
        for (Iterator s_iter = wrappedSelections.values().iterator(); s_iter.hasNext(); ) {
            WrappedSelection wrappedSelection = (WrappedSelection) s_iter.next();
            wrappedSelection.selection.removeListDataListener(listChangedHandler);
            // Emptied instead of released: release() drops the list silently and leaves no list
            // holder for the views that still ask (a closed view's table on its focus loss).
            // Emptying tells them (table adapters observe its elements, which may outlive this
            // model) that its rows are gone; own holders keep a shared index holder unchanged.
            wrappedSelection.selection.setSelectionIndexHolder(new ValueHolder(-1));
            wrappedSelection.selection.setListHolder(new ValueHolder(null, true));
        }
        super.release();
    }

    // Managing nested presentation models **********************************

    /**
     * Returns the nested presentation model for the given property name.
     *
     * @param propertyName the name of the property to access
     * @return the presentation model for the given property name
     */
    public OneToManyPresentationModel<?> getPresentationModel(String propertyName) {
        // Null getter and setter names still count: a later call for the same property with
        // non-null names throws.
        return getPresentationModel(propertyName, null, null);
    }

    /**
     * Returns the nested presentation model for the given property name and allows
     * one to specify custom property getter/setter methods.
     * The nested model works on the selection of the property's selection in list.
     *
     * @param propertyName the name of the property to get
     * @param getterName   name of the method that shall be used to get the property value
     * @param setterName   name of the method that shall be used to set the property value
     * @return the presentation model of the given property name
     * @throws IllegalArgumentException if invoked twice with different getter and/or setter names
     */
    public OneToManyPresentationModel<?> getPresentationModel(String propertyName,
                                                    String getterName,
                                                    String setterName) {
        // The first call fixes the getter and setter names for a property; later calls must pass
        // the same names or get an IllegalArgumentException.
        WrappedPresentation wrappedPresentation =
                (WrappedPresentation) wrappedPresentations.get(propertyName);
        if (wrappedPresentation == null) {
            // The nested model's bean is the selected element of the property's SelectionInList.
            // This also creates and caches that selection under the same name, so getSelection
            // with other names afterwards throws.
            wrappedPresentation = new WrappedPresentation(
                    presentation(propertyName,
                            getSelection(propertyName, getterName, setterName).getSelectionHolder()),
                    getterName,
                    setterName);
            wrappedPresentations.put(propertyName, wrappedPresentation);
        } else {
            if (!equals(getterName, wrappedPresentation.getterName)
                    || !equals(setterName, wrappedPresentation.setterName)) {
                throw new IllegalArgumentException("You must not invoke this method twice with "
                        + "different getter and/or setter names.");
            }
        }
        return wrappedPresentation.presentation;
    }

    // Creating nested presentation models **********************************

    /**
     * Creates and returns a presentation model for the property with the given name
     * on the specified bean channel, using this model's trigger channel,
     * and observes its changed state.
     *
     * @param propertyName the specified property's name
     * @param beanChannel  gives access to the underlying bean
     * @return a presentation model for the specified property
     */
    private OneToManyPresentationModel<?> presentation(String propertyName, ValueModel beanChannel) {
        // Sharing this model's trigger channel lets one commit or flush on the parent reach
        // buffered values in nested models too.
        OneToManyPresentationModel<?> presentation = createPresentationModel(propertyName,
                beanChannel,
                getTriggerChannel());
        // This listener is removed in release; without it a nested model's change would not mark
        // this model.
        presentation.addPropertyChangeListener("changed", childChangedHandler);
        return presentation;
    }

    /**
     * Creates and returns a presentation model for the property with the given
     * name on the specified, presumably changeable bean's {@code ValueModel}.
     * Subclasses may override to provide other presentation models.
     *
     * @param propertyName   the specified property's name
     * @param beanChannel    the {@code ValueModel} that holds the bean
     * @param triggerChannel the trigger channel to use
     * @return a presentation model for the specified property
     */
    protected OneToManyPresentationModel<?> createPresentationModel(String propertyName, ValueModel beanChannel,
                                                          ValueModel triggerChannel) {
        return new OneToManyPresentationModel(beanChannel, triggerChannel);
    }

    // Helper Class *********************************************************

    /**
     * A struct that wraps a presentation model, the getter name and the setter name.
     */
    private static final class WrappedPresentation<E> {

        public final OneToManyPresentationModel<E> presentation;
        public final String getterName;
        public final String setterName;

        public WrappedPresentation(OneToManyPresentationModel<E> presentation,
                                    String getterName,
                                    String setterName) {
            this.presentation = presentation;
            this.getterName = getterName;
            this.setterName = setterName;
        }
    }

    // Helper Class for ChildChangedHandler *********************************

    /**
     * Listens to changed property changes of the wrapped PresentationModels
     * and sets its own changed state accordingly.
     */
    private final class ChildChangedHandler implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent e) {
            // Only a change to true is passed up; a child resetting to false leaves this model's
            // changed state as it is.
            if (((Boolean) e.getNewValue()).booleanValue()) {
                setChanged(true);
            }
        }
    }

    public SelectionInList<?> getSelection(String propertyName) {
        return getSelection(propertyName, null, null);
    }

    /**
     * Same caching rule as getPresentationModel: one SelectionInList per property name, with the
     * getter and setter names fixed by the first call.
     */
    public SelectionInList<?> getSelection(String propertyName, String getterName, String setterName) {
        WrappedSelection wrappedSelection =
                (WrappedSelection) wrappedSelections.get(propertyName);
        if (wrappedSelection == null) {
            wrappedSelection = new WrappedSelection(
                    selection(getModel(propertyName, getterName, setterName)),
                    getterName,
                    setterName);
            wrappedSelections.put(propertyName, wrappedSelection);
        } else {
            if (!equals(getterName, wrappedSelection.getterName)
                    || !equals(setterName, wrappedSelection.setterName)) {
                throw new IllegalArgumentException("You must not invoke this method twice with "
                        + "different getter and/or setter names.");
            }
        }
        return wrappedSelection.selection;
    }


    private SelectionInList<?> selection(ValueModel listHolder) {
        SelectionInList selection = new SelectionInList(listHolder);
        // Any added, removed or changed list element marks this model changed.
        selection.addListDataListener(listChangedHandler);
        return selection;
    }


    /**
     * A struct that wraps a SelectionInList, the getter name and the setter name.
     */
    private static final class WrappedSelection<E> {

        public final SelectionInList<E> selection;
        public final String getterName;
        public final String setterName;

        public WrappedSelection(SelectionInList<E> selection,
                                 String getterName,
                                 String setterName) {
            this.selection = selection;
            this.getterName = getterName;
            this.setterName = setterName;
        }
    }


    // Inner Class ***********************************************************

    /**
     * Marks the presentation model dirty on all list data events of the wrapped selections.
     */
    private final class ListChangedHandler implements ListDataListener {

        public void contentsChanged(ListDataEvent e) {
            setChanged(true);
        }


        public void intervalAdded(ListDataEvent e) {
            setChanged(true);
        }


        public void intervalRemoved(ListDataEvent e) {
            setChanged(true);
        }
    }
    
    /**
     * Returns and possibly auto-creates shared column selection {@code ValueModel}s
     * that can be used to store and share the selected column of a specific
     * table for arbitrary views.
     *
     * @param propertyName     the name related to the selection
     * @return the column selection ValueModel for the property name
     */
    public ValueModel getColumnSelection(String propertyName) {
        // Checked explicitly because a HashMap would accept a null key.
        if (propertyName == null) {
            throw new NullPointerException("The property name must not be null.");
        }
        ValueModel columnSelection = (ValueModel) columnSelections.get(propertyName);
        if (columnSelection == null) {
            // A new holder starts with a null value; every later call with this name returns the
            // same instance, which lets views share it.
            columnSelection = new ValueHolder();
            columnSelections.put(propertyName, columnSelection);
        }
        return columnSelection;
    }
}
