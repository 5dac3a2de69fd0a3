/* Stand-in for Minecraft's command Coordinates: a position typed in a command (world "~" or local "^"), resolved against the source. */
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public interface Coordinates {
    Vec3 getPosition(CommandSourceStack source);

    /** As a rotation (pitch, yaw), for the coordinates that a rotation argument reads. */
    default Vec2 getRotation(CommandSourceStack source) {
        return source.getRotation();
    }

    default BlockPos getBlockPos(CommandSourceStack source) {
        return BlockPos.containing(getPosition(source));
    }
}
