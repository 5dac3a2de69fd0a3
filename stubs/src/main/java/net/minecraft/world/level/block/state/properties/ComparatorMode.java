/* Stand-in for Minecraft's ComparatorMode: a comparator compares (passes its input unless a side is stronger) or subtracts the sides. */
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum ComparatorMode implements StringRepresentable {
    COMPARE("compare"), SUBTRACT("subtract");

    private final String name;

    ComparatorMode(String name) { this.name = name; }

    @Override public String getSerializedName() { return name; }
}
