/*
 * Client-only accessors for code that runs on both sides. Common classes such as block entities and
 * items call these only on client paths, so Minecraft's client class is referenced here and loaded
 * with this class alone, never by the callers on a dedicated server. Both return null when no
 * world is open.
 */
package com.syneza.create_riftborne.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The local player and the client level, reached without touching client classes elsewhere. */
public final class ClientSide {

    private ClientSide() {}

    /** The local player, or null outside a world. */
    public static Player player() {
        return Minecraft.getInstance().player;
    }

    /** The client level, or null outside a world. */
    public static Level level() {
        return Minecraft.getInstance().level;
    }
}
