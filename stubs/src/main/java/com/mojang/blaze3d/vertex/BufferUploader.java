/* Stand-in for Mojang's BufferUploader: drawing uploads to the GPU, which does not exist here, so it only closes the mesh. */
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private BufferUploader() {}

    public static void drawWithShader(MeshData data) {
        if (data != null) data.close();
    }
}
