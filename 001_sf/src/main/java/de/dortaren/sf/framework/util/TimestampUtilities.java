/*
 * Validates a timestamp format pattern, then reduces a timestamp literal to just the subfields
 * that pattern names. extractFromTimestampLiteral first walks the format and records the width of
 * each subfield in a seven-slot array, in the fixed order year, month, day, hour, minute, second,
 * fraction. It then walks the input, which must be a full date-and-time literal or, for a
 * time-only format, a bare hours:minutes:seconds. Every field in the input is checked, but only
 * fields with a nonzero width are copied out. Those are zero-padded to their width and joined with
 * the shared separator constants.
 */
package de.dortaren.sf.framework.util;

import java.util.regex.Pattern;

public class TimestampUtilities
  {
    /**
     * These separator constants serve three purposes: reading the format, reading the input and
     * joining the output, so changing one affects all three.
     */
    public static final char YEAR_MONTH_SEPARATOR       = '-';

    public static final char MONTH_DAY_SEPARATOR        = '-';

    public static final char DAY_HOUR_SEPARATOR         = ' ';

    public static final char HOUR_MINUTE_SEPARATOR      = ':';

    public static final char MINUTE_SECOND_SEPARATOR    = ':';

    public static final char FRACTION_INTRODUCER        = '.';

    /**
     * Unchecked because it extends IllegalArgumentException. Every message starts with the format,
     * and the three-argument form adds the quoted input value.
     */
    static class TimestampFormatException extends IllegalArgumentException
      {
        public TimestampFormatException(final String format, final String s)
          {
            super(format + ": " + s);
          }

        public TimestampFormatException(final String format, final String val, final String s)
          {
            super(format + " / \"" + val + "\": " + s);
          }
      }

    /**
     * Caps the number of 'f' characters the format may hold; a longer run stops counting here and
     * then fails as extra characters. Because it is static and not final, a change affects every
     * later call.
     */
    protected static int maxScale = 9;

    /**
     * Matches an input made only of three colon-separated digit runs of any length; digit limits
     * are enforced later by the field loops.
     */
    private static final Pattern timePattern = Pattern.compile("\\d+:\\d+:\\d+");

    public static String extractFromTimestampLiteral(final String format,
                                                     final String input)
      {
        final int formatLength = format.length();

        int idx = 0;

        // Holds the widths for year, month, day, hour, minute, second and fraction at indexes 0 to
        // 6; 0 means the format leaves that subfield out.
        final int lengths[] = new int[7];

        // Stays true until a subfield is followed by more format text. Once it is false, a
        // separator must come next, which keeps the subfields contiguous.
        boolean first = true;

        // The required width of the subfield being scanned: 4 for year, 2 for the others, and
        // maxScale for the fraction. The loops stop at max, so "YYYYY" counts 4 and then fails the
        // year-month separator check.
        int max = 4;

        // a format ending right after a complete subfield skips the remaining format checks
        parseFormat:
          {
            while (idx < formatLength && format.charAt(idx) == 'Y' && lengths[0] < max)
              {
                ++lengths[0];
                ++idx;
              }

            // A partial run such as "YY" throws. A full run either ends the format or marks that a
            // separator must follow.
            if (lengths[0] > 0)
              if (lengths[0] != max)
                throw new TimestampFormatException(format, "YEAR subfield expected (incomplete)");
              else
                if (idx != formatLength)
                  first = false;
                else
                  break parseFormat;

            if (!first)
              if (format.charAt(idx) == YEAR_MONTH_SEPARATOR)
                ++idx;
              else
                throw new TimestampFormatException(format, "YEAR-MONTH separator expected");

            max = 2;

            while (idx < formatLength && format.charAt(idx) == 'M' && lengths[1] < max)
              {
                ++lengths[1];
                ++idx;
              }

            // Once an earlier subfield is present, this one becomes mandatory, so a pattern cannot
            // skip from year to day. Trace "hh:mm": year, month and day stay 0 without error, hour
            // reaches 2 and sets first to false, ':' is consumed, and minute reaches 2 at the end
            // and breaks out.
            if (lengths[1] > 0)
              if (lengths[1] != max)
                throw new TimestampFormatException(format, "MONTH subfield expected (incomplete)");
              else
                if (idx != formatLength)
                  first = false;
                else
                  break parseFormat;
            else
              if (lengths[0] > 0)
                throw new TimestampFormatException(format, "MONTH subfield expected");

            if (!first)
              if (format.charAt(idx) == MONTH_DAY_SEPARATOR)
                ++idx;
              else
                throw new TimestampFormatException(format, "MONTH-DAY separator expected");

            max = 2;

            while (idx < formatLength && format.charAt(idx) == 'D' && lengths[2] < max)
              {
                ++lengths[2];
                ++idx;
              }

            if (lengths[2] > 0)
              if (lengths[2] != max)
                throw new TimestampFormatException(format, "DAY subfield expected (incomplete)");
              else
                if (idx != formatLength)
                  first = false;
                else
                  break parseFormat;
            else
              if (lengths[1] > 0)
                throw new TimestampFormatException(format, "DAY subfield expected");

            if (!first)
              if (format.charAt(idx) == DAY_HOUR_SEPARATOR)
                ++idx;
              else
                throw new TimestampFormatException(format, "DAY-HOUR separator expected");

            max = 2;

            while (idx < formatLength && format.charAt(idx) == 'h' && lengths[3] < max)
              {
                ++lengths[3];
                ++idx;
              }

            if (lengths[3] > 0)
              if (lengths[3] != max)
                throw new TimestampFormatException(format, "HOUR subfield expected (incomplete)");
              else
                if (idx != formatLength)
                  first = false;
                else
                  break parseFormat;
            else
              if (lengths[2] > 0)
                throw new TimestampFormatException(format, "HOUR subfield expected");

            if (!first)
              if (format.charAt(idx) == HOUR_MINUTE_SEPARATOR)
                ++idx;
              else
                throw new TimestampFormatException(format, "HOUR-MINUTE separator expected");

            max = 2;

            while (idx < formatLength && format.charAt(idx) == 'm' && lengths[4] < max)
              {
                ++lengths[4];
                ++idx;
              }

            if (lengths[4] > 0)
              if (lengths[4] != max)
                throw new TimestampFormatException(format, "MINUTE subfield expected (incomplete)");
              else
                if (idx != formatLength)
                  first = false;
                else
                  break parseFormat;
            else
              if (lengths[3] > 0)
                throw new TimestampFormatException(format, "MINUTE subfield expected");

            if (!first)
              if (format.charAt(idx) == MINUTE_SECOND_SEPARATOR)
                {
                  ++idx;
                  max = 2;
                }
              else
                throw new TimestampFormatException(format, "MINUTE-SECOND separator expected");

            while (idx < formatLength && format.charAt(idx) == 's' && lengths[5] < max)
              {
                ++lengths[5];
                ++idx;
              }

            if (lengths[5] > 0)
              if (lengths[5] != max)
                throw new TimestampFormatException(format, "SECOND subfield expected (incomplete)");
              else
                if (idx != formatLength)
                  first = false;
                else
                  break parseFormat;
            else
              if (lengths[4] > 0)
                throw new TimestampFormatException(format, "SECOND subfield expected");

            // Text left after the seconds, or from the start if nothing matched, must be '.'
            // followed by up to maxScale 'f's that end the format. So ".fff" alone is valid, while
            // "hh:mm.fff" has already failed at the minute-second check and an empty format fails
            // with "no subfield".
            if (idx != formatLength)
              {
                if (format.charAt(idx) == FRACTION_INTRODUCER)
                  ++idx;
                else
                  throw new TimestampFormatException(format, "FRACTION introducer expected");

                max = maxScale;

                while (idx < formatLength && format.charAt(idx) == 'f' && lengths[6] < max)
                  {
                    ++lengths[6];
                    ++idx;
                  }

                if (lengths[6] > 0)
                  if (idx != formatLength)
                    throw new TimestampFormatException(format, "extra characters to the right of FRACTION");
                  else
                    ;
                else
                  throw new TimestampFormatException(format, "FRACTION subfield expected");
              }
            else
              if (first)
                throw new TimestampFormatException(format, "no subfield");
          }

        // l counts the significant digits of the current input field, startIdx marks where its
        // digits began, and sb collects the output.
        int l;
        int startIdx;
        final StringBuilder sb = new StringBuilder();

        // A null input yields null, but only after the format above has passed validation.
        if (input == null)
          return null;

        boolean timeOnly = false;
        idx = 0;
        final int inputLength = input.length();

        // The date part is skipped only when the format names no date subfield and no fraction and
        // the whole input is a bare time such as "4:6:8". Any other input must begin with
        // year-month-day.
        if (lengths[0] == 0 && lengths[1] == 0 && lengths[2] == 0
            && lengths[6] == 0 && timePattern.matcher(input).matches())
          {
            timeOnly = true;
          }
        else
          {
            startIdx = idx;

            l = 0;

            // Leading zeros are consumed without being counted, so the digit limit applies to
            // significant digits only. "0007" passes with l = 1, while a fifth significant digit
            // throws.
            while (idx < inputLength
                   && Character.isDigit(input.charAt(idx)))
              {
                if (l >= 4)
                  throw new TimestampFormatException(format, input,
                                                     "too many digits for YEAR");
                else
                  if (l > 0 || input.charAt(idx) != '0')
                    ++l;

                ++idx;
              }

            // At least one digit is required, even if all of them are zeros.
            if (startIdx == idx)
              throw new TimestampFormatException(format, input, "YEAR digit(s) expected");

            // The field is copied only when the format names it. The last l digits are the
            // significant ones, left-padded with zeros to the format width, so "7" becomes "0007"
            // and "000" becomes "0000".
            if (lengths[0] > 0)
              {
                for (int j = l; j < lengths[0]; ++j)
                  sb.append('0');

                sb.append(input.substring(idx - l, idx));
              }

            // The input must contain every separator, whether or not the neighbouring fields are
            // kept.
            if (idx == inputLength || input.charAt(idx) != YEAR_MONTH_SEPARATOR)
              throw new TimestampFormatException(format, input, "YEAR-MONTH separator expected");
            else
              ++idx;

            startIdx = idx;

            l = 0;

            while (idx < inputLength
                   && Character.isDigit(input.charAt(idx)))
              {
                if (l >= 2)
                  throw new TimestampFormatException(format, input,
                                                     "too many digits for MONTH");
                else
                  if (l > 0 || input.charAt(idx) != '0')
                    ++l;

                ++idx;
              }

            if (startIdx == idx)
              throw new TimestampFormatException(format, input, "MONTH digit(s) expected");

            if (lengths[1] > 0)
              {
                // A separator is written only between kept fields, so the first kept field has
                // none in front. Format "MM-DD" on input "7-3-5 4:6:8" yields "03-05".
                if (sb.length() > 0)
                  sb.append(YEAR_MONTH_SEPARATOR);

                for (int j = l; j < lengths[1]; ++j)
                  sb.append('0');

                sb.append(input.substring(idx - l, idx));
              }

            if (idx == inputLength || input.charAt(idx) != MONTH_DAY_SEPARATOR)
              throw new TimestampFormatException(format, input, "MONTH-DAY separator expected");
            else
              ++idx;

            startIdx = idx;

            l = 0;

            while (idx < inputLength
                   && Character.isDigit(input.charAt(idx)))
              {
                if (l >= 2)
                  throw new TimestampFormatException(format, input,
                                                     "too many digits for DAY");
                else
                  if (l > 0 || input.charAt(idx) != '0')
                    ++l;

                ++idx;
              }

            if (startIdx == idx)
              throw new TimestampFormatException(format, input, "DAY digit(s) expected");

            if (lengths[2] > 0)
              {
                if (sb.length() > 0)
                  sb.append(MONTH_DAY_SEPARATOR);

                for (int j = l; j < lengths[2]; ++j)
                  sb.append('0');

                sb.append(input.substring(idx - l, idx));
              }

            if (idx == inputLength || input.charAt(idx) != DAY_HOUR_SEPARATOR)
              throw new TimestampFormatException(format, input, "DAY-HOUR separator expected");
            else
              ++idx;
          }

        // Hour, minute and second are parsed for every input, with or without a date, under the
        // same leading-zero and two-significant-digit rules.
        startIdx = idx;

        l = 0;

        while (idx < inputLength
               && Character.isDigit(input.charAt(idx)))
          {
            if (l >= 2)
              throw new TimestampFormatException(format, input,
                                                 "too many digits for HOUR");
            else
              if (l > 0 || input.charAt(idx) != '0')
                ++l;

            ++idx;
          }

        if (startIdx == idx)
          throw new TimestampFormatException(format, input, "HOUR digit(s) expected");

        if (lengths[3] > 0)
          {
            if (sb.length() > 0)
              sb.append(DAY_HOUR_SEPARATOR);

            for (int j = l; j < lengths[3]; ++j)
              sb.append('0');

            sb.append(input.substring(idx - l, idx));
          }

        if (idx == inputLength || input.charAt(idx) != HOUR_MINUTE_SEPARATOR)
          throw new TimestampFormatException(format, input, "HOUR-MINUTE separator expected");
        else
          ++idx;

        startIdx = idx;

        l = 0;

        while (idx < inputLength
               && Character.isDigit(input.charAt(idx)))
          {
            if (l >= 2)
              throw new TimestampFormatException(format, input,
                                                 "too many digits for MINUTE");
            else
              if (l > 0 || input.charAt(idx) != '0')
                ++l;

            ++idx;
          }

        if (startIdx == idx)
          throw new TimestampFormatException(format, input, "MINUTE digit(s) expected");

        if (lengths[4] > 0)
          {
            if (sb.length() > 0)
              sb.append(HOUR_MINUTE_SEPARATOR);

            for (int j = l; j < lengths[4]; ++j)
              sb.append('0');

            sb.append(input.substring(idx - l, idx));
          }

        if (idx == inputLength || input.charAt(idx) != MINUTE_SECOND_SEPARATOR)
          throw new TimestampFormatException(format, input, "MINUTE-SECOND separator expected");
        else
          ++idx;

        startIdx = idx;

        l = 0;

        while (idx < inputLength
               && Character.isDigit(input.charAt(idx)))
          {
            if (l >= 2)
              throw new TimestampFormatException(format, input,
                                                 "too many digits for SECOND");
            else
              if (l > 0 || input.charAt(idx) != '0')
                ++l;

            ++idx;
          }

        if (startIdx == idx)
          throw new TimestampFormatException(format, input, "SECOND digit(s) expected");

        if (lengths[5] > 0)
          {
            if (sb.length() > 0)
              sb.append(MINUTE_SECOND_SEPARATOR);

            for (int j = l; j < lengths[5]; ++j)
              sb.append('0');

            sb.append(input.substring(idx - l, idx));
          }

        // Returns without a fraction when the input is time-only, or when it ends after the
        // seconds and something has already been kept. If the format keeps only the fraction, sb
        // is still empty here, so an input without a fraction fails at the introducer check below.
        if (timeOnly || (idx == inputLength && sb.length() > 0))
          return sb.toString();

        if (idx == inputLength || input.charAt(idx) != FRACTION_INTRODUCER)
          throw new TimestampFormatException(format, input, "FRACTION introducer expected");
        else
          ++idx;

        startIdx = idx;

        l = 0;

        // All fraction digits are counted, leading zeros included, and their number is not limited
        // here.
        while (idx < inputLength
               && Character.isDigit(input.charAt(idx)))
          {
            ++l;
            ++idx;
          }

        if (startIdx == idx)
          throw new TimestampFormatException(format, input, "FRACTION digit(s) expected");

        // Anything after the fraction digits is rejected, even when the format does not keep the
        // fraction.
        if (idx != inputLength)
          throw new TimestampFormatException(format, input, "extra characters to the right of FRACTION");

        // The fraction is cut to the format width but not padded: with "fff", ".123456" gives
        // ".123" and ".5" stays ".5". The '.' is written even when sb is empty, so a fraction-only
        // format returns a string such as ".123".
        if (lengths[6] > 0)
          {
            sb.append('.');
            sb.append(input.substring(idx - l, Math.min(idx, idx - l + lengths[6])));
          }

        return sb.toString();
      }
  }
