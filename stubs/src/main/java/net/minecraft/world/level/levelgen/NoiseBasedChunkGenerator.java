/*
 * Stand-in for Minecraft's NoiseBasedChunkGenerator: makes a dimension's chunks from its data pack files,
 * plainly. The dimension's generator ({"type": "minecraft:noise", "settings", "biome_source"}) names its noise
 * settings (worldgen/noise_settings: sea_level, default_block, default_fluid, noise_router.final_density,
 * surface_rule) and its biome (a fixed biome source, the end's, or the first biome a source lists).
 * Terrain: default_block where the final density is above 0 (the game's and the mods' density function
 * types, noises wired from worldgen/noise; without a readable final density, solid up to 4 below sea level),
 * default_fluid in the air below sea level, air above; the surface rule's stone_depth/block rules repaint the
 * top of the ground (grass and dirt in the overworld). Decoration: the biome's placed features step by step,
 * with the NeoForge biome modifiers (neoforge:add_features) adding theirs, each placed from the chunk's
 * corner with a random seeded from the chunk and the feature. No real noise, caves, aquifers or structures.
 */
package net.minecraft.world.level.levelgen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

import org.jetbrains.annotations.Nullable;

public class NoiseBasedChunkGenerator {
    /** The game's decoration steps, in order (GenerationStep.Decoration). */
    private static final List<String> STEPS = List.of("raw_generation", "lakes", "local_modifications", "underground_structures",
            "surface_structures", "strongholds", "underground_ores", "underground_decoration", "fluid_springs", "vegetal_decoration",
            "top_layer_modification");
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();

    private final int minY, height, seaLevel;
    private final BlockState defaultBlock, defaultFluid;
    private final RandomState randomState;
    /** The surface rule's stone_depth rules: the state for ground whose depth below the surface is at most maxDepth. */
    private final List<Map.Entry<Integer, BlockState>> surface = new ArrayList<>();
    @Nullable private final ResourceLocation biome;
    private final List<List<PlacedFeature>> features = new ArrayList<>();
    /** The states the terrain arrays index. */
    private final List<BlockState> palette = new ArrayList<>(List.of(AIR));

    private NoiseBasedChunkGenerator(ServerLevel level, @Nullable JsonObject generator) {
        this.minY = level.getMinBuildHeight();
        this.height = level.getHeight();
        PackRepository packs = level.getServer().getPackRepository();
        JsonObject settings = new JsonObject();
        if (generator != null && generator.has("settings")) {
            JsonElement s = generator.get("settings");
            if (s.isJsonPrimitive()) s = packs.listJson("worldgen/noise_settings").get(ResourceLocation.parse(s.getAsString()));
            if (s != null) settings = s.getAsJsonObject();
        }
        seaLevel = settings.has("sea_level") ? settings.get("sea_level").getAsInt() : 63;
        defaultBlock = state(settings.get("default_block"), Blocks.STONE.defaultBlockState());
        defaultFluid = state(settings.get("default_fluid"), AIR);
        DensityFunction density;
        try {
            density = DensityFunctions.read(settings.getAsJsonObject("noise_router").get("final_density"), packs.listJson("worldgen/density_function"));
        } catch (RuntimeException e) {
            density = new DensityFunctions.YGradient(seaLevel - 4, seaLevel - 3, 1, -1);
        }
        Map<ResourceLocation, JsonElement> noises = packs.listJson("worldgen/noise");
        long seed = level.getSeed();
        randomState = new RandomState(new NoiseRouter(density.mapAll(new DensityFunction.Visitor() {
            @Override
            public DensityFunction apply(DensityFunction function) {
                return function;
            }

            @Override
            public DensityFunction.NoiseHolder visitNoise(DensityFunction.NoiseHolder noise) {
                if (noise.noise() != null) return noise;
                JsonElement data = noises.get(noise.noiseData());
                int firstOctave = data != null && data.getAsJsonObject().has("firstOctave") ? data.getAsJsonObject().get("firstOctave").getAsInt() : 0;
                // Only firstOctave is read from the noise file; Minecraft's noise parameters also
                // list octave amplitudes, and its RandomState seeds each noise from the world's
                // positional random rather than by mixing the seed with the id's hash.
                return new DensityFunction.NoiseHolder(noise.noiseData(), new NormalNoise(seed ^ noise.noiseData().hashCode() * 0x9E3779B97F4A7C15L, Math.pow(2, firstOctave)));
            }
        })));
        if (settings.has("surface_rule")) readSurface(settings.getAsJsonObject("surface_rule"));
        biome = biomeOf(generator);
        readFeatures(packs);
    }

    /** The generator of the level's dimension, from data/<ns>/dimension/<path>.json. */
    public static NoiseBasedChunkGenerator of(ServerLevel level) {
        JsonElement dimension = level.getServer().getPackRepository().listJson("dimension").get(level.dimension().location());
        JsonObject generator = dimension != null && dimension.getAsJsonObject().has("generator") ? dimension.getAsJsonObject().getAsJsonObject("generator") : null;
        return new NoiseBasedChunkGenerator(level, generator);
    }

    public RandomState randomState() {
        return randomState;
    }

    public int getSeaLevel() {
        return seaLevel;
    }

    /** The chunk's terrain, as palette indices by (y - minY) * 256 + z * 16 + x. */
    public byte[] fill(ChunkPos pos) {
        byte[] out = new byte[height * 256];
        DensityFunction density = randomState.router().finalDensity();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int bx = pos.getMinBlockX() + x, bz = pos.getMinBlockZ() + z;
                int depth = 0;
                for (int y = minY + height - 1; y >= minY; y--) {
                    BlockState state;
                    // The final density is sampled at every block; Minecraft evaluates it on noise
                    // cells and interpolates between them, so shapes differ even with the same
                    // functions.
                    if (density.compute(new Point(bx, y, bz)) > 0) {
                        depth++;
                        state = defaultBlock;
                        for (Map.Entry<Integer, BlockState> rule : surface) {
                            if (depth <= rule.getKey()) {
                                state = rule.getValue();
                                break;
                            }
                        }
                    } else {
                        depth = 0;
                        state = y < seaLevel ? defaultFluid : AIR;
                    }
                    out[(y - minY) * 256 + z * 16 + x] = index(state);
                }
            }
        }
        return out;
    }

    public BlockState state(byte[] terrain, int x, int y, int z) {
        if (y < minY || y >= minY + height) return AIR;
        return palette.get(terrain[(y - minY) * 256 + (z & 15) * 16 + (x & 15)]);
    }

    /** Places the biome's features (and the biome modifiers') in the chunk, step by step. */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkPos chunk) {
        BlockPos origin = new BlockPos(chunk.getMinBlockX(), level.getMinBuildHeight(), chunk.getMinBlockZ());
        for (int step = 0; step < features.size(); step++) {
            List<PlacedFeature> list = features.get(step);
            for (int i = 0; i < list.size(); i++) {
                // This seed mix belongs to the stub; Minecraft seeds each feature from
                // WorldgenRandom's decoration seed for the chunk and feature seed for the index
                // and step, so placements differ from the game's.
                RandomSource random = RandomSource.create(level.getSeed() ^ chunk.toLong() * 341873128712L + step * 10_000L + i);
                list.get(i).place(level, random, origin);
            }
        }
    }

    private byte index(BlockState state) {
        int i = palette.indexOf(state);
        if (i < 0) {
            palette.add(state);
            i = palette.size() - 1;
        }
        return (byte) i;
    }

    private static BlockState state(@Nullable JsonElement json, BlockState fallback) {
        return json == null ? fallback : BlockState.CODEC.parse(JsonOps.INSTANCE, json).result().orElse(fallback);
    }

    /** Keeps the sequence's condition(stone_depth floor) -> block rules, and a last bare block rule for any depth. */
    private void readSurface(JsonObject rule) {
        String type = rule.get("type").getAsString().replace("minecraft:", "");
        if (type.equals("sequence")) {
            for (JsonElement e : rule.getAsJsonArray("sequence")) readSurface(e.getAsJsonObject());
        } else if (type.equals("block")) {
            surface.add(Map.entry(Integer.MAX_VALUE, state(rule.get("result_state"), defaultBlock)));
        } else if (type.equals("condition")) {
            JsonObject test = rule.getAsJsonObject("if_true"), then = rule.getAsJsonObject("then_run");
            boolean floor = test.has("surface_type") && test.get("surface_type").getAsString().equals("floor");
            // The depth limit is 1 + offset, as in Minecraft's stone_depth test, but
            // add_surface_depth and secondary_depth_range are not added, so offset 0 repaints only
            // the top solid block of each run.
            if (test.get("type").getAsString().replace("minecraft:", "").equals("stone_depth") && floor
                    && then.get("type").getAsString().replace("minecraft:", "").equals("block"))
                surface.add(Map.entry(1 + test.get("offset").getAsInt(), state(then.get("result_state"), defaultBlock)));
        }
    }

    @Nullable
    private static ResourceLocation biomeOf(@Nullable JsonObject generator) {
        if (generator == null || !generator.has("biome_source")) return null;
        JsonObject source = generator.getAsJsonObject("biome_source");
        if (source.has("biome")) return ResourceLocation.parse(source.get("biome").getAsString());
        if (source.get("type").getAsString().equals("minecraft:the_end")) return ResourceLocation.withDefaultNamespace("the_end");
        if (source.has("biomes") && source.get("biomes").isJsonArray() && !source.getAsJsonArray("biomes").isEmpty()) {
            JsonElement first = source.getAsJsonArray("biomes").get(0);
            return ResourceLocation.parse((first.isJsonObject() ? first.getAsJsonObject().get("biome") : first).getAsString());
        }
        // A source with no biome, not of the end type and without a non-empty biomes list, such as
        // a multi_noise preset, gives null, and then no features are placed.
        return null;
    }

    private void readFeatures(PackRepository packs) {
        for (int i = 0; i < STEPS.size(); i++) features.add(new ArrayList<>());
        if (biome == null) return;
        List<Set<ResourceLocation>> ids = new ArrayList<>();
        for (int i = 0; i < STEPS.size(); i++) ids.add(new LinkedHashSet<>());
        JsonElement biomeJson = packs.listJson("worldgen/biome").get(biome);
        if (biomeJson != null && biomeJson.getAsJsonObject().has("features")) {
            com.google.gson.JsonArray steps = biomeJson.getAsJsonObject().getAsJsonArray("features");
            for (int i = 0; i < steps.size() && i < STEPS.size(); i++) ids.get(i).addAll(holders(steps.get(i), "placed_feature", packs));
        }
        for (JsonElement modifier : packs.listJson("neoforge/biome_modifier").values()) {
            JsonObject m = modifier.getAsJsonObject();
            // Only neoforge:add_features modifiers are applied; NeoForge's other modifier types,
            // such as remove_features or add_spawns, are ignored.
            if (!m.get("type").getAsString().equals("neoforge:add_features") || !holders(m.get("biomes"), "biome", packs).contains(biome)) continue;
            int step = STEPS.indexOf(m.get("step").getAsString().replace("minecraft:", ""));
            if (step >= 0) ids.get(step).addAll(holders(m.get("features"), "placed_feature", packs));
        }
        Map<ResourceLocation, JsonElement> placed = packs.listJson("worldgen/placed_feature");
        Map<ResourceLocation, JsonElement> configured = packs.listJson("worldgen/configured_feature");
        for (int i = 0; i < STEPS.size(); i++) {
            for (ResourceLocation id : ids.get(i)) {
                try {
                    JsonElement json = placed.get(id);
                    if (json == null) throw new IllegalArgumentException("no such placed feature");
                    features.get(i).add(PlacedFeature.read(json, configured));
                } catch (RuntimeException e) {
                    // A missing or unreadable placed feature is logged and skipped, where
                    // Minecraft fails to load a biome that names it.
                    LogUtils.getLogger().warn("Skipping placed feature {} of biome {}: {}", id, biome, e.getMessage());
                }
            }
        }
    }

    /** A holder set of worldgen/<registry>: an id, a "#tag" (tags/worldgen/<registry>, nested tags included) or a list of either. */
    private static Set<ResourceLocation> holders(JsonElement json, String registry, PackRepository packs) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        if (json.isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray()) out.addAll(holders(e, registry, packs));
        } else if (json.getAsString().startsWith("#")) {
            JsonElement tag = packs.listJson("tags/worldgen/" + registry).get(ResourceLocation.parse(json.getAsString().substring(1)));
            if (tag != null) for (JsonElement e : tag.getAsJsonObject().getAsJsonArray("values"))
                out.addAll(holders(e.isJsonObject() ? e.getAsJsonObject().get("id") : e, registry, packs));
        } else {
            out.add(ResourceLocation.parse(json.getAsString()));
        }
        return out;
    }

    private record Point(int blockX, int blockY, int blockZ) implements DensityFunction.FunctionContext {
    }
}
