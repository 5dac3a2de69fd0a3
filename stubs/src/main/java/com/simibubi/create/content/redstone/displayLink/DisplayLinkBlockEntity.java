/*
 * Stand-in for Create's DisplayLinkBlockEntity: every lazy tick (10 ticks) on the server it reads the block it sits on
 * through that block entity type's display source (the one named by the saved `Source` id, else the first) and writes
 * the lines into its target sign from row `Line` on. Saved: `TargetOffset` (x, y, z from the link), `Source`, `Line`.
 */
package com.simibubi.create.content.redstone.displayLink;

import java.util.List;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.api.registry.CreateRegistries;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.registries.RegistryManager;

public class DisplayLinkBlockEntity extends SmartBlockEntity {
    BlockPos targetOffset;
    private String sourceId = "";
    private int line;

    public DisplayLinkBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public void lazyTick() {
        if (level == null || level.isClientSide || targetOffset == null) return;
        BlockPos sourcePos = worldPosition.relative(getBlockState().getValue(DisplayLinkBlock.FACING).getOpposite());
        BlockEntity source = level.getBlockEntity(sourcePos);
        // Only a sign counts as a target here, whereas Create's link also writes to other display
        // targets such as display boards and nixie tubes.
        if (source == null || !(level.getBlockEntity(worldPosition.offset(targetOffset)) instanceof SignBlockEntity sign)) return;
        List<DisplaySource> sources = DisplaySource.BY_BLOCK_ENTITY.get(source.getType());
        DisplaySource chosen = sources.stream().filter(s -> sourceId.equals(String.valueOf(
                RegistryManager.find(CreateRegistries.DISPLAY_SOURCE).getKey(s)))).findFirst().orElse(sources.isEmpty() ? null : sources.getFirst());
        if (chosen == null) return;
        List<MutableComponent> lines = chosen.provideText(new DisplayLinkContext(level, sourcePos), new DisplayTargetStats(SignBlockEntity.LINES, 15));
        for (int i = 0; i < lines.size() && line + i < SignBlockEntity.LINES; i++) sign.setMessage(line + i, lines.get(i));
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        if (targetOffset != null) tag.put("TargetOffset", NbtUtils.writeBlockPos(targetOffset));
        tag.putString("Source", sourceId);
        tag.putInt("Line", line);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        targetOffset = NbtUtils.readBlockPos(tag, "TargetOffset").orElse(null);
        sourceId = tag.getString("Source");
        line = tag.getInt("Line");
    }
}
