/*
 * Precomputes a falling section's height for every tick with a small physics simulation, then each
 * tick moves the section by the change from the previous tick's height. Because only differences
 * are applied, the section should begin raised by the fall height and ends that much lower once
 * settled, and other offsets on it still add up.
 */
package com.syneza.create_riftborne.ponder.instruction;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.world.phys.Vec3;

/**
 * A structure that falls, hits the ground, and bounces a few times before settling.
 */
public class BounceInstruction extends TickingInstruction {

    /**
     * Bounces below this height are not applied.
     */
    private static final double REST_HEIGHT = 0.0625;

    /**
     * Substeps per tick; with dt 0.05 they add up to one time unit per tick, so gravity is in
     * blocks per tick squared.
     */
    private static final int STEPS_PER_TICK = 20;

    private final ElementLink<WorldSectionElement> link;
    private final double[] heights;

    public BounceInstruction(ElementLink<WorldSectionElement> link, double height, double restitution, double gravity, int bounces, int ticks) {
        super(false, ticks);
        this.link = link;
        this.heights = heights(height, restitution, gravity, bounces, ticks);
    }

    public static double[] heights(double fallHeight, double restitution, double gravity, int bounces, int ticks) {
        return heights(fallHeight, restitution, restitution, gravity, bounces, ticks);
    }

    /**
     * Entry 0 is the starting height and entry n the height after tick n, so the array has ticks +
     * 1 entries. firstRestitution applies only to the first impact.
     */
    public static double[] heights(double fallHeight, double firstRestitution, double restitution, double gravity, int bounces, int ticks) {
        double[] out = new double[ticks + 1];
        out[0] = fallHeight;

        double y = fallHeight;
        double velocity = 0;
        int bounced = 0;
        boolean resting = false;
        double dt = 0.05;

        for (int tick = 1; tick <= ticks; tick++) {
            for (int step = 0; step < STEPS_PER_TICK && !resting; step++) {
                velocity -= gravity * dt;
                y += velocity * dt;

                if (y > 0)
                    continue;

                double rebound = bounced == 0 ? firstRestitution : restitution;
                double reboundVelocity = -velocity * rebound;
                // The rebound peak is v²/2g: velocity 0.3 with gravity 0.5 peaks at 0.09 and
                // bounces, while 0.2 peaks at 0.04 and settles.
                boolean barelyBounce = reboundVelocity * reboundVelocity / (2 * gravity) < REST_HEIGHT;

                if (bounced >= bounces || barelyBounce) {
                    y = 0;
                    velocity = 0;
                    resting = true;
                } else {
                    // Mirrors the overshoot below ground to above it, scaled like the velocity.
                    y = -y * rebound;
                    velocity = reboundVelocity;
                    bounced++;
                }
            }
            out[tick] = y;
        }

        return out;
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);

        WorldSectionElement section = scene.resolve(this.link);
        if (section == null)
            return;

        int time = totalTicks - remainingTicks;
        // time runs from 1 to totalTicks once super.tick has counted this tick, so time - 1 stays
        // inside the array.
        double change = heights[time] - heights[time - 1];
        if (change != 0)
            section.setAnimatedOffset(section.getAnimatedOffset().add(new Vec3(0, change, 0)), false);
    }

}
