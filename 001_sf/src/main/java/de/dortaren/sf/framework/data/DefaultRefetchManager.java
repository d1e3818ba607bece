package de.dortaren.sf.framework.data;

import de.dortaren.sf.framework.swing.SwingWorker;
import de.dortaren.sf.framework.util.EventUtilities;
import de.dortaren.sf.framework.util.Log;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

/**
  * A default refetch manager implementation.
  * A RefetchManager manager must only be used within the
  * AWT event dispatching thread.
  *
  */
public class DefaultRefetchManager implements RefetchManager {

  private static final String PROPERTYNAME_STATE = "state";

  // The RefetchAdapter the refetchs are delegated to.
  private final RefetchAdapter refetchAdapter;
  // The last error thrown by refetchAdapter, if any.
  private Throwable lastError;
  // See RefetchManager.STATE_XXX.
  private int state;
  // The change support.
  private final PropertyChangeSupport changeSupport;

  // -----------------------------------------------------------------------------------------------

  /**
    * Creates a DefaultRefetchManager for the specified RefetchAdapter.
    *
    * @param refetchAdapter a non-null RefetchAdapter used for refetching.
    */
  public DefaultRefetchManager(RefetchAdapter refetchAdapter) {
    if (refetchAdapter == null)
      throw new NullPointerException("refetchAdapter must not be null");
    this.refetchAdapter = refetchAdapter;
    this.state = RefetchManager.STATE_WAITING;
    this.changeSupport = new PropertyChangeSupport(this);
  }

  // ---------------------------------------------------------------------------

  /**
    * Returns the last error thrown by the RefetchAdapter during a
    * refetch operation, or null if there isn't any.
    *
    * @return the last refetch error, or null.
    */
  public Throwable getLastError() {
    return lastError;
  }

  /**
    * Returns the current state of this RefetchManager,
    * see RefetchManager.STATE_XXX.
    *
    * @return the current state of this RefetchManager.
    */
  public int getState() {
    return state;
  }

  /*
    Changes the current state of this RefetchManager, and fires a state change event.
   */
  private void setState(int newState) {
    int oldState = getState();
    state = newState;
    changeSupport.firePropertyChange(PROPERTYNAME_STATE, oldState, newState);
  }

  // ---------------------------------------------------------------------------

  /**
    * Adds a PropertyChangeListener for state changes.
    *
    * @param pcl the non-null PropertyChangeListener.
    */
  public void addStateChangeListener(PropertyChangeListener pcl) {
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
    * Performes a refetch of a record. The specified hitBeans List must have been
    * filled with hit beans by a previous search operation. The specified hitBean
    * must be contained in this List. The specified workBean is passed to the
    * adapter's refetch() method. The specified editResult selects the action:
    * - 9: Refetch the record and insert the result into the hitBeans.
    * - 10: Refetch the record and replace the hitBean by the result.
    * - 11: Remove the hitBean from the hitBeans.
    * - 12: Do nothing.
    *
    * @param hitBeans a non-null List containing a hitBean (previously filled by a search).
    * @param hitBean a hitBean to be refetched/removed.
    * @param workBean a work bean passed to the adapter's refetch().
    * @param editResult the result code of the preceding edit operation.
    */
  public synchronized void performRefetch(
      List hitBeans, Object hitBean, Object workBean, int editResult
  ) {
    if (Log.on("RefetchManager"))
      Log.out.println("[RM] <" + EventUtilities.shortClassName(refetchAdapter) + ">.performRefetch");
    // Only a running refetch blocks. COMPLETED or ERROR is reset first, which also clears
    // lastError.
    if (state == RefetchManager.STATE_FETCHING)
      throw new IllegalStateException("cannot perform refetch in state " + getStateName(state));
    if (state != RefetchManager.STATE_WAITING)
      resetRefetch();
    // Code 9 passes a null hitBean, so the refetched beans are inserted at the start of hitBeans
    // rather than replacing anything.
    if (editResult == DataManager.MODE_INSERTED)
      doRefetch(hitBeans, null, workBean);
    else if (editResult == DataManager.MODE_UPDATED)
      doRefetch(hitBeans, hitBean, workBean);
    else if (editResult == DataManager.MODE_DELETED) {
      // Removal needs no adapter call. The state goes straight to COMPLETED without passing
      // FETCHING.
      updateHitBeans(hitBeans, hitBean, null);
      setState(RefetchManager.STATE_COMPLETED);
    } else if (editResult == DataManager.MODE_CANCELED)
      setState(RefetchManager.STATE_COMPLETED);
    else
      throw new IllegalArgumentException("illegal editResult: " + editResult);
  }

  /*
    Performs the refetch of a record via the adapter in a worker thread.
    If successful updates the hitBeans.
   */
  private void doRefetch(
      final List hitBeans, final Object hitBean, final Object workBean
  ) {
    setState(RefetchManager.STATE_FETCHING);
    final SwingWorker worker = new SwingWorker() {
      public Object construct() {
        try {
          return refetchAdapter.refetch(workBean);
        }
        catch (Throwable ex) {
          // Returned, not thrown, so finished() can send it to STATE_ERROR by instanceof.
          return ex;
        }
      }
      @Override
      public void finished() {
        Object result = get();
        if (result instanceof Throwable) {
          lastError = (Throwable)result;
          setState(RefetchManager.STATE_ERROR);
        } else {
          // A null result is allowed here: with a hitBean it removes that bean, and without one it
          // changes nothing.
          List newHitBeans = (List)result;
          updateHitBeans(hitBeans, hitBean, newHitBeans);
          setState(RefetchManager.STATE_COMPLETED);
        }
      }
    };
    worker.start();
  }

  /**
    * Resets this refetch manager. The state of the RefetchManager has changed
    * to STATE_WAITING, but remember the areas not to be changed by this call:
    * (1) This RefetchManager must not change the hitBeans passed via a previous
    *     call of performRefetch().
    * (2) It must not change the hit bean at any index of a ListModel passed via
    *     a previous call of performRefetch(). I.e. it should not call any methods
    *     that change the contents and/or the order, such as AbstractListModel.fireObjectsChanged().
    */
  public synchronized void resetRefetch() {
    if (Log.on("RefetchManager"))
      Log.out.println("[RM] <" + EventUtilities.shortClassName(refetchAdapter) + ">.resetRefetch");
    if (state == RefetchManager.STATE_FETCHING)
      throw new IllegalStateException("cannot reset refetch in state " + getStateName(state));
    // Unlike the query manager, there is no adapter to reset, only the error and state.
    lastError = null;
    setState(RefetchManager.STATE_WAITING);
  }

  // ---------------------------------------------------------------------------

  /**
    * Called after each refetch action to replace the oldHitBean by the
    * first of the newHitBeans (or remove the oldHitBean if newHitBeans
    * is null or empty) and to insert the remaining newHitBeans at that
    * position. If the oldHitBean is null or does not exist anymore, the
    * newHitBeans are inserted at the start of the hitBeans.
    *
    * @param hitBeans a non-null List to store the hit beans in.
    * @param oldHitBean the refetched/removed hit bean, or null.
    * @param newHitBeans a List with update hit bean(s), or null.
    */
  protected void updateHitBeans(List hitBeans, Object oldHitBean, List newHitBeans) {
    // Default insert position. If oldHitBean is null or no longer in the list, the new beans go to
    // the start.
    int index = 0;
    if (oldHitBean != null) {
      for (int i = 0; i < hitBeans.size(); i++) {
        // Matching is by identity, not equals(). An equal bean that is a different instance is not
        // replaced.
        if (hitBeans.get(i) == oldHitBean) {
          if (newHitBeans != null && newHitBeans.size() > 0) {
            // Replace in place. This removes from newHitBeans, so the refetch result list must be
            // modifiable. Example: [a,b,c], old b, new [x,y] gives [a,x,y,c].
            hitBeans.set(i, newHitBeans.remove(0));
            index = i + 1;
          } else {
            // With no new beans the old one is dropped. Example: [a,b,c], old b, new [] or null
            // gives [a,c].
            hitBeans.remove(i);
            index = i;
          }
          break;
        }
      }
    }
    // Remaining beans are inserted right after the replaced one, or at the removed or start
    // position.
    if (newHitBeans != null && newHitBeans.size() > 0)
      hitBeans.addAll(index, newHitBeans);
  }

  // ---------------------------------------------------------------------------

  /**
    * Returns a debug name for the specified RefetchManager state. Uses
    * the names defined by RefetchManager.STATE_XXX:
    *   STATE_ERROR
    *   STATE_COMPLETED
    *   STATE_FETCHING
    *   STATE_WAITING
    *
    * @param state a state as defined by RefetchManager.STATE_XXX.
    * @return a debug String with the state name.
    */
  public static String getStateName(int state) {
    switch (state) {
      case RefetchManager.STATE_ERROR:
        return "STATE_ERROR";
      case RefetchManager.STATE_WAITING:
        return "STATE_WAITING";
      case RefetchManager.STATE_FETCHING:
        return "STATE_FETCHING";
      case RefetchManager.STATE_COMPLETED:
        return "STATE_COMPLETED";
      default:
        // Unknown values give a name instead of throwing, for use in messages.
        return "STATE_UNKNOWN(" + state + ")";
    }
  }

  /**
    * Returns a key for a resource bundle that contains a
    * descriptive information for the specified RefetchManager
    * state. Uses the keys defined as follows:
    *   RefetchManager.STATE_WAITING = "refetchManager.waitingInfo"
    *   RefetchManager.STATE_FETCHING = "refetchManager.fetchingInfo"
    *   RefetchManager.STATE_COMPLETED = "refetchManager.completedInfo"
    *   RefetchManager.STATE_ERROR = "refetchManager.errorInfo"
    *
    * @param state a state as defined by RefetchManager.STATE_XXX.
    * @return a key for a resource bundle.
    */
  public static String getStateKey(int state) {
    switch (state) {
      case RefetchManager.STATE_WAITING:
        return "refetchManager.waitingInfo";
      case RefetchManager.STATE_FETCHING:
        return "refetchManager.fetchingInfo";
      case RefetchManager.STATE_COMPLETED:
        return "refetchManager.completedInfo";
      case RefetchManager.STATE_ERROR:
        return "refetchManager.errorInfo";
      default:
        // Unknown states have no resource key and are rejected.
        throw new IllegalArgumentException("illegal refetch manager state: " + state);
    }
  }

}
