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

    /** Reads each advancement's parent and criterion names. */
    public void apply(Map<ResourceLocation, JsonElement> files) {
        advancements.clear();
        files.forEach((id, json) -> {
            JsonObject o = json.getAsJsonObject();
            Optional<ResourceLocation> parent = o.has("parent") ? Optional.of(ResourceLocation.parse(o.get("parent").getAsString())) : Optional.empty();
            java.util.Set<String> criteria = o.has("criteria") ? java.util.Set.copyOf(o.getAsJsonObject("criteria").keySet()) : java.util.Set.of();
            advancements.put(id, new AdvancementHolder(id, new Advancement(parent, criteria)));
        });
    }

    @Nullable
    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }
}
