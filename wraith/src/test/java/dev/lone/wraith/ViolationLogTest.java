/*
 * Sets anti-flight to alert at vl 1, lets Alex send one stop-flying packet, and reads the plugin's
 * SQLite files directly through JDBC for the violation row and the cached name. rows polls until
 * the expected count appears, since the rows can land after the command returns. After ww reload a
 * second flag must add a row to the same table.
 */
package dev.lone.wraith;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class ViolationLogTest extends ServerTest
{
    @Override
    protected void beforeStart() throws Exception
    {
        setDefault("other-detections-config.yml", "hacks.packets.anti-flight.vl", 1);
    }

    /** The first two columns of the rows in the plugin's database file, waiting up to 2 s for `count` rows. */
    private List<String> rows(String file, String sql, int count) throws Exception
    {
        List<String> rows = new ArrayList<>();
        // Up to 40 tries 50 ms apart gives the 2 s; each try reopens the file and rereads every
        // row, clearing the list first so rows are not doubled.
        for (int tries = 0; tries < 40 && rows.size() < count; tries++, Thread.sleep(50))
            try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + dataFile(file).getPath());
                 ResultSet result = db.createStatement().executeQuery(sql))
            {
                rows.clear();
                while (result.next())
                    rows.add(result.getString(1) + " " + result.getString(2));
            }
        // If the count is never reached, the last read is returned, and assertEquals then shows
        // what was there.
        return rows;
    }

    @Test
    void flaggedCheckLeavesARowAndJoinCachesTheNameAlsoAfterReload() throws Exception
    {
        // Alex is not op and may not fly, so one stop-flying packet reaches vl 1.
        run("join Alex", "fly Alex off");
        String uuid = Bukkit.getPlayerExact("Alex").getUniqueId().toString();
        assertEquals(List.of(uuid + " anti-flight"), rows("logs/violations.db", "SELECT uuid, type FROM violations", 1));
        assertEquals(List.of(uuid + " Alex"), rows("data/data.db", "SELECT uuid, name FROM uuids_cache", 1));

        run("ww reload", "fly Alex off");
        // The earlier row stays and the new flag adds a second, so rows from before the reload are
        // kept.
        assertEquals(List.of(uuid + " anti-flight", uuid + " anti-flight"), rows("logs/violations.db", "SELECT uuid, type FROM violations", 2));
    }
}
