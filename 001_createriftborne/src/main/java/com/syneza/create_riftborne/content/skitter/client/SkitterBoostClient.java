/*
 * While the local player rides a Skitter, mirrors the riding jump charge to the server as a whole
 * percentage, sending only when the value changes.
 */
package com.syneza.create_riftborne.content.skitter.client;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.network.BoostChargePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SkitterBoostClient {
    /**
     * Last percentage sent; -1 means not riding, so after a remount any nonzero charge is sent
     * again.
     */
    private static int lastSent = -1;

    private SkitterBoostClient() {
    }

    public static void onClientTick(final ClientTickEvent.Post event) {
        final Minecraft mc = Minecraft.getInstance();
        final LocalPlayer player = mc.player;
        if (player == null || mc.level == null || !(player.getVehicle() instanceof Skitter skitter)) {
            lastSent = -1;
            return;
        }

        // Clamped to 0..1 and floored, so 0.999 becomes 99.
        final int charge = Mth.floor(Mth.clamp(player.getJumpRidingScale(), 0.0F, 1.0F) * 100.0F);
        // A zero charge sends nothing when zero or nothing was sent before, but a fall from a
        // positive value to zero is still sent.
        if (charge == 0 && lastSent <= 0) {
            lastSent = 0;
            return;
        }
        if (charge != lastSent) {
            PacketDistributor.sendToServer(new BoostChargePayload(skitter.getId(), charge));
            lastSent = charge;
        }
    }
}
