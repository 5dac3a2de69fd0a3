/* Stand-in for Sable's EntitySubLevelUtil: whether an entity sits in plot space and must be moved out into the world. */
package dev.ryanhcode.sable.api.entity;

import dev.ryanhcode.sable.Sable;

import net.minecraft.world.entity.Entity;

import org.joml.Vector3d;

public class EntitySubLevelUtil {
    /** Makes the entity's previous position its current one, so the last move does not count as movement. */
    public static void setOldPosNoMovement(Entity entity) {
        entity.xo = entity.xOld = entity.getX();
        entity.yo = entity.yOld = entity.getY();
        entity.zo = entity.zOld = entity.getZ();
    }

    public static boolean shouldKick(Entity entity) {
        return Sable.HELPER.isInPlotGrid(entity.level(), new Vector3d(entity.getX(), entity.getY(), entity.getZ()));
    }
}
