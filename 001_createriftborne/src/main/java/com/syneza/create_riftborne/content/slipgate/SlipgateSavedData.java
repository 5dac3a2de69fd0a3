/*
 * Keeps a server-wide index of slipgate endpoints, with a separate map for each gate kind. For
 * each channel it holds one receiver position and a set of sender positions. The index lives in
 * the overworld's data storage, so every dimension reads the same instance through get(server).
 * Each mutator calls setDirty only when the stored contents actually change. save writes each
 * kind's receivers and senders under their own list tags, and load rebuilds the same maps from
 * them. pruneStale is run against a live server and removes any position whose block entity no
 * longer matches its kind.
 */
package com.syneza.create_riftborne.content.slipgate;

import com.syneza.create_riftborne.compat.ShipPhysics;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.createmod.catnip.data.Couple;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-wide index of slipgate receivers and senders, keyed by the channel they use.
 * Each channel maps to at most one receiver and to any number of senders.
 *
 * <p>Item and fluid slipgates keep separate maps. {@link #pruneStale} drops entries whose
 * block entity is gone or of the other kind, or whose plot has been removed.
 */
public class SlipgateSavedData extends SavedData {

    /**
     * The storage id passed to computeIfAbsent; data already saved under another id would not be
     * found.
     */
    private static final String NAME = "create_riftborne_slipgate_receivers";

    /**
     * One receiver per channel per kind: put replaces whatever position the channel held before.
     */
    private final Map<SlipgateKind, Map<SlipgateChannel, GlobalPos>> receivers;
    /**
     * A channel never keeps an empty sender set, because removeSender, pruneStale and load all
     * drop emptied sets. An absent key therefore means no senders.
     */
    private final Map<SlipgateKind, Map<SlipgateChannel, Set<GlobalPos>>> senders;

    /**
     * Both kinds are filled in up front, so receivers.get(kind) and senders.get(kind) never return
     * null in the methods below.
     */
    public SlipgateSavedData() {
        this.receivers = new EnumMap<>(SlipgateKind.class);
        this.senders = new EnumMap<>(SlipgateKind.class);
        for (SlipgateKind kind : SlipgateKind.values()) {
            receivers.put(kind, new HashMap<>());
            senders.put(kind, new HashMap<>());
        }
    }

    private static String receiverKey(SlipgateKind kind) {
        // Any kind other than ITEM is written under the fluid key.
        return kind == SlipgateKind.ITEM ? "ItemReceivers" : "FluidReceivers";
    }

    private static String senderKey(SlipgateKind kind) {
        return kind == SlipgateKind.ITEM ? "ItemSenders" : "FluidSenders";
    }

    /** Stored on the overworld; accessed through a server. */
    public static SlipgateSavedData get(MinecraftServer server) {
        ServerLevel anchor = server.overworld();
        // Returns the instance already held in storage, loads it through load if it was saved
        // before, or otherwise creates an empty one.
        return anchor.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(SlipgateSavedData::new, SlipgateSavedData::load), NAME);
    }

    public GlobalPos get(SlipgateKind kind, SlipgateChannel key) {
        // Null when no receiver is registered on this channel.
        return receivers.get(kind).get(key);
    }

    public void put(SlipgateKind kind, SlipgateChannel key, GlobalPos pos) {
        // prev is null the first time, and pos.equals(null) is false, so a first put always marks
        // dirty while re-putting the same position does not. pos must not be null.
        GlobalPos prev = receivers.get(kind).put(key, pos);
        if (!pos.equals(prev))
            setDirty();
    }

    public void remove(SlipgateKind kind, SlipgateChannel key) {
        // Marks dirty only when a receiver was actually present.
        if (receivers.get(kind).remove(key) != null)
            setDirty();
    }

    public Set<GlobalPos> getSenders(SlipgateKind kind, SlipgateChannel key) {
        // Returns the stored set when present and an immutable empty set otherwise. Callers should
        // only read it, since changes made through it would skip setDirty.
        return senders.get(kind).getOrDefault(key, Set.of());
    }

    public void addSender(SlipgateKind kind, SlipgateChannel key, GlobalPos pos) {
        // HashSet.add returns false for a position already registered, so duplicates do not mark
        // dirty.
        if (senders.get(kind).computeIfAbsent(key, k -> new HashSet<>()).add(pos))
            setDirty();
    }

    public void removeSender(SlipgateKind kind, SlipgateChannel key, GlobalPos pos) {
        Set<GlobalPos> set = senders.get(kind).get(key);
        if (set != null && set.remove(pos)) {
            // Drops the set once it is empty, which keeps the no-empty-sets rule for getSenders
            // and save.
            if (set.isEmpty())
                senders.get(kind).remove(key);
            setDirty();
        }
    }

    /**
     * Drops any receiver or sender entry whose block entity is gone, is of the other gate kind,
     * or was orphaned by a removed plot. Entries in an unloaded dimension or chunk are kept,
     * since nothing there can be checked.
     */
    public void pruneStale(MinecraftServer server) {
        boolean changed = false;
        for (SlipgateKind kind : SlipgateKind.values()) {
            // removeIf on the values view removes the whole channel entry from the receiver map.
            changed |= receivers.get(kind).values().removeIf(pos -> isDead(server, kind, pos));

            // An explicit iterator lets emptied channels be removed while the map is being walked,
            // without a ConcurrentModificationException.
            Iterator<Map.Entry<SlipgateChannel, Set<GlobalPos>>> it = senders.get(kind).entrySet().iterator();
            while (it.hasNext()) {
                Set<GlobalPos> set = it.next().getValue();
                if (set.removeIf(pos -> isDead(server, kind, pos)))
                    changed = true;
                if (set.isEmpty())
                    it.remove();
            }
        }
        if (changed)
            setDirty();
    }

    /**
     * Checks run in order: an unloaded dimension keeps the entry, a removed plot drops it, and an
     * unloaded chunk keeps it. Otherwise the position must hold a SlipgateEndpoint of the same
     * kind.
     */
    private static boolean isDead(MinecraftServer server, SlipgateKind kind, GlobalPos pos) {
        ServerLevel level = server.getLevel(pos.dimension());
        if (level == null)
            return false; // that dimension isn't loaded, so it proves nothing
        // This check comes before the chunk check, so entries in a removed plot are dropped even
        // when their chunk is not loaded.
        if (ShipPhysics.isInRemovedPlot(level, pos.pos()))
            return true;
        if (!level.hasChunkAt(pos.pos()))
            return false; // an unloaded chunk proves nothing either
        // Only reached for a loaded chunk. A block entity of the other kind at the same spot
        // counts as dead for this kind.
        return !(level.getBlockEntity(pos.pos()) instanceof SlipgateEndpoint be) || be.slipgateKind() != kind;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        for (SlipgateKind kind : SlipgateKind.values()) {
            ListTag list = new ListTag();
            receivers.get(kind).forEach((key, pos) -> {
                CompoundTag entry = new CompoundTag();
                putKey(entry, key, registries);
                entry.put("At", writeGlobalPos(pos));
                list.add(entry);
            });
            tag.put(receiverKey(kind), list);

            ListTag senderList = new ListTag();
            senders.get(kind).forEach((key, set) -> {
                // Empty sets are skipped so they never reach the save.
                if (set.isEmpty())
                    return;
                CompoundTag entry = new CompoundTag();
                putKey(entry, key, registries);
                ListTag positions = new ListTag();
                set.forEach(pos -> positions.add(writeGlobalPos(pos)));
                entry.put("At", positions);
                senderList.add(entry);
            });
            tag.put(senderKey(kind), senderList);
        }
        return tag;
    }

    public static SlipgateSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        SlipgateSavedData data = new SlipgateSavedData();
        for (SlipgateKind kind : SlipgateKind.values()) {
            // getList returns an empty list when the key is missing or holds another tag type, so
            // a save without these keys loads as an empty index.
            for (Tag t : tag.getList(receiverKey(kind), net.minecraft.nbt.Tag.TAG_COMPOUND)) {
                CompoundTag entry = (CompoundTag) t;
                data.receivers.get(kind).put(readKey(entry, registries), readGlobalPos(entry.getCompound("At")));
            }
            for (Tag t : tag.getList(senderKey(kind), net.minecraft.nbt.Tag.TAG_COMPOUND)) {
                CompoundTag entry = (CompoundTag) t;
                Set<GlobalPos> set = new HashSet<>();
                for (Tag p : entry.getList("At", net.minecraft.nbt.Tag.TAG_COMPOUND))
                    set.add(readGlobalPos((CompoundTag) p));
                // A sender entry with no readable positions is not kept, which preserves the
                // no-empty-sets rule.
                if (!set.isEmpty())
                    data.senders.get(kind).put(readKey(entry, registries), set);
            }
        }
        return data;
    }

    private static CompoundTag writeGlobalPos(GlobalPos pos) {
        CompoundTag tag = new CompoundTag();
        // The dimension is stored as its resource location string and the block position as
        // BlockPos's packed long. readGlobalPos reverses both.
        tag.putString("Dim", pos.dimension().location().toString());
        tag.putLong("Pos", pos.pos().asLong());
        return tag;
    }

    private static GlobalPos readGlobalPos(CompoundTag tag) {
        ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(tag.getString("Dim")));
        return GlobalPos.of(dim, BlockPos.of(tag.getLong("Pos")));
    }

    private static void putKey(CompoundTag entry, SlipgateChannel key, HolderLookup.Provider registries) {
        // Each half of the channel's frequency is stored as its item stack under A and B;
        // saveOptional also writes an empty stack.
        entry.put("A", key.frequency().getFirst().getStack().saveOptional(registries));
        entry.put("B", key.frequency().getSecond().getStack().saveOptional(registries));
        // The owner is written only when present, so readKey gives back null for channels that had
        // none.
        if (key.owner() != null)
            entry.putUUID("Owner", key.owner());
    }

    private static SlipgateChannel readKey(CompoundTag entry, HolderLookup.Provider registries) {
        RedstoneLinkNetworkHandler.Frequency a = RedstoneLinkNetworkHandler.Frequency.of(
                ItemStack.parseOptional(registries, entry.getCompound("A")));
        RedstoneLinkNetworkHandler.Frequency b = RedstoneLinkNetworkHandler.Frequency.of(
                ItemStack.parseOptional(registries, entry.getCompound("B")));
        UUID owner = entry.hasUUID("Owner") ? entry.getUUID("Owner") : null;
        return new SlipgateChannel(owner, Couple.create(a, b));
    }
}
