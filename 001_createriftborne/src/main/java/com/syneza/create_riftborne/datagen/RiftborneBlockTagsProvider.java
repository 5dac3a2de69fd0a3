/*
 * Declares which of the mod's blocks join vanilla block tags and two tags in another namespace.
 * These tags control which tool mines each block, the tool tier it needs, how walls, slabs and
 * stairs behave, and immunity to the Ender Dragon. The base provider waits for the registry
 * lookup, calls addTags once, and writes one JSON file per tag key. tag() returns the same builder
 * for a repeated key, so the separate pickaxe calls all merge into one file.
 */
package com.syneza.create_riftborne.datagen;

import com.syneza.create_riftborne.index.RiftborneBlocks;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.neoforged.neoforge.common.data.BlockTagsProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public class RiftborneBlockTagsProvider extends BlockTagsProvider {
    public RiftborneBlockTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider, ExistingFileHelper existingFileHelper) {
        super(output, lookupProvider, "create_riftborne", existingFileHelper);
    }

    @Override
    protected void addTags(HolderLookup.Provider provider) {
        // Blocks in this tag break faster with a pickaxe. Those whose block properties set
        // requiresCorrectToolForDrops also drop their loot only when mined with one.
        tag(BlockTags.MINEABLE_WITH_PICKAXE).add(
            RiftborneBlocks.NOCTURNAL_END_STONE_NOCTITE_ORE.get(),
            RiftborneBlocks.NOCTURNAL_END_STONE.get(),
            RiftborneBlocks.DIURNAL_END_STONE.get(),
            RiftborneBlocks.DIURNAL_END_STONE_SPIKES.get(),
            RiftborneBlocks.DIMMING_END_STONE.get(),
            RiftborneBlocks.GLOAMING_END_STONE.get(),
            RiftborneBlocks.CORRUPTED_DIURNAL_END_STONE.get(),
            RiftborneBlocks.CORRUPTED_CLUSTER.get(),
            RiftborneBlocks.NOCTITE_CASING.get(),
            RiftborneBlocks.RIFT_ANCHOR.get(),
            RiftborneBlocks.CREATIVE_RIFT_ANCHOR.get(),
            RiftborneBlocks.STASIS_CORE.get(),
            RiftborneBlocks.STASIS_FIELD.get(),
            RiftborneBlocks.REPULSOR_FIELD.get(),
            RiftborneBlocks.TETHER_WINCH.get(),
            RiftborneBlocks.HAULER.get(),
            RiftborneBlocks.MATTER_LOOM.get(),
            RiftborneBlocks.PULSE_DRIVE.get(),
            RiftborneBlocks.CREATIVE_PULSE_DRIVE.get(),
            RiftborneBlocks.ITEM_SLIPGATE.get(),
            RiftborneBlocks.FLUID_SLIPGATE.get(),
            RiftborneBlocks.PHASE_STICKER.get(),
            RiftborneBlocks.APEX_BASE.get(),
            RiftborneBlocks.APEX_TAP.get(),
            RiftborneBlocks.ANOMALY_MANIPULATOR.get(),
            RiftborneBlocks.APEX_NEXUS.get(),
            RiftborneBlocks.SHULKER_BURNER.get(),
            RiftborneBlocks.EMPTY_SHULKER_BURNER.get(),
            RiftborneBlocks.RIFT_ENGINE_BASE.get(),
            RiftborneBlocks.RIFT_ENGINE_CORE.get(),
            RiftborneBlocks.RIFT_ENGINE_STABILIZER.get(),
            RiftborneBlocks.PHASE_FLUID_TANK.get(),
            RiftborneBlocks.RIFT_ENGINE_CONSOLE.get()
        );
        // This second batch covers the decorative brick family and lands in the same pickaxe tag
        // as the list above.
        tag(BlockTags.MINEABLE_WITH_PICKAXE).add(
            RiftborneBlocks.DIURNAL_END_STONE_BRICKS.get(),
            RiftborneBlocks.DIURNAL_END_STONE_BRICK_STAIRS.get(),
            RiftborneBlocks.DIURNAL_END_STONE_BRICK_SLAB.get(),
            RiftborneBlocks.DIURNAL_END_STONE_BRICK_WALL.get(),
            RiftborneBlocks.NOCTURNAL_END_STONE_BRICKS.get(),
            RiftborneBlocks.NOCTURNAL_END_STONE_BRICK_STAIRS.get(),
            RiftborneBlocks.NOCTURNAL_END_STONE_BRICK_SLAB.get(),
            RiftborneBlocks.NOCTURNAL_END_STONE_BRICK_WALL.get(),
            RiftborneBlocks.CHISELED_DIURNAL_END_STONE_BRICKS.get(),
            RiftborneBlocks.CHISELED_NOCTURNAL_END_STONE_BRICKS.get()
        );
        // Vanilla wall blocks check this tag when deciding whether to connect to a neighbouring
        // block.
        tag(BlockTags.WALLS).add(
            RiftborneBlocks.DIURNAL_END_STONE_BRICK_WALL.get(),
            RiftborneBlocks.NOCTURNAL_END_STONE_BRICK_WALL.get()
        );
        tag(BlockTags.SLABS).add(
            RiftborneBlocks.DIURNAL_END_STONE_BRICK_SLAB.get(),
            RiftborneBlocks.NOCTURNAL_END_STONE_BRICK_SLAB.get()
        );
        tag(BlockTags.STAIRS).add(
            RiftborneBlocks.DIURNAL_END_STONE_BRICK_STAIRS.get(),
            RiftborneBlocks.NOCTURNAL_END_STONE_BRICK_STAIRS.get()
        );
        // Blocks in this tag are not destroyed when the Ender Dragon flies through them, so
        // terrain made of these stones survives a dragon fight.
        tag(BlockTags.DRAGON_IMMUNE).add(
            RiftborneBlocks.DIURNAL_END_STONE.get(),
            RiftborneBlocks.DIURNAL_END_STONE_SPIKES.get(),
            RiftborneBlocks.NOCTURNAL_END_STONE.get(),
            RiftborneBlocks.NOCTURNAL_END_STONE_NOCTITE_ORE.get(),
            RiftborneBlocks.DIMMING_END_STONE.get(),
            RiftborneBlocks.GLOAMING_END_STONE.get(),
            RiftborneBlocks.CORRUPTED_DIURNAL_END_STONE.get(),
            RiftborneBlocks.CORRUPTED_CLUSTER.get()
        );
        // NEEDS_DIAMOND_TOOL makes the ore require at least a diamond-tier tool.
        // INCORRECT_FOR_DIAMOND_TOOL further down excludes diamond tools themselves, so only a
        // tier above diamond, such as netherite in vanilla, counts as correct.
        tag(BlockTags.NEEDS_DIAMOND_TOOL).add(RiftborneBlocks.NOCTURNAL_END_STONE_NOCTITE_ORE.get());
        // The heavy core is tagged apart from the big list but ends up in the same pickaxe tag. It
        // needs a diamond-tier tool, without the extra exclusion the ore has.
        tag(BlockTags.MINEABLE_WITH_PICKAXE).add(RiftborneBlocks.PRIMORDIAL_HEAVY_CORE.get());
        tag(BlockTags.NEEDS_DIAMOND_TOOL).add(RiftborneBlocks.PRIMORDIAL_HEAVY_CORE.get());
        tag(BlockTags.INCORRECT_FOR_DIAMOND_TOOL).add(RiftborneBlocks.NOCTURNAL_END_STONE_NOCTITE_ORE.get());
        // BlockTags.create only forms a key. These two tags sit outside this mod's namespace and
        // take effect only where code reading that namespace checks them.
        tag(BlockTags.create(ResourceLocation.fromNamespaceAndPath("sable", "super_light"))).add(RiftborneBlocks.PHASE_JELLY.get());
        tag(BlockTags.create(ResourceLocation.fromNamespaceAndPath("sable", "heavy"))).add(RiftborneBlocks.RIFT_ENGINE_BASE.get());
    }
}
