/*
 * Static handler for the end of each player tick. Spectators are skipped entirely. The
 * full-inventory advancement check runs every 20 ticks, even in creative, and creative players
 * then return before any jitter. Phase blight is only read from the player's persistent data here,
 * never written. Each tick makes at most one random roll and attempts at most one horizontal
 * teleport.
 */
package com.syneza.create_riftborne.content.noctite;

import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.index.RiftborneAdvancements;
import com.syneza.create_riftborne.index.RiftborneItems;
import com.syneza.create_riftborne.index.RiftborneParticles;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server-side, per-player phase jitter driven by the player's phase blight, plus
 * the advancement triggers for an inventory full of Unstable Noctite and for
 * being teleported out of phase.
 *
 * <p>Below {@code jitter_at} there is no teleport. Above it,
 * {@code k = (phase_blight - jitter_at) / (1 - jitter_at)} measures how deep the
 * player is in the danger zone. The teleport roll is
 * {@code unstable_max_teleport_chance * k}, and the jitter reach grows with
 * {@code k} between {@code unstable_jitter_distance_at_comfort} and
 * {@code unstable_max_jitter_distance}, floored by
 * {@code unstable_min_jitter_distance}. A teleport is skipped if the target spot
 * collides with anything.
 */
public final class UnstableIngotJitter {

    /**
     * Not instantiable; all members are static.
     */
    private UnstableIngotJitter() {}

    /** Runs every player tick on the server. */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.isSpectator()) return;

        // Every 20 ticks by the player's own tick count, and it runs before the creative check.
        if (player.tickCount % 20 == 0 && isInventoryFullOfUnstable(player)) {
            RiftborneAdvancements.onUnstableInventoryFull(player);
        }

        if (player.isCreative()) return;

        // getFloat returns 0 for a missing key, so a player without blight never jitters.
        float blight = player.getPersistentData().getFloat("create_riftborne:phase_blight");
        float jitterAt = RiftborneConfig.PHASE_BLIGHT_JITTER_AT.get().floatValue();
        // A threshold of 1 or more would give a zero or negative denominator for k, so it disables
        // jitter instead.
        if (blight <= jitterAt || jitterAt >= 1.0F) return;

        // k = how far past the threshold the player is, normalised to [0..1].
        // Teleport chance is the configured cap when blight = 1, zero at the
        // threshold.
        float k = (blight - jitterAt) / (1.0F - jitterAt);
        double chance = (double) RiftborneConfig.UNSTABLE_MAX_TELEPORT_CHANCE.get() * k;
        RandomSource rng = player.getRandom();
        // With a threshold of 0.5 and a blight of 0.75, k is 0.5, so a cap of 0.02 gives a
        // teleport chance of 0.01 on each tick.
        if (rng.nextDouble() >= chance) return;

        double minDist = RiftborneConfig.UNSTABLE_MIN_JITTER_DISTANCE.get();
        // With k = 0.5, a comfort distance of 2 and a maximum of 6, the reach is 4; the max keeps
        // it from falling below the minimum distance.
        double jitterReach = Math.max(minDist, Mth.lerp(k,
                (double) RiftborneConfig.UNSTABLE_JITTER_DISTANCE_AT_COMFORT.get(),
                (double) RiftborneConfig.UNSTABLE_MAX_JITTER_DISTANCE.get()));
        double angle = rng.nextDouble() * 2.0D * Math.PI;
        // Distance is uniform between the minimum and the reach, so it is exactly the minimum when
        // the two are equal.
        double dist  = minDist + rng.nextDouble() * (jitterReach - minDist);
        double dx    = Math.cos(angle) * dist;
        double dz    = Math.sin(angle) * dist;

        ServerLevel level = (ServerLevel) player.level();
        // The shift is horizontal only, so the box is tested at the player's current height.
        AABB shifted = player.getBoundingBox().move(dx, 0.0, dz);
        // There is no retry, so the roll for this tick is spent.
        if (!level.noCollision(player, shifted)) return; // wall wins

        Vec3 p = player.position();
        player.connection.teleport(p.x + dx, p.y, p.z + dz,
                player.getYRot(), player.getXRot());
        // Clears fall distance built up before the jump so it does not carry over to the new spot.
        player.resetFallDistance();
        // p was captured before the teleport, so the effects play where the player left.
        spawnJitterFx(level, p);
        RiftborneAdvancements.award(player, "out_of_phase");
    }

    /** Rift-portal puff and chorus-fruit teleport sound at the departure point. */
    private static void spawnJitterFx(ServerLevel level, Vec3 worldPos) {
        level.sendParticles(RiftborneParticles.RIFT_PORTAL.get(),
                worldPos.x, worldPos.y + 1.0D, worldPos.z,
                6, 0.2, 0.4, 0.2, 0.02);
        level.playSound(null, worldPos.x, worldPos.y, worldPos.z,
                SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 0.12F, 1.7F);
    }

    public static int countUnstableIngots(ServerPlayer player) {
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        int count = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            // Sums counts across every container slot, not just the main inventory.
            if (s.is(RiftborneItems.UNSTABLE_NOCTITE_INGOT.get())) count += s.getCount();
        }
        return count;
    }

    private static boolean isInventoryFullOfUnstable(ServerPlayer player) {
        // Only the main item list is checked; empty stacks fail the test, so every one of those
        // slots must hold the ingot, while armor and offhand are ignored.
        for (ItemStack s : player.getInventory().items) {
            if (!s.is(RiftborneItems.UNSTABLE_NOCTITE_INGOT.get())) return false;
        }
        return true;
    }
}
