/*
 * Functional callback that emits count particles at a point with per-axis spread and speed.
 */
package com.syneza.create_riftborne.util;

import net.minecraft.core.particles.ParticleOptions;

@FunctionalInterface
public interface ParticleSpray {

    void spray(ParticleOptions particle, double x, double y, double z,
               int count, double dx, double dy, double dz, double speed);
}
