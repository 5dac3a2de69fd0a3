/*
 * Defines the stasis field block: its shape follows the facing, it is tied to
 * StasisFieldBlockEntity, and its mode toggle flips that entity's friction setting. The toggle
 * acts only on the server and plays a click whose pitch shows the new state.
 */
package com.syneza.create_riftborne.content.field;

import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.syneza.create_riftborne.index.RiftborneShapes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The stasis field's block; its mode toggle switches the field's friction. */
public class StasisFieldBlock extends AbstractFieldBlock<StasisFieldBlockEntity> {

	public StasisFieldBlock(Properties properties) {
		super(properties);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// The shape comes from a precomputed table keyed by the facing, so each orientation gets
		// its own shape.
		return RiftborneShapes.STASIS_FIELD.get(state.getValue(FACING));
	}

	@Override
	protected void toggleMode(Level level, BlockPos pos) {
		// The toggle does nothing on the client, or when the block entity at pos is missing or of
		// another type.
		if (level.isClientSide || !(level.getBlockEntity(pos) instanceof StasisFieldBlockEntity field))
			return;
		boolean nowOn = field.toggleFriction();
		// The click plays at pitch 1.2 when friction turns on and 0.8 when it turns off.
		level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 0.6f,
				nowOn ? 1.2f : 0.8f);
	}

	@Override
	public Class<StasisFieldBlockEntity> getBlockEntityClass() {
		return StasisFieldBlockEntity.class;
	}

	@Override
	public BlockEntityType<? extends StasisFieldBlockEntity> getBlockEntityType() {
		return RiftborneBlockEntities.STASIS_FIELD.get();
	}
}
