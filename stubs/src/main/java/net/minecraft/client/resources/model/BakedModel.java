/* Stand-in for Minecraft's BakedModel: a baked block/item model (no quads: models are not loaded here). */
package net.minecraft.client.resources.model;

public interface BakedModel {
    BakedModel EMPTY = new BakedModel() {};
}
