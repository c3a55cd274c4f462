/*
 * A lazily created singleton that owns two SQLite databases under the plugin's data folder, one
 * for violation rows and one caching uuid-to-name pairs. Each insert runs as an asynchronous
 * Bukkit task that builds SQL text with single quotes doubled in string values. close() shuts both
 * databases and clears the singleton, so the next getInstance opens new ones.
 */
package dev.lone.wraith;

import dev.lone.wraith.NMS.Server.ServerNMS;
import dev.lone.wraith.main.PingReader;
import dev.lone.wraith.main.Database;
import dev.lone.wraith.main.SQLiteDatabase;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class ViolationLogger {
    private static ViolationLogger instance;
    Plugin plugin;

    Database database;
    Database uuidDatabase;

    private ViolationLogger(Plugin plugin) {
        this.plugin = plugin;
        // Each table is created only if absent, so reopening keeps earlier rows.
        this.database = new SQLiteDatabase(plugin.getLogger(), "violations",
                "CREATE TABLE IF NOT EXISTS violations(id INTEGER PRIMARY KEY, date DATETIME NOT NULL, uuid VARCHAR(255) NOT NULL, type VARCHAR(255) NOT NULL, ping INTEGER NOT NULL, tps INTEGER NOT NULL, percentage INTEGER, vl INTEGER ); ", new File(plugin.getDataFolder(), "logs"));
        this.database.open();
        this.uuidDatabase = new SQLiteDatabase(plugin.getLogger(), "data",
                "CREATE TABLE IF NOT EXISTS uuids_cache(uuid VARCHAR(255) NOT NULL, name VARCHAR(255) NOT NULL); ", new File(plugin.getDataFolder(), "data"));
        this.uuidDatabase.open();
    }

    /**
     * The plugin argument matters only on the call that creates the instance; later calls return
     * that instance whatever they pass.
     */
    public static ViolationLogger getInstance(Plugin plugin) {
        if (instance == null)
            instance = new ViolationLogger(plugin);

        return instance;
    }

    // Doubles single quotes so values can be embedded in SQL string literals.
    private static String escape(String value) {
        // For example, O'Neil becomes O''Neil; null stays null and is concatenated as the text
        // null.
        return value == null ? null : value.replace("'", "''");
    }

    public void logViolation(Player player, String checkType, Integer percentage, Integer vl) {
        // Ping and TPS are read when the task runs, not at the call. A null percentage or vl
        // concatenates to the word null, which SQL stores as NULL.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () ->
                this.database.execute("INSERT INTO violations (date, uuid, type, ping, tps, percentage, vl) " + "VALUES(datetime('now'), '" + player.getUniqueId() + "', '" + escape(checkType) + "', " + PingReader.getInstance().getPing(player) + ", " + ServerNMS.getTps() + ", " + percentage + ", " + vl + ")")
        );
    }

    public void cachePlayerName(Player player) {
        // The cache table has no unique key, so every join adds a new row even for a uuid already
        // stored.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () ->
                this.uuidDatabase.execute("INSERT INTO uuids_cache (uuid, name) " + "VALUES('" + player.getUniqueId() + "', '" + escape(player.getName()) + "')")
        );
    }

    public void showViolations() {
        database.query("SELECT * FROM violations", "row1", "row 2", "row 3");
    }

    public void close() {
        this.database.close();
        // Only the second database is null-checked before closing.
        if (this.uuidDatabase != null)
            this.uuidDatabase.close();
        // Clearing the singleton lets a later getInstance build a fresh logger with new
        // connections.
        instance = null;
    }
}
