/* Stand-in for Minecraft's ServerAdvancementManager: the advancements the data packs define (data/<ns>/advancement/**.json), by id. */
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    /** Reads each advancement's parent, criterion names and, from its display, the title announced in chat and the frame. */
    public void apply(Map<ResourceLocation, JsonElement> files) {
        advancements.clear();
        files.forEach((id, json) -> {
            JsonObject o = json.getAsJsonObject();
            Optional<ResourceLocation> parent = o.has("parent") ? Optional.of(ResourceLocation.parse(o.get("parent").getAsString())) : Optional.empty();
            java.util.Set<String> criteria = o.has("criteria") ? java.util.Set.copyOf(o.getAsJsonObject("criteria").keySet()) : java.util.Set.of();
            JsonObject display = o.has("display") ? o.getAsJsonObject("display") : null;
            // A title given by "translate" yields the bare key here, where Minecraft announces the
            // translated title; a title that is neither a string nor an object with "text" or
            // "translate" makes this stub fail.
            Optional<String> title = display == null || display.has("announce_to_chat") && !display.get("announce_to_chat").getAsBoolean() ? Optional.empty()
                    : Optional.of(display.get("title").isJsonPrimitive() ? display.get("title").getAsString()
                    : display.getAsJsonObject("title").has("text") ? display.getAsJsonObject("title").get("text").getAsString() : display.getAsJsonObject("title").get("translate").getAsString());
            String frame = display != null && display.has("frame") ? display.get("frame").getAsString() : "task";
            advancements.put(id, new AdvancementHolder(id, new Advancement(parent, criteria, title, frame)));
        });
    }

    @Nullable
    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }
}
