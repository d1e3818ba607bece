package de.dortaren.sf.framework.goodies;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Provides configurable formats for edit and display of dates, times, and numbers.
 * 
 *
 */
public class DefaultFormats {

	/** Hides the constructor that would instantiate this class. */
	private DefaultFormats() {
	}
	
	/**
	 * Returns a SimpleNumberFormat that maps input of integer values to display of byte values. 
	 * @return a byte value format
	 */
	public static SimpleNumberFormat getByteInstance() {
	    // The limit counts digits, not magnitude. Three digits allow input up to 999.
	    SimpleNumberFormat format = SimpleNumberFormat.getIntegerInstance();
	    format.setMaximumIntegerDigits(3);         // Only accept 3 digits.
	    return format;
	}

	/**
	 * Returns a SimpleNumberFormat that maps input of integer values to display of short values.
	 * @return a short value format
	 */
	public static SimpleNumberFormat getShortInstance() {
	    SimpleNumberFormat format = SimpleNumberFormat.getIntegerInstance();
	    // Five digits allow up to 99999. 32767 is the largest five-digit value a short holds.
	    format.setMaximumIntegerDigits(5);         // Only accept 5 digits.
	    return format;
	}

	
	/**
	 * Returns a SimpleNumberFormat that maps input of integer values to display of integer values.
	 * @return a integer value format
	 */
	public static SimpleNumberFormat getIntegerInstance() {
	    SimpleNumberFormat format = SimpleNumberFormat.getIntegerInstance();
	    // Ten digits match the length of 2147483647.
	    format.setMaximumIntegerDigits(10);         // Only accept 10 digits.
	    return format;
	}

	/**
	 * Returns a SimpleNumberFormat that maps input of integer values to display of long values.
	 * @return a long value format
	 */
	public static SimpleNumberFormat getLongInstance() {
	    SimpleNumberFormat format = SimpleNumberFormat.getIntegerInstance();
	    // Nineteen digits match the length of 9223372036854775807.
	    format.setMaximumIntegerDigits(19);         // Only accept 19 digits.
	    return format;
	}


	
	
	/**
	 * The defaults use the default locale at class initialization, with a two-digit year widened
	 * by substitute. A later change of the default locale does not affect them.
	 */
	private static DateFormat dateEditFormat =
            substitute(DateFormat.getDateInstance(DateFormat.SHORT));
    private static DateFormat dateDisplayFormat =
            substitute(DateFormat.getDateInstance());



    /**
     * Sets the default date edit format. This will not update the formats
     * that have already been created.
     *
     * @param format a DateFormat instance
     * @throws NullPointerException if format is null
     */
    public static void setDateEditFormat(DateFormat format) {
        if (format == null)
            throw new NullPointerException("format must not be null");
        dateEditFormat = format;
    }


    /**
     * Returns the default date edit format.
     *
     * @return the default edit format for dates
     * @see #setDateEditFormat(DateFormat)
     */
    public static DateFormat getDateEditFormat() {
        // Returns the shared instance, not a copy. Changing it alters what every later
        // getDateEditInstance() clone starts from.
        return dateEditFormat;
    }


    /**
     * Returns a date edit instance. Use this instance for edit mode and
     * parse/format operations. The returned instance is a clone of
     * the default edit format.
     *
     * @return a date edit instance
     * @see #getDateDisplayInstance()
     */
    public static DateFormat getDateEditInstance() {
        // Each caller gets its own clone because DateFormat instances keep mutable parse state and
        // are not thread-safe.
        return (DateFormat) dateEditFormat.clone();
    }


    /**
     * Sets the default date display format. This will not update the formats
     * that have already been created.
     *
     * @param format a DateFormat instance
     * @throws NullPointerException if format is null
     */
    public static void setDateDisplayFormat(DateFormat format) {
        if (format == null)
            throw new NullPointerException("format must not be null");
        dateDisplayFormat = format;
    }


    /**
     * Returns the default date display format.
     *
     * @return the default display format for dates
     * @see #setDateDisplayFormat(DateFormat)
     */
    public static DateFormat getDateDisplayFormat() {
        return dateDisplayFormat;
    }


    /**
     * Returns a date display instance. Use this instance
     * for the non-edit mode. The returned instance is a clone of
     * the default display format.
     *
     * @return a date display instance
     * @see #getDateEditInstance()
     */
    public static DateFormat getDateDisplayInstance() {
        return (DateFormat) dateDisplayFormat.clone();
    }


    /**
     * Time formats are not passed through substitute because they have no year field.
     */
    private static DateFormat timeEditFormat =
            DateFormat.getTimeInstance(DateFormat.MEDIUM);
    private static DateFormat timeDisplayFormat =
            DateFormat.getTimeInstance();


    /**
     * Sets the default time edit format. This will not update the formats
     * that have already been created.
     *
     * @param format a DateFormat instance
     * @throws NullPointerException if format is null
     */
    public static void setTimeEditFormat(DateFormat format) {
        if (format == null)
            throw new NullPointerException("format must not be null");
        timeEditFormat = format;
    }


    /**
     * Returns the default time editFormat.
     *
     * @return the default edit format for times
     * @see #setTimeEditFormat(DateFormat)
     */
    public static DateFormat getTimeEditFormat() {
        return timeEditFormat;
    }


    /**
     * Returns a time edit instance. Use this instance for edit mode and
     * parse/format operations. The returned instance is a clone of
     * the default edit format.
     *
     * @return a time edit instance
     * @see #getTimeDisplayInstance()
     */
    public static DateFormat getTimeEditInstance() {
        return (DateFormat) timeEditFormat.clone();
    }


    /**
     * Sets the default time display format. This will not update the formats
     * that have already been created.
     *
     * @param format a DateFormat instance
     * @throws NullPointerException if format is null
     */
    public static void setTimeDisplayFormat(DateFormat format) {
        if (format == null)
            throw new NullPointerException("format must not be null");
        timeDisplayFormat = format;
    }


    /**
     * Returns the default time display format.
     *
     * @return the default display format for times
     * @see #setTimeDisplayFormat(DateFormat)
     */
    public static DateFormat getTimeDisplayFormat() {
        return timeDisplayFormat;
    }


    /**
     * Returns a time display instance. Use this instance
     * for the non-edit mode. The returned instance is a clone of
     * the default display format.
     *
     * @return a time display instance
     * @see #getTimeEditInstance()
     */
    public static DateFormat getTimeDisplayInstance() {
        return (DateFormat) timeDisplayFormat.clone();
    }


    /**
     * The edit format uses a SHORT date and a MEDIUM time, so seconds stay editable.
     */
    private static DateFormat dateTimeEditFormat =
            substitute(DateFormat.getDateTimeInstance(
                DateFormat.SHORT,
                DateFormat.MEDIUM));
    private static DateFormat dateTimeDisplayFormat =
            substitute(DateFormat.getDateTimeInstance());


    /**
     * Sets the default date/time edit format. This will not update the formats
     * that have already been created.
     *
     * @param format a DateFormat instance
     * @throws NullPointerException if format is null
     */
    public static void setDateTimeEditFormat(DateFormat format) {
        if (format == null)
            throw new NullPointerException("format must not be null");
        dateTimeEditFormat = format;
    }


    /**
     * Returns the default date/time edit format.
     *
     * @return the default edit format for dates and times
     * @see #setDateTimeEditFormat(DateFormat)
     */
    public static DateFormat getDateTimeEditFormat() {
        return dateTimeEditFormat;
    }


    /**
     * Returns a date/time edit instance. Use this instance for edit mode and
     * parse/format operations. The returned instance is a clone of
     * the default edit format.
     *
     * @return a date/time edit instance
     * @see #getDateTimeDisplayInstance()
     */
    public static DateFormat getDateTimeEditInstance() {
        return (DateFormat) dateTimeEditFormat.clone();
    }


    /**
     * Sets the default date/time display format. This will not update the formats
     * that have already been created.
     *
     * @param format a DateFormat instance
     * @throws NullPointerException if format is null
     */
    public static void setDateTimeDisplayFormat(DateFormat format) {
        if (format == null)
            throw new NullPointerException("format must not be null");
        dateTimeDisplayFormat = format;
    }


    /**
     * Returns the default date/time display format.
     *
     * @return the default display format for dates and times
     * @see #setDateTimeDisplayFormat(DateFormat)
     */
    public static DateFormat getDateTimeDisplayFormat() {
        return dateTimeDisplayFormat;
    }


    /**
     * Returns a date/time display instance. Use this instance
     * for the non-edit mode. The returned instance is a clone of
     * the default display format.
     *
     * @return a date/time display instance
     * @see #getDateTimeEditInstance()
     */
    public static DateFormat getDateTimeDisplayInstance() {
        return (DateFormat) dateTimeDisplayFormat.clone();
    }


    /**
     * Checks if the given date format pattern uses only two year digits.
     * If so, adds two further year digits to the pattern and creates
     * and returns a date format for the new pattern. Ensures that always
     * form four digit years are used.
     *
     * @param format the date format to process
     * @return a possibly converted <code>DateFormat</code>
     * @see java.text.SimpleDateFormat#toPattern()
     */
    private static DateFormat substitute(DateFormat format) {
        // Only a SimpleDateFormat exposes its pattern, so any other DateFormat is returned
        // unchanged.
        if (format instanceof SimpleDateFormat) {
            String pattern = ((SimpleDateFormat) format).toPattern();
            // Only the first "yy" is examined. For "dd.MM.yy", start=6 and end=8 equals the
            // length, which gives "dd.MM.yyyy". For "dd.MM.yyyy", the char at end is 'y', so the
            // pattern stays as it is.
            int start = pattern.indexOf("yy");
            if (start == -1) {
                return format;
            }
            int end = start + 2;
            if ((pattern.length() == end)
                    || (pattern.charAt(end) != 'y')) {
                // The new format is built from the pattern alone in the default locale. Settings
                // of the given format, such as its time zone or leniency, are not carried over.
                format = new SimpleDateFormat(pattern.substring(0, start)
                        + "yyyy"
                        + pattern.substring(end));
            }
        }
        return format;
    }


}
