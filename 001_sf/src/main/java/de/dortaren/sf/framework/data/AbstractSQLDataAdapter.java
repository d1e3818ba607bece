package de.dortaren.sf.framework.data;

import com.jgoodies.binding.list.ArrayListModel;

import de.dortaren.sf.framework.goodies.DefaultReportMessage;
import de.dortaren.sf.framework.goodies.ReportPane;
import de.dortaren.sf.framework.i18n.ResourceProvider;
import de.dortaren.sf.framework.interaction.InteractionHandler;
import de.dortaren.sf.framework.util.ArrayUtilities;
import de.dortaren.sf.framework.util.DebugUtilities;
import de.dortaren.sf.framework.util.EventUtilities;
import de.dortaren.sf.framework.util.Log;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Abstract superclass for data adapters which use SQL to manipulate the
 * database.
 */
public abstract class AbstractSQLDataAdapter implements DataAdapter {
    /**
     * Global query timeout value.
     * 
     * @see java.sql.Statement#getQueryTimeout()
     * @see java.sql.PreparedStatement#getQueryTimeout()
     */
    private static int queryTimeout = 0;

    /**
     * This method sets the global query timeout value. However, this
     * value only takes effect when the query is prepared. As a result,
     * new created queries are subject to the new value whereas existing
     * (i.e. already prepared) queries retain the old timeout setting.
     * <p>
     * Changing the query timeout is NOT synchronized to queries currently
     * running in other threads (race condition).
     * 
     * @param timeout the number of seconds to wait for the
     * execution to complete, or 0 if there is no limit 
     * 
     * @throws IllegalArgumentException if the given value is negative
     * 
     * @see java.sql.Statement#setQueryTimeout(int)
     * @see java.sql.PreparedStatement#setQueryTimeout(int)
     */
    public static void setQueryTimeout(int timeout) {
        if (timeout < 0) {
            throw new IllegalArgumentException(
                "timeout must not be negative");
        }
        queryTimeout = timeout;
    }

    /**
     * This method gets the global query timeout value.
     * 
     * @return the current global timeout value
     * 
     * @see java.sql.Statement#getQueryTimeout()
     * @see java.sql.PreparedStatement#getQueryTimeout()
     */
    public static int getQueryTimeout() {
        return queryTimeout;
    }

    //---------------------
    // LOGGING

    /**
     * Computes the tag for log messages from the current thread.
     * 
     * @return the tag for log messages from the current thread
     *
     * @see de.dortaren.sf.framework.util.Log#on(String)
     */
    protected static String logTag() {
        // The thread name lets messages from concurrent adapters be told apart.
        return "DA:" + Thread.currentThread().getName();
    }

    //---------------------
    // CONSTRUCTOR

    /**
     * Environment in which this instance of data adapter is run.
     */
    private DataEnvironment env;

    /**
     * Database connection used to access the database.
     */
    private Connection connection;

    /**
     * Lock mode in which data are selected
     * (0: no locking, 1: optimistic locking, 2: lock for update).
     * 
     * @see LockMode
     */
    private byte lockMode;

    /**
     * Constructs an instance for the given environment.
     * An invalid connection or an unknown lock mode are fixed implicitly.
     * 
     * @param env environment in which this instance of data adapter is run
     * 
     * @throws NullPointerException if env is null
     * 
     * @see SQLUtilities#ensureConnectionValid(Connection)
     * @see LockMode#ensureValid(byte)
     */
    public AbstractSQLDataAdapter(DataEnvironment env) {
        if (env == null) throw new NullPointerException("env must not be null");

        this.env = env;
        this.connection
            = SQLUtilities.ensureConnectionValid(env.getConnection());
        // The lock mode is one of 0 (none), 1 (optimistic) or 2 (select for update); the methods
        // below compare against these numbers directly.
        this.lockMode = LockMode.ensureValid(env.getLockMode());

        // The diagnostics only read metadata, and any SQLException is swallowed, so logging never
        // prevents construction. The statement is created only to read the driver's default
        // timeout and is closed again.
        if (Log.on("DataAdapter.lockMode")) {
            try {
                DatabaseMetaData dbmd = connection.getMetaData();
                Log.out.println("[DA] "+ EventUtilities.shortClassName(this)
                                +".<init>:");
                Log.out.println("[DA] connection="
                                +connection.getClass().getName());
                Log.out.println("[DA] supportsSelectForUpdate="
                                +dbmd.supportsSelectForUpdate());
                Log.out.println("[DA] supports(TRANSACTION_READ_UNCOMMITTED)="
                                +dbmd.supportsTransactionIsolationLevel(
                                    Connection.TRANSACTION_READ_UNCOMMITTED));
                Log.out.println("[DA] supports(TRANSACTION_READ_COMMITTED)="
                                +dbmd.supportsTransactionIsolationLevel(
                                    Connection.TRANSACTION_READ_COMMITTED));
                Log.out.println("[DA] supports(TRANSACTION_REPEATABLE_READ)="
                                +dbmd.supportsTransactionIsolationLevel(
                                    Connection.TRANSACTION_REPEATABLE_READ));
                Log.out.println("[DA] supports(TRANSACTION_SERIALIZABLE)="
                                +dbmd.supportsTransactionIsolationLevel(
                                    Connection.TRANSACTION_SERIALIZABLE));
                Log.out.println("[DA] defaultLevel="
                                +SQLUtilities.getTransactionIsolationName(
                                    dbmd.getDefaultTransactionIsolation()));
                Log.out.println("[DA] lockMode="+LockMode.getName(lockMode));

                Statement stmt = connection.createStatement();
                Log.out.println("[DA] queryTimeout="+stmt.getQueryTimeout());
                stmt.close();
            } catch (SQLException e) {}
        }
    }

    //---------------------
    // CHILDREN

    /**
     * Returns the environment in which this instance of data adapter is run.
     * 
     * @return the environment in which this instance of data adapter is run
     */
    protected DataEnvironment getEnv() {
        return env;
    }

    /**
     * Returns the number of child adapters attached to this adapter.
     * Derived classes which define children to be managed must override this,
     * <code>setChildList()</code>, <code>getChildList()</code>,
     * and <code>getChildAdapter()</code>.
     * 
     * @return the number of child adapters attached to this adapter
     */
    protected int getChildrenCount() {
        // The default of 0 means this class never calls setChildList, getChildList or
        // getChildAdapter. A subclass overriding one of the four must override all of them
        // consistently.
        return 0;
    }

    /**
     * Sets the given child list for the given child adapter.
     * 
     * @param bean bean for which the given child list is set
     * @param index index of child adapter
     * @param list list with child elements
     * 
     * @throws IndexOutOfBoundsException if the child index is out of range
     */
    protected void setChildList(Object bean, int index, List<?> list) {
        throw new
            IndexOutOfBoundsException("illegal child index: "+index);
    }

    /**
     * Returns a list with the elements of the given child adapter.
     * 
     * @param bean bean for which children are returned
     * @param index index of child adapter
     * 
     * @return list with the elements of the given child adapter
     * 
     * @throws IndexOutOfBoundsException if the child index is out of range
     */
    protected List<?> getChildList(Object bean, int index) {
        throw new
            IndexOutOfBoundsException("illegal child index: "+index);
    }

    /**
     * Returns a child adapter.
     * 
     * @param index index of child adapter
     * 
     * @return child adapter
     * 
     * @throws IndexOutOfBoundsException if the child index is out of range
     */
    protected AbstractSQLDataAdapter getChildAdapter(int index) {
        throw new
            IndexOutOfBoundsException("illegal child index: "+index);
    }

    //---------------------
    // SQL

    /**
     * Begins a sequence of SQL statements which must be consistent.
     * It handles transaction isolation et.al.
     * 
     * @throws SQLException if there is a SQL error
     * 
     * @see #end(boolean)
     */
    protected void begin() throws SQLException {
        if (Log.on("DataAdapter.SQL")) {
            Log.out.println("["+logTag()+"] === begin ===");
        }

        // Auto-commit is switched off first so that all statements up to end() form one
        // transaction. Lock mode 2 asks for repeatable read and falls back to serializable. Other
        // modes ask for read committed and fall back to read uncommitted.
        connection.setAutoCommit(false);
        if (lockMode == LockMode.PESSIMISTIC_LOCKING) {
            connection.setTransactionIsolation(
                connection.getMetaData().supportsTransactionIsolationLevel(
                    Connection.TRANSACTION_REPEATABLE_READ)
                ? Connection.TRANSACTION_REPEATABLE_READ
                : Connection.TRANSACTION_SERIALIZABLE);
        } else {
            connection.setTransactionIsolation(
                connection.getMetaData().supportsTransactionIsolationLevel(
                    Connection.TRANSACTION_READ_COMMITTED)
                ? Connection.TRANSACTION_READ_COMMITTED
                : Connection.TRANSACTION_READ_UNCOMMITTED);
        }
    }

    /**
     * Ends a sequence of SQL statements which must be consistent.
     * It handles transaction isolation et.al.
     * 
     * @param withCommit <code>true</code> if the update should be committed,
     * <code>false</code> if the update should be rolled back
     * 
     * @throws SQLException if there is a SQL error
     * 
     * @see #begin()
     */
    protected void end(boolean withCommit) throws SQLException {
        if (withCommit) {
            if (Log.on("DataAdapter.SQL")) {
                Log.out.println("["+logTag()+"] === commit ===");
            }
            connection.commit();
        } else {
            if (Log.on("DataAdapter.SQL")) {
                Log.out.println("["+logTag()+"] === rollback ===");
            }
            connection.rollback();
        }
        // After every commit or rollback, auto-commit and the database's default isolation are
        // restored, whatever isolation was in effect before begin().
        connection.setAutoCommit(true);
        connection.setTransactionIsolation(
            connection.getMetaData().getDefaultTransactionIsolation());
    }

    /**
     * Copy of work bean as it was fetched from the persistent store.
     * This snapshot is taken to detect changes to user data if 
     * optimistic locking is used.
     */
    private Object oldWorkBean;

    /**
     * Retrieves a data bean from the persistent store.
     * 
     * @param hitBean hit data bean
     * @param forEdit retrieve a work bean sandbox for purposes of editing
     * 
     * @return work data bean
     * 
     * @throws Exception a problem occurred (missing row class:
     * <code>IllegalStateException</code>)
     * 
     * @see #insert(Object)
     * @see #update(Object)
     * @see #delete(Object)
     * @see #cancel(boolean)
     */
    public Object get(Object hitBean, boolean forEdit) throws Exception {
        if (Log.on("DataAdapter")) {
            Log.out.println("["+logTag()+"] "
                            +EventUtilities.shortClassName(this)
                            +".get");
        }

        // With lock mode 2 an edit fetch opens a transaction that stays open after a successful
        // return. It is closed through end() by update, delete or insert, or by cancel(true). On
        // failure it is rolled back here before the exception is rethrown.
        boolean forUpdate = forEdit && lockMode == LockMode.PESSIMISTIC_LOCKING;
        if (forUpdate) begin();
        try {
            Object workBean =
                doGet(hitBean, HIT_BEAN, forUpdate);
            // The snapshot is a deep copy, so later edits of the returned work bean leave it
            // untouched. A read-only fetch or lock mode 0 keeps no snapshot.
            if (forEdit && lockMode != 0) {
                oldWorkBean = copyBean(workBean);
            } else {
                oldWorkBean = null;
            }
            return workBean;
        } catch (Exception e) {
            if (forUpdate) end(false);
            throw e;
        }
    }

    /**
     * Basic get operation.
     * Must be called within transaction if forUpdate is on.
     * 
     * @param bean data bean
     * @param beanType type of passed data bean (HIT_BEAN, WORK_BEAN, PARENT_BEAN)
     * @param forUpdate determine data in lock mode
     * 
     * @return work data bean
     * 
     * @throws SQLException if there is a SQL error
     * 
     * @see #get(Object, boolean)
     */
    protected Object doGet(Object bean, int beanType, boolean forUpdate)
            throws SQLException {
        List list = doSelect(bean, beanType, forUpdate);
        // No row gives a localized message; more than one row gives a plain one. Both are
        // IllegalStateException rather than SQLException, and get() still rolls back because it
        // catches Exception.
        if (list.size() == 0) {
            ResourceProvider i18n = env.getResourceProvider();
            throw new IllegalStateException(
                i18n.getString("dataAdapter.missingRowException"));
        }
        if (list.size() != 1) {
            throw new IllegalStateException(
                "expected to find exactly one row, not "
                +list.size()+" rows");
        }
        return list.get(0);
    }

    /**
     * Basic select operation.
     * 
     * @param bean bean for which values select for
     * @param beanType type of passed data bean (HIT_BEAN, WORK_BEAN, PARENT_BEAN)
     * @param forUpdate determine data in lock mode
     * 
     * @return list with the selected beans
     * 
     * @throws SQLException if there is a SQL error
     */
    protected List doSelect(Object bean, int beanType, boolean forUpdate)
            throws SQLException {
        PreparedStatement ps = prepareSelect(bean, beanType, forUpdate); // throws SQLException
        try {
            long t = System.currentTimeMillis();
            ResultSet rs = ps.executeQuery(); // throws SQLException

            if (Log.on("DataAdapter.SQL")) {
                String time =
                    DebugUtilities.getDurationString(
                        System.currentTimeMillis()-t);
                Log.out.println("["+logTag()+"] time="+time);
            }

            List list = new ArrayListModel();
            while (rs.next()) {
                Object newBean = createBean(rs, forUpdate); // throws SQLException
                // For every row, each child adapter selects its own rows with the new bean as
                // PARENT_BEAN, recursing into its own children while this result set is still open.
                // getChildAdapter(i) must accept every index below getChildrenCount().
                for (int i=0; i<getChildrenCount(); ++i) {
                    List newList = 
                        getChildAdapter(i).doSelect(newBean, PARENT_BEAN, forUpdate); // throws SQLException
                    setChildList(newBean, i, newList);
                }
                list.add(newBean);
            }
            rs.close();

            return list;
        } finally {
            ps.close();
        }
    }

    /**
     * Prepares the select statement.
     * 
     * @param bean bean for which values select for
     * @param beanType type of passed data bean (HIT_BEAN, WORK_BEAN, PARENT_BEAN)
     * @param forUpdate determine data in lock mode
     * 
     * @return prepared select statement
     * 
     * @throws SQLException if there is a SQL error
     */
    protected PreparedStatement prepareSelect(Object bean, int beanType, boolean forUpdate)
            throws SQLException {
        List args = new ArrayList();
        String sql = createSelectString(bean, beanType, args, forUpdate);

        if (Log.on("DataAdapter.SQL")) {
            Log.out.println("["+logTag()+"] sql="+sql);
            Log.out.println("["+logTag()+"] args="+args);
        }

        PreparedStatement ps = connection.prepareStatement(sql); // throws SQLException
        bindArgs(ps, args); // throws SQLException
        // Only selects in lock mode 2 get the global timeout; all other statements keep the
        // driver's default. The value is read at prepare time, so setQueryTimeout only affects
        // statements prepared later.
        if (lockMode == LockMode.PESSIMISTIC_LOCKING) {
            ps.setQueryTimeout(queryTimeout); // throws SQLException
            if (Log.on("DataAdapter.SQL")) {
                Log.out.println("["+logTag()+"] queryTimeout="+ps.getQueryTimeout());
            }
        }

        return ps;
    }

    /**
     * Binds the arguments through setStatementArgs and closes the freshly prepared statement if
     * binding fails, since the caller never gets it then.
     */
    private void bindArgs(PreparedStatement ps, List args) throws SQLException {
        try {
            setStatementArgs(ps, args); // throws SQLException
        } catch (SQLException ex) {
            ps.close();
            throw ex;
        }
    }

    /**
     * This hook lets subclasses bind arguments differently; the default delegates to SQLUtilities.
     */
    protected void setStatementArgs(PreparedStatement ps, List args)
            throws SQLException {
        SQLUtilities.setStatementArgs(ps, args);
    }

    /**
     * Passed as beanType so createSelectString knows what the bean stands for. get() passes
     * HIT_BEAN, the re-reads in update() and delete() pass WORK_BEAN, and child selects in
     * doSelect() pass PARENT_BEAN.
     */
    protected static final int HIT_BEAN = 1;

    protected static final int WORK_BEAN = 2;

    protected static final int PARENT_BEAN = 3;

    /**
     * Returns the select statement used by <code>get()</code>.
     * 
     * @param bean bean for which values select for
     * @param beanType type of passed data bean (HIT_BEAN, WORK_BEAN, PARENT_BEAN)
     * @param args list receiving the statement arguments
     * @param forUpdate determine data in lock mode
     * 
     * @return select statement used by <code>get()</code>
     */
    protected abstract String createSelectString(Object bean, int beanType, List<Object> args, boolean forUpdate);

    
    /**
     * Creates a bean from the given result set.
     * 
     * @param rs result set positioned at a row
     * @param writable whether work beans or hit beans are returned
     * 
     * @return the created bean
     * 
     * @throws SQLException if there is a SQL error
     */
    protected abstract Object createBean(ResultSet rs, boolean writable)

        throws SQLException;

    /**
     * Cancels retrieval of a data bean (to be used for locked data only).
     * 
     * @param forEdit retrieve a work bean sandbox for purposes of editing
     * 
     * @throws Exception a problem occurred (e.g. <code>SQLException</code>)
     */
    public void cancel(boolean forEdit) throws Exception {
        if (Log.on("DataAdapter")) {
            Log.out.println("["+logTag()+"] "
                            +EventUtilities.shortClassName(this)
                            +".cancel");
        }

        // Only an edit fetch in lock mode 2 holds an open transaction, so only that case is rolled
        // back. In every other case nothing happens.
        if (forEdit && lockMode == LockMode.PESSIMISTIC_LOCKING)
            end(false);
    }

    /**
     * Signal that subsequent operations should fetch fresh data.
     * Discards the work bean snapshot.
     */
    public void reset() {
        if (Log.on("DataAdapter")) {
            Log.out.println("["+logTag()+"] "
                            +EventUtilities.shortClassName(this)
                            +".reset");
        }
        // Only the snapshot is cleared; an open transaction from get() is not ended here.
        oldWorkBean = null;
    }

    /**
     * Inserts a new bean into the underlying database using its data.
     * 
     * @param workBean data bean to be inserted
     * 
     * @return value indicating success (typically number of rows inserted)
     * 
     * @throws Exception a problem occurred
     */
    public int insert(Object workBean) throws Exception {
        if (Log.on("DataAdapter")) {
            Log.out.println("["+logTag()+"] "
                            +EventUtilities.shortClassName(this)
                            +".insert");
        }

        // insert always opens its own transaction and ends it in the finally block: a SQLException
        // rolls back, any other outcome commits.
        begin();
        SQLException ex = null;

        try {
            return doInsert(workBean); // throws SQLException
        } catch (SQLException e) {
            ex = e;
            throw e;
        } finally {
            end(ex == null);
        }
    }

    /**
     * Basic insert operation.
     * Must be called within transaction.
     * 
     * @param newBean bean that should be inserted
     * 
     * @return number of inserted rows
     * 
     * @throws SQLException if there is a SQL error
     */
    protected int doInsert(Object newBean) throws SQLException {
        int ret = 0;
        ret += executeInsert(newBean); // throws SQLException

        // The parent is inserted before its children, and the count adds up the rows of all
        // levels. Example: a parent with two children in one list returns 3 when each statement
        // inserts one row.
        for (int i=0; i<getChildrenCount(); ++i) {
            List newList = getChildList(newBean, i);
            for (int j=0; j<newList.size(); ++j) {
                ret += getChildAdapter(i).doInsert(newList.get(j)); // throws SQLException
            }
        }

        return ret;
    }

    /**
     * Executes an insert statement and updates the given bean with
     * generated keys (if necessary).
     * 
     * @param bean bean to be inserted
     * 
     * @return number of inserted rows
     * 
     * @throws SQLException if there is a SQL error
     */
    protected int executeInsert(Object bean) throws SQLException {
        PreparedStatement ps = prepareInsert(bean); // throws SQLException
        try {
            long t = System.currentTimeMillis();
            int ret = ps.executeUpdate(); // throws SQLException

            if (Log.on("DataAdapter.SQL")) {
                String time =
                    DebugUtilities.getDurationString(
                        System.currentTimeMillis()-t);
                Log.out.println("["+logTag()+"] time="+time);
            }

            // getGeneratedKeys() may return null. Only the first generated row is passed on, and
            // setGeneratedKeys finds the result set already positioned there.
            ResultSet rs = ps.getGeneratedKeys(); // throws SQLException
            if (rs != null) {
                if (rs.next()) setGeneratedKeys(bean, rs); // throws SQLException
                rs.close();
            }

            return ret;
        } finally {
            ps.close();
        }
    }

    /**
     * Prepares an insert statement.
     * 
     * @param bean bean that should be inserted
     * 
     * @return prepared insert statement
     * 
     * @throws SQLException if there is a SQL error
     */
    protected PreparedStatement prepareInsert(Object bean)
        throws SQLException {

        List args = new ArrayList();
        String sql = createInsertString(bean, args);

        if (Log.on("DataAdapter.SQL")) {
            Log.out.println("["+logTag()+"] sql="+sql);
            Log.out.println("["+logTag()+"] args="+args);
        }

        // Every insert asks for generated keys, whether or not the subclass overrides
        // setGeneratedKeys.
        PreparedStatement ps =
            connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS); // throws SQLException
        bindArgs(ps, args); // throws SQLException

        return ps;
    }

    /**
     * Returns the insert statement used by <code>insert()</code>.
     * 
     * @param bean bean that should be inserted
     * @param args list receiving the statement arguments
     * 
     * @return insert statement used by <code>insert()</code>
     */
    protected abstract String createInsertString(Object bean, List<Object> args);

    //---------------------
    // Generated Keys

    /**
     * Takes generated keys (if any) to set them on the given bean.
     * <p>
     * At the time this method is called, the result set is positioned
     * on the first row.
     * <p>
     * Default implementation does nothing. Derived classes may override
     * this method if generated keys are available.
     * 
     * @param bean bean to be inserted
     * @param rs result set returned by <code>getGeneratedKeys()</code>
     * 
     * @throws SQLException if there is a SQL error
     * 
     * @see #executeInsert(Object)
     * @see java.sql.Statement#getGeneratedKeys()
     * @see java.sql.ResultSet
     */
    protected void setGeneratedKeys(Object bean, ResultSet rs)
            throws SQLException {
    }
    
    //---------------------
    // OPTIMISTIC UPDATE

    /**
     * Identifies the update operation for repeats.
     * This method determines whether users should be asked to repeat
     * an insert/update/delete operation which failed due to a concurrent
     * update.
     * 
     * @return <code>true</code> if the update operation can be repeated
     */
    public boolean canRepeatUpdate() {
        // Repeats are offered only for lock modes 0 and 1.
        if (lockMode != 2) {
            return true;
        } else {
            return false; // already locked, no interference with other apps possible
        }
    }

    /**
     * Optimistically updates a row in the underlying database using a data bean.
     * 
     * @param workBean bean to be used to update underlying data
     * 
     * @return value indicating success (typically number of rows updated)
     * 
     * @throws Exception a problem occurred (e.g. optimistic lock class:
     * <code>ConcurrentModificationException</code>)
     */
    public int update(Object workBean) throws Exception {
        if (Log.on("DataAdapter")) {
            Log.out.println("["+logTag()+"] "
                            +EventUtilities.shortClassName(this)
                            +".update");
        }

        // In lock modes 0 and 1 the current row is read again, outside any transaction, before
        // writing. Lock mode 2 skips this because get() already selected the row for update and
        // its transaction is still open.
        if (lockMode != 2) { // implies an additional query
            List tmpList = doSelect(workBean, WORK_BEAN, false);
            // A vanished row is written through insert(), which opens and ends its own
            // transaction; none is open at this point.
            if (tmpList.size() == 0) {
                // row may have been deleted by another concurrent application
                // can still deal with it, insert (new) data now
                return insert(workBean);
            }
            if (tmpList.size() != 1) {
                throw new IllegalStateException(
                    "expected to find at most one row, not "
                    +tmpList.size()+" rows");
            }
            Object tmpWorkBean = tmpList.get(0);
            // Only lock mode 1 compares against the snapshot from get(). Without an interaction
            // handler the write goes ahead unconfirmed. Any answer other than 0 aborts with
            // ConcurrentModificationException before a transaction is opened.
            if (lockMode == 1
                && !beanEquals(oldWorkBean, tmpWorkBean)) {
                InteractionHandler ih = env.getInteractionHandler();
                if (ih != null) {
                    ResourceProvider i18n = env.getResourceProvider();
                    List changes = diffBeans(oldWorkBean, tmpWorkBean);
                    // yes/no confirmation; 0 means yes
                    int answer = ih.showConfirmDialog(
                        new ReportPane(
                            changes,
                            i18n.getString("dataAdapter.concurrentUpdateHeader"),
                            i18n.getString("dataAdapter.concurrentUpdateFooter")
                        ),
                        i18n.getString("dataAdapter.concurrentUpdateTitle"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.PLAIN_MESSAGE
                    );
                    if (answer != JOptionPane.YES_OPTION) {
                        throw new ConcurrentModificationException(
                            "cannot update data");
                    }
                }
            }
            // The row just read replaces the snapshot, so doUpdate compares the work bean with the
            // current database state rather than the state seen in get(). begin() comes after the
            // dialog, so no transaction is held while the user decides.
            oldWorkBean = tmpWorkBean;
            begin();
        }

        SQLException ex = null;

        try {
            return doUpdate(oldWorkBean, workBean); // throws SQLException
        } catch (SQLException e) {
            ex = e;
            throw e;
        } finally {
            // The transaction opened above or left open by get() is always ended here. A
            // SQLException from doUpdate rolls it back; any other outcome commits.
            end(ex == null);
        }
    }

    /**
     * Basic update operation.
     * Must be called within transaction.
     * 
     * @param oldBean original state of bean
     * @param newBean desired next state of bean
     * 
     * @return number of updated rows
     * 
     * @throws SQLException if there is a SQL error
     */
    protected int doUpdate(Object oldBean, Object newBean)
            throws SQLException {
        List[] deleteList = null;
        List[] insertList = null;
        List[] updateList = null;
        int ret = 0;

        // compute deletion and insertion operations
        for (int i=0; i<getChildrenCount(); ++i) {
            // The three arrays are only allocated when there is at least one child adapter. With
            // zero children they stay null, and the later loops never index them because they test
            // the same count. getChildrenCount() must therefore return the same value throughout
            // this method.
            if (i == 0) {
                int cnt = getChildrenCount();
                deleteList = new List[cnt];
                insertList = new List[cnt];
                updateList = new List[cnt];
            }
            deleteList[i] = new ArrayList(getChildList(oldBean, i));        
            insertList[i] = new ArrayList(getChildList(newBean, i));        
            updateList[i] = new ArrayList();

            // Both loops run backwards so that remove(j) and remove(k) never shift an element that
            // is still to be visited. The break lets each old child pair with at most one new
            // child. Example: old children [A, B], new children [B', C] where B' has B's key;
            // deleteList ends as [A], insertList as [C], updateList as [(B, B')].
            for (int j=deleteList[i].size()-1; j>=0; --j) {
                Object oldChild = deleteList[i].get(j);
                for (int k=insertList[i].size()-1; k>=0; --k) {
                    Object newChild = insertList[i].get(k);
                    if (getChildAdapter(i).keyEquals(oldChild, newChild)) {
                        deleteList[i].remove(j);
                        insertList[i].remove(k);
                        updateList[i].add(new Object[] {oldChild, newChild});
                        break;
                    }
                }
            }
        }
        // Order of steps: unmatched old children are deleted first, then the parent row is
        // updated, then matched children are updated, and unmatched new children are inserted
        // last. Children go before the parent on delete and after it on insert, as in doDelete and
        // doInsert.
        for (int i=0; i<getChildrenCount(); ++i) {
            for (int j=0; j<deleteList[i].size(); ++j) {
                ret += getChildAdapter(i).doDelete(deleteList[i].get(j)); // throws SQLException
            }
        }

        // compute update
        if (!valueEquals(oldBean, newBean)) {
            // The parent row is written only when its value data differ. A difference in key data
            // alone issues no statement here.
            ret += executeUpdate(newBean); // throws SQLException
        }

        // compute updating and copying
        for (int i=0; i<getChildrenCount(); ++i) {
            for (int j=0; j<updateList[i].size(); ++j) {
                Object[] pair = (Object[])updateList[i].get(j);
                ret += getChildAdapter(i).doUpdate(pair[0], pair[1]); // throws SQLException
            }
        }

        // compute insertion
        for (int i=0; i<getChildrenCount(); ++i) {
            for (int j=0; j<insertList[i].size(); ++j) {
                ret += getChildAdapter(i).doInsert(insertList[i].get(j)); // throws SQLException
            }
        }

        return ret;
    }

    /**
     * Executes an update statement.
     * 
     * @param bean bean to be updated
     * 
     * @return number of updated rows
     * 
     * @throws SQLException if there is a SQL error
     */
    protected int executeUpdate(Object bean) throws SQLException {
        PreparedStatement ps = prepareUpdate(bean); // throws SQLException
        try {
            long t = System.currentTimeMillis();
            int ret = ps.executeUpdate(); // throws SQLException

            if (Log.on("DataAdapter.SQL")) {
                String time =
                    DebugUtilities.getDurationString(
                        System.currentTimeMillis()-t);
                Log.out.println("["+logTag()+"] time="+time);
            }

            return ret;
        } finally {
            ps.close();
        }
    }

    /**
     * Prepares an update statement.
     * 
     * @param bean bean to be updated
     * 
     * @return prepared update statement
     * 
     * @throws SQLException if there is a SQL error
     */
    protected PreparedStatement prepareUpdate(Object bean)
        throws SQLException {

        List args = new ArrayList();
        String sql = createUpdateString(bean, args);

        if (Log.on("DataAdapter.SQL")) {
            Log.out.println("["+logTag()+"] sql="+sql);
            Log.out.println("["+logTag()+"] args="+args);
        }

        PreparedStatement ps = connection.prepareStatement(sql); // throws SQLException
        bindArgs(ps, args); // throws SQLException

        return ps;
    }

    /**
     * Returns the update statement used by <code>update()</code>.
     * 
     * @param bean bean to be updated
     * @param args list receiving the statement arguments
     * 
     * @return update statement used by <code>update()</code>
     */
    protected abstract String createUpdateString(Object bean, List<Object> args);

    //---------------------
    // OPTIMISTIC DELETE

    /**
     * Identifies the delete operation for repeats.
     * This method determines whether users should be asked to repeat
     * a delete operation which failed due to a concurrent update.
     * 
     * @return <code>true</code> if the delete operation can be repeated
     */
    public boolean canRepeatDelete() {
        if (lockMode != 2) {
            return true;
        } else {
            return false; // already locked, no interference with other apps possible
        }
    }

    /**
     * Optimistically deletes a row from the underlying database using the given data bean.
     * 
     * @param workBean bean to be used to update underlying data
     * 
     * @return value indicating success (typically number of rows deleted)
     * 
     * @throws Exception a problem occurred (e.g. optimistic lock class:
     * <code>ConcurrentModificationException</code>)
     */
    public int delete(Object workBean) throws Exception {
        if (Log.on("DataAdapter")) {
            Log.out.println("["+logTag()+"] "
                            +EventUtilities.shortClassName(this)
                            +".delete");
        }

        if (lockMode != 2) { // implies an additional query
            List tmpList = doSelect(workBean, WORK_BEAN, false);
            // A row that is already gone counts as zero deleted rows. No transaction is opened and
            // no dialog is shown.
            if (tmpList.size() == 0) return 0;
            if (tmpList.size() != 1) {
                throw new IllegalStateException(
                    "expected to find at most one row, not "
                    +tmpList.size()+" rows");
            }
            Object tmpWorkBean = tmpList.get(0);
            if (lockMode == 1
                && !beanEquals(oldWorkBean, tmpWorkBean)) {
                InteractionHandler ih = env.getInteractionHandler();
                if (ih != null) {
                    ResourceProvider i18n = env.getResourceProvider();
                    List changes = diffBeans(oldWorkBean, tmpWorkBean);
                    // yes/no confirmation; 0 means yes
                    int answer = ih.showConfirmDialog(
                        new ReportPane(
                            changes,
                            i18n.getString("dataAdapter.concurrentDeleteHeader"),
                            i18n.getString("dataAdapter.concurrentDeleteFooter")
                        ),
                        i18n.getString("dataAdapter.concurrentDeleteTitle"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.PLAIN_MESSAGE
                    );
                    if (answer != JOptionPane.YES_OPTION) {
                        throw new ConcurrentModificationException(
                            "cannot delete data");
                    }
                }
            }
            // The freshly read row, with its current children, is what doDelete removes, not the
            // work bean passed in.
            oldWorkBean = tmpWorkBean;
            begin();
        }

        SQLException ex = null;

        try {
            return doDelete(oldWorkBean); // throws SQLException
        } catch (SQLException e) {
            ex = e;
            throw e;
        } finally {
            // A SQLException from doDelete rolls back; any other outcome commits.
            end(ex == null);
        }
    }

    /**
     * Basic delete operation.
     * Must be called within transaction.
     * 
     * @param oldBean bean that should be deleted
     * 
     * @return number of deleted rows
     * 
     * @throws SQLException if there is a SQL error
     */
    protected int doDelete(Object oldBean) throws SQLException {
        int ret = 0;

        // Children, together with their own children, are deleted before the parent row.
        for (int i=0; i<getChildrenCount(); ++i) {
            List oldList = getChildList(oldBean, i);
            for (int j=0; j<oldList.size(); ++j) {
                ret += getChildAdapter(i).doDelete(oldList.get(j)); // throws SQLException
            }
        }

        ret += executeDelete(oldBean); // throws SQLException

        return ret;
    }

    /**
     * Executes a delete statement.
     * 
     * @param bean bean to be deleted
     * 
     * @return number of deleted rows
     * 
     * @throws SQLException if there is a SQL error
     */
    protected int executeDelete(Object bean) throws SQLException {
        PreparedStatement ps = prepareDelete(bean); // throws SQLException
        try {
            long t = System.currentTimeMillis();
            int ret = ps.executeUpdate(); // throws SQLException

            if (Log.on("DataAdapter.SQL")) {
                String time =
                    DebugUtilities.getDurationString(
                        System.currentTimeMillis()-t);
                Log.out.println("["+logTag()+"] time="+time);
            }

            return ret;
        } finally {
            ps.close();
        }
    }

    /**
     * Prepares a delete statement.
     * 
     * @param bean bean to be deleted
     * 
     * @return prepared delete statement
     * 
     * @throws SQLException if there is a SQL error
     */
    protected PreparedStatement prepareDelete(Object bean)
        throws SQLException {

        List args = new ArrayList();
        String sql = createDeleteString(bean, args);

        if (Log.on("DataAdapter.SQL")) {
            Log.out.println("["+logTag()+"] sql="+sql);
            Log.out.println("["+logTag()+"] args="+args);
        }

        PreparedStatement ps = connection.prepareStatement(sql); // throws SQLException
        bindArgs(ps, args); // throws SQLException

        return ps;
    }

    /**
     * Returns the delete statement used by <code>delete()</code>.
     * 
     * @param bean bean to be deleted
     * @param args list receiving the statement arguments
     * 
     * @return delete statement used by <code>delete()</code>
     */
    protected abstract String createDeleteString(Object bean, List<Object> args);

    //---------------------
    // BEAN

    /**
     * Returns the name of a bean (e.g. its short class name).
     * Used to produce useful messages.
     * This method is not required to return anything but could be used
     * to return a SQL object name, for example.
     * 
     * @return the name of a bean
     */
    protected String beanName() {
        return null;
    }

    /**
     * Returns localized names of the key attributes.
     * Used to produce useful messages.
     * This method is not required to return anything.
     * 
     * @return localized names of the key attributes
     */
    protected String[] keyNames() {
        return null;
    }

    /**
     * Returns localized names of the value attributes.
     * Used to produce useful messages.
     * This method is not required to return anything.
     * 
     * @return localized names of the value attributes
     */
    protected String[] valueNames() {
        return null;
    }

    /**
     * Computes key of a bean to be used for comparison of two beans.
     * 
     * @param bean bean whose key is returned
     * @return key of a bean
     */
    protected abstract Object[] keyData(Object bean);

    /**
     * Computes value of a bean to be used for comparison of two beans.
     * 
     * @param bean bean whose value is returned
     * @return value of a bean
     */
    protected abstract Object[] valueData(Object bean);

    /**
     * Two beans are equal in terms of key.
     * 
     * @param oldBean original bean
     * @param newBean bean changed
     * 
     * @return <code>true</code> iff beans are equal in terms of key
     * 
     * @see #valueEquals(Object, Object)
     */
    protected boolean keyEquals(Object oldBean, Object newBean) {
        // Arrays.equals compares element by element with equals(). Two null arrays are equal; a
        // null array and a non-null array are not.
        return Arrays.equals(keyData(oldBean), keyData(newBean));
    }

    /**
     * Two beans are equal in terms of value.
     * 
     * @param oldBean original bean
     * @param newBean bean changed
     * 
     * @return <code>true</code> iff beans are equal in terms of value
     * 
     * @see #keyEquals(Object, Object)
     */
    protected boolean valueEquals(Object oldBean, Object newBean) {
        return Arrays.equals(valueData(oldBean), valueData(newBean));
    }

    /**
     * Two beans are equal in terms of key, value, and children.
     * 
     * @param oldBean original bean and its children
     * @param newBean bean changed and its children
     * 
     * @return whether beans equal in terms of key, value, and children
     */
    protected boolean beanEquals(Object oldBean, Object newBean) {
        if (keyEquals(oldBean, newBean) && valueEquals(oldBean, newBean)) {
            // Children are compared position by position, not matched by key as in diffBeans. The
            // same children in another order make the beans unequal.
            for (int i=0; i<getChildrenCount(); ++i) {
                List oldList = getChildList(oldBean, i);
                List newList = getChildList(newBean, i);
                if (oldList.size() != newList.size()) {
                    return false;
                }
                for (int j=0; j<oldList.size(); ++j) {
                    if (!getChildAdapter(i).beanEquals(
                            oldList.get(j), newList.get(j))) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Constructs a buffer with bean name and key.
     * 
     * @param bean bean used for extracting name and key data
     * 
     * @return buffer with bean name and key
     */
    protected StringBuffer infoBuffer(Object bean) {
        String beanName = beanName();
        // A null bean name falls back to the bean's short class name.
        if (beanName == null) {
            beanName = EventUtilities.shortClassName(bean);
        }
        String[] keyNames = keyNames();
        Object[] keyData = keyData(bean);
        StringBuffer buf = new StringBuffer();
        buf.append(beanName);
        buf.append(" (");
        // When keyNames() is not null it must have at least as many entries as keyData(). Example:
        // bean name "Order", key names ["Id"] and key data [5] give "Order (Id=5) ".
        for (int i=0; i<keyData.length; ++i) {
            if (i>0) buf.append(", ");
            if (keyNames != null) {
                buf.append(keyNames[i]).append("=");
            }
            buf.append(keyData[i]);
        }
        buf.append(") ");
        return buf;
    }

    protected Object updateInfo(Object oldBean, Object newBean) {
        String[] valueNames = valueNames();
        Object[] oldData = valueData(oldBean);
        Object[] newData = valueData(newBean);

        ResourceProvider i18n = env.getResourceProvider();
        StringBuffer buf = infoBuffer(oldBean);
        buf.append(i18n.getString("dataAdapter.updateHint"));
        buf.append(":");
        // valueData() must return arrays of the same length for both beans, and valueNames(), when
        // not null, must cover every index. Only differing fields appear, one per line. Example: a
        // price going from 10 to 12 adds "Price=10 -> 12".
        for (int i=0; i<oldData.length; ++i) {
            if (!ArrayUtilities.equals(oldData[i], newData[i])) {
                buf.append("\n");
                if (valueNames != null) {
                    buf.append(valueNames[i]).append("=");
                }
                buf.append(oldData[i]).append(" -> ").append(newData[i]);
            }
        }
        return new DefaultReportMessage(
            i18n.getImageIcon("dataAdapter.updateIcon"),
            buf.toString());
    }

    protected Object deleteInfo(Object oldBean) {
        ResourceProvider i18n = env.getResourceProvider();
        StringBuffer buf = infoBuffer(oldBean);
        buf.append(i18n.getString("dataAdapter.deleteHint"));
        return new DefaultReportMessage(
            i18n.getImageIcon("dataAdapter.deleteIcon"),
            buf.toString());
    }

    protected Object insertInfo(Object newBean) {
        ResourceProvider i18n = env.getResourceProvider();
        StringBuffer buf = infoBuffer(newBean);
        buf.append(i18n.getString("dataAdapter.insertHint"));
        return new DefaultReportMessage(
            i18n.getImageIcon("dataAdapter.insertIcon"),
            buf.toString());
    }

    /**
     * Identifies all changes of an optimistic update in terms of updating,
     * inserting, and deleting beans.
     * 
     * @param oldBean bean before the update
     * @param newBean bean after the update
     * 
     * @return list with changes of an optimistic update
     */
    protected List diffBeans(Object oldBean, Object newBean) {
        List result = new ArrayList();

        // Value changes of the bean itself are reported first, then child changes in child adapter
        // order.
        if (!valueEquals(oldBean, newBean)) {
            result.add(updateInfo(oldBean, newBean));
        }
        for (int i=0; i<getChildrenCount(); ++i) {
            List oldList = new ArrayList(getChildList(oldBean, i));
            List newList = new ArrayList(getChildList(newBean, i));
            for (int j=0; j<oldList.size(); ++j) {
                Object oldChild = oldList.get(j);
                for (int k=0; k<newList.size(); ++k) {
                    Object newChild = newList.get(k);
                    if (getChildAdapter(i).keyEquals(oldChild, newChild)) {
                        // remove(j--) steps j back so that the element shifted into slot j is
                        // examined on the next pass; the k-- has no effect because the loop is
                        // left by break. Example: old [A, B], new [B', C] where B' has B's key; B
                        // yields its own nested diff, A is reported as deleted and C as inserted.
                        oldList.remove(j--);
                        newList.remove(k--);
                        result.addAll(
                            getChildAdapter(i).diffBeans(oldChild, newChild));
                        break;
                    }
                }
            }
            for (int j=0; j<oldList.size(); ++j) {
                result.add(getChildAdapter(i).deleteInfo(oldList.get(j)));
            }
            for (int k=0; k<newList.size(); ++k) {
                result.add(getChildAdapter(i).insertInfo(newList.get(k)));
            }
        }

        return result;
    }

    /**
     * Copies key and value, but not children in particular.
     * 
     * @param bean original bean
     * 
     * @return copied bean
     */
    protected abstract Object copyKeyAndValue(Object bean);

    /**
     * Copies a bean from its key, value, and children.
     * 
     * @param oldBean original bean
     * 
     * @return copied bean
     */
    protected Object copyBean(Object oldBean) {
        Object newBean = copyKeyAndValue(oldBean);

        // Each child is copied through its own adapter, so the copy shares no child list and no
        // child bean with the original.
        for (int i=0; i<getChildrenCount(); ++i) {
            List oldList = getChildList(oldBean, i);
            List newList = new ArrayList(oldList.size());
            for (int j=0; j<oldList.size(); ++j) {
                newList.add(getChildAdapter(i).copyBean(oldList.get(j)));
            }
            setChildList(newBean, i, newList);
        }

        return newBean;
    }
}
