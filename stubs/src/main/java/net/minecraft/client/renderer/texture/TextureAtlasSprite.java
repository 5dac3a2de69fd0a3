/* Stand-in for Minecraft's TextureAtlasSprite: a named sprite of an atlas; with no stitched atlas it spans the whole 0..1 UV range. */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlas;
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation atlas, ResourceLocation name) {
        this.atlas = atlas;
        this.name = name;
    }

    public float getU0() { return 0f; }

    public float getU1() { return 1f; }

    public float getV0() { return 0f; }

    public float getV1() { return 1f; }

    public float getU(float u) { return getU0() + (getU1() - getU0()) * u; }

    public float getV(float v) { return getV0() + (getV1() - getV0()) * v; }
}
