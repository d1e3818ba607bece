package de.dortaren.sf.framework.goodies;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationMessage;
import com.jgoodies.validation.ValidationResult;

import java.util.Iterator;

/**
 * A helper class with support to create and add validation messages to a
 * {@link ValidationResult}. It provides methods for message creation and
 * support to merge and add results of sub validations, also together with an indexed sub
 * validation for tables and lists.
 * 
 *
 */
public class DefaultValidationSupport {

    /**
     * getResult() hands out this same object, so messages added later are visible to earlier
     * callers.
     */
    private final ValidationResult result;


    // Instance Creation ****************************************************

    /**
     * Constructs of a DefaultValidationSupport class with an initially empty
     * validation result.
     */
    public DefaultValidationSupport() {
        this(new ValidationResult());
    }


    /**
     * Constructs of a DefaultValidationSupport with the given (non-null)
     * validation result.
     *
     * @param result the message collection, must not be null
     *
     * @throws NullPointerException if result is null
     */
    public DefaultValidationSupport(ValidationResult result) {
        if (result == null)
            throw new NullPointerException("result must not be null");
        this.result = result;
    }


    // Actions **************************************************************

    /**
     * Adds a new validation message with the given key, with the given (non-null) text
     * and severity to the underlying result.
     * The severity must be {@link Severity#WARNING} or {@link Severity#ERROR}.
     * 
     * @param key the message key
     * @param text the message text (required)
     * @param severity the message severity
     */
    public void add(Object key, String text, Severity severity) {
        // The message constructor throws on a null key or text, or on a severity other than
        // WARNING or ERROR. Nothing is added in that case.
        result.add(new DefaultValidationMessage(key, text, severity));
    }


    /**
     * Adds a new warning message. The given (non-null) key and text are
     * used for the message's key and text; the severity is {@link Severity#WARNING}.
     *
     * @param key  for the message
     * @param text the message text
     */
    public void addWarning(Object key, String text) {
        add(key, text, Severity.WARNING);
    }


    /**
     * Adds a new error message. The given (non-null) key and text are
     * used for the message's key and text; the severity is {@link Severity#ERROR}.
     *
     * @param key  for the message
     * @param text the message text
     */
    public void addError(Object key, String text) {
        add(key, text, Severity.ERROR);
    }


    /**
     * Adds all included messages of the specified sub result
     * to this validation result. The sub result is not modified.<p>
     * Adds nothing if the sub result is null or is an empty <code>ValidationResult</code>.
     * 
     * @param subResult the sub result
     */
    public void addResult(ValidationResult subResult) {
        // A null subResult is tolerated here, unlike the result passed to the constructor.
        if (subResult == null || subResult.isEmpty())
            return;
        result.addAllFrom(subResult);
    }

    /**
     * Adds all included messages of the given sub result, indexed with 
     * the classname, fieldname and an additional index.
     * Is intended to structure sub validations of row's of a table or list.
     * <p>
     * The sub result is not modified, is ignored if null or an empty <code>ValidationResult</code>.
     * 
     * @param className classname of the object which triggers the validation
     * @param propertyName name of the mapped property, or subset of tags to explain the key
     * @param index the additional index to explain the key
     * @param subResult the sub result
     */
    public void addResult(String className, String propertyName, int index, ValidationResult subResult) {
        if (subResult == null || subResult.isEmpty())
            return;
        // Each message is wrapped on its own and added in the sub result's order. The sub result
        // itself is only read.
        Iterator<ValidationMessage> iter = subResult.getMessages().iterator();
        while(iter.hasNext()) {
            ValidationMessage message = iter.next();
        	result.add(new IndexedValidationMessage(className, propertyName, index, message));
        }
    }
    

    /**
     * Returns the underlying result.
     *
     * @return the result
     */
    public ValidationResult getResult() {
        return result;
    }
}
