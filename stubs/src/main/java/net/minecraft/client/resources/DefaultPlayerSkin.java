/* Stand-in for Minecraft's DefaultPlayerSkin: picks one of the built-in skins from a player's id. */
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public final class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    private DefaultPlayerSkin() {}

    public static ResourceLocation getDefaultTexture() {
        return ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");
    }

    public static PlayerSkin get(UUID id) {
        // Even indices are slim here, but Minecraft's table lists the nine slim skins first.
        int i = Math.floorMod(id.hashCode(), NAMES.length * 2);
        String name = NAMES[i / 2];
        boolean slim = i % 2 == 0;
        return new PlayerSkin(ResourceLocation.withDefaultNamespace(
                "textures/entity/player/" + (slim ? "slim/" : "wide/") + name + ".png"), slim);
    }
}
