/*
 * Declares the mod's custom world-generation features and one custom placement modifier type, each
 * bound lazily to a deferred register. The holders stay empty until register attaches both
 * registers to the mod event bus and the registry event fires. After that, other code can resolve
 * them by holder or by their registry names.
 */
package com.syneza.create_riftborne.index;

import com.syneza.create_riftborne.worldgen.NoctiteOverworldCountPlacement;
import com.syneza.create_riftborne.worldgen.NoctitePatchFeature;
import com.syneza.create_riftborne.worldgen.RiftCrystalFeature;
import com.syneza.create_riftborne.worldgen.RiftPillarDressingFeature;
import com.syneza.create_riftborne.worldgen.RiftSlurryFallFeature;
import com.syneza.create_riftborne.worldgen.RiftSpikeFeature;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RiftborneFeatures {

    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "create_riftborne");

    public static final DeferredRegister<PlacementModifierType<?>> PLACEMENT_TYPES =
            DeferredRegister.create(Registries.PLACEMENT_MODIFIER_TYPE, "create_riftborne");

    public static final DeferredHolder<Feature<?>, NoctitePatchFeature> NOCTITE_PATCH =
            FEATURES.register("noctite_patch", NoctitePatchFeature::new);

    public static final DeferredHolder<Feature<?>, RiftPillarDressingFeature> RIFT_PILLAR_DRESSING =
            FEATURES.register("rift_pillar_dressing", RiftPillarDressingFeature::new);

    public static final DeferredHolder<Feature<?>, RiftCrystalFeature> RIFT_CRYSTALS =
            FEATURES.register("rift_crystals", RiftCrystalFeature::new);

    public static final DeferredHolder<Feature<?>, RiftSpikeFeature> RIFT_SPIKES =
            FEATURES.register("rift_spikes", RiftSpikeFeature::new);

    public static final DeferredHolder<Feature<?>, RiftSlurryFallFeature> RIFT_SLURRY_FALL =
            FEATURES.register("rift_slurry_fall", RiftSlurryFallFeature::new);

    /**
     * PlacementModifierType has a single method that returns a codec, so the inner lambda is the
     * type itself and the outer one is the supplier the register calls later. Every instance of
     * this type is therefore serialized through NoctiteOverworldCountPlacement.CODEC.
     */
    public static final DeferredHolder<PlacementModifierType<?>, PlacementModifierType<NoctiteOverworldCountPlacement>> NOCTITE_OVERWORLD_COUNT =
            PLACEMENT_TYPES.register("noctite_overworld_count", () -> () -> NoctiteOverworldCountPlacement.CODEC);

    private RiftborneFeatures() {
    }

    /**
     * Call this once, during mod construction, with the mod event bus. If a register is left
     * unattached, its holders are never filled, and reading them throws.
     */
    public static void register(IEventBus bus) {
        FEATURES.register(bus);
        PLACEMENT_TYPES.register(bus);
    }
}
