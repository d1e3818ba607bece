package de.dortaren.sf.generator;

/**
 * Informix DATETIME and INTERVAL qualifiers, as the driver delivers them in COLUMN_SIZE:
 * length * 256 + start unit * 16 + end unit. The units are YEAR 0, MONTH 2, DAY 4, HOUR 6,
 * MINUTE 8, SECOND 10 and FRACTION(n) 10 + n; the length counts the digits. For example, 4879
 * (0x130F) is YEAR TO FRACTION(5) with 19 digits.
 */
public class InformixUtils {

	/** IfxTypes.IFX_TYPE_DATETIME */
	private static final int DATETIME = 10;

	/** IfxTypes.IFX_TYPE_INTERVAL */
	private static final int INTERVAL = 14;

	private static final int SECOND = 10;

	private static final String[] UNIT_NAMES = { "YEAR", "MONTH", "DAY", "HOUR", "MINUTE", "SECOND" };

	private static final char[] UNIT_LETTERS = { 'Y', 'M', 'D', 'h', 'm', 's' };

	/** The separator before each unit. */
	private static final char[] UNIT_SEPARATORS = { ' ', '-', '-', ' ', ':', ':' };

	private InformixUtils() {
		// prevent instantiation
	}

	public static int getDatetimeStartUnit(int qualifier) {
		return (qualifier >> 4) & 0xF;
	}

	public static int getDatetimeEndUnit(int qualifier) {
		return qualifier & 0xF;
	}

	/**
	 * For example, YEAR TO FRACTION(3) gives "YYYY-MM-DD hh:mm:ss.fff".
	 */
	public static String getDatetimeFormat(int qualifier) {
		int start = getDatetimeStartUnit(qualifier);
		return getFormat(start, getDatetimeEndUnit(qualifier), start == 0 ? 4 : 2);
	}

	public static int getDatetimeLiteralSize(int qualifier) {
		return getDatetimeFormat(qualifier).length();
	}

	/**
	 * For example, DAY(3) TO SECOND gives "-DDD hh:mm:ss".
	 */
	public static String getIntervalFormat(int qualifier) {
		return "-" + getFormat(getDatetimeStartUnit(qualifier), getDatetimeEndUnit(qualifier), getIntervalPrecision(qualifier));
	}

	/**
	 * The sign is counted.
	 */
	public static int getIntervalLiteralSize(int qualifier) {
		return getIntervalFormat(qualifier).length();
	}

	/**
	 * For example, "DATETIME YEAR TO FRACTION(5)" or "INTERVAL DAY(3) TO SECOND".
	 */
	public static String getIfxTypeName(int ifxType, short qualifier) {
		int start = getDatetimeStartUnit(qualifier);
		int end = getDatetimeEndUnit(qualifier);
		String s;
		if (ifxType == DATETIME) {
			s = "DATETIME " + getUnitName(start);
		} else if (ifxType == INTERVAL) {
			s = "INTERVAL " + getUnitName(start) + "(" + getIntervalPrecision(qualifier) + ")";
		} else {
			throw new IllegalArgumentException("not DATETIME or INTERVAL: " + ifxType);
		}
		return s + " TO " + getUnitName(end) + (end > SECOND ? "(" + (end - SECOND) + ")" : "");
	}

	private static String getUnitName(int unit) {
		return (unit > SECOND) ? "FRACTION" : UNIT_NAMES[unit / 2];
	}

	/**
	 * The digits of the first unit: the length less the digits of the other units.
	 */
	private static int getIntervalPrecision(int qualifier) {
		int start = getDatetimeStartUnit(qualifier);
		int end = getDatetimeEndUnit(qualifier);
		int others = 0;
		for (int unit = start + 2; unit <= Math.min(end, SECOND); unit += 2) {
			others += 2;
		}
		if (end > SECOND && start <= SECOND) {
			others += end - SECOND;
		}
		return ((qualifier >> 8) & 0xFF) - others;
	}

	private static String getFormat(int start, int end, int firstDigits) {
		StringBuilder s = new StringBuilder();
		for (int unit = start; unit <= Math.min(end, SECOND); unit += 2) {
			if (unit > start) {
				s.append(UNIT_SEPARATORS[unit / 2]);
			}
			s.append(String.valueOf(UNIT_LETTERS[unit / 2]).repeat(unit == start ? firstDigits : 2));
		}
		if (end > SECOND) {
			if (start <= SECOND) {
				s.append('.');
			}
			s.append("f".repeat(end - SECOND));
		}
		return s.toString();
	}

}
