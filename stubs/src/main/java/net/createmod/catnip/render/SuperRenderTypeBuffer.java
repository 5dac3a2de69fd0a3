/* Stand-in for Catnip's SuperRenderTypeBuffer: hands out vertex consumers per render type (none here: nothing renders). */
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

public interface SuperRenderTypeBuffer extends MultiBufferSource {
    @Override
    VertexConsumer getBuffer(RenderType type);
}
