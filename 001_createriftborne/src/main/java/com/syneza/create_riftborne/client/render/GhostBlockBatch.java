/*
 * Routes translucent ghost-block geometry to one of two destinations. Most of the time it goes
 * into a private 256 KiB immediate buffer source that a client level-render listener drains once
 * per frame at a fixed stage. When Iris shaders are active it goes into the caller's own
 * translucent buffer. Callers should ask buffer() for a consumer each time they draw, since the
 * destination can change while the game runs.
 */
package com.syneza.create_riftborne.client.render;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import foundry.veil.api.compat.IrisCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Shared buffer (and its deferred flush) for translucent ghost-block geometry.
 *
 * <p>Normally everything goes into the own {@link #SOURCE} using {@link RiftRenderTypes#GHOST_BLOCKS}
 * and is flushed at a fixed render stage. When Iris shaders are loaded
 * ({@link IrisCompat#areShadersLoaded}) the ghosts are drawn through the caller's buffers with the
 * vanilla translucent render type instead.
 */
@EventBusSubscriber(modid = "create_riftborne", value = Dist.CLIENT)
public final class GhostBlockBatch {

    /** Local buffer for the deferred ghost batch. */
    private static final MultiBufferSource.BufferSource SOURCE =
            MultiBufferSource.immediate(new ByteBufferBuilder(256 * 1024));

    private GhostBlockBatch() {}

    /**
     * Buffer for a ghost-block consumer: the caller's translucent buffer under Iris shaders,
     * otherwise the deferred ghost batch.
     */
    public static VertexConsumer buffer(MultiBufferSource blockEntityBuffers) {
        IrisCompat iris = IrisCompat.INSTANCE;
        // INSTANCE can be null, so the null check comes first; without Iris every ghost goes to
        // the deferred batch.
        return iris != null && iris.areShadersLoaded()
                ? blockEntityBuffers.getBuffer(RenderType.translucent())
                : SOURCE.getBuffer(RiftRenderTypes.GHOST_BLOCKS);
    }

    @SubscribeEvent
    static void onRenderLevel(RenderLevelStageEvent event) {
        // Flush after particles with shader transparency (Fabulous), otherwise after weather.
        if (event.getStage() == (Minecraft.useShaderTransparency() ? RenderLevelStageEvent.Stage.AFTER_PARTICLES : RenderLevelStageEvent.Stage.AFTER_WEATHER)) {
            // Draws and clears everything batched since the last flush; ghosts submitted after
            // this stage in a frame wait for the next frame's flush.
            SOURCE.endBatch();
        }
    }
}
