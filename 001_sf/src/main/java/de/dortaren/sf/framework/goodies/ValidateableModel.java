/*
 * Stores a map of validation results and reports each replacement of it to the ChangeListeners
 * held by changeSupport.
 */
package de.dortaren.sf.framework.goodies;

import com.jgoodies.binding.beans.Model;
import com.jgoodies.validation.ValidationResult;

import de.dortaren.sf.framework.util.ChangeSupport;

import java.util.Map;

import javax.swing.event.ChangeListener;

public class ValidateableModel extends Model implements Validateable
{
	private final ChangeSupport changeSupport = new ChangeSupport(this);
	private Map<Object, ValidationResult> keyMap;

	public void setKeyMap(Map<Object, ValidationResult> keyMap)
	{
		// The map is stored before firing, so listeners that call getKeyMap see the new map; there
		// is no equality check, so setting the same map again still fires.
		this.keyMap = keyMap;
		changeSupport.fireStateChanged();
	}

	public Map<Object, ValidationResult> getKeyMap()
	{
		return keyMap;
	}

	public void addChangeListener(ChangeListener listener)
	{
		changeSupport.addChangeListener(listener);
	}

	public void removeChangeListener(ChangeListener listener)
	{
		changeSupport.removeChangeListener(listener);
	}

	public ChangeListener[] getChangeListeners()
	{
		return changeSupport.getChangeListeners();
	}
}
