/* Stand-in for Minecraft's LightTexture: packs and unpacks block/sky light levels into the packed light int. */
package net.minecraft.client.renderer;

public final class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;

    private LightTexture() {}

    public static int pack(int block, int sky) { return block << 4 | sky << 20; }

    public static int block(int packed) { return (packed & 0xFFFF) >> 4; }

    public static int sky(int packed) { return packed >> 20 & 0xFFFF; }
}
