/* Stand-in for Minecraft's RenderBuffers: the client's shared buffer sources. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.immediate(new ByteBufferBuilder(786432));

    private final java.util.Set<RenderType> fixedTypes = new java.util.LinkedHashSet<>();

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }

    /** Gives a render type its own buffer (batched separately until the frame flushes). */
    public void registerFixed(RenderType type) { fixedTypes.add(type); }
}
