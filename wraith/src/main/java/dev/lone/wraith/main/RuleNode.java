package dev.lone.wraith.main;

import java.util.Map;

/**
 * The setting of one Lunar mod: whether it may be enabled, and its property values.
 */
public class RuleNode
{
    private final boolean enabled;
    private final Map<String, String> properties;

    public RuleNode(boolean enabled, Map<String, String> properties)
    {
        this.enabled = enabled;
        this.properties = properties;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public Map<String, String> getProperties()
    {
        return properties;
    }
}
