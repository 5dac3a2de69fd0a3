/* Stand-in for Minecraft's SpawnPlacementTypes: the placement rules the mods name. */
package net.minecraft.world.entity;

public interface SpawnPlacementTypes {
    /** On ground: the block below is not air and the spawn block itself is air. */
    SpawnPlacementType ON_GROUND = (level, pos, type) -> !level.getBlockState(pos.below()).isAir() && level.getBlockState(pos).isAir();
}
