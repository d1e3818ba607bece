package de.dortaren.sf.framework.goodies;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationMessage;

import java.io.Serializable;

/**
 * A default implementation of the {@link ValidationMessage} interface.
 * Supports severities {@link Severity#WARNING} and {@link Severity#ERROR}.
 * Also supports formatting of messages.
 * 
 *
 */
public class DefaultValidationMessage implements ValidationMessage,
		Serializable {

	/**
	 * Represents a mechanism to format a warning or error message to be displayed.
	 */
	public interface Formatter {
		/**
		 * Formats a validation message.
		 * 
		 * @param key the key, must not be null
		 * @param text the explanatory text, must not be null
		 * @param severity the validation severity which must be {@link Severity#WARNING} or {@link Severity#ERROR}
		 * @return the formatted validation message
		 */
		String formattedText(Object key, String text, Severity severity);
	}

	/**
	 * A static field shared by every message. Setting it changes formattedText() of messages that
	 * already exist, and it is not serialized with them.
	 */
	private static Formatter formatter;

	/**
	 * Sets the formatter used by {@link #formattedText()} of all validation messages.
	 * 
	 * @param f the formatter used for all messages, or null for the default format
	 */
	public static void setFormatter(Formatter f) {
		formatter = f;
	}

	
	/**
	 * Returns the formatter used for all validation messages.
	 * 
	 * @return the formatter or null
	 */
	public static Formatter getFormatter() {
		return formatter;
	}

	private static final long serialVersionUID = 1969952379410346355L;

	private final Object key;
	private final String text;
	private final Severity severity;

	
	/**
	 * Constructs of a new DefaultValidationMessage with the given (non-null) key, text and severity.
	 * The severity must be {@link Severity#WARNING} or {@link Severity#ERROR}.
	 * 
	 * @param key the key to map this message to (required)
	 * @param text the message text (required)
	 * @param severity the severity - must be {@link Severity#WARNING} or {@link Severity#ERROR}
	 */
	public DefaultValidationMessage(Object key, String text, Severity severity) {
		if (key == null)
			throw new NullPointerException("key must not be null");
		if (text == null)
			throw new NullPointerException("text must not be null");
		// Any other severity, including null, is rejected. equals and hashCode rely on key, text
		// and severity all being non-null.
		if (severity != Severity.WARNING && severity != Severity.ERROR)
			throw new IllegalArgumentException("severity must be Severity.WARNING or Severity.ERROR");
		this.key = key;
		this.text = text;
		this.severity = severity;
	}

	/**
	 * Returns the key this message can be mapped to.
	 * 
	 * @return the key
	 */
	public final Object key() {
		return key;
	}

	/**
	 * Returns the message text.
	 * 
	 * @return the message's text
	 */
	public final String text() {
		return text;
	}

	/**
	 * Returns the message's severity - {@link Severity#WARNING} or {@link Severity#ERROR}.
	 * 
	 * @return the message's severity
	 */
	public final Severity severity() {
		return severity;
	}

	/**
	 * Returns the formatted text using the registered formatter. If no formatter is set,
	 * returns the key and the text separated by ": ". To associate a formatter use 
	 * the static method {@link #setFormatter(Formatter)}.
	 * 
	 * @return the formatted validation message
	 */
	public String formattedText() {
		// Without a formatter, key "name" and text "required" give "name: required".
		if (formatter != null)
			return formatter.formattedText(key, text, severity);
		else
			return key + ": " + text;
	}
	
	
	/**
	 * Tests this message and the other for equality. They are equal, if and only if
	 * they have equal key, text and severity.
	 * 
	 * @param obj the object to be compared for equality with this message
	 * @return true if obj is equal to this message
	 */

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		// instanceof also admits subclasses, which then compare by these three fields only.
		if (!(obj instanceof DefaultValidationMessage))
			return false;
		DefaultValidationMessage msg = (DefaultValidationMessage) obj;
		// Severity is compared by identity, because only the WARNING and ERROR constants can be
		// stored.
		if (severity == msg.severity && key.equals(msg.key)
				&& text.equals(msg.text))
			return true;
		return false;
	}

	/**
	 * Returns a hash code for this message.
	 * 
	 * @return a hash code
	 */

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal messages hash alike.
		int result = 17;
		result = 37 * result + key.hashCode();
		result = 37 * result + text.hashCode();
		result = 37 * result + severity.hashCode();
		return result;
	}

	/**
	 * Returns a human-readable text representation of this message.
	 * 
	 * @return the string representation of this message
	 */

	@Override
	public String toString() {
		return new StringBuilder("[key=").append(key).append(", text=")
				.append(text).append(", severity=").append(severity)
				.append("]").toString();
	}
}
