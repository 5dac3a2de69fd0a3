/*
 * Draws a hauler block entity's zone in a ponder scene, with a reach that eases toward the block's
 * preview radius. tick moves the eased value forward and keeps the previous one. renderLast blends
 * the two by the partial tick and passes the result to the hauler renderer. reset returns both
 * values to the unset state.
 */
package com.syneza.create_riftborne.ponder.element;

import com.syneza.create_riftborne.content.hauler.HaulerBlockEntity;
import com.syneza.create_riftborne.content.hauler.HaulerBlockEntityRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.element.AnimatedSceneElementBase;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

/**
 * Draws a hauler's zone in a ponder scene.
 *
 * <p>The drawn reach eases toward the block entity's preview radius each tick and is
 * interpolated between ticks when rendered.
 */
public class HaulerZoneElement extends AnimatedSceneElementBase {

    /** Fraction of the remaining distance to the target covered each tick. */
    private static final double EASE = .2;

    private final BlockPos pos;
    /**
     * -1 means no tick has found a hauler since construction or the last reset.
     */
    private double reach = -1;
    private double lastReach = -1;

    public HaulerZoneElement(BlockPos pos) {
        this.pos = pos;
    }

    @Override
    public void tick(PonderScene scene) {
        if (!(scene.getWorld().getBlockEntity(pos) instanceof HaulerBlockEntity hauler)) {
            return;
        }
        double target = hauler.previewRadius();
        // The first tick snaps both values to the target. After that, each tick covers 20% of the
        // remaining gap, so reach 2 heading for 7 becomes 3.
        lastReach = reach < 0 ? target : reach;
        reach = reach < 0 ? target : reach + (target - reach) * EASE;
    }

    @Override
    public void reset(PonderScene scene) {
        reach = -1;
        lastReach = -1;
    }

    @Override
    protected void renderLast(PonderLevel world, MultiBufferSource buffer, GuiGraphics graphics, float fade, float pt) {
        if (!(world.getBlockEntity(pos) instanceof HaulerBlockEntity hauler)) {
            return;
        }
        // Before any tick, the preview radius is drawn directly.
        double drawn = reach < 0 ? hauler.previewRadius() : Mth.lerp(pt, lastReach, reach);
        PoseStack ms = graphics.pose();
        ms.pushPose();
        // The pose is moved to the block's corner, so the zone renderer works in block-local
        // coordinates.
        ms.translate(pos.getX(), pos.getY(), pos.getZ());
        // Drawn by the block entity's own zone renderer at the scene's fade.
        HaulerBlockEntityRenderer.renderZone(hauler, ms.last(), buffer, drawn, fade);
        ms.popPose();
    }
}
