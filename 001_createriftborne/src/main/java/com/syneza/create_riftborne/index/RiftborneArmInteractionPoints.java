/*
 * Registers three Mechanical Arm interaction point types under the create_riftborne namespace in
 * Create's registry, using a deferred register. The entries are queued when the class initializes,
 * and the holders resolve only after register has attached the deferred register to the mod event
 * bus and registration has run.
 */
package com.syneza.create_riftborne.index;

import com.syneza.create_riftborne.content.apex.burner.ShulkerBurnerArmPointType;
import com.syneza.create_riftborne.content.rift_engine.core.RiftEngineCoreArmPointType;
import com.syneza.create_riftborne.content.slipgate.SlipgateArmPointType;
import com.simibubi.create.api.registry.CreateRegistries;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPointType;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Mechanical Arm interaction point types. */
public final class RiftborneArmInteractionPoints {
    /**
     * The static fields below queue their entries on this one register during class
     * initialization, before register is called.
     */
    public static final DeferredRegister<ArmInteractionPointType> ARM_POINTS =
            DeferredRegister.create(CreateRegistries.ARM_INTERACTION_POINT_TYPE, "create_riftborne");

    /**
     * Accessing a holder's value before registry registration has run fails, so the point types
     * are only usable after mod loading registers them.
     */
    public static final DeferredHolder<ArmInteractionPointType, SlipgateArmPointType> ITEM_SLIPGATE =
            ARM_POINTS.register("item_slipgate", SlipgateArmPointType::new);

    public static final DeferredHolder<ArmInteractionPointType, ShulkerBurnerArmPointType> SHULKER_BURNER =
            ARM_POINTS.register("shulker_burner", ShulkerBurnerArmPointType::new);

    public static final DeferredHolder<ArmInteractionPointType, RiftEngineCoreArmPointType> RIFT_ENGINE_CORE =
            ARM_POINTS.register("rift_engine_core", RiftEngineCoreArmPointType::new);

    private RiftborneArmInteractionPoints() {
    }

    public static void register(IEventBus modEventBus) {
        // Without this call during mod construction, none of the three entries is registered and
        // the holders never bind.
        ARM_POINTS.register(modEventBus);
    }
}
