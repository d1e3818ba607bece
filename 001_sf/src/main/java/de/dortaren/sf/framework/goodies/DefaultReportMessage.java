package de.dortaren.sf.framework.goodies;

import java.io.Serializable;

import javax.swing.Icon;

/**
 * A default implementation of the {@link ReportMessage} contract.<p>
 * A {@link ReportMessage} holds messages that can't be mapped to a single bean
 * property, for example a bean's report about its state or technical messages.
 * It contains a text (the message) and an icon (optional) that can be used e.g.
 * for visual representation like a popup text.
 * 
 *
 */
public class DefaultReportMessage implements ReportMessage, Serializable {

	/**
	 * Serialization also writes the icon, so it succeeds only if the icon object is serializable.
	 */
	private static final long serialVersionUID = 1320144270034960447L;
	
	
	private Icon icon;
	private String text;

	/**
	 * Constructs of a DefaultReportMessage with the given (non-null) text and its associated icon.
	 * 
	 * @param icon the icon representing the type and severity (optional)
	 * @param text the message text (required)
	 */
	public DefaultReportMessage(Icon icon, String text) {
		// text is required because equals and hashCode call methods on it. The icon may be null.
		if (text == null)
			throw new NullPointerException("text must not be null");
		this.icon = icon;
		this.text = text;
	}


	/**
	 * Returns the icon for this message.
	 * 
	 * @return the icon or null
	 */
	public Icon getIcon() {
		return icon;
	}
	
	/**
	 * Returns the text for this message.
	 * 
	 * @return the message text
	 */
	public String getText() {
		return text;
	}

	/**
	 * Tests this message and the other for equality. They are equal, if and only if
	 * they have equal text and equal icon (or are both null)
	 * 
	 * @param obj the object to be compared for equality with this message
	 * @return true if obj is equal to this message
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof DefaultReportMessage))
			return false;
		DefaultReportMessage msg = (DefaultReportMessage)obj;
		// Icon comparison delegates to the icon's own equals, and two null icons count as equal.
		if (
			text.equals(msg.text) 
			&& (icon == null ? msg.icon == null : icon.equals(msg.icon))
		)	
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
		// A null icon adds no term. This agrees with equals, where two messages with null icons
		// are equal.
		int result = 17;
		result = 37 * result + text.hashCode();
		if (icon != null)
			result = 37 * result + icon.hashCode();
		return result;
	}

	
	/**
	 * Returns a human-readable string representation of this message.
	 * 
	 * @return the string representation
	 */
	@Override
	public String toString() {
		return new StringBuilder("[icon=").append(icon).append(", text=").append(text).append("]").toString();
	}

	
}
