/*
 * Updates each survival-mode player's Phase Blight value (0 to 1) once per server tick and stores
 * it in the player's persistent NBT. Each tick picks one path: a rise while the tether-fly
 * timestamp is fresh, otherwise a rise from carried unstable ingots, otherwise a passive decay. It
 * then applies nausea and slowness, saves the value, and syncs it to the client only when it
 * changed enough. While blight is high it also sends a warp strength on every third tick.
 * reduceBlight and drainBlight lower the value from outside the tick and send it straight away.
 */
package com.syneza.create_riftborne.content.phase_blight;

import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.noctite.UnstableIngotJitter;
import com.syneza.create_riftborne.index.RiftborneEnchantments;
import com.syneza.create_riftborne.network.PhaseBlightPayload;
import com.syneza.create_riftborne.network.PhaseBlightWarpPayload;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Authoritative Phase Blight per-player state.
 *
 * <p>Stored in {@code ServerPlayer.getPersistentData()} under {@link #BLIGHT_KEY}.
 *
 * <ul>
 *   <li>Ticked every server tick</li>
 *   <li>Rises while a tether is actively moving the player,
 *       OR (when not flying) while unstable ingots sit in the inventory</li>
 *   <li>Decays passively (60 s to full clear) when neither source is active</li>
 *   <li>Combat effects scale with level: nausea above 70 %, slowness above 80 %</li>
 * </ul>
 *
 * <p>Only sends a sync packet when the value moves by at least 1 % or when it
 * reaches 0 / 1.
 */
public final class PhaseBlight {
    public static final String BLIGHT_KEY = "create_riftborne:phase_blight";
    /**
     * This class only reads this key: a tick counts as flying when the stored game time is at most
     * one tick old.
     */
    public static final String FLY_TICK_KEY = "create_riftborne:tether_fly_tick";
    /** Last value actually pushed to the client, to detect meaningful changes. */
    private static final String SYNCED_KEY = "create_riftborne:phase_blight_synced";

    /** Fractional blight per tick while the player rides a tether. (0→1 in 120 s) */
    private static final float RISE_PER_TICK = 0.00041666668f;

    /**
     * Fractional blight per tick while nothing rises blight. (1 → 0 in 60 s)
     */
    private static final float DECAY_PER_TICK = 1f / (20f * 60f);

    /**
     * Both thresholds are compared with a strict greater-than, so a value of exactly 0.7 does not
     * yet cause nausea.
     */
    private static final float NAUSEA_AT = 0.7f;
    private static final float HEAVY_AT  = 0.8f;

    /** Minimum change before we send a sync packet to the client. */
    private static final float SYNC_EPSILON = 0.01f;

    /** Blight level above which the reality-warp shader starts ramping in. */
    private static final float WARP_START = 0.30f;

    private PhaseBlight() {}

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CompoundTag data = player.getPersistentData();

        if (player.isCreative() || player.isSpectator()) {
            // Checking both keys first means the zero packet goes out once, on the first creative
            // or spectator tick, rather than every tick.
            if (data.getFloat(BLIGHT_KEY) != 0f || data.getFloat(SYNCED_KEY) != 0f) {
                data.putFloat(BLIGHT_KEY, 0f);
                data.putFloat(SYNCED_KEY, 0f);
                PacketDistributor.sendToPlayer(player, new PhaseBlightPayload(0f));
            }
            return;
        }

        // Phase Stability halves how fast blight builds.
        float toleranceFactor = RiftborneEnchantments.hasPhaseStability((ServerLevel) player.level(), player) ? 0.5f : 1f;

        // A missing key reads as 0, so a new player starts with no blight.
        float prev = data.getFloat(BLIGHT_KEY);
        long now = player.level().getGameTime();
        // The one-tick window keeps flying true whether the stored timestamp came from this tick
        // or the one before.
        boolean flying = data.contains(FLY_TICK_KEY)
                && now - data.getLong(FLY_TICK_KEY) <= 1L;

        // Flying always takes priority.  Unstable ingots only advance blight
        // when the player is not flying.
        float rise = RISE_PER_TICK * toleranceFactor;
        boolean ingotBlight = RiftborneConfig.UNSTABLE_INGOT_BLIGHT.get();
        // The inventory is scanned only when that count can matter: not while flying, and only
        // with the config option enabled.
        int unstableCount = (!flying && ingotBlight)
                ? UnstableIngotJitter.countUnstableIngots(player) : 0;

        float blight;
        if (flying) {
            blight = Math.min(1f, prev + rise);
        } else if (unstableCount > 0) {
            // Rise at the configured comfort rate, scaled by how many ingots
            // are held relative to the comfort amount.
            float riseAtComfort = 1f / (RiftborneConfig.UNSTABLE_BLIGHT_SECONDS_AT_COMFORT.get() * 20f);
            // Example: with 60 seconds at comfort, a comfort amount of 16 and 32 ingots, the rise
            // is 1/1200 × 2 = 1/600 per tick, so blight fills in 30 s, or in 60 s with Phase
            // Stability.
            float contrib = riseAtComfort
                    * ((float) unstableCount / RiftborneConfig.UNSTABLE_COMFORT_AMOUNT.get())
                    * toleranceFactor;
            blight = Math.min(1f, prev + contrib);
        } else {
            // Decay ignores toleranceFactor: it is always 1/1200 per tick, with a floor of 0.
            blight = Math.max(0f, prev - DECAY_PER_TICK);
        }

        // ── Combat penalties ──
        // Push a fresh 5-second instance whenever the threshold is active
        // and the current one is about to run out.
        if (blight > NAUSEA_AT) {
            refresh(player, MobEffects.CONFUSION, 0);
        }
        if (blight > HEAVY_AT) {
            refresh(player, MobEffects.MOVEMENT_SLOWDOWN, 0);
        }

        // ── Persist and conditionally sync ──
        data.putFloat(BLIGHT_KEY, blight);

        float lastSynced = data.getFloat(SYNCED_KEY);
        // Example: last sync 0.50 and blight 0.505 sends nothing, while 0.51 sends. The end-point
        // checks ensure the client still reaches exactly 0 or 1 when the final step is smaller
        // than SYNC_EPSILON.
        if (Math.abs(blight - lastSynced) >= SYNC_EPSILON
                || (blight == 0f && lastSynced != 0f)
                || (blight >= 1f && lastSynced < 1f)) {
            data.putFloat(SYNCED_KEY, blight);
            PacketDistributor.sendToPlayer(player, new PhaseBlightPayload(blight));
        }

        // ── Reality-warp shader, strength scales with blight above WARP_START ──
        //    Sent periodically (not every tick) — the client lerps between sends.
        if (blight > WARP_START && now % 3 == 0) {
            // Rescales 0.3–1.0 to 0–1: blight 0.65 gives (0.35 / 0.7) = 0.5, and full blight gives
            // 1.
            float intensity = Math.min(1f, (blight - WARP_START) / (1f - WARP_START));
            PacketDistributor.sendToPlayer(player, new PhaseBlightWarpPayload(intensity, false));
        }
    }

    /**
     * Reduces blight by the given number of hearts, measured against the
     * player's total heart count, and syncs the new value to the client.
     */
    public static void reduceBlight(ServerPlayer player, float hearts) {
        CompoundTag data = player.getPersistentData();
        float blight = data.getFloat(BLIGHT_KEY);
        if (blight <= 0f) return;
        // total blight pool in hearts = maxHealth/2 — what 1.0 blight corresponds to.
        float totalHearts = Math.max(1f, player.getMaxHealth() / 2f);
        float newBlight = Math.max(0f, blight - hearts / totalHearts);
        data.putFloat(BLIGHT_KEY, newBlight);
        // Recording the sent value here keeps the next tick's epsilon check from sending the same
        // value again.
        data.putFloat(SYNCED_KEY, newBlight);
        PacketDistributor.sendToPlayer(player, new PhaseBlightPayload(newBlight));
    }

    /**
     * Removes up to {@code amount} of the player's blight. Returns the
     * fraction actually consumed.
     */
    public static float drainBlight(ServerPlayer player, float amount) {
        CompoundTag data = player.getPersistentData();
        float blight = data.getFloat(BLIGHT_KEY);
        if (blight <= 0f || amount <= 0f) return 0f;
        // Example: with blight 0.3 and amount 0.5, 0.3 is drained and returned, and blight ends at
        // 0.
        float drained = Math.min(blight, amount);
        float newBlight = blight - drained;
        data.putFloat(BLIGHT_KEY, newBlight);
        data.putFloat(SYNCED_KEY, newBlight);
        PacketDistributor.sendToPlayer(player, new PhaseBlightPayload(newBlight));
        return drained;
    }

    /** Applies a fresh 5-second instance when the effect is missing or below 2 seconds left. */
    private static void refresh(ServerPlayer player, Holder<MobEffect> effect, int amplifier) {
        var current = player.getEffect(effect);
        // 40 ticks is 2 s and 100 ticks is 5 s. The flags make the instance ambient, hide its
        // particles and keep its HUD icon.
        if (current == null || current.getDuration() < 40) {
            player.addEffect(new MobEffectInstance(effect, 100, amplifier, true, false, true));
        }
    }
}
