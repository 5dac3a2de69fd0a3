/* Stand-in for Create's BeltFunnelBlock: a funnel on a belt, with its SHAPE state. */
package com.simibubi.create.content.logistics.funnel;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * FACING comes from the base class and takes all six directions, whereas Create's belt funnel
 * faces only horizontally.
 */
public abstract class BeltFunnelBlock extends AbstractFunnelBlock {
    public enum Shape implements StringRepresentable {
        RETRACTED, EXTENDED, PUSHING, PULLING;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static final EnumProperty<Shape> SHAPE = EnumProperty.create("shape", Shape.class);

    public BeltFunnelBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SHAPE);
        super.createBlockStateDefinition(builder);
    }
}
