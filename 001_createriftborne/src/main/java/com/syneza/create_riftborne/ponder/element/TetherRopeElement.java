/*
 * Draws a sagging rope in a ponder scene from a fixed anchor to a moving player element. Each
 * frame the player end is found from the player's interpolated position. The span is then split
 * into evenly spaced points that droop in a parabola, and TetherRopeRenderer draws the rope
 * through them.
 */
package com.syneza.create_riftborne.ponder.element;

import com.syneza.create_riftborne.content.tether_winch.TetherRopeRenderer;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.element.AnimatedSceneElementBase;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * A tether rope spanning a fixed anchor to a ponder player element, sagging in the middle.
 */
public class TetherRopeElement extends AnimatedSceneElementBase {

    /** The tether rope texture. */
    private static final ResourceLocation TEX =
            ResourceLocation.fromNamespaceAndPath("create_riftborne",
                    "textures/entity/tether_rope.png");

    /**
     * The number of segments; the rope has one more point than this.
     */
    private static final int SEGMENTS = 24;

    private final Vec3 anchor;
    private final PonderPlayerElement player;
    private final double sag;
    private final float[] color;

    /**
     * @param anchor      the fixed point the rope starts from, in scene coordinates
     * @param player      the player element whose position the rope tracks
     * @param sag         droop depth in blocks
     * @param color       the rope tint
     */
    public TetherRopeElement(Vec3 anchor, PonderPlayerElement player, double sag, float[] color) {
        this.anchor = anchor;
        this.player = player;
        this.sag = sag;
        this.color = color;
    }

    @Override
    protected void renderLast(PonderLevel world, MultiBufferSource buffer, GuiGraphics graphics, float fade, float pt) {
        // The rope's end on the player is placed by TetherRopeRenderer.
        Vec3 end = TetherRopeRenderer.playerEnd(player.getPosition(pt), 1.8, anchor);
        Vec3[] pts = sagPoints(anchor, end, sag, SEGMENTS);
        VertexConsumer vc = buffer.getBuffer(RenderType.entityCutoutNoCull(TEX));
        TetherRopeRenderer.drawRope(vc, graphics.pose().last(), pts, Vec3.ZERO, 0xF000F0, color);
    }

    /** Straight endpoints, sagging quadratically down the middle. */
    private static Vec3[] sagPoints(Vec3 a, Vec3 b, double sag, int segs) {
        // segs must be positive, since s divides by it. A zero gives NaN positions.
        Vec3[] pts = new Vec3[segs + 1];
        for (int i = 0; i <= segs; i++) {
            double s = (double) i / segs;
            // Points are spaced evenly along the straight line and then lowered along Y only.
            Vec3 p = a.lerp(b, s);
            // The droop is zero at both ends and equals sag at the midpoint. For example, sag 0.5
            // at s 0.25 gives 0.5 × 4 × 0.25 × 0.75 = 0.375.
            double droop = sag * 4.0 * s * (1.0 - s);
            pts[i] = new Vec3(p.x, p.y - droop, p.z);
        }
        return pts;
    }
}
