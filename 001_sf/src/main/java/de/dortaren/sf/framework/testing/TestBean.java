package de.dortaren.sf.framework.testing;

import com.jgoodies.binding.beans.Model;

import de.dortaren.sf.framework.util.Log;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Bean with one property per common value type for testing editors and bindings. Each setter fires
 * a change event through the JGoodies Model base class under the matching PROPERTYNAME_ constant.
 */
public class TestBean extends Model {

	// Name of the String property (for change events).
	public static final String PROPERTYNAME_STRING = "string";;

	// Name of the String item property (for change events).
	public static final String PROPERTYNAME_ITEM = "item";;

	// Name of the boolean property (for change events).
	public static final String PROPERTYNAME_BOOLEAN_VALUE = "booleanValue";;

	// Name of the int property (for change events).
	public static final String PROPERTYNAME_INT_VALUE = "intValue";;

	// Name of the double property (for change events).
	public static final String PROPERTYNAME_DOUBLE_VALUE = "doubleValue";;

	// Name of the Boolean wrapping property (for change events).
	public static final String PROPERTYNAME_BOOLEAN_OBJECT = "booleanObject";;

	// Name of the Integer wrapping property (for change events).
	public static final String PROPERTYNAME_INTEGER_OBJECT = "integerObject";;

	// Name of the Double wrapping property (for change events).
	public static final String PROPERTYNAME_DOUBLE_OBJECT = "doubleObject";;

	// Name of the BigInteger property (for change events).
	public static final String PROPERTYNAME_BIG_INTEGER = "bigInteger";;

	// Name of the BigDecimal property (for change events).
	public static final String PROPERTYNAME_BIG_DECIMAL = "bigDecimal";;

	// Name of the java.util.Date property (for change events).
	public static final String PROPERTYNAME_UTIL_DATE = "utilDate";;

	// Name of the java.sql.Date property (for change events).
	public static final String PROPERTYNAME_SQL_DATE = "sqlDate";;

	// Name of the java.sql.Time property (for change events).
	public static final String PROPERTYNAME_SQL_TIME = "sqlTime";;

	// Name of the java.sql.Timestamp property (for change events).
	public static final String PROPERTYNAME_SQL_TIMESTAMP = "sqlTimestamp";;

	// General constants ----------------------------------------------------------

	// Used to limit the size of String attribute editors.
	public static final int STRING_LENGTH = 10;
	public static final byte STRING_CASE = 1;

	/**
	 * The first entry is null, which matches the initial value of item.
	 */
	public static final String[] ITEM_VALUES = new String[] { null, "A", "B", "C" };

	// Value standing for an empty int value.
	public static final int INT_VALUE_EMPTY_VALUE = Integer.MIN_VALUE;

	// Value standing for an empty double value.
	public static final double DOUBLE_VALUE_EMPTY_VALUE = Double.NaN;

	// Used to limit the precision of BigInteger editors.
	public static final int BIG_INTEGER_PRECISION = 10;

	// Used to limit the precision of BigDecimal editors.
	public static final int BIG_DECIMAL_PRECISION = 10;

	// Used to limit the scale of BigDecimal editors.
	public static final int BIG_DECIMAL_SCALE = 2;

	// Instance Variables ---------------------------------------------------------

	private String string;
	/**
	 * Object-typed properties start as null.
	 */
	private String item;
	private boolean booleanValue;
	/**
	 * Starts at 0, not INT_VALUE_EMPTY_VALUE.
	 */
	private int intValue;
	/**
	 * Starts at 0.0, not DOUBLE_VALUE_EMPTY_VALUE. NaN never equals itself under ==, so checks for
	 * the empty value need Double.isNaN.
	 */
	private double doubleValue;
	/**
	 * Unlike the primitive properties, the wrapper properties can hold null.
	 */
	private Boolean booleanObject;
	private Integer integerObject;
	private Double doubleObject;
	private BigInteger bigInteger;
	private BigDecimal bigDecimal;
	private Date utilDate;
	private java.sql.Date sqlDate;
	private Time sqlTime;
	private Timestamp sqlTimestamp;

	// Getter and Setter Methods ------------------------------------------------

	public void setString(String newString) {
		// The hex hash code in the message tells which bean instance was set; the log is written
		// before the value changes.
		if (Log.on("TestBean")) {
			Log.out.println("[TB] setString: <" + newString + "> at @" + Integer.toHexString(hashCode()));
		}
		// The old value is read through the getter before the assignment, so the event carries the
		// previous value. The same order is used by every setter.
		String oldString = getString();
		string = newString;
		firePropertyChange(PROPERTYNAME_STRING, oldString, newString);
	}

	public String getString() {
		return string;
	}

	public void setItem(String newItem) {
		if (Log.on("TestBean")) {
			Log.out.println("[TB] setItem: <" + newItem + "> at @" + Integer.toHexString(hashCode()));
		}
		String oldItem = getItem();
		item = newItem;
		firePropertyChange(PROPERTYNAME_ITEM, oldItem, newItem);
	}

	public String getItem() {
		return item;
	}

	public void setBooleanValue(boolean newBooleanValue) {
		if (Log.on("TestBean")) {
			Log.out.println("[TB] setBooleanValue: <" + newBooleanValue + "> at @" + Integer.toHexString(hashCode()));
		}
		// Primitive old and new values go to the primitive overload of firePropertyChange.
		boolean oldBooleanValue = getBooleanValue();
		booleanValue = newBooleanValue;
		firePropertyChange(PROPERTYNAME_BOOLEAN_VALUE, oldBooleanValue, newBooleanValue);
	}

	public boolean getBooleanValue() {
		return booleanValue;
	}

	public void setIntValue(int newIntValue) {
		if (Log.on("TestBean")) {
			Log.out.println("[TB] setIntValue: <" + newIntValue + "> at @" + Integer.toHexString(hashCode()));
		}
		int oldIntValue = getIntValue();
		intValue = newIntValue;
		firePropertyChange(PROPERTYNAME_INT_VALUE, oldIntValue, newIntValue);
	}

	public int getIntValue() {
		return intValue;
	}

	public void setDoubleValue(double newDoubleValue) {
		if (Log.on("TestBean")) {
			Log.out.println("[TB] setDoubleValue: <" + newDoubleValue + "> at @" + Integer.toHexString(hashCode()));
		}
		double oldDoubleValue = getDoubleValue();
		doubleValue = newDoubleValue;
		firePropertyChange(PROPERTYNAME_DOUBLE_VALUE, oldDoubleValue, newDoubleValue);
	}

	public double getDoubleValue() {
		return doubleValue;
	}

	public void setBooleanObject(Boolean newBooleanObject) {
		if (Log.on("TestBean")) {
			Log.out.println("[TB] setBooleanObject: <" + newBooleanObject + "> at @" + Integer.toHexString(hashCode()));
		}
		Boolean oldBooleanObject = getBooleanObject();
		this.booleanObject = newBooleanObject;
		firePropertyChange(PROPERTYNAME_BOOLEAN_OBJECT, oldBooleanObject, newBooleanObject);
	}

	public Boolean getBooleanObject() {
		return booleanObject;
	}

	public void setIntegerObject(Integer newIntegerObject) {
		if (Log.on("TestBean")) {
			Log.out.println("[TB] setIntegerObject: <" + newIntegerObject + "> at @" + Integer.toHexString(hashCode()));
		}
		Integer oldIntegerObject = getIntegerObject();
		this.integerObject = newIntegerObject;
		firePropertyChange(PROPERTYNAME_INTEGER_OBJECT, oldIntegerObject, newIntegerObject);
	}

	public Integer getIntegerObject() {
		return integerObject;
	}

	public void setDoubleObject(Double newDoubleObject) {
		if (Log.on("TestBean")) {
			Log.out.println("[TB] setDoubleObject: <" + newDoubleObject + "> at @" + Integer.toHexString(hashCode()));
		}
		Double oldDoubleObject = getDoubleObject();
		this.doubleObject = newDoubleObject;
		firePropertyChange(PROPERTYNAME_DOUBLE_OBJECT, oldDoubleObject, newDoubleObject);
	}

	public Double getDoubleObject() {
		return doubleObject;
	}

	public void setBigInteger(BigInteger newBigInteger) {
		if (Log.on("TestBean")) {
			Log.out.println("[TB] setBigInteger: <" + newBigInteger + "> at @" + Integer.toHexString(hashCode()));
		}
		BigInteger oldBigInteger = getBigInteger();
		this.bigInteger = newBigInteger;
		firePropertyChange(PROPERTYNAME_BIG_INTEGER, oldBigInteger, newBigInteger);
	}

	public BigInteger getBigInteger() {
		return bigInteger;
	}

	public void setBigDecimal(BigDecimal newBigDecimal) {
		if (Log.on("TestBean")) {
			Log.out.println("[TB] setBigDecimal: <" + newBigDecimal + "> at @" + Integer.toHexString(hashCode()));
		}
		BigDecimal oldBigDecimal = getBigDecimal();
		this.bigDecimal = newBigDecimal;
		firePropertyChange(PROPERTYNAME_BIG_DECIMAL, oldBigDecimal, newBigDecimal);
	}

	public BigDecimal getBigDecimal() {
		return bigDecimal;
	}

	public void setUtilDate(Date newUtilDate) {
		if (Log.on("TestBean")) {
			Log.out.println("[TB] setUtilDate: <" + newUtilDate + "> at @" + Integer.toHexString(hashCode()));
		}
		Date oldUtilDate = getUtilDate();
		this.utilDate = newUtilDate;
		firePropertyChange(PROPERTYNAME_UTIL_DATE, oldUtilDate, newUtilDate);
	}

	public Date getUtilDate() {
		return utilDate;
	}

	/**
	 * Fully qualified because Date already names java.util.Date in this file.
	 */
	public void setSqlDate(java.sql.Date newSqlDate) {
		if (Log.on("TestBean")) {
			Log.out.println("[TB] setSqlDate: <" + newSqlDate + "> at @" + Integer.toHexString(hashCode()));
		}
		java.sql.Date oldSqlDate = getSqlDate();
		this.sqlDate = newSqlDate;
		firePropertyChange(PROPERTYNAME_SQL_DATE, oldSqlDate, newSqlDate);
	}

	public java.sql.Date getSqlDate() {
		return sqlDate;
	}

	public void setSqlTime(Time newSqlTime) {
		if (Log.on("TestBean")) {
			Log.out.println("[TB] setSqlTime: <" + newSqlTime + "> at @" + Integer.toHexString(hashCode()));
		}
		Time oldSqlTime = getSqlTime();
		this.sqlTime = newSqlTime;
		firePropertyChange(PROPERTYNAME_SQL_TIME, oldSqlTime, newSqlTime);
	}

	public Time getSqlTime() {
		return sqlTime;
	}

	public void setSqlTimestamp(Timestamp newSqlTimestamp) {
		if (Log.on("TestBean")) {
			Log.out.println("[TB] setSqlTimestamp: <" + newSqlTimestamp + "> at @" + Integer.toHexString(hashCode()));
		}
		Timestamp oldSqlTimestamp = getSqlTimestamp();
		this.sqlTimestamp = newSqlTimestamp;
		firePropertyChange(PROPERTYNAME_SQL_TIMESTAMP, oldSqlTimestamp, newSqlTimestamp);
	}

	public Timestamp getSqlTimestamp() {
		return sqlTimestamp;
	}

}
