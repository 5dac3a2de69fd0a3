/*
 * Moves a section by a fixed step scaled by a speed, which comes from a Cruise throttle that
 * scripted consumers retarget during the scene. The throttle eases its speed toward the target by
 * a fixed amount per tick and may be shared by several instructions, which all read the same speed
 * in a given tick. Resetting the scene restores the throttle's starting speed.
 */
package com.syneza.create_riftborne.ponder.instruction;

import java.util.function.Consumer;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.world.phys.Vec3;

/**
 * Slides a section along a step each tick, scaled by a throttle that eases toward its target speed.
 */
public class CruiseInstruction extends TickingInstruction {

    private final ElementLink<WorldSectionElement> link;
    private final Vec3 step;
    private final Cruise cruise;

    /**
     * A throttle that can be shared between cruising sections.
     */
    public static final class Cruise {

        private final double start;
        private double speed;
        private double target;
        private double rate;
        /**
         * Scene time of the last advance; -1 means none yet, so the first advance after a reset
         * always steps.
         */
        private int clock = -1;

        public Cruise(double start) {
            this.start = start;
            reset();
        }

        /** Eases toward a new speed over {@code ticks}; zero or less snaps. */
        public Consumer<PonderScene> to(double target, int ticks) {
            return scene -> {
                this.target = target;
                if (ticks <= 0) {
                    speed = target;
                    rate = 0;
                } else {
                    // The rate comes from the speed at the moment the consumer runs: from 0 toward
                    // 1 over 4 ticks it is 0.25, giving speeds 0.25, 0.5, 0.75, 1.
                    rate = Math.abs(target - speed) / ticks;
                }
            };
        }

        private void reset() {
            speed = start;
            target = start;
            rate = 0;
            clock = -1;
        }

        // Advances at most once per scene tick, so sections sharing the throttle move alike.
        private double advance(PonderScene scene) {
            int now = scene.getCurrentTime();
            if (now != clock) {
                clock = now;
                // Clamping the gap by rate keeps the final step from overshooting the target.
                speed += Math.clamp(target - speed, -rate, rate);
            }
            return speed;
        }
    }

    public CruiseInstruction(ElementLink<WorldSectionElement> link, Vec3 step, Cruise cruise, int ticks) {
        super(false, ticks);
        this.link = link;
        this.step = step;
        this.cruise = cruise;
    }

    @Override
    public void reset(PonderScene scene) {
        super.reset(scene);
        cruise.reset();
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);

        WorldSectionElement section = scene.resolve(this.link);
        if (section == null)
            return;

        // The speed after this tick's step is used, so easing already shows on the first tick.
        double speed = cruise.advance(scene);
        if (speed != 0)
            section.setAnimatedOffset(section.getAnimatedOffset().add(step.scale(speed)), false);
    }

}
