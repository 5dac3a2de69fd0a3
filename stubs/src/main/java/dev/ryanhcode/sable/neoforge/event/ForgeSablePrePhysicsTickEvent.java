/* Stand-in for Sable's ForgeSablePrePhysicsTickEvent: posted on the game bus before a level's physics steps, for mods to queue forces. */
package dev.ryanhcode.sable.neoforge.event;

import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.Event;

public class ForgeSablePrePhysicsTickEvent extends Event {
    private final ServerLevel level;
    private final SubLevelPhysicsSystem physicsSystem;
    private final double timeStep;

    public ForgeSablePrePhysicsTickEvent(ServerLevel level, SubLevelPhysicsSystem physicsSystem, double timeStep) {
        this.level = level;
        this.physicsSystem = physicsSystem;
        this.timeStep = timeStep;
    }

    public ServerLevel getLevel() { return level; }
    public SubLevelPhysicsSystem getPhysicsSystem() { return physicsSystem; }
    /** Seconds this physics step covers. */
    public double getTimeStep() { return timeStep; }
}
