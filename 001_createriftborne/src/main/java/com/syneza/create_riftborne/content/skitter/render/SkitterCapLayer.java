/*
 * Render layer that draws a Skitter's caps through the parent model, passing three per-entity cap
 * values from SkitterModel's static helpers. The perfCaps tuning value acts as a switch: below 0.5
 * the layer draws nothing.
 */
package com.syneza.create_riftborne.content.skitter.render;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

public class SkitterCapLayer extends RenderLayer<Skitter, SkitterModel> {

    public SkitterCapLayer(RenderLayerParent<Skitter, SkitterModel> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, Skitter entity,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
            float headPitch) {
        // When disabled this returns before the cap helpers are called, so their work is skipped
        // too.
        if (SkitterTuning.perfCaps < 0.5) {
            return;
        }
        getParentModel().renderCaps(poseStack, buffer, packedLight,
                SkitterModel.femurBottomCap(entity),
                SkitterModel.tibiaTopCap(entity),
                SkitterModel.tibiaBottomCap(entity));
    }
}
