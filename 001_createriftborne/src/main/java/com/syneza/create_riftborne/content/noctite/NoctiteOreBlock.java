/*
 * Block for noctite ore set in nocturnal end stone. It has no behaviour of its own: hardness, the
 * tool requirement and sounds come from the Properties given at registration, and the raw noctite
 * drop comes from the block loot table.
 */
package com.syneza.create_riftborne.content.noctite;

import net.minecraft.world.level.block.Block;

public class NoctiteOreBlock extends Block {

    public NoctiteOreBlock(Properties properties) {
        super(properties);
    }
}
