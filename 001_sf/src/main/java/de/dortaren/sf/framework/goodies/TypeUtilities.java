package de.dortaren.sf.framework.goodies;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Modifies objects and variables to provide a common
 * format for processing.
 *
 * @see java.lang.Object
 */
public class TypeUtilities
{
        /**
         * Holds static helpers only and is never instantiated.
         */
        private TypeUtilities() { }

        /**
         * Converts a boolean value (according to the user settings)
         * to an object of type Boolean. Marked blank values simultaneously
         * equivalent to  null.
         */
        public static Boolean   getBoolean  ( boolean  value,   boolean emptyValue  ) { return value == emptyValue  ? null  : Boolean.valueOf ( value );      }

        /**
         * Converts a byte value (according to the user settings)
         * to an object of type Byte. Marked blank values simultaneously
         * equivalent to  null.
         */
        public static Byte      getByte     ( byte     value,   byte emptyValue     ) { return value == emptyValue  ? null  : new Byte ( value );          }

        /**
         * Converts a short value (according to the user settings)
         * to an object of type Short. Marked blank values, if
         * equivalent to  null.
         */
        public static Short     getShort    ( short    value,   short emptyValue    ) { return value == emptyValue  ? null  : new Short ( value );         }


        /**
         * Converts a int value (according to the user settings)
         * to an object of type Integer. Marked blank values If
         * equivalent to  null.
         */
        public static Integer   getInteger  ( int      value,   int emptyValue      ) { return value == emptyValue  ? null  : new Integer ( value );       }

        /**
         * Converts a long value (according to the user settings)
         * to an object of type Long. Marked blank values If
         * equivalent to  null.
         */
        public static Long      getLong     ( long     value,   long emptyValue     ) { return value == emptyValue  ? null  : new Long ( value );          }


        /**
         * Converts a float value (according to the user settings)
         * to an object of type Float. Marked blank values If
         * equivalent to  null.
         */
        public static Float     getFloat    ( float    value,   float emptyValue    ) { return value == emptyValue || Float.isNaN ( value ) && Float.isNaN ( emptyValue ) ? null : new Float ( value ); }


        /**
         * Konvertiert einen double Wert ( in Abhaengigkeit der Benutzereinstellungen )
         * in ein Objekt der Klasse Double. Wird ein leerer Wert uebergeben, so wird
         * null zurueck gegeben.
         */
        public static Double    getDouble   ( double   value,   double emptyValue   ) { return value == emptyValue || Double.isNaN ( value ) && Double.isNaN ( emptyValue ) ? null : new Double ( value ); }



        /**
         * These are the inverse of the getXxx methods: null maps back to emptyValue. For example,
         * getInteger(intValue(null, -1), -1) returns null again.
         */
        public static boolean   booleanValue( Boolean value,    boolean emptyValue)  { return value == null  ? emptyValue  : value.booleanValue();      }
        public static byte      byteValue   ( Byte    value,    byte    emptyValue)  { return value == null  ? emptyValue  : value.byteValue();         }
        public static short     shortValue  ( Short   value,    short   emptyValue)  { return value == null  ? emptyValue  : value.shortValue();        }
        public static int       intValue    ( Integer value,    int     emptyValue)  { return value == null  ? emptyValue  : value.intValue();          }
        public static long      longValue   ( Long    value,    long    emptyValue)  { return value == null  ? emptyValue  : value.longValue();         }
        /**
         * getFloat and getDouble compare with ==, except that a NaN value with a NaN emptyValue
         * yields null; 0.0 and -0.0 count as the same value.
         */
        public static float     floatValue  ( Float   value,    float   emptyValue)  { return value == null  ? emptyValue  : value.floatValue();        }
        public static double    doubleValue (Double   value,    double  emptyValue)  { return value == null  ? emptyValue  : value.doubleValue();       }
        
        
        /**
         * Null in gives null out. Only the millisecond value is carried over.
         */
        public static Date getSQLDate(java.util.Date date)
        {
        	// The time-of-day part of the millis is kept, not cleared.
        	return date == null ? null : new Date(date.getTime());
        }

        public static Time getSQLTime(java.util.Date date)
        {
        	// The date part of the millis is kept as well.
        	return date == null ? null : new Time(date.getTime());
        }

        public static Timestamp getSQLTimestamp(java.util.Date date)
        {
        	// Only getTime() milliseconds are copied. A Timestamp argument loses any
        	// sub-millisecond nanos.
        	return date == null ? null : new Timestamp(date.getTime());
        }

}
