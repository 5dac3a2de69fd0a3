/*
 * The block for the Apex reactor's base. Its block state holds the assembly, facing, collapse,
 * ghost-hint and activity flags, and all reactor logic is left to ApexBaseBlockEntity. While
 * COLLAPSING is set, the block renders nothing and has no outline or collision shape. On the
 * server, a plain wrench flips the GHOST flag, and a sneak-wrench collects the missing structure
 * cells and column segments through ApexStructure and AutoBuild, checks the player's items,
 * prepares chunks through ShipPhysics and then places everything. When the block type really
 * changes on the server, removal may start ApexCollapse and then deactivates the structure.
 */
package com.syneza.create_riftborne.content.apex;

import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.syneza.create_riftborne.multiblock.AutoBuild;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.foundation.block.IBE;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Base block of the Apex reactor multiblock. */
public class ApexBaseBlock extends Block implements IBE<ApexBaseBlockEntity>, IWrenchable {

    /**
     * ASSEMBLED reuses the vanilla ENABLED property under a new name, and FACING reuses the
     * horizontal facing, so only the four horizontal directions can occur.
     */
    public static final BooleanProperty ASSEMBLED = BlockStateProperties.ENABLED;
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** True during the meltdown collapse; hides the base's model and removes its shapes. */
    public static final BooleanProperty COLLAPSING = BooleanProperty.create("collapsing");
    /** Assembly-hint toggle, flipped by a plain wrench. Controls whether the renderer draws the
     *  ghost preview for this reactor — the base model itself is unchanged. */
    public static final BooleanProperty GHOST = BooleanProperty.create("ghost");
    /** Whether the reactor is currently active. */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public ApexBaseBlock(BlockBehaviour.Properties props) {
        super(props);
        // GHOST starts true, and getStateForPlacement builds on this default, so a newly placed
        // base begins with its assembly hint switched on.
        registerDefaultState(defaultBlockState()
                .setValue(ASSEMBLED, false)
                .setValue(FACING, Direction.NORTH)
                .setValue(COLLAPSING, false)
                .setValue(GHOST, true)
                .setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Every property given a value in the default state must be registered here, because
        // setValue on an unregistered property throws.
        builder.add(ASSEMBLED, FACING, COLLAPSING, GHOST, ACTIVE);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Invisible while collapsing; otherwise the baked model.
        return state.getValue(COLLAPSING) ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                                  CollisionContext context) {
        // An empty outline while collapsing means the base can no longer be targeted or selected.
        return state.getValue(COLLAPSING) ? Shapes.empty() : super.getShape(state, level, pos, context);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level,
                                           BlockPos pos, CollisionContext context) {
        // An empty collision shape while collapsing lets entities pass through the vanishing base.
        return state.getValue(COLLAPSING) ? Shapes.empty() : super.getCollisionShape(state, level, pos, context);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The base faces the player: a player looking north places it with FACING south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /**
     * Plain wrench: toggles the assembly-hint ghost preview on the server and plays a click,
     * pitched higher when the ghost is turned on. The client just reports success.
     */
    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        // The client changes nothing and only reports success; the server's setBlock with
        // UPDATE_ALL sends the new GHOST value to clients.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        BlockPos pos = context.getClickedPos();
        // Example: GHOST true gives shown false, so the ghost is hidden and the click plays at
        // pitch 0.8 instead of 1.4.
        boolean shown = !state.getValue(GHOST);
        level.setBlock(pos, state.setValue(GHOST, shown), Block.UPDATE_ALL);
        level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 0.7F,
                shown ? 1.4F : 0.8F);
        return InteractionResult.SUCCESS;
    }

    /**
     * Sneak-wrench auto-build: places every missing structure cell and every open column segment,
     * consuming one matching item per block outside creative. Falls back to the default
     * sneak-wrench behaviour when nothing is left to place, and refuses with an action-bar message
     * when the player lacks the items.
     */
    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        // Without a player there is no inventory to check or charge, so the default handling takes
        // over.
        if (player == null) return InteractionResult.PASS;
        ApexBaseBlockEntity be = getBlockEntity(level, pos);
        if (be == null) return InteractionResult.PASS;
        int tier = be.getTier();
        Direction facing = state.getValue(FACING);
        // Missing structure cells first, then the column segments.
        List<ApexStructure.Cell> toPlace = new ArrayList<>(placeableMissing(level, pos, facing, tier));
        toPlace.addAll(placeableColumn(level, pos, facing, tier));
        if (toPlace.isEmpty()) return IWrenchable.super.onSneakWrenched(state, context);
        // Only the server goes on to check items, take them and place blocks.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // The whole list is checked before any item is taken or any block is set, so a shortfall
        // leaves the world untouched and only shows the message.
        if (!AutoBuild.hasAll(player, toPlace, c -> c.state().getBlock().asItem())) {
            player.displayClientMessage(Component.translatable("message.create_riftborne.apex.autobuild_missing"), true);
            return InteractionResult.CONSUME;
        }
        boolean survival = !player.getAbilities().instabuild;
        // Prepare the chunks for every target position before placing anything.
        List<BlockPos> targets = new ArrayList<>(toPlace.size());
        // Each cell's offset is turned into a world position from the base position and facing;
        // the same mapping is used when placing below.
        for (ApexStructure.Cell c : toPlace) targets.add(ApexStructure.worldPos(pos, facing, c));
        // Called once with every target, before the loop, so no block placement lands in an
        // unprepared chunk.
        ShipPhysics.ensureSubLevelChunks(level, pos, targets);
        for (ApexStructure.Cell c : toPlace) {
            // Creative players (instabuild) place the blocks without losing items.
            if (survival) AutoBuild.consumeOne(player, c.state().getBlock().asItem());
            // buildState orients the cell's state to the base's facing, so rotated structures get
            // matching block orientations.
            level.setBlock(ApexStructure.worldPos(pos, facing, c),
                    ApexStructure.buildState(c, facing), Block.UPDATE_ALL);
        }
        // A single sound plays for the whole batch, however many blocks were placed.
        level.playSound(null, pos, SoundEvents.NETHERITE_BLOCK_PLACE, SoundSource.BLOCKS, 1F, 0.8F);
        return InteractionResult.CONSUME;
    }

    /** Missing structure cells that AutoBuild considers placeable. */
    private static List<ApexStructure.Cell> placeableMissing(LevelReader level,
                                                     BlockPos base, Direction facing, int tier) {
        // AutoBuild.placeable gets a mapper from cell to world position so it can inspect each
        // target in the level.
        return AutoBuild.placeable(level, ApexStructure.missingCells(level, base, facing, tier),
                c -> ApexStructure.worldPos(base, facing, c));
    }

    /** Column segments whose position doesn't already hold the expected block and can be
     *  replaced. */
    private static List<ApexStructure.Cell> placeableColumn(LevelReader level,
                                                     BlockPos base, Direction facing, int tier) {
        List<ApexStructure.Cell> out = new ArrayList<>();
        // Only the block type is compared, so a segment holding the right block in any state
        // counts as present.
        for (ApexStructure.Cell c : ApexStructure.columnCells(tier)) {
            BlockState present = level.getBlockState(ApexStructure.worldPos(base, facing, c));
            if (present.is(c.state().getBlock())) continue;
            // A position holding some other solid block is left out, so the auto-build never
            // overwrites it.
            if (present.canBeReplaced()) out.add(c);
        }
        return out;
    }

    /**
     * Removing a running base (not moved, not replaced by itself) triggers the meltdown collapse
     * when enabled in the config. Any real removal on the server deactivates the structure.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState,
                            boolean movedByPiston) {
        // A meltdown needs all of these: the config enabled, no piston move, a change of block
        // type, a server level, a block entity that is running and not already collapsing. The
        // last check keeps a base that is already collapsing from starting a second collapse.
        if (RiftborneConfig.APEX_MELTDOWN.get()
                && !movedByPiston && !state.is(newState.getBlock())
                && level instanceof ServerLevel sLevel
                && getBlockEntity(level, pos) instanceof ApexBaseBlockEntity apex
                && apex.isRunning() && !apex.isCollapsing()) {
            // The collapse is centred on the middle of the box-center block and uses the base's
            // facing and tier.
            ApexCollapse.trigger(sLevel, pos, state.getValue(FACING),
                    Vec3.atCenterOf(apex.boxCenter()), apex.getTier());
        }
        // Only on a real block-type change.
        if (!level.isClientSide() && !state.is(newState.getBlock())
                && getBlockEntity(level, pos) instanceof ApexBaseBlockEntity apex) {
            // Deactivation runs after the meltdown check, so the block entity still reports
            // running when the collapse is decided.
            apex.deactivateStructure();
        }
        // super.onRemove runs last because it drops the block entity on a type change, and both
        // lookups above need that entity to still be there.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public Class<ApexBaseBlockEntity> getBlockEntityClass() {
        return ApexBaseBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends ApexBaseBlockEntity> getBlockEntityType() {
        // The registered block entity type that IBE uses to create and look up this base's entity.
        return RiftborneBlockEntities.APEX_BASE.get();
    }
}
