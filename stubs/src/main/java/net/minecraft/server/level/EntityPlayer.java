// Stand-in for the server's net.minecraft.server.level.EntityPlayer (1.19 R1 names): the view that
// CraftPlayer.getHandle() gives. b is the player's connection; b_() is isSwimming.
package net.minecraft.server.level;

import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.entity.player.EntityHuman;

public class EntityPlayer extends EntityHuman
{
    public PlayerConnection b;
    private final org.bukkit.entity.Player player;

    public EntityPlayer(org.bukkit.entity.Player player)
    {
        super(player);
        this.player = player;
        this.b = new PlayerConnection(player);
    }

    public boolean b_()
    {
        return player.isSwimming();
    }
}
