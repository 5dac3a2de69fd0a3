/* Stand-in for Minecraft's AttachFace: whether a button-like block sits on the floor, a wall or the ceiling. */
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum AttachFace implements StringRepresentable {
    FLOOR("floor"), WALL("wall"), CEILING("ceiling");

    private final String name;

    AttachFace(String name) { this.name = name; }

    @Override public String getSerializedName() { return name; }
}
