/*
 * Subclasses implement open() to set the shared connection, which execute, query and close then
 * use. All three are synchronized on the instance, so calls from different threads run one at a
 * time on that single connection. Before open() sets it, or after close() clears it, execute
 * returns false and query returns an empty list.
 */
package dev.lone.wraith.main;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A JDBC database: open() connects and creates the table, then statements run on that one
 * connection. Errors are logged, not thrown.
 */
public abstract class Database
{
    protected final Logger logger;
    protected final String name;
    protected final String createSql;
    protected Connection connection;

    protected Database(Logger logger, String name, String createSql)
    {
        this.logger = logger;
        this.name = name;
        this.createSql = createSql;
    }

    public abstract void open();

    /**
     * Runs one statement; the values fill its "?" placeholders in order.
     */
    public synchronized boolean execute(String sql, Object... params)
    {
        if (connection == null) return false;
        try (PreparedStatement statement = connection.prepareStatement(sql))
        {
            // JDBC parameter indices start at 1, so params[0] fills the first "?".
            for (int i = 0; i < params.length; i++)
                statement.setObject(i + 1, params[i]);
            statement.execute();
            return true;
        }
        catch (SQLException e)
        {
            logger.log(Level.SEVERE, "Database " + name + ": " + e.getMessage() + " in: " + sql);
            return false;
        }
    }

    /**
     * Runs a query and returns, for each row, the values of the given columns.
     */
    public synchronized List<String[]> query(String sql, String... columns)
    {
        List<String[]> rows = new ArrayList<>();
        if (connection == null) return rows;
        // The query takes no parameters, and try-with-resources closes the result set and
        // statement even when reading fails.
        try (PreparedStatement statement = connection.prepareStatement(sql); ResultSet result = statement.executeQuery())
        {
            while (result.next())
            {
                String[] row = new String[columns.length];
                for (int i = 0; i < columns.length; i++)
                    row[i] = result.getString(columns[i]);
                rows.add(row);
            }
        }
        catch (SQLException e)
        {
            logger.log(Level.SEVERE, "Database " + name + ": " + e.getMessage() + " in: " + sql);
        }
        // On an error, rows read before the failure are still returned, so an empty or short list
        // does not prove that fewer rows matched.
        return rows;
    }

    public synchronized void close()
    {
        if (connection == null) return;
        try
        {
            connection.close();
        }
        catch (SQLException e)
        {
            logger.log(Level.SEVERE, "Database " + name + ": " + e.getMessage());
        }
        // The connection is cleared even when closing fails, so later calls return early instead
        // of using it.
        connection = null;
    }
}
