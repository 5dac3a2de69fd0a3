/*
 * Block for the creative pulse drive: it inherits all behaviour from PulseDriveBlock and only
 * overrides the block entity type it reports, returning the creative registration instead of the
 * standard one.
 */
package com.syneza.create_riftborne.content.pulse_drive;

import com.syneza.create_riftborne.index.RiftborneBlockEntities;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class CreativePulseDriveBlock extends PulseDriveBlock {

    public CreativePulseDriveBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntityType<? extends PulseDriveBlockEntity> getBlockEntityType() {
        return RiftborneBlockEntities.CREATIVE_PULSE_DRIVE.get();
    }
}
