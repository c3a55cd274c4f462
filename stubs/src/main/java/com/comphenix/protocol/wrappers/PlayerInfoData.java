// Stand-in for ProtocolLib's com.comphenix.protocol.wrappers.PlayerInfoData: one tab-list entry of a
// PLAYER_INFO packet.
package com.comphenix.protocol.wrappers;

public class PlayerInfoData
{
    private final WrappedGameProfile profile;
    private final int latency;
    private final EnumWrappers.NativeGameMode gameMode;
    private final WrappedChatComponent displayName;

    public PlayerInfoData(WrappedGameProfile profile, int latency, EnumWrappers.NativeGameMode gameMode, WrappedChatComponent displayName)
    {
        this.profile = profile;
        this.latency = latency;
        this.gameMode = gameMode;
        this.displayName = displayName;
    }

    public WrappedGameProfile getProfile()
    {
        return profile;
    }

    public int getLatency()
    {
        return latency;
    }

    public EnumWrappers.NativeGameMode getGameMode()
    {
        return gameMode;
    }

    public WrappedChatComponent getDisplayName()
    {
        return displayName;
    }

    @Override
    public String toString()
    {
        return "PlayerInfoData[profile=" + profile + ", latency=" + latency + ", gameMode=" + gameMode + ", displayName=" + displayName + "]";
    }
}
