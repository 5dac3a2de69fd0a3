/*
 * Keeps per-block-entity orb animation state and spawns a particle burst when the Rift Engine wall
 * becomes complete. `tick` runs once per tick for a base block entity. It checks completeness
 * through `RiftEngineStructure.missingCells` and updates the `State` stored for that block entity.
 * `flyInProgress` and `orbAge` only read that state for rendering. Until the first `tick`, no
 * `State` exists and both queries return their defaults.
 */
package com.syneza.create_riftborne.content.rift_engine;

import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseBlock;
import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseBlockEntity;
import com.syneza.create_riftborne.index.RiftborneParticles;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/**
 * Client-side particle effects and animation state for the Rift Engine's projector orb.
 * State is kept per block entity in a {@link WeakHashMap} so it needs no
 * synced data. Completing the structure triggers an arrival burst.
 */
public final class ProjectorOrbParticles {
    /** Ticks the orb takes to fly into place. */
    public static final int FLY_IN_TICKS = 18;

    private ProjectorOrbParticles() {
    }

    private static final class State {
        boolean initialized;
        boolean wasComplete;
        /** Fly-in ticks; -1 = not flying. */
        int flyIn = -1;
        int age;
    }

    /**
     * Keys are the block entities themselves, so an entry can be collected once nothing else holds
     * its block entity; no shown code removes entries.
     */
    private static final Map<RiftEngineBaseBlockEntity, State> STATES = new WeakHashMap<>();

    public static void tick(RiftEngineBaseBlockEntity be) {
        Level level = be.getLevel();
        // Ponder scenes and positions whose block is no longer a base are skipped before `FACING`
        // is read, since reading a property the state lacks throws.
        if (level == null || level instanceof PonderLevel || !(be.getBlockState().getBlock() instanceof RiftEngineBaseBlock)) return;
        Direction facing = be.getBlockState().getValue(RiftEngineBaseBlock.FACING);
        BlockPos basePos = be.getBlockPos();
        List<RiftEngineStructure.Cell> missing = RiftEngineStructure.missingCells(level, basePos, facing);
        boolean complete = missing.isEmpty();
        State state = STATES.computeIfAbsent(be, k -> new State());
        if (!state.initialized) {
            state.initialized = true;
            // First tick: an already complete engine starts with the orb fully arrived.
            state.flyIn = complete ? FLY_IN_TICKS : -1;
            state.age = complete ? ProjectorOrb.SETTLE_TICKS : 0;
        } else if (!complete) {
            // Incomplete: no fly-in; the age keeps counting up to a cap.
            state.flyIn = -1;
            // While the wall is incomplete, age counts up each tick and stops at 272.
            if (state.age < 272) state.age++;
        } else if (!state.wasComplete) {
            // Just completed: restart the orb age and play the arrival burst.
            state.age = 0;
            spawnArrivalBurst(level, basePos);
        }
        // Recording completeness after the branches lets the next tick detect the
        // incomplete-to-complete edge. While the wall stays complete, no branch runs, so age holds
        // still and only `partialTick` moves `orbAge`.
        state.wasComplete = complete;
    }

    /** Fly-in progress (1 = fully arrived), or -1 if the orb is not flying in. */
    public static float flyInProgress(RiftEngineBaseBlockEntity be, float partialTick) {
        State state = STATES.get(be);
        if (state == null || state.flyIn < 0) return -1f;
        // With `flyIn` at `FLY_IN_TICKS` (18) and `partialTick` 0.5, this gives 18.5 / 18 ≈ 1.03.
        // An engine that has not ticked yet gives -1.
        return (state.flyIn + partialTick) / (float) FLY_IN_TICKS;
    }

    /** Orb animation age for the render phase, including the partial tick. */
    public static float orbAge(RiftEngineBaseBlockEntity be, float partialTick) {
        State state = STATES.get(be);
        return state == null ? 0f : state.age + partialTick;
    }

    private static void spawnArrivalBurst(Level level, BlockPos basePos) {
        // The burst centre is the base position plus the fixed `CORE_CENTER` offset, which is not
        // rotated by the engine's facing.
        double cx = basePos.getX() + ProjectorOrb.CORE_CENTER.x;
        double cy = basePos.getY() + ProjectorOrb.CORE_CENTER.y;
        double cz = basePos.getZ() + ProjectorOrb.CORE_CENTER.z;
        for (int i = 0; i < 20; i++) {
            // Each velocity component is uniform in [-0.12, 0.12], giving 20 slow drifting
            // particles.
            double vx = Mth.nextDouble(level.random, -1.0, 1.0) * 0.12;
            double vy = Mth.nextDouble(level.random, -1.0, 1.0) * 0.12;
            double vz = Mth.nextDouble(level.random, -1.0, 1.0) * 0.12;
            level.addParticle(RiftborneParticles.RIFT_DRIFT_BLUE.get(), cx, cy, cz, vx, vy, vz);
        }
        for (int i = 0; i < 12; i++) {
            // Twelve faster particles, with each component in [-0.4, 0.4], spread outward from the
            // same centre.
            level.addParticle(RiftborneParticles.RIFT_BLUE, cx, cy, cz,
                    Mth.nextDouble(level.random, -0.4, 0.4),
                    Mth.nextDouble(level.random, -0.4, 0.4),
                    Mth.nextDouble(level.random, -0.4, 0.4));
        }
    }

}
