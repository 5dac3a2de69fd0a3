/*
 * Holds the outline shapes of the mod's non-cube blocks, built once when the class loads. Shapes
 * are given in pixels (0 to 16) with Block.box. Fixed shapes are plain VoxelShapes; the field
 * emitters are modelled facing up and turned into a VoxelShaper, which hands out the rotated copy
 * for each FACING.
 */
package com.syneza.create_riftborne.index;

import net.createmod.catnip.math.VoxelShaper;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class RiftborneShapes {

    /** The nexus totem: a full-width plinth under a narrower column. */
    public static final VoxelShape APEX_NEXUS = Shapes.or(
            Block.box(0, 0, 0, 16, 4, 16),
            Block.box(3, 4, 3, 13, 16, 13));

    /** One centred spike segment; every thickness and tip direction shares it. */
    public static final VoxelShape DIURNAL_END_STONE_SPIKES = Block.box(4, 0, 4, 12, 16, 12);

    /** Repulsor emitter: a mounting plate with the projector head on its face. */
    public static final VoxelShaper REPULSOR_FIELD = VoxelShaper.forDirectional(Shapes.or(
            Block.box(0, 0, 0, 16, 6, 16),
            Block.box(2, 6, 2, 14, 12, 14)), Direction.UP);

    /** Stasis emitter: a mounting plate with a lower, wider head. */
    public static final VoxelShaper STASIS_FIELD = VoxelShaper.forDirectional(Shapes.or(
            Block.box(0, 0, 0, 16, 4, 16),
            Block.box(1, 4, 1, 15, 10, 15)), Direction.UP);

    private RiftborneShapes() {
    }
}
