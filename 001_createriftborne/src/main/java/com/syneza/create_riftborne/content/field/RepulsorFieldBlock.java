/*
 * A field block that takes its outline from the repulsor shape table by FACING, and whose mode
 * toggle flips its block entity's push direction on the server, playing a click whose pitch tells
 * the new direction. It ties itself to the repulsor block entity class and its registered type.
 */
package com.syneza.create_riftborne.content.field;

import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.syneza.create_riftborne.index.RiftborneShapes;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A field block whose mode toggle flips the direction its block entity pushes in. */
public class RepulsorFieldBlock extends AbstractFieldBlock<RepulsorFieldBlockEntity> {

    public RepulsorFieldBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // One shape per facing, looked up from the shared shape table.
        return RiftborneShapes.REPULSOR_FIELD.get(state.getValue(FACING));
    }

    @Override
    protected void toggleMode(Level level, BlockPos pos) {
        // Runs only on the server; toggleDirection returns the new direction.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof RepulsorFieldBlockEntity repulsor) {
            boolean forward = repulsor.toggleDirection();
            // A null player sends the sound to everyone nearby, including whoever toggled it;
            // pitch 1.3 means forward and 0.9 the reverse.
            level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 0.6F,
                forward ? 1.3F : 0.9F);
        }
    }

    @Override
    public Class<RepulsorFieldBlockEntity> getBlockEntityClass() { return RepulsorFieldBlockEntity.class; }

    @Override
    public BlockEntityType<? extends RepulsorFieldBlockEntity> getBlockEntityType() {
        return RiftborneBlockEntities.REPULSOR_FIELD.get();
    }
}
