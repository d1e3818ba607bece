package de.dortaren.sf.extras.util;

/**
 * A number with a name, e.g. the JDBC type 12 named "VARCHAR".
 * The number methods delegate to the wrapped number.
 */
public class NamedNumber extends Number {

    private static final long serialVersionUID = 1L;

    private final Number number;

    private final String name;

    public NamedNumber(Number number, String name) {
        this.number = number;
        this.name = name;
    }

    public Number getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public int intValue() {
        return number.intValue();
    }

    public long longValue() {
        return number.longValue();
    }

    public float floatValue() {
        return number.floatValue();
    }

    public double doubleValue() {
        return number.doubleValue();
    }

    /**
     * Returns both parts, e.g. "12 (VARCHAR)".
     */
    public String toString() {
        return number + " (" + name + ")";
    }
}
