// Stand-in for ProtocolLib's com.comphenix.protocol.wrappers.EnumWrappers: the enums ProtocolLib puts in place
// of the game's own packet enums.
package com.comphenix.protocol.wrappers;

public class EnumWrappers
{
    public enum PlayerInfoAction
    {
        ADD_PLAYER, REMOVE_PLAYER
    }

    public enum NativeGameMode
    {
        NOT_SET, SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
    }

    public enum ItemSlot
    {
        MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
    }

    public enum EntityUseAction
    {
        INTERACT, ATTACK, INTERACT_AT
    }
}
