/*
 * Stand-in for Simulated's RivetManager: which sub-levels are riveted onto which host sub-levels. A rivet ties the
 * part to its host with a fixed constraint at their relative pose when riveted, so the part moves with the host.
 * Rivets are not saved. Here the player rivets with `/simulated rivet <part> <host>` and removes a part's rivets with
 * `/simulated unrivet <part>`.
 */
package dev.simulated_team.simulated.content.rivet;

import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.Simulated;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class RivetManager {
    /** By part: each host's id and the constraint that ties the part to it. */
    private static final Map<UUID, Map<UUID, PhysicsConstraintHandle>> RIVETS = new HashMap<>();

    private RivetManager() {
    }

    public static synchronized boolean isRivetPart(SubLevel subLevel) {
        Map<UUID, PhysicsConstraintHandle> hosts = RIVETS.get(subLevel.getUniqueId());
        return hosts != null && hosts.values().stream().anyMatch(PhysicsConstraintHandle::isValid);
    }

    /** The ids of the hosts the sub-level is riveted onto; empty when it is no rivet part. */
    public static synchronized Collection<UUID> getHosts(SubLevel subLevel) {
        Map<UUID, PhysicsConstraintHandle> hosts = RIVETS.getOrDefault(subLevel.getUniqueId(), Map.of());
        return hosts.entrySet().stream().filter(e -> e.getValue().isValid()).map(Map.Entry::getKey).toList();
    }

    /** Rivets the part onto the host where both are now; false for a part riveted to that host already or to itself. */
    public static synchronized boolean rivet(ServerSubLevel part, ServerSubLevel host) {
        if (part == host || getHosts(part).contains(host.getUniqueId())) return false;
        RIVETS.computeIfAbsent(part.getUniqueId(), id -> new LinkedHashMap<>()).put(host.getUniqueId(), Simulated.tie(host, part));
        return true;
    }

    /** Removes every rivet of the part; the number removed. */
    public static synchronized int unrivet(SubLevel part) {
        Map<UUID, PhysicsConstraintHandle> hosts = RIVETS.remove(part.getUniqueId());
        if (hosts == null) return 0;
        List<PhysicsConstraintHandle> valid = hosts.values().stream().filter(PhysicsConstraintHandle::isValid).toList();
        valid.forEach(PhysicsConstraintHandle::remove);
        return valid.size();
    }
}
