package de.dortaren.sf.framework.data;

import java.util.List;

/**
  * A query adapter implements a query operation. The QueryManager
  * delegates to one single QueryAdapter to perform the actual searching.
  * The three main methods to search are init(), fetch() and reset().
  * The fetched data beans are appended to the hit beans by the
  * QueryManager. It must be possible to discard and restart a query.
  *
  * NOTE: init() and fetch() are called from a worker thread, the
  * other methods from the thread calling the QueryManager.
  *
  */
public interface QueryAdapter {

  /**
    * Initializes the query with the specified searchBean.
    *
    * @param searchBean a criteria bean for the query, or null.
    */
  public void init(Object searchBean) throws Exception;

  /**
    * Fetches the next queryBeans with the specified maxHitCount.
    *
    * @param maxHitCount the maximum number of beans to be fetched.
    * @return a non-null List with queryBeans; less than maxHitCount
    *   beans indicate that there are no more records.
    */
  public List<Object> fetch(int maxHitCount) throws Exception;

  /**
    * Called to resets the Query, i.e. init() and fetch() can be
    * called again to re-intialize the query. The reset() method
    * has to free all internal resources for the search.
    * If no search is running nothing has to be done. The QueryManager
    * has changed it's state to STATE_WAITING, but remember the areas
    * not to be changed by this call:
    * (1) The QueryManager must not change the hitBeans passed via a previous
    * call of startSearch() and/or continueSearch().
    * (2) It must not change the hit bean at any index of a ListModel passed via
    * a previous call of startSearch() and/or continueSearch(). I.e. it should
    * not call any methods that change the contents and/or the order, such as
    * AbstractListModel.fireObjectsChanged().
    * After a reset() calls to init() and fetch() are possible.
    */
  public void reset();

  /**
    * Called to cancel a running query, i.e. no more calls
    * to fetch() are required. If no search is running nothing
    * has to be done. If a search is running but not cancelable,
    * then there is nothing to be done. For instance it is not
    * possible to cancel an SQL SELECT operation with reasonable
    * Java-only means. NOTE: When cancel() returns the query operation
    * has to be stopped.
    * Any exception thrown in cancel() indicates an unexpected
    * error condition, but unlike errors in init() or fetch()
    * it is not passed to the QueryManager error state but
    * forwarded to the caller of cancelSearch().
    */
  public void cancel() throws Exception;

}
