/*
 * Gives the Database base class its SQLite connection. open makes the folder, loads the driver,
 * connects, and only after a successful connect runs createSql.
 */
package dev.lone.wraith.main;

import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The database file is <folder>/<name>.db, created with its folder on first open.
 */
public class SQLiteDatabase extends Database
{
    private final File folder;

    public SQLiteDatabase(Logger logger, String name, String createSql, File folder)
    {
        super(logger, name, createSql);
        this.folder = folder;
    }

    @Override
    public synchronized void open()
    {
        folder.mkdirs();
        try
        {
            // Loading the driver class registers it with DriverManager, for setups where automatic
            // driver discovery does not happen.
            Class.forName("org.sqlite.JDBC");
            connection = DriverManager.getConnection("jdbc:sqlite:" + new File(folder, name + ".db").getPath());
        }
        catch (ClassNotFoundException | SQLException e)
        {
            logger.log(Level.SEVERE, "Could not open database " + name + ": " + e.getMessage());
            // On failure the error is logged and createSql is not run; connection keeps whatever
            // value it had before.
            return;
        }
        execute(createSql);
    }
}
