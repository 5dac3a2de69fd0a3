/* Stand-in for Minecraft's LocalCoordinates: "^left ^up ^forwards", offsets along the source's facing from its position. */
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * The rotation is inherited, so the source's rotation comes back; Minecraft's local coordinates
 * give a zero rotation.
 */
public record LocalCoordinates(double left, double up, double forwards) implements Coordinates {
    @Override
    public Vec3 getPosition(CommandSourceStack source) {
        Vec2 rotation = source.getRotation();
        Vec3 forward = facing(rotation.x, rotation.y);
        Vec3 upward = facing(rotation.x - 90, rotation.y);
        Vec3 leftward = upward.cross(forward);
        // Offsets start from the source's position; Minecraft starts from its anchor, feet or
        // eyes.
        return source.getPosition().add(forward.scale(forwards)).add(upward.scale(up)).add(leftward.scale(left));
    }

    /** The unit vector looking at pitch and yaw (degrees), as entities look: yaw 0 faces +z, pitch 90 faces down. */
    private static Vec3 facing(double pitch, double yaw) {
        double p = Math.toRadians(pitch), y = Math.toRadians(yaw);
        return new Vec3(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    public static LocalCoordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double[] v = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            if (axis > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw Vec3Argument.INCOMPLETE.createWithContext(reader);
                }
                reader.skip();
            }
            if (!reader.canRead()) throw WorldCoordinate.EXPECTED_DOUBLE.createWithContext(reader);
            if (reader.peek() != '^') {
                reader.setCursor(start);
                throw WorldCoordinate.MIXED.createWithContext(reader);
            }
            reader.skip();
            v[axis] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0;
        }
        return new LocalCoordinates(v[0], v[1], v[2]);
    }
}
