/* Stand-in for Minecraft's ConfiguredFeature: a feature with its configuration, read from worldgen/configured_feature JSON ({"type", "config"}). */
package net.minecraft.world.level.levelgen.feature;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public record ConfiguredFeature<FC extends FeatureConfiguration, F extends Feature<FC>>(F feature, FC config) {
    /** Decodes the configuration with the registered feature's own codec. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ConfiguredFeature<?, ?> read(JsonElement json) {
        JsonObject o = json.getAsJsonObject();
        ResourceLocation type = ResourceLocation.parse(o.get("type").getAsString());
        Feature feature = BuiltInRegistries.FEATURE.get(type);
        if (feature == null) throw new IllegalArgumentException("Unknown feature " + type);
        // A missing "config" reads as empty here; Minecraft's codec requires the field.
        JsonElement config = o.has("config") ? o.get("config") : new JsonObject();
        return new ConfiguredFeature(feature, (FeatureConfiguration) feature.configCodec().parse(JsonOps.INSTANCE, config).getOrThrow());
    }

    /**
     * Unlike Minecraft's, this takes no chunk generator.
     */
    public boolean place(WorldGenLevel level, RandomSource random, BlockPos origin) {
        return feature.place(config, level, random, origin);
    }
}
