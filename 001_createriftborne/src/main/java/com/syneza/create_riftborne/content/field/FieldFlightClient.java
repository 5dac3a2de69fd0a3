/*
 * Adjusts the local player's flying state every client tick when that player may fly but is
 * neither creative nor spectator. Standing on the ground without holding jump turns flying off;
 * anything else turns it on. While flying, a positive config cap limits vertical speed in both
 * directions. Creative and spectator flight is left untouched.
 */
package com.syneza.create_riftborne.content.field;

import com.syneza.create_riftborne.config.RiftborneConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side flight handling for survival/adventure players who may fly: flight is switched
 * off while standing on the ground without holding jump, switched on otherwise, and vertical
 * speed is capped by config.
 */
@EventBusSubscriber(modid = "create_riftborne", value = Dist.CLIENT)
public final class FieldFlightClient {
    private FieldFlightClient() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.isPaused()) {
            return;
        }
        Abilities abilities = player.getAbilities();
        // Only players allowed to fly outside creative and spectator.
        boolean fieldFlyer = abilities.mayfly && !player.isCreative() && !player.isSpectator();
        if (!fieldFlyer) {
            return;
        }

        // Holding jump on the ground counts as airborne, which is what lets the player take off.
        boolean stand = player.onGround()
                && !mc.options.keyJump.isDown();

        if (stand) {
            if (abilities.flying) {
                abilities.flying = false;
                // Announces the changed abilities, so the flying state does not stay only on the
                // client.
                player.onUpdateAbilities();
            }
            return;
        }

        // Airborne or holding jump: fly.
        if (!abilities.flying) {
            abilities.flying = true;
            player.onUpdateAbilities();
        }

        // A positive cap limits vertical speed in both directions; zero or less disables it.
        double cap = RiftborneConfig.FIELD_FLY_VERTICAL_CAP.get();
        if (cap > 0) {
            Vec3 motion = player.getDeltaMovement();
            if (Math.abs(motion.y) > cap) {
                // Keeps the direction of motion and clamps only its size; with a cap of 0.4, a
                // vertical speed of -0.9 becomes -0.4.
                player.setDeltaMovement(motion.x, Math.signum(motion.y) * cap, motion.z);
            }
        }
    }
}
