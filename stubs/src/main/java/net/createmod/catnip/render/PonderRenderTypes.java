/* Stand-in for Catnip's PonderRenderTypes: the outline render types (no GPU state here). */
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class PonderRenderTypes {
    private static final RenderType OUTLINE_SOLID = RenderType.create("outline_solid", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256,
            true, false, RenderType.CompositeState.builder().createCompositeState(false));

    private PonderRenderTypes() {}

    public static RenderType outlineSolid() { return OUTLINE_SOLID; }

    /**
     * This gives null in this stub; Catnip returns a translucent render type.
     */
    public static RenderType outlineTranslucent(ResourceLocation texture, boolean cull) { return null; }
}
