/*
 * Makes adjacent end stone variants of this class react when they touch, and lets them spread on
 * random ticks. Placement and neighbor changes schedule a one-tick check on the server. The
 * scheduled tick scans the six neighbors and hands the first differing variant to reactPair, which
 * clears blocks, plays effects or detonates depending on config. Placements on a ship sub-level
 * are added to EndStoneReactionData, and onRemove drops them once the cell holds another block.
 */
package com.syneza.create_riftborne.content.end_stone;

import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.index.RiftborneBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Shared block class for the end stone variants. When a block of a different variant of this class
 * is adjacent, the pair reacts via {@link #reactPair}. Spread is delegated to {@link EndStoneSpread}
 * on random ticks.
 *
 * Reaction severity comes from the config:
 * <ul>
 *   <li>{@link RiftborneConfig.EndStoneReaction#ANNIHILATE} — the pair vanishes without detonation,
 *       per {@link RiftborneConfig#ANNIHILATION_TARGET}, with a portal particle burst and a chorus
 *       teleport sound.
 *   <li>{@link RiftborneConfig.EndStoneReaction#OFF} — do nothing.
 *   <li>Any other mode — both blocks are removed and a block explosion of
 *       {@link RiftborneConfig#END_STONE_EXPLOSION_POWER} goes off at the contact point.
 * </ul>
 * Reactions only happen in the overworld. Scheduling is guarded on the same setting, so a disabled
 * reaction costs nothing.
 */
public class ReactiveEndStoneBlock extends Block {

    public ReactiveEndStoneBlock(Properties props) {
        super(props);
    }

    // Both edges matter: onPlace evaluates the new block's neighborhood, neighborChanged
    // re-evaluates when a neighbor of an existing end stone arrives or leaves.
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Runs before the sub-level tracking below; on the client or with reactions OFF it returns
        // without scheduling anything.
        scheduleCheck(level, pos);
        // End stone placed on a ship sub-level is tracked in the reaction data.
        if (level instanceof ServerLevel serverLevel
                && ShipPhysics.subLevelAt(serverLevel, pos) != null) EndStoneReactionData.get(serverLevel).add(pos);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean moved) {
        super.neighborChanged(state, level, pos, neighbor, neighborPos, moved);
        scheduleCheck(level, pos);
    }

    // Stop tracking the position once the end stone is replaced by a different block.
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A state change that keeps this same block leaves the position tracked; only a
        // replacement by another block, on the server, untracks it.
        if (!newState.is(this) && level instanceof ServerLevel serverLevel)
            EndStoneReactionData.get(serverLevel).remove(pos);
        super.onRemove(state, level, pos, newState, moved);
    }

    private void scheduleCheck(Level level, BlockPos pos) {
        // Client levels never schedule ticks, so every reaction is decided on the server.
        if (level.isClientSide() || RiftborneConfig.END_STONE_REACTION.get() == RiftborneConfig.EndStoneReaction.OFF) return;
        // A one-tick delay runs the scan on the next tick rather than inside the placement or
        // neighbor update.
        level.scheduleTick(pos, this, 1);
    }

    // Spread behavior lives in EndStoneSpread.
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        EndStoneSpread.randomTick(level, pos, random);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Checked again because the config may have changed between scheduling and this tick.
        if (RiftborneConfig.END_STONE_REACTION.get() == RiftborneConfig.EndStoneReaction.OFF) return;
        for (Direction dir : Direction.values()) {
            BlockPos neighborPos = pos.relative(dir);
            BlockState neighbor = level.getBlockState(neighborPos);
            // Same class but a different block object means a different variant; two blocks of one
            // variant never react.
            if (neighbor.getBlock() instanceof ReactiveEndStoneBlock && neighbor.getBlock() != this) {
                // Contact point = midpoint of the two cells, i.e. the center of the shared face.
                Vec3 contact = Vec3.atCenterOf(pos).add(Vec3.atCenterOf(neighborPos)).scale(0.5);
                // For pos (0,0,0) and neighbor (1,0,0) the centers are (0.5,0.5,0.5) and
                // (1.5,0.5,0.5), so contact is (1.0,0.5,0.5).
                reactPair(level, pos, neighborPos, contact);
                // At most one pair reacts per tick, the first found in Direction.values() order
                // starting with DOWN.
                return;
            }
        }
    }

    /**
     * A pair of different end stone variants is in contact — react per
     * {@link RiftborneConfig#END_STONE_REACTION}. Only reacts in the overworld.
     */
    public static void reactPair(ServerLevel level, BlockPos aPos, BlockPos bPos, Vec3 contact) {
        // Read once so the whole reaction uses a single mode.
        RiftborneConfig.EndStoneReaction mode = RiftborneConfig.END_STONE_REACTION.get();
        if (mode == RiftborneConfig.EndStoneReaction.OFF) return;
        if (!level.dimension().equals(Level.OVERWORLD)) return;
        if (mode == RiftborneConfig.EndStoneReaction.ANNIHILATE) {
            // Thirty portal particles spread 0.5 on each axis around the contact point, with speed
            // 0.5.
            level.sendParticles(ParticleTypes.PORTAL, contact.x, contact.y, contact.z, 30, 0.5, 0.5, 0.5, 0.5);
            level.playSound(null, contact.x, contact.y, contact.z, SoundEvents.CHORUS_FRUIT_TELEPORT,
                    SoundSource.BLOCKS, 0.8F, 0.9F);
            // If aPos is not the diurnal variant, bPos is taken as the diurnal one without
            // checking it.
            BlockPos diurnalPos = level.getBlockState(aPos).is(RiftborneBlocks.DIURNAL_END_STONE.get()) ? aPos : bPos;
            BlockPos nocturnalPos = diurnalPos.equals(aPos) ? bPos : aPos;
            // Target DIURNAL removes only the diurnal block, NOCTURNAL only the nocturnal one, and
            // any other value removes both.
            RiftborneConfig.AnnihilationTarget target = RiftborneConfig.ANNIHILATION_TARGET.get();
            if (target != RiftborneConfig.AnnihilationTarget.NOCTURNAL) {
                level.removeBlock(diurnalPos, false);
            }
            if (target != RiftborneConfig.AnnihilationTarget.DIURNAL) {
                level.removeBlock(nocturnalPos, false);
            }
            return;
        }

        // Both cells are cleared before the blast; each removal runs onRemove and notifies
        // neighbors, which may schedule further checks on adjacent end stone.
        level.removeBlock(aPos, false);
        level.removeBlock(bPos, false);
        level.explode(null, contact.x, contact.y, contact.z,
                RiftborneConfig.END_STONE_EXPLOSION_POWER.get().floatValue(),
                Level.ExplosionInteraction.BLOCK);
    }
}
