/*
 * Reloads data for a work bean in one synchronous step. refetch builds SQL and arguments through
 * the subclass's createSqlString, runs the statement, converts every row into a hit bean through
 * createHitBean and returns them all. Unlike the query adapter, it keeps no statement or result
 * set between calls: each call prepares and closes its own statement.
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

public abstract class AbstractSQLRefetchAdapter implements RefetchAdapter {
    protected static String logTag() {
        // Log prefix of the form "RA:" plus the current thread name, e.g. "RA:main".
        return new StringBuilder("RA:").append(Thread.currentThread().getName()).toString();
    }

    private Connection connection;

    public AbstractSQLRefetchAdapter(Object connection) {
        this.connection = SQLUtilities.ensureConnectionValid(connection);
    }

    protected abstract String createSqlString(Object workBean, List<Object> args);

    protected abstract Object createHitBean(ResultSet rs) throws SQLException;

    public List<Object> refetch(Object workBean) throws Exception {
        if (Log.on("RefetchAdapter"))
            Log.out.println(new StringBuilder("[").append(logTag()).append("] ")
                    .append(EventUtilities.shortClassName(this)).append(".refetch").toString());

        PreparedStatement ps = prepare(workBean);
        try {
            long t = System.currentTimeMillis();
            ResultSet rs = ps.executeQuery();
            if (Log.on("RefetchAdapter.SQL")) {
                String time = DebugUtilities.getDurationString(System.currentTimeMillis() - t);
                Log.out.println(new StringBuilder("[").append(logTag()).append("] time=").append(time).toString());
            }

            List<Object> hitBeans = new ArrayList<Object>();
            // Reads every row with no limit; an empty result gives an empty list.
            while (rs.next())
                hitBeans.add(createHitBean(rs));

            rs.close();

            return hitBeans;
        } finally {
            ps.close();
        }
    }

    protected PreparedStatement prepare(Object workBean) throws SQLException {
        List<Object> args = new ArrayList<Object>();
        String sql = createSqlString(workBean, args);
        if (Log.on("RefetchAdapter.SQL")) {
            Log.out.println(new StringBuilder("[").append(logTag()).append("] sql=").append(sql).toString());
            Log.out.println(new StringBuilder("[").append(logTag()).append("] args=").append(args).toString());
        }
        // Uses the JDBC defaults, a forward-only and read-only result set, which suffice because
        // all rows are read in one pass.
        PreparedStatement ps = connection.prepareStatement(sql);
        try {
            setStatementArgs(ps, args);
        } catch (SQLException ex) {
            // Close before rethrowing, so a failed bind does not leave the statement open.
            ps.close();
            throw ex;
        }
        return ps;
    }

    protected void setStatementArgs(PreparedStatement ps, List args) throws SQLException {
        SQLUtilities.setStatementArgs(ps, args);
    }
}
