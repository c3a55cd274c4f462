// Stand-in for the Bukkit API's org.bukkit.configuration.InvalidConfigurationException: a configuration text that
// cannot be parsed.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception
{
    public InvalidConfigurationException()
    {
    }

    public InvalidConfigurationException(String msg)
    {
        super(msg);
    }

    public InvalidConfigurationException(Throwable cause)
    {
        super(cause);
    }

    public InvalidConfigurationException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
