/* Stand-in for Sable's SubLevelHelper: finds sub-levels by world box, by plot position and by the entity standing on them, and maps plot positions to the world. */
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

public class SubLevelHelper {
    /** Moves the entity from world space into the sub-level's plot space. */
    public static void pushEntityLocal(SubLevel subLevel, Entity entity) {
        Vec3 local = subLevel.logicalPose().transformPositionInverse(entity.position());
        entity.setPos(local.x, local.y, local.z);
    }

    /** Moves the entity from the sub-level's plot space back into world space. */
    public static void popEntityLocal(SubLevel subLevel, Entity entity) {
        Vec3 world = subLevel.logicalPose().transformPosition(entity.position());
        entity.setPos(world.x, world.y, world.z);
    }

    /** The sub-level and every sub-level tied to it through its block entities' connections, transitively. */
    public static Collection<SubLevel> getConnectedChain(SubLevel start) {
        Set<SubLevel> found = new LinkedHashSet<>();
        Deque<SubLevel> frontier = new ArrayDeque<>(List.of(start));
        while (!frontier.isEmpty()) {
            SubLevel next = frontier.poll();
            if (!found.add(next)) continue;
            for (BlockEntitySubLevelActor actor : next.getPlot().getBlockEntityActors()) {
                Iterable<SubLevel> deps = actor.sable$getConnectionDependencies();
                if (deps != null) deps.forEach(frontier::add);
            }
        }
        return found;
    }

    private static List<SubLevel> all(Level level) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        return container == null ? new ArrayList<>() : new ArrayList<>(container.getAllSubLevels());
    }

    /** The sub-levels whose world boxes meet the box. */
    public Iterable<SubLevel> getAllIntersecting(Level level, BoundingBox3dc box) {
        List<SubLevel> out = all(level);
        out.removeIf(s -> !s.boundingBox().intersects(box));
        return out;
    }

    /** The sub-level whose plot holds the position. */
    @Nullable
    public SubLevel getContaining(Level level, Vec3 pos) {
        for (SubLevel s : all(level)) if (s.getPlot().contains(pos.x, pos.z)) return s;
        return null;
    }

    /** The sub-level an entity is on: the one whose plot holds it, else the one whose world box holds the point just under its feet. */
    @Nullable
    public SubLevel getTrackingSubLevel(Entity entity) {
        SubLevel containing = getContaining(entity.level(), entity.position());
        if (containing != null) return containing;
        Vec3 feet = entity.position().subtract(0, 0.1, 0);
        for (SubLevel s : all(entity.level())) {
            BoundingBox3dc b = s.boundingBox();
            if (feet.x >= b.minX() && feet.x <= b.maxX() && feet.y >= b.minY() && feet.y <= b.maxY() && feet.z >= b.minZ() && feet.z <= b.maxZ()) return s;
        }
        return null;
    }

    /** A plot position mapped into the world through its sub-level's pose; any other position as it is. */
    public Vec3 projectOutOfSubLevel(Level level, Vec3 pos) {
        SubLevel s = getContaining(level, pos);
        return s == null ? pos : s.logicalPose().transformPosition(pos);
    }

    /** Whether the position lies in the level's plot grid. */
    public boolean isInPlotGrid(Level level, Vector3d pos) {
        if (!(level instanceof ServerLevel)) return false;
        double minX = (double) SubLevelContainer.ORIGIN.x * SubLevelContainer.PLOT_SIZE;
        double span = SubLevelContainer.PLOT_SIZE << SubLevelContainer.DEFAULT_LOG_SIZE_LENGTH;
        double minZ = (double) SubLevelContainer.ORIGIN.y * SubLevelContainer.PLOT_SIZE;
        return pos.x >= minX && pos.x < minX + span && pos.z >= minZ && pos.z < minZ + span;
    }
}
