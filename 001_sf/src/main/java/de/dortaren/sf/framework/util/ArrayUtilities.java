package de.dortaren.sf.framework.util;

import java.util.Arrays;
import java.util.Objects;

/**
 * Static helpers for object arrays: null-safe search, comparison, mapping and concatenation.
 */
public final class ArrayUtilities
{
	/** An empty array, shared by all callers. */
	public static final Object[] EMPTY_ARRAY = new Object[0];

	private ArrayUtilities()
	{
	}

	/** Returns the first index whose element equals the given one (null included), else -1. */
	public static int indexOf(Object[] array, Object element)
	{
		for(int i = 0; i < array.length; i++)
		{
			if(Objects.equals(array[i], element))
			{
				return i;
			}
		}
		return -1;
	}

	/** Null-safe equality; arrays are compared element by element. */
	public static boolean equals(Object a, Object b)
	{
		return Objects.deepEquals(a, b);
	}

	/** Returns the value of toValues at the index of fromValue in fromValues, or null if absent. */
	public static Object mappingOf(Object[] fromValues, Object[] toValues, Object fromValue)
	{
		int index = indexOf(fromValues, fromValue);
		return index == -1 ? null : toValues[index];
	}

	/** Returns the elements as text, e.g. "[a, b]". */
	public static String toString(Object[] array)
	{
		return Arrays.deepToString(array);
	}

	/** Returns a new array holding the elements of a followed by those of b. */
	public static <T> T[] augment(T[] a, T[] b)
	{
		T[] result = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}
}
