/* Stand-in for Minecraft's VoxelShape: a block-local shape kept as a union of boxes (in block units). */
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB b = boxes.getFirst();
        double x0 = b.minX, y0 = b.minY, z0 = b.minZ, x1 = b.maxX, y1 = b.maxY, z1 = b.maxZ;
        for (AABB a : boxes) {
            x0 = Math.min(x0, a.minX); y0 = Math.min(y0, a.minY); z0 = Math.min(z0, a.minZ);
            x1 = Math.max(x1, a.maxX); y1 = Math.max(y1, a.maxY); z1 = Math.max(z1, a.maxZ);
        }
        return new AABB(x0, y0, z0, x1, y1, z1);
    }

    /** The first hit of the segment from {@code from} to {@code to} on this shape placed at {@code pos}. */
    @Nullable
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        if (boxes.isEmpty()) return null;
        List<AABB> placed = new ArrayList<>();
        for (AABB a : boxes) placed.add(a.move(pos.getX(), pos.getY(), pos.getZ()));
        for (AABB a : placed) {
            if (a.contains(from)) return new BlockHitResult(from, Direction.getNearest(from.subtract(a.getCenter())), pos, true);
        }
        return AABB.clip(placed, from, to, BlockPos.ZERO) instanceof BlockHitResult hit ? hit.withPosition(pos) : null;
    }
}
