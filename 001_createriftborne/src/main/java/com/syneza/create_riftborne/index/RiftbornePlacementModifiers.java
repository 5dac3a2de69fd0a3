/*
 * Registers one placement modifier type, outside_central_island, under create_riftborne, so
 * worldgen data can refer to OutsideCentralIslandFilter by that id.
 */
package com.syneza.create_riftborne.index;

import com.syneza.create_riftborne.worldgen.OutsideCentralIslandFilter;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Worldgen placement predicates. */
public final class RiftbornePlacementModifiers {

    public static final DeferredRegister<PlacementModifierType<?>> TYPES =
            DeferredRegister.create(Registries.PLACEMENT_MODIFIER_TYPE,
                    "create_riftborne");

    /**
     * The supplier returns the existing OutsideCentralIslandFilter.TYPE instead of creating a new
     * type, so the registry stores that same instance.
     */
    public static final DeferredHolder<PlacementModifierType<?>,
            PlacementModifierType<OutsideCentralIslandFilter>>
            OUTSIDE_CENTRAL_ISLAND = TYPES.register("outside_central_island",
            () -> OutsideCentralIslandFilter.TYPE);

    private RiftbornePlacementModifiers() {}

    /**
     * Attaches TYPES to the mod bus; until this runs, the holder is unbound.
     */
    public static void register(IEventBus modEventBus) {
        TYPES.register(modEventBus);
    }
}
