/*
 * Opens the anchor naming screen from a server payload. It picks the creative background when the
 * block at the payload position in the client level is a CreativeRiftAnchorBlock; with no level
 * loaded it uses the regular background.
 */
package com.syneza.create_riftborne.content.rift_engine.anchor;

import com.syneza.create_riftborne.network.OpenAnchorNamingPayload;

import net.minecraft.client.Minecraft;

/**
 * Client-side handler for the OpenAnchorNamingPayload. Opens the AnchorNamingScreen.
 */
public final class ClientAnchorNamingHandler {
    private ClientAnchorNamingHandler() {}

    public static void open(OpenAnchorNamingPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        boolean creative = mc.level != null && mc.level.getBlockState(payload.pos()).getBlock() instanceof CreativeRiftAnchorBlock;
        mc.setScreen(new AnchorNamingScreen(payload.pos(), payload.name(), creative, payload.isPublic(), payload.code()));
    }
}
