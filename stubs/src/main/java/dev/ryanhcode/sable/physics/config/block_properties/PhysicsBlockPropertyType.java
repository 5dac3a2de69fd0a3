/* Stand-in for Sable's PhysicsBlockPropertyType: a physical property of block states, with a value for each state. */
package dev.ryanhcode.sable.physics.config.block_properties;

import java.util.function.Function;

import net.minecraft.world.level.block.state.BlockState;

public record PhysicsBlockPropertyType<T>(String name, Function<BlockState, T> defaultValue) {
}
