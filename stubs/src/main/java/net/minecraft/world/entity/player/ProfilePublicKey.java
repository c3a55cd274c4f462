// Stand-in for the server's net.minecraft.world.entity.player.ProfilePublicKey: the key a player's
// client signs chat with (the stand-in keeps no key data).
package net.minecraft.world.entity.player;

public class ProfilePublicKey
{
}
