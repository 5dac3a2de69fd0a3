/* Stand-in for Mojang's BufferBuilder: a vertex consumer that counts the vertices it is given. */
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices;

    /**
     * The byte buffer is ignored and nothing is written to it, unlike Minecraft's BufferBuilder,
     * which stores each vertex there.
     */
    public BufferBuilder(ByteBufferBuilder buffer, VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    public MeshData build() { return vertices == 0 ? null : new MeshData(vertices); }

    public MeshData buildOrThrow() {
        MeshData data = build();
        if (data == null) throw new IllegalStateException("BufferBuilder was empty");
        return data;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) { vertices++; return this; }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) { return this; }

    @Override
    public VertexConsumer setUv(float u, float v) { return this; }

    @Override
    public VertexConsumer setUv1(int u, int v) { return this; }

    @Override
    public VertexConsumer setUv2(int u, int v) { return this; }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) { return this; }
}
