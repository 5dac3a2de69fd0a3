/* Stand-in for Ponder's SceneBuildingUtil: position, selection and vector helpers for writing scenes. */
package net.createmod.ponder.api.scene;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class SceneBuildingUtil {
    private final Grid grid = new Grid();
    private final Select select;
    private final Vectors vector = new Vectors();

    /** The scene spans x from 0 to sizeX-1 and z from 0 to sizeZ-1 (its schematic's size). */
    public SceneBuildingUtil(int sizeX, int sizeZ) { this.select = new Select(sizeX, sizeZ); }

    public Grid grid() { return grid; }

    public Select select() { return select; }

    public Vectors vector() { return vector; }

    public static class Grid {
        public BlockPos at(int x, int y, int z) { return new BlockPos(x, y, z); }
    }

    public static class Select {
        private final int sizeX, sizeZ;

        Select(int sizeX, int sizeZ) {
            this.sizeX = sizeX;
            this.sizeZ = sizeZ;
        }

        public Selection position(BlockPos pos) { return Selection.of(List.of(pos)); }

        public Selection position(int x, int y, int z) { return position(new BlockPos(x, y, z)); }

        public Selection fromTo(BlockPos a, BlockPos b) {
            return fromTo(a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ());
        }

        public Selection fromTo(int x1, int y1, int z1, int x2, int y2, int z2) {
            List<BlockPos> out = new ArrayList<>();
            for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
                for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
                    for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) out.add(new BlockPos(x, y, z));
            return Selection.of(out);
        }

        public Selection layer(int y) { return fromTo(0, y, 0, sizeX - 1, y, sizeZ - 1); }
    }

    public static class Vectors {
        public Vec3 centerOf(BlockPos pos) { return Vec3.atCenterOf(pos); }

        public Vec3 topOf(BlockPos pos) { return blockSurface(pos, Direction.UP); }

        public Vec3 blockSurface(BlockPos pos, Direction face) {
            return Vec3.atCenterOf(pos).add(face.getStepX() * .5, face.getStepY() * .5, face.getStepZ() * .5);
        }
    }
}
