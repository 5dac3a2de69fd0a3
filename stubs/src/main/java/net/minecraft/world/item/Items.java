/* Stand-in for Minecraft's Items: the vanilla items that the mods name, and the dyes, registered under minecraft ids. */
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    public static final Item BLAZE_ROD = register("blaze_rod", new Item(new Item.Properties()));
    public static final Item BOWL = register("bowl", new Item(new Item.Properties()));
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item CHARCOAL = register("charcoal", new Item(new Item.Properties()));
    /**
     * No food properties here, so using it passes, where Minecraft's chorus fruit, potato and
     * poisonous potato can be eaten.
     */
    public static final Item CHORUS_FRUIT = register("chorus_fruit", new Item(new Item.Properties()));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    /**
     * A plain item here that places nothing, where Minecraft's is a block item, as are its dried
     * kelp block, grass block, iron block, netherrack, oak log and oak planks items.
     */
    public static final Item COAL_BLOCK = register("coal_block", new Item(new Item.Properties()));
    public static final Item COBBLESTONE = register("cobblestone", new BlockItem(net.minecraft.world.level.block.Blocks.COBBLESTONE, new Item.Properties()));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item DRIED_KELP_BLOCK = register("dried_kelp_block", new Item(new Item.Properties()));
    public static final Item END_STONE = register("end_stone", new BlockItem(net.minecraft.world.level.block.Blocks.END_STONE, new Item.Properties()));
    /**
     * Stacks to 64 and isn't thrown on use here, where Minecraft's ender pearl stacks to 16 and is
     * thrown.
     */
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties()));
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new Item(new Item.Properties().stacksTo(1)));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item GRASS_BLOCK = register("grass_block", new Item(new Item.Properties()));
    public static final Item GRAVEL = register("gravel", new BlockItem(net.minecraft.world.level.block.Blocks.GRAVEL, new Item.Properties()));
    public static final Item IRON_BLOCK = register("iron_block", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    /**
     * A plain item here, where Minecraft's lava bucket is a bucket item holding lava.
     */
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item(new Item.Properties().stacksTo(1).craftRemainder(BUCKET)));
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(net.minecraft.world.level.material.Fluids.WATER, new Item.Properties().stacksTo(1).craftRemainder(BUCKET)));
    public static final Item LEAD = register("lead", new Item(new Item.Properties()));
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item(new Item.Properties()));
    public static final Item NETHERRACK = register("netherrack", new Item(new Item.Properties()));
    public static final Item OAK_LOG = register("oak_log", new Item(new Item.Properties()));
    public static final Item OAK_PLANKS = register("oak_planks", new Item(new Item.Properties()));
    public static final Item POISONOUS_POTATO = register("poisonous_potato", new Item(new Item.Properties()));
    public static final Item POPPY = register("poppy", new BlockItem(net.minecraft.world.level.block.Blocks.POPPY, new Item.Properties()));
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item(new Item.Properties()));
    public static final Item MAGMA_CREAM = register("magma_cream", new Item(new Item.Properties()));
    public static final Item SLIME_BALL = register("slime_ball", new Item(new Item.Properties()));
    public static final Item POTATO = register("potato", new Item(new Item.Properties()));

    static {
        // The redstone blocks' and the plain blocks' items (those the mods' costs, tags and schematics name), as a player
        // places them; the wire's item is redstone dust.
        for (net.minecraft.world.level.block.Block block : new net.minecraft.world.level.block.Block[] {net.minecraft.world.level.block.Blocks.LEVER,
                net.minecraft.world.level.block.Blocks.STONE_BUTTON, net.minecraft.world.level.block.Blocks.REDSTONE_TORCH,
                net.minecraft.world.level.block.Blocks.COMPARATOR, net.minecraft.world.level.block.Blocks.REDSTONE_BLOCK,
                net.minecraft.world.level.block.Blocks.STONE, net.minecraft.world.level.block.Blocks.DIRT, net.minecraft.world.level.block.Blocks.GLASS,
                net.minecraft.world.level.block.Blocks.SAND, net.minecraft.world.level.block.Blocks.COPPER_BLOCK,
                net.minecraft.world.level.block.Blocks.PACKED_ICE, net.minecraft.world.level.block.Blocks.BLUE_ICE, net.minecraft.world.level.block.Blocks.WHITE_WOOL,
                net.minecraft.world.level.block.Blocks.WHITE_CONCRETE, net.minecraft.world.level.block.Blocks.SNOW_BLOCK, net.minecraft.world.level.block.Blocks.MAGMA_BLOCK,
                net.minecraft.world.level.block.Blocks.NETHERITE_BLOCK, net.minecraft.world.level.block.Blocks.SLIME_BLOCK, net.minecraft.world.level.block.Blocks.ANVIL,
                net.minecraft.world.level.block.Blocks.TORCH, net.minecraft.world.level.block.Blocks.POLISHED_BLACKSTONE_BUTTON,
                net.minecraft.world.level.block.Blocks.POLISHED_BLACKSTONE_STAIRS, net.minecraft.world.level.block.Blocks.DANDELION,
                net.minecraft.world.level.block.Blocks.SHORT_GRASS})
            register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
        register("redstone", new BlockItem(net.minecraft.world.level.block.Blocks.REDSTONE_WIRE, new Item.Properties()));
        // The sixteen dyes, <colour>_dye, that players paint with.
        for (DyeColor color : DyeColor.values()) register(color.getName() + "_dye", new DyeItem(color, new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
