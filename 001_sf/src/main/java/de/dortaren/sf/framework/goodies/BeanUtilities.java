package de.dortaren.sf.framework.goodies;

import com.jgoodies.binding.beans.BeanUtils;

import java.beans.PropertyDescriptor;
import java.beans.PropertyVetoException;

/**
 * Utility class to access properties and beans.
 * 
 */
public class BeanUtilities {

	/** Bean utility class - not instantiated. */
	private BeanUtilities() {
	}

	/**
	 * Returns the property's type.
	 * 
	 * @param bean
	 *            the bean that holds the property
	 * @param propertyName
	 *            the name of the property to access
	 * @return the Class object
	 */
	public static Class<?> getType(Object bean, String propertyName) {
		// bean must not be null, since bean.getClass() is called on it. The lookup uses the
		// runtime class, so properties declared only in a subclass are found.
		PropertyDescriptor propertyDescriptor = BeanUtils
				.getPropertyDescriptor(bean.getClass(), propertyName, null, null);
		return propertyDescriptor.getPropertyType();
	}

	/**
	 * Returns the property's value.
	 * 
	 * @param bean
	 *            the bean that holds the property
	 * @param propertyName
	 *            the name of the property to access
	 * @return the associated property value
	 * @see #setVetoableValue(Object, String, Object)
	 */
	public static Object getValue(Object bean, String propertyName) {
		PropertyDescriptor propertyDescriptor = BeanUtils
				.getPropertyDescriptor(bean.getClass(), propertyName, null, null);
		return BeanUtils.getValue(bean, propertyDescriptor);
	}

	/**
	 * Sets the property's value. Allows vetoable changes.
	 * 
	 * @param bean
	 *            the bean that holds the property
	 * @param propertyName
	 *            the name of the property to access
	 * @param newValue
	 *            the value to set
	 * @throws PropertyVetoException
	 *             if the property value has been refused to be set
	 * @see java.beans.PropertyVetoException
	 * @see #getValue(Object, String)
	 */
	public static void setVetoableValue(Object bean, String propertyName, Object newValue)
			throws PropertyVetoException {
		PropertyDescriptor propertyDescriptor = BeanUtils
				.getPropertyDescriptor(bean.getClass(), propertyName, null, null);
		// PropertyVetoException propagates to the caller here. Other failures of the bean call are
		// not caught in this class.
		BeanUtils.setValue(bean, propertyDescriptor, newValue);
	}

	/**
	 * Sets the property's value; a veto is silently ignored.
	 * 
	 * @param bean
	 *            the bean that holds the property
	 * @param propertyName
	 *            the name of the property to access
	 * @param newValue
	 *            the value to set
	 * @see #getValue(Object, String)
	 * @see #setVetoableValue(Object, String, Object)
	 */
	public static void setValue(Object bean, String propertyName, Object newValue) {
		try {
			// Only vetoes are swallowed. Any other exception from the property access still
			// reaches the caller.
			setVetoableValue(bean, propertyName, newValue);
		} catch (PropertyVetoException e) {
			// Ignore vetoes.
		}
	}

	/**
	 * Checks and answers if the specified value is null or a blank string.
	 * 
	 * @param value
	 *            the value to check
	 * @return true if value is null or blank string
	 */
	public static boolean isNullOrEmpty(Object value) {
		// Whitespace-only strings count as empty. Non-String objects never do, so "  " gives true
		// while an Integer 0 gives false.
		if ((value == null)
				|| ((value instanceof String) && (((String) value).trim().length() == 0))) {
			return true;
		}
		return false;
	}
}
