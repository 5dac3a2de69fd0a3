/* Stand-in for Minecraft's MapColor: the colour a block shows on maps. */
package net.minecraft.world.level.material;

public final class MapColor {
    /**
     * Only five of Minecraft's 64 map colours exist in this stub. Each keeps the same id and
     * colour value as in Minecraft.
     */
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor SAND = new MapColor(2, 0xF7E9A3);
    public static final MapColor SNOW = new MapColor(8, 0xFFFFFF);
    public static final MapColor COLOR_PURPLE = new MapColor(24, 0x7F3FB2);
    public static final MapColor COLOR_BLACK = new MapColor(29, 0x191919);

    public final int id;
    public final int col;

    /**
     * Unlike Minecraft's constructor, this one does not store the colour in a table by id and does
     * not range-check the id, so colours cannot be looked up by id.
     */
    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
