package de.dortaren.sf.framework.util;

/**
 * Exception class to wrap other throwables in a runtime exception.
 */
public class ForwardedThrowable extends RuntimeException
{
	private static final long serialVersionUID = -7653006912962058632L;
	
	/** Creates a new forwarded throwable. */
	public ForwardedThrowable(Throwable cause)
	{
		// Unchecked, so checked throwables can pass through methods declaring none; getCause()
		// returns the original.
		super(cause);
	}
}
