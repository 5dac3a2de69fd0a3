/* Stand-in for Catnip's NeoForgeCatnipServices: the fluid renderer service (rendering is a no-op here). */
package net.createmod.catnip.platform;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.neoforged.neoforge.fluids.FluidStack;

public final class NeoForgeCatnipServices {
    public static final FluidRenderer FLUID_RENDERER = new FluidRenderer();

    private NeoForgeCatnipServices() {}

    public static final class FluidRenderer {
        /**
         * This draws nothing here; Catnip's fluid renderer buffers the fluid's textured box.
         */
        public void renderFluidBox(FluidStack fluid, float xMin, float yMin, float zMin, float xMax, float yMax,
                                   float zMax, MultiBufferSource buffer, PoseStack ms, int light,
                                   boolean renderBottom, boolean invertGasses) {}
    }
}
