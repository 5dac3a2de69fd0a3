/* Stand-in for Create's RaycastHelper: traces a player's view against the blocks of a level. */
package com.simibubi.create.foundation.utility;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public class RaycastHelper {
    public static BlockHitResult rayTraceRange(Level level, Player player, double range) {
        Vec3 origin = player.getEyePosition();
        Vec3 target = origin.add(player.getViewVector(1f).scale(range));
        // Create passes the player's collision context; this stub uses an empty one.
        return level.clip(new ClipContext(origin, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                CollisionContext.empty()));
    }
}
