package dev.lone.wraith.main;

import java.util.UUID;

/**
 * An account plugin's view of a player's account, shown as "Account: <status>" (e.g. PREMIUM) in
 * the client-check alerts. ClientBlocker.fastLogin stays null while no such plugin is hooked.
 */
public interface FastLoginHook
{
    Object getStatus(UUID uuid);
}
