/* Stand-in for Create's ChuteBlock: a vertical chute whose block entity holds one stack and lets it fall. */
package com.simibubi.create.content.logistics.chute;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.world.level.block.entity.BlockEntityType;

public class ChuteBlock extends AbstractChuteBlock implements IBE<ChuteBlockEntity> {
    public ChuteBlock(Properties properties) {
        super(properties);
    }

    @Override
    public Class<ChuteBlockEntity> getBlockEntityClass() {
        return ChuteBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends ChuteBlockEntity> getBlockEntityType() {
        return AllBlockEntityTypes.CHUTE;
    }
}
