// Stand-in for the game server's API (not the real server): a named logger over java.util.logging.
package com.hypixel.hytale.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class HytaleLogger {
    private final Logger logger;

    private HytaleLogger(String name) {
        this.logger = Logger.getLogger(name);
    }

    public static HytaleLogger get(String name) {
        return new HytaleLogger(name);
    }

    public Api at(Level level) {
        return message -> logger.log(level, message);
    }

    @FunctionalInterface
    public interface Api {
        void log(String message);
    }
}
