/*
 * Keys each entry by ship UUID and keeps a single instance in the overworld's data storage, so
 * every dimension reads and writes the same map. Writes mark the data dirty only when an entry
 * actually changes. save and load convert the map to and from a list of compound tags.
 */
package com.syneza.create_riftborne.content.rift_engine.remote;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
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
 * Persistent registry for the Remote Ship Call feature, stored with the overworld: for every
 * registered ship, keyed by ship UUID, its dimension, console block position and block footprint,
 * so the server can find and force-load a ship that is not currently resident.
 */
public class ShipCallSavedData extends SavedData {
	private static final String NAME = "create_riftborne_ship_calls";

	public record Entry(ResourceKey<Level> dim, BlockPos consolePos, int minX, int minZ, int maxX, int maxZ) {}

	private final Map<UUID, Entry> ships = new HashMap<>();

	/**
	 * Always reads the overworld's storage, creating an empty registry on first use and loading
	 * the saved one otherwise.
	 */
	public static ShipCallSavedData get(MinecraftServer server) {
		return server.overworld().getDataStorage().computeIfAbsent(
			new SavedData.Factory<>(ShipCallSavedData::new, ShipCallSavedData::load), NAME);
	}

	public Entry get(UUID shipId) {
		return ships.get(shipId);
	}

	public void put(UUID shipId, Entry entry) {
		// Marks dirty only when the new record differs from the previous one; records compare all
		// six components, and a new key (previous null) always differs.
		if (!entry.equals(ships.put(shipId, entry))) {
			setDirty();
		}
	}

	public void remove(UUID shipId) {
		if (ships.remove(shipId) != null) {
			setDirty();
		}
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag list = new ListTag();
		ships.forEach((id, info) -> {
			CompoundTag entry = new CompoundTag();
			entry.putUUID("Ship", id);
			// The dimension is stored as its location string and the console as a packed long;
			// load reverses both conversions.
			entry.putString("Dim", info.dim().location().toString());
			entry.putLong("Console", info.consolePos().asLong());
			entry.putInt("MinX", info.minX());
			entry.putInt("MinZ", info.minZ());
			entry.putInt("MaxX", info.maxX());
			entry.putInt("MaxZ", info.maxZ());
			list.add(entry);
		});
		tag.put("Ships", list);
		return tag;
	}

	public static ShipCallSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
		ShipCallSavedData data = new ShipCallSavedData();
		// Reads only compound elements of the Ships list; a missing list yields an empty registry.
		for (Tag element : tag.getList("Ships", Tag.TAG_COMPOUND)) {
			CompoundTag entry = (CompoundTag) element;
			ResourceKey<Level> dim =
				ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(entry.getString("Dim")));
			// If a ship UUID appears twice in the list, the later entry wins.
			data.ships.put(entry.getUUID("Ship"), new Entry(dim,
				BlockPos.of(entry.getLong("Console")),
				entry.getInt("MinX"), entry.getInt("MinZ"),
				entry.getInt("MaxX"), entry.getInt("MaxZ")));
		}
		return data;
	}
}
