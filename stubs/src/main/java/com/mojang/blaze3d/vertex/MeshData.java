/* Stand-in for Mojang's MeshData: the built vertex data of one buffer (no GPU here, so it only counts vertices). */
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {
    private final int vertexCount;

    public MeshData(int vertexCount) { this.vertexCount = vertexCount; }

    @Override
    public void close() {}
}
