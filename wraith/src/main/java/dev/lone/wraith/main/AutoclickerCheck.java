/*
 * Flags players whose average clicks per second reaches max-cps, and can spawn a bot NPC to test
 * for automated attacking. The constructor reads the settings, then starts an asynchronous timer
 * (first run after 20 ticks, then every 5 ticks) that walks every PlayerData. Each pass adds one
 * violation for a player at or above maxCps. When the bot settings exist, it also spawns a bot for
 * players at or above triggerCps who are not already under test. checkingUuids holds a player's
 * UUID from spawn until the bot's remove callback, which limits each player to one bot at a time.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.Main;
import dev.lone.wraith.NMS.BotNPC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.util.Vector;

public class AutoclickerCheck extends HackCheck
{

    private double maxCps;
    public BotSettings killauraBot;
    public int triggerCps;
    /**
     * This list is synchronized because it is filled by the async timer and emptied by the bot's
     * remove callback.
     */
    List checkingUuids = Collections.synchronizedList(new ArrayList());

    public AutoclickerCheck()
    {
        super("autoclicker");

        if(!enabled) return;

        alertMessage = Main.prefix + ChatColor.RED + actionName + " " + ChatColor.WHITE + "{player} " + ChatColor.GRAY + "probably used " + ChatColor.RED + checkName + " hack";
        maxCps = config.getInt("hacks.packets." + checkName + ".max-cps", 11);

        // The bot settings are only built when duration-ticks is positive. Otherwise killauraBot
        // stays null and triggerCps stays 0, and the null test in the timer keeps a bot from ever
        // spawning.
        if(config.getInt("hacks.packets." + checkName + ".spawn-killaura-bot.duration-ticks", 0) > 0)
        {
            killauraBot = new BotSettings();
    
            killauraBot.durationTicks =  config.getInt("hacks.packets." + checkName + ".spawn-killaura-bot.duration-ticks", 0);
            killauraBot.height =  config.getFloat("hacks.packets." + checkName + ".spawn-killaura-bot.height", 0F);
            killauraBot.attackTimes =  config.getInt("hacks.packets." + checkName + ".spawn-killaura-bot.attack-times", 0);
            killauraBot.failedCommand =  config.getString("hacks.packets." + checkName + ".spawn-killaura-bot.failed-command",  null);
    
            triggerCps =  config.getInt("hacks.packets." + checkName + ".spawn-killaura-bot.trigger-cps", 7);
        }
    
    
    
        Bukkit.getScheduler().runTaskTimerAsynchronously(Main.instance, () ->
        {
            for(PlayerData playerData : Main.playerDataManager.playerDataMap.values())
            {
                if(PingReader.getInstance().isLegacyTpsServer()) continue;
                if(PingReader.getInstance().hasHighPing(playerData.player)) continue;

                if(!playerData.player.isOnline()) continue;
        
                // The test runs on every pass. At 5-tick intervals and 20 TPS, a player who stays
                // above maxCps for one second adds four violations.
                if(playerData.getAverageCps() >= maxCps)
                {
                    if(!violationMap.containsKey(playerData.getPlayer().getName()))
                        violationMap.put(playerData.getPlayer().getName(), new Violation(playerData.getPlayer().getName(), this));
                    violationMap.get(playerData.getPlayer().getName()).incrementAndCheck();
                }

                // The UUID is added before the bot is spawned, so the next pass, 5 ticks later,
                // skips this player until the callback removes it.
                if(playerData.getAverageCps() >= triggerCps && !checkingUuids.contains(playerData.player.getUniqueId()) && killauraBot != null && killauraBot.durationTicks != 0)
                {
                    checkingUuids.add(playerData.player.getUniqueId());
                    if(Main.debug) System.out.println("Starting autoclicker check...");
                    BotNPC bot = BotNPC.spawn(playerData.player);
                    // The bot is raised by the configured height above its spawn point.
                    bot.setOffset(new Vector(0,killauraBot.height,0));
                    bot.setOnRemove(npc ->
                    {
                        if(Main.debug) System.out.println("finished autoclicker: " + ((BotNPC) npc).hits);
                        // If the bot is hit attack-times or more, failed-command, when set, is run
                        // on the main thread.
                        if(((BotNPC)npc).hits >= killauraBot.attackTimes && killauraBot.failedCommand != null)
                        {
                            Bukkit.getScheduler().runTask(Main.instance, () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), killauraBot.failedCommand.replace("{player}", playerData.player.getName()).replace("{w-prefix}", Main.prefix)));
                        }
                        checkingUuids.remove(playerData.player.getUniqueId());
                    });
                    // The bot is shown only after its offset and remove callback are set.
                    bot.show();
                }
            }
        }, 20, 5);

    }
}
