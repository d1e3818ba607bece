package de.dortaren.sf.framework.goodies;

/**
 * TextCase is an enumeration consisting of ascending values for text case 
 * modification and efficiency. 
 * <p>
 * <code>TextCase.LOWER_CASE</code> specifies an all-lowercase mode ("TEST" becomes "test"). 
 * <code>TextCase.MIXED_CASE</code> specifies a mixed mode ("TesT" stays "TesT"). 
 * <code>TextCase.UPPER_CASE</code> specifies an all-uppercase mode ("test" becomes "TEST").
 * </p>
 * <p>
 *   <strong>See also:</strong><br>
 *     <code>de.dortaren.sf.framework.goodies.RestrictedDocument</code><br>
 * </p>
 * 
 * @see de.dortaren.sf.framework.goodies.RestrictedDocument
 */
public final class TextCase
{
	/** Specifies an all-uppercase mode ("test" becomes "TEST"). */
	public static final byte UPPER_CASE = 1;
	/** Specifies a mixed mode ("TesT" stays "TesT"). */
	public static final byte MIXED_CASE = 0;
  	/** Specifies an all-lowercase mode ("TEST" becomes "test"). */
	public static final byte LOWER_CASE = -1;
	
	/** 
	 * Returns a description of the specified text case.
	 * @param textCase a text case
	 * @return One of "LOWER_CASE", "MIXED_CASE", "UPPER_CASE", or "UNKNOWN_CASE(textCase)"
	 */
	public static String getName(byte textCase)
	{
		// Unknown values are reported rather than rejected, so this also works when describing
		// invalid input.
		switch(textCase)
		{
			case LOWER_CASE: return "LOWER_CASE";
			case MIXED_CASE: return "MIXED_CASE";
			case UPPER_CASE: return "UPPER_CASE";
			default: return "UNKNOWN_CASE(" + textCase + ")";
		}
	}

	/**
	 * Returns the specified text case if it is one of the defined values.
	 * @param textCase a text case
	 * @return textCase
	 * @exception IllegalArgumentException if textCase is not a defined value
	 */
	public static byte ensureValid(byte textCase)
	{
		// Only -1, 0 and 1 pass. Callers such as StringRenderer branch on the sign, so a positive
		// value means upper case and a negative value means lower case.
		switch(textCase)
		{
			case LOWER_CASE:
			case MIXED_CASE:
			case UPPER_CASE:
				return textCase;
			default:
				throw new IllegalArgumentException("textCase must be one of TextCase.UPPER_CASE, TextCase.MIXED_CASE, or TextCase.LOWER_CASE");
		}
	}
}
