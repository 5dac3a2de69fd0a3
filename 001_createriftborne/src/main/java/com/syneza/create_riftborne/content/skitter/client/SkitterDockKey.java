/*
 * Registers a key, H by default, for docking, sending a DockSkitterPayload per press and starting
 * the client-side dock on the ridden skitter when a connector is highlighted.
 */
package com.syneza.create_riftborne.content.skitter.client;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.network.DockSkitterPayload;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public final class SkitterDockKey {
    public static final KeyMapping DOCK_SKITTER = new KeyMapping(
        "key.create_riftborne.dock_skitter",
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_H,
        "key.categories.create_riftborne");

    private SkitterDockKey() {
    }

    public static void register(final RegisterKeyMappingsEvent event) {
        event.register(DOCK_SKITTER);
    }

    public static void onClientTick(final ClientTickEvent.Post event) {
        while (DOCK_SKITTER.consumeClick()) {
            // The request goes to the server on every press, whatever the client state.
            PacketDistributor.sendToServer(DockSkitterPayload.INSTANCE);
            final Minecraft mc = Minecraft.getInstance();
            // The local dock only begins when riding an undocked Skitter with a highlighted
            // connector, the same state SkitterDockClient shows, so other presses only send the
            // request.
            if (mc.player != null && mc.player.getVehicle() instanceof Skitter skitter && !skitter.isDocked()
                    && SkitterDockClient.isHighlighted()) {
                skitter.beginClientDock();
            }
        }
    }
}
