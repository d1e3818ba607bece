package de.dortaren.sf.extras.util;

import javax.lang.model.SourceVersion;

/**
 * String helpers for generating Java source.
 */
public class StringUtilities2 {

    private StringUtilities2() {}

    /**
     * Returns true for a legal Java identifier that is not a keyword.
     */
    public static boolean isJavaIdentifier(String s) {
        return isJavaIdentifier(s, false);
    }

    /**
     * Returns true for a legal Java identifier; keywords pass only if
     * <code>keywordsAllowed</code> is true. The empty string is no identifier.
     */
    public static boolean isJavaIdentifier(String s, boolean keywordsAllowed) {
        return SourceVersion.isIdentifier(s) && (keywordsAllowed || !isJavaKeyword(s));
    }

    /**
     * Returns true for identifiers separated by dots, e.g. a package name.
     */
    public static boolean isQualifiedJavaIdentifier(String s) {
        return SourceVersion.isName(s);
    }

    /**
     * Returns true for a reserved word, including the literals true, false and null.
     */
    public static boolean isJavaKeyword(String s) {
        return SourceVersion.isKeyword(s);
    }

    /**
     * Turns a Java name into a constant name: "orderItem" gives "ORDER_ITEM",
     * "_class" gives "_CLASS".
     */
    public static String constantize(String s) {
        StringBuilder buf = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (Character.isUpperCase(ch) && i > 0 && (Character.isLowerCase(s.charAt(i - 1)) || Character.isDigit(s.charAt(i - 1)))) {
                buf.append('_');
            }
            buf.append(Character.toUpperCase(ch));
        }
        return buf.toString();
    }

    /**
     * Escapes a string for a Java string literal (without the quotes). Control
     * characters and characters beyond ISO-8859-1 become Unicode escapes.
     */
    public static String escapeString(String s) {
        StringBuilder buf = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
            case '\\': buf.append("\\\\"); break;
            case '"': buf.append("\\\""); break;
            case '\n': buf.append("\\n"); break;
            case '\r': buf.append("\\r"); break;
            case '\t': buf.append("\\t"); break;
            default:
                if (ch < ' ' || ch > 0xff) {
                    buf.append(String.format("\\u%04x", (int) ch));
                } else {
                    buf.append(ch);
                }
            }
        }
        return buf.toString();
    }
}
