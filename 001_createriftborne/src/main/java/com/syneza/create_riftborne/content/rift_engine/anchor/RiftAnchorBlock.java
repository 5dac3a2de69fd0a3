/*
 * Block for the Rift Anchor, a horizontal kinetic block driven by a shaft from below or a cogwheel
 * beside it, with its antenna on top. Placement records a real player as the owner. A right click with an empty hand
 * by the owner, or by anyone on an unowned anchor, sends the naming screen to that player with the
 * anchor's name, visibility and code. Neighbour changes refresh the block entity's active state,
 * since redstone and the block above the antenna both switch the anchor off; POWERED follows the
 * redstone signal for the powered model. When the block is
 * removed, the block entity is destroyed, which takes the anchor out of the registry.
 */
package com.syneza.create_riftborne.content.rift_engine.anchor;

import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.syneza.create_riftborne.network.OpenAnchorNamingPayload;
import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.simibubi.create.content.kinetics.simpleRelays.ICogWheel;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public class RiftAnchorBlock extends HorizontalKineticBlock implements IBE<RiftAnchorBlockEntity>, ICogWheel {
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public RiftAnchorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED);
        super.createBlockStateDefinition(builder);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return super.getStateForPlacement(context)
                .setValue(POWERED, context.getLevel().hasNeighborSignal(context.getClickedPos()));
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return Direction.Axis.Y;
    }

    /** Only the bottom face takes a shaft; the top is the antenna. Cogwheels beside it mesh with its teeth. */
    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        return face == Direction.DOWN;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!level.isClientSide && placer instanceof Player player && !(placer instanceof FakePlayer)
                && level.getBlockEntity(pos) instanceof RiftAnchorBlockEntity anchor && anchor.getOwner() == null)
            anchor.setOwner(player.getUUID());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof RiftAnchorBlockEntity anchor)) return InteractionResult.PASS;
        // Someone else's anchor cannot be renamed; the server's name handler checks this again.
        if (anchor.getOwner() != null && !anchor.isOwnedBy(player.getUUID())) return InteractionResult.PASS;
        if (player instanceof ServerPlayer sp) {
            PacketDistributor.sendToPlayer(sp, new OpenAnchorNamingPayload(pos, anchor.getAnchorName(),
                    anchor.isPublic(), anchor.getCode()));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos,
                                   boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighbor, neighborPos, movedByPiston);
        boolean powered = level.hasNeighborSignal(pos);
        if (!level.isClientSide && powered != state.getValue(POWERED))
            level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_CLIENTS);
        withBlockEntityDo(level, pos, RiftAnchorBlockEntity::refreshActive);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<RiftAnchorBlockEntity> getBlockEntityClass() {
        return RiftAnchorBlockEntity.class;
    }

    /** The creative anchor overrides this to hand out its own block entity. */
    @Override
    public BlockEntityType<? extends RiftAnchorBlockEntity> getBlockEntityType() {
        return RiftborneBlockEntities.RIFT_ANCHOR.get();
    }
}
