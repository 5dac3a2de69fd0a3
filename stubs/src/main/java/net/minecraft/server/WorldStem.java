/* Stand-in for Minecraft's WorldStem: what a world starts from; here its dimensions (the three of the game and those the data packs add) with their heights. */
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public record WorldStem(Map<ResourceKey<Level>, DimensionType> dimensions) {
    public static WorldStem load(PackRepository packs) {
        Map<ResourceLocation, DimensionType> types = new LinkedHashMap<>();
        types.put(ResourceLocation.withDefaultNamespace("overworld"), new DimensionType(-64, 384));
        types.put(ResourceLocation.withDefaultNamespace("the_nether"), new DimensionType(0, 256, 128, true));
        types.put(ResourceLocation.withDefaultNamespace("the_end"), new DimensionType(0, 256));
        packs.listJson("dimension_type").forEach((id, json) -> {
            JsonObject o = json.getAsJsonObject();
            // Only min_y and height are read here, so logical_height and the other fields are
            // ignored, and unlike Minecraft nothing checks that both are multiples of 16.
            types.put(id, new DimensionType(o.get("min_y").getAsInt(), o.get("height").getAsInt()));
        });
        Map<ResourceKey<Level>, DimensionType> dimensions = new LinkedHashMap<>();
        dimensions.put(Level.OVERWORLD, types.get(ResourceLocation.withDefaultNamespace("overworld")));
        dimensions.put(Level.NETHER, types.get(ResourceLocation.withDefaultNamespace("the_nether")));
        dimensions.put(Level.END, types.get(ResourceLocation.withDefaultNamespace("the_end")));
        for (Map.Entry<ResourceLocation, JsonElement> e : packs.listJson("dimension").entrySet()) {
            // The type must be an id string here, while Minecraft also accepts a dimension type
            // written inline.
            ResourceLocation type = ResourceLocation.parse(e.getValue().getAsJsonObject().get("type").getAsString());
            if (!types.containsKey(type)) throw new IllegalStateException("Dimension " + e.getKey() + " names an unknown type " + type);
            dimensions.put(ResourceKey.create(Registries.DIMENSION, e.getKey()), types.get(type));
        }
        return new WorldStem(dimensions);
    }
}
