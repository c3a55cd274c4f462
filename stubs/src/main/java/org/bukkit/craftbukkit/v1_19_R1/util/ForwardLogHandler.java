// Stand-in for CraftBukkit's org.bukkit.craftbukkit.v1_19_R1.util.ForwardLogHandler: hands java.util.logging records
// (the server's and the plugins' loggers) to log4j, so log4j's layout and filters apply to them.
package org.bukkit.craftbukkit.v1_19_R1.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ForwardLogHandler extends ConsoleHandler {
    private final Map<String, Logger> cachedLoggers = new ConcurrentHashMap<>();

    private Logger getLogger(String name) {
        return cachedLoggers.computeIfAbsent(name, LogManager::getLogger);
    }

    @Override
    public void publish(LogRecord record) {
        Logger logger = getLogger(String.valueOf(record.getLoggerName()));
        Throwable exception = record.getThrown();
        Level level = record.getLevel();
        String message = getFormatter().formatMessage(record);
        if (level == Level.SEVERE)
            logger.error(message, exception);
        else if (level == Level.WARNING)
            logger.warn(message, exception);
        else if (level == Level.INFO)
            logger.info(message, exception);
        else if (level == Level.CONFIG)
            logger.debug(message, exception);
        else
            logger.trace(message, exception);
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() throws SecurityException {
    }

    /** Makes every java.util.logging record go to log4j (replaces the root logger's handlers). */
    public static void install() {
        // CraftBukkit's ForwardLogHandler has no install method; this static setup exists only in
        // this stub.
        java.util.logging.Logger global = java.util.logging.Logger.getLogger("");
        global.setUseParentHandlers(false);
        for (Handler handler : global.getHandlers()) {
            if (handler instanceof ForwardLogHandler)
                return;
            global.removeHandler(handler);
        }
        global.addHandler(new ForwardLogHandler());
    }
}
