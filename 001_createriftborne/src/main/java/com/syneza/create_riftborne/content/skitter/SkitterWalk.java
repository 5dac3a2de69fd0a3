/*
 * Steers a Skitter toward a target point each call, choosing between direct steering and the
 * pathfinder. walkTo stops once inside the horizontal stop radius. It drives the move control
 * straight at the target only when a ray at head height is unobstructed and every sample along the
 * line has a floor within the skitter's fall distance, either in the world or on a nearby ship
 * found through ShipPhysics. Otherwise it falls back to navigation, limited by a cooldown and by
 * how far the target has moved since the last path request. That repath state lives in the two
 * instance fields, and reset clears it so the next fallback paths at once.
 */
package com.syneza.create_riftborne.content.skitter;

import com.syneza.create_riftborne.compat.ShipPhysics;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class SkitterWalk {
    /**
     * Spacing in blocks between floor samples in floorAlong, so a 3-block walk is checked at 6
     * points.
     */
    private static final double FLOOR_STEP = 0.5;

    /**
     * Target of the last navigation request; null before the first request or after reset, which
     * forces a fresh path.
     */
    private Vec3 lastPathTarget;
    /**
     * Calls left before another path request may be made; it only counts down on calls that reach
     * the pathfinding fallback.
     */
    private int repathCooldown;

    public void reset() {
        this.lastPathTarget = null;
        this.repathCooldown = 0;
    }

    public void walkTo(final Skitter skitter, final Vec3 t, final double stopRadius) {
        this.walkTo(skitter, t, stopRadius, SkitterTuning.followSpeed);
    }

    public void walkTo(final Skitter skitter, final Vec3 t, final double stopRadius, final double speed) {
        // A negative radius is clamped to zero, so the stop test then passes only when the skitter
        // is exactly over the target.
        final double stop = Math.max(0.0D, stopRadius);
        final double dxm = t.x - skitter.getX();
        final double dzm = t.z - skitter.getZ();
        // Squared horizontal distance avoids a square root and ignores Y, so a target straight
        // above or below counts as reached; dx=3, dz=4 gives 25, which stops at radius 5.
        if (dxm * dxm + dzm * dzm <= stop * stop) {
            // Clearing the path, parking the wanted position on itself at speed 0 and zeroing
            // forward input together keep earlier movement orders from carrying it on.
            skitter.getNavigation().stop();
            skitter.getMoveControl().setWantedPosition(skitter.getX(), skitter.getY(), skitter.getZ(), 0.0D);
            skitter.setZza(0.0F);
            return;
        }

        skitter.getLookControl().setLookAt(t.x, t.y, t.z);
        // Direct steering needs both checks; navigation is stopped so a stale path does not fight
        // the move control.
        if (straightClear(skitter, t) && floorAlong(skitter, t)) {
            skitter.getNavigation().stop();
            skitter.getMoveControl().setWantedPosition(t.x, t.y, t.z, speed);
            // A jump while blocked on the ground lets it climb low steps that the head-height ray
            // passes over.
            if (skitter.horizontalCollision && skitter.onGround()) {
                skitter.getJumpControl().jump();
            }
            return;
        }

        // While the cooldown runs, the existing path is left alone; it does not tick down during
        // direct steering.
        if (this.repathCooldown > 0) {
            this.repathCooldown--;
            return;
        }
        // Repath when the last path is done, none exists yet, or the target moved more than 2
        // blocks (squared 4); a 1.5-block move gives 2.25 and keeps the path.
        if (skitter.getNavigation().isDone() || this.lastPathTarget == null
                || this.lastPathTarget.distanceToSqr(t) > 4.0D) {
            skitter.getNavigation().moveTo(t.x, t.y, t.z, speed);
            this.lastPathTarget = t;
            this.repathCooldown = 10;
        }
    }

    private static boolean straightClear(final Skitter skitter, final Vec3 t) {
        // Both ray ends sit 1.1 above the skitter's feet, so the target's height is ignored; only
        // colliding blocks count and fluids let the ray pass.
        final Vec3 from = new Vec3(skitter.getX(), skitter.getY() + 1.1D, skitter.getZ());
        final Vec3 to = new Vec3(t.x, skitter.getY() + 1.1D, t.z);
        return skitter.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, skitter))
                .getType() != HitResult.Type.BLOCK;
    }

    // Probe the walked stretch for a floor within reach (plus a small ledge band).
    private static boolean floorAlong(final Skitter skitter, final Vec3 t) {
        // Sampling starts at i=1, so the current position is not tested and the last sample lands
        // exactly on the target; steps is at least 1 even for zero distance.
        final Level level = skitter.level();
        final double dx = t.x - skitter.getX();
        final double dz = t.z - skitter.getZ();
        final int drop = skitter.getMaxFallDistance();
        final int steps = Math.max(1, Mth.ceil(Math.sqrt(dx * dx + dz * dz) / FLOOR_STEP));
        // Ships are looked up once for the whole stretch: a box from start to target, from drop+1
        // below the feet to 1 above, widened by 1 on every side.
        final AABB span = new AABB(skitter.getX(), skitter.getY() - drop - 1.0D, skitter.getZ(),
                t.x, skitter.getY() + 1.0D, t.z).inflate(1.0D);
        final java.util.List<SubLevel> ships = ShipPhysics.shipsNear(level, span);
        for (int i = 1; i <= steps; i++) {
            final double f = (double) i / steps;
            // Samples stay at the skitter's own Y rather than sloping toward the target's height.
            final Vec3 at = new Vec3(skitter.getX() + dx * f, skitter.getY(), skitter.getZ() + dz * f);
            if (hasFloor(level, at, drop)) {
                continue;
            }
            if (hasShipFloor(level, ships, at, drop)) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Tests one point just past the front edge, half the width plus 0.5 along the facing; -sin and
     * cos of yaw give the forward vector, so yaw 0 looks toward +Z.
     */
    static boolean floorAhead(final Skitter skitter) {
        final float yaw = skitter.getYRot() * Mth.DEG_TO_RAD;
        final double reach = skitter.getBbWidth() / 2.0D + 0.5D;
        final Vec3 at = skitter.position().add(-Mth.sin(yaw) * reach, 0.0D, Mth.cos(yaw) * reach);
        final Level level = skitter.level();
        final int drop = skitter.getMaxFallDistance();
        // The world floor is tried first; only if it fails are ships queried, in a box around the
        // point tall enough to cover the drop.
        return hasFloor(level, at, drop)
                || hasShipFloor(level, ShipPhysics.shipsNear(level, new AABB(at, at).inflate(1.0D, drop + 1.0D, 1.0D)), at, drop);
    }

    /**
     * Each ship is tested by converting the world point into that ship's frame and reusing
     * hasFloor there; the first hit wins and an empty list gives false.
     */
    private static boolean hasShipFloor(final Level level, final java.util.List<SubLevel> ships, final Vec3 world, final int drop) {
        for (final SubLevel ship : ships) {
            if (hasFloor(level, ShipPhysics.worldToShip(ship, world), drop)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans down from the block holding at.y through drop+1 blocks below it; with drop 3 and
     * y=64.2 it checks 64 down to 60, and any non-empty collision shape counts, partial blocks
     * included.
     */
    private static boolean hasFloor(final Level level, final Vec3 at, final int drop) {
        final BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        final int top = Mth.floor(at.y);
        for (int y = top; y >= top - drop - 1; y--) {
            p.set(Mth.floor(at.x), y, Mth.floor(at.z));
            if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
