/*
 * Defines the stabilizer block, which keeps no state of its own and reads everything from its
 * block entity. Wrenching it on the server flips the block entity's overcharge-warning flag and
 * answers with a click sound and an action-bar message. The block is always a redstone source, and
 * it polls the block entity's charge on every signal query. The block entity calls
 * updateNeighborsAt when its full state flips, which makes neighbours query the signal again.
 */
package com.syneza.create_riftborne.content.rift_engine.stabilizer;

import com.syneza.create_riftborne.content.rift_engine.DriveColumnBlock;
import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Rift Engine Stabilizer.
 *
 * <p>While the engine is assembled, spinning its shaft at {@linkplain
 * RiftEngineStabilizerBlockEntity#CHARGE_RPM charge speed} raises the charge to
 * 100%; below the {@linkplain RiftEngineStabilizerBlockEntity#HOLD_MIN_RPM hold
 * floor} it bleeds off. At full charge it emits a full redstone signal so a
 * comparator can flag readiness.
 */
public class RiftEngineStabilizerBlock extends DriveColumnBlock implements IBE<RiftEngineStabilizerBlockEntity> {

    public RiftEngineStabilizerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Wrench: toggle the overcharge warning. */
    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        // The client returns SUCCESS without toggling. The flag changes only on the server, and
        // toggleWarning's notifyUpdate carries it to the client.
        if (level.isClientSide) return InteractionResult.SUCCESS; // server owns the state
        // Returns PASS when no stabilizer block entity is at the clicked position, so nothing is
        // toggled or reported.
        if (!(level.getBlockEntity(context.getClickedPos()) instanceof RiftEngineStabilizerBlockEntity be)) {
            return InteractionResult.PASS;
        }
        // toggleWarning returns the new state. It picks the click pitch below (1.2 when turned on,
        // 0.8 when turned off) and the message key.
        boolean on = be.toggleWarning();
        // Audio + chat feedback for the toggle.
        level.playSound(null, context.getClickedPos(), SoundEvents.UI_BUTTON_CLICK.value(),
                SoundSource.BLOCKS, 0.6F, on ? 1.2F : 0.8F);
        Player player = context.getPlayer();
        // getPlayer can be null, and then only the sound plays. Passing true to
        // displayClientMessage shows the text on the action bar instead of in chat.
        if (player != null) {
            player.displayClientMessage(Component.translatable(on
                    ? "message.create_riftborne.stabilizer.warning_on"
                    : "message.create_riftborne.stabilizer.warning_off"), true);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The output is the same on every side: 15 when charge is at least 1.0, which includes
        // overcharge above 100%, and 0 otherwise or when no stabilizer block entity is present.
        return level.getBlockEntity(pos) instanceof RiftEngineStabilizerBlockEntity stab
                && stab.isFullyCharged() ? 15 : 0;
    }

    @Override
    public Class<RiftEngineStabilizerBlockEntity> getBlockEntityClass() {
        return RiftEngineStabilizerBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends RiftEngineStabilizerBlockEntity> getBlockEntityType() {
        return RiftborneBlockEntities.RIFT_ENGINE_STABILIZER.get();
    }
}
