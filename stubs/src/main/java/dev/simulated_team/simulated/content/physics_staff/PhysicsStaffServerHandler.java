/*
 * Stand-in for Simulated's PhysicsStaffServerHandler: a level's Physics Staff locks. Locking a sub-level holds it in
 * place with a fixed constraint to the world at its current pose; unlocking removes it. Locks are not saved. Here the
 * player locks with `/simulated lock [id]` and unlocks with `/simulated unlock [id]`.
 */
package dev.simulated_team.simulated.content.physics_staff;

import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.Simulated;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;

public class PhysicsStaffServerHandler {
    private static final Map<ServerLevel, PhysicsStaffServerHandler> HANDLERS = new WeakHashMap<>();
    private final Map<UUID, PhysicsConstraintHandle> locks = new HashMap<>();

    public static synchronized PhysicsStaffServerHandler get(ServerLevel level) {
        return HANDLERS.computeIfAbsent(level, l -> new PhysicsStaffServerHandler());
    }

    public boolean isLocked(SubLevel subLevel) {
        PhysicsConstraintHandle handle = locks.get(subLevel.getUniqueId());
        return handle != null && handle.isValid();
    }

    /** Holds the sub-level where it is now; false when it was locked already. */
    public boolean lock(ServerSubLevel subLevel) {
        if (isLocked(subLevel)) return false;
        locks.put(subLevel.getUniqueId(), Simulated.tie(null, subLevel));
        return true;
    }

    /** Lets the sub-level go; false when it was not locked. */
    public boolean unlock(SubLevel subLevel) {
        PhysicsConstraintHandle handle = locks.remove(subLevel.getUniqueId());
        if (handle == null || !handle.isValid()) return false;
        handle.remove();
        return true;
    }
}
