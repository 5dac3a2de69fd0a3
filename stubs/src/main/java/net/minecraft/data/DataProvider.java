/* Stand-in for Minecraft's DataProvider: a data generator step that writes files; JSON is written stable (keys sorted, "type" and "parent" first). */
package net.minecraft.data;

import com.google.common.hash.Hashing;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface DataProvider {
    /** Keys in the order the game writes them: "type" and "parent" first, then the rest by name. */
    Comparator<String> KEY_COMPARATOR = Comparator.<String>comparingInt(key -> {
        int fixed = List.of("type", "parent").indexOf(key);
        return fixed < 0 ? Integer.MAX_VALUE : fixed;
    }).thenComparing(Comparator.naturalOrder());

    CompletableFuture<?> run(CachedOutput output);

    String getName();

    /** Writes the JSON pretty-printed, object keys in {@link #KEY_COMPARATOR} order, so the same data gives the same bytes. */
    static CompletableFuture<?> saveStable(CachedOutput output, JsonElement json, Path path) {
        return CompletableFuture.runAsync(() -> {
            byte[] data = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(sorted(json))
                    .getBytes(StandardCharsets.UTF_8);
            try {
                output.writeIfNeeded(path, data, Hashing.sha1().hashBytes(data));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    private static JsonElement sorted(JsonElement json) {
        if (json instanceof JsonObject object) {
            JsonObject out = new JsonObject();
            object.keySet().stream().sorted(KEY_COMPARATOR).forEach(key -> out.add(key, sorted(object.get(key))));
            return out;
        }
        if (json instanceof JsonArray array) {
            JsonArray out = new JsonArray();
            array.forEach(element -> out.add(sorted(element)));
            return out;
        }
        return json;
    }
}
