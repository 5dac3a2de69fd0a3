/* Stand-in for Catnip's PonderRenderTypes: the outline render types (no GPU state here). */
package net.createmod.catnip.render;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class PonderRenderTypes {
    private PonderRenderTypes() {}

    public static RenderType outlineSolid() { return null; }

    public static RenderType outlineTranslucent(ResourceLocation texture, boolean cull) { return null; }
}
