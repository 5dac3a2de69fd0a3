/*
 * Defines the casing block with two boolean states, both false by default. active is driven by
 * LitCasings, and reinforced is toggled by FrameReinforcement through useItemOn. onPlace clears
 * active on a fresh placement, so only an engine refresh lights a casing, while a state change
 * from one casing state to another keeps it.
 */
package com.syneza.create_riftborne.content.rift_engine;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A noctite casing, part of a rift engine's frame. It can be reinforced (see
 * {@link FrameReinforcement}) and lit by its engine (see {@link LitCasings}).
 */
public class NoctiteCasingBlock extends Block {

    /** Lit by the engine it belongs to. */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    /** Reinforced through {@link FrameReinforcement}. */
    public static final BooleanProperty REINFORCED = BooleanProperty.create("reinforced");

    public NoctiteCasingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Both properties must be registered in createBlockStateDefinition before this default
        // state can set them.
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false).setValue(REINFORCED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE, REINFORCED);
    }

    // A casing that appears fresh (not a state change of another casing) never starts lit; only the
    // engine lights it.
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // Runs on the server only; clients get the reset through the UPDATE_ALL update. Example:
        // a casing placed over air with active=true is reset to false, but toggling reinforced on
        // a lit casing keeps it lit because the old block is also a casing.
        if (!level.isClientSide && state.getValue(ACTIVE) && !(oldState.getBlock() instanceof NoctiteCasingBlock))
            level.setBlock(pos, state.setValue(ACTIVE, false), Block.UPDATE_ALL);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        var r = FrameReinforcement.useItemOn(stack, state, level, pos, player, REINFORCED);
        // null means the item was unrelated, so normal Block handling applies. A PASS or success
        // result from FrameReinforcement is returned as it is.
        return r != null ? r : super.useItemOn(stack, state, level, pos, player, hand, hit);
    }
}
