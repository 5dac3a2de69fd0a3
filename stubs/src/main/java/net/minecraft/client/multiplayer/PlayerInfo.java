/* Stand-in for Minecraft's PlayerInfo: one tab-list entry of the client connection, with the player's skin. */
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;

public class PlayerInfo {
    private final UUID id;
    private final String name;

    public PlayerInfo(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getProfileId() { return id; }

    public String getName() { return name; }

    public PlayerSkin getSkin() { return DefaultPlayerSkin.get(id); }
}
