/* Stand-in for Create's AbstractChuteBlock: the base of chute blocks. */
package com.simibubi.create.content.logistics.chute;

import net.minecraft.world.level.block.Block;

public abstract class AbstractChuteBlock extends Block {
    public AbstractChuteBlock(Properties properties) {
        super(properties);
    }
}
