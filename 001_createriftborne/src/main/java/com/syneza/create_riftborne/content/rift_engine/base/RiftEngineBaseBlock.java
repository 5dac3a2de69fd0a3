/*
 * Block for the rift engine base that passes its work to RiftEngineBaseBlockEntity. The static
 * helpers form the auto-build pipeline: placeableMissing picks the cells that RiftEngineStructure
 * reports missing and that AutoBuild accepts. hasAllBlocks checks the player's inventory for their
 * items, and buildState gives the state to place for each cell. When the base is replaced by
 * another block on the server, the entity drops its auto-build items and deactivates the structure
 * before the parent's removal runs.
 */
package com.syneza.create_riftborne.content.rift_engine.base;

import com.syneza.create_riftborne.content.rift_engine.DriveColumnBlock;
import com.syneza.create_riftborne.content.rift_engine.RiftEngineStructure;
import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.syneza.create_riftborne.multiblock.AutoBuild;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The base of every rift engine (see {@link RiftEngineStructure}).
 *
 * <p>Wrenching the base cycles its forward direction. Sneak-wrenching it instead
 * auto-builds the missing structure blocks from the player's inventory.
 */
public class RiftEngineBaseBlock extends DriveColumnBlock implements IBE<RiftEngineBaseBlockEntity>, IWrenchable {

	public RiftEngineBaseBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	/**
	 * Sneak-wrench to AUTO-BUILD the missing parts of the structure. Builds only when
	 * the player's inventory already holds ALL of them (otherwise shows a warning and places
	 * nothing). While construction is running the click is consumed; when nothing placeable
	 * is missing the click passes.
	 */
	@Override
	public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
		net.minecraft.world.level.Level level = context.getLevel();
		net.minecraft.core.BlockPos pos = context.getClickedPos();
		net.minecraft.world.entity.player.Player player = context.getPlayer();
		// Without a player there is no inventory to build from, so the click passes.
		if (player == null) return InteractionResult.PASS;
		Direction facing = state.getValue(FACING);
		// This is computed on both client and server, so both sides return PASS when nothing
		// placeable is missing.
		java.util.List<RiftEngineStructure.Cell> toPlace = placeableMissing(level, pos, facing);
		if (toPlace.isEmpty()) return InteractionResult.PASS; // nothing placeable is missing
		// The client reports success without checking the entity or the inventory; the server
		// makes the actual decision.
		if (level.isClientSide) return InteractionResult.SUCCESS;

		RiftEngineBaseBlockEntity be = getBlockEntity(level, pos);
		if (be == null) return InteractionResult.PASS;
		// This check comes before the inventory check, so a repeat click during a build neither
		// re-checks items nor shows the warning.
		if (be.isAutoBuilding()) return InteractionResult.CONSUME; // already in progress
		if (!hasAllBlocks(player, toPlace)) {
			player.displayClientMessage(Component.translatable("message.create_riftborne.base.autobuild_missing"), true);
			return InteractionResult.CONSUME;
		}
		// beginAutoBuild receives the already filtered list, so it only works on cells that were
		// both missing and placeable when the player clicked.
		be.beginAutoBuild(player, toPlace);
		return InteractionResult.CONSUME;
	}

	@Override
	public InteractionResult onWrenched(BlockState state, UseOnContext context) {
		Level level = context.getLevel();
		// Only the server cycles the direction and plays the sound; the client just confirms the
		// click.
		if (level.isClientSide) return InteractionResult.SUCCESS;
		net.minecraft.core.BlockPos pos = context.getClickedPos();
		RiftEngineBaseBlockEntity be = getBlockEntity(level, pos);
		if (be == null) return InteractionResult.PASS;
		be.cycleForward();
		// Passing null as the player plays the click for every nearby player, the wrencher
		// included.
		level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 0.6f, 1.2f);
		Player player = context.getPlayer();
		if (player != null) {
			// This runs after cycleForward, so the message shows the new forward direction.
			player.displayClientMessage(Component.translatable("message.create_riftborne.base.forward_set",
					be.getForward().getName()), true);
		}
		return InteractionResult.SUCCESS;
	}

	/** The missing cells from {@link RiftEngineStructure} that {@link AutoBuild#placeable} accepts:
	 *  the auto-build target set. */
	public static java.util.List<RiftEngineStructure.Cell> placeableMissing(
			net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos, Direction facing) {
		// The lambda maps each structure cell to its world position for this base and facing, so
		// AutoBuild can test the actual block there.
		return AutoBuild.placeable(level, RiftEngineStructure.missingCells(level, pos, facing),
				c -> RiftEngineStructure.worldPos(pos, facing, c));
	}

	/** True only if the player's inventory holds the blocks for all of {@code missing}. */
	public static boolean hasAllBlocks(Player player, java.util.List<RiftEngineStructure.Cell> missing) {
		// Each cell's block is converted to its item form, which is what AutoBuild looks for in
		// the inventory.
		return AutoBuild.hasAll(player, missing, c -> c.block().get().asItem());
	}

	/** Building state for an auto-built cell: the block's default state, with any axis set to Y
	 *  and any horizontal facing set to the base's facing. */
	public static BlockState buildState(RiftEngineStructure.Cell c, Direction baseFacing) {
		// Example: a block with an AXIS property is stood upright on Y. A block with
		// HORIZONTAL_FACING next to an EAST-facing base faces EAST. Blocks with neither property
		// keep their default state.
		BlockState s = c.block().get().defaultBlockState();
		if (s.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.AXIS)) {
			s = s.setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.AXIS, Direction.Axis.Y);
		}
		if (s.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING)) {
			s = s.setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING, baseFacing);
		}
		return s;
	}

	@Override
	public Class<RiftEngineBaseBlockEntity> getBlockEntityClass() {
		return RiftEngineBaseBlockEntity.class;
	}

	@Override
	public net.minecraft.world.level.block.entity.BlockEntityType<? extends RiftEngineBaseBlockEntity> getBlockEntityType() {
		return RiftborneBlockEntities.RIFT_ENGINE_BASE.get();
	}

	/**
	 * When the base is replaced by a different block on the server, drops the auto-build items
	 * and deactivates the structure.
	 */
	@Override
	public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		// This compares blocks, not states, so a property change on the same block does not count
		// as removal.
		boolean removed = !state.is(newState.getBlock());
		// The instanceof pattern also skips the cleanup when the block entity is missing or of
		// another type.
		if (!level.isClientSide && removed && level.getBlockEntity(pos) instanceof RiftEngineBaseBlockEntity base) {
			base.dropAutoBuildItems();
			base.deactivateStructure();
		}
		// The cleanup above has already run by the time the parent's onRemove is called.
		super.onRemove(state, level, pos, newState, movedByPiston);
	}
}
