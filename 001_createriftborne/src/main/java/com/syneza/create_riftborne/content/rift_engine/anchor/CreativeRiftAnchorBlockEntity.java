/*
 * Creative anchor entity that replaces three hooks of the base anchor. Activity ignores shaft
 * speed, stress is zero, and the RPM fed to the registry and to the precision display is fixed.
 */
package com.syneza.create_riftborne.content.rift_engine.anchor;

import com.syneza.create_riftborne.index.RiftborneBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The creative-mode Rift Anchor. It is always active, applies no stress, and reports full RPM.
 * Everything else (naming/ownership, network sync) inherits from {@link RiftAnchorBlockEntity}.
 */
public class CreativeRiftAnchorBlockEntity extends RiftAnchorBlockEntity {
	public CreativeRiftAnchorBlockEntity(BlockPos pos, BlockState state) {
        super(RiftborneBlockEntities.CREATIVE_RIFT_ANCHOR.get(), pos, state);
	}

    @Override
    protected boolean computeActive() {
        // refreshActive still combines this with the ship, redstone and antenna checks, so any of
        // those can leave this anchor inactive.
        return true; // Dont care about rpm, always on.
    }

    @Override
    public float calculateStressApplied() {
        lastStressApplied = 0.0f; //Gives no stress. 
        return 0.0f;
    }

    @Override
    protected int effectiveAnchorRpm() {
        // Returns 256, which makes the precision factor 1 and the scatter 0, shown as exact.
        return Math.round(FULL_RPM); // Dont care about rpm, anchor works precisely.
    }
}
