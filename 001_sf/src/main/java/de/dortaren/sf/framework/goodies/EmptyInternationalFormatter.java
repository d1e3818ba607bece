package de.dortaren.sf.framework.goodies;

import com.jgoodies.binding.BindingUtils;

import java.text.Format;
import java.text.ParseException;

import javax.swing.text.InternationalFormatter;

/**
 * A formatter that maps an empty string to an empty value and vice versa.
 * An empty string is an instance of {@link String} with zero length
 * or blanks.
 * <p>
 * You can specify the value to which an empty string will be converted
 * by using the {@link #EmptyInternationalFormatter(Object)} constructor,
 * which is null by default.
 * 
 *
 */
public class EmptyInternationalFormatter extends InternationalFormatter {

	private final Object emptyValue;
	
	// Instance creation *****************************************************
	
	/**
	 * Constructs of an EmptyInternationalFormatter that uses <code>null</code> 
	 * as an empty value.
	 */
	public EmptyInternationalFormatter() {
		// this(null) resolves to the Format overload, the most specific match. So it runs
		// super(null) with a null empty value.
		this(null);
	}
	
	/**
	 * Constructs of an EmptyInternationalFormatter that uses the given
	 * empty value for conversions from empty strings to values.
	 * 
	 * @param emptyValue the empty value
	 */
	public EmptyInternationalFormatter(Object emptyValue) {
		// This constructor sets no Format on the formatter.
		this.emptyValue = emptyValue;
	}
	
	
	public EmptyInternationalFormatter(Format format) {
		this(format, null);
	}
	
    public EmptyInternationalFormatter(Format format, Object emptyValue) {
    	super(format);
        this.emptyValue = emptyValue;
    }

    
    // Overriding Superclass Behavior ****************************************
    
    @Override
    public Object stringToValue(String text) throws ParseException {
        // Blank means null, empty or whitespace-only. For example, "  " converts to emptyValue.
        return BindingUtils.isBlank(text) ? emptyValue : super.stringToValue(text);
    }


    @Override
    public String valueToString(Object value) throws ParseException {
        // The comparison handles null. With an emptyValue of 0, a value of 0 is displayed as an
        // empty field.
        return BindingUtils.equals(value, emptyValue) ? "" : super.valueToString(value);
    }

}
