package de.dortaren.sf.framework.model;

import com.jgoodies.binding.beans.Model;

import de.dortaren.sf.framework.data.DefaultQueryManager;
import de.dortaren.sf.framework.data.QueryManager;

/**
 * Model for DataComponent states. One e.g. has to use this directly if there is no
 * hierarchical (SeloState) structure after an active DataComponent.
 *
 */
public class SeloStateModel extends Model
{
	/**
	 * serialVersionUID.
	 */
	private static final long	serialVersionUID					= -4486165992984831714L;

	public static final String	PROPERTYNAME_QUERY_MANAGER_STATE	= "queryManagerState";
	public static final String	PROPERTYNAME_BUSY					= "busy";
	private int					queryManagerState;
	private boolean				busy;

	public void setQueryManagerState(int queryManagerState)
	{
		int old = this.getQueryManagerState();
		this.queryManagerState = queryManagerState;
		this.firePropertyChange(PROPERTYNAME_QUERY_MANAGER_STATE, old, queryManagerState);
		this.updateBusy();
	}

	public int getQueryManagerState()
	{
		return this.queryManagerState;
	}

	public String getQueryManagerStateKey()
	{
		return DefaultQueryManager.getStateKey(this.queryManagerState);
	}

	private void updateBusy()
	{
		// query manager states 1 and 2 count as busy
		boolean busy =
				(this.queryManagerState == QueryManager.STATE_SEARCHING)
						|| (this.queryManagerState == QueryManager.STATE_FETCHING);
		this.setBusy(busy);
	}

	private void setBusy(boolean busy)
	{
		boolean old = this.isBusy();
		this.busy = busy;
		this.firePropertyChange(PROPERTYNAME_BUSY, old, busy);
	}

	public boolean isBusy()
	{
		return this.busy;
	}
}
