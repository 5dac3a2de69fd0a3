/* Stand-in for Minecraft's ModelLayerLocation: names one model layer (model id plus layer name). */
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public record ModelLayerLocation(ResourceLocation model, String layer) {
    @Override
    public String toString() { return model + "#" + layer; }
}
