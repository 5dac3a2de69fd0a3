/* Stand-in for Minecraft's BlockInput: a block state typed in a command, with the properties that were named and the block entity data to load. */
package net.minecraft.commands.arguments.blocks;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

public record BlockInput(BlockState state, Set<Property<?>> properties, @Nullable CompoundTag tag) {
    public BlockState getState() {
        return state;
    }

    public Set<Property<?>> getDefinedProperties() {
        return properties;
    }

    /**
     * Sets the state, first shaped by its six neighbours as placing it there would (kept as typed if that leaves air);
     * then the new block entity, if any, loads the typed data. False when the level refused the state.
     */
    public boolean place(ServerLevel level, BlockPos pos, int flags) {
        BlockState shaped = state;
        for (Direction d : Direction.values()) shaped = shaped.updateShape(d, level.getBlockState(pos.relative(d)), level, pos, pos.relative(d));
        if (!level.setBlock(pos, shaped.isAir() ? state : shaped, flags)) return false;
        BlockEntity entity = level.getBlockEntity(pos);
        if (tag != null && entity != null) {
            entity.loadWithComponents(tag.copy(), level.registryAccess());
            entity.setChanged();
        }
        return true;
    }
}
