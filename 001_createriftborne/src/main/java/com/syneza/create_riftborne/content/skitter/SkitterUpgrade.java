/*
 * Defines every skitter upgrade with its short and full names, tier, highest level, prerequisites
 * and per-level ingredient lists. Prerequisites are Req records checked against the skitter's
 * current upgrade levels. gateMet gives a yes/no answer, and unmetRequirements gives red chat
 * lines naming what is missing. Costs are kept as registry id strings and turned into ItemStacks
 * only when costFor asks for a level. inTier groups the constants by tier.
 */
package com.syneza.create_riftborne.content.skitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * The upgrade modules for a Skitter. Each has a tier, a highest level, prerequisites on other upgrades and an
 * item cost per level. {@link #rowName()} is the short category label (Tank, Cargo, ...) and {@link #fullName()}
 * the full title ("Fuel Tank", ...).
 */
public enum SkitterUpgrade {

    /**
     * The arguments are the row label, full name, tier, highest level, prerequisites, one cost
     * list per level, and description. Every constant has exactly maxLevel cost lists, so costFor
     * covers levels 1 to maxLevel.
     */
    FUEL_TANK("Tank", "Fuel Tank", 1, 3, List.of(), List.of(
            List.of(c("create:fluid_tank", 1), c("create:spout", 1), c("create_riftborne:noctite_ingot", 4)),
            List.of(c("create:fluid_tank", 4), c("create:spout", 2), c("create_riftborne:noctite_ingot", 12)),
            List.of(c("create:fluid_tank", 16), c("create:spout", 6), c("create_riftborne:noctite_ingot", 48))),
            "Increases the fuel tank capacity."),

    CARGO_SIZE("Cargo", "Cargo Size", 1, 2, List.of(), List.of(
            List.of(c("create:brass_sheet", 4), c("create:item_vault", 4), c("create:depot", 3),
                    c("create_riftborne:noctite_ingot", 4)),
            List.of(c("create:sturdy_sheet", 4), c("create:item_vault", 8), c("create:depot", 3),
                    c("create_riftborne:noctite_ingot", 24))),
            "Unlocks more storage rows."),

    NIMBLE_LEGS("Speed", "Nimble Legs", 1, 3, List.of(), List.of(
            List.of(c("simulated:engine_assembly", 1), c("create:cogwheel", 4), c("simulated:spring", 4),
                    c("create_riftborne:noctite_ingot", 4)),
            List.of(c("simulated:engine_assembly", 2), c("create:cogwheel", 8), c("simulated:spring", 8),
                    c("create_riftborne:noctite_ingot", 12)),
            List.of(c("simulated:engine_assembly", 4), c("create:cogwheel", 16), c("simulated:spring", 24),
                    c("create:precision_mechanism", 2), c("create_riftborne:noctite_ingot", 24))),
            "Moves and sprints faster."),

    ADV_FEET("Feet", "All-Terrain Feet", 1, 1, List.of(), List.of(
            List.of(c("create:andesite_alloy", 4), c("create:brass_sheet", 4), c("minecraft:slime_ball", 4),
                    c("simulated:spring", 4), c("create_riftborne:noctite_ingot", 8))),
            "Walks normally on ice, soul sand and slime, and won't sink in powder snow."),

    LAVA_STRIDER("Lava", "Lava Strider", 2, 1, List.of(), List.of(
            List.of(c("minecraft:blaze_rod", 6), c("minecraft:magma_cream", 4),
                    c("create_riftborne:noctite_ingot", 8), c("create_riftborne:phase_catalyst", 1))),
            "Lets the Skitter walk on lava, just like on water."),

    /**
     * A fixed requirement: building either level of Boost Jump needs Nimble Legs at level 2 or
     * more.
     */
    BOOST_JUMP("Jump", "Boost Jump", 2, 2, List.of(new Req(NIMBLE_LEGS, 2, false)), List.of(
            List.of(c("simulated:gyroscopic_mechanism", 2), c("simulated:spring", 16),
                    c("create:precision_mechanism", 4), c("create_riftborne:noctite_ingot", 12)),
            List.of(c("simulated:gyroscopic_mechanism", 4), c("simulated:spring", 32),
                    c("create:precision_mechanism", 4), c("create_riftborne:noctite_ingot", 32))),
            "Stronger boost jump with a shorter cooldown."),

    /**
     * matchTarget is true, so the stored 0 is ignored: Magnet level 1 needs Cargo Size 1, and
     * level 2 needs Cargo Size 2.
     */
    MAGNET("Magnet", "Magnet", 2, 2, List.of(new Req(CARGO_SIZE, 0, true)), List.of(
            List.of(c("create_riftborne:hauler", 1), c("create_riftborne:spatial_lens", 1),
                    c("create_riftborne:resonance_coil", 2), c("minecraft:redstone", 16),
                    c("create_riftborne:noctite_ingot", 4)),
            List.of(c("create_riftborne:hauler", 1), c("create_riftborne:resonance_coil", 4))),
            "Pulls nearby dropped items into storage."),

    RAPID_UNLOAD("Unload", "Rapid Unload", 2, 2, List.of(new Req(CARGO_SIZE, 0, true)), List.of(
            List.of(c("create:item_hatch", 2), c("create:cogwheel", 2), c("create:brass_funnel", 2),
                    c("create_riftborne:noctite_ingot", 4)),
            List.of(c("create:item_hatch", 2), c("create:cogwheel", 4), c("create:brass_funnel", 4),
                    c("create_riftborne:noctite_ingot", 8))),
            "Faster funnel unloading and a bigger range."),

    /**
     * Requires Nimble Legs 3 and Boost Jump 2, read from their maxLevel. This works because both
     * constants are declared above and already exist when these arguments are evaluated.
     */
    OVERDRIVE("Overdrive", "Overdrive", 3, 1,
            List.of(new Req(NIMBLE_LEGS, NIMBLE_LEGS.maxLevel, false), new Req(BOOST_JUMP, BOOST_JUMP.maxLevel, false)),
            List.of(
            List.of(c("create_riftborne:pulse_drive", 1), c("create_riftborne:rift_ichor_chunk", 2),
                    c("simulated:engine_assembly", 4), c("simulated:gyroscopic_mechanism", 4),
                    c("create_riftborne:noctite_ingot", 32))),
            "More top speed and a stronger boost jump."),

    RIFT_RECALL("Recall", "Rift Recall", 3, 1, List.of(), List.of(
            List.of(c("create_riftborne:rift_engine_core", 1), c("create_riftborne:rift_anchor", 1),
                    c("create_riftborne:phase_jelly", 6), c("create_riftborne:rift_ichor_chunk", 2),
                    c("create_riftborne:noctite_ingot", 32))),
            "Lets the Call key bring the Skitter to you."),

    CRAFTING("Craft", "Crafting", 1, 1, List.of(), List.of(
            List.of(c("create:mechanical_crafter", 9), c("create:brass_sheet", 2),
                    c("create_riftborne:noctite_ingot", 4))),
            "Adds a 3x3 crafting grid to the storage GUI."),

    FLUID_TANK("Fluid", "Fluid Tank", 2, 3, List.of(), List.of(
            List.of(c("create:fluid_tank", 2), c("minecraft:copper_ingot", 8),
                    c("create_riftborne:noctite_ingot", 8)),
            List.of(c("create:fluid_tank", 4), c("minecraft:copper_block", 4),
                    c("create_riftborne:noctite_ingot", 16)),
            List.of(c("create:fluid_tank", 8), c("minecraft:copper_block", 8),
                    c("create_riftborne:phase_catalyst", 1), c("create_riftborne:noctite_ingot", 32))),
            "Adds a fluid tank. Each level adds a tank segment and more capacity."),

    STACK_SIZE("Stack", "Stack Size", 1, 4, List.of(), List.of(
            List.of(c("create:item_vault", 4), c("create:brass_sheet", 2), c("create_riftborne:noctite_ingot", 8)),
            List.of(c("create:item_vault", 8), c("create:brass_sheet", 4), c("create_riftborne:noctite_ingot", 16)),
            List.of(c("create:item_vault", 16), c("create:sturdy_sheet", 2), c("create_riftborne:noctite_ingot", 24)),
            List.of(c("create:item_vault", 32), c("create:sturdy_sheet", 4), c("create_riftborne:phase_catalyst", 1),
                    c("create_riftborne:noctite_ingot", 48))),
            "Doubles how much each storage slot holds, up to 1024."),

    COOLANT("Cool", "Coolant", 2, 3, List.of(), List.of(
            List.of(c("minecraft:copper_block", 4), c("minecraft:packed_ice", 4),
                    c("create_riftborne:noctite_ingot", 8)),
            List.of(c("minecraft:copper_block", 8), c("minecraft:blue_ice", 2),
                    c("create_riftborne:noctite_ingot", 16)),
            List.of(c("minecraft:copper_block", 16), c("minecraft:blue_ice", 6),
                    c("create_riftborne:phase_catalyst", 1), c("create_riftborne:noctite_ingot", 24))),
            "Slows sprint overheating and cools down faster."),

    /**
     * Needs Magnet at its highest level, 2.
     */
    DOCKING("Dock", "Docking", 2, 1, List.of(new Req(MAGNET, MAGNET.maxLevel, false)), List.of(
            List.of(c("simulated:docking_connector", 1), c("create_riftborne:resonance_coil", 4),
                    c("create_riftborne:noctite_ingot", 16))),
            "Dock to an active Docking Connector to park and ride along.");

    private final String rowName, fullName, description;
    private final int tier, maxLevel;
    /**
     * An empty list means the upgrade is never gated.
     */
    private final List<Req> gate;
    /** Recipe costs, one entry per level. */
    private final List<List<Cost>> costs;

    /** Which upgrade a level demands, and how much of it: {@code matchTarget} means "at least as many as the level being built". */
    public record Req(SkitterUpgrade upgrade, int level, boolean matchTarget) {
        /**
         * Example: Req(CARGO_SIZE, 0, true) with target 2 gives 2, while Req(NIMBLE_LEGS, 2,
         * false) gives 2 for any target.
         */
        public int requiredLevel(int targetLevel) {
            return matchTarget ? targetLevel : level;
        }
    }

    /**
     * One ingredient, kept as a registry id and resolved to an ItemStack through the item registry.
     */
    private record Cost(String itemId, int count) {
        /**
         * Builds a new stack on each call, so the registry lookup happens when a cost is
         * requested, not when the enum loads. ResourceLocation.parse throws on a malformed id.
         */
        ItemStack stack() {
            return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId)), count);
        }
    }

    /**
     * Short factory that keeps the constant tables compact.
     */
    private static Cost c(String itemId, int count) {
        return new Cost(itemId, count);
    }

    SkitterUpgrade(String rowName, String fullName, int tier, int maxLevel, List<Req> gate, List<List<Cost>> costs,
            String description) {
        this.rowName = rowName;
        this.fullName = fullName;
        this.tier = tier;
        this.maxLevel = maxLevel;
        this.gate = gate;
        this.costs = costs;
        this.description = description;
    }

    public String rowName() {
        return rowName;
    }

    public String fullName() {
        return fullName;
    }

    /** Short player-facing explanation. */
    public String description() {
        return description;
    }

    /** Gating tier (1-3). */
    public int tier() {
        return tier;
    }

    /** Highest level a player can build. */
    public int maxLevel() {
        return maxLevel;
    }

    /** Whether the upgrade has more than one level to show as pips. */
    public boolean hasPips() {
        // Example: Fuel Tank, with 3 levels, shows pips; Crafting, with 1, does not.
        return maxLevel > 1;
    }

    /** Whether the skitter already meets this upgrade's prerequisites for building level {@code targetLevel}. */
    public boolean gateMet(Skitter skitter, int targetLevel) {
        // Stops at the first prerequisite below its required level. It uses the same comparison as
        // unmetRequirements, so the two agree on whether a level is blocked.
        for (var r : gate)
            if (skitter.getUpgradeLevel(r.upgrade()) < r.requiredLevel(targetLevel))
                return false;
        return true;
    }

    /** The prerequisites still missing before level {@code targetLevel} can be built, as chat lines; empty when the upgrade is unlocked. */
    public List<Component> unmetRequirements(Skitter skitter, int targetLevel) {
        List<Component> out = new ArrayList<>();
        for (var r : gate) {
            int need = r.requiredLevel(targetLevel);
            // Example: with Cargo Size at 1, asking about Magnet level 2 yields one red line,
            // "Requires Cargo Size Lvl. 2".
            if (skitter.getUpgradeLevel(r.upgrade()) < need)
                out.add(Component.literal("Requires " + r.upgrade().fullName() + " Lvl. " + need)
                        .withStyle(net.minecraft.ChatFormatting.RED));
        }
        return out;
    }

    /** The recipe for building level {@code targetLevel} (1-based), resolved to ItemStacks; empty out of range. */
    public List<ItemStack> costFor(int targetLevel) {
        // Levels are 1-based: target 1 reads costs.get(0), while 0 or anything past the last level
        // gives an empty list.
        if (targetLevel < 1 || targetLevel > costs.size())
            return List.of();
        // The returned list is unmodifiable.
        return costs.get(targetLevel - 1).stream().map(Cost::stack).toList();
    }

    /** The upgrades in the given tier, in declaration order. */
    public static List<SkitterUpgrade> inTier(int tier) {
        // Example: inTier(3) yields Overdrive and Rift Recall, and a tier no constant uses gives
        // an empty list.
        return Arrays.stream(values()).filter(u -> u.tier == tier).toList();
    }
}
