/*
 * Draws a small textured cube for ponder scenes by writing its vertices directly. It is drawn
 * either balanced on a corner and spun, or turning between that pose and its plain axis-aligned
 * one. Both public drawers push a pose, move to the block centre plus an offset, rotate, write the
 * six faces through cube, and pop.
 */
package com.syneza.create_riftborne.ponder.element;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A textured stand-in cube drawn in ponder scenes.
 */
public final class PonderOrbStandIn {

    /** The tilt that puts a cube's corner diagonal upright. */
    private static final float CORNER_TILT = (float) Math.toDegrees(Math.atan(Math.sqrt(2.0)));

    /** Placeholder skin. */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("create_riftborne",
                    "textures/gui/veil_placeholder_tile.png");

    /** Default half size of the cube. */
    private static final float HALF = 0.125f;

    private PonderOrbStandIn() {}

    /** Draws at {@code off} from the block centre, spun about vertical and canted to the corner. */
    public static void draw(PoseStack ms, MultiBufferSource buffer, Vector3f off, float spin) {
        draw(ms, buffer, off, spin, HALF);
    }

    /** {@link #draw}, at the given {@code half} size. */
    public static void draw(PoseStack ms, MultiBufferSource buffer, Vector3f off, float spin, float half) {
        ms.pushPose();
        ms.translate(.5f + off.x, .5f + off.y, .5f + off.z);
        // Read in the order the vertices are transformed. The 45° turn about Y moves the (1,1,1)
        // diagonal to (√2,1,0), about 35.26° above horizontal. The Z tilt of about 54.74° then
        // lifts it to vertical. Last, the spin turns the cube about that upright diagonal.
        ms.mulPose(Axis.YP.rotationDegrees(spin));
        ms.mulPose(Axis.ZP.rotationDegrees(CORNER_TILT));
        ms.mulPose(Axis.YP.rotationDegrees(45f));
        cube(ms, buffer, half);
        ms.popPose();
    }

    /**
     * Draws the cube with its corner diagonal turned toward vertical: at {@code upright} 0 it
     * stands on its corner, at 1 it is left unrotated.
     */
    public static void drawRighting(PoseStack ms, MultiBufferSource buffer, Vector3f off, float upright, float half) {
        Vector3f localDiagonal = new Vector3f(1f, 1f, 1f).normalize();
        // The blended target is renormalised so that rotationTo gets a unit direction. Values
        // between 0 and 1 give a tilt in between the two poses.
        Vector3f targetDiagonal = new Vector3f(0f, 1f, 0f).lerp(localDiagonal, upright).normalize();
        ms.pushPose();
        ms.translate(.5f + off.x, .5f + off.y, .5f + off.z);
        ms.mulPose(new Quaternionf().rotationTo(localDiagonal, targetDiagonal));
        cube(ms, buffer, half);
        ms.popPose();
    }

    private static void cube(PoseStack ms, MultiBufferSource buffer, float half) {
        PoseStack.Pose pose = ms.last();
        VertexConsumer vc = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        for (Direction face : Direction.values()) {
            Vector3f n = face.step();
            // Each face is built from its normal n and two in-plane axes. a is X for the top and
            // bottom faces and Y for the rest, so a is never parallel to n, and b is n × a.
            Vector3f a = face.getAxis() == Direction.Axis.Y
                    ? new Vector3f(1, 0, 0)
                    : new Vector3f(0, 1, 0);
            Vector3f b = new Vector3f(n).cross(a);
            // The four corners n ± a ± b, scaled by half, span the cube from -half to +half. Each
            // face maps the whole texture, from u,v 0 to 1.
            vertex(vc, pose, n, a, b, -1, -1, 0, 1, half);
            vertex(vc, pose, n, a, b, 1, -1, 1, 1, half);
            vertex(vc, pose, n, a, b, 1, 1, 1, 0, half);
            vertex(vc, pose, n, a, b, -1, 1, 0, 0, half);
        }
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, Vector3f n, Vector3f a, Vector3f b,
            float sa, float sb, float u, float v, float half) {
        vc.addVertex(pose.pose(),
                        (n.x() + a.x() * sa + b.x() * sb) * half,
                        (n.y() + a.y() * sa + b.y() * sb) * half,
                        (n.z() + a.z() * sa + b.z() * sb) * half)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(pose, n.x(), n.y(), n.z());
    }
}
