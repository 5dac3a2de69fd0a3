/* Stand-in for Sable's ForceGroup: a named, coloured kind of force on a sub-level, kept in the force group registry. */
package dev.ryanhcode.sable.api.physics.force;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class ForceGroup {
    private final Component name;
    @Nullable private final Component description;
    private final int color;
    private final boolean defaultEnabled;

    public ForceGroup(Component name, @Nullable Component description, int color, boolean defaultEnabled) {
        this.name = name;
        this.description = description;
        this.color = color;
        this.defaultEnabled = defaultEnabled;
    }

    public Component getName() { return name; }
    @Nullable public Component getDescription() { return description; }
    public int getColor() { return color; }
    public boolean isDefaultEnabled() { return defaultEnabled; }
}
