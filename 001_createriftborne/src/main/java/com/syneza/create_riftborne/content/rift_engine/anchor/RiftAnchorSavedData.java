/*
 * Keeps one world-wide table of rift anchors keyed by GlobalPos. It lives in the overworld's data
 * storage, so every caller of get(server) shares the same instance whatever dimension it is in.
 * Entries are immutable records that addOrUpdate replaces whole, and RPM values sit in a second
 * map keyed by the same positions, falling back to DEFAULT_RPM. Mutators call setDirty so the game
 * writes the data on its next save. save and load fold both maps into one Anchors list of compound
 * tags and read it back.
 */
package com.syneza.create_riftborne.content.rift_engine.anchor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Overworld-level registry of every rift anchor in the world: position, display name,
 * active flag, owner UUID, public flag and code, plus a stored RPM per anchor position.
 */
public class RiftAnchorSavedData extends SavedData {

	/**
	 * The owner may be null and the code may be empty. The three-argument constructor builds
	 * exactly that: an entry with no owner, not public, with no code.
	 */
	public record AnchorEntry(GlobalPos pos, String name, boolean active, UUID owner,
							  boolean isPublic, String code) {
		public AnchorEntry(GlobalPos pos, String name, boolean active) {
			this(pos, name, active, null, false, "");
		}
	}

	public static final String DATA_NAME = "create_riftborne_anchors";

	/**
	 * Insertion order is kept, so getAnchors and the saved list follow the order in which anchors
	 * were first added. Re-adding an existing position keeps its old slot.
	 */
	private final Map<GlobalPos, AnchorEntry> anchors = new LinkedHashMap<>();

	// RPM per anchor position, kept in a separate map next to the anchor entries.
	private final Map<GlobalPos, Integer> rpm = new HashMap<>();

	/**
	 * getRpm returns this for any position with no stored value, which includes removed anchors.
	 */
	public static final int DEFAULT_RPM = 256;

	public static RiftAnchorSavedData get(MinecraftServer server) {
		// computeIfAbsent loads the stored data or builds an empty instance the first time. The
		// null argument passes no data-fix type.
		return server.overworld().getDataStorage().computeIfAbsent(
				new SavedData.Factory<>(RiftAnchorSavedData::new, RiftAnchorSavedData::load, null),
				DATA_NAME);
	}

	public void addOrUpdate(GlobalPos pos, String name, boolean active, UUID owner, boolean isPublic, String code) {
		// Replaces the whole entry and marks the data dirty even when nothing differs. The RPM map
		// is left untouched.
		anchors.put(pos, new AnchorEntry(pos, name, active, owner, isPublic, code));
		setDirty();
	}

	public boolean isCodeInUse(String code) {
		if (code == null || code.isEmpty()) return false;
		// This is a linear scan of all anchors. A null or empty code never matches, so anchors
		// without a code are never counted as in use.
		for (AnchorEntry e : anchors.values()) if (code.equals(e.code())) return true;
		return false;
	}

	public AnchorEntry getByCode(String code) {
		if (code == null || code.isEmpty()) return null;
		// If two entries share a code, the first in insertion order is returned.
		for (AnchorEntry e : anchors.values()) if (code.equals(e.code())) return e;
		return null;
	}

	public void remove(GlobalPos pos) {
		boolean changed = anchors.remove(pos) != null;
		// The non-short-circuit |= means the RPM is removed even when no anchor entry existed.
		// Dirty is set if either map changed.
		changed |= rpm.remove(pos) != null;
		if (changed) setDirty();
	}

	public Collection<AnchorEntry> getAnchors() {
		return anchors.values();
	}

	public AnchorEntry get(GlobalPos pos) {
		return anchors.get(pos);
	}

	public String getName(GlobalPos pos) {
		AnchorEntry entry = anchors.get(pos);
		return entry != null ? entry.name() : null;
	}

	public void setRpm(GlobalPos pos, int value) {
		Integer prev = rpm.put(pos, value);
		// prev is unboxed, so the numbers are compared rather than Integer objects. Storing the
		// same RPM again leaves the data clean.
		if (prev == null || prev != value) setDirty();
	}

	public int getRpm(GlobalPos pos) {
		return rpm.getOrDefault(pos, DEFAULT_RPM);
	}

	/**
	 * Drops entries whose anchor block is gone. Missing dimensions and unloaded chunks are skipped.
	 */
	public void pruneStale(MinecraftServer server) {
		boolean changed = false;
		// An explicit iterator lets entries be removed during the walk without a
		// ConcurrentModificationException.
		for (Iterator<Map.Entry<GlobalPos, AnchorEntry>> it = anchors.entrySet().iterator(); it.hasNext();) {
			GlobalPos gp = it.next().getKey();
			ServerLevel level = server.getLevel(gp.dimension());
			// These entries stay in the map until a later call finds their chunk loaded.
			if (level == null || !level.hasChunkAt(gp.pos())) continue;
			// The anchor entry and any RPM stored for that position are pruned together.
			if (!(level.getBlockState(gp.pos()).getBlock() instanceof RiftAnchorBlock)) {
				it.remove();
				rpm.remove(gp);
				changed = true;
			}
		}
		if (changed) setDirty();
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag list = new ListTag();
		for (AnchorEntry entry : anchors.values()) {
			CompoundTag e = new CompoundTag();
			e.putString("Dimension", entry.pos().dimension().location().toString());
			e.putInt("X", entry.pos().pos().getX());
			e.putInt("Y", entry.pos().pos().getY());
			e.putInt("Z", entry.pos().pos().getZ());
			e.putString("Name", entry.name());
			e.putBoolean("Active", entry.active());
			// Owner and Code are written only when present, so load reads a missing Owner as null
			// and a missing Code as empty.
			if (entry.owner() != null) e.putUUID("Owner", entry.owner());
			e.putBoolean("Public", entry.isPublic());
			if (!entry.code().isEmpty()) e.putString("Code", entry.code());
			// The RPM is stored inside its anchor's entry, and only for positions that hold a
			// stored value.
			if (rpm.containsKey(entry.pos())) e.putInt("Rpm", rpm.get(entry.pos()));
			list.add(e);
		}
		tag.put("Anchors", list);
		return tag;
	}

	public static RiftAnchorSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
		RiftAnchorSavedData data = new RiftAnchorSavedData();
		ListTag list = tag.getList("Anchors", Tag.TAG_COMPOUND);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag e = list.getCompound(i);
			ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION,
					ResourceLocation.parse(e.getString("Dimension")));
			GlobalPos pos = GlobalPos.of(dim, new BlockPos(e.getInt("X"), e.getInt("Y"), e.getInt("Z")));
			UUID owner = e.hasUUID("Owner") ? e.getUUID("Owner") : null;
			boolean isPublic = e.getBoolean("Public"); // absent -> false
			// A missing Code reads back as an empty string, the same value that save leaves
			// unwritten.
			String code = e.getString("Code");
			data.anchors.put(pos, new AnchorEntry(pos, e.getString("Name"), e.getBoolean("Active"), owner, isPublic, code));
			// Rpm is optional, so anchors saved without one fall back to DEFAULT_RPM through
			// getRpm.
			if (e.contains("Rpm")) data.rpm.put(pos, e.getInt("Rpm"));
		}
		return data;
	}
}
