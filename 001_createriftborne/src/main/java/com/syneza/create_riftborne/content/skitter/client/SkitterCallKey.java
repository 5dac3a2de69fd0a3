/*
 * Registers a key, R by default, to call the skitter, and sends one CallSkitterPayload to the
 * server per press on each client tick.
 */
package com.syneza.create_riftborne.content.skitter.client;

import com.syneza.create_riftborne.network.CallSkitterPayload;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public final class SkitterCallKey {
    /**
     * The strings are translation keys for the key's label and its controls category.
     */
    public static final KeyMapping CALL_SKITTER = new KeyMapping(
        "key.create_riftborne.call_skitter",
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_R,
        "key.categories.create_riftborne");

    private SkitterCallKey() {
    }

    public static void register(final RegisterKeyMappingsEvent event) {
        event.register(CALL_SKITTER);
    }

    public static void onClientTick(final ClientTickEvent.Post event) {
        // The loop drains every queued click, so several presses between ticks each send a packet.
        while (CALL_SKITTER.consumeClick()) {
            PacketDistributor.sendToServer(CallSkitterPayload.INSTANCE);
        }
    }
}
