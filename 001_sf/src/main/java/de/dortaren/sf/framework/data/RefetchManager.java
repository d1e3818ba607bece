package de.dortaren.sf.framework.data;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
  * The refetch manager hosts a refetch operation. Via performRefetch()
  * the operation is started. After performRefetch() the state may be
  * STATE_FETCHING, STATE_COMPLETED or STATE_ERROR. When the refetch
  * operation is running the state is STATE_FETCHING. When the refetch
  * operation was successful, the state changes to STATE_COMPLETED.
  * After a completed refetch the resetRefetch() method has to be called.
  * An unexpected error condition changes the state to STATE_ERROR
  * (but only when performRefetch() has indeed started a refetch operation).
  * The error reason is retrieved via the getLastError() method.
  * After a refetch error the state remains STATE_ERROR. When resetRefetch()
  * is used, then the state falls back to STATE_WAITING.
  *
  * NOTE: The performRefetch() and resetRefetch() methods must only
  * called from within the AWT event dispatching thread, i.e. the
  * swing thread.
  *
  */
public interface RefetchManager {

  /**
    * Enum: Unexpected error condition.
    */
  public static final int STATE_ERROR = -1;
  /**
    * Enum: Waiting, initial state.
    */
  public static final int STATE_WAITING = 0;
  /**
    * Enum: Live-fetching through performRefetch() call.
    */
  public static final int STATE_FETCHING = 2;
  /**
    * Enum: The refetch is completed.
    */
  public static final int STATE_COMPLETED = 4;

  /**
    * Performes a refetch of a record. The specified hitBeans List must have been
    * filled with hit beans by a previous search operation. The specified hitBean
    * must be contained in this List. The specified workBean is passed to the
    * adapter's refetch() method. The specified editResult selects the action
    * to be performed.
    *
    * @param hitBeans a non-null List containing a hitBean (previously filled by a search).
    * @param hitBean a hitBean to be refetched/removed.
    * @param workBean a work bean passed to the adapter's refetch().
    * @param editResult the result code of the preceding edit operation.
    */
  public void performRefetch(List hitBeans, Object hitBean, Object workBean, int editResult);

  /**
    * Resets this refetch manager. The state of the RefetchManager has changed
    * to STATE_WAITING, but remember the areas not to be changed by this call:
    * (1) This RefetchManager must not change the hitBeans passed via a previous
    *     call of performRefetch().
    * (2) It must not change the hit bean at any index of a ListModel passed via
    *     a previous call of performRefetch(). I.e. it should not call any methods
    *     that change the contents and/or the order, such as AbstractListModel.fireObjectsChanged().
    */
  public void resetRefetch();

  /**
    * Returns the state of the refetch operation.
    *
    * @return the state, including STATE_ERROR.
    */
  public int getState();

  /**
    * Returns the last error thrown by the RefetchAdapter during a
    * refetch operation, or null if there isn't any.
    *
    * @return the last refetch error, or null.
    */
  public Throwable getLastError();

  /**
    * Adds a PropertyChangeListener for state changes.
    *
    * @param pcl the non-null PropertyChangeListener.
    */
  public void addStateChangeListener(PropertyChangeListener pcl);

  /**
    * Removes a PropertyChangeListener for state changes.
    *
    * @param pcl the non-null PropertyChangeListener.
    */
  public void removeStateChangeListener(PropertyChangeListener pcl);

}
