// Stand-in for the server's net.minecraft.world.entity.player.EntityHuman: a player entity view,
// holding the player's profile public key (one key object per player).
package net.minecraft.world.entity.player;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;

public class EntityHuman extends Entity
{
    private static final Map<UUID, ProfilePublicKey> KEYS = new ConcurrentHashMap<>();

    private ProfilePublicKey profilePublicKey;

    public EntityHuman(org.bukkit.entity.Player player)
    {
        super(player);
        this.profilePublicKey = KEYS.computeIfAbsent(player.getUniqueId(), id -> new ProfilePublicKey());
    }
}
