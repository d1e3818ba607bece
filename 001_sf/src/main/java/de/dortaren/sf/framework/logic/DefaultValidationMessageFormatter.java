package de.dortaren.sf.framework.logic;

import com.jgoodies.validation.Severity;

import de.dortaren.sf.framework.goodies.DefaultValidationMessage;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.util.StringUtilities;

/**
 * The default implementation of the DefaultValidationMessage.Formatter interface.
 * It is typically constructed with an i18n ResourceProvider, that
 * is used to find resource keys of the form "beanName.propertyNameLabel".
 * A message key of the form "BeanName.propertyName" is formatted as the
 * property label, followed by ": " and the message text. A key of the form
 * "BeanName.[propertyA,propertyB]" yields the labels separated by "/".
 */
public class DefaultValidationMessageFormatter implements DefaultValidationMessage.Formatter {
	/**
	 * Stores the i18n resource provider.
	 */
	private ResourceProvider i18n;
	
	/**
	 * Constructs a ValidationMessageFormatter with an i18n resource provider.
	 * The i18n resource provider must not be null.
	 */
	public DefaultValidationMessageFormatter(ResourceProvider i18n) {
		if(i18n==null) {
			throw new NullPointerException("i18n must not be null"); // NOI18N
		}
		this.i18n = i18n;
	}
	
	/**
	 * Returns the formatted text for a key, text and severity.
	 */
	public String formattedText(Object key, String text, Severity severity) {
		// The key must contain '.', otherwise substring(0, -1) throws. For example,
		// "BookingBean.[date,hotel]" looks up "bookingBean.dateLabel" and "bookingBean.hotelLabel"
		// and yields "<date label>/<hotel label>: text".
		String keyString = key.toString();
		int index = keyString.indexOf('.');
		String prefix = StringUtilities.decapitalize(keyString.substring(0,index));
		String suffix = keyString.substring(index+1);
		StringBuffer buf = new StringBuffer();
		int start;
		int end = suffix.length()-1;
		// A bracketed list needs at least two characters; any other suffix is treated as a single
		// property name.
		if(end>0 && suffix.charAt(0)=='[' && suffix.charAt(end)==']') {
			for(start=1; ; ) {
				if(start>1) {
					buf.append("/");
				}
				// Each comma ends one name, and the last name runs up to the closing bracket.
				if((index=suffix.indexOf(',', start))!=-1) {
					buf.append(i18n.getString(prefix+"."+
							suffix.substring(start, index)+"Label"));
					start = index+1;
				} else {
					buf.append(i18n.getString(prefix+"."+
							suffix.substring(start, end)+"Label"));
					break;
				}
			}
		} else {
			buf.append(i18n.getString(prefix+"."+
					suffix+"Label"));
		}
		buf.append(": ");
		buf.append(text);
		return buf.toString();
	}
}
