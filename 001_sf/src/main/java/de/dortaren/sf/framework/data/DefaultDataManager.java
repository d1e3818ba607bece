/*
 * Drives one record through the DataManager modes by calling a DataAdapter. editData or loadData
 * start from MODE_EMPTY; saveData, deleteData and cancelData act on the entered data;
 * deleteDataDirectly loads and deletes in one step. Each public operation is synchronized and
 * checks the current mode. All but editData and cancelData then set a busy mode and hand the
 * adapter call to a SwingWorker, whose finished method sets the outcome mode. Completed outcomes
 * end in doResetData, which returns to MODE_EMPTY, and every mode change goes through setMode to
 * notify listeners of the "mode" property.
 */
package de.dortaren.sf.framework.data;

import de.dortaren.sf.framework.swing.SwingWorker;
import de.dortaren.sf.framework.util.EventUtilities;
import de.dortaren.sf.framework.util.Log;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultDataManager implements DataManager {
    protected static final Logger LOGGER = Logger.getLogger("de.dortaren.sf.framework.data.DataManager");

    private static final String PROPERTYNAME_MODE = "mode";
    protected final DataAdapter dataAdapter;
    /**
     * Set just before each switch to MODE_ERROR, so listeners can read it in that event;
     * doResetData clears it.
     */
    protected Throwable lastError;
    protected Object workBean;
    /**
     * The mode the current data was entered in (MODE_NEW, MODE_COPY, MODE_EDIT or MODE_VIEW), or
     * MODE_EMPTY; operations fall back to it after an error.
     */
    protected int editMode;
    protected int mode;
    private final PropertyChangeSupport changeSupport;

    public DefaultDataManager(DataAdapter dataAdapter) {
        if (dataAdapter == null)
            throw new NullPointerException("dataAdapter must not be null");
        this.dataAdapter = dataAdapter;

        editMode = MODE_EMPTY;
        mode = MODE_EMPTY;

        changeSupport = new PropertyChangeSupport(this);
    }

    public Throwable getLastError() {
        return lastError;
    }

    public Object getWorkBean() {
        return workBean;
    }

    public int getEditMode() {
        return editMode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * PropertyChangeSupport skips the event when old and new mode are equal, so only real changes
     * reach listeners.
     */
    protected void setMode(int mode) {
        int oldMode = getMode();
        this.mode = mode;
        changeSupport.firePropertyChange(PROPERTYNAME_MODE, oldMode, mode);
    }

    public void addModeChangeListener(PropertyChangeListener pcl) {
        changeSupport.addPropertyChangeListener(PROPERTYNAME_MODE, pcl);
    }

    public void removeModeChangeListener(PropertyChangeListener pcl) {
        changeSupport.removePropertyChangeListener(PROPERTYNAME_MODE, pcl);
    }

    /**
     * Defines the given object as new data to edit.
     *
     * @param workBean the data to edit
     */
    public synchronized void editData(final Object workBean) {
        if (Log.on("DataManager"))
            Log.out.println(new StringBuilder("[DM] <").append(EventUtilities.shortClassName(dataAdapter))
                    .append(">.editData").toString());

        if (workBean == null)
            throw new NullPointerException("workBean must not be null");

        // After an error the mode falls back to editMode without firing an event. A new record can
        // therefore start only when the failed operation left editMode at MODE_EMPTY, e.g. after a
        // failed load.
        if (mode == MODE_ERROR)
            mode = editMode;

        if (mode != MODE_EMPTY)
            throw new IllegalStateException(
                    new StringBuilder("cannot edit data in mode ").append(getModeName(mode)).toString());

        // New data needs no adapter call, so the switch to MODE_NEW happens at once on the calling
        // thread.
        this.workBean = workBean;
        editMode = MODE_NEW;
        setMode(MODE_NEW);
    }

    public synchronized void loadData(final int editMode, final Object hitBean) {
        if (Log.on("DataManager"))
            Log.out.println(new StringBuilder("[DM] <").append(EventUtilities.shortClassName(dataAdapter))
                    .append(">.loadData").toString());

        // Only the three modes that start from stored data are accepted here; MODE_NEW goes
        // through editData.
        if (editMode != MODE_COPY && editMode != MODE_EDIT && editMode != MODE_VIEW)
            throw new IllegalArgumentException(
                    new StringBuilder("illegal editMode: ").append(getModeName(editMode)).toString());

        // The parameter shadows the field, so this.editMode is needed to fall back to the mode
        // that was in effect before the error.
        if (mode == MODE_ERROR)
            mode = this.editMode;

        if (mode != MODE_EMPTY)
            throw new IllegalStateException(
                    new StringBuilder("cannot load data in mode ").append(getModeName(mode)).toString());

        doLoadData(editMode, hitBean);
    }

    private void doLoadData(final int editMode, final Object hitBean) {
        setMode(MODE_LOADING);
        SwingWorker worker = new SwingWorker() {
            @Override
            public Object construct() {
                try {
                    // Only MODE_EDIT loads for editing; MODE_COPY and MODE_VIEW pass false.
                    // Exceptions are returned as the result, so finished can tell them apart from
                    // a loaded bean.
                    return dataAdapter.get(hitBean, editMode == MODE_EDIT);
                } catch (Throwable ex) {
                    return ex;
                }
            }

            @Override
            public void finished() {
                Object result = get();
                if (result instanceof Throwable) {
                    lastError = (Throwable) result;
                    setMode(MODE_ERROR);
                } else {
                    workBean = result;
                    // The field is set only on success. After a failed load it keeps its previous
                    // value, and the next call falls back to that.
                    DefaultDataManager.this.editMode = editMode;
                    setMode(editMode);
                }
            }
        };
        worker.start();
    }

    public synchronized void saveData() {
        if (Log.on("DataManager"))
            Log.out.println(new StringBuilder("[DM] <").append(EventUtilities.shortClassName(dataAdapter))
                    .append(">.saveData").toString());

        if (mode == MODE_ERROR)
            mode = editMode;

        if (mode != MODE_NEW && mode != MODE_COPY && mode != MODE_EDIT)
            throw new IllegalStateException(
                    new StringBuilder("cannot save data in mode ").append(getModeName(mode)).toString());

        // MODE_NEW and MODE_COPY hold data not yet stored, so they insert, while MODE_EDIT
        // updates; MODE_VIEW data was rejected above.
        if (mode == MODE_NEW || mode == MODE_COPY)
            doInsertData();
        else
            doUpdateData();
    }

    private void doInsertData() {
        setMode(MODE_INSERTING);
        SwingWorker worker = new SwingWorker() {
            @Override
            public Object construct() {
                try {
                    dataAdapter.insert(workBean);
                    return null;
                } catch (Throwable ex) {
                    return ex;
                }
            }

            @Override
            public void finished() {
                Object result = get();
                // A failed insert stays in MODE_ERROR with workBean and editMode kept, so the
                // caller can correct the data and call saveData again.
                if (result instanceof Throwable) {
                    lastError = (Throwable) result;
                    setMode(MODE_ERROR);
                } else {
                    setMode(MODE_INSERTED);
                    doResetData();
                }
            }
        };
        worker.start();
    }

    private void doUpdateData() {
        setMode(MODE_UPDATING);
        SwingWorker worker = new SwingWorker() {
            @Override
            public Object construct() {
                try {
                    dataAdapter.update(workBean);
                    return null;
                } catch (Throwable ex) {
                    return ex;
                }
            }

            @Override
            public void finished() {
                Object result = get();
                if (result instanceof Throwable) {
                    lastError = (Throwable) result;
                    setMode(MODE_ERROR);

                    // If the adapter says an update cannot be repeated, listeners still see
                    // MODE_ERROR with lastError set, then MODE_CANCELED, and the data is dropped.
                    // Otherwise the manager stays in MODE_ERROR, awaiting another saveData or a
                    // cancelData.
                    if (!dataAdapter.canRepeatUpdate()) {
                        setMode(MODE_CANCELED);
                        doResetData();
                    }
                } else {
                    setMode(MODE_UPDATED);
                    doResetData();
                }
            }
        };
        worker.start();
    }

    public synchronized void deleteData() {
        if (Log.on("DataManager"))
            Log.out.println(new StringBuilder("[DM] <").append(EventUtilities.shortClassName(dataAdapter))
                    .append(">.deleteData").toString());

        if (mode == MODE_ERROR)
            mode = editMode;

        // Only loaded data opened for editing can be deleted; new, copied or viewed data is
        // rejected.
        if (mode != MODE_EDIT)
            throw new IllegalStateException(
                    new StringBuilder("cannot delete data in mode ").append(getModeName(mode)).toString());

        doDeleteData();
    }

    private void doDeleteData() {
        setMode(MODE_DELETING);
        SwingWorker worker = new SwingWorker() {
            @Override
            public Object construct() {
                try {
                    dataAdapter.delete(workBean);
                    return null;
                } catch (Throwable ex) {
                    return ex;
                }
            }

            @Override
            public void finished() {
                Object result = get();
                if (result instanceof Throwable) {
                    lastError = (Throwable) result;
                    setMode(MODE_ERROR);

                    // Same rule as for updates: a non-repeatable delete is reported as MODE_ERROR,
                    // then cancelled and reset.
                    if (!dataAdapter.canRepeatDelete()) {
                        setMode(MODE_CANCELED);
                        doResetData();
                    }
                } else {
                    setMode(MODE_DELETED);
                    doResetData();
                }
            }
        };
        worker.start();
    }

    public synchronized void deleteDataDirectly(final Object hitBean) {
        if (Log.on("DataManager"))
            Log.out.println(new StringBuilder("[DM] <").append(EventUtilities.shortClassName(dataAdapter))
                    .append(">.deleteDataDirectly").toString());

        if (mode == MODE_ERROR)
            mode = editMode;

        // No data needs to be entered, because the record is loaded inside the worker from the hit
        // bean.
        if (mode != MODE_EMPTY)
            throw new IllegalStateException(new StringBuilder("cannot delete data directly in mode ")
                    .append(getModeName(mode)).toString());

        doDeletaDataDirectly(hitBean);
    }

    private void doDeletaDataDirectly(final Object hitBean) {
        // The whole load-and-delete runs under MODE_LOADING; this path has no MODE_DELETING step.
        setMode(MODE_LOADING);
        SwingWorker worker = new SwingWorker() {
            @Override
            public Object construct() {
                // Loads for editing, then deletes in the same background call. The local work bean
                // shadows the field, which stays unset.
                try {
                    // get the data
                    Object workBean = dataAdapter.get(hitBean, true);
                    // delete the data
                    dataAdapter.delete(workBean);
                    return null;
                } catch (Throwable ex) {
                    return ex;
                }
            }

            @Override
            public void finished() {
                Object result = get();
                // Any failure, whether in loading or in deleting, is reported as MODE_ERROR and
                // cancelled at once, so this path offers no retry.
                if (result instanceof Throwable) {
                    lastError = (Throwable) result;
                    setMode(MODE_ERROR);
                    setMode(MODE_CANCELED);
                    doResetData();
                } else {
                    setMode(MODE_DELETED);
                    doResetData();
                }
            }
        };
        worker.start();
    }

    public synchronized void cancelData() {
        if (Log.on("DataManager"))
            Log.out.println(new StringBuilder("[DM] <").append(EventUtilities.shortClassName(dataAdapter))
                    .append(">.cancelData").toString());

        if (mode == MODE_ERROR)
            mode = editMode;

        if (mode != MODE_NEW && mode != MODE_COPY && mode != MODE_EDIT && mode != MODE_VIEW)
            throw new IllegalStateException(
                    new StringBuilder("cannot reset data in mode ").append(getModeName(mode)).toString());

        // The adapter is told whether the data was opened for editing. Its failures are only
        // logged, so the manager always reaches MODE_CANCELED and then MODE_EMPTY.
        try {
            dataAdapter.cancel(editMode == MODE_EDIT);
        } catch (Throwable ex) {
            // log exception and ignore it
            LOGGER.log(Level.WARNING, "cancel editing failed", ex);
        }

        setMode(MODE_CANCELED);
        doResetData();
    }

    protected void doResetData() {
        // Resets the adapter before clearing the fields, and fires MODE_EMPTY last so listeners
        // see the cleared state.
        dataAdapter.reset();
        lastError = null;
        workBean = null;
        editMode = MODE_EMPTY;
        setMode(MODE_EMPTY);
    }

    /**
     * Debug name of a mode; an unknown value gives e.g. "MODE_UNKNOWN(42)" instead of failing.
     */
    public static String getModeName(int mode) {
        switch (mode) {
            case MODE_ERROR:
                return "MODE_ERROR";
            case MODE_EMPTY:
                return "MODE_EMPTY";
            case MODE_NEW:
                return "MODE_NEW";
            case MODE_COPY:
                return "MODE_COPY";
            case MODE_EDIT:
                return "MODE_EDIT";
            case MODE_VIEW:
                return "MODE_VIEW";
            case MODE_LOADING:
                return "MODE_LOADING";
            case MODE_INSERTING:
                return "MODE_INSERTING";
            case MODE_UPDATING:
                return "MODE_UPDATING";
            case MODE_DELETING:
                return "MODE_DELETING";
            case MODE_INSERTED:
                return "MODE_INSERTED";
            case MODE_UPDATED:
                return "MODE_UPDATED";
            case MODE_DELETED:
                return "MODE_DELETED";
            case MODE_CANCELED:
                return "MODE_CANCELED";
            default:
                return new StringBuilder("MODE_UNKNOWN(").append(mode).append(")").toString();
        }
    }

    /**
     * Maps each mode to a key of the form "dataManager.*Info". Unlike getModeName, it throws
     * IllegalArgumentException for unknown modes.
     */
    public static String getModeKey(int mode) {
        switch (mode) {
            case MODE_ERROR:
                return "dataManager.errorInfo";
            case MODE_EMPTY:
                return "dataManager.emptyInfo";
            case MODE_NEW:
                return "dataManager.newInfo";
            case MODE_COPY:
                return "dataManager.copyInfo";
            case MODE_EDIT:
                return "dataManager.editInfo";
            case MODE_VIEW:
                return "dataManager.viewInfo";
            case MODE_LOADING:
                return "dataManager.loadingInfo";
            case MODE_INSERTING:
                return "dataManager.insertingInfo";
            case MODE_UPDATING:
                return "dataManager.updatingInfo";
            case MODE_DELETING:
                return "dataManager.deletingInfo";
            case MODE_INSERTED:
                return "dataManager.insertedInfo";
            case MODE_UPDATED:
                return "dataManager.updatedInfo";
            case MODE_DELETED:
                return "dataManager.deletedInfo";
            case MODE_CANCELED:
                return "dataManager.canceledInfo";
            default:
                throw new IllegalArgumentException(
                        new StringBuilder("illegal data manager mode: ").append(mode).toString());
        }
    }
}
