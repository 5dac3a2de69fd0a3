/* Stand-in for Mojang's NativeImage: reads only the size from a PNG stream's header (no pixels are decoded). */
package com.mojang.blaze3d.platform;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;

    public NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static NativeImage read(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] header = new byte[16];
        data.readFully(header);
        if ((header[0] & 0xFF) != 0x89 || header[1] != 'P' || header[2] != 'N' || header[3] != 'G'
                || header[12] != 'I' || header[13] != 'H' || header[14] != 'D' || header[15] != 'R') {
            throw new IOException("Not a PNG image");
        }
        return new NativeImage(data.readInt(), data.readInt());
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    /**
     * Frees nothing, unlike Minecraft's NativeImage, which releases its native pixel memory when
     * closed.
     */
    @Override
    public void close() {}
}
