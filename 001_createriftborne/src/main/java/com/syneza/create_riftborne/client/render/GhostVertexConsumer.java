/*
 * Wraps a vertex consumer so that whatever is drawn through it comes out as a tinted, see-through
 * ghost. Positions, texture coordinates, light, overlay and normals pass straight to the delegate.
 * Each colour is multiplied by the tint and its alpha by the ghost alpha, so a model drawn in
 * neutral white takes the tint exactly. Every setter returns this wrapper, which keeps chained
 * calls going through the tint.
 */
package com.syneza.create_riftborne.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** A tint-and-fade decorator around another {@link VertexConsumer}. */
public class GhostVertexConsumer implements VertexConsumer {

    private final VertexConsumer delegate;
    private final float alpha;
    private final float r;
    private final float g;
    private final float b;

    public GhostVertexConsumer(VertexConsumer delegate, float alpha, float r, float g, float b) {
        this.delegate = delegate;
        this.alpha = alpha;
        this.r = r;
        this.g = g;
        this.b = b;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        delegate.addVertex(x, y, z);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int a) {
        // Example: a white vertex (255) with tint 0.5 and ghost alpha 0.4 becomes 127 at alpha 102.
        delegate.setColor((int) (red * r), (int) (green * g), (int) (blue * b), (int) (a * alpha));
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        delegate.setUv(u, v);
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        delegate.setUv1(u, v);
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        delegate.setUv2(u, v);
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        delegate.setNormal(x, y, z);
        return this;
    }
}
