/*
 * Attaches tooltip modifiers to the addon's items through Create's tooltip registry, so hovering
 * an item shows its description and, where relevant, kinetic stress figures and a structure's
 * material list. register does all the work in one pass, and the private helpers only build
 * modifiers for it. Several descriptions take a supplier that builds an array of current config
 * values. Modifiers are chained with andThen so that each part follows the previous one. Material
 * lists are also given as suppliers, so registration itself never reads the structure data.
 */
package com.syneza.create_riftborne.client;

import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.apex.ApexStructure;
import com.syneza.create_riftborne.content.apex.nexus.NexusStructure;
import com.syneza.create_riftborne.content.rift_engine.RiftEngineStructure;
import com.syneza.create_riftborne.index.RiftborneBlocks;
import com.syneza.create_riftborne.index.RiftborneItems;
import com.syneza.create_riftborne.multiblock.SchematicMultiblock;
import com.simibubi.create.foundation.item.KineticStats;
import com.simibubi.create.foundation.item.TooltipModifier;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Item-tooltip wiring for the addon's items:
 *
 * <ul>
 *   <li>Kinetic blocks (Rift Anchor, Rift-Engine Stabilizer, Stasis Core/Field,
 *       Repulsor Field, Tether Winch, Hauler) -&gt; Create's {@link KineticStats}.</li>
 *   <li>Slipgates -&gt; a {@link ConfigItemDescription} filled with config values,
 *       followed by their {@link KineticStats}.</li>
 *   <li>Multiblock controllers -&gt; a description followed by a
 *       {@link MultiblockMaterialsTooltip} listing the structure's blocks.</li>
 *   <li>Other items -&gt; a {@link ConfigItemDescription}, with config values where needed.</li>
 * </ul>
 *
 * Config values are read each time the tooltip is built, so they follow config changes.
 */
public final class RiftborneItemDescriptions {

    private RiftborneItemDescriptions() {}

    /** Registers every addon item tooltip. */
    public static void register() {
        // Kinetic blocks: Create's standard kinetic-stress line.
        registerKineticStatsTooltip(RiftborneItems.RIFT_ANCHOR.get(), RiftborneBlocks.RIFT_ANCHOR.get());
        registerKineticStatsTooltip(RiftborneItems.RIFT_ENGINE_STABILIZER.get(), RiftborneBlocks.RIFT_ENGINE_STABILIZER.get());
        registerKineticStatsTooltip(RiftborneItems.STASIS_CORE.get(), RiftborneBlocks.STASIS_CORE.get());
        registerKineticStatsTooltip(RiftborneItems.STASIS_FIELD.get(), RiftborneBlocks.STASIS_FIELD.get());
        registerKineticStatsTooltip(RiftborneItems.REPULSOR_FIELD.get(), RiftborneBlocks.REPULSOR_FIELD.get());
        registerKineticStatsTooltip(RiftborneItems.TETHER_WINCH.get(), RiftborneBlocks.TETHER_WINCH.get());
        registerKineticStatsTooltip(RiftborneItems.HAULER.get(), RiftborneBlocks.HAULER.get());

        // Slipgates: report the configurable values, then append the kinetic stats.
        TooltipModifier.REGISTRY.register(RiftborneItems.ITEM_SLIPGATE.get(), new ConfigItemDescription(RiftborneItems.ITEM_SLIPGATE.get(),
                FontHelper.Palette.STANDARD_CREATE,
                () -> new Object[] {
                        ConfigItemDescription.percent(RiftborneConfig.getOrDefault(RiftborneConfig.SLIPGATE_SLURRY_LOSS_CHANCE)),
                        ConfigItemDescription.number(RiftborneConfig.getOrDefault(RiftborneConfig.SLIPGATE_SHARD_CHARGES))
                }).andThen(new KineticStats(RiftborneBlocks.ITEM_SLIPGATE.get())));
        // Uses the same layout as the item slipgate, with the batch size added in front, so loss
        // chance and shard charges move to the second and third positions. The values are passed
        // by position, so reordering this array reorders what the description receives.
        TooltipModifier.REGISTRY.register(RiftborneItems.FLUID_SLIPGATE.get(), new ConfigItemDescription(RiftborneItems.FLUID_SLIPGATE.get(),
                FontHelper.Palette.STANDARD_CREATE,
                () -> new Object[] {
                        ConfigItemDescription.number(RiftborneConfig.getOrDefault(RiftborneConfig.FLUID_SLIPGATE_BATCH)),
                        ConfigItemDescription.percent(RiftborneConfig.getOrDefault(RiftborneConfig.SLIPGATE_SLURRY_LOSS_CHANCE)),
                        ConfigItemDescription.number(RiftborneConfig.getOrDefault(RiftborneConfig.SLIPGATE_SHARD_CHARGES))
                }).andThen(new KineticStats(RiftborneBlocks.FLUID_SLIPGATE.get())));
        // Phase Sticker: mass added per lock, from config.
        TooltipModifier.REGISTRY.register(RiftborneItems.PHASE_STICKER.get(), new ConfigItemDescription(RiftborneItems.PHASE_STICKER.get(),
                FontHelper.Palette.STANDARD_CREATE,
                () -> new Object[] { ConfigItemDescription.number(RiftborneConfig.getOrDefault(RiftborneConfig.PHASE_STICKER_MASS_PER_LOCK)) }));

        // Multiblock controllers: description, kinetic stats where applicable, then the
        // structure's materials derived from its schematic.
        TooltipModifier.REGISTRY.register(RiftborneItems.RIFT_ENGINE_BASE.get(), new ConfigItemDescription(RiftborneItems.RIFT_ENGINE_BASE.get(),
                FontHelper.Palette.STANDARD_CREATE)
                .andThen(new KineticStats(RiftborneBlocks.RIFT_ENGINE_BASE.get()))
                .andThen(riftEngineMaterials()));
        // Unlike the Rift-Engine base, no KineticStats is chained here, so the tooltip goes
        // straight from the description to the materials.
        TooltipModifier.REGISTRY.register(RiftborneItems.APEX_BASE.get(), new ConfigItemDescription(RiftborneItems.APEX_BASE.get(),
                FontHelper.Palette.STANDARD_CREATE)
                .andThen(apexMaterials()));
        // The free jump range is the only config value, and the material list follows the
        // description.
        TooltipModifier.REGISTRY.register(RiftborneItems.APEX_NEXUS.get(), new ConfigItemDescription(RiftborneItems.APEX_NEXUS.get(),
                FontHelper.Palette.STANDARD_CREATE,
                () -> new Object[] { ConfigItemDescription.number(RiftborneConfig.getOrDefault(RiftborneConfig.NEXUS_FREE_JUMP_RANGE)) })
                .andThen(nexusMaterials()));

        // Rift Ichor Chunk: the ascension range is live config.
        TooltipModifier.REGISTRY.register(RiftborneItems.RIFT_ICHOR_CHUNK.get(), new ConfigItemDescription(RiftborneItems.RIFT_ICHOR_CHUNK.get(),
                FontHelper.Palette.STANDARD_CREATE,
                () -> new Object[] { ConfigItemDescription.number(RiftborneConfig.getOrDefault(RiftborneConfig.ASCENSION_RANGE)) }));

        // Crafting materials / consumables -> plain text description.
        TooltipModifier.REGISTRY.register(RiftborneItems.PRIMORDIUM.get(), new ConfigItemDescription(RiftborneItems.PRIMORDIUM.get(),
                FontHelper.Palette.STANDARD_CREATE));
        // This and the neighbouring plain entries are built without a value supplier, so their
        // descriptions receive no config values.
        TooltipModifier.REGISTRY.register(RiftborneItems.PRIMORDIAL_HEAVY_CORE.get(), new ConfigItemDescription(RiftborneItems.PRIMORDIAL_HEAVY_CORE.get(),
                FontHelper.Palette.STANDARD_CREATE));
        TooltipModifier.REGISTRY.register(RiftborneItems.ANOMALY_MANIPULATOR.get(), new ConfigItemDescription(RiftborneItems.ANOMALY_MANIPULATOR.get(),
                FontHelper.Palette.STANDARD_CREATE));
        // Shard charges are live config.
        TooltipModifier.REGISTRY.register(RiftborneItems.CORRUPTED_SHARD.get(), new ConfigItemDescription(RiftborneItems.CORRUPTED_SHARD.get(),
                FontHelper.Palette.STANDARD_CREATE,
                () -> new Object[] { ConfigItemDescription.number(RiftborneConfig.getOrDefault(RiftborneConfig.SLIPGATE_SHARD_CHARGES)) }));
        // Phasing stew takes no config value, while the shard entry above reads the same
        // shard-charge setting that both slipgates use.
        TooltipModifier.REGISTRY.register(RiftborneItems.PHASING_STEW.get(), new ConfigItemDescription(RiftborneItems.PHASING_STEW.get(),
                FontHelper.Palette.STANDARD_CREATE));
        // Effect length is live config.
        TooltipModifier.REGISTRY.register(RiftborneItems.SHULKIE.get(), new ConfigItemDescription(RiftborneItems.SHULKIE.get(),
                FontHelper.Palette.STANDARD_CREATE,
                () -> new Object[] { ConfigItemDescription.duration(RiftborneConfig.getOrDefault(RiftborneConfig.SHULKIE_EFFECT_SECONDS)) }));
        // This is the last registration: the remote gets only a description, with no config values
        // and no kinetic stats.
        TooltipModifier.REGISTRY.register(RiftborneItems.RIFT_ENGINE_REMOTE.get(), new ConfigItemDescription(RiftborneItems.RIFT_ENGINE_REMOTE.get(),
                FontHelper.Palette.STANDARD_CREATE));
    }

    /** Registers Create's kinetic-stress line for the given block on the given item. */
    private static void registerKineticStatsTooltip(Item item, Block block) {
        // For these blocks, KineticStats alone is the whole tooltip modifier, with no description
        // chained ahead of it.
        TooltipModifier.REGISTRY.register(item, new KineticStats(block));
    }

    /** Rift-Engine materials: one block per schematic cell, plus a note on the optional tanks. */
    private static MultiblockMaterialsTooltip riftEngineMaterials() {
        // Each schematic cell contributes its block once, so a block used in several cells appears
        // that many times in the list; no grouping happens here. Each cell holds a block reference
        // that is resolved with get() inside the supplier, not at registration.
        return new MultiblockMaterialsTooltip(
                () -> RiftEngineStructure.cells().stream()
                        .<Block>map(c -> c.block().get()).toList(),
                () -> List.of(Component.literal("  The 2 casings above the tank can also be Phase Fluid Tanks").withStyle(ChatFormatting.DARK_GRAY)));
    }

    /** A.P.E.X. materials: the tier-1 structural cells plus one Phase Fluid Tank, followed by notes on extra tanks and tier 2. */
    private static MultiblockMaterialsTooltip apexMaterials() {
        // Only tier 1 is listed, and tier 2 gets just a pointer in the notes. The note's count is
        // the tier-1 column height minus one, for the one tank already in the list: a height of 4
        // would read "up to 3".
        return new MultiblockMaterialsTooltip(
                () -> {
                    // Copied into an ArrayList because Stream.toList returns an unmodifiable list,
                    // and the add below would throw.
                    List<Block> blocks = new ArrayList<>(
                            ApexStructure.structuralCells(1).stream()
                                    .map(c -> c.state().getBlock()).toList());
                    // Exactly one tank is counted as required, and any further tanks are described
                    // as optional in the notes.
                    blocks.add(RiftborneBlocks.PHASE_FLUID_TANK.get());
                    return blocks;
                },
                () -> List.of(
                        Component.literal("  Plus up to " + (ApexStructure.columnHeight(1) - 1)
                                + " more Phase Fluid Tanks (for a higher level) or A.P.E.X. Unit Glass")
                                .withStyle(ChatFormatting.DARK_GRAY),
                        Component.literal("  Tier 2 is a bigger version, see the Ponder")
                                .withStyle(ChatFormatting.DARK_GRAY)));
    }

    /** Nexus materials, one block per schematic cell. */
    private static MultiblockMaterialsTooltip nexusMaterials() {
        // Nexus cells expose the Block directly, so no get() is needed. The empty notes supplier
        // means no extra lines follow the list.
        return new MultiblockMaterialsTooltip(
                () -> NexusStructure.cells().stream()
                        .map(SchematicMultiblock.Cell::block).toList(),
                () -> List.of());
    }

}
