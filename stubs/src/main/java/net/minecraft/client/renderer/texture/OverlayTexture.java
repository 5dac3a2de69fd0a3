/* Stand-in for Minecraft's OverlayTexture: packs the hurt/white overlay coordinates into the packed overlay int. */
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {}

    public static int pack(int u, int v) { return u | v << 16; }
}
