/*
 * Carries the size and start delay of a pulse particle, plus the particle type it belongs to. It
 * also builds the map codec and the network stream codec for these options. Only size and delay
 * are encoded. The type is not stored but comes from the caller when a codec is built, so every
 * decoded instance gets that same type.
 */
package com.syneza.create_riftborne.content.pulse_drive;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record PulseParticleOptions(ParticleType<PulseParticleOptions> type, float size, int delay)
        implements ParticleOptions {

    /**
     * Called once per particle type. Each decoded value is rebuilt with the captured `type`,
     * because `type` is not a field in the serialized map.
     */
    public static MapCodec<PulseParticleOptions> codec(ParticleType<PulseParticleOptions> type) {
        return RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.FLOAT.fieldOf("size").forGetter(PulseParticleOptions::size),
                Codec.INT.fieldOf("delay").forGetter(PulseParticleOptions::delay)
        ).apply(instance, (size, delay) -> new PulseParticleOptions(type, size, delay)));
    }

    /**
     * The delay is sent as a VarInt, so small delays take a single byte. As with `codec`, the type
     * is supplied here rather than read from the buffer.
     */
    public static StreamCodec<RegistryFriendlyByteBuf, PulseParticleOptions> streamCodec(ParticleType<PulseParticleOptions> type) {
        return StreamCodec.composite(
                ByteBufCodecs.FLOAT, PulseParticleOptions::size,
                ByteBufCodecs.VAR_INT, PulseParticleOptions::delay,
                (size, delay) -> new PulseParticleOptions(type, size, delay)
        );
    }

    @Override
    public ParticleType<PulseParticleOptions> getType() {
        return type;
    }
}
