/*
 * Builds a 54-slot inventory menu for switching detections on and off. A border of black panes is
 * laid first, then one toggle per detection from two config sections. Each toggle shows its own
 * material when enabled and a red pane when disabled. Clicking a toggle flips the value in the
 * in-memory section and redraws the item. Nothing is written until the save button in the last
 * slot saves both configs and reloads the plugin.
 */
package dev.lone.wraith.main;

import dev.lone.LoneLibs.Mat;
import dev.lone.wraith.Main;

import fr.mrmicky.fastinv.FastInv;
import fr.mrmicky.fastinv.ItemBuilder;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SettingsMenu extends FastInv
{
    private boolean changed = false;

    public SettingsMenu()
    {
        super(54, Main.language.getMessage("full-prefix"));

        // Borders are set before any toggle, so the toggles added with addItem fill the free slots
        // inside the frame.
        setItems(getBorders(), new ItemBuilder(Mat.BLACK_STAINED_GLASS_PANE.getMaterial()).name(" ").build());
        ConfigurationSection hackssection = Main.detectionsConfig.getSection("hacks");
        addToggle(hackssection, "killaura", Mat.DIAMOND_SWORD.getMaterial(), Mat.RED_STAINED_GLASS_PANE.getMaterial());
        addToggle(hackssection, "flight", Mat.FEATHER.getMaterial(), Mat.RED_STAINED_GLASS_PANE.getMaterial());
        addToggle(hackssection, "vehicle_flight", Mat.FEATHER.getMaterial(), Mat.RED_STAINED_GLASS_PANE.getMaterial());
        addToggle(hackssection, "jesus", Mat.WATER_BUCKET.getMaterial(), Mat.RED_STAINED_GLASS_PANE.getMaterial());


        ConfigurationSection antihacks = Main.otherDetectionsConfig.getSection("hacks.packets");
        addToggle(antihacks, "anti-flight", Mat.FEATHER.getMaterial(), Mat.RED_STAINED_GLASS_PANE.getMaterial());
        addToggle(antihacks, "anti-flight-bad-packets", Mat.FEATHER.getMaterial(), Mat.RED_STAINED_GLASS_PANE.getMaterial());
        addToggle(antihacks, "moved-wrongly", Mat.FEATHER.getMaterial(), Mat.RED_STAINED_GLASS_PANE.getMaterial());
        // Left out when Main.isVersion18R3 is set, so that server shows no elytra toggle.
        if (!Main.isVersion18R3)
            addToggle(antihacks, "moved-wrongly-elytra", Mat.ELYTRA.getMaterial(), Mat.RED_STAINED_GLASS_PANE.getMaterial());
        addToggle(antihacks, "speed", Mat.DIAMOND_BOOTS.getMaterial(), Mat.RED_STAINED_GLASS_PANE.getMaterial());
        addToggle(antihacks, "fast-place", Mat.DIAMOND_BLOCK.getMaterial(), Mat.RED_STAINED_GLASS_PANE.getMaterial());
        addToggle(antihacks, "interact-through-walls", Mat.DIAMOND_SWORD.getMaterial(), Mat.RED_STAINED_GLASS_PANE.getMaterial());
        addToggle(antihacks, "scaffoldwalk", Mat.STONE.getMaterial(), Mat.RED_STAINED_GLASS_PANE.getMaterial());
        addToggle(antihacks, "bedfucker", Mat.RED_BED.getMaterial(), Mat.RED_STAINED_GLASS_PANE.getMaterial());
        addToggle(antihacks, "no-fall-skid", Mat.FEATHER.getMaterial(), Mat.RED_STAINED_GLASS_PANE.getMaterial());
        addToggle(antihacks, "no-fall", Mat.FEATHER.getMaterial(), Mat.RED_STAINED_GLASS_PANE.getMaterial());
        addToggle(antihacks, "reach", Mat.DIAMOND_SWORD.getMaterial(), Mat.RED_STAINED_GLASS_PANE.getMaterial());
        addToggle(antihacks, "autoclicker", Mat.DIAMOND_SWORD.getMaterial(), Mat.RED_STAINED_GLASS_PANE.getMaterial());
        addToggle(antihacks, "attack-through-walls", Mat.DIAMOND_SWORD.getMaterial(), Mat.RED_STAINED_GLASS_PANE.getMaterial());


        ItemStack item = new ItemStack(Mat.ORANGE_STAINED_GLASS_PANE.getMaterial());
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("Save and reload");
        item.setItemMeta(meta);
        // Slot 53 is the last of the 54 slots. Both files are saved before the reload, so the
        // changed values are on disk when the plugin reloads.
        setItem(53, item, e ->
        {
            Main.otherDetectionsConfig.save();
            Main.detectionsConfig.save();
            Main.instance.reload();
            e.getWhoClicked().sendMessage(ChatColor.GREEN + "Plugin reloaded.");
        });
    }

    /**
     * Adds one item whose material and green or red name show the current value of name.enabled in
     * the section. A missing key reads as false, so that toggle starts red.
     */
    private void addToggle(ConfigurationSection section, String name, org.bukkit.Material enabled, org.bukkit.Material disabled)
    {
        boolean currentlyEnabled = section.getBoolean(name + ".enabled");
        addItem(new ItemBuilder(currentlyEnabled ? enabled : disabled)
                .name((currentlyEnabled ? ChatColor.GREEN : ChatColor.RED) + name)
                .flags(ItemFlag.HIDE_ATTRIBUTES)
                .build(), e ->
        {
            // The value is read again on each click instead of reusing currentlyEnabled, so
            // repeated clicks keep alternating.
            boolean value = !section.getBoolean(name + ".enabled");
            section.set(name + ".enabled", value);

            // Only the clicked item is redrawn; any other open copy of the menu keeps showing the
            // state it was built with.
            e.setCurrentItem(new ItemBuilder(value ? enabled : disabled)
                    .name((value ? ChatColor.GREEN : ChatColor.RED) + name)
                    .flags(ItemFlag.HIDE_ATTRIBUTES)
                    .build());
        });
    }

    @Override
    public void onOpen(InventoryOpenEvent event)
    {
    }

    @Override
    public void onClose(InventoryCloseEvent event)
    {
    }

    @Override
    public void onClick(InventoryClickEvent event)
    {
        // Cancels every click the menu receives, so no item can be taken or placed; the toggles
        // and the save button react through their own handlers.
        event.setCancelled(true);
    }
}
