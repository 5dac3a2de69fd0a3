/*
 * A slime-like block that replaces the bounce for falling players, on the client side only. The
 * first landing of a series rebounds √2 times faster. Later landings in the same series rebound at
 * their landing speed. Each player's last bounce is remembered so the series can be recognized.
 * Other entities, entities not falling, and those suppressing the bounce fall back to SlimeBlock
 * behavior.
 */
package com.syneza.create_riftborne.content.phase_fluid;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.SlimeBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.Vec3;

public class PhaseJellyBlock extends SlimeBlock {

    // The first bounce of a series multiplies the landing speed by this.
    public static final double FIRST_BOUNCE = Math.sqrt(2.0);
    // Extra ticks past a bounce's time in air within which the next landing
    // still counts as the same series.
    private static final int LANDING_SLACK_TICKS = 10;

    /**
     * speed is the upward speed given, tick is the entity's tickCount at the bounce, and airTicks
     * is the predicted time before the next landing.
     */
    private record Bounce(double speed, int tick, int airTicks) {}

    /**
     * Weak keys let entities that are no longer referenced elsewhere drop out without explicit
     * removal.
     */
    private static final Map<Entity, Bounce> LAST_BOUNCE = new WeakHashMap<>();

    public PhaseJellyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void updateEntityAfterFallOn(BlockGetter level, Entity entity) {
        Vec3 motion = entity.getDeltaMovement();
        if (entity instanceof Player && entity.level().isClientSide()
                && !entity.isSuppressingBounce() && !(motion.y >= 0)) {
            double landing = -motion.y;
            Bounce last = LAST_BOUNCE.get(entity);
            // A landing stays in the series only if it comes within the predicted flight time plus
            // 10 ticks and is no faster than the last rebound. A landing from a higher drop
            // therefore starts a new series.
            boolean sameSeries = last != null
                    && entity.tickCount - last.tick() <= last.airTicks() + LANDING_SLACK_TICKS
                    && landing <= last.speed();
            // within a series the bounce keeps the landing speed instead of amplifying it
            double up = sameSeries ? landing : landing * FIRST_BOUNCE;
            entity.setDeltaMovement(motion.x, up, motion.z);
            LAST_BOUNCE.put(entity, new Bounce(up, entity.tickCount,
                    airTicks(up, entity.getGravity())));
            return;
        }
        super.updateEntityAfterFallOn(level, entity);
    }

    /**
     * Ticks a bounce of {@code speed} spends above landing level, simulated with
     * {@code v = (v - g) * 0.98} per tick and capped at 400 ticks.
     */
    private static int airTicks(double speed, double gravity) {
        double height = 0;
        double velocity = speed;
        int ticks = 0;
        do {
            velocity = (velocity - gravity) * 0.98;
            height += velocity;
            ticks++;
        } while (height > 0 && ticks < 400);
        return ticks;
    }
}
