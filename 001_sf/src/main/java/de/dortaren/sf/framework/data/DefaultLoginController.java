/*
 * Logs in through a ConnectionFactory: login asks the factory for a shared connection with the
 * given user name and password and returns it. Connection names and the default name can be fixed
 * in the constructor. When they are null, the getters ask the factory on each call.
 */
package de.dortaren.sf.framework.data;

import de.dortaren.sf.framework.swing.AbstractLoginController;

import java.util.prefs.Preferences;

public class DefaultLoginController extends AbstractLoginController {
    private ConnectionFactory connectionFactory;
    private String[] connectionNames;
    private String defaultConnectionName;

    public DefaultLoginController(Preferences preferences, ConnectionFactory connectionFactory) {
        // Passes null for both, so the factory supplies the names and the default.
        this(preferences, connectionFactory, null, null);
    }

    public DefaultLoginController(Preferences preferences, ConnectionFactory connectionFactory,
            String[] connectionNames, String defaultConnectionName) {
        super(preferences);

        if (connectionFactory == null)
            throw new NullPointerException("connectionFactory must not be null");
        this.connectionFactory = connectionFactory;

        this.connectionNames = connectionNames;
        this.defaultConnectionName = defaultConnectionName;
    }

    @Override
    public String[] getConnectionNames() {
        if (connectionNames == null)
            return connectionFactory.getConnectionNames();
        else
            return connectionNames;
    }

    @Override
    public String getDefaultConnectionName() {
        if (defaultConnectionName == null)
            return connectionFactory.getDefaultConnectionName();
        else
            return defaultConnectionName;
    }

    @Override
    public Object login(String connectionName, String username, String password) throws Exception {
        // Always asks for a shared connection; errors from the factory propagate to the caller.
        return connectionFactory.createConnection(connectionName, username, password, true);
    }
}
