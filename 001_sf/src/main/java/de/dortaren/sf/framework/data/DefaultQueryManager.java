package de.dortaren.sf.framework.data;

import de.dortaren.sf.framework.swing.SwingWorker;
import de.dortaren.sf.framework.util.EventUtilities;
import de.dortaren.sf.framework.util.ForwardedThrowable;
import de.dortaren.sf.framework.util.Log;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

/**
  * A default implementation of the QueryManager interface.
  * A QueryAdapter manager must only be used within the
  * AWT event dispatching thread.
  *
  */
public class DefaultQueryManager implements QueryManager {

  private static final String PROPERTYNAME_STATE = "state";

  // The QueryAdapter the queries are delegated to.
  private final QueryAdapter queryAdapter;
  // The last error thrown by queryAdapter, if any.
  private Throwable lastError;
  // See QueryManager.STATE_XXX.
  private int state;
  // The change support.
  private final PropertyChangeSupport changeSupport;

  // -----------------------------------------------------------------------------------------------

  /**
    * Creates a DefaultQueryManager for the specified QueryAdapter.
    *
    * @param queryAdapter the non-null QueryAdapter used for searching.
    */
  public DefaultQueryManager(QueryAdapter queryAdapter) {
    if (queryAdapter == null)
      throw new NullPointerException("queryAdapter must not be null");
    this.queryAdapter = queryAdapter;
    // Starting in WAITING lets the first startSearch() skip resetSearch().
    this.state = QueryManager.STATE_WAITING;
    this.changeSupport = new PropertyChangeSupport(this);
  }

  // ---------------------------------------------------------------------------

  /**
    * Returns the last error thrown by the QueryAdapter during a
    * search operation, or null if there isn't any.
    *
    * @return the last search error, or null.
    */
  public Throwable getLastError() {
    return lastError;
  }

  /**
    * Returns the current state of this QueryManager,
    * see QueryManager.STATE_XXX.
    *
    * @return the current state of this QueryManager.
    */
  public int getState() {
    return state;
  }

  /*
    Changes the current state of this QueryManager, and fires a state change event.
   */
  private void setState(int newState) {
    int oldState = getState();
    state = newState;
    // PropertyChangeSupport fires nothing when the old and new int values are equal, so re-setting
    // the same state stays silent.
    changeSupport.firePropertyChange(PROPERTYNAME_STATE, oldState, newState);
  }

  // ---------------------------------------------------------------------------

  /**
    * Adds a PropertyChangeListener for state changes.
    *
    * @param pcl the non-null PropertyChangeListener.
    */
  public void addStateChangeListener(PropertyChangeListener pcl) {
    // Listeners are registered under the same name setState() fires, so they only see state
    // changes.
    changeSupport.addPropertyChangeListener(PROPERTYNAME_STATE, pcl);
  }

  /**
    * Removes a PropertyChangeListener for state changes.
    *
    * @param pcl the non-null PropertyChangeListener.
    */
  public void removeStateChangeListener(PropertyChangeListener pcl) {
    changeSupport.removePropertyChangeListener(PROPERTYNAME_STATE, pcl);
  }

  // ---------------------------------------------------------------------------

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
  public synchronized void startSearch(
      final List hitBeans, final int maxHitCount, final Object searchBean
  ) {
    if (Log.on("QueryManager"))
      Log.out.println("[QM] <" + EventUtilities.shortClassName(queryAdapter) + ">.startSearch");
    // Only a running worker blocks a new search. From PENDING, COMPLETED or ERROR the adapter is
    // reset and lastError cleared before init() runs again.
    if (state == QueryManager.STATE_SEARCHING || state == QueryManager.STATE_FETCHING)
      throw new IllegalStateException("cannot start search in state " + getStateName(state));
    if (state != QueryManager.STATE_WAITING)
      resetSearch();
    // The state must be SEARCHING before the worker starts, because the chained continueSearch()
    // rejects any other state but PENDING.
    setState(QueryManager.STATE_SEARCHING);
    final SwingWorker worker = new SwingWorker() {
      public Object construct() {
        try {
          queryAdapter.init(searchBean);
          return null;
        }
        catch (Throwable ex) {
          // Errors are returned, not thrown, so finished() can tell them from a normal result with
          // instanceof.
          return ex;
        }
      }
      @Override
      public void finished() {
        // Either the caught Throwable or null from construct().
        Object result = get();
        if (result instanceof Throwable) {
          lastError = (Throwable)result;
          setState(QueryManager.STATE_ERROR);
        } else {
          // The first fetch is chained here while the state is still SEARCHING, which is one of
          // the two states continueSearch() accepts.
          continueSearch(hitBeans, maxHitCount);
        }
      }
    };
    worker.start();
  }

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
  public synchronized void continueSearch(
      final List hitBeans, final int maxHitCount
  ) {
    if (Log.on("QueryManager"))
      Log.out.println("[QM] <" + EventUtilities.shortClassName(queryAdapter) + ">.continueSearch");
    // SEARCHING is accepted only for the call chained from startSearch(). Callers continue from
    // PENDING.
    if (state != QueryManager.STATE_SEARCHING && state != QueryManager.STATE_PENDING)
      throw new IllegalStateException("cannot continue search in state " + getStateName(state));
    // FETCHING blocks startSearch(), resetSearch() and cancelSearch() until finished() sets the
    // next state.
    setState(QueryManager.STATE_FETCHING);
    final SwingWorker worker = new SwingWorker() {
      public Object construct() {
        try {
          return queryAdapter.fetch(maxHitCount);
        }
        catch (Throwable ex) {
          // Returned so finished() can route it to STATE_ERROR instead of appending hits.
          return ex;
        }
      }
      @Override
      public void finished() {
        Object result = get();
        if (result instanceof Throwable) {
          lastError = (Throwable)result;
          setState(QueryManager.STATE_ERROR);
        } else {
          // fetch() must return a non-null List, since size() and addAll() are called on it.
          List newHitBeans = (List)result;
          updateHitBeans(hitBeans, newHitBeans);
          // Fewer beans than requested marks the end of the records. With maxHitCount 50, a fetch
          // of 37 gives COMPLETED. A fetch of exactly 50 gives PENDING even if nothing remains,
          // and the next continueSearch() then gets 0 and completes.
          if (newHitBeans.size() < maxHitCount)
            setState(QueryManager.STATE_COMPLETED);
          else
            setState(QueryManager.STATE_PENDING);
        }
      }
    };
    worker.start();
  }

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
  public synchronized void resetSearch() {
    if (Log.on("QueryManager"))
      Log.out.println("[QM] <" + EventUtilities.shortClassName(queryAdapter) + ">.resetSearch");
    // Reset is refused while a worker is running. In every other state, including WAITING,
    // adapter.reset() is still called.
    if (state == QueryManager.STATE_SEARCHING || state == QueryManager.STATE_FETCHING)
      throw new IllegalStateException("cannot reset search in state " + getStateName(state));
    // The adapter is reset before the state changes, so listeners that react to WAITING see a
    // query that can be initialized again.
    queryAdapter.reset();
    lastError = null;
    setState(QueryManager.STATE_WAITING);
  }

  /**
    * Cancels a running search. A running search is in state STATE_SEARCHING.
    */
  public synchronized void cancelSearch() {
    if (Log.on("QueryManager"))
      Log.out.println("[QM] <" + EventUtilities.shortClassName(queryAdapter) + ">.cancelSearch");
    // Only init() can be cancelled. The state is left unchanged, and the worker's finished() still
    // decides the next state.
    if (state != QueryManager.STATE_SEARCHING)
      throw new IllegalStateException("cannot cancel search in state " + getStateName(state));
    try {
      queryAdapter.cancel();
    }
    catch (Throwable ex) {
      // Failures of cancel() go to the caller, not to STATE_ERROR, and lastError stays unchanged.
      throw new ForwardedThrowable(ex);
    }
  }

  // ---------------------------------------------------------------------------

  /**
    * Called after each fetch action to append the newHitBeans to the hitBeans.
    *
    * @param hitBeans a non-null List to store the hit beans in.
    * @param newHitBeans a non-null List with additional hit beans.
    */
  protected void updateHitBeans(List hitBeans, List newHitBeans) {
    // Hook for subclasses. Each fetched batch is appended in fetch order.
    hitBeans.addAll(newHitBeans);
  }

  // ---------------------------------------------------------------------------

  /**
    * Returns a debug name for the specified QueryManager state. Uses
    * the names defined by QueryManager.STATE_XXX:
    *   STATE_ERROR
    *   STATE_WAITING
    *   STATE_SEARCHING
    *   STATE_FETCHING
    *   STATE_PENDING
    *   STATE_COMPLETED
    *
    * @param state a state as defined by QueryManager.STATE_XXX.
    * @return a debug String with the state name.
    */
  public static String getStateName(int state) {
    switch (state) {
      case QueryManager.STATE_ERROR:
        return "STATE_ERROR";
      case QueryManager.STATE_WAITING:
        return "STATE_WAITING";
      case QueryManager.STATE_SEARCHING:
        return "STATE_SEARCHING";
      case QueryManager.STATE_FETCHING:
        return "STATE_FETCHING";
      case QueryManager.STATE_PENDING:
        return "STATE_PENDING";
      case QueryManager.STATE_COMPLETED:
        return "STATE_COMPLETED";
      default:
        // Unknown values give a readable name instead of throwing, because this builds exception
        // and log text.
        return "STATE_UNKNOWN(" + state + ")";
    }
  }

  /**
    * Returns a key for a resource bundle that contains a
    * descriptive information for the specified QueryManager
    * state. Uses the keys defined as follows:
    *   QueryManager.STATE_WAITING = "queryManager.waitingInfo"
    *   QueryManager.STATE_SEARCHING = "queryManager.searchingInfo"
    *   QueryManager.STATE_FETCHING = "queryManager.fetchingInfo"
    *   QueryManager.STATE_PENDING = "queryManager.pendingInfo"
    *   QueryManager.STATE_COMPLETED = "queryManager.completedInfo"
    *   QueryManager.STATE_ERROR = "queryManager.errorInfo"
    *
    * @param state a state as defined by QueryManager.STATE_XXX.
    * @return a key for a resource bundle.
    */
  public static String getStateKey(int state) {
    switch (state) {
      case QueryManager.STATE_WAITING:
        return "queryManager.waitingInfo";
      case QueryManager.STATE_SEARCHING:
        return "queryManager.searchingInfo";
      case QueryManager.STATE_FETCHING:
        return "queryManager.fetchingInfo";
      case QueryManager.STATE_PENDING:
        return "queryManager.pendingInfo";
      case QueryManager.STATE_COMPLETED:
        return "queryManager.completedInfo";
      case QueryManager.STATE_ERROR:
        return "queryManager.errorInfo";
      default:
        // Unlike getStateName(), an unknown state is rejected here, since no resource key exists
        // for it.
        throw new IllegalArgumentException("illegal query manager state: " + state);
    }
  }

}
