/*
 * Holds one console preference, the sort mode name, in a static field mirrored to a small JSON
 * file in the config directory. setSortMode writes the file only when the value really changes,
 * while load reads the file back without writing.
 */
package com.syneza.create_riftborne.content.rift_engine.console;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Persisted console UI preference: the anchor sort mode. Backed by
 * {@code config/create_riftborne_console_prefs.json}.
 */
public final class ConsolePrefs {

    private static final Logger LOG = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Sort-mode name, or empty if never chosen. */
    private static String sortMode = "";

    private ConsolePrefs() {
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("create_riftborne_console_prefs.json");
    }

    public static String sortMode() {
        return sortMode;
    }

    /** Records + persists the chosen sort mode (no-op when unchanged). */
    public static void setSortMode(String mode) {
        // Null is stored as the empty string, so passing null when nothing was chosen yet is a
        // no-op and writes nothing.
        String m = mode == null ? "" : mode;
        if (!m.equals(sortMode)) {
            sortMode = m;
            save();
        }
    }

    /** Reads the saved preferences, if any. */
    public static void load() {
        try {
            Path p = file();
            if (!Files.exists(p)) return;
            JsonObject o = JsonParser.parseString(Files.readString(p)).getAsJsonObject();
            // Sets the field directly rather than through setSortMode, so loading never rewrites
            // the file. A missing key keeps the current value, and a value that cannot be read as
            // a string throws and is caught below.
            if (o.has("sortMode")) sortMode = o.get("sortMode").getAsString();
        } catch (Exception ex) {
            LOG.warn("Failed to load console prefs", ex);
        }
    }

    /** Persists all preferences (pretty-printed). */
    public static void save() {
        try {
            JsonObject o = new JsonObject();
            o.addProperty("sortMode", sortMode);
            Files.writeString(file(), GSON.toJson(o));
        } catch (Exception ex) {
            LOG.warn("Failed to save console prefs", ex);
        }
    }
}
