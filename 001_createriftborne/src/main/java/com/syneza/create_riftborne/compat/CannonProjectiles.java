/*
 * Identifies Create Big Cannons projectiles by the registry namespace of their entity type, and
 * publishes a per-tick velocity ceiling.
 */
package com.syneza.create_riftborne.compat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;

/**
 * Recognises Create Big Cannons projectiles.
 */
public final class CannonProjectiles {
    private CannonProjectiles() {}

    private static final String CBC_NAMESPACE = "createbigcannons";

    /**
     * A velocity ceiling, in blocks per tick.
     */
    public static final double MAX_BLOCKS_PER_TICK = 32.0;

    /**
     * True for any projectile whose entity type is registered in Create Big Cannons' namespace.
     */
    public static boolean isCannonProjectile(Entity e) {
        // The instanceof test runs first, so only projectiles reach the registry lookup; every
        // other entity gives false.
        return e instanceof Projectile
            && BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getNamespace().equals(CBC_NAMESPACE);
    }
}
