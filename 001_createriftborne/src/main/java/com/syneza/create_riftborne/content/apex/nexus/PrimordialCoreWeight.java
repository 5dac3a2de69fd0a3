/*
 * Static handler for the end of each player tick that makes Primordial Heavy Cores heavy to carry.
 * Every ten ticks on the server it counts the cores in a survival or adventure player's inventory
 * and, while there is at least one, refreshes a Slowness that grows by one level per extra core,
 * up to level IV. The effect runs a little longer than the check interval, so it never flickers
 * off between checks and wears off soon after the last core is put down.
 */
package com.syneza.create_riftborne.content.apex.nexus;

import com.syneza.create_riftborne.index.RiftborneItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Slows down players who carry Primordial Heavy Cores. */
public final class PrimordialCoreWeight {

    private PrimordialCoreWeight() {}

    private static final int INTERVAL = 10;
    private static final int MAX_AMPLIFIER = 3;

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.tickCount % INTERVAL != 0 || player.isCreative() || player.isSpectator()) return;
        int cores = player.getInventory().countItem(RiftborneItems.PRIMORDIAL_HEAVY_CORE.get());
        if (cores <= 0) return;
        // One core gives Slowness I, two give II, and four or more give IV.
        int amplifier = Math.min(cores - 1, MAX_AMPLIFIER);
        // Ambient and without particles, like the blight effects.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, INTERVAL + 10, amplifier, true, false, true));
    }
}
