/*
 * Asks Simulated's Physics Staff handler whether a given ship is locked. The static initializer
 * binds two method handles once when the class loads. isLocked then fetches the handler for the
 * level and asks it about the ship. If either handle is null, every query returns false.
 */
package com.syneza.create_riftborne.compat;

import com.syneza.create_riftborne.CreateRiftborne;
import com.syneza.create_riftborne.util.LogOnce;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.server.level.ServerLevel;

/**
 * Asks Simulated whether a ship is locked by a Physics Staff. The handler is bound by reflection
 * once; if it is absent or its API changed, nothing is reported as locked.
 */
public final class PhysicsLock {
    private PhysicsLock() {}

    // PhysicsStaffServerHandler.get(ServerLevel) -> handler, handler.isLocked(SubLevel) -> boolean.
    private static final MethodHandle GET_HANDLER;
    private static final MethodHandle IS_LOCKED;

    static {
        // Locals are used so each final field is assigned exactly once after the try, whether the
        // lookups succeeded or not.
        MethodHandle getHandler = null;
        MethodHandle isLocked = null;
        try {
            Class<?> handler = Class.forName("dev.simulated_team.simulated.content.physics_staff.PhysicsStaffServerHandler");
            // publicLookup finds only public members, so both targets must be public.
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            getHandler = lookup.findStatic(handler, "get", MethodType.methodType(handler, ServerLevel.class));
            isLocked = lookup.findVirtual(handler, "isLocked", MethodType.methodType(boolean.class, SubLevel.class));
        } catch (Throwable t) {
            // A missing mod is silent; any other failure means the API changed.
            if (!(t instanceof ClassNotFoundException)) {
                CreateRiftborne.LOGGER.warn("Physics Staff lock check is off, its API changed: {}", t.toString());
            }
        }
        GET_HANDLER = getHandler;
        IS_LOCKED = isLocked;
    }

    /**
     * True if {@code subLevel} is currently locked by a Physics Staff. Any missing piece means
     * nothing is locked.
     */
    public static boolean isLocked(ServerLevel level, SubLevel subLevel) {
        if (GET_HANDLER == null || IS_LOCKED == null || subLevel == null) return false;
        try {
            Object handler = GET_HANDLER.invoke(level);
            // A null handler for the level means nothing is locked. Otherwise the handle's boolean
            // result is unboxed and returned.
            return handler != null && (boolean) IS_LOCKED.invoke(handler, subLevel);
        } catch (Throwable t) {
            LogOnce.warn("physics_lock.read", "Could not read whether a ship is locked by a Physics Staff", t);
            return false;
        }
    }
}
