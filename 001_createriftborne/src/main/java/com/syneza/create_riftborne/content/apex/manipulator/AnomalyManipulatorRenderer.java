/*
 * Draws the manipulator from joint angles. render samples the block entity's lerps at partialTicks
 * and passes them to renderArm, which needs no block entity. The cog is drawn at the block origin
 * without transforms. The arm is built inside one pushed pose, so every joint inherits all the
 * rotations before it, and the pose is popped at the end so the stack is left as it was found.
 * Every part is drawn with the block light that the caller passes in.
 */
package com.syneza.create_riftborne.content.apex.manipulator;

import com.syneza.create_riftborne.index.RiftbornePartialModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Renders the Anomaly Manipulator: a cog, then an arm of base, lower body, upper
 * body and claw (base + two grips), driven by the angle lerps that
 * {@link AnomalyManipulatorBlockEntity#clientTick} updates.
 *
 * <p>The arm is drawn as nested transforms: each joint translates to its pivot,
 * rotates, draws its part, then translates on to the next joint.
 */
public class AnomalyManipulatorRenderer implements BlockEntityRenderer<AnomalyManipulatorBlockEntity> {

    public AnomalyManipulatorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(AnomalyManipulatorBlockEntity be, float partialTicks, PoseStack ms,
                       MultiBufferSource buffers, int light, int overlay) {
        renderArm(be.getBlockState(), ms, buffers, light, be.getBaseAngle().getValue(partialTicks), be.getLowerArmAngle().getValue(partialTicks), be.getUpperArmAngle().getValue(partialTicks), be.getHeadAngle().getValue(partialTicks));
    }

    /** Draws the arm for the given joint angles, in degrees. */
    public static void renderArm(BlockState state, PoseStack ms, MultiBufferSource buffers,
                                 int light, float baseAngle, float lowerArmAngle, float upperArmAngle, float headAngle) {
        VertexConsumer solid = buffers.getBuffer(RenderType.solid());
        CachedBuffers.partial(RiftbornePartialModels.AM_COG, state).light(light).renderInto(ms, solid);

        ms.pushPose();
        // The base pivot sits at (0.5, 0.75, 0.5) in block space, which is the centre lifted a
        // further 0.25.
        ms.translate(0.5, 0.5, 0.5);

        ms.translate(0, 0.25, 0);
        ms.mulPose(Axis.YP.rotationDegrees(baseAngle));
        CachedBuffers.partial(RiftbornePartialModels.AM_BASE, state).light(light).renderInto(ms, solid);

        ms.translate(0, 0.125, 0);
        // The lower body pivots 0.125 above the base and tilts about X, so it also carries the
        // base's yaw.
        ms.mulPose(Axis.XP.rotationDegrees(lowerArmAngle));
        CachedBuffers.partial(RiftbornePartialModels.AM_LOWER_BODY, state).light(light).renderInto(ms, solid);

        ms.translate(0, 0, -0.875);
        // The upper body pivots 0.875 along -Z from the lower pivot. An angle of 180 adds no
        // rotation relative to the lower body, and the rest angle of 45 folds it back by 135
        // degrees.
        ms.mulPose(Axis.XP.rotationDegrees(upperArmAngle - 180));
        CachedBuffers.partial(RiftbornePartialModels.AM_UPPER_BODY, state).light(light).renderInto(ms, solid);

        ms.translate(0, 0, -0.9375);
        // The claw pivots 0.9375 further along. A head angle of 45 leaves it aligned with the
        // upper body, and the rest angle of 0 tilts it by -45.
        ms.mulPose(Axis.XP.rotationDegrees(headAngle - 45));
        CachedBuffers.partial(RiftbornePartialModels.AM_CLAW_BASE, state).light(light).renderInto(ms, solid);

        // The first pass (flip 1) places the lower grip 0.0625 down, and the second pass places
        // the upper grip 0.0625 up, both 0.375 along the claw. Each pass is pushed and popped, so
        // one grip's offset does not move the other.
        for (int flip = 1; flip >= -1; flip -= 2) {
            ms.pushPose();
            ms.translate(0, -flip * 0.0625, -0.375);
            CachedBuffers.partial(flip > 0 ? RiftbornePartialModels.AM_CLAW_GRIP_LOWER : RiftbornePartialModels.AM_CLAW_GRIP_UPPER, state).light(light).renderInto(ms, solid);
            ms.popPose();
        }

        ms.popPose();
    }
}
