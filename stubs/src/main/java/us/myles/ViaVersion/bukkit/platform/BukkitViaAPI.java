// Stand-in for the legacy ViaVersion API's us.myles.ViaVersion.bukkit.platform.BukkitViaAPI: the server's
// players' client versions. On the stand-in server every client speaks the server's own 1.19 protocol (759)
// unless setPlayerVersion says otherwise (stand-in only: a client of another version joining).
package us.myles.ViaVersion.bukkit.platform;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

import us.myles.ViaVersion.api.ViaAPI;

public class BukkitViaAPI implements ViaAPI<Player>
{
    public static final int SERVER_PROTOCOL = 759;
    private final Map<UUID, Integer> versions = new ConcurrentHashMap<>();

    @Override
    public int getPlayerVersion(UUID uuid)
    {
        return versions.getOrDefault(uuid, SERVER_PROTOCOL);
    }

    public void setPlayerVersion(UUID uuid, int protocolVersion)
    {
        versions.put(uuid, protocolVersion);
    }
}
