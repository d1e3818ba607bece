package de.dortaren.sf.framework.goodies;

import com.jgoodies.binding.value.ValueHolder;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Hands out ValueHolders and re-publishes their changes as named property changes of this object,
 * so callers can observe it like a bean.
 */
public class ValueModelProvider {

	private final PropertyChangeSupport changeSupport;

	/**
	 * Constructor.
	 */
	public ValueModelProvider() {
		super();
		changeSupport = new PropertyChangeSupport(this);
	}

	/**
	 * Creates and returns an observable <code>ValueModel</code>.
	 * 
	 * @param initialValue initial value
	 * @param checkIdentity check identity
	 * @param propertyName property name
	 * @return value model
	 */
	protected ValueModel createValueModel(Object initialValue, boolean checkIdentity, String propertyName) {
		// With checkIdentity true, the holder compares old and new values by identity rather than
		// equals when deciding whether to fire.
		ValueModel model = new ValueHolder(initialValue, checkIdentity);
		// A model created without a name is not forwarded. Its changes reach only listeners
		// registered on the model itself.
		if (propertyName != null) {
			model.addValueChangeListener(new PropertyChangeForwarder(
					propertyName));
		}
		return model;
	}

	/**
	 * A property change listener that forwards all notifications to listeners
	 * registered with a specific property name.
	 */
	private final class PropertyChangeForwarder implements
			PropertyChangeListener {

		private final String propertyName;

		/**
		 * Constructor.
		 * 
		 * @param propertyName property name
		 */
		public PropertyChangeForwarder(String propertyName) {
			this.propertyName = propertyName;
		}

		/**
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		public void propertyChange(PropertyChangeEvent e) {
			// The event is re-fired with this provider as source. PropertyChangeSupport drops it
			// when old and new values are equal and non-null.
			changeSupport.firePropertyChange(propertyName, e.getOldValue(), e
					.getNewValue());
		}

	}

	/**
	 * Adds the specified <code>PropertyChangeListener</code> to the listener
	 * list in order to be notified of any bound property changes of the
	 * receiving bean.
	 * 
	 * @param pcl the property change listener
	 * @see #removePropertyChangeListener(PropertyChangeListener)
	 */
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		changeSupport.addPropertyChangeListener(pcl);
	}

	/**
	 * Removes the specified <code>PropertyChangeListener</code> from the
	 * listener list in order to not be notified of any bound property changes
	 * of the receiving bean.
	 * 
	 * @param pcl the property change listener
	 * @see #addPropertyChangeListener(PropertyChangeListener)
	 */
	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		changeSupport.removePropertyChangeListener(pcl);
	}

	public PropertyChangeListener[] getPropertyChangeListeners() {
		return changeSupport.getPropertyChangeListeners();
	}

	/**
	 * Adds the specified <code>PropertyChangeListener</code> as the list of
	 * listeners for the named property in order to be notified of any bound
	 * property changes of the receiving bean.
	 * 
	 * @param propertyName the name of the property to listen to
	 * @param pcl the property change listener
	 * @see #removePropertyChangeListener(String, PropertyChangeListener)
	 */
	public void addPropertyChangeListener(String propertyName,
			PropertyChangeListener pcl) {
		changeSupport.addPropertyChangeListener(propertyName, pcl);
	}

	/**
	 * Removes the specified <code>PropertyChangeListener</code> from the of
	 * listeners for the named property in order to not be notified of any
	 * bound
	 * property changes of the receiving bean.
	 * 
	 * @param propertyName the name of the property
	 * @param pcl the property change listener
	 * @see #addPropertyChangeListener(String, PropertyChangeListener)
	 */
	public void removePropertyChangeListener(String propertyName,
			PropertyChangeListener pcl) {
		changeSupport.removePropertyChangeListener(propertyName, pcl);
	}

	public PropertyChangeListener[] getPropertyChangeListeners(
			String propertyName) {
		return changeSupport.getPropertyChangeListeners(propertyName);
	}

}
