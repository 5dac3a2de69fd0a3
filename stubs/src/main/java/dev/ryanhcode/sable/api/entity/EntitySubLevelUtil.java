/* Stand-in for Sable's EntitySubLevelUtil: whether an entity sits in plot space and must be moved out into the world. */
package dev.ryanhcode.sable.api.entity;

import dev.ryanhcode.sable.Sable;

import net.minecraft.world.entity.Entity;

import org.joml.Vector3d;

public class EntitySubLevelUtil {
    public static boolean shouldKick(Entity entity) {
        return Sable.HELPER.isInPlotGrid(entity.level(), new Vector3d(entity.getX(), entity.getY(), entity.getZ()));
    }
}
