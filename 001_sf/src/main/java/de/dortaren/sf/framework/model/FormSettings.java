package de.dortaren.sf.framework.model;

import com.jgoodies.binding.beans.Model;

import java.util.prefs.Preferences;

/**
 * Bean holding the generic settings for a FormModel. See setters for details.
 * Has change support for all settings.
 */
public class FormSettings extends Model {
    
    //--------------------------------------------------- constants begin
    
    private static final long serialVersionUID = -708884859450944301L;
    
    /**
     * Names used in change events. The matching preference keys are these names with the prefix
     * "formSettings.".
     */
    public static final String PROPERTYNAME_MAX_HIT_COUNT = "maxHitCount";
    public static final String PROPERTYNAME_NEW_ALWAYS_ENABLED = "newAlwaysEnabled";
    public static final String PROPERTYNAME_SAVE_ALWAYS_ENABLED = "saveAlwaysEnabled";
    public static final String PROPERTYNAME_CONFIRM_DELETE = "confirmDelete";
    public static final String PROPERTYNAME_CONFIRM_CANCEL = "confirmCancel";
    public static final String PROPERTYNAME_CONFIRM_REMOVE_ROW = "confirmRemoveRow";
    
    //--------------------------------------------------- constants end
    
    
    
    private Preferences preferences;
    
    private int maxHitCount;
    private boolean newAlwaysEnabled;
    private boolean saveAlwaysEnabled;
    private boolean confirmDelete;
    private boolean confirmCancel;
    private boolean confirmRemoveRow;
    
    /**
     * Creates a FormSettings for the specified preferences.
     */
    public FormSettings(Preferences preferences) {
        if (preferences == null) {
            throw new NullPointerException("preferences must not be null");
        }
        
        this.preferences = preferences;
        
        // Absent or unparsable entries fall back to the defaults: 10 hits, new and save not
        // forced, and all three confirmations on.
        maxHitCount = preferences.getInt("formSettings.maxHitCount", 10);
        newAlwaysEnabled = preferences.getBoolean("formSettings.newAlwaysEnabled", false);
        saveAlwaysEnabled = preferences.getBoolean("formSettings.saveAlwaysEnabled", false);
        confirmDelete = preferences.getBoolean("formSettings.confirmDelete", true);
        confirmCancel = preferences.getBoolean("formSettings.confirmCancel", true);
        confirmRemoveRow = preferences.getBoolean("formSettings.confirmRemoveRow", true);
    }
    
    /**
     * Returns the preferences used to store the settings.
     */
    public Preferences getPreferences() {
        return preferences;
    }
    
    
    /**
     * Sets the maximum number of rows to be queried from the data source when
     * search is invoked on the form. Default is 10.
     */
    public void setMaxHitCount(int maxHitCount) {
        // Every setter keeps the same order: read the old value, store the new one, fire the
        // event, then persist.
        int oldMaxHitCount = getMaxHitCount();
        this.maxHitCount = maxHitCount;
        // Listeners are only notified when the value differs from the old one.
        firePropertyChange(PROPERTYNAME_MAX_HIT_COUNT, oldMaxHitCount, maxHitCount);
        
        // Written on every call, even when unchanged. There is no range check, so zero or negative
        // counts are stored as given.
        preferences.putInt("formSettings.maxHitCount", maxHitCount);
    }
    
    public int getMaxHitCount() {
        return maxHitCount;
    }
    
    
    /**
     * Sets if new is always enabled on the form. Default is false.
     */
    public void setNewAlwaysEnabled(boolean newAlwaysEnabled) {
        boolean oldNewAlwaysEnabled = getNewAlwaysEnabled();
        this.newAlwaysEnabled = newAlwaysEnabled;
        firePropertyChange(PROPERTYNAME_NEW_ALWAYS_ENABLED, oldNewAlwaysEnabled, newAlwaysEnabled);
        
        // The preference key must match the one read in the constructor, or the value is lost on
        // the next start.
        preferences.putBoolean("formSettings.newAlwaysEnabled", newAlwaysEnabled);
    }
    
    public boolean getNewAlwaysEnabled() {
        return newAlwaysEnabled;
    }
    
    
    /**
     * Sets if save is always enabled on the form. Default is false.
     */
    public void setSaveAlwaysEnabled(boolean saveAlwaysEnabled) {
        boolean oldSaveAlwaysEnabled = getSaveAlwaysEnabled();
        this.saveAlwaysEnabled = saveAlwaysEnabled;
        firePropertyChange(PROPERTYNAME_SAVE_ALWAYS_ENABLED, oldSaveAlwaysEnabled, saveAlwaysEnabled);
        
        preferences.putBoolean("formSettings.saveAlwaysEnabled", saveAlwaysEnabled);
    }
    
    public boolean getSaveAlwaysEnabled() {
        return saveAlwaysEnabled;
    }
    
    
    /**
     * Sets if to show a confirmation dialog on deleting on the form. Default
     * is true.
     */
    public void setConfirmDelete(boolean confirmDelete) {
        boolean oldConfirmDelete = getConfirmDelete();
        this.confirmDelete = confirmDelete;
        firePropertyChange(PROPERTYNAME_CONFIRM_DELETE, oldConfirmDelete, confirmDelete);
        
        preferences.putBoolean("formSettings.confirmDelete", confirmDelete);
    }
    
    public boolean getConfirmDelete() {
        return confirmDelete;
    }
    
    
    /**
     * Sets if to show a confirmation dialog on canceling on the form. Default
     * is true.
     */
    public void setConfirmCancel(boolean confirmCancel) {
        boolean oldConfirmCancel = getConfirmCancel();
        this.confirmCancel = confirmCancel;
        firePropertyChange(PROPERTYNAME_CONFIRM_CANCEL, oldConfirmCancel, confirmCancel);
        
        preferences.putBoolean("formSettings.confirmCancel", confirmCancel);
    }
    
    public boolean getConfirmCancel() {
        return confirmCancel;
    }
    
    
    /**
     * Sets if to show a confirmation dialog on removing rows from a table on
     * the form. Default is true.
     */
    public void setConfirmRemoveRow(boolean confirmRemoveRow) {
        boolean oldConfirmRemoveRow = getConfirmRemoveRow();
        this.confirmRemoveRow = confirmRemoveRow;
        firePropertyChange(PROPERTYNAME_CONFIRM_REMOVE_ROW, oldConfirmRemoveRow, confirmRemoveRow);
        
        preferences.putBoolean("formSettings.confirmRemoveRow", confirmRemoveRow);
    }
    
    public boolean getConfirmRemoveRow() {
        return confirmRemoveRow;
    }
}
