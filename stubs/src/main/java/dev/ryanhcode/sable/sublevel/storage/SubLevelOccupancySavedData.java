/* Stand-in for Sable's SubLevelOccupancySavedData: a level's plot occupancy bits, saved with the level. */
package dev.ryanhcode.sable.sublevel.storage;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import java.util.BitSet;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class SubLevelOccupancySavedData extends SavedData {
    public static final String NAME = "sable_sublevel_occupancy";
    private final ServerLevel level;

    private SubLevelOccupancySavedData(ServerLevel level) {
        this.level = level;
    }

    public static Factory<SubLevelOccupancySavedData> factory(ServerLevel level) {
        return new Factory<>(() -> new SubLevelOccupancySavedData(level), (tag, registries) -> load(level, tag), null);
    }

    public static SubLevelOccupancySavedData load(ServerLevel level, CompoundTag tag) {
        BitSet occupancyData = BitSet.valueOf(tag.getLongArray("occupancy"));
        SubLevelContainer.getContainer(level).getOccupancy().or(occupancyData);
        return new SubLevelOccupancySavedData(level);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLongArray("occupancy", SubLevelContainer.getContainer(level).getOccupancy().toLongArray());
        return tag;
    }
}
