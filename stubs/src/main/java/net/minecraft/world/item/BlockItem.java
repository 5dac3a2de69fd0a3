/* Stand-in for Minecraft's BlockItem: an item that stands for a block. */
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /** A block's item is named as its block is. */
    @Override
    public String getDescriptionId() {
        return getBlock().getDescriptionId();
    }
}
