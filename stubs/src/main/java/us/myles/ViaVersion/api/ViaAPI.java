// Stand-in for the legacy ViaVersion API's us.myles.ViaVersion.api.ViaAPI: what ViaVersion knows of each player.
package us.myles.ViaVersion.api;

import java.util.UUID;

public interface ViaAPI<T>
{
    /** The protocol version number of the player's client (340 = 1.12.2, 759 = 1.19). */
    int getPlayerVersion(UUID uuid);
}
