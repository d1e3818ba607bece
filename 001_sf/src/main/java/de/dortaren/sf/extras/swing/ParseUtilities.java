package de.dortaren.sf.extras.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 * Utility class that parses utility objects such as <tt>Font</tt>, <tt>Point</tt>,
 * <tt>Date</tt>, <tt>Color</tt> and <tt>Boolean</tt> from <tt>String</tt>s. It also
 * provides inverse functions <tt>toString</tt>.
 */
public class ParseUtilities {
    private ParseUtilities () {
    }

    /**
     * No trimming here. parseDate treats a space as a delimiter, so its number tokens hold no
     * spaces. Any failure, including a missing token, becomes a message-less
     * IllegalArgumentException.
     */
    private static int nextInt (StringTokenizer st) {
        try {
            return Integer.parseInt(st.nextToken());
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Trims because only commas are delimiters; for example, "5, 10" yields the token " 10".
     */
    private static int nextInt2 (StringTokenizer st) {
        try {
            return Integer.parseInt(st.nextToken().trim());
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }
    }

    private static String nextString2 (StringTokenizer st) {
        try {
            return st.nextToken().trim();
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * The tokenizers return delimiters as tokens, so each separator must be consumed and checked
     * explicitly. For example, "1,,2" fails because the second "," reaches nextInt2.
     */
    private static void checkSeparator (StringTokenizer st, String separator) {
        if (!st.hasMoreTokens() ||
                !separator.equals(st.nextToken())) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Rejects trailing tokens, so "1, 2, 3" is not a valid Point.
     */
    private static void checkEnd (StringTokenizer st) {
        if (st.hasMoreTokens()) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Parses the <tt>String</tt> representation of a <tt>Date</tt> in the ISO syntax "YYYY-MM-DD
     * HH:MM:SS.SSS".
     * @param s string to parse.
     *
     * @return <tt>Date</tt> for a string formatted according to "YYYY-MM-DD HH:MM:SS.SSS", with or
     * without milliseconds.
     */
    public static Date parseDate (String s) {
        // With returnDelims true, each of '-', ' ', ':' and '.' arrives as its own token for
        // checkSeparator.
        StringTokenizer st = new StringTokenizer(s,
                "- :.",
                true);
        // Uses the default time zone and a lenient calendar, so out-of-range fields such as month
        // 13 roll over instead of failing.
        Calendar calendar = new GregorianCalendar();
        // Clearing makes unset fields zero. Without milliseconds, the millisecond value is 0
        // rather than taken from the current time.
        calendar.clear();

        calendar.set(Calendar.YEAR,
            nextInt(st));
        checkSeparator(st,
            "-");

        // Calendar months are zero-based, so the text's month is reduced by one.
        calendar.set(Calendar.MONTH,
            nextInt(st) - 1);
        checkSeparator(st,
            "-");

        calendar.set(Calendar.DAY_OF_MONTH,
            nextInt(st));
        checkSeparator(st,
            " ");

        calendar.set(Calendar.HOUR_OF_DAY,
            nextInt(st));
        checkSeparator(st,
            ":");

        calendar.set(Calendar.MINUTE,
            nextInt(st));
        checkSeparator(st,
            ":");

        calendar.set(Calendar.SECOND,
            nextInt(st));

        // A trailing "." with no digits is accepted and leaves milliseconds at 0.
        if (st.hasMoreTokens()) {
            checkSeparator(st,
                ".");

            if (st.hasMoreTokens()) {
                // The digits are read as a plain integer, so ".5" means 5 ms, not 500.
                calendar.set(Calendar.MILLISECOND,
                    nextInt(st));
            }
        }
        checkEnd(st);

        return calendar.getTime();
    }

    /**
     * Pads with three zeros and keeps the last digits characters. Example: 7 with 2 digits gives
     * "0007", then "07". Longer numbers lose leading digits; 12345 with 4 digits gives "2345".
     */
    private static String formatField (
        int n,
        int digits) {
        String tmp = "000" + Integer.toString(n);
        return tmp.substring(tmp.length() - digits);
    }

    /**
     * Creates a <tt>String</tt> representation of a date in the ISO syntax "YYYY-MM-DD HH:MM:SS.SSS".
     *
     * @param d <tt>Date</tt> to format.
     *
     * @return string formatted according to "YYYY-MM-DD HH:MM:SS.SSS".
     */
    public static String toString (Date d) {
        StringBuffer buf = new StringBuffer();
        // Default time zone, as in parseDate, so a date formatted here parses back to the same
        // instant.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(d);

        buf.append(formatField(
                calendar.get(Calendar.YEAR),
                4));
        buf.append('-');
        buf.append(formatField(
                calendar.get(Calendar.MONTH) + 1,
                2));
        buf.append('-');
        buf.append(formatField(
                calendar.get(Calendar.DATE),
                2));
        buf.append(' ');
        buf.append(formatField(
                calendar.get(Calendar.HOUR_OF_DAY),
                2));
        buf.append(':');
        buf.append(formatField(
                calendar.get(Calendar.MINUTE),
                2));
        buf.append(':');
        buf.append(formatField(
                calendar.get(Calendar.SECOND),
                2));
        // Milliseconds are always written, even when zero.
        buf.append('.');
        buf.append(formatField(
                calendar.get(Calendar.MILLISECOND),
                3));

        return buf.toString();
    }

    /**
     * Parses a boolean value expressed as a <tt>String</tt>.
     *
     * @param s string to parse.
     *
     * @return <tt>true</tt> if <tt>s</tt> is <tt>"true"</tt> (case-insensitive);
     * <tt>false</tt> if <tt>s</tt> is <tt>"false"</tt> (case-insensitive).
     *
     * @see #toString(Boolean)
     */
    public static Boolean parseBoolean (String s) {
        // Only exact words, ignoring case, are accepted. Surrounding spaces or null lead to
        // IllegalArgumentException.
        if ("true".equalsIgnoreCase(s)) {
            return Boolean.TRUE;
        } else if ("false".equalsIgnoreCase(s)) {
            return Boolean.FALSE;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Called as a shortcut to <tt>Boolean.toString()</tt>.
     *
     * @param b the boolean to transform
     * @return the string. "true" if b is true, or "false" if b is false.
     *
     * @see #parseBoolean(String)
     */
    public static String toString (Boolean b) {
        // A null Boolean throws NullPointerException.
        return b.toString();
    }

    /**
     * Converts a <tt>String</tt> to a <tt>Point</tt>.
     *
     * @param s string to parse.
     *
     * @return <tt>Point</tt> from string.
     *
     * @see #toString(Point)
     */
    public static Point parsePoint (String s) {
        // Spaces stay inside the number tokens and are trimmed by nextInt2, so both "3,4" and "3,
        // 4" parse.
        StringTokenizer st = new StringTokenizer(s,
                ",",
                true);
        int x = nextInt2(st);
        checkSeparator(st,
            ",");

        int y = nextInt2(st);
        checkEnd(st);

        return new Point(
            x,
            y);
    }

    /**
     * Converts a <tt>Point</tt> to a <tt>String</tt>.
     *
     * @param p point to convert.
     *
     * @return string from <tt>Point</tt> with format 'x, y'.
     *
     * @see #parsePoint(String)
     */
    public static String toString (Point p) {
        return p.x + ", " + p.y;
    }

    /**
     * Converts a <tt>String</tt> to a <tt>Dimension</tt>.
     *
     * @param s string to parse.
     *
     * @return <tt>Dimension</tt> from string.
     *
     * @see #toString(Dimension)
     */
    public static Dimension parseDimension (String s) {
        StringTokenizer st = new StringTokenizer(s,
                ",",
                true);
        int width = nextInt2(st);
        checkSeparator(st,
            ",");

        int height = nextInt2(st);
        checkEnd(st);

        return new Dimension(
            width,
            height);
    }

    /**
     * Converts a <tt>Dimension</tt> to a <tt>String</tt>.
     *
     * @param d dimension to convert.
     *
     * @return string from <tt>Dimension</tt> with format 'width, height'.
     *
     * @see #parseDimension(String)
     */
    public static String toString (Dimension d) {
        return d.width + ", " + d.height;
    }

    /**
     * Converts a <tt>String</tt> to a <tt>Rectangle</tt>.
     *
     * @param s string to parse.
     *
     * @return <tt>Rectangle</tt> from string.
     *
     * @see #toString(Rectangle)
     */
    public static Rectangle parseRectangle (String s) {
        StringTokenizer st = new StringTokenizer(s,
                ",",
                true);
        int x = nextInt2(st);
        checkSeparator(st,
            ",");

        int y = nextInt2(st);
        checkSeparator(st,
            ",");

        int width = nextInt2(st);
        checkSeparator(st,
            ",");

        int height = nextInt2(st);
        checkEnd(st);

        return new Rectangle(
            x,
            y,
            width,
            height);
    }

    /**
     * Converts a <tt>Rectangle</tt> to a <tt>String</tt>.
     *
     * @param r rectangle to convert.
     *
     * @return string from <tt>Rectangle</tt> with format 'x, y, width, height'.
     *
     * @see #parseRectangle(String)
     */
    public static String toString (Rectangle r) {
        return r.x + ", " + r.y + ", " + r.width + ", " + r.height;
    }

    /**
     * Converts a <tt>String</tt> to a <tt>Insets</tt>.
     *
     * @param s string to parse.
     *
     * @return <tt>Insets</tt> from string.
     *
     * @see #toString(Insets)
     */
    public static Insets parseInsets (String s) {
        StringTokenizer st = new StringTokenizer(s,
                ",",
                true);
        // Field order is top, left, bottom, right, the same order toString(Insets) writes.
        int top = nextInt2(st);
        checkSeparator(st,
            ",");

        int left = nextInt2(st);
        checkSeparator(st,
            ",");

        int bottom = nextInt2(st);
        checkSeparator(st,
            ",");

        int right = nextInt2(st);
        checkEnd(st);

        return new Insets(
            top,
            left,
            bottom,
            right);
    }

    /**
     * Converts a <tt>Insets</tt> to a <tt>String</tt>.
     *
     * @param i insets to convert.
     * @return string from <tt>Insets</tt> with format 'top, left, bottom, right'.
     *
     * @see #parseInsets(String)
     */
    public static String toString (Insets i) {
        // String.valueOf comes first so every + concatenates strings instead of adding the top and
        // left ints.
        return String.valueOf(i.top) +
        ", " + i.left +
        ", " + i.bottom +
        ", " + i.right;
    }

    /**
     * Parses a <tt>String</tt> that contains a comma-separated RGB integer triple.
     *
     * @param s a <tt>String</tt> formatted as 'red, green, blue'.
     *
     * @return <tt>Color</tt> represented by <tt>s</tt>.
     *
     * @see #toString(Color)
     */
    public static Color parseColor (String s) {
        StringTokenizer st = new StringTokenizer(s,
                ",",
                true);
        int r = nextInt2(st);
        checkSeparator(st,
            ",");

        int g = nextInt2(st);
        checkSeparator(st,
            ",");

        int b = nextInt2(st);
        checkEnd(st);

        // Color rejects components outside 0 to 255 with IllegalArgumentException.
        return new Color(
            r,
            g,
            b);
    }

    /**
     * Converts a <tt>Color</tt> to its corresponding RGB value.
     *
     * @param c color to convert.
     * @return string with format 'red, green, blue'.
     *
     * @see #parseColor(String)
     */
    public static String toString (Color c) {
        return c.getRed() + ", " + c.getGreen() + ", " + c.getBlue();
    }

    /**
     * Parses a <tt>String</tt> representing a <tt>Font</tt>.
     *
     * @param s string in format 'name, style, size', where style is one of plain, bold, italic,
     * bolditalic (case-insensitive) or 0 to 3.
     *
     * @return <tt>Font</tt> corresponding to <tt>s</tt>.
     *
     * @see #toString(Font)
     */
    public static Font parseFont (String s) {
        StringTokenizer st = new StringTokenizer(s,
                ",",
                true);
        // The name is trimmed and ends at the first comma, so font names containing commas cannot
        // be parsed.
        String name = nextString2(st);
        checkSeparator(st,
            ",");

        // Lower-cased so that, for example, "Bold" and "BOLD" both match "bold".
        String style = nextString2(st).toLowerCase();
        checkSeparator(st,
            ",");

        int size = nextInt2(st);
        checkEnd(st);

        if ("0".equals(style) || "plain".equals(style)) {
            return new Font(
                name,
                Font.PLAIN,
                size);
        } else if (
            "1".equals(style) || "bold".equals(
                style)) {
            return new Font(
                name,
                Font.BOLD,
                size);
        } else if (
            "2".equals(style) || "italic".equals(
                style)) {
            return new Font(
                name,
                Font.ITALIC,
                size);
        } else if (
            "3".equals(style) || "bolditalic".equals(
                style)) {
            return new Font(
                name,
                Font.BOLD | Font.ITALIC,
                size);
        } else {
            // Any other style word or number, such as "4", is rejected.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Called as a shortcut to:
     *
     * <pre>
     * toString(font, true) // long font style text format
     * </pre>
     *
     * @param f font object to be converted to a string.
     * @return string with format 'name, style, size'.
     *
     * @see #parseFont(String)
     */
    public static String toString (Font f) {
        return toString(f,
            true);
    }

    /**
     * Formats a <tt>Font</tt> as a comma-separated <tt>String</tt> 'name, style, size'.
     *
     * @param f font object to be converted to a string.
     * @param longFormat <tt>true</tt> for the style as a word (plain, bold, italic, bolditalic);
     * <tt>false</tt> for the style as its numeric value.
     *
     * @return string with format 'name, style, size'.
     *
     * @see #parseFont(String)
     */
    public static String toString (Font f, boolean longFormat) {
        String style;

        if (longFormat) {
            style = (f.isBold() ?
                (f.isItalic() ? "bolditalic" : "bold") :
                (f.isItalic() ? "italic" : "plain"));
        } else {
            // The numeric style is Font.getStyle(): 0 plain, 1 bold, 2 italic, 3 both. parseFont
            // accepts these numbers as well as the words.
            style = Integer.toString(f.getStyle());
        }

        return f.getName() + ", " + style + ", " + f.getSize();
    }
}
