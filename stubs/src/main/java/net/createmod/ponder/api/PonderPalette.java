/* Stand-in for Ponder's PonderPalette: the named colours of Ponder overlays. */
package net.createmod.ponder.api;

public enum PonderPalette {
    WHITE(0xFFEEEEEE), RED(0xFFFF5D6C), GREEN(0xFF8CBA51), BLUE(0xFF5F6CAF), INPUT(0xFF7FCDE0), OUTPUT(0xFFDDC166);

    private final int color;

    PonderPalette(int color) { this.color = color; }

    public int getColor() { return color; }
}
