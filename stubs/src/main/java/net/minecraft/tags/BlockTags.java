/* Stand-in for Minecraft's BlockTags: the vanilla block tags the mods name, and making a block tag key. */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Only these seven vanilla block tags are defined here; Minecraft's BlockTags holds many more, so
 * any other must be made through create.
 */
public final class BlockTags {
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = create(ResourceLocation.withDefaultNamespace("mineable/pickaxe"));
    public static final TagKey<Block> NEEDS_DIAMOND_TOOL = create(ResourceLocation.withDefaultNamespace("needs_diamond_tool"));
    public static final TagKey<Block> INCORRECT_FOR_DIAMOND_TOOL = create(ResourceLocation.withDefaultNamespace("incorrect_for_diamond_tool"));
    public static final TagKey<Block> WALLS = create(ResourceLocation.withDefaultNamespace("walls"));
    public static final TagKey<Block> SLABS = create(ResourceLocation.withDefaultNamespace("slabs"));
    public static final TagKey<Block> STAIRS = create(ResourceLocation.withDefaultNamespace("stairs"));
    public static final TagKey<Block> DRAGON_IMMUNE = create(ResourceLocation.withDefaultNamespace("dragon_immune"));

    public static TagKey<Block> create(ResourceLocation id) {
        return TagKey.create(Registries.BLOCK, id);
    }
}
