/*
 * Defines four rift preview keys, registered through RegisterKeyMappingsEvent and polled once per
 * client tick. A pressed key runs its action only while the local player holds the shader tuner.
 * The first three keys hand off to ShaderPlaygroundHandler for the visual sequence, and the last
 * one plays the sound sequence alone through ShaderRiftSounds.
 */
package com.syneza.create_riftborne.client.shader;

import org.lwjgl.glfw.GLFW;

import com.syneza.create_riftborne.content.skitter.StickLook;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/** Key bindings for the sky-rift previews: play the sky open, play the impact, reset the rift and
 *  play the sound sequence alone. The keys act only while the player holds the shader tuner. */
public final class ShaderSkyRiftKeys {
    private ShaderSkyRiftKeys() {
    }

    /**
     * Default V, in the mod's own key category. The other keys default to B, N and M.
     */
    public static final KeyMapping PLAY_SKY_OPEN = new KeyMapping(
            "key.create_riftborne.play_sky_open",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V,
            "key.categories.create_riftborne");
    public static final KeyMapping PLAY_RIFT_IMPACT = new KeyMapping(
            "key.create_riftborne.play_rift_impact",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B,
            "key.categories.create_riftborne");
    public static final KeyMapping RESET_SKY_RIFT = new KeyMapping(
            "key.create_riftborne.reset_sky_rift",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_N,
            "key.categories.create_riftborne");
    public static final KeyMapping PLAY_RIFT_SOUNDS = new KeyMapping(
            "key.create_riftborne.play_rift_sounds",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_M,
            "key.categories.create_riftborne");

    /**
     * Must be called during key-mapping registration, or the keys never appear and never report
     * clicks.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(PLAY_SKY_OPEN);
        event.register(PLAY_RIFT_IMPACT);
        event.register(RESET_SKY_RIFT);
        event.register(PLAY_RIFT_SOUNDS);
    }

    /**
     * Runs after each client tick. With no player present, presses are still consumed and simply
     * do nothing.
     */
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Clicks are always consumed, so presses without the tuner don't pile up.
        boolean holding = mc.player != null && StickLook.holdingShaderTuner(mc.player);
        // A key pressed several times since the last tick repeats its action once per press.
        while (PLAY_SKY_OPEN.consumeClick()) {
            if (holding) {
                ShaderPlaygroundHandler.startSkyOpen();
            }
        }
        while (PLAY_RIFT_IMPACT.consumeClick()) {
            if (holding) {
                ShaderPlaygroundHandler.playImpact();
            }
        }
        while (RESET_SKY_RIFT.consumeClick()) {
            if (holding) {
                ShaderPlaygroundHandler.resetSkyRift();
            }
        }
        while (PLAY_RIFT_SOUNDS.consumeClick()) {
            if (holding) {
                ShaderRiftSounds.playSequenceOnly();
            }
        }
    }
}
