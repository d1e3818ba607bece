package de.dortaren.sf.framework.data;

import de.dortaren.sf.framework.util.Log;
import de.dortaren.sf.framework.util.PropertiesUtilities;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
  * An SQL connection factory that creates Java/JDBC Connections based
  * on loaded JDBC driver classes and URLs. The available connection
  * descriptions (JDBC drivers, URLs, user names, passwords, etc.)
  * are defined in a database properties instance.
  *
  * Typically, this property is the database properties of an
  * application.
  *
  * However, at least one connection description has to be defined
  * which always has to consist of:
  * - a driver class name, typically of a particular JDBC driver, such as
  *   "<connection name>.driverClassName=org.postgresql.Driver",
  * - a JDBC URL, typically specific for the chosen driver, such as
  *   "<connection name>.url=jdbc:postgresql://dbhost.example:5432/mydatabase",
  * - a user name, such as "<connection name>.username=someuser",
  * - a password, such as "<connection name>.password=somepassword".
  *
  * The connection name as used in the example above is of your own
  * choice, for example "postgresconn" or "mssqlserverconn".
  *
  * At runtime the SQLConnectionFactory creates (and opens) instances of
  * Connection with a specified particular connection description based
  * on the <connection name>. A collection of all available connection
  * names can be requested at any time.
  *
  * At any time the user name and password of a connection description can
  * be overwritten by a createConnection(connectionName, username, password,
  * readOnly) call. This is especially useful when a user enters the data base
  * username and password manually. The createConnection() method stores the
  * passed values in the database properties instance and does NOT decrypt
  * the password text that is passed as parameter.
  *
  * If 'username' and 'password' are null, then the values specified in the
  * DbProperties for the particular connection names are used instead.
  *
  */
public class SQLConnectionFactory implements ConnectionFactory {

  /*from the constructor parameter*/
  private Properties dbProperties;
  /*created by this class to contain all available connection names*/
  private String[] connectionNames;

  // -----------------------------------------------------------------------------------------------

  /**
    * Creates an SQLConnectionFactory instance with a specified
    * database properties.
    *
    * @param dbProperties an instance of Properties comprising
    *  at least the connection names with the item name ending
    *  with "driverClassName", "url", "username" and "password".
    */
  public SQLConnectionFactory(Properties dbProperties) {
    if (dbProperties == null)
      throw new NullPointerException("dbProperties must not be null");
    // The caller's Properties instance is kept as is. createConnection() writes credentials back
    // into it.
    this.dbProperties = dbProperties;
  }

  // -----------------------------------------------------------------------------------------------

  /*
    See PropertiesUtilities for an explanation.
   */
  private String getPropertyNotNullOrEmpty(String propertyName) {
    return PropertiesUtilities.getPropertyNotNullOrEmpty(dbProperties, propertyName);
  }

  /*
    See PropertiesUtilities for an explanation.
   */
  private String getPropertyNotNull(String propertyName) {
    return PropertiesUtilities.getPropertyNotNull(dbProperties, propertyName);
  }

  /*
    See PropertiesUtilities for an explanation.
   */
  private String getPropertyNotEmpty(String propertyName) {
    return PropertiesUtilities.getPropertyNotEmpty(dbProperties, propertyName);
  }

  // -----------------------------------------------------------------------------------------------

  /**
    * Computes all available connection names from the specified database
    * properties. Particularly looks at its property names in order to
    * detect the connection names. A valid connection must be defined
    * as <name>.driverClassName=xxx, <name>.url=xxx, <name>.username=xxx,
    * <name>.password=xxx.
    *
    * @param dbProperties a property set containing connection names.
    * @return the available connection names in sorted order.
    */
  public static String[] getConnectionNames(Properties dbProperties) {
    // Connection names are found by their ".url" key alone. The other three keys are only checked
    // when a connection is created. Example: "pg.url" gives "pg", and "a.b.url" gives "a.b".
    List list = new ArrayList();
    Enumeration enumeration = dbProperties.propertyNames();
    while (enumeration.hasMoreElements()) {
      String propertyName = (String)enumeration.nextElement();
      // A connection is detected by its "<name>.url" property.
      if (propertyName.endsWith(".url"))
        list.add(propertyName.substring(0, propertyName.length()-4));
    }
    String[] connectionNames = (String[])list.toArray(new String[list.size()]);
    Arrays.sort(connectionNames);
    return connectionNames;
  }

  /**
    * Returns an array of connection names.
    * @see #getConnectionNames(Properties)
    *
    * @return the available connection names in sorted order.
    */
  public String[] getConnectionNames() {
    // The names are computed once. Keys with ".url" added to dbProperties later are not seen.
    if (connectionNames == null)
      connectionNames = SQLConnectionFactory.getConnectionNames(dbProperties);
    // A copy is returned so callers cannot reorder or alter the cached array.
    return (String[])connectionNames.clone();
  }

  /**
    * Returns the connection name that is used by default
    * when calling one of createConnection(...).
    *
    * @return the default connection name.
    */
  public String getDefaultConnectionName() {
    return getPropertyNotEmpty("defaultConnectionName");
  }

  // -----------------------------------------------------------------------------------------------

  public Object createConnection(String connectionName) throws Exception {
    return createConnection(connectionName, false);
  }

  public Object createConnection(String connectionName, boolean readOnly) throws Exception {
    // Null credentials mean the values in dbProperties are used.
    return createConnection(connectionName, null, null, readOnly);
  }

  /**
    * See class description for an explanation.
    */
  public Object createConnection(
      String connectionName, String username, String password, boolean readOnly
  ) throws Exception {
    // A null name falls back to the "defaultConnectionName" property.
    if (connectionName == null)
      connectionName = getPropertyNotNullOrEmpty("defaultConnectionName");
    String driverClassName = getPropertyNotNullOrEmpty(
        connectionName + ".driverClassName"
    );
    // Loading the driver class lets a driver that registers itself in its static initializer
    // become known to DriverManager.
    Class.forName(driverClassName);
    String url = getPropertyNotNullOrEmpty(connectionName + ".url");
    // Explicit credentials are stored in dbProperties, so a later call with null credentials for
    // the same connection reuses them.
    if (username == null)
      username = getPropertyNotNull(connectionName + ".username");
    else
      dbProperties.setProperty(connectionName + ".username", username);
    if (password == null)
      password = getPropertyNotNull(connectionName + ".password");
    else
      dbProperties.setProperty(connectionName + ".password", password);
    Connection connection = DriverManager.getConnection(url, username, password);
    // Read-only mode is applied after opening. The connection is returned open, and the caller
    // closes it with closeConnection().
    connection.setReadOnly(readOnly);
    if (Log.on("ConnectionFactory"))
      Log.out.println("[CONN] opening: " + connection);
    return connection;
  }

  public void closeConnection(Object connection) throws Exception {
    // The argument is checked before the cast to Connection.
    SQLUtilities.ensureConnectionValid(connection);
    if (Log.on("ConnectionFactory"))
      Log.out.println("[CONN] closing: " + connection);
    ((Connection)connection).close();
  }

}
