package de.dortaren.sf.framework.swing;

import java.util.prefs.Preferences;

/**
 * Abstract {@link LoginController} implementation for an (optional) preferences
 * based password storage. By default the password is stored as plain bytes.<br>
 * Please overwrite the encode() and decode() routines to support secure
 * password storage.<br>
 * Please define applications default connection name and a list of connection
 * names, which can be selected on login, by subclassing
 * getDefaultConnectionName() and getConnectionNames()
 * 
 */
public abstract class AbstractLoginController implements LoginController
{
	protected static final String	USERNAME	= "username";
	protected static final String	PASSWORD	= "password";
	protected final Preferences		preferences;

	/**
	 * Returns null as default. Should be overwriten by subclass to define
	 * which connection names the application supports.
	 * 
	 * @see de.dortaren.sf.framework.swing.LoginController#getConnectionNames()
	 */
	public String[] getConnectionNames()
	{
		return null;
	}

	/**
	 * Returns null as default. Should be overwriten by subclass for the
	 * definition of one of the connection names.
	 * 
	 * @see de.dortaren.sf.framework.swing.LoginController#getDefaultConnectionName()
	 */
	public String getDefaultConnectionName()
	{
		return null;
	}

	/**
	 * Constructs an AbstractLoginContoller with the given preferences. If no
	 * persistent value storage is needed, just pass a memory preferences
	 * instead of a persistent store backed (e.g. ended up in the windows
	 * registry) preferences instance.
	 * 
	 * @param preferences
	 *            must be not null
	 */
	public AbstractLoginController(Preferences preferences)
	{
		if(preferences == null)
		{
			throw new NullPointerException("preferences must not be null");
		}
		this.preferences = preferences;
	}

	protected String prefix()
	{
		return "loginController";
	}

	protected String key(String connectionName, String property)
	{
		if(connectionName != null)
		{
			return this.prefix() + "." + connectionName + "." + property;
		}
		return this.prefix() + "." + property;
	}

	protected byte[] encode(String password)
	{
		return password.getBytes();
	}

	protected String decode(byte[] bytes)
	{
		return new String(bytes);
	}

	public String getUsername(String connectionName)
	{
		String userId = System.getProperty("user.name");
		return this.preferences.get(this.key(connectionName, USERNAME), userId);
	}

	public String getPassword(String connectionName)
	{
		byte[] bytes = this.preferences.getByteArray(this.key(connectionName, PASSWORD), null);
		return bytes != null ? this.decode(bytes) : null;
	}

	public boolean getStorePassword(String connectionName)
	{
		if(this.preferences.get(this.key(connectionName, PASSWORD), null) != null)
			return true;
		return false;
	}

	public boolean hasPasswordStorage()
	{
		return true;
	}

	public abstract Object login(String connectionName, String username, String password) throws Exception;

	public void updatePasswordStorage(String connectionName, String username, String pwd, boolean storePassword)
	{
		String keyUser = this.key(connectionName, USERNAME);
		String keyPwd = this.key(connectionName, PASSWORD);
		if(storePassword)
		{
			this.preferences.put(keyUser, username);
			this.preferences.putByteArray(keyPwd, this.encode(pwd));
		} else
		{
			if(this.preferences.get(keyUser, null) != null)
			{
				this.preferences.remove(keyUser);
			}
			if(this.preferences.get(keyPwd, null) != null)
			{
				this.preferences.remove(keyPwd);
			}
		}
	}
}
