package de.dortaren.sf.framework.swing;

/**
 * Connection names from getConnectionNames are the keys for every per-connection getter and for
 * updatePasswordStorage. login reports failure by throwing any exception, and returns its result
 * as an untyped Object.
 */
public interface LoginController {

   /**
    * @return the names of the connections.
    */
   String[] getConnectionNames();

   /**
    * @return the name of the default connection.
    */
   String getDefaultConnectionName();

   /**
    * Returns the user name of the named connection.
    * @param connectionName name of the connection to return the user name of
    * @return the user name.
    */
   String getUsername(String connectionName);

   /**
    * Returns the password of the named connection.
    * @param connectionName name of the connection to return the password of
    * @return the password.
    */
   String getPassword(String connectionName);

   /**
    * Returns the store-password flag of the named connection.
    * @param connectionName name of the connection to return the
    * store-password flag of.
    * @return the store-password flag.
    */
   boolean getStorePassword(String connectionName);

   /**
    * Returns the password storage state.
    * @return the password storage state.
    */
   boolean hasPasswordStorage();

   /**
    * Updates an existing connection in regard of
    * user name and password.
    * @param connectionName the name of the connection to update.
    * @param username new user name to set.
    * @param password new password to set.
    * @param storePassword flag indicating whether to store the password.
    */
   void updatePasswordStorage(String connectionName,
                      String username,
                      String password,
                      boolean storePassword);

   /**
    * Logs in to a connection.
    *
    * @param connectionName the name of the connection to log in to
    * @param username user name to log in with
    * @param password password to log in with
    * @return return value of the login process
    * @throws Exception if the login fails
    */
   Object login(String connectionName, String username, String password)
      throws Exception;
}
