/*
 * Prints a Timestamp (with nanos cleared), a java.sql.Date and a java.sql.Time, all built from the
 * current clock. Each one is converted with SQLUtilities.toSQLLiteral using a series of pattern
 * strings: full and partial date patterns, time patterns with different fractional lengths, and
 * irregular letter counts. Each line shows the value's own toString, a tab, and the converted
 * literal, so the two can be compared by eye.
 */
package de.dortaren.sf.generator;

import de.dortaren.sf.framework.data.SQLUtilities;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class SQLLiteralTest {

    public static void main(String[] args) {
        Timestamp ts=new Timestamp(System.currentTimeMillis());
        // Clearing the nanoseconds makes the Timestamp print with a fixed ".0" fraction, so the
        // fractional patterns can be compared against a known zero.
        ts.setNanos(0);
        System.out.println(ts+"\t"+SQLUtilities.toSQLLiteral(ts,"YYYY-MM-DD"));
        System.out.println(ts+"\t"+SQLUtilities.toSQLLiteral(ts,"YYYY-MM"));
        System.out.println(ts+"\t"+SQLUtilities.toSQLLiteral(ts,"MM-DD"));
        System.out.println(ts+"\t"+SQLUtilities.toSQLLiteral(ts,"hh:mm:ss"));
        System.out.println(ts+"\t"+SQLUtilities.toSQLLiteral(ts,"hh:mm:ss.ff"));
        System.out.println(ts+"\t"+SQLUtilities.toSQLLiteral(ts,"hh:mm:ss.ffffffffffffff"));
        System.out.println(ts+"\t"+SQLUtilities.toSQLLiteral(ts,"Y-MM-DD"));
        System.out.println(ts+"\t"+SQLUtilities.toSQLLiteral(ts,"YY-MM-DD"));
        System.out.println(ts+"\t"+SQLUtilities.toSQLLiteral(ts,"YYY-M-DDD"));
        System.out.println(ts+"\t"+SQLUtilities.toSQLLiteral(ts,"h:mmmm:sss"));
        // The Date still holds the current time of day in its milliseconds, even though its
        // toString shows only year, month and day.
        Date date=new java.sql.Date(System.currentTimeMillis());
        System.out.println(date+"\t"+SQLUtilities.toSQLLiteral(date,"YYYY-MM-DD"));
        System.out.println(date+"\t"+SQLUtilities.toSQLLiteral(date,"YYYY-MM"));
        System.out.println(date+"\t"+SQLUtilities.toSQLLiteral(date,"MM-DD"));
        System.out.println(date+"\t"+SQLUtilities.toSQLLiteral(date,"hh:mm:ss"));
        System.out.println(date+"\t"+SQLUtilities.toSQLLiteral(date,"hh:mm:ss.ff"));
        System.out.println(date+"\t"+SQLUtilities.toSQLLiteral(date,"hh:mm:ss.ffffffffffffff"));
        System.out.println(date+"\t"+SQLUtilities.toSQLLiteral(date,"Y-MM-DD"));
        System.out.println(date+"\t"+SQLUtilities.toSQLLiteral(date,"YY-MM-DD"));
        System.out.println(date+"\t"+SQLUtilities.toSQLLiteral(date,"YYY-M-DDD"));
        System.out.println(date+"\t"+SQLUtilities.toSQLLiteral(date,"h:mmmm:sss"));
        // The Time still holds today's date in its milliseconds, even though its toString shows
        // only hours, minutes and seconds; the date patterns below are applied to that value as
        // well.
        Time time=new java.sql.Time(System.currentTimeMillis());
        System.out.println(time+"\t"+SQLUtilities.toSQLLiteral(time,"YYYY-MM-DD"));
        System.out.println(time+"\t"+SQLUtilities.toSQLLiteral(time,"hh:mm:ss"));
        System.out.println(time+"\t"+SQLUtilities.toSQLLiteral(time,"hh:mm:ss.ff"));
        System.out.println(time+"\t"+SQLUtilities.toSQLLiteral(time,"hh:mm"));
        System.out.println(time+"\t"+SQLUtilities.toSQLLiteral(time,"mm:ss.f"));
        System.out.println(time+"\t"+SQLUtilities.toSQLLiteral(time,"hh:mm:ss.ffffffffffffff"));
        System.out.println(time+"\t"+SQLUtilities.toSQLLiteral(time,"Y-MM-DD"));
        System.out.println(time+"\t"+SQLUtilities.toSQLLiteral(time,"YY-MM-DD"));
        System.out.println(time+"\t"+SQLUtilities.toSQLLiteral(time,"YYY-M-DDD"));
        System.out.println(time+"\t"+SQLUtilities.toSQLLiteral(time,"h:mmmm:sss"));
        // Ends the program explicitly with status 0 after the last line is printed.
        System.exit(0);
    }
}
