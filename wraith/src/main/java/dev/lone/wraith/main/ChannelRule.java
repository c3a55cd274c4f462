/*
 * A plugin channel rule whose blocked flag decides, when a player's channel matches it, whether
 * the detection kicks.
 */
package dev.lone.wraith.main;

public class ChannelRule extends PluginChannel
{
    public boolean blocked;

    public ChannelRule(String namespacedKey, String description, boolean blocked)
    {
        super(namespacedKey, description);
        this.blocked = blocked;
    }

    public ChannelRule(String namespacedKey, boolean blocked)
    {
        super(namespacedKey);
        this.blocked = blocked;
    }
}
