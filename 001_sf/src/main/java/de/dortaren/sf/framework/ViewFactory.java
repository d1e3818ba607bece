package de.dortaren.sf.framework;

import de.dortaren.sf.framework.view.FormView;
import de.dortaren.sf.framework.view.SeloView;

/**
 * <p>
 * ViewFactory interface.
 * </p>
 */
public interface ViewFactory {

	/**
	 * <p>
	 * createFormView.
	 * </p>
	 * 
	 * @param name
	 *            a {@link java.lang.String} object.
	 * @return a {@link de.dortaren.sf.framework.view.FormView} object.
	 */
	FormView createFormView(String name);

	/**
	 * <p>
	 * getAvailableFormNames.
	 * </p>
	 * 
	 * @return an array of {@link java.lang.String} objects.
	 */
	String[] getAvailableFormNames();

	/**
	 * <p>
	 * createSeloView.
	 * </p>
	 * 
	 * @param name
	 *            a {@link java.lang.String} object.
	 * @return a {@link de.dortaren.sf.framework.view.SeloView} object.
	 */
	SeloView createSeloView(String name);

	/**
	 * <p>
	 * getAvailableSeloNames.
	 * </p>
	 * 
	 * @return an array of {@link java.lang.String} objects.
	 */
	String[] getAvailableSeloNames();

}
