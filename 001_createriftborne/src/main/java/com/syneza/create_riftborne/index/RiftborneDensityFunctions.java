/*
 * Registers two custom density function types, a central island and shattered pillars, under the
 * create_riftborne namespace. Worldgen data can then name them by id. Each entry registers a codec
 * rather than a function instance, and calling register with the mod event bus makes the codecs
 * resolvable.
 */
package com.syneza.create_riftborne.index;

import com.syneza.create_riftborne.worldgen.RiftCentralIsland;
import com.syneza.create_riftborne.worldgen.RiftShatteredPillars;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the mod's custom density function types.
 */
public final class RiftborneDensityFunctions {

    public static final DeferredRegister<MapCodec<? extends DensityFunction>> TYPES =
            DeferredRegister.create(Registries.DENSITY_FUNCTION_TYPE, "create_riftborne");

    /**
     * Each supplier returns the class's static CODEC. The registered value is what decodes a
     * density function from data, so its id becomes the type name used in worldgen JSON.
     */
    public static final DeferredHolder<MapCodec<? extends DensityFunction>, MapCodec<RiftCentralIsland>>
            CENTRAL_ISLAND = TYPES.register("central_island", () -> RiftCentralIsland.CODEC);

    public static final DeferredHolder<MapCodec<? extends DensityFunction>, MapCodec<RiftShatteredPillars>>
            SHATTERED_PILLARS = TYPES.register("shattered_pillars", () -> RiftShatteredPillars.CODEC);

    private RiftborneDensityFunctions() {}

    public static void register(IEventBus modEventBus) {
        TYPES.register(modEventBus);
    }
}
