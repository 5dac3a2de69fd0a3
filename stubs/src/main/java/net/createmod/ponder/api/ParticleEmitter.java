/* Stand-in for Ponder's ParticleEmitter: spawns particles at a point of a Ponder level. */
package net.createmod.ponder.api;

import net.createmod.ponder.api.level.PonderLevel;

@FunctionalInterface
public interface ParticleEmitter {
    void create(PonderLevel world, double x, double y, double z);
}
