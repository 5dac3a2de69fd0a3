/* Stand-in for Minecraft's DamageSources: makes the damage sources of a level. */
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;

public class DamageSources {
    /**
     * The registries are ignored; Minecraft looks each type's holder up in them.
     */
    public DamageSources(net.minecraft.core.RegistryAccess registries) {
    }

    public DamageSource source(ResourceKey<DamageType> type) {
        return new DamageSource(type, null);
    }

    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource hotFloor() { return source(DamageTypes.HOT_FLOOR); }
    public DamageSource playerAttack(net.minecraft.world.entity.player.Player player) { return new DamageSource(DamageTypes.PLAYER_ATTACK, player); }
}
