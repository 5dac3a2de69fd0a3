/* Stand-in for Sable's ServerLevelPlot: saves a plot's blocks by section (keyed by the section's index above the level's lowest) and its block entities, and loads them back. */
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ServerLevelPlot extends LevelPlot {
    private final ServerSubLevel subLevel;

    public ServerLevelPlot(ServerSubLevel subLevel, int x, int z) {
        super(x, z);
        this.subLevel = subLevel;
    }

    @Override
    public ServerSubLevel getSubLevel() {
        return subLevel;
    }

    public List<BlockEntitySubLevelActor> getBlockEntityActors() {
        List<BlockEntitySubLevelActor> out = new ArrayList<>();
        for (BlockEntity be : subLevel.getLevel().blockEntities())
            if (be instanceof BlockEntitySubLevelActor actor && contains(be.getBlockPos().getX(), be.getBlockPos().getZ())) out.add(actor);
        return out;
    }

    public CompoundTag save() {
        ServerLevel level = subLevel.getLevel();
        CompoundTag sections = new CompoundTag();
        ListTag blockEntities = new ListTag();
        forEachBlock((pos, state) -> {
            String key = Integer.toString((pos.getY() >> 4) - level.getMinSection());
            if (!sections.contains(key)) sections.put(key, new ListTag());
            CompoundTag block = new CompoundTag();
            block.putInt("x", pos.getX());
            block.putInt("y", pos.getY() & 15);
            block.putInt("z", pos.getZ());
            block.put("state", NbtUtils.writeBlockState(state));
            ((ListTag) sections.get(key)).add(block);
            BlockEntity be = level.getBlockEntity(pos);
            if (be != null) blockEntities.add(be.saveWithFullMetadata(level.getServer().registryAccess()));
        });
        CompoundTag tag = new CompoundTag();
        tag.put("sections", sections);
        tag.put("block_entities", blockEntities);
        return tag;
    }

    public void load(CompoundTag tag) {
        ServerLevel level = subLevel.getLevel();
        CompoundTag sections = tag.getCompound("sections");
        for (String key : sections.getAllKeys()) {
            int baseY = (Integer.parseInt(key) + level.getMinSection()) << 4;
            for (Tag t : sections.getList(key, Tag.TAG_COMPOUND)) {
                CompoundTag block = (CompoundTag) t;
                level.setBlock(new BlockPos(block.getInt("x"), baseY + block.getInt("y"), block.getInt("z")), NbtUtils.readBlockState(block.getCompound("state")), Block.UPDATE_CLIENTS);
            }
        }
        for (Tag t : tag.getList("block_entities", Tag.TAG_COMPOUND)) {
            CompoundTag data = (CompoundTag) t;
            BlockPos pos = new BlockPos(data.getInt("x"), data.getInt("y"), data.getInt("z"));
            BlockEntity be = BlockEntity.loadStatic(pos, level.getBlockState(pos), data, level.getServer().registryAccess());
            if (be != null) level.setBlockEntity(be);
        }
    }

    /** Removes every block of the plot from the level. */
    public void clear() {
        forEachBlock((pos, state) -> subLevel.getLevel().removeBlock(pos, false));
    }
}
