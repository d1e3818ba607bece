/*
 * Feeds column metadata straight into SettingsProvider and checks the settings it derives. It then
 * checks the literal sizes and formats computed by the DB2, Oracle and Informix helpers.
 */
package de.dortaren.sf.generator;

import static de.dortaren.sf.generator.GeneratorTestSupport.map;
import static org.junit.Assert.assertEquals;

import de.dortaren.sf.extras.util.NamedNumber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Rules the column settings rest on: the generic JDBC type mapping and the vendor literal sizes. */
public class SettingsProviderTest {

    @Test
    public void genericTypeMapping() {
        // Each code is a java.sql.Types value, from BIT to TIMESTAMP_WITH_TIMEZONE, and the
        // expected list pairs with it position by position. For example, NUMERIC 2 and DECIMAL 3
        // become BigDecimal with COLUMN_SIZE 16 and DECIMAL_DIGITS 2.
        int[] types = { -7, 16, -6, 5, 4, -5, 7, 6, 8, 2, 3, 1, 12, -9, -1, 91, 92, 93, -3, 2005, 2004, 1111, 2014 };
        List<String> settings = new ArrayList<String>();
        for (int type : types) {
            UserObject column = UserObjects.createColumnInfo("class");
            column.setMetaData(map("TABLE_NAME", "ORDER_ITEM", "COLUMN_NAME", "CLASS", "DATA_TYPE", new NamedNumber(type, "T"),
                "COLUMN_SIZE", 16, "DECIMAL_DIGITS", 2));
            SettingsProvider.provideColumnSettings(null, column);
            Map<String, Object> s = column.getSettings();
            // Types without precisionOrLength print bare. String types print (16,null) because
            // they take the length but no scale.
            settings.add(s.get("typeName") + (s.get("precisionOrLength") == null ? "" : "(" + s.get("precisionOrLength") + ","
                + s.get("scaleOrCase") + ")"));
            // For every type, table ORDER_ITEM and column CLASS yield property _class and key
            // orderItem._classLabel.
            assertEquals("_class orderItem._classLabel", s.get("propertyName") + " " + s.get("resourceKey"));
        }
        assertEquals("[Boolean, Boolean, Byte, Short, Integer, Long, Float, Double, Double, java.math.BigDecimal(16,2),"
            + " java.math.BigDecimal(16,2), String(16,null), String(16,null), String(16,null), String(16,null), java.sql.Date,"
            + " java.sql.Time, java.sql.Timestamp, byte[], java.sql.Clob, java.sql.Blob, Object, Object]", settings.toString());
    }

    @Test
    public void vendorLiteralSizes() {
        // A DB2 timestamp of precision p is 19 characters, plus a point and p digits when p is
        // above 0: 0 gives 19, 6 gives 26 and 12 gives 32.
        assertEquals("[19, 26, 32, YYYY-MM-DD hh:mm:ss.ffffff]", List.of(DB2Utils.getTimestampLiteralSize(0),
            DB2Utils.getTimestampLiteralSize(6), DB2Utils.getTimestampLiteralSize(12), DB2Utils.getTimestampFormat(6)).toString());
        // Oracle TIMESTAMP(9) gives 19+1+9 = 29. DAY(2) TO SECOND(6) gives sign, two day digits, a
        // space, hh:mm:ss, a point and six digits: 1+2+1+8+1+6 = 19.
        assertEquals("[29, 5, -Y-MM, 6, 19, -DD hh:mm:ss.ffffff]", List.of(OracleUtils.getTimestampLiteralSize(9),
            OracleUtils.getIntervalYMLiteralSize(0), OracleUtils.getIntervalYMFormat(0), OracleUtils.getIntervalYMLiteralSize(2),
            OracleUtils.getIntervalDSLiteralSize(2, 6), OracleUtils.getIntervalDSFormat(2, 6)).toString());
        // Each qualifier is packed as first*256 + second*16 + third; this one is 4879, which still
        // fits the short cast below.
        int yearToFraction5 = 19 * 256 + 0 * 16 + 15;
        int hourToSecond = 6 * 256 + 6 * 16 + 10;
        int day3ToSecond = 9 * 256 + 4 * 16 + 10;
        // YEAR TO FRACTION(5) gives 25 = 19+1+5 and hour to second gives 8 for hh:mm:ss. DAY(3) TO
        // SECOND gives 13: a sign, three day digits, a space and hh:mm:ss.
        assertEquals("[25, YYYY-MM-DD hh:mm:ss.fffff, DATETIME YEAR TO FRACTION(5), 8, 13, -DDD hh:mm:ss, INTERVAL DAY(3) TO SECOND]",
            List.of(InformixUtils.getDatetimeLiteralSize(yearToFraction5), InformixUtils.getDatetimeFormat(yearToFraction5),
                InformixUtils.getIfxTypeName(10, (short) yearToFraction5), InformixUtils.getDatetimeLiteralSize(hourToSecond),
                InformixUtils.getIntervalLiteralSize(day3ToSecond), InformixUtils.getIntervalFormat(day3ToSecond),
                InformixUtils.getIfxTypeName(14, (short) day3ToSecond)).toString());
    }
}
