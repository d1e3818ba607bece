package de.dortaren.sf.framework.logic;

import de.dortaren.sf.framework.data.DefaultDataManager;
import de.dortaren.sf.framework.goodies.BeanUtilities;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.util.ArrayUtilities;
import de.dortaren.sf.framework.util.EventUtilities;
import de.dortaren.sf.framework.util.Log;

import java.sql.Connection;
import java.util.List;
import java.util.logging.Logger;

/**
 * The bean logic is the interface between a bean and the user. It has methods for all major
 * situations occuring on the user interface with the bean. The typical situations are:
 * <ul>
 *   <li>A bean has just been selected for editing.</li>
 *   <li>The edit of a bean has just been completed.</li>
 *   <li>A property of a bean has been edited.</li>
 *   <li>A list cell of a bean has been edited.</li>
 * </ul>
 * 
 * 
 * 
 */
public class BeanLogic {

    /**
     * The logger.
     */
    protected final static Logger LOGGER = Logger.getLogger("de.dortaren.sf.framework.logic.BeanLogic");


    /**
     * The logic environment.
     */
    private LogicEnvironment env;


    /**
     * Creates a new bean logic for a specified environment.
     * 
     * @param env the environment; this must not be <code>null</code>
     * 
     * @throws NullPointerException if <code>env</code> is <code>null</code>
     */
    public BeanLogic(LogicEnvironment env) {
        // The environment is fixed for the life of this logic; every accessor below reads from it.
        if (env == null)
            throw new NullPointerException("env must not be null");
        this.env = env;
    }
    

    /**
     * Returns the logic environment.
     * 
     * @return the logic environment
     */
    protected LogicEnvironment getEnv() {
        return env;
    }


    /**
     * Convenience method; returns the result of <code>((Connection) getEnv().getConnection())</code>.
     * 
     * @return the connection
     */
    protected Connection connection() {
        // The cast fails with ClassCastException if the environment's connection is not a
        // java.sql.Connection.
        return (Connection) env.getConnection();
    }


    /**
     * Returns the shared connection.
     * Convenience method; returns the result of <code>((Connection) getEnv().getSharedConnection())</code>.
     * 
     * @return the shared connection
     */
    protected Connection sharedConnection() {
        // Same cast as connection(), applied to the shared connection.
        return (Connection)env.getSharedConnection();
    }


    /**
     * Returns a {@link de.dortaren.sf.framework.i18n.ResourceProvider} instance for this bean logic.
     * 
     * @return the resource provider
     */
    protected ResourceProvider i18n() {
        return env.getResourceProvider();
    }
    
    
    /**
     * Returns the number of children.
     * 
     * @return the number of child nodes.
     */
    protected int getChildrenCount () {
    	// With no children, the three child methods below throw for every index; a subclass that
    	// returns a count above zero must override all of them for indexes 0 to count - 1.
    	return 0;
    }
    
    /**
     * Returns the child list for the child index.
     * 
     * @param index the index
     */
    protected List<?> getChildList(Object bean, int index) {
    	// Takes the bean because the child list belongs to a bean instance, unlike the name and
    	// logic, which depend only on the index.
    	throw new IndexOutOfBoundsException("illegal child index: " + index);
    }
    
    
    /**
     * Returns a name for the child index.
     * 
     * @param index the index
     */
    protected String getChildName (int index) {
    	throw new IndexOutOfBoundsException("illegal child index: " + index);    	
    } 
    

    /**
     * Returns the bean logic for child nodes.
     * 
     * @param index the index
     */
    protected BeanLogic getChildLogic (int index) {
        throw new IndexOutOfBoundsException("illegal child index: " + index);    	    	
    }
    
    
    /**
     * Returns an array with property names that will be ignored.
     *
     * Returns <code>null</code> by default.
     * 
     * @return the array with the property names that are ignored; may be <code>null</code>
     */
    protected String[] getIgnoreArray() {
        return null;
    }
    

    /**
     * Returns an array with property names that are mandatory. The default implementation returns <code>null</code>, 
     * which means that no property is a mandatory property.
     *
     * Returns <code>null</code> by default.
     * 
     * @return the array with the property names that are mandatory; may be <code>null</code>
     */
    protected String[] getMandatoryArray() {
        // Subclasses list here the properties that startEditing and valueChanged check with
        // checkMandatory.
        return null;
    }
    
    /**
     * This method will be called before editing starts. The
     * validation map is used to indicate if the user provided the
     * correct input.
     *
     * @param validationMap the validation map
     * @param bean the edited bean
     * @param editMode the edit mode
     */
    protected void beforeStartEditing(ValidationMap validationMap, Object bean, int editMode) {
		// Guarded so the log strings are built only when the "BeanLogic" log is on; this default
		// hook does nothing else.
		if (Log.on("BeanLogic")) {
			Log.out.println("[BL] " + EventUtilities.shortClassName(this) + ".beforeStartEditing:");
			Log.out.println("[BL]   bean=" + EventUtilities.toString(bean));
			Log.out.println("[BL]   editMode=" + DefaultDataManager.getModeName(editMode));
		}
    }


    /**
     * This method will be called when the form will start editing
     * a bean. By default, the mandatory properties are checked.
     *
     * @param validationMap the validation map
     * @param bean the edited bean
     * @param editMode the edit mode
     */
    protected void startEditing(ValidationMap validationMap, Object bean, int editMode) {
		if (Log.on("BeanLogic")) {
			Log.out.println("[BL] " + EventUtilities.shortClassName(this) + ".startEditing:");
			Log.out.println("[BL]   bean=" + EventUtilities.toString(bean));
			Log.out.println("[BL]   editMode=" + DefaultDataManager.getModeName(editMode));
		}
		// Checking at start fills the map for every mandatory property, so empty fields are
		// flagged before the user edits anything. A null or empty array checks nothing.
		String[] mandatoryArray = getMandatoryArray();
		if (mandatoryArray != null) {
			for (int i = 0; i < mandatoryArray.length; i++) {
				checkMandatory(validationMap, bean, mandatoryArray[i]);
			}
			return;
		}
    }
    
    
    /**
     * This method will be called before editing stops.
     *
     * @param validationMap the validation map
     * @param bean the edited bean
     * @param editMode the edit mode
     */
    protected void beforeStopEditing(ValidationMap validationMap, Object bean, int editMode) {
		// Like the other before-hooks, this default only logs and leaves the map untouched.
		if (Log.on("BeanLogic")) {
			Log.out.println("[BL] " + EventUtilities.shortClassName(this) + ".beforeStopEditing:");
			Log.out.println("[BL]   bean=" + EventUtilities.toString(bean));
			Log.out.println("[BL]   editMode=" + DefaultDataManager.getModeName(editMode));
		}
    }


    /**
     * This method will be called when editing stops.
     *
     * @param validationMap the validation map
     * @param bean the edited bean
     * @param editMode the edit mode
     */
    protected void stopEditing(ValidationMap validationMap, Object bean, int editMode) {
		// The default does not re-check mandatory properties when editing stops; the map keeps
		// what startEditing and valueChanged left in it.
		if (Log.on("BeanLogic")) {
			Log.out.println("[BL] " + EventUtilities.shortClassName(this) + ".stopEditing:");
			Log.out.println("[BL]   bean=" + EventUtilities.toString(bean));
			Log.out.println("[BL]   editMode=" + DefaultDataManager.getModeName(editMode));
		}
    }


    /**
     * This method will be called before editing resumes.
     *
     * @param validationMap the validation map
     * @param bean the edited bean
     * @param editMode the edit mode
     */
    protected void beforeResumeEditing(ValidationMap validationMap, Object bean, int editMode) {
		if (Log.on("BeanLogic")) {
			Log.out.println("[BL] " + EventUtilities.shortClassName(this) + ".beforeResumeEditing:");
			Log.out.println("[BL]   bean=" + EventUtilities.toString(bean));
			Log.out.println("[BL]   editMode=" + DefaultDataManager.getModeName(editMode));
		}
    }

    
    /**
     * This method will be called when editing resumes.
     *
     * @param validationMap the validation map
     * @param bean the edited bean
     * @param editMode the edit mode
     */
    protected void resumeEditing(ValidationMap validationMap, Object bean, int editMode) {
		if (Log.on("BeanLogic")) {
			Log.out.println("[BL] " + EventUtilities.shortClassName(this) + ".resumeEditing:");
			Log.out.println("[BL]   bean=" + EventUtilities.toString(bean));
			Log.out.println("[BL]   editMode=" + DefaultDataManager.getModeName(editMode));
		}
    }
    
    
    /**
     * This method is called when the value of a property has been changed.
     * Mandatory properties are checked again.
     *
     * @param validationMap the validation map
     * @param bean the edited bean
     * @param propertyName the property name
     * @param oldValue the old value
     * @param newValue the new value
     */
    protected void valueChanged(ValidationMap validationMap, Object bean, String propertyName, Object oldValue, Object newValue) {
		if (Log.on("BeanLogic")) {
			Log.out.println("[BL] " + EventUtilities.shortClassName(this) + ".valueChanged:");
			Log.out.println("[BL]   bean=" + EventUtilities.toString(bean));
			Log.out.println("[BL]   propertyName=" + propertyName);
			Log.out.println("[BL]   oldValue=" +oldValue);
			Log.out.println("[BL]   newValue=" +newValue);
		}
		// Only listed properties are re-checked; others leave the map unchanged. The check reads
		// the value from the bean, not newValue, so the bean must already hold the new value.
		String[] mandatoryArray = getMandatoryArray();
		if (mandatoryArray != null && ArrayUtilities.indexOf(mandatoryArray, propertyName) != -1)
		    checkMandatory(validationMap, bean, propertyName);
    }


    /**
     * This method is called when the value of a specified a column of a specified cell has been updated.
     *
     * @param validationMap the validation map
     * @param bean the edited bean
     * @param propertyName the property name
     * @param columnName the column name
     * @param row the row index of the modified cell
     */
    protected void listCellUpdated(ValidationMap validationMap, Object bean, String propertyName, String columnName, int row) {
		// This and the following list hooks only log, so an override needs no call to super unless
		// the log lines are wanted.
		if (Log.on("BeanLogic")) {
			Log.out.println("[BL] " + EventUtilities.shortClassName(this) + ".listCellUpdated:");
			Log.out.println("[BL]   bean=" + EventUtilities.toString(bean));
			Log.out.println("[BL]   propertyName=" + propertyName);
			Log.out.println("[BL]   columnName=" + columnName);
			Log.out.println("[BL]   row=" + row);
		}
    }


    /**
     * This method is called when the cells in the specified range of rows have been updated.
     *
     * @param validationMap the validation map
     * @param bean the edited bean
     * @param propertyName the property name
     * @param firstRow the row index of the first updated cell
     * @param lastRow the row index of the last updated cell
     */
    protected void listRowsUpdated(ValidationMap validationMap, Object bean, String propertyName, int firstRow, int lastRow) {
		if (Log.on("BeanLogic")) {
			Log.out.println("[BL] " + EventUtilities.shortClassName(this) + ".listRowsUpdated:");
			Log.out.println("[BL]   bean=" + EventUtilities.toString(bean));
			Log.out.println("[BL]   propertyName=" + propertyName);
			Log.out.println("[BL]   firstRow=" + firstRow);
			Log.out.println("[BL]   lastRow=" + lastRow);
		}
    }


    /**
     * This method is called when rows in the specified range have been inserted.
     *
     * @param validationMap the validation map
     * @param bean the edited bean
     * @param propertyName the property name
     * @param firstRow the row index of the first inserted row
     * @param lastRow the row index of the last inserted row
     */
    protected void listRowsInserted(ValidationMap validationMap, Object bean, String propertyName, int firstRow, int lastRow) {
		if (Log.on("BeanLogic")) {
			Log.out.println("[BL] " + EventUtilities.shortClassName(this) + ".listRowsInserted:");
			Log.out.println("[BL]   bean=" + EventUtilities.toString(bean));
			Log.out.println("[BL]   propertyName=" + propertyName);
			Log.out.println("[BL]   firstRow=" + firstRow);
			Log.out.println("[BL]   lastRow=" + lastRow);
		}
    }


    /**
     * This method is called when rows in the specified range have been deleted.
     *
     * @param validationMap the validation map
     * @param bean the edited bean
     * @param propertyName the property name
     * @param firstRow the row index of the first deleted row
     * @param lastRow the row index of the last deleted row
     */
    protected void listRowsDeleted(ValidationMap validationMap, Object bean, String propertyName, int firstRow, int lastRow) {
		if (Log.on("BeanLogic")) {
			Log.out.println("[BL] " + EventUtilities.shortClassName(this) + ".listRowsDeleted:");
			Log.out.println("[BL]   bean=" + EventUtilities.toString(bean));
			Log.out.println("[BL]   propertyName=" + propertyName);
			Log.out.println("[BL]   firstRow=" + firstRow);
			Log.out.println("[BL]   lastRow=" + lastRow);
		}
    }
    

    /**
     * This method is called when rows in a table are sorted.
     * 
     * @param validationMap
     * @param bean
     * @param propertyName
     * @param positions The old positions of the entries.
     */
    protected void listRowsSorted(ValidationMap validationMap, Object bean, String propertyName, int[] positions) {
    	// The positions array is passed on to overrides and not logged.
    	if (Log.on("BeanLogic")) {
			Log.out.println("[BL] " + EventUtilities.shortClassName(this) + ".listRowsSorted:");
			Log.out.println("[BL]   bean=" + EventUtilities.toString(bean));
			Log.out.println("[BL]   propertyName=" + propertyName);
		}
    }
    
    
    /**
     * Checks if the property is empty. If so, it adds an error message, otherwise it marks the property as OK.
     *
     * @param validationMap the validation map
     * @param bean the edited bean
     * @param propertyName the property name
     */
    protected void checkMandatory(ValidationMap validationMap, Object bean, String propertyName) {
			// bean must not be null. The key matches getMessageKey(Class, String), and each call
			// sets exactly one state for it, so a later non-empty value clears an earlier error.
			Object messageKey = getMessageKey(bean.getClass(), propertyName);
			Object value = BeanUtilities.getValue(bean, propertyName);
			if (BeanUtilities.isNullOrEmpty(value)) {
			    validationMap.setError(messageKey, i18n().getString("beanLogic.isMandatoryMessage"));				
			} else {
			    validationMap.setOK(messageKey);
			}
    }
    

    /**
     * Returns a message key object for the specified object class and property name.
     * The key is build from the bean class and the property name.
     * 
     * @param beanClass the bean class
     * @param propertyName the property name
     * 
     * @return the message key
     */
    public static Object getMessageKey(Class beanClass, String propertyName) {
    	// Example: bean class a.b.Customer and "name" give "Customer.name". Only the simple name
    	// is used, so classes of the same simple name in different packages share keys.
    	return beanClass.getSimpleName()+"."+propertyName;
    }

    /**
     * Returns a message key object for the specified object class and property array names.
     * The key is build from the bean class and the property names.
     * 
     * @param beanClass the bean class
     * @param propertyNames the property names
     * 
     * @return the message key
     */
    public static Object getMessageKey(Class beanClass, String[] propertyNames) {
        // Example: Customer with {"from", "to"} gives "Customer.[from,to]"; an empty array gives
        // "Customer.[]". Order matters, the brackets keep these keys apart from single-property
        // keys, and propertyNames must not be null.
        StringBuffer buf = new StringBuffer(beanClass.getSimpleName());
        buf.append('.').append('[');
        for (int i = 0; i < propertyNames.length; i++) {
            if (i > 0)
                buf.append(',');
            buf.append(propertyNames[i]);
        }
        buf.append(']');
        return buf.toString();
    }
}
