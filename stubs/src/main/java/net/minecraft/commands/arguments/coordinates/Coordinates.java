/* Stand-in for Minecraft's command Coordinates: three coordinates, each absolute or relative ("~") to the source's position. */
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public record Coordinates(boolean[] relative, double[] values) {
    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 origin = source.getPosition();
        double[] base = {origin.x, origin.y, origin.z};
        double[] out = new double[3];
        for (int i = 0; i < 3; i++) out[i] = (relative[i] ? base[i] : 0) + values[i];
        return new Vec3(out[0], out[1], out[2]);
    }
}
