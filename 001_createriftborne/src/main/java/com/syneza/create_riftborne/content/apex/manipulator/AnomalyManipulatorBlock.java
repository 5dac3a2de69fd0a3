/*
 * The Anomaly Manipulator's block. It only creates the block entity and gives it a client ticker:
 * the arm's search for an Apex above it, its harvest cycle and its joint angles are all worked out
 * client-side in AnomalyManipulatorBlockEntity.clientTick, while the server reads the arm's
 * presence straight from the block entity.
 */
package com.syneza.create_riftborne.content.apex.manipulator;

import com.syneza.create_riftborne.index.RiftborneBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Block of the harvesting arm under a tier-2 Apex. */
public class AnomalyManipulatorBlock extends Block implements EntityBlock {

    public AnomalyManipulatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AnomalyManipulatorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Only the client ticks: the arm is animation, and nothing on the server needs a tick.
        if (!level.isClientSide || type != RiftborneBlockEntities.ANOMALY_MANIPULATOR.get()) return null;
        return (l, p, s, be) -> AnomalyManipulatorBlockEntity.clientTick(l, p, s, (AnomalyManipulatorBlockEntity) be);
    }
}
