/*
 * Holds every separately rendered sub-model of the mod as a static PartialModel constant, each
 * made by block() or entity(), which put the given path under block/ or entity/ in the
 * create_riftborne namespace. All constants are created in textual order the first time the class
 * is initialized, so no model exists until some code touches the class. Each dyeable part has an
 * undyed constant plus an EnumMap with one model per DyeColor. The methods engineBody,
 * headDisplay, augerGear and augerShaft choose between the two, and treat a null color as undyed.
 */
package com.syneza.create_riftborne.index;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;

/** Partial models rendered separately from the static block and entity models. */
public final class RiftbornePartialModels {

    /**
     * Resolves to create_riftborne:block/rift_engine_core/orb because block() puts block/ in front
     * of the path given here. Every other block() constant follows the same rule.
     */
    public static final PartialModel CORE_ORB_MODEL =
            block("rift_engine_core/orb");

    public static final PartialModel CORE_RING_MODEL =
            block("rift_engine_core/ring");

    public static final PartialModel SHAFT_STUB_MODEL =
            block("rift_shaft_stub");

    // ── Rift engine base ─────────────────────────────────────────────
    public static final PartialModel BASE_GYRO_RING        = block("rift_engine_base/gyro");
    /**
     * The plain and _active gem models are separate constants, both created at class
     * initialization, so a caller selects a variant by naming the constant rather than by building
     * a model.
     */
    public static final PartialModel BASE_GYRO_GEMS        = block("rift_engine_base/gyro_gems");
    public static final PartialModel BASE_GYRO_GEMS_ACTIVE = block("rift_engine_base/gyro_gems_active");
    public static final PartialModel BASE_CORNER           = block("rift_engine_base/corner_connector");
    public static final PartialModel BASE_LAMP             = block("rift_engine_base/lamp");
    public static final PartialModel BASE_LAMP_RED         = block("rift_engine_base/lamp_red");
    public static final PartialModel BASE_LAMP_ORANGE      = block("rift_engine_base/lamp_orange");
    public static final PartialModel BASE_LAMP_WHITE       = block("rift_engine_base/lamp_white");

    // ── Needles ──────────────────────────────────────────────────────
    public static final PartialModel ITEM_SLIPGATE_NEEDLE  = block("item_slipgate/needle");
    public static final PartialModel FLUID_SLIPGATE_NEEDLE = block("fluid_slipgate/needle");
    public static final PartialModel STABILIZER_NEEDLE     = block("rift_engine_stabilizer/needle");

    // ── Stasis core ──────────────────────────────────────────────────
    public static final PartialModel STASIS_CORE_INNER_RING      = block("stasis_core/inner_ring");
    public static final PartialModel STASIS_CORE_OUTER_RING      = block("stasis_core/outer_ring");
    public static final PartialModel STASIS_CORE_INNER_RING_GLOW = block("stasis_core/inner_ring_glow");
    public static final PartialModel STASIS_CORE_OUTER_RING_GLOW = block("stasis_core/outer_ring_glow");
    public static final PartialModel STASIS_CORE_BACK_COVER      = block("stasis_core/back_cover");
    public static final PartialModel STASIS_CORE_BOTTOM_COVER    = block("stasis_core/bottom_cover");

    public static final PartialModel RIFT_ANCHOR_COG = block("rift_anchor/cog");

    // ── Skitter engine ───────────────────────────────────────────────
    public static final PartialModel SKITTER_ENGINE = entity("portable_engine");
    /**
     * Static fields run in textual order, so this map is filled after SKITTER_ENGINE. Calling
     * entity(), which is declared near the end of the class, works here because it reads no static
     * field.
     */
    public static final Map<DyeColor, PartialModel> SKITTER_ENGINE_DYED = buildDyedEngines();

    /**
     * Walks every DyeColor and maps it to entity/portable_engine_<serialized name>. For example,
     * DyeColor.LIGHT_BLUE has the serialized name light_blue, so it maps to
     * create_riftborne:entity/portable_engine_light_blue.
     */
    private static Map<DyeColor, PartialModel> buildDyedEngines() {
        EnumMap<DyeColor, PartialModel> map = new EnumMap<>(DyeColor.class);
        for (DyeColor color : DyeColor.values()) {
            map.put(color, entity("portable_engine_" + color.getSerializedName()));
        }
        return map;
    }

    /** A null color selects the undyed engine body. */
    public static PartialModel engineBody(DyeColor color) {
        // The map was filled with every DyeColor value, so get returns a model for any non-null
        // color. Only null takes the undyed branch, because an EnumMap holds no null key.
        return color == null ? SKITTER_ENGINE : SKITTER_ENGINE_DYED.get(color);
    }

    public static final PartialModel SKITTER_ENGINE_HATCH = entity("portable_engine_hatch");
    public static final PartialModel SKITTER_ENGINE_PIPE_L = entity("portable_engine_pipe_l");
    public static final PartialModel SKITTER_ENGINE_PIPE_R = entity("portable_engine_pipe_r");
    public static final PartialModel SKITTER_ENGINE_OUTLET_L = entity("portable_engine_outlet_l");
    public static final PartialModel SKITTER_ENGINE_OUTLET_R = entity("portable_engine_outlet_r");
    /**
     * Pipes, outlets and the hatch each have a plain, a _heat and a _superheat model, but the
     * mouth and the hatch top exist only in _heat and _superheat forms. No selector method covers
     * these, so callers name the constant directly.
     */
    public static final PartialModel SKITTER_ENGINE_PIPE_L_HEAT = entity("portable_engine_pipe_l_heat");
    public static final PartialModel SKITTER_ENGINE_PIPE_R_HEAT = entity("portable_engine_pipe_r_heat");
    public static final PartialModel SKITTER_ENGINE_OUTLET_L_HEAT = entity("portable_engine_outlet_l_heat");
    public static final PartialModel SKITTER_ENGINE_OUTLET_R_HEAT = entity("portable_engine_outlet_r_heat");
    public static final PartialModel SKITTER_ENGINE_PIPE_L_SUPERHEAT = entity("portable_engine_pipe_l_superheat");
    public static final PartialModel SKITTER_ENGINE_PIPE_R_SUPERHEAT = entity("portable_engine_pipe_r_superheat");
    public static final PartialModel SKITTER_ENGINE_OUTLET_L_SUPERHEAT = entity("portable_engine_outlet_l_superheat");
    public static final PartialModel SKITTER_ENGINE_OUTLET_R_SUPERHEAT = entity("portable_engine_outlet_r_superheat");
    public static final PartialModel SKITTER_ENGINE_MOUTH_SUPERHEAT = entity("portable_engine_mouth_superheat");
    public static final PartialModel SKITTER_ENGINE_HATCH_HEAT = entity("portable_engine_hatch_heat");
    public static final PartialModel SKITTER_ENGINE_HATCH_TOP_HEAT = entity("portable_engine_hatch_top_heat");
    public static final PartialModel SKITTER_ENGINE_HATCH_SUPERHEAT = entity("portable_engine_hatch_superheat");
    public static final PartialModel SKITTER_ENGINE_HATCH_TOP_SUPERHEAT = entity("portable_engine_hatch_top_superheat");
    public static final PartialModel SKITTER_ENGINE_MOUTH_HEAT = entity("portable_engine_mouth_heat");

    // ── Skitter head display ─────────────────────────────────────────
    public static final PartialModel SKITTER_HEAD_DISPLAY = entity("skitter_head_display");
    public static final PartialModel SKITTER_HEAD_DISPLAY_SPRINT = entity("skitter_head_display_sprint");
    public static final PartialModel SKITTER_HEAD_DISPLAY_NEEDLE = entity("skitter_head_display_needle");
    /**
     * Both dyed display maps use the undyed constant's own name as their base, so each dyed
     * variant is stored beside the undyed one as <base>_<color>.
     */
    public static final Map<DyeColor, PartialModel> SKITTER_HEAD_DISPLAY_DYED = buildDyedDisplays("skitter_head_display");
    public static final Map<DyeColor, PartialModel> SKITTER_HEAD_DISPLAY_SPRINT_DYED = buildDyedDisplays("skitter_head_display_sprint");

    /**
     * Shared by the normal and the sprint displays. For example, base skitter_head_display_sprint
     * with DyeColor.BLUE gives entity/skitter_head_display_sprint_blue.
     */
    private static Map<DyeColor, PartialModel> buildDyedDisplays(String base) {
        EnumMap<DyeColor, PartialModel> map = new EnumMap<>(DyeColor.class);
        for (DyeColor color : DyeColor.values()) {
            map.put(color, entity(base + "_" + color.getSerializedName()));
        }
        return map;
    }

    /** A null color selects the undyed display. */
    public static PartialModel headDisplay(DyeColor color, boolean sprinting) {
        // A null color skips both maps and picks one of the two undyed constants, so (null, true)
        // returns SKITTER_HEAD_DISPLAY_SPRINT.
        if (color == null) {
            return sprinting ? SKITTER_HEAD_DISPLAY_SPRINT : SKITTER_HEAD_DISPLAY;
        }
        // The sprint flag first picks the map, then the color picks the entry. For example, (RED,
        // false) reads SKITTER_HEAD_DISPLAY_DYED and returns the model at
        // entity/skitter_head_display_red.
        return (sprinting ? SKITTER_HEAD_DISPLAY_SPRINT_DYED : SKITTER_HEAD_DISPLAY_DYED).get(color);
    }

    // ── Skitter auger ────────────────────────────────────────────────
    public static final PartialModel SKITTER_AUGER = entity("auger_cog");
    public static final PartialModel SKITTER_AUGER_GEAR = entity("auger_cog_gear");
    public static final Map<DyeColor, PartialModel> SKITTER_AUGER_GEAR_DYED = buildDyedGears();

    /**
     * Same loop as buildDyedEngines with the prefix auger_cog_gear_, so GREEN gives
     * entity/auger_cog_gear_green.
     */
    private static Map<DyeColor, PartialModel> buildDyedGears() {
        EnumMap<DyeColor, PartialModel> map = new EnumMap<>(DyeColor.class);
        for (DyeColor color : DyeColor.values()) {
            map.put(color, entity("auger_cog_gear_" + color.getSerializedName()));
        }
        return map;
    }

    /** A null color selects the undyed gear. */
    public static PartialModel augerGear(DyeColor color) {
        // Null returns SKITTER_AUGER_GEAR; every non-null color has an entry in the map.
        return color == null ? SKITTER_AUGER_GEAR : SKITTER_AUGER_GEAR_DYED.get(color);
    }

    // ── Skitter body ─────────────────────────────────────────────────
    public static final PartialModel SKITTER_HATCH = entity("item_hatch");
    public static final PartialModel SKITTER_HATCH_OPEN = entity("item_hatch_open");
    public static final PartialModel SKITTER_REAR_HATCH = entity("item_hatch_rear");
    public static final PartialModel SKITTER_VENT = entity("steam_vent");
    public static final PartialModel SKITTER_BODY_BASE = entity("skitter_body_base");
    public static final PartialModel SKITTER_CAP_FEMUR_TOP = entity("skitter_cap_femur_top");
    /**
     * The femur bottom cap and the tibia top cap each have an unupgraded model plus _upgraded_1 to
     * _upgraded_3. The tibia bottom cap has only an unupgraded and an upgraded form, and the femur
     * top cap has a single model.
     */
    public static final PartialModel SKITTER_CAP_FEMUR_BOTTOM_UNUPGRADED = entity("skitter_cap_femur_bottom_unupgraded");
    public static final PartialModel SKITTER_CAP_FEMUR_BOTTOM_UPGRADED_1 = entity("skitter_cap_femur_bottom_upgraded_1");
    public static final PartialModel SKITTER_CAP_FEMUR_BOTTOM_UPGRADED_2 = entity("skitter_cap_femur_bottom_upgraded_2");
    public static final PartialModel SKITTER_CAP_FEMUR_BOTTOM_UPGRADED_3 = entity("skitter_cap_femur_bottom_upgraded_3");
    public static final PartialModel SKITTER_CAP_TIBIA_TOP_UNUPGRADED = entity("skitter_cap_tibia_top_unupgraded");
    public static final PartialModel SKITTER_CAP_TIBIA_TOP_UPGRADED_1 = entity("skitter_cap_tibia_top_upgraded_1");
    public static final PartialModel SKITTER_CAP_TIBIA_TOP_UPGRADED_2 = entity("skitter_cap_tibia_top_upgraded_2");
    public static final PartialModel SKITTER_CAP_TIBIA_TOP_UPGRADED_3 = entity("skitter_cap_tibia_top_upgraded_3");
    public static final PartialModel SKITTER_CAP_TIBIA_BOTTOM_UNUPGRADED = entity("skitter_cap_tibia_bottom_unupgraded");
    public static final PartialModel SKITTER_CAP_TIBIA_BOTTOM_UPGRADED = entity("skitter_cap_tibia_bottom_upgraded");
    public static final PartialModel SKITTER_AUGER_SHAFT = entity("auger_shaft");
    /**
     * Declared after SKITTER_AUGER_SHAFT in textual order; augerShaft falls back to that undyed
     * constant when the color is null.
     */
    public static final Map<DyeColor, PartialModel> SKITTER_AUGER_SHAFT_DYED = buildDyedShafts();

    /**
     * Same pattern as the other dyed builders, so YELLOW gives entity/auger_shaft_yellow.
     */
    private static Map<DyeColor, PartialModel> buildDyedShafts() {
        EnumMap<DyeColor, PartialModel> map = new EnumMap<>(DyeColor.class);
        for (DyeColor color : DyeColor.values()) {
            map.put(color, entity("auger_shaft_" + color.getSerializedName()));
        }
        return map;
    }

    /** A null color selects the undyed shaft. */
    public static PartialModel augerShaft(DyeColor color) {
        return color == null ? SKITTER_AUGER_SHAFT : SKITTER_AUGER_SHAFT_DYED.get(color);
    }

    public static final PartialModel HAULER_DRUM_MODEL = block("hauler/drum");
    public static final PartialModel PHASE_STICKER_HEAD = block("phase_sticker/head");

    // ── Pulse drives ─────────────────────────────────────────────────
    public static final PartialModel PULSE_DRIVE_NOZZLE = block("pulse_drive/nozzle");
    public static final PartialModel PULSE_DRIVE_NOZZLE_GLOW = block("pulse_drive/nozzle_glow");
    public static final PartialModel CREATIVE_PULSE_DRIVE_NOZZLE = block("creative_pulse_drive/nozzle");
    public static final PartialModel CREATIVE_PULSE_DRIVE_NOZZLE_GLOW = block("creative_pulse_drive/nozzle_glow");

    // ── Console ──────────────────────────────────────────────────────
    public static final PartialModel CONSOLE_FLAP    = block("rift_engine_console/flap");
    public static final PartialModel CONSOLE_ANTENNA = block("rift_engine_console/antenna");
    public static final PartialModel CONSOLE_GHOST   = block("rift_engine_console/ghost");

    public static final PartialModel CONSOLE_DISPLAY        = block("rift_engine_console/display");
    public static final PartialModel CONSOLE_DISPLAY_ACTIVE = block("rift_engine_console/display_active");

    // ── Shulker Burner ───────────────────────────────────────────────
    public static final PartialModel SHULKER_INERT  = block("shulker_burner/shulker/inert");
    public static final PartialModel SHULKER_IDLE   = block("shulker_burner/shulker/idle");
    public static final PartialModel SHULKER_ACTIVE = block("shulker_burner/shulker/active");
    public static final PartialModel SHULKER_SUPER  = block("shulker_burner/shulker/super");
    public static final PartialModel SHULKER_SUPER_ACTIVE = block("shulker_burner/shulker/super_active");

    public static final PartialModel SHELL_RING    = block("shulker_burner/shell_ring");
    public static final PartialModel SHELL_RING_SMALL = block("shulker_burner/shell_ring_small");
    public static final PartialModel SHELL_RING_LARGE = block("shulker_burner/shell_ring_large");
    public static final PartialModel SHULKER_FLAME = block("shulker_burner/flame");

    // ── Anomaly Manipulator and apex gauges ─────────────────────────
    public static final PartialModel AM_COG             = block("anomaly_manipulator/cog");
    public static final PartialModel APEX_GAUGE_NEEDLE  = block("apex_base/needle");
    public static final PartialModel APEX_GAUGE_BG      = block("apex_base/gauges");

    public static final PartialModel AM_BASE            = block("anomaly_manipulator/base");
    public static final PartialModel AM_LOWER_BODY      = block("anomaly_manipulator/lower_body");
    public static final PartialModel AM_UPPER_BODY      = block("anomaly_manipulator/upper_body");
    public static final PartialModel AM_CLAW_BASE       = block("anomaly_manipulator/claw_base");
    public static final PartialModel AM_CLAW_GRIP_LOWER = block("anomaly_manipulator/lower_claw_grip");
    public static final PartialModel AM_CLAW_GRIP_UPPER = block("anomaly_manipulator/upper_claw_grip");

    // ── Nexus rope ───────────────────────────────────────────────────
    public static final PartialModel NEXUS_ROPE_STRAND  = block("rope/strand");

    // ── Apex nexus ───────────────────────────────────────────────────
    public static final PartialModel APEX_NEXUS_WING = block("apex_nexus/wing");


    /**
     * The class only holds constants and static helpers and is never instantiated.
     */
    private RiftbornePartialModels() {}

    /**
     * Always uses the create_riftborne namespace and the block/ prefix. Slashes inside the path,
     * as in rift_engine_core/orb, become subfolders of the model location.
     */
    private static PartialModel block(String path) {
        return PartialModel.of(ResourceLocation.fromNamespaceAndPath(
                "create_riftborne", "block/" + path));
    }

    /**
     * Works like block() but uses the entity/ prefix, which is where all the skitter and engine
     * parts live.
     */
    private static PartialModel entity(String path) {
        return PartialModel.of(ResourceLocation.fromNamespaceAndPath(
                "create_riftborne", "entity/" + path));
    }

    /** Forces class initialization so every partial model is created. */
    public static void init() {}
}
