/*
 * Places the console block as a plain BlockItem that only forwards block and properties to its
 * superclass.
 */
package com.syneza.create_riftborne.content.rift_engine.console;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class RiftEngineConsoleItem extends BlockItem {
    public RiftEngineConsoleItem(Block block, Item.Properties props) {
        super(block, props);
    }
}
