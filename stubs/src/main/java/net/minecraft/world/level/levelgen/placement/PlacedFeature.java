/*
 * Stand-in for Minecraft's PlacedFeature: a configured feature with its placement modifiers, read from
 * worldgen/placed_feature JSON ({"feature": id or inline, "placement": [...]}). The modifiers turn the chunk's
 * origin into the positions the feature is placed at, one after the other. The game's own modifiers kept
 * here: count (a number or a constant/uniform provider), in_square, height_range (uniform or constant, with
 * absolute/above_bottom/below_top anchors; other height shapes are taken as uniform), biome (a placed
 * feature only runs in biomes that list it), rarity_filter and heightmap. Other types are looked up among
 * the registered placement modifier types (the mods') and decoded with their codecs.
 */
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public record PlacedFeature(ConfiguredFeature<?, ?> feature, List<PlacementModifier> placement) {
    /** Reads a placed feature; {@code configured} are the pack's configured features by id. */
    public static PlacedFeature read(JsonElement json, Map<ResourceLocation, JsonElement> configured) {
        JsonObject o = json.getAsJsonObject();
        JsonElement feature = o.get("feature");
        if (feature.isJsonPrimitive()) {
            ResourceLocation id = ResourceLocation.parse(feature.getAsString());
            feature = configured.get(id);
            if (feature == null) throw new IllegalArgumentException("Unknown configured feature " + id);
        }
        List<PlacementModifier> placement = new ArrayList<>();
        if (o.has("placement")) for (JsonElement m : o.getAsJsonArray("placement")) placement.add(modifier(m.getAsJsonObject()));
        return new PlacedFeature(ConfiguredFeature.read(feature), placement);
    }

    /** Places the feature at every position the modifiers make of {@code origin}; true when it placed anywhere. */
    public boolean place(WorldGenLevel level, RandomSource random, BlockPos origin) {
        PlacementContext context = new PlacementContext(level);
        Stream<BlockPos> positions = Stream.of(origin);
        for (PlacementModifier modifier : placement) positions = positions.flatMap(pos -> modifier.getPositions(context, random, pos));
        boolean placed = false;
        for (BlockPos pos : positions.toList()) placed |= feature.place(level, random, pos);
        return placed;
    }

    private static PlacementModifier modifier(JsonObject m) {
        ResourceLocation type = ResourceLocation.parse(m.get("type").getAsString());
        if (type.getNamespace().equals("minecraft")) {
            switch (type.getPath()) {
                case "count": return of((c, r, p) -> Stream.generate(() -> p).limit(intValue(m.get("count"), r)));
                case "in_square": return of((c, r, p) -> Stream.of(p.offset(r.nextInt(16), 0, r.nextInt(16))));
                case "biome": return of((c, r, p) -> Stream.of(p));
                case "rarity_filter": return of((c, r, p) -> r.nextFloat() < 1f / m.get("chance").getAsInt() ? Stream.of(p) : Stream.empty());
                case "heightmap": {
                    Heightmap.Types heightmap = Heightmap.Types.valueOf(m.get("heightmap").getAsString().replace("_WG", ""));
                    return of((c, r, p) -> Stream.of(new BlockPos(p.getX(), c.getHeight(heightmap, p.getX(), p.getZ()), p.getZ())));
                }
                case "height_range": return of((c, r, p) -> Stream.of(new BlockPos(p.getX(), height(m.get("height"), c, r), p.getZ())));
                default: break;
            }
        }
        MapCodec<? extends PlacementModifier> codec = codecOf(BuiltInRegistries.PLACEMENT_MODIFIER_TYPE.get(type), type);
        return codec.codec().parse(JsonOps.INSTANCE, m).getOrThrow();
    }

    private static MapCodec<? extends PlacementModifier> codecOf(PlacementModifierType<?> type, ResourceLocation id) {
        if (type == null) throw new IllegalArgumentException("Unknown placement modifier " + id);
        return type.codec();
    }

    /** An int provider: a number, or {"type": constant, "value"} or {"type": uniform (or any other), "min_inclusive", "max_inclusive"}. */
    private static int intValue(JsonElement json, RandomSource random) {
        if (json.isJsonPrimitive()) return json.getAsInt();
        JsonObject o = json.getAsJsonObject();
        if (o.has("value")) return o.get("value").getAsInt();
        int min = o.get("min_inclusive").getAsInt(), max = o.get("max_inclusive").getAsInt();
        return min + random.nextInt(max - min + 1);
    }

    /** A height provider: an anchor, {"type": constant, "value": anchor}, or one with min_inclusive and max_inclusive anchors. */
    private static int height(JsonElement json, PlacementContext context, RandomSource random) {
        JsonObject o = json.getAsJsonObject();
        if (o.has("value")) return anchor(o.getAsJsonObject("value"), context);
        if (!o.has("min_inclusive")) return anchor(o, context);
        int min = anchor(o.getAsJsonObject("min_inclusive"), context), max = anchor(o.getAsJsonObject("max_inclusive"), context);
        return max < min ? min : min + random.nextInt(max - min + 1);
    }

    private static int anchor(JsonObject o, PlacementContext context) {
        if (o.has("above_bottom")) return context.getMinBuildHeight() + o.get("above_bottom").getAsInt();
        if (o.has("below_top")) return context.getLevel().getMaxBuildHeight() - 1 - o.get("below_top").getAsInt();
        return o.get("absolute").getAsInt();
    }

    private static PlacementModifier of(Positions positions) {
        return new PlacementModifier() {
            @Override
            public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
                return positions.get(context, random, pos);
            }

            @Override
            public PlacementModifierType<?> type() {
                return () -> MapCodec.unit(this);
            }
        };
    }

    private interface Positions {
        Stream<BlockPos> get(PlacementContext context, RandomSource random, BlockPos pos);
    }
}
