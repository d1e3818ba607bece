package de.dortaren.sf.framework.logic;

import com.jgoodies.validation.ValidationMessage;

import de.dortaren.sf.framework.goodies.IndexedValidationMessage;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.util.StringUtilities;

/**
 * The default implementation of an IndexedValidationMessage.Formatter interface.
 * It is typically constructed with an i18n ResourceProvider, that
 * is used to find resource keys of the form "beanName.propertyNameElement".
 * For example, in the German version these bundles might be:
 * BookingBean_de_DE.properties:
 *     ...
 *     bookingBean.bookingPositionsElement=Buchungsposition
 *     ...
 *
 * This formatter indexes the messages by prepending an index label to the formatted messages.
 */
public class IndexedValidationMessageFormatter implements IndexedValidationMessage.Formatter {
	/**
	 * Stores the i18n resource provider.
	 */
	private ResourceProvider i18n;

	/**
	 * Constructs a ValidationMessageFormatter with an i18n resource provider.
	 * The i18n resource provider must not be null.
	 */
	public IndexedValidationMessageFormatter(ResourceProvider i18n) {
		if(i18n==null) {
			throw new NullPointerException("i18n must not be null"); // NOI18N
		}
		this.i18n = i18n;
	}

	/**
	 * Returns the formatted text for a className, propertyName, index and message.
	 */
	public String formattedText(String className, String propertyName, int index, ValidationMessage message) {
		// For example, className "BookingBean", propertyName "bookingPositions" and index 2 give
		// the key "bookingBean.bookingPositionsElement" and the text "[<label> 2] " followed by
		// the message text.
		String prefix = StringUtilities.decapitalize(className);
		StringBuffer buf = new StringBuffer();
		buf.append("[");
		buf.append(i18n.getString(prefix + "." + propertyName + "Element"));
		buf.append(" ");
		// The index is printed as passed in; DefaultLogicManager's list nodes pass zero-based row
		// positions.
		buf.append(index);
		buf.append("] ");
		buf.append(message.formattedText());
		return buf.toString();
	}

}
