/*
 * Draws a tank stack's fluid as a single box, and only the controller draws it. The box is sized
 * from the controller's fluid, its smoothed fill level (or the raw fill state when there is none)
 * and the stack height. It is lit with a steady light value rather than the light passed in.
 */
package com.syneza.create_riftborne.content.rift_engine.tank;

import com.mojang.blaze3d.vertex.PoseStack;

import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.catnip.platform.NeoForgeCatnipServices;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Renders the liquid column inside the tank stack; only the controller draws it.
 */
public class PhaseFluidTankRenderer implements BlockEntityRenderer<PhaseFluidTankBlockEntity> {

    public PhaseFluidTankRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(PhaseFluidTankBlockEntity be, float partialTick, PoseStack ms, MultiBufferSource buffers, int light, int overlay) {
        // Non-controller parts return early so the column is drawn once for the whole stack rather
        // than once per block.
        if (!be.isController()) {
            return;
        }
        FluidStack fluid = be.getFluid();
        if (fluid.isEmpty()) {
            return;
        }

        LerpedFloat smoothedLevel = be.getFluidLevel();
        // When no lerped level exists, the raw fill state is used; either way the result is
        // clamped to 0..1.
        float fillLevel = Mth.clamp(smoothedLevel != null ? smoothedLevel.getValue(partialTick) : be.getFillState(), 0, 1);
        // A zero level would give a box of no height, so the method returns before calling the
        // fluid renderer.
        if (fillLevel <= 0) {
            return;
        }

        // The column sits between the end caps and inside the hull walls.
        float capHeight = 0.25f;
        float tankHullWidth = 0.0703125f;
        float minPuddleHeight = 0.0625f;
        float stackHeight = be.getHeight();
        float width = 1.0f;
        // For a stack 3 high: 3 - 0.5 - 0.0625 = 2.4375 blocks of travel, so half full gives yMax
        // = 0.3125 + 1.21875 = 1.53125.
        float totalHeight = stackHeight - 2.0f * capHeight - minPuddleHeight;
        float clampedLevel = Mth.clamp(fillLevel * totalHeight, 0.0f, totalHeight);
        float xMin = tankHullWidth;
        // This gives xMax = 0.0703125 + 1 - 0.140625 = 0.9296875, an inset equal to the hull width
        // on both sides.
        float xMax = xMin + width - 2.0f * tankHullWidth;
        float yMin = capHeight + minPuddleHeight;
        float yMax = yMin + clampedLevel;
        float zMin = tankHullWidth;
        float zMax = zMin + width - 2.0f * tankHullWidth;
        NeoForgeCatnipServices.FLUID_RENDERER.renderFluidBox(fluid, xMin, yMin, zMin, xMax, yMax, zMax, buffers, ms,
                steadyLight(be), false, true);
    }

    /**
     * Brightest block light of the tank and its neighbours, with full sky light.
     */
    private static int steadyLight(PhaseFluidTankBlockEntity be) {
        // With no level, block light stays 0 and only full sky light is packed.
        Level level = be.getLevel();
        int block = 0;
        if (level != null) {
            BlockPos pos = be.getBlockPos();
            block = level.getBrightness(LightLayer.BLOCK, pos);
            // Taking the brightest of the six neighbours and the tank's own position keeps the
            // column lit even when that position reports low block light.
            for (Direction side : Direction.values()) {
                block = Math.max(block, level.getBrightness(LightLayer.BLOCK, pos.relative(side)));
            }
        }
        // Sky light is fixed at the maximum of 15, so the fluid does not dim with time of day or
        // cover.
        return LightTexture.pack(block, 15);
    }
}
