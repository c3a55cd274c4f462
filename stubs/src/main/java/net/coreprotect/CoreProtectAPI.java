// Stand-in for CoreProtect's net.coreprotect.CoreProtectAPI: looks up the logged block placements. A lookup
// row is a String[] of {time (unix seconds), user, x, y, z, type (material), data, action (1 = placed),
// rolled back (0/1), world}; parseResult reads such a row.
package net.coreprotect;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;

public class CoreProtectAPI
{
    private final List<String[]> placements = new ArrayList<>();
    private volatile boolean enabled;

    void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    void logPlacement(String user, Block block)
    {
        Location loc = block.getLocation();
        String[] row = {String.valueOf(System.currentTimeMillis() / 1000L), user,
                String.valueOf(loc.getBlockX()), String.valueOf(loc.getBlockY()), String.valueOf(loc.getBlockZ()),
                block.getType().name(), "0", "1", "0", loc.getWorld().getName()};
        synchronized (placements)
        {
            placements.add(row);
        }
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public int APIVersion()
    {
        return 10;
    }

    /**
     * The rows logged for this block in the last `time` seconds (all of them if time <= 0), newest first; null
     * while the API is disabled.
     */
    public List<String[]> blockLookup(Block block, int time)
    {
        if (!enabled)
            return null;
        Location loc = block.getLocation();
        long since = time > 0 ? System.currentTimeMillis() / 1000L - time : Long.MIN_VALUE;
        List<String[]> rows = new ArrayList<>();
        synchronized (placements)
        {
            for (String[] row : placements)
            {
                if (Long.parseLong(row[0]) >= since && row[9].equals(loc.getWorld().getName())
                        && Integer.parseInt(row[2]) == loc.getBlockX() && Integer.parseInt(row[3]) == loc.getBlockY()
                        && Integer.parseInt(row[4]) == loc.getBlockZ())
                    rows.add(0, row.clone());
            }
        }
        return rows;
    }

    public ParseResult parseResult(String[] results)
    {
        return new ParseResult(results);
    }

    public class ParseResult
    {
        private final String[] parse;

        public ParseResult(String[] data)
        {
            parse = data;
        }

        public String getPlayer()
        {
            return parse[1];
        }
    }
}
