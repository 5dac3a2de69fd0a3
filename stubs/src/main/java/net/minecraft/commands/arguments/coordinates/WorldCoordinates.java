/* Stand-in for Minecraft's WorldCoordinates: three world coordinates, each absolute or relative to the source's position. */
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public record WorldCoordinates(WorldCoordinate x, WorldCoordinate y, WorldCoordinate z) implements Coordinates {
    @FunctionalInterface
    interface Reader {
        WorldCoordinate read(StringReader reader, int axis) throws CommandSyntaxException;
    }

    @Override
    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 origin = source.getPosition();
        return new Vec3(x.get(origin.x), y.get(origin.y), z.get(origin.z));
    }

    /** x holds the pitch and y the yaw, each absolute or relative to the source's. */
    @Override
    public Vec2 getRotation(CommandSourceStack source) {
        Vec2 origin = source.getRotation();
        return new Vec2((float) x.get(origin.x), (float) y.get(origin.y));
    }

    public static WorldCoordinates parseInt(StringReader reader) throws CommandSyntaxException {
        return read(reader, (r, axis) -> WorldCoordinate.parseInt(r));
    }

    /** Three coordinates; centerCorrect applies to x and z only, as the game's Vec3 arguments do. */
    public static WorldCoordinates parseDouble(StringReader reader, boolean centerCorrect) throws CommandSyntaxException {
        return read(reader, (r, axis) -> WorldCoordinate.parseDouble(r, centerCorrect && axis != 1));
    }

    private static WorldCoordinates read(StringReader reader, Reader coordinate) throws CommandSyntaxException {
        int start = reader.getCursor();
        WorldCoordinate[] c = new WorldCoordinate[3];
        for (int axis = 0; axis < 3; axis++) {
            if (axis > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw Vec3Argument.INCOMPLETE.createWithContext(reader);
                }
                reader.skip();
            }
            c[axis] = coordinate.read(reader, axis);
        }
        return new WorldCoordinates(c[0], c[1], c[2]);
    }
}
