package de.dortaren.sf.framework.data;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.List;

/**
 * Static helpers for JDBC: binding statement arguments, reading nullable column values and
 * naming JDBC constants.
 */
public final class SQLUtilities {

  private SQLUtilities() {
  }

  // -----------------------------------------------------------------------------------------------

  /**
   * Returns the given object as a connection.
   *
   * @throws NullPointerException if connection is null.
   * @throws IllegalArgumentException if connection is no {@link Connection}.
   */
  public static Connection ensureConnectionValid(Object connection) {
    if (connection == null)
      throw new NullPointerException("connection must not be null");
    if (!(connection instanceof Connection))
      throw new IllegalArgumentException("connection must be a java.sql.Connection: " + connection);
    return (Connection) connection;
  }

  /**
   * Binds the arguments to the placeholders 1 to n, in list order.
   */
  public static void setStatementArgs(PreparedStatement ps, List args) throws SQLException {
    for (int i = 0; i < args.size(); i++)
      setObject(ps, i + 1, args.get(i));
  }

  /**
   * Binds one value; null is bound as an untyped NULL, a {@link Null} as a NULL of its type.
   */
  public static void setObject(PreparedStatement ps, int index, Object value) throws SQLException {
    if (value == null)
      ps.setNull(index, Types.NULL);
    else if (value instanceof Null)
      ps.setNull(index, ((Null) value).getType());
    else
      ps.setObject(index, value);
  }

  /**
   * Returns the column value converted to the given type, primitive types as their wrappers;
   * null for SQL NULL.
   */
  public static Object getObject(ResultSet rs, int index, Class<?> type) throws SQLException {
    final Object value = rs.getObject(index);
    if (value == null || type == null || type.isInstance(value))
      return value;
    return rs.getObject(index, MethodType.methodType(type).wrap().returnType());
  }

  public static Boolean getBoolean(ResultSet rs, int index) throws SQLException {
    return nullIfWasNull(rs, rs.getBoolean(index));
  }

  public static Byte getByte(ResultSet rs, int index) throws SQLException {
    return nullIfWasNull(rs, rs.getByte(index));
  }

  public static Short getShort(ResultSet rs, int index) throws SQLException {
    return nullIfWasNull(rs, rs.getShort(index));
  }

  public static Integer getInteger(ResultSet rs, int index) throws SQLException {
    return nullIfWasNull(rs, rs.getInt(index));
  }

  public static Long getLong(ResultSet rs, int index) throws SQLException {
    return nullIfWasNull(rs, rs.getLong(index));
  }

  public static Float getFloat(ResultSet rs, int index) throws SQLException {
    return nullIfWasNull(rs, rs.getFloat(index));
  }

  public static Double getDouble(ResultSet rs, int index) throws SQLException {
    return nullIfWasNull(rs, rs.getDouble(index));
  }

  /**
   * Returns the value just read, or null if it was SQL NULL.
   */
  private static <T> T nullIfWasNull(ResultSet rs, T value) throws SQLException {
    return rs.wasNull() ? null : value;
  }

  public static BigInteger getBigInteger(ResultSet rs, int index) throws SQLException {
    final BigDecimal value = rs.getBigDecimal(index);
    return value == null ? null : value.toBigInteger();
  }

  // -----------------------------------------------------------------------------------------------

  /**
   * Returns the name of a {@link Connection} TRANSACTION_ constant.
   */
  public static String getTransactionIsolationName(int level) {
    return getConstantName(Connection.class, "TRANSACTION_", level);
  }

  /**
   * Returns the name of a {@link Types} constant.
   */
  public static String getTypeName(int sqlType) {
    return getConstantName(Types.class, "", sqlType);
  }

  private static String getConstantName(Class<?> c, String prefix, int value) {
    for (Field field : c.getFields()) {
      try {
        if (field.getType() == int.class && field.getName().startsWith(prefix) && field.getInt(null) == value)
          return field.getName();
      }
      catch (IllegalAccessException ex) {
        // public constants are always readable
      }
    }
    return "UNKNOWN(" + value + ")";
  }

  // -----------------------------------------------------------------------------------------------

  /**
   * The Calendar fields of the pattern letters Y, M, D, h, m and s, in that order.
   */
  private static final int[] LITERAL_FIELDS = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };

  /**
   * Formats the value by a pattern such as "YYYY-MM-DD hh:mm:ss.ff", as TimestampUtilities reads
   * it. Each run of Y, M, D, h, m or s gives that field, padded with zeros to the width of the
   * run; a run of f gives the leading digits of the fraction of a second. Other characters are
   * copied. Fields the value's type does not hold are zero (the time of a java.sql.Date), or
   * those of 1970-01-01 (the date of a java.sql.Time).
   */
  public static String toSQLLiteral(java.util.Date value, String format) {
    final Calendar calendar = Calendar.getInstance();
    calendar.setTime(value);
    if (value instanceof java.sql.Date) {
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
    }
    if (value instanceof java.sql.Time)
      calendar.set(1970, Calendar.JANUARY, 1);
    if (value instanceof java.sql.Date || value instanceof java.sql.Time)
      calendar.set(Calendar.MILLISECOND, 0);
    final int nanos = value instanceof Timestamp ? ((Timestamp) value).getNanos() : calendar.get(Calendar.MILLISECOND) * 1000000;
    final StringBuilder sb = new StringBuilder();
    for (int i = 0; i < format.length(); ) {
      final char c = format.charAt(i);
      int width = 1;
      while (i + width < format.length() && format.charAt(i + width) == c)
        width++;
      i += width;
      final int field = "YMDhms".indexOf(c);
      if (c == 'f') {
        final String digits = String.format("%09d", nanos) + "0".repeat(Math.max(0, width - 9));
        sb.append(digits, 0, width);
      }
      else if (field >= 0) {
        final int number = calendar.get(LITERAL_FIELDS[field]) + (c == 'M' ? 1 : 0);
        sb.append(String.format("%0" + width + "d", number));
      }
      else
        sb.append(String.valueOf(c).repeat(width));
    }
    return sb.toString();
  }

}
