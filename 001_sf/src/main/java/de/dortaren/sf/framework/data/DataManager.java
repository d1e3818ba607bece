package de.dortaren.sf.framework.data;

import java.beans.PropertyChangeListener;

/**
 * In DefaultDataManager, EMPTY, NEW, COPY, EDIT and VIEW are resting modes, and LOADING to
 * DELETING mark running work. INSERTED, UPDATED, DELETED and CANCELED are fired only right before
 * a return to EMPTY. The next public call leaves ERROR by restoring the edit mode.
 */
public interface DataManager {
    /**
     * The only negative mode. DefaultDataManager.getModeKey rejects anything outside -1 to 12.
     */
    int MODE_ERROR = -1;
    int MODE_EMPTY = 0;
    int MODE_NEW = 1;
    int MODE_COPY = 2;
    int MODE_EDIT = 3;
    int MODE_VIEW = 4;
    int MODE_LOADING = 5;
    int MODE_INSERTING = 6;
    int MODE_UPDATING = 7;
    int MODE_DELETING = 8;
    int MODE_INSERTED = 9;
    int MODE_UPDATED = 10;
    int MODE_DELETED = 11;
    int MODE_CANCELED = 12;

    void editData(Object workBean);

    /**
     * Loads the data for a work bean.
     *
     * @param editMode the edit mode
     * @param hitBean the hit bean
     */
    void loadData(int editMode, Object hitBean);

    /**
     * Saves the data in the work bean.
     */
    void saveData();

    /**
     * Deletes the data in the work bean.
     */
    void deleteData();

    /**
     * Cancels entering or editing of data.
     */
    void cancelData();

    /**
     * Deletes data directly.
     *
     * @param hitBean the hit bean
     */
    void deleteDataDirectly(Object hitBean);

    /**
     * Gets the current mode.
     *
     * @return the current mode
     */
    int getMode();

    /**
     * Gets the current edit mode.
     *
     * @return the current edit mode
     */
    int getEditMode();

    /**
     * Gets the current work bean.
     *
     * @return the current work bean
     */
    Object getWorkBean();

    /**
     * Gets the current error if {@code getMode() == MODE_ERROR}.
     *
     * @return the current error
     */
    Throwable getLastError();

    /**
     * Adds a mode change listener.
     *
     * @param pcl the listener to add
     */
    void addModeChangeListener(PropertyChangeListener pcl);

    /**
     * Removes a mode change listener.
     *
     * @param pcl the listener to remove
     */
    void removeModeChangeListener(PropertyChangeListener pcl);
}
