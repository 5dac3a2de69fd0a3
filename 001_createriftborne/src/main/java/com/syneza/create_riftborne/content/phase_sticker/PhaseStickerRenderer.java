/*
 * Draws the sticker's head partial model, rotated about the block centre to the facing and slid
 * outward by the block entity's piston value. Light is sampled from the block the pad faces rather
 * than from the sticker's own position.
 */
package com.syneza.create_riftborne.content.phase_sticker;

import com.syneza.create_riftborne.index.RiftbornePartialModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.math.AngleHelper;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws the sticker's head, rotated to the facing and pushed out along it by the piston value.
 */
public class PhaseStickerRenderer implements BlockEntityRenderer<PhaseStickerBlockEntity> {

    public PhaseStickerRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(PhaseStickerBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        if (be.getLevel() == null) return;
        BlockState state = be.getBlockState();
        Direction facing = state.getValue(PhaseStickerBlock.FACING);
        // Interpolated between ticks: 0 when retracted, 1 when extended.
        float offset = be.getPiston().getValue(AnimationTickHolder.getPartialTicks(be.getLevel()));

        // Light the head from the block in front of the pad.
        int padLight = LevelRenderer.getLightColor(be.getLevel(), be.getBlockPos().relative(facing));
        VertexConsumer vc = buffers.getBuffer(RenderType.translucent());
        SuperByteBuffer head = CachedBuffers.partial(RiftbornePartialModels.PHASE_STICKER_HEAD, state);
        head.translate(0.5f, 0.5f, 0.5f);
        // Applies yaw, then pitch, around the centre, so the later translation along local y
        // follows the facing.
        head.rotate((float) Math.toRadians(AngleHelper.horizontalAngle(facing)), Axis.YP);
        head.rotate((float) Math.toRadians(AngleHelper.verticalAngle(facing) + 90f), Axis.XP);
        head.translate(-0.5f, -0.5f, -0.5f);
        // Extend up to 4 pixels along the facing, easing in quadratically.
        head.translate(0f, offset * offset * 4f / 16f, 0f);
        head.light(padLight);
        head.renderInto(pose, vc);
    }

}
