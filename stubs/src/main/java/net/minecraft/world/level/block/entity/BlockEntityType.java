/* Stand-in for Minecraft's BlockEntityType: makes a block entity for the blocks it is valid on. */
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ComparatorBlockEntity> COMPARATOR = net.minecraft.core.Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            ResourceLocation.withDefaultNamespace("comparator"), Builder.<ComparatorBlockEntity>of(ComparatorBlockEntity::new, net.minecraft.world.level.block.Blocks.COMPARATOR).build(null));
    /**
     * Valid on the oak sign alone here; Minecraft's sign type covers the standing and wall signs
     * of every wood.
     */
    public static final BlockEntityType<SignBlockEntity> SIGN = net.minecraft.core.Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            ResourceLocation.withDefaultNamespace("sign"), Builder.<SignBlockEntity>of(SignBlockEntity::new, net.minecraft.world.level.block.Blocks.OAK_SIGN).build(null));
    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    @Nullable
    public T create(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    public boolean isValid(BlockState state) {
        return validBlocks.contains(state.getBlock());
    }

    @Nullable
    public static ResourceLocation getKey(BlockEntityType<?> type) {
        return BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... validBlocks) {
            // Set.of throws when a block is passed twice, whereas Minecraft's builder copies into
            // an immutable set that drops repeats.
            return new Builder<>(factory, Set.of(validBlocks));
        }

        /** The type; it may be declared as any supertype U of the built block entity (the factory makes T, a U). */
        @SuppressWarnings("unchecked")
        public <U extends BlockEntity> BlockEntityType<U> build(@Nullable Object dataType) {
            // The dataType argument is ignored here; Minecraft's type keeps it.
            return (BlockEntityType<U>) new BlockEntityType<>(factory, validBlocks);
        }
    }
}
