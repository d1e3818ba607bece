package de.dortaren.sf.framework.data;

/**
 * Backend for DefaultDataManager. The manager calls get, insert, update and delete inside worker
 * construct methods, and calls reset whenever it returns to MODE_EMPTY. The canRepeat flags decide
 * whether a failed update or delete keeps the work bean for another try or discards it.
 */
public interface DataAdapter {
    /**
     * Loads the complete data for a hit bean.
     *
     * @param hitBean the hit bean
     * @param forEditing {@code true} if the data is later to be edited, {@code
     * false} if it is to be viewed
     * @return the work bean with the loaded data
     * @throws Exception in case of an error
     */
    Object get(Object hitBean, boolean forEditing) throws Exception;

    /**
     * Inserts the work bean.
     *
     * @param workBean the work bean to insert
     * @return the affected rows
     * @throws Exception in case of an error
     */
    int insert(Object workBean) throws Exception;

    /**
     * Updates the work bean.
     *
     * @param workBean the work bean to update
     * @return the affected rows
     * @throws Exception in case of an error
     */
    int update(Object workBean) throws Exception;

    /**
     * Indicates if an update can be repeated after an error, e.g. with corrected
     * data.
     *
     * @return {@code true}, if the update can be repeated, {@code false} otherwise
     */
    boolean canRepeatUpdate();

    /**
     * Deletes the data in the work bean.
     *
     * @param workBean the work bean to delete
     * @return the affected rows
     * @throws Exception in case of an error
     */
    int delete(Object workBean) throws Exception;

    /**
     * Indicates if a delete can be repeated after an error.
     *
     * @return {@code true}, if the delete can be repeated, {@code false}
     * otherwise
     */
    boolean canRepeatDelete();

    /**
     * Cancels editing of a work bean data.
     *
     * @param forEditing {@code true} if the data is currently being edited,
     * {@code false} if it is being viewed
     * @throws Exception in case of an error
     */
    void cancel(boolean forEditing) throws Exception;

    /**
     * Resets internal fields.
     */
    void reset();
}
