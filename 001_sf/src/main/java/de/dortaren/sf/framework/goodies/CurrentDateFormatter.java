package de.dortaren.sf.framework.goodies;

import com.jgoodies.binding.formatter.EmptyDateFormatter;

import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.util.Date;

/**
 * A formatter that allows input of the current date by using a dot as input char. 
 */
public class CurrentDateFormatter extends EmptyDateFormatter 
{
	public CurrentDateFormatter() {
		super();
	}
	public CurrentDateFormatter(Date emptyValue) {
		super(emptyValue);
	}
	public CurrentDateFormatter(DateFormat format) {
		super(format);
	}
	public CurrentDateFormatter(DateFormat format, Date emptyValue) {
		super(format, emptyValue);
	}
	/**
	 * On input of a dot character ('.') return current date instead of formatting the dot
	 * input character.
	 */
	@Override
	public Object stringToValue(String text) throws ParseException
	{
		// Only the exact text "." is mapped. Input such as " ." or ".." goes to the normal parsing
		// below.
		if (".".equals(text)) {
			// map input character to current date (respecting the input mask)
			Format f = getFormat();
			// Formatting and then parsing again cuts the current time down to what the format
			// shows. With a date-only pattern, the time of day becomes midnight.
			return f.parseObject(f.format(new Date()));
		}
		return super.stringToValue(text);
	}	
}
