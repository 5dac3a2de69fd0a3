/*
 * Keeps one server-wide map from ship UUID to a trimmed display name, stored in the overworld's
 * data storage so every dimension shares the same copy. Callers fetch it through get(server), read
 * with get(uuid) and write with put; save and load turn the map into a list of Ship/Name entries
 * and back.
 */
package com.syneza.create_riftborne.content.rift_engine.jump;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class ShipNameSavedData extends SavedData {
    private static final String NAME = "create_riftborne_ship_names";

    private final Map<UUID, String> names = new HashMap<>();

    public static ShipNameSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
            new SavedData.Factory<>(ShipNameSavedData::new, ShipNameSavedData::load), NAME);
    }

    public String get(UUID shipId) {
        // Unknown ids read as the empty string, so callers can test isEmpty without a null check.
        return names.getOrDefault(shipId, "");
    }

    public void put(UUID shipId, String name) {
        String clean = name == null ? "" : name.trim();
        // A null or blank name removes the entry instead of storing it; the old value is kept for
        // the change check below.
        String previous = clean.isEmpty() ? names.remove(shipId) : names.put(shipId, clean);
        // Marks dirty only on a real change: putting "Aurora" over "Aurora", or clearing an id
        // that had no name, leaves the data clean.
        if (!clean.isEmpty() ? !clean.equals(previous) : previous != null) setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        names.forEach((id, name) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Ship", id);
            entry.putString("Name", name);
            list.add(entry);
        });
        tag.put("Names", list);
        return tag;
    }

    public static ShipNameSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        ShipNameSavedData data = new ShipNameSavedData();
        // Only compound elements are read, so every element can be cast below.
        for (Tag t : tag.getList("Names", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) t;
            data.names.put(entry.getUUID("Ship"), entry.getString("Name"));
        }
        return data;
    }
}
