/*
 * Runs on every server player tick. It reads the player's blight and the time of their last feed
 * from the player's persistent data, and stops early on any failed gate. When the interval has
 * passed, it scans a cube of radius r once to build a frontier list. It then drains the blight and
 * turns it into boostStep calls aimed at random frontier blocks. One scan reads (2r+1)³ cells and
 * up to 26 neighbours for each.
 */
package com.syneza.create_riftborne.content.end_stone;

import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.phase_blight.PhaseBlight;
import com.syneza.create_riftborne.index.RiftborneAdvancements;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Spends a player's accrued Phase Blight to boost the end-stone spread around them: the
 * drained blight is turned into boost steps fired from the spread frontier nearby.
 *
 * Gated by the two config booleans (feeding + spread), the feed interval, the dragon state,
 * the player's blight, and the presence of a Nocturnal block plus an advanceable block within
 * the feed radius.
 */
public final class NocturnalFeeding {

    private NocturnalFeeding() {}

    private static final String LAST_FEED_KEY = "create_riftborne:nocturnal_last_feed";
    // Per-feed cap on boost steps so a busy frontier can't stall the server tick: at most
    // MAX_STEPS boosts run in one feeding pass, regardless of the reservoir size.
    private static final int MAX_STEPS = 2000;

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Client-side players fail this check, so all work happens on the server.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!RiftborneConfig.NOCTURNAL_FEED_ENABLED.get()) return;
        if (!RiftborneConfig.END_STONE_SPREAD.get()) return;

        CompoundTag data = player.getPersistentData();
        // A missing key reads as 0, so a player who has never gained blight is skipped.
        float blight = data.getFloat("create_riftborne:phase_blight");
        if (blight <= 0.0F) return; // nothing to feed with yet
        long now = player.level().getGameTime();
        // The interval is converted to ticks at 20 per second, with a floor of 1 tick. For
        // example, 2.5 seconds becomes 50 ticks.
        long intervalTicks = Math.max(1L, Math.round(
                RiftborneConfig.NOCTURNAL_FEED_INTERVAL_SECONDS.get() * 20.0D));
        // A missing last-feed value reads as 0, so the first feed can happen once game time passes
        // the interval.
        if (now - data.getLong(LAST_FEED_KEY) < intervalTicks) return;

        ServerLevel level = (ServerLevel) player.level();
        RandomSource random = level.random;
        if (EndStoneSpread.dragonAlive(level)) return;

        // The scan covers a cube of side 2r+1. For r = 4 that is 729 cells.
        int r = RiftborneConfig.NOCTURNAL_FEED_RADIUS.get();
        BlockPos center = player.blockPosition();

        // One scan of the radius finds whether any Nocturnal block is near and gathers every
        // spread block that can still promote a neighbour.
        boolean nocturnalNear = false;
        List<BlockPos> frontier = new ArrayList<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    cursor.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    int stage = EndStoneSpread.stageOf(level.getBlockState(cursor));
                    if (stage < 1) continue;
                    if (stage == 3) nocturnalNear = true;
                    // The cursor is copied with immutable() because it is overwritten on every
                    // pass.
                    if (EndStoneSpread.hasPoorerNeighbour(level, cursor, stage)) frontier.add(cursor.immutable());
                }

        data.putLong(LAST_FEED_KEY, now); // consume this cadence slot whether or not we feed
        if (!nocturnalNear || frontier.isEmpty()) return;

        // All current blight is offered, and only the amount actually drained is turned into
        // steps.
        float drained = PhaseBlight.drainBlight(player, blight);
        if (drained <= 0.0F) return;
        RiftborneAdvancements.award(player, "feeding_time");

        // spend the drained blight by firing the boost engine from across the frontier
        int steps = Math.min(MAX_STEPS, Math.round(drained * RiftborneConfig.NOCTURNAL_FEED_STEPS_PER_HEARTBAR.get()));
        for (int i = 0; i < steps; i++) {
            EndStoneSpread.boostStep(level, frontier.get(random.nextInt(frontier.size())), random);
        }
        level.sendParticles(ParticleTypes.PORTAL,
                player.getX(), player.getY() + 1.0D, player.getZ(), 12, 0.3D, 0.5D, 0.3D, 0.5D);
        // Passing null as the player sends the sound to everyone nearby, the feeding player
        // included.
        level.playSound(null, center.getX() + 0.5D, center.getY() + 0.5D, center.getZ() + 0.5D,
                SoundEvents.SOUL_ESCAPE, SoundSource.BLOCKS, 0.4F, 0.6F);
    }
}
