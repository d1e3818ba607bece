/*
 * Runs a search query in two phases over JDBC. init builds the SQL and its argument list through
 * the subclass's createSqlString, then prepares and executes it, keeping the statement and result
 * set open in fields. fetch then turns up to a given number of further rows into hit beans through
 * createHitBean, so repeated calls page through one result. reset closes both and clears them, and
 * cancel aborts the running statement; init must come before fetch.
 */
package de.dortaren.sf.framework.data;

import de.dortaren.sf.framework.util.DebugUtilities;
import de.dortaren.sf.framework.util.EventUtilities;
import de.dortaren.sf.framework.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSQLQueryAdapter implements QueryAdapter {
    /**
     * Prefix for log lines, e.g. "QA:main" when called on a thread named main, so output from
     * several threads can be told apart.
     */
    protected static String logTag() {
        return new StringBuilder("QA:").append(Thread.currentThread().getName()).toString();
    }

    private Connection connection;
    /** The statement. */
    private PreparedStatement ps;
    /** The result set. */
    private ResultSet rs;

    public AbstractSQLQueryAdapter(Object connection) {
        this.connection = SQLUtilities.ensureConnectionValid(connection);
    }

    /**
     * Subclasses return the SQL text and append one value to args for each placeholder, in
     * placeholder order; the list arrives empty.
     */
    protected abstract String createSqlString(Object searchBean, List<Object> args);

    protected abstract Object createHitBean(ResultSet rs) throws SQLException;

    public void init(Object searchBean) throws Exception {
        if (Log.on("QueryAdapter"))
            Log.out.println(new StringBuilder("[").append(logTag()).append("] ")
                    .append(EventUtilities.shortClassName(this)).append(".init").toString());

        ps = prepare(searchBean);
        // The timer starts after preparing, so the logged time covers executeQuery alone.
        long t = System.currentTimeMillis();
        rs = ps.executeQuery();
        if (Log.on("QueryAdapter.SQL")) {
            String time = DebugUtilities.getDurationString(System.currentTimeMillis() - t);
            Log.out.println(new StringBuilder("[").append(logTag()).append("] time=").append(time).toString());
        }
    }

    protected PreparedStatement prepare(Object searchBean) throws SQLException {
        List<Object> args = new ArrayList<Object>();
        String sql = createSqlString(searchBean, args);
        if (Log.on("QueryAdapter.SQL")) {
            Log.out.println(new StringBuilder("[").append(logTag()).append("] sql=").append(sql).toString());
            Log.out.println(new StringBuilder("[").append(logTag()).append("] args=").append(args).toString());
        }
        // The cursor is forward-only and read-only and is held over commit, so a commit on the
        // connection between init and later fetch calls does not close the result set.
        PreparedStatement ps = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
        try {
            setStatementArgs(ps, args);
        } catch (SQLException ex) {
            // Close the half-built statement before rethrowing, so a failing argument does not
            // leave it open.
            ps.close();
            throw ex;
        }
        return ps;
    }

    /**
     * Hook for subclasses that need to bind arguments differently; by default it delegates to
     * SQLUtilities.
     */
    protected void setStatementArgs(PreparedStatement ps, List args) throws SQLException {
        SQLUtilities.setStatementArgs(ps, args);
    }

    public List<Object> fetch(int maxHitCount) throws Exception {
        if (Log.on("QueryAdapter"))
            Log.out.println(new StringBuilder("[").append(logTag()).append("] ")
                    .append(EventUtilities.shortClassName(this)).append(".fetch").toString());

        if (maxHitCount < 1)
            throw new IllegalArgumentException("maxHitCount must be positive");
        // The result set is null before init and after reset.
        if (rs == null)
            throw new IllegalStateException("resultSet is not initialized");

        List<Object> hitBeans = new ArrayList<Object>();
        while (rs.next()) {
            hitBeans.add(createHitBean(rs));
            // Counts the limit down per row. For example, maxHitCount 2 stops after the second row
            // and leaves the cursor there, so the next fetch continues with row three; fewer hits
            // than asked mean the result ran out.
            if (--maxHitCount == 0)
                break;
        }
        return hitBeans;
    }

    public void reset() {
        if (Log.on("QueryAdapter"))
            Log.out.println(new StringBuilder("[").append(logTag()).append("] ")
                    .append(EventUtilities.shortClassName(this)).append(".reset").toString());

        // Close errors are swallowed and the fields are nulled regardless, so reset can be called
        // repeatedly. Afterwards fetch throws IllegalStateException until init runs again.
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                // ignored
            }
            rs = null;
        }
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException e) {
                // ignored
            }
            ps = null;
        }
    }

    public void cancel() throws Exception {
        if (Log.on("QueryAdapter"))
            Log.out.println(new StringBuilder("[").append(logTag()).append("] ")
                    .append(EventUtilities.shortClassName(this)).append(".cancel").toString());

        // Has no effect before init or after reset, because ps is null then.
        if (ps != null)
            ps.cancel();
    }
}
