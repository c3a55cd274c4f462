package dev.lone.wraith.main;

import dev.lone.wraith.Main;
import dev.lone.wraith.ViolationLogger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;

/**
 * Starts the modules that nothing else starts: the violation database, the console log filter and
 * the client blocker; and stops them when the plugin is disabled.
 */
public class ModuleLoader
{
    public void load(Main main)
    {
        Main.violationDatabase = ViolationLogger.getInstance(main);
        ((Logger) LogManager.getRootLogger()).addFilter(Main.packetFilter);
        new ClientBlocker(main, Main.config, Main.language).enable();
    }

    public void onDisable()
    {
        ((Logger) LogManager.getRootLogger()).get().removeFilter(Main.packetFilter);
        Main.tabCommandFilter.unregister();
        // The server drops the plugin's handlers when it disables it: a later enable registers them again.
        EventRegistrar.unregisterAll(Main.instance);
    }
}
