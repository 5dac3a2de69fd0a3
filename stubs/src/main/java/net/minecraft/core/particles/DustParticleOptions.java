/* Stand-in for Minecraft's DustParticleOptions: a coloured dust particle of a given scale. */
package net.minecraft.core.particles;

import org.joml.Vector3f;

public record DustParticleOptions(Vector3f color, float scale) implements ParticleOptions {
    public Vector3f getColor() {
        return color;
    }

    public float getScale() {
        return scale;
    }

    @Override
    public ParticleType<?> getType() {
        return ParticleTypes.DUST;
    }
}
