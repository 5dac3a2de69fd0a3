/*
 * Keeps a fixed registry of adjustable console layout values and round-trips them through a JSON
 * file in the config directory. Each public constant is created through reg, which appends it to
 * ENTRIES in declaration order, so the list order and the key order save writes are the same. load
 * overwrites defaults field by field from the file and save writes every entry back. Both work on
 * the same shared mutable entries, so save persists whatever values they hold at that moment. This
 * class never calls load itself.
 */
package com.syneza.create_riftborne.content.rift_engine.console;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Persisted on-screen offsets for every relocatable console element.
 *
 * <p>Each {@link Entry} is one adjustable panel/label with a stable {@link Entry#key}
 * (its JSON key). JSON: {@code config/create_riftborne_console_tuning.json}.
 */
public final class ConsolePanelTuning {

    /** One relocatable element: identity, label, and its mutable X/Y offsets. */
    public static final class Entry {
        /**
         * Used verbatim as this entry's property name in the JSON file. Keys must be unique: save
         * keeps only the last entry written under a repeated key, and load would apply that one
         * object to every entry sharing it.
         */
        public final String key;
        public final String label;
        /**
         * Left mutable because load writes into x and y directly, and save reads whatever they
         * currently hold.
         */
        public int x;
        public int y;
        /** Param names for {@link #extras} (empty for plain movers). Stable JSON keys. */
        public final String[] extraNames;
        /** Side parameters tuned alongside position. */
        public final int[] extras;

        /**
         * An Entry built here without going through reg is not in ENTRIES, so load and save never
         * see it. extraNames and extras are parallel and must be the same length, because load and
         * save index extras by each name's position.
         */
        Entry(String key, String label, int x, int y, String[] extraNames, int[] extras) {
            this.key = key;
            this.label = label;
            this.x = x;
            this.y = y;
            this.extraNames = extraNames;
            this.extras = extras;
        }

        /** True when this element's Y offset is adjustable. */
        public boolean usesY = true;
        /** True when this element's X offset is adjustable. */
        public boolean usesX = true;

        /** Excludes this element from vertical nudging. */
        public Entry noY() { this.usesY = false; return this; }

        /** Excludes this element from horizontal nudging. */
        public Entry noX() { this.usesX = false; return this; }

        /** The named parameter, or {@code fallback} if this entry has none by that name. */
        public int extra(String name, int fallback) {
            // Linear scan in which the first matching name wins. For example,
            // COST_NODEST_TEXT.extra("s", 0) returns 75 until load changes it, and extra("a", 255)
            // matches no name and returns 255. Entries using the shared empty arrays always return
            // the fallback.
            for (int i = 0; i < extraNames.length; i++) if (extraNames[i].equals(name)) return extras[i];
            return fallback;
        }
    }

    /**
     * Must stay above every reg call because static fields initialize in textual order. Declared
     * below the constants, it would still be null when reg adds to it, and class initialization
     * would fail.
     */
    private static final List<Entry> ENTRIES = new ArrayList<>();
    /**
     * Zero-length arrays shared by all plain entries. Sharing them is harmless because every loop
     * over them runs zero times.
     */
    private static final String[] NO_NAMES = new String[0];
    private static final int[] NO_VALUES = new int[0];

    private static Entry reg(String key, String label, int x, int y) {
        return reg(key, label, x, y, NO_NAMES, NO_VALUES);
    }

    /**
     * Returns the entry so a call can chain noX or noY. The extras array passed in is stored as
     * is, and load later writes into that same array.
     */
    private static Entry reg(String key, String label, int x, int y, String[] extraNames, int[] extras) {
        Entry e = new Entry(key, label, x, y, extraNames, extras);
        ENTRIES.add(e);
        return e;
    }

    /**
     * Returns the registry list itself, not a copy, so a caller that added or removed items would
     * change what load and save cover.
     */
    public static List<Entry> entries() {
        return ENTRIES;
    }

    /**
     * The numbers in each call are only defaults, and load replaces them when the file has values
     * for that key.
     */
    public static final Entry TANK_PANEL = reg("tankPanel", "Tank panel", -87, 25);
    public static final Entry CHARGE_PANEL = reg("chargePanel", "Charge panel", -87, 60);
    public static final Entry MASS_PANEL = reg("massPanel", "Mass panel", -87, 95);
    public static final Entry UPGRADES_PANEL = reg("upgradesPanel", "Upgrades panel", -87, 130);
    public static final Entry RIGHT_PANEL = reg("rightPanel", "Right panel", 238, 136);
    public static final Entry TITLE = reg("title", "Window title", 0, 0);
    public static final Entry SEARCH = reg("search", "Search bar", 0, 1);
    public static final Entry COUNT = reg("count", "Anchor count", 0, -1);
    public static final Entry ANCHOR_LIST = reg("anchorList", "Anchor list", -1, 5);
    /** One handle for the list's size: X for its width, Y for its height. */
    public static final Entry LIST_SIZE = reg("listSize", "List size (X=w Y=h)", -2, -7);
    /**
     * noX only clears usesX. save still writes an x for this entry and load still reads one.
     */
    public static final Entry CARD_GAP = reg("cardGap", "Entry gap (Y)", 0, -1).noX();
    public static final Entry MARKER = reg("marker", "Anchor list indicator", 5, 0);
    public static final Entry ANCHOR_DETAIL = reg("anchorDetail", "Anchor detail lines", 9, -2);
    /** Info box size: X for its width, Y for its height. */
    public static final Entry DETAIL_SIZE = reg("detailSize", "Info box size (X=w Y=h)", -17, -3);
    /** Scale of the small text. */
    public static final Entry TEXT_SCALE = reg("textScale", "Small text scale", 0, -1).noX();
    public static final Entry STAT_TANK_TITLE = reg("statTankTitle", "Tank: title", 0, 0);
    public static final Entry STAT_TANK_VALUE = reg("statTankValue", "Tank: value", 0, 1);
    public static final Entry STAT_CHARGE_TITLE = reg("statChargeTitle", "Charge: title", 0, 0);
    public static final Entry STAT_CHARGE_VALUE = reg("statChargeValue", "Charge: value", 0, 1);
    public static final Entry STAT_MASS_TITLE = reg("statMassTitle", "Mass: title", 0, 0);
    public static final Entry STAT_MASS_VALUE = reg("statMassValue", "Mass: value", 0, 1);
    public static final Entry STAT_UPGRADES = reg("statUpgrades", "Upgrades: title", 0, 0);
    public static final Entry STAT_REINF = reg("statReinf", "Reinforcement row", 0, 1);
    public static final Entry STAT_INTER = reg("statInter", "Interdimensional row", 0, 2);
    public static final Entry COST_TITLE = reg("costTitle", "Cost: title", 0, 0);
    public static final Entry COST_ROWS = reg("costRows", "Cost: rows", 0, -3);
    public static final Entry COST_GAP = reg("costGap", "Cost: row gap (Y)", 0, -2).noX();
    public static final Entry COST_DIVIDER = reg("costDivider", "Cost: separator", 0, 1);
    public static final Entry COST_TOTAL = reg("costTotal", "Cost: total", 0, -3);
    /** Cost panel plate shown when no destination is selected. */
    public static final Entry COST_NODEST_PLATE = reg("costNodestPlate", "Cost no-dest plate (X/Y off)", 0, 4);
    /** Cost panel text shown when no destination is selected, with its color extras. */
    public static final Entry COST_NODEST_TEXT = reg("costNodestText", "Cost no-dest text (X/Y off)", 0, 6,
            new String[]{"r", "g", "b", "s"}, new int[]{155, 155, 155, 75});
    public static final Entry BTN_OWNALL = reg("btnOwnAll", "Button: Own/All", 0, 0);
    public static final Entry BTN_SORT = reg("btnSort", "Button: Sort", 0, 0);
    public static final Entry BTN_SYNC = reg("btnSync", "Button: Sync", 0, 0);
    public static final Entry FLD_CODE = reg("fldCode", "Code field", 0, 0);
    public static final Entry BTN_ADD = reg("btnAdd", "Button: Add", 0, 0);
    public static final Entry BTN_SCAN = reg("btnScan", "Button: Scan", 0, 0);
    public static final Entry BTN_CLOSE = reg("btnClose", "Button: Close", 0, 0);
    public static final Entry BTN_CONFIRM = reg("btnConfirm", "Button: Confirm", 0, 0);
    public static final Entry DIR_TAB_BG = reg("dirTabBg", "Directional center panel", 16, 31);
    public static final Entry DIR_PANEL = reg("dirPanel", "Directional footer panel", 16, 208);
    public static final Entry COMPASS = reg("compass", "Compass", 0, -5);
    public static final Entry DIST_FIELD = reg("distField", "Distance label", 0, 0);
    public static final Entry FORCE_TOGGLE = reg("forceToggle", "Force-jumps toggle", 11, 0);
    public static final Entry MINIMAP = reg("minimap", "Anchor minimap", 248, 43);
    /** X = map side (px), Y = distance radius (blocks). */
    public static final Entry MINIMAP_SIZE = reg("minimapSize", "Minimap size (X=px Y=blocks)", 86, 64);
    /** X = lift, Y = brightness of the map's depth shading. */
    public static final Entry MINIMAP_DEPTH = reg("minimapDepth", "Minimap depth (X=lift Y=bright)", -43, 55);
    /** X = palette bands, Y = ordered-dot strength. */
    public static final Entry MINIMAP_DITHER = reg("minimapDither", "Minimap dither (X=bands Y=dot)", 2, 3);
    public static final Entry MINIMAP_PANEL = reg("minimapPanel", "Minimap panel", 238, 25);
    /** X = relief contrast, Y = height contrast. */
    public static final Entry MINIMAP_SHADE = reg("minimapShade", "Minimap contrast (X=relief Y=height)", 8, 55);
    /** Water waves: X = pattern scale, Y = contrast, plus warp/tone/speed extras. */
    public static final Entry MINIMAP_WATER = reg("minimapWater", "Water waves (X=scale Y=contrast)", 97, 4,
            new String[]{"warp", "tone", "speed"}, new int[]{20, 30, 10});
    public static final Entry MINIMAP_TITLE = reg("minimapTitle", "Map title", 0, 0);
    public static final Entry MINIMAP_DOT = reg("minimapDot", "Target dot (X=size)", 1, -34,
            new String[]{"r", "g", "b"}, new int[]{107, 230, 155}).noY();
    /** The nearby-anchor dots: X = size, with their color extras. */
    public static final Entry MINIMAP_OTHERS = reg("minimapOthers", "Nearby anchors (X=size)", 1, 0,
            new String[]{"r", "g", "b"}, new int[]{235, 235, 235}).noY();
    /** X = inset of the ship arrow, Y = its scale in percent. */
    public static final Entry MINIMAP_ARROW = reg("minimapArrow", "Ship arrow (X=inset Y=scale%)", 5, 70);
    /** X = ship marker scale in percent. */
    public static final Entry MINIMAP_SHIP = reg("minimapShip", "Ship marker (X=scale%)", 70, 0).noY();
    /** X pushes the compass letters outward; extras give their color. */
    public static final Entry MINIMAP_COMPASS = reg("minimapCompass", "Compass letters (X=out)", -11, 0,
            new String[]{"r", "g", "b"}, new int[]{58, 58, 68}).noY();
    /** Map text shown when no destination is selected, with its color extras. */
    public static final Entry MINIMAP_IDLE = reg("minimapIdle", "No-dest text (X/Y off)", 0, 2,
            new String[]{"r", "g", "b", "s"}, new int[]{155, 155, 155, 75});
    /** The plate behind that text. */
    public static final Entry MINIMAP_NODEST = reg("minimapNodest", "No-dest plate (X/Y off)", 0, 0);
    /** Extra room between the cost panel's last row and its bottom. */
    public static final Entry COST_PANEL_PAD = reg("costPanelPad", "Cost panel bottom pad (Y)", 0, -3).noX();
    public static final Entry FORCE_SWITCH = reg("forceSwitch", "Force-jumps switch (X/Y off)", 20, 0);

    private static final Logger LOG = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private ConsolePanelTuning() {
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("create_riftborne_console_tuning.json");
    }

    /** Reads saved offsets, if any. Missing entries keep their defaults. */
    public static void load() {
        try {
            Path p = file();
            // With no file, every entry keeps the default it was registered with. This is not
            // treated as an error.
            if (!Files.exists(p)) return;
            // Text that does not parse, or a root that is not a JSON object, throws here and is
            // caught below, leaving every value unchanged.
            JsonObject o = JsonParser.parseString(Files.readString(p)).getAsJsonObject();
            for (Entry e : ENTRIES) {
                // Keys in the file that match no entry are ignored. A key whose value is not an
                // object is skipped without affecting the rest.
                if (!o.has(e.key) || !o.get(e.key).isJsonObject()) continue;
                JsonObject j = o.getAsJsonObject(e.key);
                // Each field is optional. For example, {"cardGap":{"y":3}} sets CARD_GAP.y to 3
                // and leaves its x at 0 and every other entry at its default.
                if (j.has("x")) e.x = j.get("x").getAsInt();
                if (j.has("y")) e.y = j.get("y").getAsInt();
                for (int i = 0; i < e.extraNames.length; i++) {
                    if (j.has(e.extraNames[i])) e.extras[i] = j.get(e.extraNames[i]).getAsInt();
                }
            }
        } catch (Exception ex) {
            // A failure stops the loop where it happened. Entries handled before it keep their
            // loaded values, later ones keep their defaults, and the exception is only logged.
            LOG.warn("Failed to load console tuning", ex);
        }
    }

    /** Persists all offsets (pretty-printed). */
    public static void save() {
        try {
            // Builds the document from scratch, so the file always lists every registered entry
            // with x, y and each extra, replacing anything else previously in it.
            JsonObject o = new JsonObject();
            for (Entry e : ENTRIES) {
                JsonObject j = new JsonObject();
                j.addProperty("x", e.x);
                j.addProperty("y", e.y);
                for (int i = 0; i < e.extraNames.length; i++) {
                    j.addProperty(e.extraNames[i], e.extras[i]);
                }
                o.add(e.key, j);
            }
            // A failed write is only logged. The in-memory values stay as they are and nothing
            // retries.
            Files.writeString(file(), GSON.toJson(o));
        } catch (Exception ex) {
            LOG.warn("Failed to save console tuning", ex);
        }
    }
}
