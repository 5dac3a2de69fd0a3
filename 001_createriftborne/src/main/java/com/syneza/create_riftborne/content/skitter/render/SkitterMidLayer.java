/*
 * Render layer that draws the model's mid parts with a texture matching the leg dye, then has the
 * model capture those parts for the outline code. Textures for every dye colour are resolved once
 * into an EnumMap, and a null leg colour picks the undyed texture. Drawing and capture are both
 * skipped when the tuning switch is off, so no new boxes are recorded then.
 */
package com.syneza.create_riftborne.content.skitter.render;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;

public class SkitterMidLayer extends RenderLayer<Skitter, SkitterModel> {

    private static final ResourceLocation LEG_TEX =
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "textures/entity/skitter_leg.png");

    private static final Map<DyeColor, ResourceLocation> DYED_LEG_TEX = buildDyedLegTextures();

    private static Map<DyeColor, ResourceLocation> buildDyedLegTextures() {
        Map<DyeColor, ResourceLocation> m = new EnumMap<>(DyeColor.class);
        for (DyeColor c : DyeColor.values())
            m.put(c, ResourceLocation.fromNamespaceAndPath("create_riftborne", "textures/entity/skitter_leg_" + c.getName() + ".png"));
        return m;
    }

    /**
     * Opaque white ARGB, so the texture's colours pass through unchanged.
     */
    private static final int NO_TINT = 0xFFFFFFFF;

    public SkitterMidLayer(RenderLayerParent<Skitter, SkitterModel> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, Skitter entity,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // skipped when leg mids are turned off in tuning
        if (SkitterTuning.perfLegMids < 0.5) return;
        DyeColor color = entity.getLegColor();
        ResourceLocation tex = color == null ? LEG_TEX : DYED_LEG_TEX.get(color);
        // Cutout with no back-face culling keeps both sides of the parts visible.
        VertexConsumer vc = buffer.getBuffer(RenderType.entityCutoutNoCull(tex));
        this.getParentModel().renderMidsSolid(poseStack, vc, packedLight, OverlayTexture.NO_OVERLAY, NO_TINT);
        // Capture runs after drawing, with the same pose stack and the main camera's position; the
        // entity id matches the key the outline classes read from SkitterLegCapture.
        this.getParentModel().captureMids(poseStack, Minecraft.getInstance().gameRenderer.getMainCamera().getPosition(), entity.getId());
    }
}
