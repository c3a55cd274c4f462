// Stand-in for CoreProtect's net.coreprotect.CoreProtect: the block-logging plugin. While enabled it records who
// placed which block where and when (in memory), and answers lookups through getAPI().
package net.coreprotect;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class CoreProtect extends JavaPlugin
{
    private final CoreProtectAPI api = new CoreProtectAPI();

    public CoreProtectAPI getAPI()
    {
        return api;
    }

    @Override
    public void onEnable()
    {
        getServer().getPluginManager().registerEvents(new PlacementLogger(api), this);
        api.setEnabled(true);
    }

    @Override
    public void onDisable()
    {
        api.setEnabled(false);
    }

    static class PlacementLogger implements Listener
    {
        private final CoreProtectAPI api;

        PlacementLogger(CoreProtectAPI api)
        {
            this.api = api;
        }

        @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
        public void onBlockPlace(BlockPlaceEvent event)
        {
            api.logPlacement(event.getPlayer().getName(), event.getBlockPlaced());
        }
    }
}
