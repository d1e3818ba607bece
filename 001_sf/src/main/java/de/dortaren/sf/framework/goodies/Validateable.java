package de.dortaren.sf.framework.goodies;

import com.jgoodies.validation.ValidationResult;

import java.util.Map;

import javax.swing.event.ChangeListener;

/**
 * A bean that carries its per-property validation results and notifies ChangeListeners.
 * ValidateableModel, for example, fires a change event each time the result map is replaced.
 */
public interface Validateable
{
	/**
	 * Sets the dynamically computed validation results associated with
	 * specific properties of this bean. The keys within the <code>Map</code>
	 * consist of <code>PropertyValidationSupport</code>'s prefix in
	 * combination with property names.
	 * 
	 * @param keyMap the property results
	 * @see #getKeyMap()
	 */
	void setKeyMap(Map<Object, ValidationResult> keyMap);

	/**
	 * Returns a <code>Map</code> of all property validation results of this
	 * bean. The keys within the <code>Map</code> consist of
	 * <code>PropertyValidationSupport</code>'s prefix in combination with
	 * property names.
	 * 
	 * @return the property results
	 * @see #setKeyMap(Map)
	 */
	Map<Object, ValidationResult> getKeyMap();

	/**
     * Registers the given <code>ChangeListener</code>
     * so that it will receive change events.
     *
     * @param listener the new listener to be added
     */
    void addChangeListener(ChangeListener listener);

    /**
     * Removes the given ChangeListener.
     *
     * @param listener the listener to be removed
     */
    void removeChangeListener(ChangeListener listener);

}
