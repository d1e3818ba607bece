package de.dortaren.sf.framework.util;

import java.io.Serializable;

/**
 * A version of the form major.minor.release, optionally followed by a suffix after '-' or '_'.
 * Ordering, equality and hashing use only the three numbers, so "1.5.0-beta" equals "1.5.0".
 */
public final class JDKVersion implements Comparable, Serializable {

    private static final long   serialVersionUID            = 976499802123293887L;

    /** 
     * the version of the current java environment.
     */
    public static final JDKVersion CURRENT_VERSION = 
            currentVersion(System.getProperty("java.version"));

    private static JDKVersion currentVersion(String version) {
        if (version != null && version.indexOf('.') == -1)
            version = version + ".0.0";
        return new JDKVersion(version);
    }

    /**
     * static variable that is true if the current environment 
     * is at version 1.4.2 or later; false otherwise. 
     */
    public static final boolean isJava42orLater       
            = CURRENT_VERSION.compareTo(new JDKVersion("1.4.2")) >= 0;
    
    /**
     * static variable that is true if the current environment 
     * is at version 1.5.0 or later; false otherwise. 
     */
    public static final boolean isJava5orLater       
            = CURRENT_VERSION.compareTo(new JDKVersion("1.5.0")) >= 0;
    
    /**
     * static variable that is true if the current environment 
     * is at version 1.6.0 or later; false otherwise. 
     */
    public static final boolean isJava6orLater       
            = CURRENT_VERSION.compareTo(new JDKVersion("1.6.0")) >= 0;

    /**
     * static variable that is true if the current environment 
     * is at version 1.7.0 or later; false otherwise. 
     */
    public static final boolean isJava7orLater       
            = CURRENT_VERSION.compareTo(new JDKVersion("1.7.0")) >= 0;

    private int                 majorVersion;
    
    private int                 minorVersion;
    
    private int                 releaseNumber;

    /**
     * The string needs at least two dots. Any parse failure, including a missing dot, becomes
     * IllegalArgumentException. CURRENT_VERSION is built during class initialization; a
     * java.version without any dot is read as major.0.0, other forms make the class fail to load.
     */
    public JDKVersion(String version) {
        if (version == null)
                throw new NullPointerException("version must not be null");
        try {
            int start = 0;
            int end   = version.indexOf('.', start);
            majorVersion  = Integer.parseInt(version.substring(start, end));
            start = end + 1;
            end   = version.indexOf('.', start);
            minorVersion  = Integer.parseInt(version.substring(start, end));
            start = end + 1;
            // *** find the beginning of xxxxxx in "java.version=1.2.3_xxxxxx" ***
            // first look for '-', because java.version=1.5.0-beta has in fact 
            // 1.5.0 as RealVersion 
            end   = version.indexOf('-', start);
            int underscore = version.indexOf('_', start);
            if (underscore != -1 && (end == -1 || underscore < end))
                    end = underscore;
            // just in case it is not 1.5.0-beta, let's look for '_' ...
            if (end == -1) {
                    end   = version.indexOf('_', start);
                    // also in case... let's see if the version string ends at minor
                    if (end == -1)
                            end = version.length();
            }
            // The release ends at the first '-' or '_' after the minor, whichever comes first,
            // otherwise at the end of the string; "1.2.3_45" gives release 3.
            releaseNumber = Integer.parseInt(version.substring(start, end));
        } catch (Exception e) {
            throw new IllegalArgumentException('"' + version + "\" is not a java version");
        }
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public int getReleaseNumber() {
        return releaseNumber;
    }

    /**
     * Compares major, then minor, then release, and only the sign of the result matters. Because
     * major is compared first, 2.0.0 sorts after 1.7.0.
     */
    public int compareTo(JDKVersion v) {
        if (majorVersion != v.majorVersion)
            return majorVersion - v.majorVersion;
        else if (minorVersion != v.minorVersion)
            return minorVersion - v.minorVersion;
        else if (releaseNumber != v.releaseNumber)
            return releaseNumber - v.releaseNumber;
        else
            return 0;
    }

    /**
     * Anything that is not a JDKVersion, including null, throws ClassCastException rather than
     * NullPointerException.
     */
    public int compareTo(Object obj) { 
        if (obj instanceof JDKVersion)
            return compareTo((JDKVersion)obj);
        else
            throw new ClassCastException(
                    "obj must be an instance of JDKVersion"); 
    } 

    public boolean equals(Object obj) {
        if (obj instanceof JDKVersion) {
            JDKVersion v = (JDKVersion)obj;
            return majorVersion == v.majorVersion
                    && minorVersion == v.minorVersion 
                    && releaseNumber == v.releaseNumber; 
        } else
            return false;
    }
    
    /**
     * Uses the same three numbers as equals, so equal versions hash alike. For example, 1.5.0
     * hashes to (31*1+5)*31+0 = 1116.
     */
    @Override
    public int hashCode() {
    	final int hashMeFactor = 31;
    	int result = hashMeFactor * majorVersion + minorVersion;
    	result = hashMeFactor * result + releaseNumber;

    	return result;
    }

    public String toString() {
        return
            majorVersion + "." + minorVersion + "." + releaseNumber;
    }
}
