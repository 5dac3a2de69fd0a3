/*
 * Stand-in for Minecraft's TagLoader: at server start binds the tags of the data packs,
 * data/<namespace>/tags/{block,item,fluid,entity_type}/<path>.json, to the registries, following "#" references to
 * other tags; optional entries ({"id", "required": false}) and unknown ids are skipped.
 */
package net.minecraft.tags;

import com.google.gson.JsonElement;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.PackRepository;

public final class TagLoader {
    private TagLoader() {
    }

    public static void loadAll(PackRepository packs) {
        load(packs, "block", BuiltInRegistries.BLOCK);
        load(packs, "item", BuiltInRegistries.ITEM);
        load(packs, "fluid", BuiltInRegistries.FLUID);
        load(packs, "entity_type", BuiltInRegistries.ENTITY_TYPE);
    }

    private static <T> void load(PackRepository packs, String folder, Registry<T> registry) {
        Map<ResourceLocation, JsonElement> files = packs.listJson("tags/" + folder);
        for (ResourceLocation id : files.keySet())
            registry.bindTag(TagKey.create(registry.key(), id), resolve(id, files, registry, new HashSet<>()));
    }

    private static <T> Set<T> resolve(ResourceLocation id, Map<ResourceLocation, JsonElement> files, Registry<T> registry, Set<ResourceLocation> seen) {
        Set<T> out = new LinkedHashSet<>();
        JsonElement file = files.get(id);
        if (file == null || !seen.add(id)) return out;
        for (JsonElement v : file.getAsJsonObject().getAsJsonArray("values")) {
            String ref = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
            // An unknown id or tag is skipped even when required; Minecraft refuses to load a tag
            // with missing required entries and logs them.
            if (ref.startsWith("#")) out.addAll(resolve(ResourceLocation.parse(ref.substring(1)), files, registry, seen));
            else {
                T value = registry.get(ResourceLocation.parse(ref));
                if (value != null) out.add(value);
            }
        }
        return out;
    }
}
