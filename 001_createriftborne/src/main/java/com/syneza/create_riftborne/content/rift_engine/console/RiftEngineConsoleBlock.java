/*
 * Defines the console block, whose state carries facing, an active flag, the last redstone level
 * it reacted to, and the remote mode. A plain right-click has the server build a navigation
 * snapshot and send it to that player. Shift-clicking or wrenching flips remote mode. A rising
 * redstone edge asks JumpExecutor to jump to the selected destination. Only the server side gets a
 * ticker for the block entity.
 */
package com.syneza.create_riftborne.content.rift_engine.console;

import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.jump.JumpExecutor;
import com.syneza.create_riftborne.content.rift_engine.jump.NavigationLogic;
import com.syneza.create_riftborne.network.OpenConsolePayload;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

public class RiftEngineConsoleBlock extends Block implements EntityBlock, IWrenchable {

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * ACTIVE starts false and is forced back to false whenever the remote mode changes. Nothing
     * else in this class sets it.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    /**
     * POWERED records the redstone level this block last reacted to, letting neighborChanged tell
     * edges apart from repeated updates.
     */
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    /** Whether this console is in remote mode. Toggled by shift-click or the
     *  wrench, persisted in the state. */
    public static final BooleanProperty REMOTE = BooleanProperty.create("remote");

    public RiftEngineConsoleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(ACTIVE, false)
                .setValue(POWERED, false)
                .setValue(REMOTE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ACTIVE, POWERED, REMOTE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RiftEngineConsoleBlockEntity(pos, state);
    }

    // A rising redstone edge triggers the jump to the selected destination.
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos,
                                   Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (level.isClientSide) return;
        boolean powered = level.hasNeighborSignal(pos);
        // Only a change from the stored value goes on. Turning a lever on stores true and triggers
        // the jump. Later updates while it stays on return here. Turning it off stores false
        // without jumping.
        if (powered == state.getValue(POWERED)) return;
        // UPDATE_CLIENTS syncs the new state to clients without notifying neighbors, so recording
        // the power level starts no further neighbor updates.
        level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_CLIENTS);
        if (powered && level instanceof ServerLevel serverLevel) {
            NavigationLogic.JumpResult result = JumpExecutor.triggerSelectedJump(serverLevel, pos);
            // The click plays only when a result came back and its status reports ready. A null
            // result or any other status is silent.
            if (result != null && result.status().isReady()) {
                serverLevel.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(),
                        SoundSource.BLOCKS, 0.5F, 1.2F);
            }
        }
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces opposite the placer's horizontal look direction, so the front points back at the
        // player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is done as the rotation that maps the current facing, reusing rotate.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Shift-click toggles local/remote; any other click opens the console UI.
        if (player.isShiftKeyDown()) {
            toggleRemote(state, level, pos, player);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // Server side: send a freshly built navigation snapshot to open the
        // console, or report that no controller is connected.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                && level instanceof ServerLevel serverLevel) {
            // Checked before building the snapshot, so a console with no controller gets an
            // action-bar message instead of a screen.
            if (RiftEngineBaseBlockEntity.findController(level, pos) == null) {
                player.displayClientMessage(
                        Component.translatable("message.create_riftborne.console.not_connected"), true);
            } else {
                // The snapshot is built fresh on every click for this player's UUID and sent only
                // to this player.
                PacketDistributor.sendToPlayer(serverPlayer,
                        new OpenConsolePayload(NavigationLogic.build(serverLevel, pos, serverPlayer.getUUID(), true)));
            }
        }
        // Reached on both sides, even when the controller check failed, so the click always counts
        // as handled.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        // The wrench toggles the mode too.
        toggleRemote(state, context.getLevel(), context.getClickedPos(), context.getPlayer());
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    /** Flips the remote mode. Switching to remote while connected to a controller
     *  is refused (the player is told why); switching to local always succeeds. */
    private void toggleRemote(BlockState state, Level level, BlockPos pos, Player player) {
        // Client calls return at once, so the state change and sound happen only on the server.
        if (level.isClientSide) return;
        boolean nowRemote = !state.getValue(REMOTE);
        // A refused switch leaves the state unchanged and plays no sound. The player gets an
        // action-bar message only when there is one, since a wrench use may come without a player.
        if (nowRemote && RiftEngineBaseBlockEntity.findController(level, pos) != null) {
            if (player != null) {
                player.displayClientMessage(Component.translatable(
                        "message.create_riftborne.console.remote_blocked"), true);
            }
            return;
        }
        // ACTIVE is cleared in the same update as the mode change. UPDATE_ALL notifies neighbors
        // as well as clients.
        level.setBlock(pos, state.setValue(REMOTE, nowRemote).setValue(ACTIVE, false), Block.UPDATE_ALL);
        // Pitch is higher when entering remote mode and lower when returning to local, so the two
        // directions sound different.
        level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS,
                0.6F, nowRemote ? 1.2F : 0.8F);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client, so serverTick runs only in server levels.
        if (level.isClientSide) return null;
        return (lvl, p, st, be) -> {
            // The same lambda is returned for any block entity type, so the instanceof check is
            // what keeps it acting only on the console block entity.
            if (be instanceof RiftEngineConsoleBlockEntity console) console.serverTick();
        };
    }
}
