/*
 * Hardens stabilized phase fluid source blocks into phase jelly on a per-dimension schedule.
 * enqueue records a position together with the game time at which it becomes due. tick must run
 * once per server tick for each level. On each call it sprays occasional smoke over entries that
 * are still waiting and hardens up to 64 due entries. Each hardened block queues its touching
 * source neighbors a few ticks later, so hardening spreads through a connected pool. All pending
 * work lives in one static map keyed by dimension and then by position.
 */
package com.syneza.create_riftborne.content.phase_fluid;

import com.syneza.create_riftborne.index.RiftborneBlocks;
import com.syneza.create_riftborne.util.ParticleSpray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class PhaseCrystallizer {

    /**
     * Wait before the first block of a pool hardens; PhaseFluidLiquidBlock passes it when a
     * catalyzer touches a source.
     */
    public static final int DORMANT_TICKS = 60;

    // Delay before the neighbors of a hardened block harden in turn,
    // so the crystallization visibly spreads across touching source blocks.
    private static final int SPREAD_TICKS = 3;
    /**
     * Due entries beyond this cap stay in the map and are taken on a later tick.
     */
    private static final int MAX_PER_TICK = 64;
    private static final int MAX_SMOKE_PER_TICK = 16;

    /**
     * Maps each dimension to a map from position to the game time at which that position is due.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Long>> PENDING = new HashMap<>();

    private PhaseCrystallizer() {}

    public static void enqueue(ServerLevel level, BlockPos pos, int delayTicks) {
        // putIfAbsent keeps the first due time, so enqueueing an already-waiting block again never
        // delays it; immutable() stops a mutable position from changing the key later.
        PENDING.computeIfAbsent(level.dimension(), key -> new HashMap<>())
                .putIfAbsent(pos.immutable(), level.getGameTime() + delayTicks);
    }

    private static boolean isPhaseSource(BlockState state, Block fluidBlock) {
        return state.is(fluidBlock) && state.getFluidState().isSource();
    }

    public static void emitTransformSmoke(BlockPos pos, ParticleSpray particles) {
        particles.spray(
                ParticleTypes.SMOKE,
                pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5,
                1, 0.2, 0.05, 0.2, 0.01);
    }

    public static void emitHardenBurst(BlockPos pos, ParticleSpray particles) {
        double x = pos.getX() + 0.5, y = pos.getY() + 0.5, z = pos.getZ() + 0.5;
        particles.spray(
                ParticleTypes.REVERSE_PORTAL,
                x, y, z,
                4, 0.3, 0.3, 0.3, 0.04);
        particles.spray(
                ParticleTypes.SMOKE,
                pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5,
                3, 0.25, 0.1, 0.25, 0.02);
    }

    public static void tick(ServerLevel level) {
        Map<BlockPos, Long> pending = PENDING.get(level.dimension());
        if (pending == null || pending.isEmpty()) return;

        long now = level.getGameTime();
        Block fluidBlock = RiftborneBlocks.STABILIZED_PHASE_FLUID_BLOCK.get();
        BlockState jelly = RiftborneBlocks.PHASE_JELLY.get().defaultBlockState();

        // Due positions are collected first because hardening calls enqueue on this same map, and
        // changing it while iterating entrySet would throw ConcurrentModificationException.
        List<BlockPos> ready = new ArrayList<>();
        int smokeBudget = MAX_SMOKE_PER_TICK;
        for (Map.Entry<BlockPos, Long> entry : pending.entrySet()) {
            // A waiting entry smokes with 30% chance, at most 16 times per tick, and only if its
            // chunk is loaded.
            if (entry.getValue() > now) {
                if (smokeBudget > 0
                        && level.random.nextFloat() < 0.3f
                        && level.isLoaded(entry.getKey())) {
                    emitTransformSmoke(entry.getKey(), level::sendParticles);
                    smokeBudget--;
                }
            } else if (ready.size() < MAX_PER_TICK) {
                ready.add(entry.getKey());
            }
        }

        for (BlockPos pos : ready) {
            // The entry is removed before the checks, so a block that is unloaded or no longer a
            // source is dropped rather than retried.
            pending.remove(pos);
            if (!level.isLoaded(pos)) continue;
            BlockState state = level.getBlockState(pos);
            // The fluid may have been drained, replaced or turned into flowing fluid while it
            // waited.
            if (!isPhaseSource(state, fluidBlock)) continue;
            level.setBlock(pos, jelly, Block.UPDATE_ALL);
            if (level.random.nextFloat() < 0.15f) {
                level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME,
                        SoundSource.BLOCKS, 0.5f, 0.7f + level.random.nextFloat() * 0.4f);
            }
            emitHardenBurst(pos, level::sendParticles);
            // Queue adjacent phase source blocks to harden next.
            for (Direction direction : Direction.values()) {
                BlockPos neighbor = pos.relative(direction);
                if (isPhaseSource(level.getBlockState(neighbor), fluidBlock)) {
                    // The neighbor becomes due at now + 3; the jelly just placed is not a phase
                    // source, so the spread never returns to it.
                    enqueue(level, neighbor, SPREAD_TICKS);
                }
            }
        }
    }
}
