/*
 * Static front for SlipgateSavedData, which maps a kind and channel to one receiver position and a
 * set of sender positions across dimensions. Every method returns early (with nothing, false, null
 * or an empty set) when the channel is null or both its frequencies are empty, or when the level
 * is not a server level. Client calls therefore never touch saved data. Positions are stored as
 * GlobalPos of immutable copies, so a mutable position passed in cannot change a stored key later.
 */
package com.syneza.create_riftborne.content.slipgate;

import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import java.util.Set;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class SlipgateNetworkHandler {

    /**
     * Both halves are EMPTY; a key equal to this counts as having no frequency set.
     */
    private static final Couple<RedstoneLinkNetworkHandler.Frequency> NONE = Couple.create(
        RedstoneLinkNetworkHandler.Frequency.EMPTY, RedstoneLinkNetworkHandler.Frequency.EMPTY);

    private SlipgateNetworkHandler() {
    }

    public static boolean isUnset(Couple<RedstoneLinkNetworkHandler.Frequency> key) {
        return NONE.equals(key);
    }

    public static boolean isUnset(SlipgateChannel key) {
        return key == null || isUnset(key.frequency());
    }

    /**
     * Claims the receiver slot. Returns false when another position holds it and still passes
     * isLiveReceiver. Returns true when the slot was free, stale, or already held by this
     * position.
     */
    public static boolean registerReceiver(Level level, SlipgateKind kind, SlipgateChannel key, BlockPos pos) {
        if (isUnset(key) || !(level instanceof ServerLevel server))
            return false;

        SlipgateSavedData data = SlipgateSavedData.get(server.getServer());
        GlobalPos here = GlobalPos.of(server.dimension(), pos.immutable());
        GlobalPos current = data.get(kind, key);
        if (current != null && !current.equals(here) && isLiveReceiver(server, kind, current, key))
            return false;
        data.put(kind, key, here);
        return true;
    }

    /**
     * Takes the slot only when there is no entry at all, without checking whether a listed
     * receiver is still live.
     */
    public static void registerReceiverIfFree(Level level, SlipgateKind kind, SlipgateChannel key, BlockPos pos) {
        if (isUnset(key) || !(level instanceof ServerLevel server))
            return;

        SlipgateSavedData data = SlipgateSavedData.get(server.getServer());
        if (data.get(kind, key) == null)
            data.put(kind, key, GlobalPos.of(server.dimension(), pos.immutable()));
    }

    public static void unregister(Level level, SlipgateKind kind, SlipgateChannel key, BlockPos pos) {
        if (isUnset(key) || !(level instanceof ServerLevel server))
            return;

        SlipgateSavedData data = SlipgateSavedData.get(server.getServer());
        // Removes the entry only when the stored receiver is this exact position, so a gate that
        // lost the slot cannot clear the current holder.
        if (GlobalPos.of(server.dimension(), pos.immutable()).equals(data.get(kind, key)))
            data.remove(kind, key);
    }

    public static void unregisterAt(Level level, SlipgateKind kind, SlipgateChannel key, GlobalPos pos) {
        if (isUnset(key) || !(level instanceof ServerLevel server))
            return;

        SlipgateSavedData data = SlipgateSavedData.get(server.getServer());
        // Same exact-match rule as unregister, for a caller that already has a GlobalPos, possibly
        // in another dimension.
        if (pos.equals(data.get(kind, key)))
            data.remove(kind, key);
    }

    public static GlobalPos getReceiver(Level level, SlipgateKind kind, SlipgateChannel key) {
        if (isUnset(key) || !(level instanceof ServerLevel server))
            return null;
        return SlipgateSavedData.get(server.getServer()).get(kind, key);
    }

    public static void registerSender(Level level, SlipgateKind kind, SlipgateChannel key, BlockPos pos) {
        if (isUnset(key) || !(level instanceof ServerLevel server))
            return;
        SlipgateSavedData.get(server.getServer())
            .addSender(kind, key, GlobalPos.of(server.dimension(), pos.immutable()));
    }

    public static void unregisterSender(Level level, SlipgateKind kind, SlipgateChannel key, BlockPos pos) {
        if (isUnset(key) || !(level instanceof ServerLevel server))
            return;
        SlipgateSavedData.get(server.getServer())
            .removeSender(kind, key, GlobalPos.of(server.dimension(), pos.immutable()));
    }

    public static void unregisterSenderAt(Level level, SlipgateKind kind, SlipgateChannel key, GlobalPos pos) {
        if (isUnset(key) || !(level instanceof ServerLevel server))
            return;
        SlipgateSavedData.get(server.getServer()).removeSender(kind, key, pos);
    }

    public static Set<GlobalPos> getSenders(Level level, SlipgateKind kind, SlipgateChannel key) {
        if (isUnset(key) || !(level instanceof ServerLevel server))
            return Set.of();
        return SlipgateSavedData.get(server.getServer()).getSenders(kind, key);
    }

    /**
     * Gives null when the position's dimension is not loaded.
     */
    public static ServerLevel levelOf(ServerLevel any, GlobalPos pos) {
        return any.getServer().getLevel(pos.dimension());
    }

    /**
     * A missing dimension counts as dead, so the slot can be taken over. An unloaded chunk counts
     * as live because it cannot be checked. In a loaded chunk, the block entity has to be an
     * endpoint of the same kind that is an active receiver on an equal channel.
     */
    private static boolean isLiveReceiver(ServerLevel from, SlipgateKind kind, GlobalPos pos, SlipgateChannel key) {
        ServerLevel level = levelOf(from, pos);
        if (level == null)
            return false;
        if (!level.isLoaded(pos.pos()))
            return true;
        BlockEntity be = level.getBlockEntity(pos.pos());
        return be instanceof SlipgateEndpoint ep
            && ep.slipgateKind() == kind
            && ep.isActiveReceiver()
            && ep.channelKey().equals(key);
    }
}
