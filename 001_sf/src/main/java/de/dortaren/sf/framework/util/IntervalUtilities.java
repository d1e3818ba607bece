/*
 * Checks an interval format pattern built from letter runs (Y, M, D, h, m, s, f, with an optional
 * leading '-') and then rewrites an interval literal into a normalized string that follows it. The
 * first block fills a seven-slot count array, one slot per field, and rejects malformed patterns
 * with IntervalFormatException. The second block walks the input field by field using those
 * counts, strips leading zeros, and zero-pads fields that follow a separator. It also truncates
 * the fraction. A pattern holds either a YEAR-MONTH part or a DAY-TIME part, never both, and
 * fields must be contiguous. Both limit fields are mutable statics shared by every call.
 */
package de.dortaren.sf.framework.util;

public class IntervalUtilities {
    public static final char YEAR_MONTH_SEPARATOR = '-';

    public static final char DAY_HOUR_SEPARATOR = ' ';

    public static final char HOUR_MINUTE_SEPARATOR = ':';

    public static final char MINUTE_SECOND_SEPARATOR = ':';

    public static final char FRACTION_INTRODUCER = '.';

    /**
     * Extends IllegalArgumentException so callers can catch bad patterns and bad literals
     * together. The two-argument form reports a pattern error; the three-argument form also quotes
     * the offending literal.
     */
    static class IntervalFormatException extends IllegalArgumentException {
        public IntervalFormatException(String format, String s) {
            super(format + ": " + s);
        }

        public IntervalFormatException(String format, String val, String s) {
            super(format + " / \"" + val + "\": " + s);
        }
    }

    /**
     * Caps how many letters the leading field of a pattern may have; it is also the digit limit
     * for that field. It is read on every call, so changing it affects all later calls.
     */
    public static int maxPrecision = 9;

    /**
     * Caps the number of 'f' letters accepted after the fraction introducer, and so the number of
     * fraction digits kept in the output.
     */
    public static int maxScale = 9;

    /**
     * Validates the format first, even when the input is null, so a bad pattern throws before null
     * is returned. The result keeps an input '-' sign, has no leading zeros in the leading field,
     * and has two-digit fields after each separator.
     */
    public static String extractFromIntervalLiteral(String format,
            String input) {
        int formatLength = format.length();
        boolean hasSign = false;
        // Slots 0 to 6 count the Y, M, D, h, m, s and f letters; a zero count means that field is
        // absent from the pattern.
        int[] lengths = new int[7];

        {
            int idx = 0;
            // first stays true until a field has been followed by more pattern text; it decides
            // whether a separator is required and whether the current field is the leading one.
            boolean first = true;
            int max = maxPrecision;
            // Leaving this labeled block early means the pattern ended cleanly after a field.
            parse: {
                if (idx < formatLength && format.charAt(idx) == '-') {
                    hasSign = true;
                    ++idx;
                }
                // Stops at max letters, so surplus Ys are left for the separator check, which then
                // rejects them.
                while (idx < formatLength && format.charAt(idx) == 'Y'
                        && lengths[0] < max) {
                    ++lengths[0];
                    ++idx;
                }
                if (lengths[0] > 0) {
                    if (idx == formatLength) {
                        break parse;
                    } else {
                        first = false;
                    }
                }
                // Once a year run is followed by more text, a '-' must come next and the month
                // must then be exactly two letters.
                if (!first) {
                    if (format.charAt(idx) != '-') {
                        throw new IntervalFormatException(format, "YEAR-MONTH separator expected");
                    }
                    ++idx;
                    max = 2;
                }
                while (idx < formatLength && format.charAt(idx) == 'M' &&
                        lengths[1] < max) {
                    ++lengths[1];
                    ++idx;
                }
                if (lengths[1] > 0) {
                    // A month after a year must reach max (2) letters; a leading month may have
                    // any count up to maxPrecision. In both cases the pattern must end after the
                    // month.
                    if (lengths[1] == max || first) {
                        if (idx == formatLength) {
                            // nothing more expected
                        } else {
                            throw new IntervalFormatException(format, "extra characters to the right of MONTH");
                        }
                    } else {
                        throw new IntervalFormatException(format, "MONTH subfield expected (incomplete)");
                    }
                } else if (lengths[0] > 0) {
                    throw new IntervalFormatException(format, "MONTH subfield expected");
                } else {
                    // DAY-TIME branch: the same steps repeat for D, h, m and s, and each later
                    // field is limited to two letters.
                    while (idx < formatLength && format.charAt(idx) == 'D' &&
                            lengths[2] < max) {
                        ++lengths[2];
                        ++idx;
                    }
                    if (lengths[2] > 0) {
                        if (idx == formatLength) {
                            break parse;
                        } else {
                            first = false;
                        }
                    }
                    if (!first) {
                        if (format.charAt(idx) != DAY_HOUR_SEPARATOR) {
                            throw new IntervalFormatException(format, "DAY-HOUR separator expected");
                        }
                        ++idx;
                        max = 2;
                    }
                    while (idx < formatLength && format.charAt(idx) == 'h' &&
                            lengths[3] < max) {
                        ++lengths[3];
                        ++idx;
                    }
                    if (lengths[3] > 0) {
                        if (lengths[3] == max || first) {
                            if (idx == formatLength) {
                                break parse;
                            } else {
                                first = false;
                            }
                        } else {
                            throw new IntervalFormatException(format, "HOUR subfield expected (incomplete)");
                        }
                    } else if (lengths[2] > 0) {
                        throw new IntervalFormatException(format, "HOUR subfield expected");
                    }
                    if (!first) {
                        if (format.charAt(idx) != HOUR_MINUTE_SEPARATOR) {
                            throw new IntervalFormatException(format, "HOUR-MINUTE separator expected");
                        }
                        ++idx;
                        max = 2;
                    }
                    while (idx < formatLength && format.charAt(idx) == 'm' &&
                            lengths[4] < max) {
                        ++lengths[4];
                        ++idx;
                    }
                    if (lengths[4] > 0) {
                        if (lengths[4] == max || first) {
                            if (idx == formatLength) {
                                break parse;
                            } else {
                                first = false;
                            }
                        } else {
                            throw new IntervalFormatException(format, "MINUTE subfield expected (incomplete)");
                        }
                    } else if (lengths[3] > 0) {
                        throw new IntervalFormatException(format, "MINUTE subfield expected");
                    }
                    if (!first) {
                        if (format.charAt(idx) != MINUTE_SECOND_SEPARATOR) {
                            throw new IntervalFormatException(format, "MINUTE-SECOND separator expected");
                        }
                        ++idx;
                        max = 2;
                    }
                    while (idx < formatLength && format.charAt(idx) == 's' &&
                            lengths[5] < max) {
                        ++lengths[5];
                        ++idx;
                    }
                    if (lengths[5] > 0) {
                        if (lengths[5] == max || first) {
                            if (idx == formatLength) {
                                break parse;
                            } else {
                                first = false;
                            }
                        } else {
                            throw new IntervalFormatException(format, "SECOND subfield expected (incomplete)");
                        }
                    } else if (lengths[4] > 0) {
                        throw new IntervalFormatException(format, "SECOND subfield expected");
                    }
                    // Reaching the end with first still true means no field letters were seen, for
                    // example "" or "-".
                    if (idx == formatLength) {
                        if (first) {
                            throw new IntervalFormatException(format, "no subfield");
                        }
                    } else {
                        if (format.charAt(idx) != FRACTION_INTRODUCER) {
                            throw new IntervalFormatException(format, "FRACTION introducer expected");
                        }
                        ++idx;
                        // The fraction run uses its own limit and must end the pattern; for
                        // example "hh:mm:ss.fff" gives counts 0,0,0,2,2,2,3.
                        max = maxScale;
                        while (idx < formatLength && format.charAt(idx) == 'f' &&
                                lengths[6] < max) {
                            ++lengths[6];
                            ++idx;
                        }
                        if (lengths[6] > 0) {
                            if (idx == formatLength) {
                                // nothing more expected
                            } else {
                                throw new IntervalFormatException(format, "extra characters to the right of FRACTION");
                            }
                        } else {
                            throw new IntervalFormatException(format, "FRACTION subfield expected");
                        }
                    }
                }
            }
        }

        // The pattern has already been validated by this point.
        if (input == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        {
            int length = input.length();
            int idx = 0;

            // For patterns whose leading field is hour, minute or second, one leading blank in the
            // input is skipped; a lone blank is not skipped.
            if (length > 1 && input.charAt(0) == ' '
                    && lengths[0] == 0 && lengths[1] == 0
                    && lengths[2] == 0
                    && (lengths[3] > 0 || lengths[4] > 0 || lengths[5] > 0)) {
                // skip a leading blank for time-only formats
                ++idx;
            }

            // A '-' sign is copied to the output, while '+' or a blank is consumed and dropped.
            // When the pattern has no sign, any sign character makes the digit check below fail.
            if (hasSign) {
                if (idx < length && input.charAt(idx) == '-') {
                    ++idx;
                    sb.append('-');
                } else if (idx < length && (input.charAt(idx) == '+' || input.charAt(idx) == ' ')) {
                    ++idx;
                }
            }
            if (lengths[0] > 0) {
                int yy = idx;
                int zz = 0;

                // zz counts only significant digits, because leading zeros are skipped until the
                // first nonzero digit. The "too many digits" limit therefore ignores leading
                // zeros: with "YY", "0012" passes and "123" fails.
                while (idx < length && Character.isDigit(input.charAt(idx))) {
                    if (zz >= lengths[0]) {
                        throw new IntervalFormatException(format, input, "too many digits for YEAR");
                    }
                    if (zz > 0 || input.charAt(idx) != '0') {
                        ++zz;
                    }
                    ++idx;
                }
                if (yy == idx) {
                    throw new IntervalFormatException(format, input, "YEAR digit(s) expected");
                }
                // An all-zero field such as "000" keeps a single "0".
                if (zz == 0) {
                    zz = 1;
                }
                // The significant digits are the last zz characters read, so the leading zeros are
                // dropped here.
                sb.append(input.substring(idx - zz, idx));
            }
            if (lengths[1] > 0) {
                if (lengths[0] > 0) {
                    if (idx == length || input.charAt(idx) != YEAR_MONTH_SEPARATOR) {
                        throw new IntervalFormatException(format, input, "YEAR-MONTH separator expected");
                    }
                    ++idx;
                }
                {
                    int yy = idx;
                    int zz = 0;

                    while (idx < length && Character.isDigit(input.charAt(idx))) {
                        if (zz >= lengths[1]) {
                            throw new IntervalFormatException(format, input, "too many digits for MONTH");
                        }
                        if (zz > 0 || input.charAt(idx) != '0') {
                            ++zz;
                        }
                        ++idx;
                    }
                    if (yy == idx) {
                        throw new IntervalFormatException(format, input, "MONTH digit(s) expected");
                    }
                    // After a year the month is left-padded to the pattern width. For example,
                    // "YYYY-MM" with "0012-3" gives "12" and then "-03"; an all-zero month gives
                    // "-00", since the padding writes two zeros and the substring is empty.
                    if (lengths[0] > 0) {
                        sb.append(YEAR_MONTH_SEPARATOR);
                        for (int i = zz; i < lengths[1]; ++i) {
                            sb.append('0');
                        }
                    } else if (zz == 0) {
                        zz = 1;
                    }
                    sb.append(input.substring(idx - zz, idx));
                }
            }
            // The pattern check guarantees that a pattern with Y or M has no DAY-TIME letters, so
            // this branch and the one below never both run.
            if (lengths[0] > 0 || lengths[1] > 0) {
                // YEAR-MONTH field already parsed
            } else {
                if (lengths[2] > 0) {
                    int yy = idx;
                    int zz = 0;

                    while (idx < length && Character.isDigit(input.charAt(idx))) {
                        if (zz >= lengths[2]) {
                            throw new IntervalFormatException(format, input, "too many digits for DAY");
                        }
                        if (zz > 0 || input.charAt(idx) != '0') {
                            ++zz;
                        }
                        ++idx;
                    }
                    if (yy == idx) {
                        throw new IntervalFormatException(format, input, "DAY digit(s) expected");
                    }
                    if (zz == 0) {
                        zz = 1;
                    }
                    sb.append(input.substring(idx - zz, idx));
                }
                // The input separator is required only when a day precedes the hour; a leading
                // hour reads digits straight away.
                if (lengths[3] > 0) {
                    if (lengths[2] > 0) {
                        if (idx == length || input.charAt(idx) != DAY_HOUR_SEPARATOR) {
                            throw new IntervalFormatException(format, input, "DAY-HOUR separator expected");
                        }
                        ++idx;
                    }
                    {
                        int yy = idx;
                        int zz = 0;

                        while (idx < length && Character.isDigit(input.charAt(idx))) {
                            if (zz >= lengths[3]) {
                                throw new IntervalFormatException(format, input, "too many digits for HOUR");
                            }
                            if (zz > 0 || input.charAt(idx) != '0') {
                                ++zz;
                            }
                            ++idx;
                        }
                        if (yy == idx) {
                            throw new IntervalFormatException(format, input, "HOUR digit(s) expected");
                        }
                        // As with the month, an hour after a day is padded to the pattern width,
                        // while a leading hour only loses its leading zeros.
                        if (lengths[2] > 0) {
                            sb.append(DAY_HOUR_SEPARATOR);
                            for (int i = zz; i < lengths[3]; ++i) {
                                sb.append('0');
                            }
                        } else if (zz == 0) {
                            zz = 1;
                        }
                        sb.append(input.substring(idx - zz, idx));
                    }
                }
                if (lengths[4] > 0) {
                    if (lengths[3] > 0) {
                        if (idx == length || input.charAt(idx) != HOUR_MINUTE_SEPARATOR) {
                            throw new IntervalFormatException(format, input, "HOUR-MINUTE separator expected");
                        }
                        ++idx;
                    }
                    {
                        int yy = idx;
                        int zz = 0;

                        while (idx < length && Character.isDigit(input.charAt(idx))) {
                            if (zz >= lengths[4]) {
                                throw new IntervalFormatException(format, input, "too many digits for MINUTE");
                            }
                            if (zz > 0 || input.charAt(idx) != '0') {
                                ++zz;
                            }
                            ++idx;
                        }
                        if (yy == idx) {
                            throw new IntervalFormatException(format, input, "MINUTE digit(s) expected");
                        }
                        // Minutes are padded only when an hour precedes them; the pattern check
                        // ensures that a minute with no hour is the leading field.
                        if (lengths[3] > 0) {
                            sb.append(HOUR_MINUTE_SEPARATOR);
                            for (int i = zz; i < lengths[4]; ++i) {
                                sb.append('0');
                            }
                        } else if (zz == 0) {
                            zz = 1;
                        }
                        sb.append(input.substring(idx - zz, idx));
                    }
                }
                if (lengths[5] > 0) {
                    if (lengths[4] > 0) {
                        if (idx == length || input.charAt(idx) != MINUTE_SECOND_SEPARATOR) {
                            throw new IntervalFormatException(format, input, "MINUTE-SECOND separator expected");
                        }
                        ++idx;
                    }
                    {
                        int yy = idx;
                        int zz = 0;

                        while (idx < length && Character.isDigit(input.charAt(idx))) {
                            if (zz >= lengths[5]) {
                                throw new IntervalFormatException(format, input, "too many digits for SECOND");
                            }
                            if (zz > 0 || input.charAt(idx) != '0') {
                                ++zz;
                            }
                            ++idx;
                        }
                        if (yy == idx) {
                            throw new IntervalFormatException(format, input, "SECOND digit(s) expected");
                        }
                        // Seconds are padded only when a minute precedes them; the pattern check
                        // ensures that a second with no minute is the leading field.
                        if (lengths[4] > 0) {
                            sb.append(MINUTE_SECOND_SEPARATOR);
                            for (int i = zz; i < lengths[5]; ++i) {
                                sb.append('0');
                            }
                        } else if (zz == 0) {
                            zz = 1;
                        }
                        sb.append(input.substring(idx - zz, idx));
                    }
                }
                // When the pattern has a fraction, the literal must contain the introducer
                // followed by at least one digit.
                if (lengths[6] > 0) {
                    if (idx == length || input.charAt(idx) != FRACTION_INTRODUCER) {
                        throw new IntervalFormatException(format, input, "FRACTION introducer expected");
                    }
                    ++idx;
                    {
                        int yy = idx;
                        int zz = 0;

                        // All fraction digits are consumed with no count limit, and leading zeros
                        // are kept; the length is cut afterwards.
                        while (idx < length && Character.isDigit(input.charAt(idx))) {
                            ++zz;
                            ++idx;
                        }
                        if (yy == idx) {
                            throw new IntervalFormatException(format, input, "FRACTION digit(s) expected");
                        }

                        // drop trailing zeros, keeping at least one digit
                        int end = idx;
                        // end moves left past trailing zeros but never before the first fraction
                        // digit, so "000" is reduced to "0".
                        while (yy < end - 1 && input.charAt(end - 1) == '0') {
                            --end;
                        }
                        sb.append('.');
                        // Takes the trimmed digits up to lengths[6] characters, truncating without
                        // rounding. For example, with "ss.fff", "5.12000" gives "5.12", "5.12345"
                        // gives "5.123" and "5.000" gives "5.0".
                        sb.append(input.substring(idx - zz, Math.min(end, idx - zz + lengths[6])));
                    }
                } else {
                    // A pattern without a fraction still accepts ".0" after the seconds, but only
                    // as the last two characters of the input; it adds nothing to the output.
                    if (idx == length - 2 && input.charAt(idx) == '.'
                            && input.charAt(idx + 1) == '0'
                            && lengths[5] > 0) {
                        // accept a trailing ".0" after SECOND
                        idx += 2;
                    }
                }
            }
            // Any text left over, such as a second sign, extra separators or fraction digits the
            // pattern does not allow, is rejected.
            if (idx != length) {
                throw new IntervalFormatException(format, input, "extra characters at end");
            }
            return sb.toString();
        }
    }

    /**
     * Expects the pattern as the first argument and the literal as the second, and prints the
     * normalized result. An invalid pattern or literal throws before the exit call is reached.
     */
    public static void main(String[] args) {
        System.out.println(IntervalUtilities.extractFromIntervalLiteral(args[0], args[1]));
        System.exit(0);
    }
}
