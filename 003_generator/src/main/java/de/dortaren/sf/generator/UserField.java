package de.dortaren.sf.generator;

/**
 * Names of meta data fields of the user objects.
 */
public final class UserField {

    /**
     * The table remarks, stored under the JDBC column name of DatabaseMetaData.getTables.
     */
    public static final String REMARKS_FIELD_NAME = "REMARKS";

    private UserField() {}
}
