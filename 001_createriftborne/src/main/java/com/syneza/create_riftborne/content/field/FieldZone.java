/*
 * Holds one field block's zone box, given relative to the block, inside a server level, and
 * answers world-space questions about it through ShipPhysics: centre, turned directions, ships,
 * entities and cannon shells crossing it. The carrying ship is looked up once in the constructor
 * and kept, and ships() uses it to leave out every part of the field's own assembly.
 */
package com.syneza.create_riftborne.content.field;

import com.syneza.create_riftborne.compat.CannonProjectiles;
import com.syneza.create_riftborne.compat.ShipPhysics;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The volume a field block acts on, with server-side helpers that resolve it in world space. */
public final class FieldZone {
    private final ServerLevel level;
    private final BlockPos fieldPos;
    private final AABB box;
    @Nullable private final ServerSubLevel carrier;

    FieldZone(final ServerLevel level, final BlockPos fieldPos, final AABB box) {
        this.level = level;
        this.fieldPos = fieldPos;
        this.box = box;
        // Resolved once; null when the field block is not on a ship.
        this.carrier = ShipPhysics.serverSubLevelAt(level, fieldPos);
    }

    public AABB box() {
        return this.box;
    }

    /** The ship the field sat on when this zone was created, or null on the ground. */
    @Nullable
    public ServerSubLevel carrier() {
        return this.carrier;
    }

    /** The zone's centre in world space. */
    public Vec3 worldCenter() {
        return ShipPhysics.zoneToWorld(this.level, this.fieldPos, this.box).getCenter();
    }

    /** A block-grid direction carried into world space, so effects orient with a ship turning. */
    public Vec3 worldDirection(final Direction facing) {
        return ShipPhysics.worldDirection(this.level, this.fieldPos, Vec3.atLowerCornerOf(facing.getNormal()));
    }

    /** Every ship whose bounds reach the zone, the carrying assembly excluded. */
    public List<ServerSubLevel> ships() {
        // Without a sub-level container there are no ships to find, so the result is empty.
        final SubLevelContainer container = SubLevelContainer.getContainer(this.level);
        if (container == null) {
            return List.of();
        }
        // All parts of the carrier's assembly are excluded, so a field never acts on the structure
        // that carries it.
        final List<SubLevel> ownShip =
                this.carrier != null ? ShipPhysics.assemblyParts(this.level, this.carrier) : List.of();
        final List<ServerSubLevel> ships = new ArrayList<>();
        // A coarse query on the zone's world bounds, refined per ship by overlaps.
        final BoundingBox3d search = new BoundingBox3d(ShipPhysics.zoneWorldBounds(this.level, this.fieldPos, this.box));
        for (final SubLevel sub : container.queryIntersecting(search)) {
            if (sub instanceof ServerSubLevel ship && !ownShip.contains(ship) && overlaps(ship)) {
                ships.add(ship);
            }
        }
        return ships;
    }

    /**
     * Inflates the zone by the ship's half extents and tests the ship's centre, which approximates
     * box against box; e.g. a ship 10 wide on x widens the zone by 5 on each x side. A ship
     * without bounds counts as overlapping.
     */
    private boolean overlaps(final ServerSubLevel ship) {
        final BoundingBox3dc bb = ship.boundingBox();
        if (bb == null) {
            return true;
        }
        final AABB inflated = this.box.inflate(
                (bb.maxX() - bb.minX()) * 0.5, (bb.maxY() - bb.minY()) * 0.5, (bb.maxZ() - bb.minZ()) * 0.5);
        return ShipPhysics.inFieldZone(this.level, this.fieldPos, inflated,
                (bb.minX() + bb.maxX()) * 0.5, (bb.minY() + bb.maxY()) * 0.5, (bb.minZ() + bb.maxZ()) * 0.5);
    }

    /** Entities inside the volume. */
    public List<Entity> entities(final Predicate<? super Entity> predicate) {
        return ShipPhysics.entitiesInZone(this.level, this.fieldPos, this.box, predicate);
    }

    /** Cannon shells crossing the volume. */
    public List<ShipPhysics.ZoneCrossing> cannonShells() {
        // Passes the cannon projectile predicate so only cannon shells are reported.
        return ShipPhysics.projectilesCrossingZone(
                this.level, this.fieldPos, this.box, 32.0, CannonProjectiles::isCannonProjectile);
    }
}
