/* Stand-in for Minecraft's GameType: the four game modes, by id and name, and the player abilities each gives. */
package net.minecraft.world.level;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Abilities;

import org.jetbrains.annotations.Nullable;

public enum GameType {
    SURVIVAL(0, "survival", "Survival Mode"),
    CREATIVE(1, "creative", "Creative Mode"),
    ADVENTURE(2, "adventure", "Adventure Mode"),
    SPECTATOR(3, "spectator", "Spectator Mode");

    private final int id;
    private final String name;
    private final String displayName;

    GameType(int id, String name, String displayName) {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public Component getLongDisplayName() { return Component.literal(displayName); }
    public boolean isCreative() { return this == CREATIVE; }
    public boolean isSurvival() { return this == SURVIVAL || this == ADVENTURE; }
    public boolean isBlockPlacingRestricted() { return this == ADVENTURE || this == SPECTATOR; }

    /** Creative flies, builds instantly and takes no damage; spectators fly and take none; the others do neither. */
    public void updatePlayerAbilities(Abilities abilities) {
        abilities.mayfly = this == CREATIVE || this == SPECTATOR;
        abilities.invulnerable = abilities.mayfly;
        abilities.instabuild = this == CREATIVE;
        abilities.mayBuild = !isBlockPlacingRestricted();
        if (!abilities.mayfly) abilities.flying = false;
        if (this == SPECTATOR) abilities.flying = true;
    }

    @Nullable
    public static GameType byName(String name) {
        for (GameType type : values()) if (type.name.equals(name)) return type;
        return null;
    }
}
