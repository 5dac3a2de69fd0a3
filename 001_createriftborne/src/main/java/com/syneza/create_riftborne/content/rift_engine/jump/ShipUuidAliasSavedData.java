/*
 * Records that a ship's old UUID was replaced by a new one, so stored references can be followed
 * to the ship's current id. One copy per server lives in the overworld's data storage. put adds an
 * old-to-new link, resolve walks the links, and save/load persist them as Old/New pairs.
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

public class ShipUuidAliasSavedData extends SavedData {
    private static final String NAME = "create_riftborne_ship_aliases";
    /**
     * Bounds the walk in resolve, so a cycle such as A to B to A cannot loop forever.
     */
    private static final int MAX_HOPS = 16;

    private final Map<UUID, UUID> aliases = new HashMap<>();

    public static ShipUuidAliasSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
            new SavedData.Factory<>(ShipUuidAliasSavedData::new, ShipUuidAliasSavedData::load), NAME);
    }

    public void put(UUID oldId, UUID newId) {
        // Null ids and self-links are ignored.
        if (oldId == null || newId == null || oldId.equals(newId)) return;
        // Marks dirty when oldId had no link or pointed somewhere else.
        if (!newId.equals(aliases.put(oldId, newId))) setDirty();
    }

    public UUID resolve(UUID shipId) {
        UUID current = shipId;
        for (int i = 0; i < MAX_HOPS; i++) {
            UUID next = aliases.get(current);
            // Stops at an id with no onward link; with A to B and B to C, resolving A returns C
            // after two hops. After 16 hops the id reached so far is returned.
            if (next == null || next.equals(current)) return current;
            current = next;
        }
        return current;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        aliases.forEach((oldId, newId) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Old", oldId);
            entry.putUUID("New", newId);
            list.add(entry);
        });
        tag.put("Aliases", list);
        return tag;
    }

    public static ShipUuidAliasSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        ShipUuidAliasSavedData data = new ShipUuidAliasSavedData();
        for (Tag t : tag.getList("Aliases", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) t;
            data.aliases.put(entry.getUUID("Old"), entry.getUUID("New"));
        }
        return data;
    }
}
