/*
 * Registers one Sable physics force group, gravity neutralization, through a deferred register
 * keyed to Sable's force-group registry. The group is created only once register has attached the
 * register to the mod event bus.
 */
package com.syneza.create_riftborne.index;

import dev.ryanhcode.sable.api.physics.force.ForceGroup;
import dev.ryanhcode.sable.api.physics.force.ForceGroups;

import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RiftborneForceGroups {

    public static final DeferredRegister<ForceGroup> FORCE_GROUPS =
            DeferredRegister.create(ForceGroups.REGISTRY_KEY, "create_riftborne");

    /**
     * The group is built lazily inside the supplier. Its display text comes from a translation
     * key, so a language entry is needed for readable text.
     */
    public static final DeferredHolder<ForceGroup, ForceGroup> GRAVITY_NEUTRALIZATION =
            FORCE_GROUPS.register("gravity_neutralization",
                    () -> new ForceGroup(
                            Component.translatable("force_group.create_riftborne.gravity_neutralization"),
                            null,
                            0x9D4EDD,
                            false
                    )
            );

    private RiftborneForceGroups() {
    }

    public static void register(IEventBus modEventBus) {
        FORCE_GROUPS.register(modEventBus);
    }
}
