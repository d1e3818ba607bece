package de.dortaren.sf.framework.goodies;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationMessage;

import java.io.Serializable;

/**
 * An indexed version of a {@code ValidationMessage}
 * that provides a property name and an index to associate
 * a message with a position in a property list.
 * For example, if you have a {@code List} property that
 * holds {@code Person} beans, and two {@code Person}s - John Doe
 * and James Smith - have a different city than expected
 * (John's city property validates but James' city does not),
 * it's possible to indicate the particular position of the invalid
 * {@code Person}.
 * <p>
 * For example, if the {@code ValidationMessage} {@code msg}
 * has a formatted text of "Is not Yorkshire." and the target
 * {@code List} property is {@code persons} on class {@code ValidationResultModelTest},
 * then the formatted text generated without a formatter looks like this:
 *
 * <pre>
 *    new IndexedValidationMessage("d.p.v.e.ValidationResultModelTest", "persons", 1, msg)
 *        .formattedText()
 * --&gt; [2] Is not Yorkshire.
 * </pre>
 */
public class IndexedValidationMessage implements ValidationMessage, Serializable {

    /**
     * An interface that allows you to define a formatted text generator.
     * Used to create the messages shown to the user, typically
     * in the status bar or a ValidationResultView, for example.
     */
    public interface Formatter {

        /**
         * Formats the message text.
         *
         * @param validationPropertyClassName the class name used during validation
         * @param validationPropertyName	  the property name to validate
         * @param index							   the index of the validation property, counting starts with one
         * @param msg                         the message to format
         * @return the formatted String
         */
        String formattedText(String validationPropertyClassName,
                             String validationPropertyName,
                             int index, ValidationMessage msg);
    }

    /**
     * Static and shared by every instance, so setting it changes the formatted text of all
     * messages at once; null selects the built-in "[n] text" form.
     */
    private static Formatter formatter;

    /**
     * Sets the formatter used to generate the formatted text for
     * messages shown to the user. If {@code null} uses a simple formatter.
     *
     * @param formatter the formatter to use
     */
    public static void setFormatter(Formatter formatter) {
        IndexedValidationMessage.formatter = formatter;
    }

    /**
     * Returns the formatter used to generate the formatted text for
     * messages show to the user, or {@code null} if an internal
     * formatter is used.
     *
     * @return the formatter to use
     */
    public static Formatter getFormatter() {
        return formatter;
    }

    // Instance Fields ******************************************************

    private static final long serialVersionUID = 7095627807617466060L;

    private final String className;
    private final String propertyName;
    private final int index;
    private final ValidationMessage message;

    /**
     * Constructs an IndexedValidationMessage.
     *
     * @param className    the name of the class the validated property belongs to,
     *                     used for formatting
     * @param propertyName the name of the validated property
     * @param index	    the index into the list property, counting starts with 0
     * @param message      the message to associate with the index and property
     * @throws NullPointerException     if any argument is {@code null}
     * @throws IllegalArgumentException if the index is negative
     */
    public IndexedValidationMessage(String className,
                                    String propertyName,
                                    int index,
                                    ValidationMessage message) {
        // All four fields are checked here because equals, hashCode and formattedText dereference
        // them without further null checks.
        if (className == null)
            throw new NullPointerException("className must not be null");
        if (propertyName == null)
            throw new NullPointerException("propertyName must not be null");
        // The stored index is zero-based; formattedText always shows it one-based.
        if (index < 0)
            throw new IllegalArgumentException("index must not be negative");
        if (message == null)
            throw new NullPointerException("message must not be null");

        this.className = className;
        this.propertyName = propertyName;
        this.index = index;
        this.message = message;
    }

    // Accessors ************************************************************

    /**
     * Returns the name of the class the property belongs to, that is used for error reporting.
     *
     * @return the property's class name
     */
    public final String className() {
        return className;
    }

    /**
     * Returns the name of the property to validate.
     *
     * @return the property name
     */
    public final String propertyName() {
        return propertyName;
    }

    /**
     * Returns the index of the property to validate. The list index.
     *
     * @return the property index
     */
    public final int index() {
        return index;
    }

    /**
     * Returns the undecorated message beyond the index, e.g. the
     * {@code ValidationMessage} that is decorated by this class.
     *
     * @return the undecorated message
     */
    public final ValidationMessage message() {
        return message;
    }

    /**
     * Returns the message key of the contained ValidationMessage.
     *
     * @return the message key
     */
    public Object key() {
        // Key and severity come only from the wrapped message, so the index and property name
        // never affect them.
        return message.key();
    }

    /**
     * Returns this message's severity.
     *
     * @return the message severity
     * @see com.jgoodies.validation.Severity
     */
    public Severity severity() {
        return message.severity();
    }

    /**
     * Returns this message's formatted text. Uses the formatter
     * returned by {@code getFormatter} if available. If a formatter
     * is set, the contained message is passed to {@code formattedText},
     * and that's it. Otherwise, prepends the index to the text of
     * the contained message.
     *
     * @return the message's formatted text
     */
    public String formattedText() {
        if (formatter != null) {
            // The formatter receives the one-based index, so index 0 is passed as 1.
            return formatter.formattedText(className, propertyName, index + 1, message);
        } else {
            // Example: index 1 with the text "Is not Yorkshire." gives "[2] Is not Yorkshire.".
            return "[" + (index + 1) + "] " + message.formattedText();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Subclass instances also pass this check and are compared by the four fields alone.
        if (!(obj instanceof IndexedValidationMessage)) {
            return false;
        }
        IndexedValidationMessage msg = (IndexedValidationMessage) obj;

        // Two messages are equal only if all four fields match, the same fields hashCode combines;
        // keep both in step.
        if (index == msg.index
                && className.equals(msg.className)
                && propertyName.equals(msg.propertyName)
                && message.equals(msg.message)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines the fields with the 17/37 scheme; the index is added as is, so messages
        // differing only by index differ in hash.
        int result = 17;
        result = 37 * result + className.hashCode();
        result = 37 * result + propertyName.hashCode();
        result = 37 * result + index;
        result = 37 * result + message.hashCode();

        return result;
    }

    @Override
    public String toString() {
        return "[className=" + className
                + ", propertyName=" + propertyName
                + ", index=" + index
                + ", message=" + message
                + "]";
    }

}
