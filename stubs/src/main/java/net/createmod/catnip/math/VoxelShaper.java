/* Stand-in for Catnip's VoxelShaper: one block shape turned to each facing. */
package net.createmod.catnip.math;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class VoxelShaper {
    private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);

    /** The shape is modelled facing {@code facing}; each other facing gets it rotated about the block centre. */
    public static VoxelShaper forDirectional(VoxelShape shape, Direction facing) {
        VoxelShaper shaper = new VoxelShaper();
        for (Direction target : Direction.values())
            shaper.shapes.put(target, target == facing ? shape : rotate(shape, facing, target));
        return shaper;
    }

    public VoxelShape get(Direction direction) { return shapes.get(direction); }

    private static VoxelShape rotate(VoxelShape shape, Direction from, Direction to) {
        // Turns by the shortest arc from the modelled facing and snaps each corner to 1/16 of a
        // block. Catnip instead turns by fixed angles about X and Y, so a turned shape's roll can
        // differ.
        Quaternionf rotation = new Quaternionf().rotationTo(from.step(), to.step());
        VoxelShape out = Shapes.empty();
        for (AABB box : shape.toAabbs()) {
            float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
            float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            for (int corner = 0; corner < 8; corner++) {
                Vector3f v = new Vector3f((float) ((corner & 1) == 0 ? box.minX : box.maxX) - .5f,
                        (float) ((corner & 2) == 0 ? box.minY : box.maxY) - .5f,
                        (float) ((corner & 4) == 0 ? box.minZ : box.maxZ) - .5f);
                rotation.transform(v);
                for (int i = 0; i < 3; i++) {
                    float c = Math.round((v.get(i) + .5f) * 16) / 16f;
                    min[i] = Math.min(min[i], c);
                    max[i] = Math.max(max[i], c);
                }
            }
            out = Shapes.or(out, Shapes.create(new AABB(min[0], min[1], min[2], max[0], max[1], max[2])));
        }
        return out;
    }
}
