/*
 * Client end of SkitterHatchOpenPayload. The server sends it to every player tracking a skitter
 * when items are deposited through its hatch; this looks the entity up in the client level and
 * starts the hatch-open animation on it. Ids that are unknown, or not a skitter, are ignored.
 */
package com.syneza.create_riftborne.content.skitter.client;

import com.syneza.create_riftborne.content.skitter.Skitter;

import net.minecraft.client.Minecraft;

public final class SkitterHatchClient {

    private SkitterHatchClient() {
    }

    public static void open(int entityId) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null && mc.level.getEntity(entityId) instanceof Skitter skitter) {
            skitter.openItemHatch();
        }
    }
}
