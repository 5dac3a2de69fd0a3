/* Stand-in for Catnip's SuperByteBufferBuilder: gathers meshes into one SuperByteBuffer. */
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.MeshData;

public class SuperByteBufferBuilder {
    private int meshes;

    public void prepare() { meshes = 0; }

    public void add(MeshData data, boolean shaded) {
        if (data != null) meshes++;
    }

    public SuperByteBuffer build() { return new SuperByteBuffer(meshes == 0); }
}
