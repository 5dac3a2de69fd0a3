/*
 * Defines the stasis core block, a horizontally facing kinetic block with two more state
 * properties, ACTIVE and INPUT. INPUT chooses whether the shaft enters at the rear or the
 * underside, and that choice sets both the rotation axis and the one face that connects. Placing
 * while sneaking flips the facing. Wrenching, or sneak-clicking with an empty main hand, toggles
 * friction on the StasisCoreBlockEntity on the server and plays a click whose pitch shows the new
 * state. The block entity type is supplied through IBE.
 */
package com.syneza.create_riftborne.content.stasis_core;

import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * IWrenchable routes wrench use to onWrenched, which here toggles friction instead of rotating the
 * block.
 */
public class StasisCoreBlock extends HorizontalKineticBlock implements IBE<StasisCoreBlockEntity>, IWrenchable {

    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    public static final EnumProperty<Input> INPUT = EnumProperty.create("input", Input.class);

    /** Which face takes the input shaft: the rear, or the underside. */
    public enum Input implements StringRepresentable {
        /**
         * getSerializedName turns these into the lower-case state values back and bottom.
         */
        BACK, BOTTOM;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public StasisCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A placed core starts facing north, inactive, with a rear input, until placement or a
        // wrench changes it.
        registerDefaultState(defaultBlockState()
                .setValue(HORIZONTAL_FACING, Direction.NORTH)
                .setValue(ACTIVE, false)
                .setValue(INPUT, Input.BACK));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // super adds the facing property, so adding ACTIVE and INPUT here gives states that carry
        // all three.
        builder.add(ACTIVE, INPUT);
    }

    /** Sneaking while placing flips the facing. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        // Non-player placement has no player, so the facing from super is kept unchanged.
        if (state != null && context.getPlayer() != null && context.getPlayer().isShiftKeyDown())
            state = state.setValue(HORIZONTAL_FACING, state.getValue(HORIZONTAL_FACING).getOpposite());
        return state;
    }

    // Toggles friction and plays the button click, pitched by which way it lands.
    private void toggleFriction(Level level, BlockPos pos) {
        // Only the server toggles; a client call, or a position without this block entity, does
        // nothing.
        if (level.isClientSide || !(level.getBlockEntity(pos) instanceof StasisCoreBlockEntity core))
            return;

        // The pitch follows the returned state: 1.2 when friction turns on and 0.8 when it turns
        // off. A null player means every nearby player hears it, including the one who clicked.
        boolean nowOn = core.toggleFriction();
        level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS,
                0.6f, nowOn ? 1.2f : 0.8f);
    }

    // Wrenching it toggles the friction instead of rotating the block.
    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        toggleFriction(context.getLevel(), context.getClickedPos());
        // sidedSuccess returns SUCCESS on the client so the hand swings, and CONSUME on the
        // server.
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    // Sneak-clicking it with an empty main hand toggles friction
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Any other click, such as not sneaking or holding an item, goes to the default handling.
        if (player.isShiftKeyDown() && player.getMainHandItem().isEmpty()) {
            toggleFriction(level, pos);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return super.useWithoutItem(state, level, pos, player, hit);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // A bottom input takes a vertical shaft; a back input a shaft along the facing axis.
        return state.getValue(INPUT) == Input.BOTTOM ? Direction.Axis.Y : state.getValue(HORIZONTAL_FACING).getAxis();
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // Exactly one face connects. For a core facing north with a BACK input only the south face
        // takes a shaft; with BOTTOM only the down face does.
        return switch (state.getValue(INPUT)) {
            case BACK -> face == state.getValue(HORIZONTAL_FACING).getOpposite();
            case BOTTOM -> face == Direction.DOWN;
        };
    }

    @Override
    protected boolean areStatesKineticallyEquivalent(BlockState oldState, BlockState newState) {
        // A change of INPUT alone makes the two states not equivalent, so Create treats moving the
        // input face as a kinetic change.
        return super.areStatesKineticallyEquivalent(oldState, newState)
                && oldState.getValue(INPUT) == newState.getValue(INPUT);
    }

    public Class<StasisCoreBlockEntity> getBlockEntityClass() {
        return StasisCoreBlockEntity.class;
    }

    public BlockEntityType<? extends StasisCoreBlockEntity> getBlockEntityType() {
        // The type registered in RiftborneBlockEntities, which IBE uses to create this block's
        // entity.
        return RiftborneBlockEntities.STASIS_CORE.get();
    }
}
