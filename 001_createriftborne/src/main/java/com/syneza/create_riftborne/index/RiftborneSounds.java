/*
 * Registers three sound events under create_riftborne through one DeferredRegister, each built by
 * sound() from its name. register() must attach SOUNDS to the mod bus before the holders resolve.
 */
package com.syneza.create_riftborne.index;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Sound events of the mod. */
public final class RiftborneSounds {

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "create_riftborne");

    public static final DeferredHolder<SoundEvent, SoundEvent> SKITTER_SPIN_HUM = sound("skitter_spin_hum");

    public static final DeferredHolder<SoundEvent, SoundEvent> SKITTER_SPIN_COG = sound("skitter_spin_cog");

    public static final DeferredHolder<SoundEvent, SoundEvent> SKITTER_BOOST = sound("skitter_boost");

    private RiftborneSounds() {}

    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        // createVariableRangeEvent makes an event whose hearing range grows with the volume it is
        // played at. The id passed in, for example create_riftborne:skitter_boost, becomes the
        // event's location.
        return SOUNDS.register(name,
                (net.minecraft.resources.ResourceLocation loc)
                        -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(loc));
    }

    public static void register(IEventBus modEventBus) {
        SOUNDS.register(modEventBus);
    }
}
