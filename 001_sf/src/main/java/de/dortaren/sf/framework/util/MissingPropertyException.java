package de.dortaren.sf.framework.util;

/**
 * Thrown when a mandatory property is missing.
 */
public class MissingPropertyException extends IllegalArgumentException
{
	private static final long serialVersionUID = 1L;

	private final String key;

	/** Creates a new exception for the missing property key. */
	public MissingPropertyException(String message, String key)
	{
		super(message);
		this.key = key;
	}

	/** Returns the key of the missing property. */
	public String getKey()
	{
		return key;
	}
}
