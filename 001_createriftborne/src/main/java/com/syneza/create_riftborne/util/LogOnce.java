/*
 * Logs a warning at most once per key for the life of the process, from any thread. The concurrent
 * set's add returns false for a repeated key, which suppresses the log.
 */
package com.syneza.create_riftborne.util;

import com.syneza.create_riftborne.CreateRiftborne;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class LogOnce {

    private static final Set<String> SEEN = ConcurrentHashMap.newKeySet();

    private LogOnce() {}

    public static void warn(String key, String message, Object... args) {
        if (SEEN.add(key)) {
            CreateRiftborne.LOGGER.warn(message, args);
        }
    }
}
