/*
 * Runs DB2Utils, OracleUtils and SQLLiteralTest as programs through IntervalUtilitiesTest.run, and
 * checks lines of the text they print, whose columns are separated by tabs.
 */
package de.dortaren.sf.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.dortaren.sf.framework.util.IntervalUtilitiesTest;

import org.junit.Test;

/**
 * The generator's small programs, run as the README starts them.
 */
public class SmallProgramsTest {

    @Test
    public void db2UtilsPrintsTimestampSizesAndFormats() throws Exception {
        String[] lines = IntervalUtilitiesTest.run(DB2Utils.class).split("\n");
        // Thirteen lines, one for each precision from 0 to 12; the last is TIMESTAMP(12) with size
        // 19+1+12 = 32.
        assertEquals(13, lines.length);
        assertEquals("TIMESTAMP(12)\t32\tYYYY-MM-DD hh:mm:ss.ffffffffffff", lines[12]);
    }

    @Test
    public void oracleUtilsPrintsTimestampAndIntervalSizesAndFormats() throws Exception {
        String output = IntervalUtilitiesTest.run(OracleUtils.class);
        assertTrue(output.startsWith("TIMESTAMP(0)\t19\tYYYY-MM-DD hh:mm:ss\n"));
        assertTrue(output.contains("INTERVAL YEAR(9) TO MONTH\t13\t-YYYYYYYYY-MM\n"));
        assertTrue(output.contains("INTERVAL DAY(1) TO SECOND(9)\t21\t-D hh:mm:ss.fffffffff\n"));
    }

    @Test
    public void sqlLiteralTestPrintsEveryPattern() throws Exception {
        String[] lines = IntervalUtilitiesTest.run(SQLLiteralTest.class).split("\n");
        // The checks below pick lines by index, so they rely on the program printing its thirty
        // patterns in a fixed order.
        assertEquals(30, lines.length);
        // a Timestamp limited to its time, a Date's missing time, a Time's missing date
        assertTrue(lines[3], lines[3].matches("(\\S+) (\\d\\d:\\d\\d:\\d\\d)\\.0\t\\2"));
        assertTrue(lines[13], lines[13].endsWith("\t00:00:00"));
        assertTrue(lines[20], lines[20].matches("\\S+\t1970-01-01"));
        assertTrue(lines[4], lines[4].endsWith(".00"));
    }
}
