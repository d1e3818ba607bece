/*
 * Works out the character length and the format pattern of a DB2 timestamp literal for a given
 * fractional-seconds scale.
 */
package de.dortaren.sf.generator;

public class DB2Utils {

	private DB2Utils() {
		// prevent instantiation
	}

	public static int getTimestampLiteralSize(int scale) {
		// For example, scale 3 gives 19 + 1 + 3 = 23, and scale 0 or less gives 19.
		return 19 /* yyyy-mm-dd hh:mm:ss */ + (scale > 0 ? (1 /* . */ + scale) : 0);
	}

	public static String getTimestampFormat(int scale) {
		String s = "YYYY-MM-DD hh:mm:ss";
		if (scale > 0) {
			// The fraction text is 13 characters, so only scales from 0 to 12 fit.
			s = s + ".ffffffffffff".substring(0, 1 /* . */ + scale);
		}
		return s;
	}

	public static void main(String[] args) {
		for (int s = 0; s <= 12; ++s) {
			System.out.println(
				"TIMESTAMP(" + s + ")" +
				'\t' + getTimestampLiteralSize(s) +
				'\t' + getTimestampFormat(s)
			);
		}
	}

}
