/*
 * Holds a deferred register for data component types under the create_riftborne namespace. Pass
 * the mod event bus to register so the entries are added when the registry event fires.
 */
package com.syneza.create_riftborne.index;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Register for the mod's custom data component types.
 */
public final class RiftborneDataComponents {
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "create_riftborne");

    private RiftborneDataComponents() {
    }

    public static void register(IEventBus modEventBus) {
        COMPONENTS.register(modEventBus);
    }
}
