/*
 * Draws a jagged bolt between two points. The line is split into equal steps, and each inner point
 * is moved within the plane across the line by hashed pseudo-random amounts keyed on seed and
 * tick, then lifted by a parabolic bow. Each consecutive pair of points is drawn as a cuboid line
 * through a shared AABBOutline subclass. The same inputs always give the same bolt, so a new tick
 * gives a new jitter.
 */
package com.syneza.create_riftborne.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.createmod.catnip.outliner.AABBOutline;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.joml.Vector4f;

/**
 * Geometry for one lightning bolt: a jittered polyline between two points, one
 * {@link AABBOutline} cuboid line per segment, drawn into a vertex consumer.
 * Deterministic per {@code (seed, tick)}.
 */
public final class LightningArc {

    /**
     * One shared instance serves every call; draw uses only its arguments and the inherited line
     * bufferer.
     */
    private static final Line LINE = new Line();

    private LightningArc() {}

    /** Draws a bolt from {@code a} to {@code b}; inner points stray sideways and bow upward by {@code sag}. */
    public static void draw(PoseStack pose, VertexConsumer vc, Vector3d a, Vector3d b,
                            int segments, double stray, double sag, float width, Vector4f color,
                            int seed, int tick) {
        // The three-argument sub writes into a new vector, so b is left unchanged.
        Vector3d axis = b.sub(a, new Vector3d());
        double length = axis.length();
        // A near-zero length would divide by zero on the next line.
        if (length < 1.0E-4) return;
        axis.div(length);

        // The reference axis is crossed with the bolt direction, so world X is used when the bolt
        // is nearly vertical, where Y would give a near-zero cross product.
        Vector3d p = Math.abs(axis.y) < 0.9
                ? new Vector3d(axis).cross(0.0, 1.0, 0.0)
                : new Vector3d(axis).cross(1.0, 0.0, 0.0);
        p.normalize();
        Vector3d q = new Vector3d(axis).cross(p).normalize();

        // Each inner point is the straight line plus its own jitter; consecutive segments share
        // their endpoints, so the polyline has no gaps. The endpoints stay fixed.
        Vector3d prev = a;
        // With segments 1 the result is one straight line; with segments 0 or less the loop never
        // runs and nothing is drawn.
        for (int i = 1; i <= segments; i++) {
            double t = i / (double) segments;
            Vector3d point = new Vector3d(a).lerp(b, t);
            if (i < segments) {
                // The offset falls in [-stray, stray); point i uses seeds 10+2i and 11+2i, so no
                // two points or axes share a value.
                point.fma((random(seed + 10 + 2 * i, tick) * 2.0 - 1.0) * stray, p);
                point.fma((random(seed + 11 + 2 * i, tick) * 2.0 - 1.0) * stray, q);
                // The bow is along world Y, not across the line: 4t(1-t) is 1 at t=0.5 (full sag)
                // and 0.75 at t=0.25.
                point.y += sag * 4.0 * t * (1.0 - t);
            }
            LINE.draw(pose, vc, prev, point, width, color);
            prev = point;
        }
    }

    /** @return a deterministic value in {@code [0, 1)} */
    public static float random(int seed, int tick) {
        // The hash's top 24 bits divided by 2^24 give [0, 1); int overflow in the tick term just
        // wraps.
        return (Mth.murmurHash3Mixer(seed + tick * 0x9E3779B9) >>> 8) / 16777216.0f;
    }

    /** Exposes the cuboid-line bufferer for two absolute endpoints. */
    private static final class Line extends AABBOutline {
        Line() {
            super(new AABB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0));
        }

        void draw(PoseStack pose, VertexConsumer vc, Vector3d a, Vector3d b, float width, Vector4f color) {
            // The endpoints are already absolute, so the offset passed is zero.
            bufferCuboidLine(pose, vc, Vec3.ZERO, a, b, width, color, LightTexture.FULL_BRIGHT, false);
        }
    }
}
