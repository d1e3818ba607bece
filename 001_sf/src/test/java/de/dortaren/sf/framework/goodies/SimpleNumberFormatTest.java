/*
 * Checks that SimpleNumberFormat's locale factories format and parse numbers with each locale's
 * separators, currency sign and percent sign, and that parsing text with no number in it fails.
 */
package de.dortaren.sf.framework.goodies;

import static org.junit.Assert.*;

import java.text.ParseException;
import java.util.Locale;

import org.junit.Test;

public class SimpleNumberFormatTest
{
	/** Number, integer, currency and percent formats print and parse with the patterns of the locale. */
	@Test
	public void printsAndParsesPerLocale() throws Exception
	{
		assertEquals("-1,234.5", SimpleNumberFormat.getNumberInstance(Locale.US).format(-1234.5));
		// parseObject returns an Object, so the result is cast to Number and compared with delta
		// 0, which means it must match exactly.
		assertEquals(-1234.5, ((Number) SimpleNumberFormat.getNumberInstance(Locale.US).parseObject("-1,234.5")).doubleValue(), 0);
		assertEquals("-1.234,5", SimpleNumberFormat.getNumberInstance(Locale.GERMANY).format(-1234.5));
		assertEquals(-1234.5, ((Number) SimpleNumberFormat.getNumberInstance(Locale.GERMANY).parseObject("-1.234,5")).doubleValue(), 0);
		assertEquals("1.234.567", SimpleNumberFormat.getIntegerInstance(Locale.GERMANY).format(1234567));
		assertEquals("$1,234.50", SimpleNumberFormat.getCurrencyInstance(Locale.US).format(1234.5));
		assertEquals("25%", SimpleNumberFormat.getPercentInstance(Locale.US).format(0.25));
		// Parsing the percent form scales back down: "25%" yields 0.25, the inverse of formatting
		// 0.25 as "25%".
		assertEquals(0.25, ((Number) SimpleNumberFormat.getPercentInstance(Locale.US).parseObject("25%")).doubleValue(), 0);
	}

	/**
	 * The test passes only if parseObject throws a ParseException for "abc".
	 */
	@Test(expected = ParseException.class)
	public void refusesText() throws Exception
	{
		SimpleNumberFormat.getNumberInstance(Locale.US).parseObject("abc");
	}
}
