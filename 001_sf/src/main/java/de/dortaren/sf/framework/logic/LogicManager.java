package de.dortaren.sf.framework.logic;

import com.jgoodies.validation.ValidationResult;

import java.util.List;

import javax.swing.event.ChangeListener;

/**
 * The Logic Manager operates on the validation map of the model
 * and controlls the starting, stopping and resuming of the
 * edit mode. In detail the logic manager validates the model
 * against the rules in the validation map and notices changes
 * in editing. In addition all start/stop/resume methods are
 * translated to their specific code in the underlying logics.
 */
public interface LogicManager {
	/**
	 * Activates a logic manager with a root bean.
	 * The root bean must not be null.
	 */
	public void activate(Object rootBean);

	/**
	 * Deactivates a logic manager.
	 */
	public void deactivate();

	/**
	 * Returns whether a logic manager is active.
	 */
	public boolean getActive();

	/**
	 * Starts the logic manager for the given edit mode.
	 * The root node and all its children gets updated.
	 */
	public void start(int editMode);

	/**
	 * Stops the logic manager for the given edit mode.
	 * The root node and all its children gets updated.
	 */
	public void stop(int editMode);

	/**
	 * Resumes the logic manager for the given edit mode.
	 * The root node and all its children gets updated.
	 */
	public void resume(int editMode);

	/**
	 * Returns whether the complete logic manager has changed.
	 * If inactive, false will be returned.
	 */
	public boolean getChanged();

	/**
	 * Returns whether a specific node in the logic manager has changed.
	 * The node is specified by a path of bean property names and list
	 * indices.  Returns false if the logic manager is inactive
	 * or the node does not exist.
	 */
	public boolean getChanged(List path);

	/**
	 * Returns the validation result of the complete logic manager.
	 * If inactive, an empty result will be returned.
	 */
	public ValidationResult getResult();

	/**
	 * Returns the validation result of a specific node in the logic manager.
	 * The node is specified by a path of bean property names and list
	 * indices.  Returns an empty result if the logic manager is
	 * inactive or the node does not exist.
	 */
	public ValidationResult getResult(List path);

	/**
	 * Adds a ChangeListener.
	 * A change event will be fired when the state changes.
	 */
	public void addChangeListener(ChangeListener cl);

	/**
	 * Removes a ChangeListener.
	 */
	public void removeChangeListener(ChangeListener cl);
}
