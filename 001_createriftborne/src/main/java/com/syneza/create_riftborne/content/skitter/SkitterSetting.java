/*
 * Lists the settings a skitter exposes, each with a label, help text, a kind (toggle or level
 * preset) and an optional upgrade gate. activeFor filters them down to those the given skitter has
 * unlocked.
 */
package com.syneza.create_riftborne.content.skitter;

import java.util.Arrays;
import java.util.List;

/**
 * Player-facing toggles and presets for a skitter, each optionally unlocked by an upgrade.
 */
public enum SkitterSetting {
    /**
     * The arguments are the label, the description, the gating upgrade (null for none), the level
     * of that upgrade needed, and the kind. Follow has no gate, so its level 0 is never read.
     */
    FOLLOW("Follow", "On: the skitter follows you around. Off: it stays put where it is (same as the wrench toggle).", null, 0, Type.TOGGLE),
    MAGNET("Magnet", "Pulls nearby dropped items into storage. Turn it off to leave items on the ground.", SkitterUpgrade.MAGNET, 1, Type.TOGGLE),
    SPEED("Speed", "How fast the skitter moves. Dial it down to a slower unlocked level if you want.", SkitterUpgrade.NIMBLE_LEGS, 1, Type.PRESET),
    JUMP("Jump", "Boost-jump strength. Set it to off, or to a lower unlocked level.", SkitterUpgrade.BOOST_JUMP, 1, Type.PRESET);

    /** Whether a setting is an on/off toggle or a choice of levels. */
    public enum Type {
        TOGGLE, PRESET
    }

    private final String label, description;
    private final SkitterUpgrade gate;
    private final int gateLevel;
    private final Type type;

    SkitterSetting(String label, String description, SkitterUpgrade gate, int gateLevel, Type type) {
        this.label = label;
        this.description = description;
        this.gate = gate;
        this.gateLevel = gateLevel;
        this.type = type;
    }

    public String label() {
        return label;
    }

    public String description() {
        return description;
    }

    public Type type() {
        return type;
    }

    /** @return the upgrade that must reach the gate level to expose this setting, or
     * {@code null} when it is always available. */
    public SkitterUpgrade gate() {
        return gate;
    }

    /** A setting shows up in the list only once its upgrade is built (Follow always exists). */
    public boolean active(Skitter skitter) {
        // With no gate the setting always shows and the skitter is not consulted.
        if (gate == null)
            return true;
        // Example: Magnet appears once the MAGNET upgrade reaches level 1, and is hidden at level
        // 0.
        return skitter.getUpgradeLevel(gate) >= gateLevel;
    }

    public static List<SkitterSetting> activeFor(Skitter skitter) {
        // Keeps declaration order, so Follow always comes first; Stream.toList gives an
        // unmodifiable list.
        return Arrays.stream(values()).filter(s -> s.active(skitter)).toList();
    }
}
