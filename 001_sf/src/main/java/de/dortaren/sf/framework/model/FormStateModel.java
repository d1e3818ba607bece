package de.dortaren.sf.framework.model;

import com.jgoodies.binding.beans.Model;

import de.dortaren.sf.framework.data.DataManager;
import de.dortaren.sf.framework.data.DefaultDataManager;
import de.dortaren.sf.framework.data.DefaultQueryManager;
import de.dortaren.sf.framework.data.DefaultRefetchManager;
import de.dortaren.sf.framework.data.QueryManager;
import de.dortaren.sf.framework.data.RefetchManager;

/**
 * Bean holding accessible state information on form level. Has change support
 * for all state information properties.
 */
public class FormStateModel extends Model {
    
    //--------------------------------------------------- constants begin
    
    private static final long serialVersionUID = -6354668542755161804L;
    
    /**
     * Names used in change events for the matching properties.
     */
    public static final String PROPERTYNAME_QUERY_MANAGER_STATE = "queryManagerState";
    public static final String PROPERTYNAME_DATA_MANAGER_MODE = "dataManagerMode";
    public static final String PROPERTYNAME_REFETCH_MANAGER_STATE = "refetchManagerState";
    public static final String PROPERTYNAME_DATA_MANAGER_EDIT_MODE = "dataManagerEditMode";
    public static final String PROPERTYNAME_BUSY = "busy";
    
    //--------------------------------------------------- constants end
    
    
    
    private int queryManagerState;
    private int dataManagerMode;
    private int refetchManagerState;
    private int dataManagerEditMode;
    private boolean busy;
    
    /**
     * Constructs a FormStateModel.
     */
    public FormStateModel() {
    }
    
    /**
     * Sets the query state, see DefaultQueryManager.
     */
    public void setQueryManagerState(int queryManagerState) {
        int oldQueryManagerState = getQueryManagerState();
        this.queryManagerState = queryManagerState;
        firePropertyChange(PROPERTYNAME_QUERY_MANAGER_STATE, oldQueryManagerState, queryManagerState);
        // busy depends on the query, data and refetch states, so each of their setters recomputes
        // it.
        updateBusy();
    }
    
    /**
     * Returns the query state, see DefaultQueryManager.
     */
    public int getQueryManagerState() {
        return queryManagerState;
    }
    
    /**
     * Returns the query state key, see DefaultQueryManager.
     */
    public String getQueryManagerStateKey() {
        return DefaultQueryManager.getStateKey(queryManagerState);
    }
    
    
    /**
     * Sets the data mode, see DefaultDataManager.
     */
    public void setDataManagerMode(int dataManagerMode) {
        int oldDataManagerMode = getDataManagerMode();
        this.dataManagerMode = dataManagerMode;
        firePropertyChange(PROPERTYNAME_DATA_MANAGER_MODE, oldDataManagerMode, dataManagerMode);
        updateBusy();
    }
    
    /**
     * Returns the data mode, see DefaultDataManager.
     */
    public int getDataManagerMode() {
        return dataManagerMode;
    }
    
    /**
     * Returns the data mode key, see DefaultDataManager.
     */
    public String getDataManagerModeKey() {
        return DefaultDataManager.getModeKey(dataManagerMode);
    }
    
    
    /**
     * Sets the refetch state, see DefaultRefetchManager.
     */
    public void setRefetchManagerState(int refetchManagerState) {
        int oldRefetchManagerState = getRefetchManagerState();
        this.refetchManagerState = refetchManagerState;
        firePropertyChange(PROPERTYNAME_REFETCH_MANAGER_STATE, oldRefetchManagerState, refetchManagerState);
        updateBusy();
    }
    
    /**
     * Returns the refetch state, see DefaultRefetchManager.
     */
    public int getRefetchManagerState() {
        return refetchManagerState;
    }
    
    /**
     * Returns the refetch state key, see DefaultRefetchManager.
     */
    public String getRefetchManagerStateKey() {
        return DefaultRefetchManager.getStateKey(refetchManagerState);
    }
    
    
    /**
     * Sets the mode representing the edit state, see DefaultDataManager.
     */
    public void setDataManagerEditMode(int dataManagerEditMode) {
        int oldDataManagerEditMode = getDataManagerEditMode();
        this.dataManagerEditMode = dataManagerEditMode;
        // Edit mode is not part of the busy rule, so it does not recompute busy.
        firePropertyChange(PROPERTYNAME_DATA_MANAGER_EDIT_MODE, oldDataManagerEditMode, dataManagerEditMode);
    }
    
    /**
     * Returns the mode representing the edit state, see DefaultDataManager.
     */
    public int getDataManagerEditMode() {
        return dataManagerEditMode;
    }
    
    /**
     * Returns the key of the mode representing the edit state, see DefaultDataManager.
     */
    public String getDataManagerEditModeKey() {
        return DefaultDataManager.getModeKey(dataManagerEditMode);
    }
    
    
    // busy while any of the managers is in one of its working states
    private void updateBusy() {
        // The working states are named by the managers' constants. For example, the query
        // manager's STATE_FETCHING alone makes the form busy whatever the other two states are.
        setBusy(queryManagerState == QueryManager.STATE_SEARCHING
                || queryManagerState == QueryManager.STATE_FETCHING
                || dataManagerMode == DataManager.MODE_LOADING
                || dataManagerMode == DataManager.MODE_INSERTING
                || dataManagerMode == DataManager.MODE_UPDATING
                || dataManagerMode == DataManager.MODE_DELETING
                || refetchManagerState == RefetchManager.STATE_FETCHING);
    }
    
    private void setBusy(boolean busy) {
        boolean oldBusy = isBusy();
        this.busy = busy;
        // The boolean form only notifies when the value flips, so recomputing after every setter
        // does not repeat events.
        firePropertyChange(PROPERTYNAME_BUSY, oldBusy, busy);
    }
    
    /**
     * Returns if the form is busy.
     */
    public boolean isBusy() {
        return busy;
    }
}
