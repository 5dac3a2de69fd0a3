/*
 * Handles item use on a rift engine frame block whose boolean reinforced property is passed in by
 * the caller. Reinforcing needs the difficulty's reinforcement item and enough of it (unless in
 * creative), and the position must be one that RiftEngineBaseBlockEntity accepts as a
 * reinforceable frame slot. A wrench used without sneaking undoes it and drops the items back.
 * State changes, item use, sounds and particles happen only on the server, while both sides return
 * the same kind of result. Callers fall back to their own handling when null comes back.
 */
package com.syneza.create_riftborne.content.rift_engine;

import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseBlockEntity;
import com.syneza.create_riftborne.difficulty.RiftborneDifficulty;
import com.simibubi.create.content.equipment.wrench.WrenchItem;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Shared frame reinforcement for the rift engine's frame blocks. The reinforcement item and how many
 * of it a block takes come from the current {@link RiftborneDifficulty} settings.
 */
public final class FrameReinforcement {

    private FrameReinforcement() {}

    /**
     * Reinforces the block when used with enough of the reinforcement item on a reinforceable frame
     * slot, or strips the reinforcement (refunding the items outside creative) when a wrench is used
     * without sneaking. Returns {@link ItemInteractionResult#PASS_TO_DEFAULT_BLOCK_INTERACTION} when
     * reinforcement isn't possible, and {@code null} when the interaction is unrelated.
     */
    @Nullable
    public static ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                                  Player player, BooleanProperty reinforced) {
        // The settings are read on every call, so a difficulty change applies to the next
        // reinforcement and to the refund amount.
        var difficulty = RiftborneDifficulty.get();
        int count = difficulty.reinforcementCount();
        if (!state.getValue(reinforced) && stack.is(difficulty.reinforcementItem())) {
            boolean creative = player.getAbilities().instabuild;
            // Creative skips the count check here and the shrink below. Example: with count 4, a
            // survival stack of 3 fails and passes to default block interaction.
            if ((creative || stack.getCount() >= count)
                    && RiftEngineBaseBlockEntity.isReinforceableFrameSlot(level, pos)) {
                if (!level.isClientSide) {
                    // UPDATE_ALL notifies neighbours and sends the change to clients.
                    level.setBlock(pos, state.setValue(reinforced, true), Block.UPDATE_ALL);
                    if (!creative) stack.shrink(count);
                    level.playSound(null, pos, SoundEvents.NETHERITE_BLOCK_PLACE, SoundSource.BLOCKS, 0.8f, 1.15f);
                    level.playSound(null, pos, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.35f, 1.5f);
                    crits(level, pos, 16, 0.15);
                }
                // SUCCESS on the client and CONSUME on the server.
                return ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            // A stack of the reinforcement item always gets a non-null result on an unreinforced
            // block, even when it is too small or the slot is wrong.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Sneaking, another item, or an unreinforced block falls through to null, which leaves the
        // interaction to the calling block.
        if (state.getValue(reinforced) && !player.isShiftKeyDown() && stack.getItem() instanceof WrenchItem) {
            if (!level.isClientSide) {
                level.setBlock(pos, state.setValue(reinforced, false), Block.UPDATE_ALL);
                // The refund uses the current count, which can differ from what was paid if the
                // settings changed. Creative players and a count of 0 get nothing dropped.
                if (!player.getAbilities().instabuild && count > 0)
                    Block.popResource(level, pos, new ItemStack(difficulty.reinforcementItem(), count));
                level.playSound(null, pos, SoundEvents.NETHERITE_BLOCK_HIT, SoundSource.BLOCKS, 0.7f, 1.1f);
                crits(level, pos, 12, 0.12);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return null;
    }

    /** A burst of crit particles around the block's centre (server only). */
    private static void crits(Level level, BlockPos pos, int count, double speed) {
        // Client levels skip this. The server sends the burst to nearby clients with a spread of
        // 0.35 on each axis.
        if (level instanceof ServerLevel server)
            server.sendParticles(ParticleTypes.CRIT,
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    count, 0.35, 0.35, 0.35, speed);
    }
}
