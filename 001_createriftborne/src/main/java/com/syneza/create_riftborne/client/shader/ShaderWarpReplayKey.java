/*
 * Registers a G-key mapping in the mod's key category and turns every queued press into a
 * playground warp replay, but only while the local player holds the Shader Tuner. register must be
 * hooked to RegisterKeyMappingsEvent, or the key is never bound.
 */
package com.syneza.create_riftborne.client.shader;

import com.syneza.create_riftborne.content.skitter.StickLook;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/**
 * Keybind to replay the jump warp in the shader playground. Only works while
 * the Shader Tuner is held.
 */
public final class ShaderWarpReplayKey {

    private ShaderWarpReplayKey() {}

    public static final KeyMapping REPLAY_WARP = new KeyMapping(
            "key.create_riftborne.replay_warp",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_G,
            "key.categories.create_riftborne");

    public static void register(RegisterKeyMappingsEvent event) {
        event.register(REPLAY_WARP);
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        // The loop drains every press queued since the last tick. Presses made with no player or
        // without the tuner are consumed and dropped, not kept for later.
        while (REPLAY_WARP.consumeClick()) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) continue;
            // Guarded behind the same fixture as the rest of the playground.
            if (!StickLook.holdingShaderTuner(mc.player)) continue;
            ShaderPlaygroundHandler.startReplay();
        }
    }
}
