/*
 * Draws the corrupted enderman with its own baked model layer and a single fixed texture.
 */
package com.syneza.create_riftborne.content.corrupted_enderman;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class CorruptedEndermanRenderer extends MobRenderer<CorruptedEnderman, CorruptedEndermanModel> {

    /**
     * Built once and shared by all instances, since the texture never varies with entity state.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "create_riftborne", "textures/entity/corrupted_enderman.png");

    public CorruptedEndermanRenderer(EntityRendererProvider.Context context) {
        // The 0.5F argument is the shadow radius drawn under the mob.
        super(context, new CorruptedEndermanModel(context.bakeLayer(CorruptedEndermanModel.LAYER)), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(CorruptedEnderman entity) {
        return TEXTURE;
    }
}
