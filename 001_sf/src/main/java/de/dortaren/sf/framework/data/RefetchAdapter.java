package de.dortaren.sf.framework.data;

import java.util.List;

/**
  * A refetch adapter refetches a data record from a persistent
  * data store. It invokes and handles a refetch operation
  * (creates a data store connection, executes a SELECT statement
  * and creates data result objects).
  *
  */
public interface RefetchAdapter {

  /**
    * Refetches a specified work bean.
    *
    * @param workBean a bean to be refetched.
    * @return the refetched bean, within a List.
    */
  public List<Object> refetch(Object workBean) throws Exception;

}
