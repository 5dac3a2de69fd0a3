/* Stand-in for Create's AllShapes: the block shapes callers use, turned toward any direction. */
package com.simibubi.create;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class AllShapes {
    public static final Shaper CASING_13PX = Shaper.slab(13 / 16.0);

    /** A shape per facing direction. */
    public static final class Shaper {
        private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);

        /** A full-width slab of the given height, standing on the face opposite to the facing. */
        static Shaper slab(double height) {
            Shaper shaper = new Shaper();
            double lo = 1 - height;
            for (Direction d : Direction.values()) {
                boolean pos = d.getAxisDirection() == Direction.AxisDirection.POSITIVE;
                double a = pos ? 0 : lo, b = pos ? height : 1;
                shaper.shapes.put(d, switch (d.getAxis()) {
                    case X -> Shapes.box(a, 0, 0, b, 1, 1);
                    case Y -> Shapes.box(0, a, 0, 1, b, 1);
                    case Z -> Shapes.box(0, 0, a, 1, 1, b);
                });
            }
            return shaper;
        }

        public VoxelShape get(Direction direction) {
            return shapes.get(direction);
        }
    }
}
