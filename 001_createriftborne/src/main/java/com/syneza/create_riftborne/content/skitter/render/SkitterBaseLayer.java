/*
 * Render layer that draws the base part of each Skitter by handing the pose stack, buffer and
 * packed light to the parent model's renderBase. The limb, age, head and partial-tick arguments
 * are ignored, so this part doesn't change with animation state.
 */
package com.syneza.create_riftborne.content.skitter.render;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

public class SkitterBaseLayer extends RenderLayer<Skitter, SkitterModel> {

    public SkitterBaseLayer(RenderLayerParent<Skitter, SkitterModel> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, Skitter entity,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
            float headPitch) {
        getParentModel().renderBase(poseStack, buffer, packedLight);
    }
}
