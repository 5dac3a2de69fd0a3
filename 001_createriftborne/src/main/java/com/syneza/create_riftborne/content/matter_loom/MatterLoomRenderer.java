/*
 * Client renderer for the loom that hands all filter-slot drawing to Create's FilteringRenderer.
 * Its only change is the packed light. It samples the light at the block in front of the loom,
 * where the slot sits just outside the front face, and uses that instead of the light passed in
 * for the loom's own position. If the level is missing, it keeps the original light.
 */
package com.syneza.create_riftborne.content.matter_loom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.simibubi.create.foundation.blockEntity.behaviour.filtering.FilteringRenderer;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/**
 * Renders the Matter Loom's target-block filter slot, lit with the light of the
 * block in front of the loom.
 */
public class MatterLoomRenderer extends SafeBlockEntityRenderer<MatterLoomBlockEntity> {

    /**
     * Holds no state, and the context is unused.
     */
    public MatterLoomRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    protected void renderSafe(MatterLoomBlockEntity be, float partialTicks,
                              PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        int faceLight = light;
        Level level = be.getLevel();
        if (level != null) {
            Direction front = be.getBlockState().getValue(HorizontalKineticBlock.HORIZONTAL_FACING);
            // Looks up the light one block out along the horizontal facing, the same side
            // MatterLoomTargetSlot activates.
            faceLight = LevelRenderer.getLightColor(level, be.getBlockPos().relative(front));
        }
        FilteringRenderer.renderOnBlockEntity(be, partialTicks, ms, buffer, faceLight, overlay);
    }
}
