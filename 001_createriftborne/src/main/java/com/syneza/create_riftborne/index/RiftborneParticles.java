/*
 * Registers the mod's particle types through one DeferredRegister under create_riftborne, and
 * holds two shared dust settings. Each holder only resolves after register() has attached
 * PARTICLES to the mod event bus and the registry event has run. PULSE_RING uses a custom type
 * whose codecs come from PulseParticleOptions; the other types are plain types that carry no extra
 * data. The dust options are ordinary objects built at class initialization and are not
 * registered.
 */
package com.syneza.create_riftborne.index;

import com.syneza.create_riftborne.content.pulse_drive.PulseParticleOptions;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Particle types and shared dust options. */
public final class RiftborneParticles {

    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "create_riftborne");

    /**
     * SimpleParticleType(false) leaves the type's limiter override off. Every simple type in this
     * class is built the same way and differs only in its id.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType>
            PULSE_BURST = PARTICLES.register("pulse_burst",
            () -> new SimpleParticleType(false));

    /**
     * Uses pulseType rather than a SimpleParticleType because these particles carry
     * PulseParticleOptions data, which the type's codecs have to encode and decode.
     */
    public static final DeferredHolder<ParticleType<?>, ParticleType<PulseParticleOptions>>
            PULSE_RING = PARTICLES.register("pulse_ring",
            RiftborneParticles::pulseType);

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType>
            RIFT_DRIFT = PARTICLES.register("rift_drift",
            () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType>
            RIFT_DRIFT_RECEIVER = PARTICLES.register("rift_drift_receiver",
            () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType>
            RIFT_DRIFT_BLUE = PARTICLES.register("rift_drift_blue",
            () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType>
            RIFT_DRIFT_AMBIENT = PARTICLES.register("rift_drift_ambient",
            () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType>
            RIFT_PORTAL = PARTICLES.register("rift_portal",
            () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType>
            NEXUS_MOTE = PARTICLES.register("nexus_mote",
            () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType>
            RIFT_SOUL = PARTICLES.register("rift_soul",
            () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType>
            JUMP_VORTEX = PARTICLES.register("jump_vortex",
            () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType>
            RIFT_GROUND = PARTICLES.register("rift_ground",
            () -> new SimpleParticleType(false));

    /** Rift-blue dust, regular size. */
    public static final net.minecraft.core.particles.DustParticleOptions RIFT_BLUE =
            new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.30f, 0.62f, 1.0f), 1.3f);
    /** Rift-blue dust, small size. */
    public static final net.minecraft.core.particles.DustParticleOptions RIFT_BLUE_SMALL =
            new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.30f, 0.62f, 1.0f), 0.8f);

    private RiftborneParticles() {}

    private static ParticleType<PulseParticleOptions> pulseType() {
        // An anonymous subclass lets codec() and streamCodec() pass this particular type instance
        // into the PulseParticleOptions codec factories.
        return new ParticleType<PulseParticleOptions>(false) {
            @Override
            public com.mojang.serialization.MapCodec<PulseParticleOptions> codec() {
                return PulseParticleOptions.codec(this);
            }

            @Override
            public net.minecraft.network.codec.StreamCodec<
                    ? super net.minecraft.network.RegistryFriendlyByteBuf,
                    PulseParticleOptions> streamCodec() {
                return PulseParticleOptions.streamCodec(this);
            }
        };
    }

    /**
     * Must be called with the mod event bus during setup; until then the holders above are not
     * bound to registered objects.
     */
    public static void register(IEventBus modEventBus) {
        PARTICLES.register(modEventBus);
    }
}
