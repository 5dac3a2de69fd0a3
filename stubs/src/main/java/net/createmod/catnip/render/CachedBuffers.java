/* Stand-in for Catnip's CachedBuffers: buffered models of partial models and block states (empty: no models are baked here). */
package net.createmod.catnip.render;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.world.level.block.state.BlockState;

public final class CachedBuffers {
    private CachedBuffers() {}

    public static SuperByteBuffer partial(PartialModel partial, BlockState referenceState) { return new SuperByteBuffer(true); }

    public static SuperByteBuffer block(BlockState state) { return new SuperByteBuffer(true); }
}
