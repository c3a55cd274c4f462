// Stand-in for the FastInv library's fr.mrmicky.fastinv.FastInvManager: registers, once, the listener that hands
// the open, click and close events of FastInv inventories to their FastInv; clicks are cancelled before the menu
// sees them, so items stay put unless a handler uncancels. When the plugin is disabled, the open menus close and
// FastInv may be registered again.
package fr.mrmicky.fastinv;

import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class FastInvManager
{
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    private FastInvManager()
    {
    }

    public static void register(Plugin plugin)
    {
        if (plugin == null)
            throw new NullPointerException("plugin");
        if (REGISTERED.getAndSet(true))
            throw new IllegalStateException("FastInv is already registered");
        Bukkit.getPluginManager().registerEvents(new InventoryListener(plugin), plugin);
    }

    private static void closeAll()
    {
        for (Player player : Bukkit.getOnlinePlayers())
            if (player.getOpenInventory() != null && player.getOpenInventory().getTopInventory().getHolder() instanceof FastInv)
                player.closeInventory();
    }

    public static final class InventoryListener implements Listener
    {
        private final Plugin plugin;

        public InventoryListener(Plugin plugin)
        {
            this.plugin = plugin;
        }

        @EventHandler
        public void onInventoryClick(InventoryClickEvent e)
        {
            if (e.getInventory().getHolder() instanceof FastInv && e.getClickedInventory() != null)
            {
                e.setCancelled(true);
                ((FastInv) e.getInventory().getHolder()).handleClick(e);
            }
        }

        @EventHandler
        public void onInventoryOpen(InventoryOpenEvent e)
        {
            if (e.getInventory().getHolder() instanceof FastInv)
                ((FastInv) e.getInventory().getHolder()).handleOpen(e);
        }

        @EventHandler
        public void onInventoryClose(InventoryCloseEvent e)
        {
            if (e.getInventory().getHolder() instanceof FastInv)
                ((FastInv) e.getInventory().getHolder()).handleClose(e);
        }

        @EventHandler
        public void onPluginDisable(PluginDisableEvent e)
        {
            if (e.getPlugin() == plugin)
            {
                closeAll();
                REGISTERED.set(false);
            }
        }
    }
}
