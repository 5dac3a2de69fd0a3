/*
 * Builds the mod's sprite-shift and connected-texture entries once, as static finals, when the
 * class is first loaded. Every name is resolved by rl into the create_riftborne namespace under
 * block/. get pairs a source texture with the frames it is shifted onto. omni and vertical choose
 * a connection type and hand off to ct, which pairs a base texture with its _connected sheet.
 */
package com.syneza.create_riftborne.index;

import com.simibubi.create.foundation.block.connected.AllCTTypes;
import com.simibubi.create.foundation.block.connected.CTSpriteShiftEntry;
import com.simibubi.create.foundation.block.connected.CTSpriteShifter;
import com.simibubi.create.foundation.block.connected.CTType;

import net.createmod.catnip.render.SpriteShiftEntry;
import net.createmod.catnip.render.SpriteShifter;
import net.minecraft.resources.ResourceLocation;

/**
 * The mod's sprite shifts (animation) and CT sheets (connected textures).
 *
 * <p>{@code get(original, target)} shifts {@code original}'s UVs onto
 * {@code target}; {@code getCT} registers a connected-texture sheet.</p>
 */
public final class RiftborneSpriteShifts {

    // Pulse drive nozzle glow, shifted onto its heat frames.
    public static final SpriteShiftEntry PULSE_DRIVE_NOZZLE_HEAT =
        get("pulse_drive_nozzle_glow", "pulse_drive_nozzle_heat");
    /**
     * This follows the same glow-to-heat pairing as the entry above, applied to the creative
     * drive's textures.
     */
    public static final SpriteShiftEntry CREATIVE_PULSE_DRIVE_NOZZLE_HEAT =
        get("creative_pulse_drive_nozzle_glow", "creative_pulse_drive_nozzle_heat");

    // Shulker Burner flames: a normal and a superheated scroll of the same flame sprite.
    public static final SpriteShiftEntry BURNER_FLAME =
        get("shulker_burner/shulker_burner_flame", "shulker_burner/shulker_burner_flame_scroll");
    /**
     * This uses the same source sprite as BURNER_FLAME with a different target. The two entries
     * share one original and differ only in the frames they scroll onto.
     */
    public static final SpriteShiftEntry BURNER_FLAME_SUPER =
        get("shulker_burner/shulker_burner_flame", "shulker_burner/shulker_burner_flame_superheated_scroll");

    // Noctite block skins (CT). `omni` connects in every direction; `vertical`
    // connects along the vertical axis only.
    public static final CTSpriteShiftEntry CASING_CT = omni("noctite_casing");
    /**
     * The active casing has its own sheet, so switching between idle and active casing swaps
     * textures without changing the connection type.
     */
    public static final CTSpriteShiftEntry CASING_ACTIVE_CT = omni("noctite_casing_active");
    public static final CTSpriteShiftEntry REINFORCED_CASING_CT = vertical("reinforced_noctite_casing");
    public static final CTSpriteShiftEntry REINFORCED_CASING_ACTIVE_CT = vertical("reinforced_noctite_casing_active");
    // Apex glass connects to other apex glass.
    public static final CTSpriteShiftEntry APEX_GLASS_CT = omni("apex_glass");

    /**
     * The class only holds constants, so it is never instantiated.
     */
    private RiftborneSpriteShifts() {}

    /**
     * Both names go through rl. For example, "pulse_drive_nozzle_glow" resolves to
     * create_riftborne:block/pulse_drive_nozzle_glow.
     */
    private static SpriteShiftEntry get(String original, String target) {
        return SpriteShifter.get(rl(original), rl(target));
    }

    private static CTSpriteShiftEntry omni(String name) {
        return ct(AllCTTypes.OMNIDIRECTIONAL, name);
    }

    private static CTSpriteShiftEntry vertical(String name) {
        return ct(AllCTTypes.VERTICAL, name);
    }

    /**
     * For example, "apex_glass" yields the pair block/apex_glass and block/apex_glass_connected,
     * both in the create_riftborne namespace.
     */
    private static CTSpriteShiftEntry ct(CTType type, String name) {
        // The connected sheet sits next to the base texture with a "_connected" suffix.
        return CTSpriteShifter.getCT(type, rl(name), rl(name + "_connected"));
    }

    /**
     * The name is appended after "block/" unchanged, so subfolders pass straight through.
     * "shulker_burner/shulker_burner_flame" becomes
     * create_riftborne:block/shulker_burner/shulker_burner_flame.
     */
    private static ResourceLocation rl(String blockTexture) {
        return ResourceLocation.fromNamespaceAndPath("create_riftborne", "block/" + blockTexture);
    }

    /** Forces class load so every entry is constructed. */
    public static void init() {
    }
}
