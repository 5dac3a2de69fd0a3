/*
 * Returns the physics library's mass property for a block by casting its default state to the
 * library's block-state extension. Other states of the block are never consulted.
 */
package com.syneza.create_riftborne.util;

import dev.ryanhcode.sable.mixinterface.block_properties.BlockStateExtension;
import dev.ryanhcode.sable.physics.config.block_properties.PhysicsBlockPropertyTypes;

import net.minecraft.world.level.block.Block;

public final class PhysicsMass {

    private PhysicsMass() {}

    public static double blockMass(Block block) {
        return ((BlockStateExtension) block.defaultBlockState())
                .sable$getProperty(PhysicsBlockPropertyTypes.MASS.get());
    }
}
