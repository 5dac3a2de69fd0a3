/*
 * Renders a selected group of blocks as a tinted ghost inside a ponder scene, and the ghost can
 * fade. On the first translucent pass the block models are baked once into a single buffer, which
 * is kept until queueRedraw discards it. Every translucent pass then draws the block entities
 * first and the cached buffer second, and both use the current alpha times the scene fade. reset
 * puts back the alpha given at construction, while setAlpha changes it for later frames.
 */
package com.syneza.create_riftborne.ponder.element;

import com.syneza.create_riftborne.client.render.GhostVertexConsumer;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.createmod.catnip.client.render.model.BakedModelBufferer;
import net.createmod.catnip.client.render.model.ShadeSeparatedResultConsumer;
import net.createmod.catnip.render.SuperByteBuffer;
import net.createmod.catnip.render.SuperByteBufferBuilder;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.element.WorldSectionElementImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * A world section whose block model is baked to a standalone {@link SuperByteBuffer}
 * and drawn in the translucent layer with an explicit tint and alpha, so {@link #setAlpha}
 * fades the blocks.
 *
 * <p>Block entities are drawn separately through a buffer source that re-routes the
 * chunk layers into the translucent buffer behind a fading vertex consumer.
 */
@SuppressWarnings("deprecation")
public class GhostSectionElement extends WorldSectionElementImpl {

    private final Selection selection;
    private final float baseAlpha;
    /**
     * The current opacity. setAlpha changes it and reset puts it back to baseAlpha.
     */
    private float alpha;
    private final float red, green, blue;

    /**
     * The baked model of the selection. Null means it must be rebuilt on the next translucent
     * pass.
     */
    @Nullable
    private SuperByteBuffer ghost;

    /** Block entities whose renderers have thrown, so one bad renderer cannot spam every frame. */
    private final Set<BlockPos> failedRenderers = new HashSet<>();

    public GhostSectionElement(Selection selection, float alpha) {
        this(selection, alpha, 1, 1, 1);
    }

    public GhostSectionElement(Selection selection, float alpha, float red, float green, float blue) {
        super(selection);
        this.selection = selection;
        this.baseAlpha = alpha;
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public void queueRedraw() {
        // Dropping the cached bake makes renderLayer rebuild it, so changes to the blocks show up
        // in the ghost.
        ghost = null;
        super.queueRedraw();
    }

    @Override
    public void reset(PonderScene scene) {
        super.reset(scene);
        alpha = baseAlpha;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public void renderFirst(PonderLevel world, MultiBufferSource buffer, GuiGraphics graphics, float fade, float pt) {
        // The ghost model is drawn from the translucent layer; see renderLayer.
    }

    @Override
    protected void renderLayer(PonderLevel world, MultiBufferSource buffer, RenderType type, GuiGraphics graphics,
                               float fade, float pt) {
        // Everything is drawn once per frame from the translucent pass, so all other layers are
        // ignored.
        if (type != RenderType.translucent()) {
            return;
        }

        renderBlockEntities(world, buffer, graphics, fade, pt);

        if (ghost == null) {
            ghost = build(world);
        }
        // An empty bake is skipped but stays cached, so it is not rebuilt every frame.
        if (ghost.isEmpty()) {
            return;
        }

        transformMS(ghost.getTransforms(), pt);
        // The tint and alpha are scaled to 0–255 and floored. For example, alpha 0.5 at fade 1
        // gives 127, and red 1 gives 255.
        ghost.light(lightCoordsFromFade(fade))
                .color(Mth.floor(red * 255), Mth.floor(green * 255), Mth.floor(blue * 255),
                        Mth.floor(alpha * fade * 255))
                .renderInto(graphics.pose(), buffer.getBuffer(RenderType.translucent()));
    }

    private void renderBlockEntities(PonderLevel world, MultiBufferSource buffer, GuiGraphics graphics, float fade,
                                     float pt) {
        MultiBufferSource ghostBuffers = ghostBuffers(buffer, alpha * fade, red, green, blue);
        PoseStack poseStack = graphics.pose();

        poseStack.pushPose();
        transformMS(poseStack, pt);
        // Any fade other than 1 pushes a fake light of lerp(fade, 5, 15), for example 10 at fade
        // 0.5. At fade 1 the value -1 is pushed. The light is popped after the loop, before the
        // outer pose is popped.
        world.pushFakeLight(fade != 1 ? (int) Mth.lerp(fade, 5, 15) : -1);

        for (BlockPos pos : selection) {
            BlockEntity blockEntity = world.getBlockEntity(pos);
            // A position whose renderer has thrown once is skipped for the rest of this element's
            // life, because the set is never cleared.
            if (blockEntity == null || failedRenderers.contains(pos)) {
                continue;
            }
            BlockEntityRenderer<BlockEntity> renderer =
                    Minecraft.getInstance().getBlockEntityRenderDispatcher().getRenderer(blockEntity);
            if (renderer == null) {
                continue;
            }

            poseStack.pushPose();
            poseStack.translate(pos.getX(), pos.getY(), pos.getZ());
            // A renderer that throws is recorded and then skipped. popPose comes after the catch,
            // so it runs either way and the pose stack stays balanced.
            try {
                renderer.render(blockEntity, pt, poseStack, ghostBuffers, LevelRenderer.getLightColor(world, pos),
                        OverlayTexture.NO_OVERLAY);
            } catch (Exception exception) {
                // An immutable copy is stored so that the set key cannot change if the iterated
                // position is reused.
                failedRenderers.add(pos.immutable());
            }
            poseStack.popPose();
        }

        world.popLight();
        poseStack.popPose();
    }

    /**
     * Redirects every chunk render type into the translucent buffer, so the ghost's
     * block entities fade with the blocks instead of drawing opaque.
     */
    private static MultiBufferSource ghostBuffers(MultiBufferSource buffer, float opacity, float r, float g, float b) {
        // Only chunk layer types are re-routed. Each such call wraps the translucent buffer in a
        // new GhostVertexConsumer with the given opacity and tint, and any other type passes
        // straight through.
        return type -> RenderType.chunkBufferLayers().contains(type)
                ? new GhostVertexConsumer(buffer.getBuffer(RenderType.translucent()), opacity, r, g, b)
                : buffer.getBuffer(type);
    }

    private SuperByteBuffer build(PonderLevel world) {
        AllLayers builder = new AllLayers();
        // The mask and the zero fake light are set only around the bake and are undone in reverse
        // order afterwards. Light is applied later, at draw time, from the fade.
        builder.prepare();
        world.setMask(selection);
        world.pushFakeLight(0);
        BakedModelBufferer.bufferBlocks(selection.iterator(), world, null, true, builder);
        world.popLight();
        world.clearMask();
        return builder.build();
    }

    /** Collects the meshes of every layer into one buffer, keeping their shade flag. */
    private static final class AllLayers extends SuperByteBufferBuilder implements ShadeSeparatedResultConsumer {
        /**
         * Every layer's mesh goes into the same buffer whatever its render type, so the whole
         * ghost is drawn as one translucent buffer.
         */
        @Override
        public void accept(RenderType renderType, boolean shaded, MeshData data) {
            add(data, shaded);
        }
    }
}
