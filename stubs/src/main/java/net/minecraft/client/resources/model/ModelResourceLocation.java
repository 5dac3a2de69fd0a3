/* Stand-in for Minecraft's ModelResourceLocation: the key of a baked model, an id and its variant (a block state's properties). */
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public record ModelResourceLocation(ResourceLocation id, String variant) {}
