/* Stand-in for Minecraft's SectionPos: conversions between block and 16-block section coordinates. */
package net.minecraft.core;

public class SectionPos {
    public static int blockToSectionCoord(int block) {
        return block >> 4;
    }

    public static int sectionToBlockCoord(int section) {
        return section << 4;
    }
}
