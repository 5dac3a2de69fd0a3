/* Stand-in for Minecraft's PlayerSkin: the texture a player is drawn with. */
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, boolean slim) {
}
