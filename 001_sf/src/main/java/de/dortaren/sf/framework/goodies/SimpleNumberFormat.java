/*
 * Formats any Number as text and parses text back into a BigDecimal, driven by a
 * DecimalFormat-style pattern such as "#,##0.00;(#,##0.00)". The constructor first copies the
 * locale symbols, then splits the pattern into prefix, number and suffix fields and derives digit
 * counts, grouping size and a power-of-ten multiplier from the number field. format and
 * parseObject both read that shared state: format rounds with BigDecimal, lays out integer and
 * fraction digits and wraps them in the sign's affixes, while parseObject matches affixes,
 * collects digits and optionally rejects values outside the digit range. Static factories build
 * instances from the locale's own DecimalFormat patterns, and toPattern turns the state back into
 * a pattern.
 */
package de.dortaren.sf.framework.goodies;


import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class SimpleNumberFormat extends Format {

  private static final long serialVersionUID = 4389584380941630001L;

  /**
   * Characters that make up the number field of a pattern; any run of them becomes a field of its
   * own, so toAffixPattern quotes them when they appear in an affix.
   */
  private static final String PLACEHOLDERS = ",.#0";

  private String positivePrefix;
  private String positiveSuffix;
  private String negativePrefix;
  private String negativeSuffix;
  private int minIntegerDigits;
  private int maxIntegerDigits;
  private int minFractionDigits;
  private int maxFractionDigits;
  private int groupingSize;
  /**
   * Power of ten applied before formatting and removed after parsing: 0 for none, 2 after a
   * percent sign, 3 after a per mill sign, so 0.25 with "%" formats as 25.
   */
  private int multiplier;
  /**
   * One of the legacy BigDecimal rounding constants, used by setScale in both format and
   * parseObject.
   */
  private int roundingMode;
  /**
   * When true, parseObject rejects results whose magnitude reaches 10 to the power of the integer
   * digit limit.
   */
  private boolean rangeControlled;

  /**
   * Symbols are captured once from DecimalFormatSymbols; later changes to that object do not reach
   * this format.
   */
  private char decimalSeparator;
  private char groupingSeparator;
  private char zeroDigit;
  private char minusSign;
  private char percent;
  private char perMill;
  private String currencySymbol;
  private String internationalCurrencySymbol;

  public SimpleNumberFormat(String pattern) {
    this(pattern, new DecimalFormatSymbols());
  }

  public SimpleNumberFormat(String pattern, DecimalFormatSymbols symbols) {
    if (pattern == null)
      throw new NullPointerException("pattern must not be null");
    if (symbols == null)
      throw new NullPointerException("symbols must not be null");
    // Symbols must be set before the pattern is read because computeFields inserts the currency,
    // percent and per mill symbols into the affixes.
    setupSymbols(symbols);
    setupPattern(pattern);
    // Defaults are half-up rounding and range checking on parse.
    roundingMode = BigDecimal.ROUND_HALF_UP;
    rangeControlled = true;
  }

  public void setRoundingMode(int roundingMode) {
    // Accepts only the eight legacy BigDecimal constants from ROUND_UP to ROUND_UNNECESSARY; with
    // ROUND_UNNECESSARY, a value that needs rounding makes setScale throw ArithmeticException in
    // format or parseObject.
    if (roundingMode < BigDecimal.ROUND_UP || roundingMode > BigDecimal.ROUND_UNNECESSARY)
      throw new IllegalArgumentException(
          "illegal roundingMode: " + roundingMode);
    this.roundingMode = roundingMode;
  }

  public int getRoundingMode() {
    return roundingMode;
  }

  public void setRangeControlled(boolean rangeControlled) {
    this.rangeControlled = rangeControlled;
  }

  public boolean isRangeControlled() {
    return rangeControlled;
  }

  private void setupSymbols(DecimalFormatSymbols symbols) {
    decimalSeparator = symbols.getDecimalSeparator();
    groupingSeparator = symbols.getGroupingSeparator();
    zeroDigit = symbols.getZeroDigit();
    minusSign = symbols.getMinusSign();
    percent = symbols.getPercent();
    perMill = symbols.getPerMill();
    currencySymbol = symbols.getCurrencySymbol();
    internationalCurrencySymbol = symbols.getInternationalCurrencySymbol();
  }

  private void setupPattern(String pattern) {
    List fields = computeFields(pattern);
    setupFields(fields);
  }

  /**
   * Splits the pattern into affix and number fields: a semicolon ends a field, and each run of
   * placeholder characters becomes its own field with the text before it flushed as another, so
   * "#,##0.00" yields "", "#,##0.00", "" and a pattern with a negative part yields six. Affix text
   * is stored already localized, with quotes removed and currency, percent and per mill signs
   * replaced by symbols.
   */
  private List computeFields(String pattern) {

    List fields = new ArrayList();
    StringBuffer buf = new StringBuffer();

    for (int i = 0; i < pattern.length(); i++) {
      char ch = pattern.charAt(i);

      if (ch == ';') {

        fields.add(buf.toString());
        buf.setLength(0);

      } else if (ch == '\'') {

        // Two quotes in a row give one literal quote; inside quoted text a doubled quote is a
        // literal quote while a single one ends the quote. Placeholder characters inside quotes
        // land in the affix instead of forming a number field.
        boolean missingQuote = true;
        boolean firstChar = true;

        while (++i < pattern.length()) {
          ch = pattern.charAt(i);
          if (ch == '\'') {
            // A quote right after the opening one means the pattern held two adjacent quotes,
            // which stand for one literal quote.
            if (firstChar) {
              buf.append(ch);
              missingQuote = false;
              break;
            } else if (i + 1 != pattern.length()
                && pattern.charAt(i + 1) == '\'') {
              // Skips the second of a doubled quote; the first is appended below.
              ++i;
            } else {
              missingQuote = false;
              break;
            }
          }
          buf.append(ch);
          firstChar = false;
        }

        if (missingQuote)
          throw new IllegalArgumentException("missing quote");

      } else if (PLACEHOLDERS.indexOf(ch) != -1) {

        fields.add(buf.toString());
        buf.setLength(0);
        buf.append(ch);

        while (++i < pattern.length()) {
          ch = pattern.charAt(i);
          if (PLACEHOLDERS.indexOf(ch) != -1) {
            buf.append(ch);
          } else {
            // Steps back so the outer loop's increment revisits the first non-placeholder
            // character.
            --i;
            break;
          }
        }

        fields.add(buf.toString());
        buf.setLength(0);

      } else if (ch == '\u00A4') {

        // Two currency signs select the international symbol, one selects the local symbol.
        if (i + 1 < pattern.length() && pattern.charAt(i + 1) == '\u00A4') {
          buf.append(internationalCurrencySymbol);
          ++i;
        } else {
          buf.append(currencySymbol);
        }

      } else if (ch == '%') {

        // multiplier starts at 0 from field initialization, so repeated percent signs are allowed
        // but mixing percent with per mill throws.
        if (multiplier != 0 && multiplier != 2)
          throw new IllegalArgumentException("illegal percent symbol");
        buf.append(percent);
        multiplier = 2;

      } else if (ch == '\u2030') {

        if (multiplier != 0 && multiplier != 3)
          throw new IllegalArgumentException("illegal permill symbol");
        buf.append(perMill);
        multiplier = 3;

      } else {

        buf.append(ch);
      }
    }

    // The trailing text is always added, so each part needs exactly one placeholder run to reach 3
    // or 6 fields.
    fields.add(buf.toString());
    return fields;
  }

  /**
   * Any other field count, such as two number runs separated by literal text, is rejected. Only
   * the positive number field is read; the negative part contributes its affixes alone.
   */
  private void setupFields(List fields) {

    if (fields.size() != 3 && fields.size() != 6)
      throw new IllegalArgumentException("illegal number of fields");

    positivePrefix = (String) fields.get(0);
    positiveSuffix = (String) fields.get(2);

    if (fields.size() == 6) {
      negativePrefix = (String) fields.get(3);
      negativeSuffix = (String) fields.get(5);
      // Identical affix pairs would leave parseObject unable to tell the sign, since it fails when
      // both signs match.
      if (positivePrefix.equals(negativePrefix)
          && positiveSuffix.equals(negativeSuffix))
        throw new IllegalArgumentException(
            "positive and negative affixes must differ");
    } else {
      // With no negative part, a negative value shows the minus symbol in front of the positive
      // prefix and keeps the positive suffix.
      negativePrefix = "" + minusSign + positivePrefix;
      negativeSuffix = positiveSuffix;
    }

    setupNumberField((String) fields.get(1));
  }

  /**
   * Reads the number field with a state machine: '#' may appear only before any integer '0', a ','
   * after a '0' must be followed by '0', and in the fraction every '0' must precede every '#'.
   * Counts add to fields starting at zero, and the maxima end up including the minima. Trace for
   * "#,##0.00": one '#', ',' at 1, two '#', one '0', '.' at 5, two '0', giving minInt 1, maxInt
   * 3+1 = 4, minFrac 2, maxFrac 2 and grouping 5-1-1 = 3.
   */
  private void setupNumberField(String numberField) {

    final int INITIAL = 0;
    final int NONZERO = 1;
    final int ZERO_COMMA = 2;
    final int ZERO = 3;
    final int FRACTION_ZERO = 4;
    final int FRACTION_NONZERO = 5;

    int state = INITIAL;
    int comma = -1;
    int dot = numberField.length();

    boolean parseError = false;

    for (int i = 0; i < numberField.length(); i++) {

      char ch = numberField.charAt(i);

      switch (state) {
      case INITIAL:
        if (ch == '#') {
          maxIntegerDigits++;
          state = NONZERO;
          break;
        }
        if (ch == '0') {
          minIntegerDigits++;
          state = ZERO;
          break;
        }
        parseError = true;
        break;
      case NONZERO:
        if (ch == '.') {
          dot = i;
          state = FRACTION_ZERO;
          break;
        }
        if (ch == ',') {
          comma = i;
          state = INITIAL;
          break;
        }
        if (ch == '#') {
          maxIntegerDigits++;
          state = NONZERO;
          break;
        }
        if (ch == '0') {
          minIntegerDigits++;
          state = ZERO;
          break;
        }
        parseError = true;
        break;
      case ZERO_COMMA:
        if (ch == '0') {
          minIntegerDigits++;
          state = ZERO;
          break;
        }
        parseError = true;
        break;
      case ZERO:
        if (ch == '.') {
          dot = i;
          state = FRACTION_ZERO;
          break;
        }
        if (ch == ',') {
          comma = i;
          state = ZERO_COMMA;
          break;
        }
        if (ch == '0') {
          minIntegerDigits++;
          state = ZERO;
          break;
        }
        parseError = true;
        break;
      case FRACTION_ZERO:
        if (ch == '0') {
          minFractionDigits++;
          state = FRACTION_ZERO;
          break;
        }
        if (ch == '#') {
          maxFractionDigits++;
          state = FRACTION_NONZERO;
          break;
        }
        parseError = true;
        break;
      case FRACTION_NONZERO:
        if (ch == '#') {
          maxFractionDigits++;
          state = FRACTION_NONZERO;
          break;
        }
        parseError = true;
        break;
      }

      if (parseError)
        throw new IllegalArgumentException("parse error in numberField (" + state + "): "
            + numberField.substring(0, i) + "|" + numberField.substring(i));
    }

    // Rejects fields such as "#.##" that would allow output with no digits at all.
    if (minIntegerDigits == 0 && minFractionDigits == 0)
      throw new IllegalArgumentException(
          "minIntegerDigits and minFractionDigits must not both be zero");

    maxIntegerDigits += minIntegerDigits;
    maxFractionDigits += minFractionDigits;

    // Only the last comma counts; grouping size is the digit count between it and the decimal
    // point, or the end of the field when there is none.
    if (comma != -1) {
      groupingSize = dot - comma - 1;
    }
  }

  /**
   * Shifts an ASCII digit into the locale's digit range by the distance of its zero digit from
   * '0'.
   */
  private char localizedDigit(char digit) {
    return zeroDigit == '0'
        ? digit
        : (char) (digit + zeroDigit - '0');
  }

  /**
   * Walks the integer digits from the right and inserts a separator after every groupingSize
   * characters, never before the first one: "1234567" with size 3 becomes "1,234,567". Inserting
   * at i shifts only characters already counted, so the leftward walk stays correct. Callers run
   * it before appending the decimal separator so only the integer part is grouped.
   */
  private void insertGroupingSeparator(StringBuffer result) {
    for (int i = result.length() - 1, j = 0; i > 0; i--) {
      j++;
      if (j == groupingSize) {
        result.insert(i, groupingSeparator);
        j = 0;
      }
    }
  }

  /**
   * Drops up to maxFractionDigits - minFractionDigits trailing zero digits, then a decimal
   * separator left at the end: with 0 to 2 fraction digits, "12.50" becomes "12.5" and "12.00"
   * becomes "12". Callers have just appended a separator, so the buffer is not empty here.
   */
  private void removeTrailingZeros(StringBuffer result) {
    int len = result.length();
    int i = 0;
    while (i < maxFractionDigits - minFractionDigits
        && result.charAt(len - 1) == zeroDigit) {
      len--;
      i++;
    }
    if (result.charAt(len - 1) == decimalSeparator)
      len--;
    result.setLength(len);
  }

  /**
   * The text is built in a private buffer and appended to the caller's buffer at the end; the
   * FieldPosition then spans from 0 to the end of that whole buffer, including any text it held
   * before.
   */
  public StringBuffer format(Object value, StringBuffer result, FieldPosition pos) {

    BigDecimal bd;
    StringBuffer target = result;
    result = new StringBuffer();

    if (value instanceof BigDecimal) {
      bd = (BigDecimal) value;
    } else if (value instanceof BigInteger) {
      bd = new BigDecimal((BigInteger) value, 0);
    } else if (value instanceof Long
        || value instanceof Integer
        || value instanceof Short
        || value instanceof Byte) {
      bd = BigDecimal.valueOf(((Number) value).longValue());
    } else if (value instanceof Number) {
      // Other Number types go through their double value, and new BigDecimal(double) keeps the
      // exact binary value, which setScale then rounds.
      bd = new BigDecimal(((Number) value).doubleValue());
    } else {
      throw new IllegalArgumentException("value must be an instance of Number");
    }

    if (multiplier != 0) {
      bd = bd.movePointRight(multiplier);
    }
    // Rounding to maxFractionDigits makes the unscaled value hold the integer digits followed by
    // exactly maxFractionDigits fraction digits.
    bd = bd.setScale(maxFractionDigits, roundingMode);

    String digits = bd.unscaledValue().abs().toString();
    // dot counts the integer digits in digits: 1234.5 at scale 2 gives "123450" and dot 4. Because
    // digits has at least one character, dot can be zero or negative only when maxFractionDigits
    // is positive.
    int dot = digits.length() - maxFractionDigits;

    // dot of zero means no integer digits, e.g. 0.25 gives "25"; a negative dot means the fraction
    // needs leading zeros, e.g. 0.05 at scale 2 gives "5" with dot -1. In both cases the integer
    // part is just minIntegerDigits zero digits.
    if (dot <= 0) {
      if (dot == 0) {
        for (int i = 0; i < minIntegerDigits; i++) {
          result.append(zeroDigit);
        }
        if (groupingSize > 0) {
          insertGroupingSeparator(result);
        }
        if (maxFractionDigits > 0) {
          result.append(decimalSeparator);
          for (int i = 0; i < digits.length(); i++) {
            result.append(localizedDigit(digits.charAt(i)));
          }
          removeTrailingZeros(result);
        }
      } else {
        for (int i = 0; i < minIntegerDigits; i++) {
          result.append(zeroDigit);
        }
        if (groupingSize > 0) {
          insertGroupingSeparator(result);
        }
        if (maxFractionDigits > 0) {
          result.append(decimalSeparator);
          // -dot zeros put the digits at their right fraction position: 0.05 becomes ".05".
          for (int i = 0; i < -dot; i++) {
            result.append(zeroDigit);
          }
          for (int i = 0; i < digits.length(); i++) {
            result.append(localizedDigit(digits.charAt(i)));
          }
          removeTrailingZeros(result);
        }
      }
    } else {
      // Keeps only the lowest maxIntegerDigits integer digits: with a limit of 2, 1234 prints as
      // "34".
      int index = dot - maxIntegerDigits;
      if (index >= 0) {
        for (int i = index; i < dot; i++) {
          result.append(localizedDigit(digits.charAt(i)));
        }
      } else {
        // Pads with zeros up to minIntegerDigits: with a minimum of 3, value 5 gives "005"; when
        // dot already reaches the minimum the loop runs zero times.
        for (int i = 0; i < minIntegerDigits - dot; i++) {
          result.append(zeroDigit);
        }
        for (int i = 0; i < dot; i++) {
          result.append(localizedDigit(digits.charAt(i)));
        }
      }
      if (groupingSize > 0) {
        insertGroupingSeparator(result);
      }
      if (maxFractionDigits > 0) {
        result.append(decimalSeparator);
        for (int i = dot; i < digits.length(); i++) {
          result.append(localizedDigit(digits.charAt(i)));
        }
        removeTrailingZeros(result);
      }
    }

    // The sign comes from the rounded value, so -0.001 rounded to two places is zero and takes the
    // positive affixes.
    if (bd.signum() < 0) {
      result.insert(0, negativePrefix);
      result.append(negativeSuffix);
    } else {
      result.insert(0, positivePrefix);
      result.append(positiveSuffix);
    }

    target.append(result);
    result = target;

    pos.setBeginIndex(0);
    pos.setEndIndex(result.length());

    return result;
  }

  /**
   * Maps any Unicode decimal digit to its ASCII equivalent so the BigDecimal constructor can read
   * the collected text.
   */
  private static char digit(char ch) {
    return ch >= '0' && ch <= '9'
        ? ch
        : (char) (Character.digit(ch, 10) + '0');
  }

  /**
   * Returns a BigDecimal, or null with the error index set; the index of pos moves past the suffix
   * only on success.
   */
  public Object parseObject(String source, ParsePosition pos) {

    int i = pos.getIndex();

    // When both prefixes match, the longer one wins: with an empty positive prefix and the default
    // negative prefix, "-5" matches both and the one-character negative prefix is taken.
    // Equal-length matches leave both flags set for the suffix to decide.
    boolean gotPositive = source.regionMatches(i, positivePrefix, 0, positivePrefix.length());
    boolean gotNegative = source.regionMatches(i, negativePrefix, 0, negativePrefix.length());

    if (gotPositive && gotNegative) {
      int len = Math.max(positivePrefix.length(), negativePrefix.length());
      gotPositive = len == positivePrefix.length();
      gotNegative = len == negativePrefix.length();
      i += len;
    } else if (gotPositive) {
      i += positivePrefix.length();
    } else if (gotNegative) {
      i += negativePrefix.length();
    } else {
      pos.setErrorIndex(i);
      return null;
    }

    StringBuffer buf = new StringBuffer();
    boolean beforeDot = true;
    int integerDigits = 0;
    int fractionDigits = 0;

    // Grouping separators are skipped anywhere before the decimal separator without checking their
    // spacing; reading stops at the first other character, which is where the suffix must begin.
    for (; i < source.length(); i++) {

      char ch = source.charAt(i);

      if (beforeDot) {

        if (ch == decimalSeparator) {
          buf.append('.');
          beforeDot = false;
        } else if (ch == groupingSeparator) {
          // skip it
        } else if (Character.isDigit(ch)) {
          buf.append(digit(ch));
          integerDigits++;
        } else {
          break;
        }

      } else {

        if (Character.isDigit(ch)) {
          buf.append(digit(ch));
          fractionDigits++;
        } else {
          break;
        }
      }
    }

    // At least one digit is required, so a prefix followed only by separators fails.
    if (integerDigits == 0 && fractionDigits == 0) {
      pos.setErrorIndex(i);
      return null;
    }

    // Each sign stays possible only if its prefix and its suffix both matched; the longer suffix
    // breaks a tie, as with the prefixes.
    gotPositive = gotPositive
        && source.regionMatches(i, positiveSuffix, 0, positiveSuffix.length());
    gotNegative = gotNegative
        && source.regionMatches(i, negativeSuffix, 0, negativeSuffix.length());

    if (gotPositive && gotNegative) {
      int len = Math.max(positiveSuffix.length(), negativeSuffix.length());
      gotPositive = len == positiveSuffix.length();
      gotNegative = len == negativeSuffix.length();
    }

    // Neither or both remaining means the sign is unknown or ambiguous.
    if (gotPositive == gotNegative) {
      // either none or both matched
      pos.setErrorIndex(i);
      return null;
    }

    if (gotPositive) {
      i += positiveSuffix.length();
    } else {
      i += negativeSuffix.length();
      // A leading '-' is used for the BigDecimal constructor, whatever the locale's minus symbol
      // is.
      buf.insert(0, '-');
    }

    BigDecimal bd = new BigDecimal(buf.toString());

    // Undoes the pattern's multiplier: "50" read with a percent pattern becomes 0.50.
    if (multiplier != 0)
      bd = bd.movePointLeft(multiplier);

    // The limit is 10 to the power of the integer digits, lowered by the multiplier because the
    // value is already divided, and the scale matches what format would keep after multiplying
    // back. With four integer digits, two fraction digits and no multiplier, "9999.999" rounds
    // half-up to 10000.00 and is rejected like "12345". With ROUND_UNNECESSARY, surplus fraction
    // digits make setScale throw ArithmeticException here.
    if (rangeControlled) {
      BigDecimal bound = BigDecimal.valueOf(1L).movePointRight(maxIntegerDigits - multiplier);
      bd = bd.setScale(maxFractionDigits + multiplier, roundingMode);
      if (bd.abs().compareTo(bound) >= 0) {
        pos.setErrorIndex(i);
        return null;
      }
    }

    pos.setIndex(i);
    return bd;
  }

  public char getDecimalSeparator() {
    return decimalSeparator;
  }

  public char getGroupingSeparator() {
    return groupingSeparator;
  }

  public char getZeroDigit() {
    return zeroDigit;
  }

  public char getMinusSign() {
    return minusSign;
  }

  public char getPercent() {
    return percent;
  }

  public char getPerMill() {
    return perMill;
  }

  public String getCurrencySymbol() {
    return currencySymbol;
  }

  public String getInternationalCurrencySymbol() {
    return internationalCurrencySymbol;
  }

  public String getPositivePrefix() {
    return positivePrefix;
  }

  public String getPositiveSuffix() {
    return positiveSuffix;
  }

  public String getNegativePrefix() {
    return negativePrefix;
  }

  public String getNegativeSuffix() {
    return negativeSuffix;
  }

  /**
   * The digit setters keep each minimum no larger than its maximum and never let the integer and
   * fraction minimums both be zero: an integer minimum of 0 raises the fraction minimum and
   * maximum to at least 1.
   */
  public void setMinimumIntegerDigits(int count) {
    minIntegerDigits = Math.max(0, count);
    maxIntegerDigits = Math.max(minIntegerDigits, maxIntegerDigits);
    if (minIntegerDigits == 0) {
      minFractionDigits = Math.max(1, minFractionDigits);
      maxFractionDigits = Math.max(1, maxFractionDigits);
    }
  }

  public int getMinimumIntegerDigits() {
    return minIntegerDigits;
  }

  public void setMaximumIntegerDigits(int count) {
    maxIntegerDigits = Math.max(0, count);
    minIntegerDigits = Math.min(minIntegerDigits, maxIntegerDigits);
    if (minIntegerDigits == 0) {
      minFractionDigits = Math.max(1, minFractionDigits);
      maxFractionDigits = Math.max(1, maxFractionDigits);
    }
  }

  public int getMaximumIntegerDigits() {
    return maxIntegerDigits;
  }

  /**
   * A fraction minimum of 0 raises the integer minimum and maximum to at least 1.
   */
  public void setMinimumFractionDigits(int count) {
    minFractionDigits = Math.max(0, count);
    maxFractionDigits = Math.max(minFractionDigits, maxFractionDigits);
    if (minFractionDigits == 0) {
      minIntegerDigits = Math.max(1, minIntegerDigits);
      maxIntegerDigits = Math.max(1, maxIntegerDigits);
    }
  }

  public int getMinimumFractionDigits() {
    return minFractionDigits;
  }

  public void setMaximumFractionDigits(int count) {
    maxFractionDigits = Math.max(0, count);
    minFractionDigits = Math.min(minFractionDigits, maxFractionDigits);
    if (minFractionDigits == 0) {
      minIntegerDigits = Math.max(1, minIntegerDigits);
      maxIntegerDigits = Math.max(1, maxIntegerDigits);
    }
  }

  public int getMaximumFractionDigits() {
    return maxFractionDigits;
  }

  /**
   * Negative sizes become 0, which turns grouping off in format and toPattern.
   */
  public void setGroupingSize(int size) {
    groupingSize = Math.max(0, size);
  }

  public int getGroupingSize() {
    return groupingSize;
  }

  /**
   * Takes a power-of-ten exponent, not a factor: 2 scales by 100. The value is not range checked.
   */
  public void setMultiplier(int multiplier) {
    this.multiplier = multiplier;
  }

  public int getMultiplier() {
    return multiplier;
  }

  /**
   * The negative part is written only when its affixes differ from the defaults setupFields
   * derives, so a pattern without ';' gains none.
   */
  public String toPattern() {

    StringBuffer buf = new StringBuffer();

    String positivePrefixPattern = toAffixPattern(positivePrefix);
    String numberPattern = toNumberPattern();
    String positiveSuffixPattern = toAffixPattern(positiveSuffix);

    buf.append(positivePrefixPattern);
    buf.append(numberPattern);
    buf.append(positiveSuffixPattern);

    if (!negativePrefix.equals("" + minusSign + positivePrefix)
        || !negativeSuffix.equals(positiveSuffix)) {

      String negativePrefixPattern = toAffixPattern(negativePrefix);
      String negativeSuffixPattern = toAffixPattern(negativeSuffix);

      buf.append(';');
      buf.append(negativePrefixPattern);
      buf.append(numberPattern);
      buf.append(negativeSuffixPattern);
    }

    return buf.toString();
  }

  /**
   * Caps the integer part at one optional digit beyond the larger of minIntegerDigits and
   * groupingSize: with 309 maximum digits, one minimum and grouping 3 this gives "###0", grouped
   * as "#,##0" instead of hundreds of '#'. Re-parsing the result yields the capped maximum.
   */
  private String toNumberPattern() {

    StringBuffer buf = new StringBuffer();

    int maxIntegerDigits = Math.min(this.maxIntegerDigits,
        Math.max(minIntegerDigits + 1, groupingSize + 1));

    for (int i = 0; i < maxIntegerDigits - minIntegerDigits; i++) {
      buf.append('#');
    }
    for (int i = 0; i < minIntegerDigits; i++) {
      buf.append('0');
    }

    if (groupingSize > 0) {
      // Same right-to-left insertion as insertGroupingSeparator, using the pattern character ','.
      for (int i = buf.length() - 1, j = 0; i > 0; i--) {
        j++;
        if (j == groupingSize) {
          buf.insert(i, ',');
          j = 0;
        }
      }
    }

    if (maxFractionDigits > 0) {
      buf.append('.');
      for (int i = 0; i < minFractionDigits; i++) {
        buf.append('0');
      }
      for (int i = 0; i < maxFractionDigits - minFractionDigits; i++) {
        buf.append('#');
      }
    }

    return buf.toString();
  }

  /**
   * Reverses the localizing done by computeFields: placeholder characters are wrapped in quotes,
   * quotes are doubled, currency symbols become one or two currency signs and the minus, percent
   * and per mill symbols become their pattern characters.
   */
  private String toAffixPattern(String affix) {

    StringBuffer buf = new StringBuffer();
    boolean inQuote = false;

    for (int i = 0; i < affix.length(); i++) {

      char ch = affix.charAt(i);

      if (PLACEHOLDERS.indexOf(ch) != -1) {

        if (!inQuote) {
          buf.append('\'');
          inQuote = true;
        }
        buf.append(ch);

      } else if (ch == '\'') {

        buf.append(ch).append(ch);

      } else {
        
        if (inQuote) {
          buf.append('\'');
          inQuote = false;
        }
        
        // The international symbol is tested first, so it wins over the local symbol at the same
        // position; the index then skips the rest of the matched symbol.
        if (affix.startsWith(internationalCurrencySymbol, i)) {
          
          buf.append('\u00A4').append('\u00A4');
          i += internationalCurrencySymbol.length() - 1;
          
        } else if (affix.startsWith(currencySymbol, i)) {
          
          buf.append('\u00A4');
          i += currencySymbol.length() - 1;
          
        } else {
          
          if (ch == minusSign) {
            ch = '-';
          } else if (ch == percent) {
            ch = '%';
          } else if (ch == perMill) {
            ch = '\u2030';
          }
          buf.append(ch);
          
        }
      }
    }

    // Closes a quote still open at the end of the affix.
    if (inQuote)
      buf.append('\'');

    return buf.toString();
  }

  /**
   * Compares every formatting and parsing setting, including symbols, rounding mode and range
   * control.
   */
  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (obj == null || !obj.getClass().equals(getClass()))
      return false;
    SimpleNumberFormat other = (SimpleNumberFormat) obj;
    if (minIntegerDigits != other.minIntegerDigits
        || maxIntegerDigits != other.maxIntegerDigits
        || minFractionDigits != other.minFractionDigits
        || maxFractionDigits != other.maxFractionDigits
        || groupingSize != other.groupingSize
        || multiplier != other.multiplier
        || roundingMode != other.roundingMode
        || rangeControlled != other.rangeControlled
        || decimalSeparator != other.decimalSeparator
        || groupingSeparator != other.groupingSeparator
        || zeroDigit != other.zeroDigit
        || minusSign != other.minusSign
        || percent != other.percent
        || perMill != other.perMill
        || !positivePrefix.equals(other.positivePrefix)
        || !positiveSuffix.equals(other.positiveSuffix)
        || !negativePrefix.equals(other.negativePrefix)
        || !negativeSuffix.equals(other.negativeSuffix)
        || !currencySymbol.equals(other.currencySymbol)
        || !internationalCurrencySymbol.equals(other.internationalCurrencySymbol))
      return false;
    return true;
  }

  public int hashCode() {
    // Hashes only a subset of the fields compared by equals, so equal objects still get equal
    // codes.
    int result = 17;
    result = 37 * result + minIntegerDigits;
    result = 37 * result + maxIntegerDigits;
    result = 37 * result + minFractionDigits;
    result = 37 * result + maxFractionDigits;
    result = 37 * result + positivePrefix.hashCode();
    result = 37 * result + positiveSuffix.hashCode();
    return result;
  }

  /**
   * Reads the locale's number, currency and percent patterns through the public DecimalFormat API.
   */
  private static String[] getLocaleData(Locale locale) {
    // DecimalFormat.toPattern returns non-localized patterns using ',' and '.', which is what
    // computeFields expects; the array order matches the style constants.
    return new String[] {
        ((DecimalFormat) NumberFormat.getNumberInstance(locale)).toPattern(),
        ((DecimalFormat) NumberFormat.getCurrencyInstance(locale)).toPattern(),
        ((DecimalFormat) NumberFormat.getPercentInstance(locale)).toPattern() };
  }

  /**
   * Caches the pattern array per Locale; Hashtable synchronizes each call, and concurrent misses
   * for one locale may each compute and store the array.
   */
  private static final Hashtable cachedLocaleData = new Hashtable(3);

  /**
   * Every factory instance gets this integer digit maximum in place of the pattern's count, so
   * format does not drop high-order digits and the parse range check admits large values.
   */
  private static final int DOUBLE_INTEGER_DIGITS = 309;

  private static final int NUMBER_STYLE = 0;
  private static final int CURRENCY_STYLE = 1;
  private static final int PERCENT_STYLE = 2;
  /**
   * Integer style has no pattern of its own and borrows the number pattern at index 0.
   */
  private static final int INTEGER_STYLE = 4;

  /**
   * Builds an instance from the cached locale pattern and fresh symbols, then sets digit fields
   * directly, without the setters' adjustments.
   */
  private static SimpleNumberFormat getInstance(Locale locale, int style) {

    String[] numberPatterns = (String[]) cachedLocaleData.get(locale);

    if (numberPatterns == null) {
      numberPatterns = getLocaleData(locale);
      cachedLocaleData.put(locale, numberPatterns);
    }

    DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
    int index = style == INTEGER_STYLE ? NUMBER_STYLE : style;
    SimpleNumberFormat format = new SimpleNumberFormat(numberPatterns[index],
        symbols);
    format.maxIntegerDigits = DOUBLE_INTEGER_DIGITS;

    // Integer style drops fraction digits entirely, so values round to whole numbers with the
    // configured rounding mode.
    if (style == INTEGER_STYLE) {
      format.minFractionDigits = 0;
      format.maxFractionDigits = 0;
    } else if (style == CURRENCY_STYLE) {
      adjustCurrencyFractionDigits(format, symbols);
    }

    return format;
  }

  /**
   * Takes the currency from the symbols, falling back to the international symbol as an ISO 4217
   * code; an IllegalArgumentException there, or a default of -1, leaves the format unchanged. A
   * fixed count, where minimum equals maximum, is replaced outright; a range keeps its minimum
   * unless it exceeds the currency's digits. Example: a pattern with 2 to 2 fraction digits and a
   * currency with 0 digits ends with 0 to 0.
   */
  private static void adjustCurrencyFractionDigits(SimpleNumberFormat format,
      DecimalFormatSymbols symbols) {
    Currency currency = symbols.getCurrency();
    if (currency == null) {
      try {
        currency = Currency.getInstance(symbols.getInternationalCurrencySymbol());
      } catch (IllegalArgumentException e) {
        // indicates no currency
      }
    }
    if (currency != null) {
      int digits = currency.getDefaultFractionDigits();
      if (digits != -1) {
        if (format.minFractionDigits == format.maxFractionDigits) {
          format.minFractionDigits = digits;
          format.maxFractionDigits = digits;
        } else {
          if (digits < format.minFractionDigits) {
            format.minFractionDigits = digits;
          }
          format.maxFractionDigits = digits;
        }
      }
    }
  }

  /**
   * These convenience factories delegate to getInstance(Locale, int) with the default locale or a
   * style constant.
   */
  public static SimpleNumberFormat getInstance() {
    return getInstance(Locale.getDefault());
  }

  public static SimpleNumberFormat getInstance(Locale locale) {
    return getInstance(locale, NUMBER_STYLE);
  }

  public static SimpleNumberFormat getNumberInstance() {
    return getNumberInstance(Locale.getDefault());
  }

  public static SimpleNumberFormat getNumberInstance(Locale locale) {
    return getInstance(locale, NUMBER_STYLE);
  }

  public static SimpleNumberFormat getIntegerInstance() {
    return getIntegerInstance(Locale.getDefault());
  }

  public static SimpleNumberFormat getIntegerInstance(Locale locale) {
    return getInstance(locale, INTEGER_STYLE);
  }

  public static SimpleNumberFormat getCurrencyInstance() {
    return getCurrencyInstance(Locale.getDefault());
  }

  public static SimpleNumberFormat getCurrencyInstance(Locale locale) {
    return getInstance(locale, CURRENCY_STYLE);
  }

  public static SimpleNumberFormat getPercentInstance() {
    return getPercentInstance(Locale.getDefault());
  }

  public static SimpleNumberFormat getPercentInstance(Locale locale) {
    return getInstance(locale, PERCENT_STYLE);
  }

  public static SimpleNumberFormat getBigNumberInstance() {
    return getBigNumberInstance(Locale.getDefault());
  }

  /**
   * Number pattern with fraction digits fixed at the locale currency's default count, or 2 when
   * the symbol is not a known currency code or has no default.
   */
  public static SimpleNumberFormat getBigNumberInstance(Locale locale) {
    SimpleNumberFormat format = getInstance(locale, NUMBER_STYLE);
    int digits = -1;
    try {
      digits = Currency.getInstance(format.internationalCurrencySymbol).getDefaultFractionDigits();
    } catch (IllegalArgumentException e) {
      // ignore
    }
    if (digits < 0)
      digits = 2;
    format.minFractionDigits = digits;
    format.maxFractionDigits = digits;
    return format;
  }

  public static SimpleNumberFormat getCustomInstance(int precision, int scale, int grouping) {
    return getCustomInstance(Locale.getDefault(), precision, scale, grouping);
  }

  /**
   * precision is the total digit count and scale the fraction digits: precision 10 and scale 2
   * give 1 to 8 integer digits and exactly 2 fraction digits, so with range control parsing
   * rejects magnitudes of 10^8 or more. A scale equal to the precision leaves no integer digits. A
   * negative grouping keeps the locale pattern's grouping size.
   */
  public static SimpleNumberFormat getCustomInstance(Locale locale, int precision, int scale, int grouping) {
    if (precision < 1)
      throw new IllegalArgumentException("precision must be positive");
    if (scale < 0 || scale > precision)
      throw new IllegalArgumentException("scale must be in [0, precision]");
    SimpleNumberFormat format = getInstance(locale, NUMBER_STYLE);
    precision -= scale;
    format.minIntegerDigits = precision > 0 ? 1 : 0;
    format.maxIntegerDigits = precision;
    format.minFractionDigits = scale;
    format.maxFractionDigits = scale;
    if (grouping >= 0)
      format.groupingSize = grouping;
    return format;
  }

}
