/*
 * Registers a key mapping for detaching the tether and turns each press into one
 * DetachTetherPayload, sent to the server from the client tick. It also builds the action-bar hint
 * that names the currently bound key. register has to run during key-mapping registration for the
 * binding to exist.
 */
package com.syneza.create_riftborne.content.tether_winch;

import com.syneza.create_riftborne.network.DetachTetherPayload;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client keybind that asks the server to detach the local player's tether from its winch.
 */
public final class TetherDetachKey {
    public static final KeyMapping DETACH_TETHER = new KeyMapping(
            "key.create_riftborne.detach_tether", InputConstants.Type.KEYSYM, InputConstants.KEY_LALT,
            "key.categories.create_riftborne");

    private TetherDetachKey() {}

    public static void register(final RegisterKeyMappingsEvent event) {
        event.register(DETACH_TETHER);
    }

    public static void onClientTick(final ClientTickEvent.Post event) {
        // consumeClick returns true once per queued press, so several presses between two ticks
        // each send their own payload.
        while (DETACH_TETHER.consumeClick()) {
            PacketDistributor.sendToServer(DetachTetherPayload.INSTANCE);
        }
    }

    /**
     * Tells the local player how to detach, on the action bar.
     */
    public static void showAttachHint() {
        final Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            // The true argument puts the message on the action bar instead of in chat; the
            // binding's current name fills the translation argument, so a rebound key is named
            // correctly.
            mc.player.displayClientMessage(
                    Component.translatable("message.create_riftborne.tether.detach_hint",
                            DETACH_TETHER.getTranslatedKeyMessage()), true);
        }
    }
}
