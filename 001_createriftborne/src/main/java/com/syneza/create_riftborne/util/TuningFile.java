/*
 * Reads and writes tuning options as a flat JSON object of key to number in the game's config
 * directory. load applies only the keys present in the file. save writes every option's current
 * value. Any failure is logged as a warning and never thrown.
 */
package com.syneza.create_riftborne.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

public final class TuningFile {

    private static final Logger LOG = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private TuningFile() {}

    /** Applies every {@code key} present in the config dir's {@code fileName}; does nothing if absent. */
    public static void load(String fileName, List<TuningOption> options) {
        try {
            Path path = FMLPaths.CONFIGDIR.get().resolve(fileName);
            if (!Files.exists(path)) return;
            // A non-object root or a non-numeric value throws and lands in the catch. Options
            // already set before the failure keep their new values.
            JsonObject json = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
            for (TuningOption option : options) {
                if (json.has(option.key())) {
                    // Options whose key is missing keep their current value.
                    option.set().accept(json.get(option.key()).getAsDouble());
                }
            }
        } catch (Exception e) {
            LOG.warn("Failed to load {}", fileName, e);
        }
    }

    public static void save(String fileName, List<TuningOption> options) {
        try {
            JsonObject json = new JsonObject();
            for (TuningOption option : options) json.addProperty(option.key(), option.value());
            // Output is pretty-printed and replaces any existing file content.
            Files.writeString(FMLPaths.CONFIGDIR.get().resolve(fileName), GSON.toJson(json));
        } catch (Exception e) {
            LOG.warn("Failed to save {}", fileName, e);
        }
    }
}
