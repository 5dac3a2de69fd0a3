/*
 * Renders the Rift Engine Core's item form in three layers, all into the solid buffer. First the
 * core block model, then two shaft stubs (the second rotated half a turn about X around the block
 * centre), then the inner orb model. The orb is drawn inside its own push/pop so that its
 * rotations and GUI scaling do not leak into later item rendering. Its spin comes from the global
 * render time, so every copy of the item turns in step.
 */
package com.syneza.create_riftborne.content.rift_engine.core;

import com.syneza.create_riftborne.index.RiftborneBlocks;
import com.syneza.create_riftborne.index.RiftbornePartialModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * ISR: the Rift Engine Core’s item icon. Draws the core block model, the two
 * shaft stubs (top as-is, bottom flipped) and the inner
 * {@link RiftbornePartialModels#CORE_ORB_MODEL}, tilted toward a cube corner
 * (tilt = atan(√2) about Z, then 45° about Y) and spinning about Y by
 * {@code SPIN_DEGREES_PER_TICK} per tick, drawn full-bright.
 */
public class RiftEngineCoreItemRenderer extends BlockEntityWithoutLevelRenderer {

    // Tilt that leans the orb's axis toward a cube corner.
    private static final float CORNER_TILT_DEGREES = (float) Math.toDegrees(Math.atan(Math.sqrt(2)));
    /**
     * At 2° per render tick, one full turn takes 180 ticks.
     */
    private static final float SPIN_DEGREES_PER_TICK = 2f;
    /** GUI-only enlargement of the inner orb (the icon reads small otherwise). */
    private static final float GUI_ORB_SCALE = 1.6f;

    public RiftEngineCoreItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        Minecraft mc = Minecraft.getInstance();
        // The item has no block entity, so the default state of the core block serves as the model
        // context for the block and stub partials.
        BlockState coreState = RiftborneBlocks.RIFT_ENGINE_CORE.get().defaultBlockState();

        // Cube: vanilla block-model renderer.
        mc.getBlockRenderer().renderSingleBlock(coreState, pose, buffers, light, overlay);

        // Both shaft stubs: the top one as authored, the bottom one flipped about X.
        VertexConsumer stubVc = buffers.getBuffer(RenderType.solid());
        CachedBuffers.partial(RiftbornePartialModels.SHAFT_STUB_MODEL, coreState)
                .light(light).renderInto(pose, stubVc);
        // A separate partial is fetched for the bottom stub. The translate-rotate-translate
        // sequence flips it about the block centre instead of the origin corner.
        SuperByteBuffer stubBottom = CachedBuffers.partial(RiftbornePartialModels.SHAFT_STUB_MODEL, coreState);
        stubBottom.translate(0.5f, 0.5f, 0.5f);
        stubBottom.rotate(Mth.PI, Axis.XP);
        stubBottom.translate(-0.5f, -0.5f, -0.5f);
        stubBottom.light(light).renderInto(pose, stubVc);

        // Orb, tilted and spinning about the cube centre; enlarged in the GUI
        // slot so the icon reads at its small size.
        BakedModel orb = RiftbornePartialModels.CORE_ORB_MODEL.get();
        // If the partial model is not available, the orb is skipped and only the block and stubs
        // render.
        if (orb != null) {
            pose.pushPose();
            pose.translate(0.5, 0.5, 0.5);
            // The pose operations apply to the vertices in reverse order. The model is recentred,
            // scaled in the GUI, turned 45° about Y, tilted by about 54.7° about Z (the angle
            // between a cube axis and its space diagonal), and finally spun about the vertical
            // axis. The tilted axis therefore sweeps around upright Y.
            float spinDegrees = AnimationTickHolder.getRenderTime() * SPIN_DEGREES_PER_TICK;
            pose.mulPose(Axis.YP.rotationDegrees(spinDegrees));
            pose.mulPose(Axis.ZP.rotationDegrees(CORNER_TILT_DEGREES));
            pose.mulPose(Axis.YP.rotationDegrees(45f));
            if (ctx == ItemDisplayContext.GUI) {
                // Scaling sits between the two centring translates, so the orb grows about the
                // cube centre rather than a corner.
                pose.scale(GUI_ORB_SCALE, GUI_ORB_SCALE, GUI_ORB_SCALE);
            }
            pose.translate(-0.5, -0.5, -0.5);
            VertexConsumer vc = buffers.getBuffer(RenderType.solid());
            // White tint with full-bright light and no overlay, so the orb ignores the lighting of
            // the slot or hand.
            mc.getBlockRenderer().getModelRenderer().renderModel(
                    pose.last(), vc, null, orb, 1, 1, 1,
                    LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
    }
}
