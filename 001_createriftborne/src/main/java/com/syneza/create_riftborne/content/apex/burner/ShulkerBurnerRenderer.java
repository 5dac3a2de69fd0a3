/*
 * Draws the shulker head, the shell rings and the flame from transforms on cached
 * SuperByteBuffers, and keeps no state of its own. Each frame, render reads these values from the
 * block entity: lit, superphasing, hidden, the head angle and the head settle lerp. Settle blends
 * the head from a sine bob to a fixed lowered pose and raises both ring tiers. Once settle passes
 * 0.7, the head switches to its active model and the flame is added. The head and the flame go
 * through draw at full brightness with one shared yaw. The rings use the block's own light and
 * spin on their own.
 */
package com.syneza.create_riftborne.content.apex.burner;

import com.syneza.create_riftborne.index.RiftbornePartialModels;
import com.syneza.create_riftborne.index.RiftborneSpriteShifts;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.math.AngleHelper;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SpriteShiftEntry;
import net.createmod.catnip.render.SuperByteBuffer;
import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Renders the Shulker Burner: a bobbing shulker head turned towards its head angle,
 * two tiers of counter-rotating shell rings while lit, and a scrolling flame once
 * the head has settled.
 */
public class ShulkerBurnerRenderer implements BlockEntityRenderer<ShulkerBurnerBlockEntity> {

    public ShulkerBurnerRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(ShulkerBurnerBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource bufferSource,
                       int light, int overlay) {
        Level level = be.getLevel();
        // Render time and the Ponder check both need the level, so nothing is drawn without one.
        if (level == null) return;

        // A hidden shulker stops everything from being drawn, including the rings and the flame.
        if (be.isShulkerHidden()) return;

        BlockState state = be.getBlockState();
        boolean lit = be.isLit();
        boolean sup = be.isSuperphasing();
        float horizontalAngle;
        if (level instanceof PonderLevel) {
            // In Ponder, face a fixed point in the scene.
            double dx = -4.0 - (be.getBlockPos().getX() + 0.5);
            double dz = -10.0 - (be.getBlockPos().getZ() + 0.5);
            // atan2 gives the bearing in radians. It is converted to degrees, negated, shifted by
            // -90 and converted back to radians, the same unit as the other branch.
            horizontalAngle = AngleHelper.rad(AngleHelper.deg(-Mth.atan2(dz, dx)) - 90.0F);
        } else {
            horizontalAngle = AngleHelper.rad(be.getHeadAngle().getValue(partialTicks));
        }
        float settle = be.getHeadSettle().getValue(partialTicks);
        // Above 0.7 the head counts as settled: it switches model and the flame appears. The bob
        // and the ring heights keep blending until settle reaches 1.
        boolean settled = settle > 0.7f;
        float time = AnimationTickHolder.getRenderTime(level);
        // hashCode() % 13 lies in -12..12, so each block entity gets a phase offset of up to 192
        // ticks either way, and neighbouring burners do not bob in step.
        float renderTick = time + be.hashCode() % 13 * 16f;
        float offsetMult = lit ? 64 : 16;
        // The amplitude is 1/64 block when lit and 1/16 when unlit. The modulo keeps the sine
        // argument within one period.
        float bob = Mth.sin((float) (renderTick / 16f % (2 * Math.PI))) / offsetMult;
        bob *= 1 - settle;
        // At settle 0 the bob is the plain sine. At settle 1 it is a fixed -0.14, so the head
        // sinks and stops moving.
        bob -= 0.14f * settle;

        ms.pushPose();

        PartialModel headModel;
        if (!lit) {
            headModel = RiftbornePartialModels.SHULKER_INERT;
        } else if (settled) {
            headModel = sup ? RiftbornePartialModels.SHULKER_SUPER_ACTIVE : RiftbornePartialModels.SHULKER_ACTIVE;
        } else {
            headModel = sup ? RiftbornePartialModels.SHULKER_SUPER : RiftbornePartialModels.SHULKER_IDLE;
        }
        SuperByteBuffer head = CachedBuffers.partial(headModel, state);
        head.translate(0, bob, 0);
        draw(head, horizontalAngle, ms, bufferSource.getBuffer(RenderType.solid()));

        if (lit) {
            float bob1 = Mth.sin(renderTick / 16f) * 0.05f;
            // The two tiers bob half a period apart with amplitude 0.05. Their motion fades to
            // nothing as settle reaches 1.
            float bob2 = Mth.sin((renderTick / 16f) + Mth.PI) * 0.05f;

            bob1 *= 1 - settle;
            bob2 *= 1 - settle;

            // The ring spin advances 0.015 radians per render tick.
            float ring = time * 0.015f;

            float step = 2 * Mth.PI / 3f;

            VertexConsumer solid = bufferSource.getBuffer(RenderType.solid());

            PartialModel[] models = {
                    RiftbornePartialModels.SHELL_RING_LARGE,
                    RiftbornePartialModels.SHELL_RING,
                    RiftbornePartialModels.SHELL_RING_SMALL
            };
            // As settle goes from 0 to 1, before bob, the lower tier rises from -0.12 to 0.16 and
            // the upper tier from 0.22 to 0.25.
            float lowerY = -0.12f + bob1 + 0.28f * settle;
            float upperY = 0.22f + bob2 + 0.03f * settle;
            // The lower tier draws the large, medium and small rings 120 degrees apart, all
            // turning by +ring.
            for (int i = 0; i < 3; i++) {
                SuperByteBuffer ringBuffer = CachedBuffers.partial(models[i], state);
                ringBuffer.rotateCentered(ring + i * step, Direction.UP);
                ringBuffer.translate(0, lowerY, 0);
                ringBuffer.light(light).renderInto(ms, solid);
            }
            // The upper tier turns the opposite way and is offset a further 60 degrees. It uses
            // the models shifted one place (medium, small, large), so each slot index pairs
            // different models across the two tiers.
            for (int i = 0; i < 3; i++) {
                SuperByteBuffer ringBuffer = CachedBuffers.partial(models[(i + 1) % 3], state);
                ringBuffer.rotateCentered(-ring + step / 2 + i * step, Direction.UP);
                ringBuffer.translate(0, upperY, 0);
                ringBuffer.light(light).renderInto(ms, solid);
            }
        }

        if (settled) {
            SpriteShiftEntry spriteShift = sup ? RiftborneSpriteShifts.BURNER_FLAME_SUPER : RiftborneSpriteShifts.BURNER_FLAME;
            float spriteWidth = spriteShift.getTarget().getU1() - spriteShift.getTarget().getU0();
            float spriteHeight = spriteShift.getTarget().getV1() - spriteShift.getTarget().getV0();
            float speed = 0.11f;
            double v = speed * time;
            v = v - Math.floor(v);
            // v is the fractional part of 0.11 times time, scaled to half the sprite height. u
            // does the same at half the rate, across half the width. For example, time 10 gives v
            // = 0.1 of half the height and u = 0.55 of half the width.
            v *= spriteHeight / 2;
            double u = speed * time / 2;
            u = u - Math.floor(u);
            u *= spriteWidth / 2;
            SuperByteBuffer flame = CachedBuffers.partial(RiftbornePartialModels.SHULKER_FLAME, state);
            flame.shiftUVScrolling(spriteShift, (float) u, (float) v);
            // The flame goes into the translucent layer, while the head and rings use the solid
            // layer.
            draw(flame, horizontalAngle, ms, bufferSource.getBuffer(RenderType.translucent()));
        }

        ms.popPose();
    }

    /** Rotate about the column and draw at full brightness (self-illuminating). */
    private static void draw(SuperByteBuffer buffer, float horizontalAngle, PoseStack ms, VertexConsumer vc) {
        // rotateCentered pivots about the block centre, so the head and the flame turn in place.
        buffer.rotateCentered(horizontalAngle, Direction.UP);
        buffer.light(LightTexture.FULL_BRIGHT).renderInto(ms, vc);
    }
}
