/*
 * Client-side helpers for goggle tooltips that read the running client's crosshair hit and font.
 * gaugeAt maps the hit point into the block's 0–16 model space and finds which gauge rectangle it
 * falls in. underlineIf highlights the line that matches. appendStatus adds a grey label with its
 * value, split over two lines when the pair is too wide.
 */
package com.syneza.create_riftborne.util;

import java.util.List;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class GoggleTooltips {

    /** Indent for a block's top-level status lines. */
    private static final String INDENT = "    ";
    /** Indent for a line under its status label when the value wraps onto the next row. */
    private static final String INDENT_SUB = "     ";

    /**
     * Width in font pixels, indent included. Wider label-value pairs are split.
     */
    private static final int STATUS_WRAP_WIDTH = 180;

    public static final int NO_GAUGE = -1;

    /**
     * In model pixels (1/16 block): each gauge rectangle is widened by this on every side.
     */
    private static final float GAUGE_MARGIN = 0.75F;
    /**
     * Largest distance, in model pixels, a hit may lie from the face plane and still count.
     */
    private static final float GAUGE_FACE_DEPTH = 0.5F;

    private GoggleTooltips() {}

    /**
     * Each row of gauges is {minX, maxX, minY, maxY} in model pixels. The first match wins, so
     * overlapping rectangles favour the lower index.
     */
    public static int gaugeAt(BlockPos pos, float modelYRot, float faceZ, float[][] gauges) {
        Minecraft mc = Minecraft.getInstance();
        if (!(mc.hitResult instanceof BlockHitResult hit)
                || hit.getType() != HitResult.Type.BLOCK
                || !hit.getBlockPos().equals(pos)) {
            return NO_GAUGE;
        }
        // Subtracting the lower corner gives 0–1 local coordinates. Rotating about the block
        // centre by modelYRot undoes the facing, and scaling by 16 gives pixels, so a local x of
        // 0.5 becomes 8.
        Vec3 model = VecHelper.rotateCentered(hit.getLocation().subtract(Vec3.atLowerCornerOf(pos)), modelYRot, Direction.Axis.Y)
                .scale(16.0);
        // Rejects hits on other faces. With faceZ 0, a hit at model z 8 is 8 away, which exceeds
        // 0.5.
        if (Math.abs(model.z - faceZ) > GAUGE_FACE_DEPTH) {
            return NO_GAUGE;
        }
        for (int i = 0; i < gauges.length; i++) {
            float[] g = gauges[i];
            // With the margin, a gauge {4, 8, 2, 6} accepts x from 3.25 to 8.75, so x 3.5 matches.
            if (model.x >= g[0] - GAUGE_MARGIN && model.x <= g[1] + GAUGE_MARGIN
                    && model.y >= g[2] - GAUGE_MARGIN && model.y <= g[3] + GAUGE_MARGIN) {
                return i;
            }
        }
        return NO_GAUGE;
    }

    public static MutableComponent underlineIf(boolean lookedAt, MutableComponent line) {
        return lookedAt ? line.withStyle(ChatFormatting.UNDERLINE) : line;
    }

    public static void appendStatus(List<Component> tooltip, String statusLabelKey, Component statusValue) {
        Component label = Component.translatable(statusLabelKey).withStyle(ChatFormatting.GRAY);
        Component inline = Component.literal(INDENT).append(label).append(Component.literal(" ")).append(statusValue);
        if (Minecraft.getInstance().font.width(inline) > STATUS_WRAP_WIDTH) {
            tooltip.add(Component.literal(INDENT).append(label));
            // The wrapped value is indented one space further than its label.
            tooltip.add(Component.literal(INDENT_SUB).append(statusValue));
        } else {
            tooltip.add(inline);
        }
    }
}
