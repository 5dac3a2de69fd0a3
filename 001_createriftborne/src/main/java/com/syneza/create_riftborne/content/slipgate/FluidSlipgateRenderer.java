/*
 * Draws the fluid cargo of a fluid slipgate as a box inside its tank, on top of what the abstract
 * slipgate renderer draws. The box height follows the cargo level interpolated for the frame. Its
 * light comes from the brightest block light around the gate, not from the light value passed in.
 */
package com.syneza.create_riftborne.content.slipgate;

import com.syneza.create_riftborne.index.RiftbornePartialModels;
import com.mojang.blaze3d.vertex.PoseStack;

import net.createmod.catnip.platform.NeoForgeCatnipServices;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.neoforged.neoforge.fluids.FluidStack;

public class FluidSlipgateRenderer extends AbstractSlipgateRenderer<FluidSlipgateBlockEntity> {

    /**
     * Tank box bounds in block units. The same min and max serve for both x and z, and the fluid
     * top moves from TANK_FLOOR up to TANK_TOP as fill goes from 0 to 1.
     */
    private static final float TANK_MIN = 0.0703125f;
    private static final float TANK_MAX = 0.9296875f;
    private static final float TANK_FLOOR = 0.625f;
    private static final float TANK_TOP = 0.9921875f;

    public FluidSlipgateRenderer(BlockEntityRendererProvider.Context context) {
        super(RiftbornePartialModels.FLUID_SLIPGATE_NEEDLE, 0.5625f, false);
    }

    @Override
    protected void renderPayload(FluidSlipgateBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        FluidStack fluid = be.getCargoContents();
        if (fluid.isEmpty())
            return;

        float fill = Mth.clamp(be.getCargoLevel(partialTicks), 0, 1);
        if (fill <= 0)
            return;

        // Linear fill height. For example, fill 0.5 gives 0.625 + 0.5 * 0.3671875 = 0.80859375.
        float yMax = TANK_FLOOR + fill * (TANK_TOP - TANK_FLOOR);
        NeoForgeCatnipServices.FLUID_RENDERER.renderFluidBox(fluid, TANK_MIN, TANK_FLOOR, TANK_MIN, TANK_MAX, yMax, TANK_MAX, buffer, ms,
            steadyLight(be), false, true);
    }

    /**
     * Takes the highest block light of the gate's own position and its six neighbours and packs it
     * with full sky light 15, so the fluid never darkens from the gate block's own light or from
     * lack of sky. With no level, block light stays 0.
     */
    private static int steadyLight(FluidSlipgateBlockEntity be) {
        Level level = be.getLevel();
        int blockLight = 0;
        if (level != null) {
            BlockPos pos = be.getBlockPos();
            blockLight = level.getBrightness(LightLayer.BLOCK, pos);
            for (Direction direction : Direction.values())
                blockLight = Math.max(blockLight,
                    level.getBrightness(LightLayer.BLOCK, pos.relative(direction)));
        }

        return LightTexture.pack(blockLight, 15);
    }
}
