/*
 * Computes the character length and a pattern string for timestamp and interval literals from a
 * precision and a fractional scale. Each size method equals the length of its matching format, and
 * main prints both for every value from 0 to 9.
 */
package de.dortaren.sf.generator;

public class OracleUtils {
    private OracleUtils() {}
    
    public static int getTimestampLiteralSize(int scale) {
        // Example: scale 3 gives 19 + 1 + 3 = 23, the length of YYYY-MM-DD hh:mm:ss.fff. The
        // format methods need a scale of at most 9, or substring throws.
        return 19 + (scale > 0 ? 1 + scale : 0);
    }
    
    public static String getTimestampFormat(int scale) {
        String format = "YYYY-MM-DD hh:mm:ss";
        if (scale > 0)
            format += ".fffffffff".substring(0, 1 + scale);
        return format;
    }
    
    public static int getIntervalYMLiteralSize(int yearPrecision) {
        return 1 + (yearPrecision > 0 ? yearPrecision : 1) + 3;
    }
    
    public static String getIntervalYMFormat(int yearPrecision) {
        // A precision of 0 or less counts as 1. Precision 2 keeps the last 5 characters, giving
        // -YY-MM, whose size is 1 + 2 + 3 = 6.
        return "-"+"YYYYYYYYY-MM".substring(9 - (yearPrecision > 0 ? yearPrecision : 1));
    }
    
    public static int getIntervalDSLiteralSize(int dayPrecision, int scale) {
        return 1 + (dayPrecision > 0 ? dayPrecision : 1) + 9 + (scale > 0 ? 1 + scale : 0);
    }
    
    public static String getIntervalDSFormat(int dayPrecision, int scale) {
        String format = "-"+"DDDDDDDDD hh:mm:ss".substring(9 - (dayPrecision > 0 ? dayPrecision : 1));
        if (scale > 0)
            format += ".fffffffff".substring(0, 1 + scale);
        return format;
    }
    
    public static void main(String[] args) {
        for (int i=0; i<=9; i++)
            System.out.println("TIMESTAMP("+i+")"+"\t"+getTimestampLiteralSize(i)+"\t"+getTimestampFormat(i));
        for (int i=0; i<=9; i++)
            System.out.println("INTERVAL YEAR("+i+") TO MONTH"+"\t"+getIntervalYMLiteralSize(i)+"\t"+getIntervalYMFormat(i));
        for (int i=0; i<=9; i++) {
            for (int j=0; j<=9; j++)
                System.out.println("INTERVAL DAY("+i+") TO SECOND("+j+")"+"\t"+getIntervalDSLiteralSize(i, j)+"\t"+getIntervalDSFormat(i, j));
        }
    }
}
