/*
 * Keeps a server-wide list of placed anomalies in the overworld's data storage, no matter which
 * dimension each anomaly is in. Entries are appended through `add` and emptied through `clear`,
 * both of which mark the data dirty so it gets written. `save` and `load` convert the list to and
 * from an NBT list of compounds.
 */
package com.syneza.create_riftborne.content.rift_dimension;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists placed anomalies, stored in the overworld's data storage.
 */
public class AnomalySavedData extends SavedData {
    /**
     * This is the storage key, so it also names the saved data file.
     */
    public static final String DATA_NAME = "create_riftborne_anomalies";

    /**
     * One placed anomaly: its position in {@code dimension}, whether it is
     * {@code stable}, and its {@code size}.
     */
    public record Entry(ResourceKey<Level> dimension, double x, double y, double z, boolean stable, int size) {}

    /**
     * Entries stay in the order they were placed, and duplicates are kept.
     */
    private final List<Entry> placed = new ArrayList<>();

    /**
     * Every caller gets the same overworld instance, which is created empty or loaded on first
     * access.
     */
    public static AnomalySavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(AnomalySavedData::new, AnomalySavedData::load, null),
                DATA_NAME
        );
    }

    /**
     * Returns the live list. Changing it directly does not mark the data dirty.
     */
    public List<Entry> getPlaced() {
        return placed;
    }

    /** Records a newly placed anomaly. */
    public void add(Entry entry) {
        placed.add(entry);
        setDirty();
    }

    /** Discards all records. */
    public void clear() {
        // Marks the data dirty only if something was actually removed.
        if (!placed.isEmpty()) {
            placed.clear();
            setDirty();
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Each entry becomes a compound that stores the dimension id as a string next to its
        // coordinates, stable flag and size.
        ListTag list = new ListTag();
        for (Entry entry : placed) {
            CompoundTag e = new CompoundTag();
            e.putString("Dimension", entry.dimension().location().toString());
            e.putDouble("X", entry.x());
            e.putDouble("Y", entry.y());
            e.putDouble("Z", entry.z());
            e.putBoolean("Stable", entry.stable());
            e.putInt("Size", entry.size());
            list.add(e);
        }
        tag.put("Placed", list);
        return tag;
    }

    public static AnomalySavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        AnomalySavedData data = new AnomalySavedData();
        // A missing "Placed" key reads as an empty list, which gives empty data.
        ListTag list = tag.getList("Placed", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            // The dimension key is rebuilt from the saved string id.
            ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(e.getString("Dimension")));
            // Entries saved without a size default to 3.
            int size = e.contains("Size") ? e.getInt("Size") : 3;
            data.placed.add(new Entry(dim, e.getDouble("X"), e.getDouble("Y"), e.getDouble("Z"),
                    e.getBoolean("Stable"), size));
        }
        return data;
    }
}
