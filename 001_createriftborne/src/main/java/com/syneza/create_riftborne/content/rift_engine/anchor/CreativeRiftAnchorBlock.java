/*
 * Rift anchor block variant whose block entity type is the creative anchor, so placing it creates
 * a CreativeRiftAnchorBlockEntity; ClientAnchorNamingHandler also checks for this class to pick
 * the creative naming background.
 */
package com.syneza.create_riftborne.content.rift_engine.anchor;

import com.syneza.create_riftborne.index.RiftborneBlockEntities;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The creative-mode Rift Anchor block. Behaves like the regular anchor block but uses the
 * creative anchor block entity.
 */
public class CreativeRiftAnchorBlock extends RiftAnchorBlock {
    public CreativeRiftAnchorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntityType<? extends RiftAnchorBlockEntity> getBlockEntityType() {
        return RiftborneBlockEntities.CREATIVE_RIFT_ANCHOR.get();
    }
}
