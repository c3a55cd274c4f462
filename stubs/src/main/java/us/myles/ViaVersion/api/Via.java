// Stand-in for the legacy ViaVersion API's us.myles.ViaVersion.api.Via: the static way in to the running
// ViaVersion; here its per-player API.
package us.myles.ViaVersion.api;

import us.myles.ViaVersion.bukkit.platform.BukkitViaAPI;

public class Via
{
    private static final ViaAPI api = new BukkitViaAPI();

    public static ViaAPI getAPI()
    {
        return api;
    }
}
