/*
 * Creative pulse drive block entity: it keeps the standard drive's redstone dash, cooldown, sync
 * and effects, but always reports enough fuel, never drains the tank, and hides the fluid line in
 * the goggle tooltip.
 */
package com.syneza.create_riftborne.content.pulse_drive;

import com.syneza.create_riftborne.index.RiftborneBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class CreativePulseDriveBlockEntity extends PulseDriveBlockEntity {

    public CreativePulseDriveBlockEntity(BlockPos pos, BlockState blockState) {
        super(RiftborneBlockEntities.CREATIVE_PULSE_DRIVE.get(), pos, blockState);
    }

    @Override
    protected boolean hasFuelForDash() {
        return true;
    }

    @Override
    protected void consumeFuel(int cost) {
    }

    @Override
    protected boolean showsFuel() {
        return false;
    }
}
