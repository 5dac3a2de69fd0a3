/* Stand-in for Catnip's SpriteShiftEntry: a pair of texture locations, the original sprite and the one it shifts to. */
package net.createmod.catnip.render;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

public class SpriteShiftEntry {
    protected ResourceLocation originalTextureLocation;
    protected ResourceLocation targetTextureLocation;

    public void set(ResourceLocation originalTextureLocation, ResourceLocation targetTextureLocation) {
        this.originalTextureLocation = originalTextureLocation;
        this.targetTextureLocation = targetTextureLocation;
    }

    /** The sprite shifted to, on the block atlas. */
    public TextureAtlasSprite getTarget() {
        return net.minecraft.client.Minecraft.getInstance().getTextureAtlas(net.minecraft.world.inventory.InventoryMenu.BLOCK_ATLAS).apply(targetTextureLocation);
    }
}
