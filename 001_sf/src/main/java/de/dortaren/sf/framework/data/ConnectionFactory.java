package de.dortaren.sf.framework.data;

/**
 * Connections are passed around as plain Object. The SQL adapters accept one only through
 * SQLUtilities.ensureConnectionValid, and DefaultLoginController always asks for a shared
 * connection with user credentials.
 */
public interface ConnectionFactory {
    /**
     * Returns all available connection names.
     *
     * @return the available connection names
     */
    String[] getConnectionNames();

    /**
     * Returns the default connection name.
     *
     * @return the default connection name
     */
    String getDefaultConnectionName();

    /**
     * Creates a connection.
     *
     * @param connectionName the connection name
     * @return the connection
     * @throws Exception in case of an error during connection creation
     */
    Object createConnection(String connectionName) throws Exception;

    /**
     * Creates a connection.
     *
     * @param connectionName the connection name
     * @param shared {@code true} for a shared connection, {@code false} for an
     * exclusive one
     * @return the connection
     * @throws Exception in case of an error during connection creation
     */
    Object createConnection(String connectionName, boolean shared) throws Exception;

    /**
     * Creates a connection for the given user.
     *
     * @param connectionName the connection name
     * @param username the username
     * @param password the password
     * @param shared {@code true} for a shared connection, {@code false} for an
     * exclusive one
     * @return the connection
     * @throws Exception in case of an error during connection creation
     */
    Object createConnection(String connectionName, String username, String password, boolean shared) throws Exception;

    /**
     * Closes a connection.
     *
     * @param connection the connection to close
     * @throws Exception in case of an error during connection closing
     */
    void closeConnection(Object connection) throws Exception;

}
