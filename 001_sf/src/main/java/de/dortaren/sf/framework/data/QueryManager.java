package de.dortaren.sf.framework.data;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
  * The query manager hosts the query operation. Via startSearch() or
  * continueSearch() the search process is started. Whenever the state
  * of the query manager is STATE_SEARCHING or STATE_FETCHING a search
  * operation is running. A running search may be canceled by
  * cancelSearch(). The search process is finished when the state
  * changes to STATE_PENDING due to reaching the maxHitCount, or to
  * STATE_COMPLETED due to reaching the end of the records. A
  * STATE_PENDING state may be continued with continueSearch() resp.
  * restarted with startSearch(). An unexpected error condition changes
  * the state to STATE_ERROR. The error reason is retrieved via the
  * getLastError() method. The manager then waits for resetSearch() or
  * startSearch() to fall back to the STATE_WAITING state.
  *
  * NOTE: The startSearch(), continueSearch() and resetSearch() methods
  * must only called from within the AWT event dispatching thread,
  * i.e. the swing thread.
  *
  */
public interface QueryManager {

  /**
    * Enum: Unexpected error condition.
    */
  public static final int STATE_ERROR = -1;
  /**
    * Enum: Waiting, initial state.
    */
  public static final int STATE_WAITING = 0;
  /**
    * Enum: The search bean is passed to the
    * adapter's init() method.
    */
  public static final int STATE_SEARCHING = 1;
  /**
    * Enum: Live-fetching through startSearch()
    * and/or continueSearch() calls.
    */
  public static final int STATE_FETCHING = 2;
  /**
    * Enum: Paused search, maxHitCount is reached.
    */
  public static final int STATE_PENDING = 3;
  /**
    * Enum: The search is completed, i.e. the last
    * fetch() returned less than maxHitCount records.
    */
  public static final int STATE_COMPLETED = 4;

  /**
    * Starts a search operation. The specified hitBeans List and the state of
    * this QueryManager should be observed via events as they may be changed
    * in future. The specified maxHitCount limits the number of hit beans passed
    * to the adapter's fetch() method. The specified searchBean is passed to the
    * adapter's init() method.
    *
    * @param hitBeans a non-null List to store the hit beans in.
    * @param maxHitCount the maximum number of hits.
    * @param searchBean a criteria bean resp. param for the adapter's init().
    */
  public void startSearch(List hitBeans, int maxHitCount, Object searchBean);

  /**
    * Continues a searching with the presently beans fetched so far by a startSearch()
    * or continueSearch() call. The specified hitBeans List and the state of this
    * QueryManager should be observed via events as they may be changed in future.
    * The specified maxHitCount limits the number of hit beans passed to the
    * adapter's fetch() method.
    *
    * @param hitBeans a non-null List to store the hit beans in.
    * @param maxHitCount the maximum number of hits (should be the same value passed to startSearch()).
    */
  public void continueSearch(List hitBeans, int maxHitCount);

  /**
    * Resets this QueryManager. Any search should have stopped immediately.
    * The State of the QueryManager has changed to STATE_WAITING, but remember
    * the areas not to be changed by this call:
    * (1) This QueryManager must not change the hitBeans passed via a previous
    * call of startSearch() and/or continueSearch().
    * (2) It must not change the hit bean at any index of a ListModel passed via
    * a previous call of startSearch() and/or continueSearch(). I.e. it should
    * not call any methods that change the contents and/or the order, such as
    * AbstractListModel.fireObjectsChanged().
    */
  public void resetSearch();

  /**
    * Cancels a running search. A running search is in state STATE_SEARCHING.
    */
  public void cancelSearch();

  /**
    * Returns the state of the search.
    *
    * @return the state, including STATE_ERROR.
    */
  public int getState();

  /**
    * Returns the last error thrown by the QueryAdapter during a
    * search operation, or null if there isn't any.
    *
    * @return the last search error, or null.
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
