/*
 * Asks the rivet support of Simulated, by reflection, whether a ship is a rivet part and which host
 * ships it is riveted to. The static initializer binds two method handles once when the class
 * loads; if the class is absent or its API changed, available() is false and every query reports
 * no rivets. ShipPhysics checks available() first and then uses isRivetPart and hostsOf to join
 * riveted ships into one assembly.
 */
package com.syneza.create_riftborne.compat;

import com.syneza.create_riftborne.CreateRiftborne;
import com.syneza.create_riftborne.util.LogOnce;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Reflective view of riveted ships. A rivet part is a ship fastened onto one or more host ships;
 * the hosts are named by their sub-level UUIDs.
 */
public final class RivetCheck {
    private RivetCheck() {}

    // RivetManager.isRivetPart(SubLevel) -> boolean, RivetManager.getHosts(SubLevel) -> Collection<UUID>.
    private static final String RIVET_MANAGER = "dev.simulated_team.simulated.content.rivet.RivetManager";

    private static final MethodHandle IS_RIVET_PART;
    private static final MethodHandle GET_HOSTS;

    static {
        MethodHandle isPart = null;
        MethodHandle hosts = null;
        try {
            Class<?> manager = Class.forName(RIVET_MANAGER);
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            isPart = lookup.findStatic(manager, "isRivetPart", MethodType.methodType(boolean.class, SubLevel.class));
            hosts = lookup.findStatic(manager, "getHosts", MethodType.methodType(Collection.class, SubLevel.class));
        } catch (Throwable t) {
            // A missing mod is silent; any other failure means the API changed.
            if (!(t instanceof ClassNotFoundException)) {
                CreateRiftborne.LOGGER.warn("Rivet support is off, its API changed: {}", t.toString());
            }
            isPart = null;
            hosts = null;
        }
        IS_RIVET_PART = isPart;
        GET_HOSTS = hosts;
    }

    /** Whether rivet support was found; without it nothing is ever a rivet part. */
    public static boolean available() {
        return IS_RIVET_PART != null && GET_HOSTS != null;
    }

    /** Whether {@code ship} is riveted onto a host ship. */
    public static boolean isRivetPart(SubLevel ship) {
        if (!available() || ship == null) return false;
        try {
            return (boolean) IS_RIVET_PART.invoke(ship);
        } catch (Throwable t) {
            LogOnce.warn("rivet_check.part", "Could not read whether a ship is a rivet part", t);
            return false;
        }
    }

    /** The UUIDs of the ships {@code ship} is riveted onto; empty when it is no rivet part. */
    public static Set<UUID> hostsOf(SubLevel ship) {
        if (!available() || ship == null) return Set.of();
        try {
            Set<UUID> hosts = new HashSet<>();
            // Anything in the returned collection that is not a UUID is skipped.
            if (GET_HOSTS.invoke(ship) instanceof Collection<?> all) {
                for (Object o : all) if (o instanceof UUID id) hosts.add(id);
            }
            return hosts;
        } catch (Throwable t) {
            LogOnce.warn("rivet_check.hosts", "Could not read the hosts of a rivet part", t);
            return Set.of();
        }
    }
}
