/* Stand-in for Minecraft's ParticleOptions: the parameters of one particle to spawn. */
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
