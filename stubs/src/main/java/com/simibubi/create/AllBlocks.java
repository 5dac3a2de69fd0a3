/* Stand-in for Create's AllBlocks: the Create blocks that callers name, each made and registered (with its item) on first use. */
package com.simibubi.create;

import java.util.function.Supplier;

import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.content.kinetics.base.KineticBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class AllBlocks {
    public static final Entry<KineticBlock> SHAFT = new Entry<>("shaft", () -> new KineticBlock(BlockBehaviour.Properties.of()) {
        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(BlockStateProperties.AXIS);
            super.createBlockStateDefinition(builder);
        }

        @Override
        public Direction.Axis getRotationAxis(BlockState state) {
            return state.getValue(BlockStateProperties.AXIS);
        }

        @Override
        public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
            return face.getAxis() == getRotationAxis(state);
        }
    });
    public static final Entry<DirectionalKineticBlock> ENCASED_FAN = new Entry<>("encased_fan",
            () -> new DirectionalKineticBlock(BlockBehaviour.Properties.of()) {
                @Override
                public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
                    return face == state.getValue(FACING).getOpposite();
                }
            });

    /** One Create block, built and registered with its block item under the create namespace the first time it is asked for. */
    public static final class Entry<T extends Block> implements Supplier<T> {
        private final String name;
        private final Supplier<T> factory;
        private T value;

        Entry(String name, Supplier<T> factory) {
            this.name = name;
            this.factory = factory;
        }

        @Override
        public synchronized T get() {
            if (value == null) {
                value = factory.get();
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath("create", name);
                Registry.register(BuiltInRegistries.BLOCK, id, value);
                Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(value, new Item.Properties()));
            }
            return value;
        }

        public BlockState getDefaultState() {
            return get().defaultBlockState();
        }

        public ItemStack asStack(int count) {
            return new ItemStack(get(), count);
        }
    }
}
