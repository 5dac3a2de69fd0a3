/*
 * Finds extended Docking Connectors around an entity, in the fixed world and on nearby ships, and
 * reads whether a connector is locked to one in the fixed world. Reflective handles are filled
 * once by resolve(), which every public method calls first. nearestActiveConnector scans a cube of
 * blocks in each frame through scanFrame, which tests positions with isActiveConnector. It keeps
 * the hit with the smallest world-space distance. A null connectorClass turns every query into a
 * negative result.
 */
package com.syneza.create_riftborne.compat;

import com.syneza.create_riftborne.CreateRiftborne;
import com.syneza.create_riftborne.util.LogOnce;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Queries Simulated's Docking Connector by reflection, resolved once. If the connector class is
 * absent or its API changed, no connector is ever reported.
 */
public final class DockingCheck {
    private DockingCheck() {}

    private static final String CONNECTOR_CLASS = "dev.simulated_team.simulated.content.blocks.docking_connector.DockingConnectorBlockEntity";

    private static boolean resolved;
    private static Class<?> connectorClass;
    private static Method isLocked;
    private static Method isExtended;
    private static Field otherConnectorPosition;
    private static Field otherConnectorSubLevelId;

    private static void resolve() {
        if (resolved) return;
        // The flag is set before the lookups, so resolution runs, and any warning is logged, at
        // most once.
        resolved = true;
        try {
            connectorClass = Class.forName(CONNECTOR_CLASS);
            isLocked = connectorClass.getMethod("isLocked");
            isExtended = connectorClass.getMethod("isExtended");
            otherConnectorPosition = connectorClass.getField("otherConnectorPosition");
            otherConnectorSubLevelId = connectorClass.getField("otherConnectorSubLevelId");
        } catch (ReflectiveOperationException | LinkageError e) {
            if (!(e instanceof ClassNotFoundException)) {
                CreateRiftborne.LOGGER.warn("Docking Connector support is off, its API changed: {}", e.toString());
            }
            // Only connectorClass is cleared, and the public methods test it before using any
            // other handle.
            connectorClass = null;
        }
    }

    /**
     * Whether the block at {@code framePos} is a Docking Connector that is extended.
     */
    public static boolean isActiveConnector(Level level, BlockPos framePos) {
        resolve();
        if (connectorClass == null || isExtended == null) return false;
        BlockEntity be = level.getBlockEntity(framePos);
        // isInstance on a null block entity is false, so empty positions return here.
        if (!connectorClass.isInstance(be)) return false;
        try {
            // A null or non-Boolean return counts as not extended.
            return Boolean.TRUE.equals(isExtended.invoke(be));
        } catch (ReflectiveOperationException | RuntimeException e) {
            LogOnce.warn("docking_check.extended", "Could not read whether a Docking Connector is extended", e);
            return false;
        }
    }

    /**
     * The nearest extended connector within {@code range} of the skitter, in the fixed world or on
     * any ship nearby, or {@code null} if there is none. A connector on a ship is returned in that
     * ship's local block coordinates.
     */
    public static BlockPos nearestActiveConnector(Level level, Entity skitter, double range) {
        return nearestActiveConnector(level, skitter, range, Set.of());
    }

    /**
     * As {@link #nearestActiveConnector(Level, Entity, double)}, skipping any connector in
     * {@code occupied}.
     */
    public static BlockPos nearestActiveConnector(Level level, Entity skitter, double range, Set<BlockPos> occupied) {
        resolve();
        if (connectorClass == null) return null;
        Vec3 origin = skitter.position();
        // The fixed world is scanned first. A ship hit replaces it only when strictly closer, so a
        // tie keeps the world connector.
        Hit best = scanFrame(level, null, origin, range, occupied);
        // Ships are looked up with the entity's bounding box grown by range on every side.
        for (SubLevel ship : ShipPhysics.shipsNear(level, skitter.getBoundingBox().inflate(range))) {
            Hit h = scanFrame(level, ship, origin, range, occupied);
            if (h != null && (best == null || h.worldSq() < best.worldSq())) best = h;
        }
        return best == null ? null : best.framePos();
    }

    private record Hit(BlockPos framePos, double worldSq) {}

    /**
     * The nearest connector in one frame. {@code ship == null} is the fixed world; otherwise the
     * skitter's position is brought into the ship's frame for the scan.
     */
    private static Hit scanFrame(Level level, SubLevel ship, Vec3 origin, double range, Set<BlockPos> occupied) {
        Vec3 center = ship == null ? origin : ShipPhysics.worldToShip(ship, origin);
        // The scan is a cube of side 2r + 1 around the centre. For example, range 2.5 gives r = 3
        // and 7 × 7 × 7 = 343 block entity lookups per frame.
        int r = Mth.ceil(range);
        BlockPos base = BlockPos.containing(center.x, center.y, center.z);
        // Starting at range squared means only connectors strictly closer than range are accepted.
        double bestSq = range * range;
        BlockPos best = null;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    p.set(base.getX() + dx, base.getY() + dy, base.getZ() + dz);
                    // occupied is matched against p in this frame's coordinates, so for a ship it
                    // must hold ship-local positions.
                    if (!isActiveConnector(level, p) || occupied.contains(p)) continue;
                    // Distances are compared in world space so ships of any rotation rank fairly.
                    Vec3 world = ship == null ? Vec3.atCenterOf(p) : ShipPhysics.blockWorldCenter(level, p);
                    double dsq = origin.distanceToSqr(world);
                    if (dsq < bestSq) {
                        bestSq = dsq;
                        // p is reused by the loop, so the kept position must be an immutable copy.
                        best = p.immutable();
                    }
                }
            }
        }
        return best == null ? null : new Hit(best, bestSq);
    }

    /** True if {@code actor} is a Docking Connector locked to a connector in the fixed world. */
    public static boolean isLockedToWorld(Object actor) {
        resolve();
        if (connectorClass == null || !connectorClass.isInstance(actor)) return false;
        try {
            // A lock counts only when the partner position is a BlockPos and the partner sub-level
            // id is null, the case read as the fixed world.
            return Boolean.TRUE.equals(isLocked.invoke(actor))
                && otherConnectorPosition.get(actor) instanceof BlockPos
                && otherConnectorSubLevelId.get(actor) == null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            LogOnce.warn("docking_check.locked", "Could not read whether a Docking Connector is locked", e);
            return false;
        }
    }
}
