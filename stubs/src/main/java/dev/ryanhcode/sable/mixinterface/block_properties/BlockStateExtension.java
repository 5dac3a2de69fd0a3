/* Stand-in for Sable's BlockStateExtension: what Sable adds to block states, their physical properties. Block states implement it. */
package dev.ryanhcode.sable.mixinterface.block_properties;

import dev.ryanhcode.sable.physics.config.block_properties.PhysicsBlockPropertyType;

import net.minecraft.world.level.block.state.BlockState;

public interface BlockStateExtension {
    default <T> T sable$getProperty(PhysicsBlockPropertyType<T> type) {
        return type.defaultValue().apply((BlockState) this);
    }
}
