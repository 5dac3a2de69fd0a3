/* Stand-in for Catnip's Color: an ARGB colour value. */
package net.createmod.catnip.theme;

public class Color {
    private final int value;

    public Color(int r, int g, int b, int a) {
        this.value = (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | b & 0xFF;
    }

    public int getRGB() { return value; }
}
