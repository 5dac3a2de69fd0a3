/*
 * Server-side block entity logic for the rift engine core: it decides when the plasma orb shows,
 * runs the post-jump cooldown, and moves a temperature toward targets set by a fan aimed at it,
 * and it also holds one copy of each loaded resource. Each server tick hides or shows the orb,
 * then updateFanCooling scans for the strongest fan, turns its speed into cooling or heating
 * percentages, spends the cooldown (faster while cooled) and hands the same fan to updateOverheat.
 * External callers start cooldowns, charges and resource loads, and each mutator marks the block
 * dirty and syncs to clients. Clients only read the synced fields to drive the orb renderer and
 * build the goggle tooltip.
 */
package com.syneza.create_riftborne.content.rift_engine.core;

import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.rift_engine.jump.CrossDimJumps;
import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.syneza.create_riftborne.index.RiftborneParticles;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.fan.AirCurrent;
import com.simibubi.create.content.kinetics.fan.EncasedFanBlockEntity;
import com.simibubi.create.content.kinetics.fan.processing.AllFanProcessingTypes;
import com.simibubi.create.content.kinetics.fan.processing.FanProcessingType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/**
 * The Rift Engine Core. Shows the engine's plasma orb while the engine is assembled,
 * charging a jump or on cooldown; tracks a post-jump cooldown, a temperature driven by
 * fans pointed at it, and (with the interdimensional upgrade) the resources loaded into it.
 */
public class RiftEngineCoreBlockEntity extends KineticBlockEntity {
    /** Ticks the orb lingers after it should no longer be present before it actually hides. */
    private static final int HIDE_DELAY_TICKS = 4;

    /**
     * Kept as a double because coolingRate() removes fractional amounts per tick, for example
     * about 1.33 ticks at 25 percent cooling.
     */
    private double cooldownRemainingTicks = 0;
    /**
     * Game time of the last server update. Zero means the core has not ticked since its cooldown
     * was set or the block was placed, so no missed ticks are charged on the next tick.
     */
    private long lastTick = 0;
    /** Cooling the current fan gives, as a whole-number percent (0–99). Synced to the client for the tooltip. */
    private int coolingPercent = 0;
    /** True when the cooling comes from a cold source; false for an ordinary air fan. Drives the cold/warm tooltip label. */
    private boolean coolingCold = false;
    /** How strongly a hot fan heats the core, as a whole-number percent (0–100). Synced. */
    private int heatingPercent = 0;
    /** Engine temperature in °C. Persisted and synced. */
    private double temperature = 20.0;
    /** The 10 °C step of the last synced {@link #temperature}; limits syncs to one per step crossed. */
    private int lastSyncedTempStep = 2;
    /** Whether the engine plasma orb should be rendered. Synced to the client. */
    private boolean orbPresent = false;
    /** Whether the engine is currently assembled; set externally. */
    private boolean engineAssembled = false;
    /** How long (ticks) the orb has been due to hide — once it reaches HIDE_DELAY_TICKS it actually disappears. */
    private int hiddenTicks = 0;

    /** Game tick the current jump charge ends. 0 = not charging. */
    private long jumpChargeEndGameTime = 0;
    /** Total ticks of the current charge. */
    private int jumpChargeTotalTicks = 0;

    /** Charge remaining / total as received by the client. */
    private int jumpChargeLeftSynced = 0;
    /**
     * These synced copies are only filled from client packets. The server works from the absolute
     * end time instead, so it never has to count the charge down.
     */
    private int jumpChargeTotalSynced = 0;

    /** Client-only visual chaos 0..1; eases toward 1 while on cooldown and back toward 0 afterwards. */
    private float clientChaos = 0f;
    /** Whether the interdimensional upgrade is active. */
    private boolean interdimensional = false;
    /** Resources loaded into this core, at most one per item. */
    private final List<ItemStack> loadedResources = new ArrayList<>();

    /**
     * The block entity type comes from the registry holder.
     */
    public RiftEngineCoreBlockEntity(final BlockPos pos, final BlockState state) {
        super(RiftborneBlockEntities.RIFT_ENGINE_CORE.get(), pos, state);
    }

    /**
     * Deliberately empty: the core adds no behaviours beyond what the superclass sets up.
     */
    @Override
    public void addBehaviours(final List<BlockEntityBehaviour> behaviours) { }

    /**
     * On the client this reflects the last synced value, which can trail the server by the hide
     * grace period.
     */
    public boolean isOrbPresent() { return orbPresent; }

    public boolean isInterdimensional() { return interdimensional; }

    /**
     * Returns early when nothing changes, so repeated calls with the same value cause no save or
     * client sync.
     */
    public void setInterdimensional(final boolean value) {
        if (interdimensional == value) return;
        interdimensional = value;
        setChanged();
        // Only the server pushes an update; a client-side call just changes the local field.
        if (level != null && !level.isClientSide) notifyUpdate();
    }

    /**
     * Returns the live list, not a copy. Changes made through it skip the setChanged and sync
     * calls that the other mutators make.
     */
    public List<ItemStack> getLoadedResources() { return loadedResources; }

    /** True once any resource is loaded. */
    public boolean hasLoadedResources() { return !loadedResources.isEmpty(); }

    /** True when a resource of this item is already loaded. */
    public boolean hasLoaded(final Item item) {
        if (item == null) return false;
        // Matches by item only, ignoring components, so two differently tagged stacks of the same
        // item count as the same resource.
        for (final ItemStack s : loadedResources) if (s.is(item)) return true;
        return false;
    }

    /**
     * Loads one copy of the given resource if the core is interdimensional, the item is
     * an accepted resource, and that item isn't already loaded.
     */
    public void tryLoadResource(final ItemStack stack) {
        if (!interdimensional) return;
        if (!CrossDimJumps.isAcceptedResource(stack)) return;
        if (hasLoaded(stack.getItem())) return;
        // A single-count copy is stored and the given stack is left as it is. Together with the
        // hasLoaded check, this keeps the list to at most one entry per item.
        loadedResources.add(stack.copyWithCount(1));
        setChanged();
        if (level != null && !level.isClientSide) notifyUpdate();
    }

    /** Removes the loaded resource for this item, if any. */
    public void consumeLoaded(final Item item) {
        if (item == null) return;
        for (int i = 0; i < loadedResources.size(); i++) {
            if (loadedResources.get(i).is(item)) {
                // Removes only the first match. Returning right away avoids the index shift that
                // would come from removing inside the loop and then carrying on.
                loadedResources.remove(i);
                setChanged();
                if (level != null && !level.isClientSide) notifyUpdate();
                return;
            }
        }
    }

    /** Empties the core and returns what was loaded. */
    public java.util.List<ItemStack> removeAllLoaded() {
        // When nothing is loaded, an immutable empty list is returned with no save or sync.
        // Otherwise callers get a separate list that later loads don't touch.
        if (loadedResources.isEmpty()) return java.util.List.of();
        final List<ItemStack> out = new ArrayList<>(loadedResources);
        loadedResources.clear();
        setChanged();
        if (level != null && !level.isClientSide) notifyUpdate();
        return out;
    }

    /**
     * Only stores the flag, with no save or sync. The next server tick() reads it and shows or
     * hides the orb, syncing then.
     */
    public void setEngineAssembled(final boolean assembled) {
        this.engineAssembled = assembled;
    }

    /** Starts the jump-charge visual, lasting {@code ticks}. */
    public void startJumpChargeVisual(final int ticks) {
        if (level == null) return;
        this.jumpChargeTotalTicks = ticks;
        // The end is stored as an absolute game time, so the charge needs no per-tick countdown.
        // For example, 100 ticks started at game time 5000 ends at 5100.
        this.jumpChargeEndGameTime = level.getGameTime() + ticks;
        setChanged();
        if (!level.isClientSide) notifyUpdate();
    }

    /** Ends a running charge visual early. */
    public void stopJumpChargeVisual() {
        // Zeroing the total is enough to make isJumpCharging() false whatever the end time holds.
        this.jumpChargeTotalTicks = 0;
        this.jumpChargeEndGameTime = 0;
        setChanged();
        if (level != null && !level.isClientSide) notifyUpdate();
    }

    /** True while a jump charge is running. */
    public boolean isJumpCharging() {
        // Needs a positive total as well as a future end time, so a charge started with 0 or
        // negative ticks never counts as charging.
        return level != null && jumpChargeTotalTicks > 0 && level.getGameTime() < jumpChargeEndGameTime;
    }

    /** Feeds the client orb renderer with speed, cooldown chaos, charge progress and interdimensional state. */
    private void clientOrbTick() {
        // Virtual instances, such as those used for rendering outside the world, never register an
        // orb.
        if (isVirtual()) return;
        if (!orbPresent) {
            // Chaos resets at once so a new orb starts calm, and the registry entry is dropped so
            // the renderer stops drawing it.
            clientChaos = 0f;
            ClientActiveCoreOrbs.remove(worldPosition);
            return;
        }
        // Speed is mapped linearly to 0..1 and saturates at 256 RPM; 128 RPM gives 0.5.
        final float rpmFrac = Mth.clamp(Math.abs(getSpeed()) / 256f, 0f, 1f);
        final float chaosTarget = isOnCooldown() ? 1f : 0f;
        // Exponential easing: each tick closes 8 percent of the gap. From 0 toward 1 it reaches
        // about 0.5 after 8 ticks.
        clientChaos += (chaosTarget - clientChaos) * 0.08f;
        // Snaps tiny leftovers to zero so the easing actually ends instead of shrinking forever.
        if (clientChaos < 0.003f) clientChaos = 0f;
        // The remaining charge counts down locally between packets; each packet resets it.
        if (jumpChargeLeftSynced > 0) jumpChargeLeftSynced--;
        // Progress is the elapsed share of the synced charge: 30 ticks left of 120 gives 0.75. A
        // zero total gives 0 rather than dividing by zero.
        final float chargeFrac = jumpChargeTotalSynced > 0
                ? Mth.clamp(1f - (float) jumpChargeLeftSynced / jumpChargeTotalSynced, 0f, 1f) : 0f;
        ClientActiveCoreOrbs.set(worldPosition, rpmFrac, clientChaos, chargeFrac,
                interdimensional ? 1f : 0f);
    }

    @Override
    public void tick() {
        // When the ship physics layer reports this position as inside a removed plot, the server
        // skips the whole tick, including super.tick(), so no state changes there.
        if (level != null && !level.isClientSide
                && ShipPhysics.isInRemovedPlot(level, worldPosition)) return;
        super.tick();
        if (level == null) return;
        if (level.isClientSide) {
            clientOrbTick();
            return;
        }
        // ---- Orb appears immediately and vanishes after a short grace period ----
        final boolean shouldBePresent = engineAssembled || isOnCooldown() || isJumpCharging();
        if (shouldBePresent) {
            // Resetting the counter means a condition that flickers off for fewer than
            // HIDE_DELAY_TICKS ticks never hides the orb.
            hiddenTicks = 0;
            if (!orbPresent) {
                orbPresent = true;
                setChanged();
                notifyUpdate();
            }
        } else if (orbPresent) {
            hiddenTicks++;
            // With HIDE_DELAY_TICKS at 4, the orb disappears on the fourth consecutive tick
            // without a reason to show. The puff plays only at that moment.
            if (hiddenTicks >= HIDE_DELAY_TICKS) {
                orbPresent = false;
                setChanged();
                notifyUpdate();
                spawnPuff();
            }
        }
        // Fan, cooldown and temperature run every server tick, whether or not the orb is shown.
        updateFanCooling();
    }

    /** The strongest fan blowing at the core: its speed, and whether it blows cold or hot air. */
    private record FanCooling(int rpm, boolean cold, boolean hot) {}

    /**
     * Reads the fan pointed at the core, updates the cooling/heating percentages, runs
     * the cooldown clock (faster with cooling) and then the temperature.
     */
    private void updateFanCooling() {
        // A null fan means no fan blows at the core within range, which sets all three percentages
        // back to 0.
        final FanCooling fan = findCoolingFan();
        int newPercent = 0;
        boolean cold = false;
        int newHeating = 0;
        if (fan != null) {
            final int minRpm = RiftborneConfig.CORE_COOLING_MIN_RPM.get();
            final int fullRpm = RiftborneConfig.CORE_COOLING_FULL_RPM.get();
            // Proportional to speed: nothing at/below min, full at/above full.
            final double rpmFrac = Mth.clamp((double) (fan.rpm() - minRpm) / Math.max(1, fullRpm - minRpm), 0d, 1d);
            if (fan.hot()) {
                // A hot fan heats instead of cooling.
                newHeating = (int) Math.round(rpmFrac * 100d);
            } else if (rpmFrac > 0d) {
                cold = fan.cold();
                final double cap = RiftborneConfig.CORE_COOLING_MAX_REDUCTION.get()
                        * (cold ? 1d : RiftborneConfig.CORE_COOLING_WARM_FACTOR.get());
                // The percent is capped at 99. For example, a max reduction of 0.8 with a warm
                // factor of 0.5 and rpmFrac 0.5 gives 0.8 × 0.5 × 0.5 = 0.2, which is 20 percent.
                newPercent = (int) Math.round(Math.min(0.99d, cap * rpmFrac) * 100d);
            }
        }
        // Compares against the previous values before overwriting them, so a sync is sent only
        // when the tooltip figures actually change.
        final boolean changed = newPercent != coolingPercent
                || cold != coolingCold
                || newHeating != heatingPercent;
        coolingPercent = newPercent;
        coolingCold = cold;
        heatingPercent = newHeating;
        // Particles appear every third game tick, only while cooling, never while heating.
        if (newPercent > 0 && level instanceof ServerLevel sl && level.getGameTime() % 3 == 0) {
            spawnCoolingParticles(sl, cold);
        }

        // Ticks the block entity missed (e.g. while unloaded) still count against the cooldown.
        final long now = level.getGameTime();
        // Example: last ticked at 100 and now at 150 gives 49 missed ticks. Missed ticks are
        // subtracted one for one, without the cooling speed-up.
        final long missedTicks = lastTick > 0 ? Math.max(0, now - lastTick - 1) : 0;
        lastTick = now;

        if (cooldownRemainingTicks > 0) {
            // Each live tick removes coolingRate() ticks, so at 50 percent cooling two cooldown
            // ticks pass per real tick.
            cooldownRemainingTicks -= coolingRate() + missedTicks;
            final boolean justEnded = cooldownRemainingTicks <= 0;
            if (justEnded) {
                // Clamped to exactly zero so isOnCooldown() and getCooldownSecondsLeft() both read
                // as finished.
                cooldownRemainingTicks = 0;
            } else if (newPercent > 0 && level instanceof ServerLevel sl
                    && level.getGameTime() % 45L == 0L) {
                // The frosty sound plays every 45 ticks only while the cooldown is running and a
                // fan is cooling it, not on the tick it ends.
                sl.playSound(null, worldPosition, SoundEvents.POWDER_SNOW_BREAK, SoundSource.BLOCKS,
                        0.35f, 1.3f);
            }
            // During a cooldown the client is also refreshed every fifth tick, so the tooltip's
            // seconds keep counting down between other changes.
            if (changed || justEnded || (level != null && level.getGameTime() % 5 == 0)) {
                setChanged();
                notifyUpdate();
            }
        } else if (changed) {
            setChanged();
            notifyUpdate();
        }
        // Receives the fan already found this tick, so the search runs once per tick for both
        // cooling and temperature.
        updateOverheat(fan);
    }

    /**
     * Looks along each direction for a fan blowing toward the core, up to the configured
     * distance; the fastest wins. Air and powder snow (which makes the air cold) let the
     * flow through; blocks that act as fan processing catalysts let it through only if
     * the fan's air current reaches the core; any other block stops the search.
     */
    private FanCooling findCoolingFan() {
        // Returns null as well when every fan found is stopped, because bestRpm only rises above 0
        // for a moving fan.
        if (level == null) return null;
        int bestRpm = 0;
        boolean bestCold = false;
        boolean bestHot = false;
        // Always looks at least one block out, even if the configured distance is 0 or negative.
        final int maxDist = Math.max(1, RiftborneConfig.CORE_COOLING_MAX_DISTANCE.get());
        for (final Direction dir : Direction.values()) {
            boolean gapPowderSnow = false;
            boolean gapCatalyst = false;
            // k counts blocks outward from the core. The first fan found in a direction ends that
            // direction whether or not it wins.
            for (int k = 1; k <= maxDist; k++) {
                final BlockPos p = worldPosition.relative(dir, k);
                if (level.getBlockEntity(p) instanceof EncasedFanBlockEntity fan
                        && fan.getAirFlowDirection() == dir.getOpposite()) {
                    final FanProcessingType bulk = gapCatalyst
                            ? bulkTypeAtCore(fan, k) : null;
                    final int rpm = (int) Math.abs(fan.getSpeed());
                    // The comparison is strict, so on equal speeds the fan found first in
                    // Direction.values() order keeps the lead.
                    if ((!gapCatalyst || bulk != null) && rpm > bestRpm) {
                        bestRpm = rpm;
                        // Air is cold if powder snow lies in the gap, if a cold block touches the
                        // fan, or if the current is a splashing one.
                        bestCold = gapPowderSnow || isColdAround(p)
                                || bulk == AllFanProcessingTypes.SPLASHING;
                        bestHot = isHotAround(p) || isHotBulk(bulk);
                    }
                    break;
                }
                // Gap blocks are read after the fan check, so the block holding the fan is never
                // treated as a gap.
                final BlockState gap = level.getBlockState(p);
                if (gap.isAir()) continue;
                if (gap.is(Blocks.POWDER_SNOW)) {
                    gapPowderSnow = true;
                    continue;
                }
                // Any block that is neither air, powder snow nor a processing catalyst blocks the
                // air and ends this direction.
                if (FanProcessingType.getAt(level, p) == null) break;
                gapCatalyst = true;
            }
        }
        return bestRpm > 0 ? new FanCooling(bestRpm, bestCold, bestHot) : null;
    }

    /** The processing type of the fan's air current just before the core, or null when the current doesn't reach that far. */
    private static FanProcessingType bulkTypeAtCore(final EncasedFanBlockEntity fan, final int distToCore) {
        final AirCurrent ac = fan.getAirCurrent();
        // The core is distToCore blocks from the fan, so the last cell before it is distToCore − 1
        // away. A fan two blocks out is read one block along its current.
        return ac.maxDistance >= distToCore - 1 ? ac.getTypeAt(distToCore - 1) : null;
    }

    private static boolean isHotBulk(final FanProcessingType type) {
        // These three processing types count as hot air when a catalyst sits between fan and core.
        return type == AllFanProcessingTypes.BLASTING
                || type == AllFanProcessingTypes.SMOKING
                || type == AllFanProcessingTypes.HAUNTING;
    }

    /** Whether any block adjacent to {@code fanPos} is a cold source (ice, snow or water). */
    private boolean isColdAround(final BlockPos fanPos) {
        // All six neighbours of the fan are checked, including the gap side and the core side.
        if (level == null) return false;
        for (final Direction d : Direction.values()) {
            if (isCold(level.getBlockState(fanPos.relative(d)))) return true;
        }
        return false;
    }

    private static boolean isCold(final BlockState state) {
        return state.is(Blocks.ICE)
                || state.is(Blocks.PACKED_ICE)
                || state.is(Blocks.BLUE_ICE)
                || state.is(Blocks.FROSTED_ICE)
                || state.is(Blocks.SNOW_BLOCK)
                || state.is(Blocks.SNOW)
                || state.is(Blocks.POWDER_SNOW)
                || state.getFluidState().is(FluidTags.WATER);
    }

    /** Whether any block adjacent to {@code fanPos} is a hot source (lava, fire, or magma). */
    private boolean isHotAround(final BlockPos fanPos) {
        if (level == null) return false;
        for (final Direction d : Direction.values()) {
            if (isHot(level.getBlockState(fanPos.relative(d)))) return true;
        }
        return false;
    }

    private static boolean isHot(final BlockState state) {
        // Lava is matched both as a block and by fluid tag, so flowing lava also counts.
        return state.is(Blocks.LAVA)
                || state.getFluidState().is(FluidTags.LAVA)
                || state.is(Blocks.FIRE)
                || state.is(Blocks.SOUL_FIRE)
                || state.is(Blocks.MAGMA_BLOCK)
                || state.is(Blocks.LAVA_CAULDRON);
    }

    /** Cooling-air particle tones: white always, blue added for cold air. */
    private static final DustParticleOptions COOL_WHITE =
            new DustParticleOptions(new Vector3f(0.92f, 0.96f, 1.0f), 0.6f);
    private static final DustParticleOptions COOL_BLUE =
            new DustParticleOptions(new Vector3f(0.45f, 0.72f, 1.0f), 0.6f);

    /** Sparse cooling particles around the core while a fan cools it. */
    private void spawnCoolingParticles(final ServerLevel server, final boolean cold) {
        final double x = worldPosition.getX() + 0.5;
        final double y = worldPosition.getY() + 0.5;
        final double z = worldPosition.getZ() + 0.5;
        // One white dust mote spread over ±0.3 blocks, with an extra blue one in cold air.
        server.sendParticles(COOL_WHITE, x, y, z, 1, 0.3, 0.3, 0.3, 0.0);
        if (cold) server.sendParticles(COOL_BLUE, x, y, z, 1, 0.3, 0.3, 0.3, 0.0);
    }

    /** Heat particle tones — orange (hot) and a deeper red (at or above the misfire temperature). */
    private static final DustParticleOptions HEAT_ORANGE =
            new DustParticleOptions(new Vector3f(1.0f, 0.45f, 0.12f), 0.9f);
    private static final DustParticleOptions HEAT_RED =
            new DustParticleOptions(new Vector3f(1.0f, 0.14f, 0.05f), 1.1f);

    /**
     * Length of the tooltip temperature strip in cells.
     */
    private static final int TEMP_BAR_LENGTH = 20;
    /** Index of the base-temperature tick; cooling fills to its left, heating to its right. */
    private static final int TEMP_BASE_INDEX = TEMP_BAR_LENGTH / 3;

    /**
     * Moves the temperature toward a target chosen by the fan: {@code coreTempMax} for a
     * hot fan (scaled by speed), {@code coreTempMin} for a cold fan, {@code coreTempFan}
     * for any other fan, {@code coreTempBase} with no fan. The per-tick step is capped.
     */
    private void updateOverheat(final FanCooling fan) {
        // A hot fan takes priority even if it is also marked cold.
        final boolean heating = fan != null && fan.hot();
        final double target;
        final double rate;
        if (heating) {
            final int minRpm = RiftborneConfig.CORE_COOLING_MIN_RPM.get();
            final int fullRpm = RiftborneConfig.CORE_COOLING_FULL_RPM.get();
            // Uses the same speed mapping as updateFanCooling, so a hot fan at or below the
            // minimum speed gives rate 0 and the temperature holds.
            final double rpmFrac = Mth.clamp(
                    (double) (fan.rpm() - minRpm) / Math.max(1, fullRpm - minRpm), 0.0, 1.0);
            target = RiftborneConfig.CORE_TEMP_MAX.get();
            rate = RiftborneConfig.CORE_HEAT_RATE.get() * rpmFrac;
        } else if (fan != null && fan.cold()) {
            target = RiftborneConfig.CORE_TEMP_MIN.get();
            rate = RiftborneConfig.CORE_COOL_RATE.get();
        } else if (fan != null) {
            target = RiftborneConfig.CORE_TEMP_FAN.get();
            rate = RiftborneConfig.CORE_COOL_RATE.get();
        } else {
            target = RiftborneConfig.CORE_TEMP_BASE.get();
            rate = RiftborneConfig.CORE_COOL_RATE.get();
        }
        // Exponential approach: the step is a fixed share of the remaining gap. At 20 °C heading
        // for 100 °C with rate 0.01 the first step is 0.8 °C, and later steps shrink.
        double delta = rate * (target - temperature);
        // Cap the per-tick step: heating rises slower below the base temperature than above it.
        if (heating) {
            delta = Math.min(delta, temperature < RiftborneConfig.CORE_TEMP_BASE.get()
                    ? RiftborneConfig.CORE_WARM_MAX_RISE.get()
                    : RiftborneConfig.CORE_HEAT_MAX_RISE.get());
        } else {
            // Outside heating only the downward step is capped; a rise toward a warmer target is
            // not limited here.
            delta = Math.max(delta, -RiftborneConfig.CORE_COOL_MAX_DROP.get());
        }
        // The final clamp keeps the temperature between the configured minimum and maximum
        // whatever the step.
        final double newTemp = Mth.clamp(temperature + delta,
                RiftborneConfig.CORE_TEMP_MIN.get(), RiftborneConfig.CORE_TEMP_MAX.get());
        if (newTemp != temperature) {
            temperature = newTemp;
            // Sync only when a 10 °C step is crossed.
            final int step = (int) Math.round(temperature / 10.0);
            if (step != lastSyncedTempStep) {
                lastSyncedTempStep = step;
                setChanged();
                notifyUpdate();
            }
        }

        // Heat particles appear every third tick while a hot fan is running, whatever the
        // temperature.
        if (heating && level instanceof ServerLevel server && level.getGameTime() % 3 == 0) {
            final double x = worldPosition.getX() + 0.5;
            final double y = worldPosition.getY() + 0.5;
            final double z = worldPosition.getZ() + 0.5;
            server.sendParticles(HEAT_ORANGE, x, y, z, 1, 0.3, 0.3, 0.3, 0.0);
            // Red dust and smoke are added once the temperature reaches the misfire point.
            if (temperature >= RiftborneConfig.CORE_TEMP_MISFIRE.get()) {
                server.sendParticles(HEAT_RED, x, y, z, 1, 0.3, 0.35, 0.3, 0.0);
                server.sendParticles(ParticleTypes.SMOKE, x, y + 0.3, z, 1, 0.2, 0.2, 0.2, 0.01);
            }
        }
    }

    /** Engine temperature in °C. */
    public double getTemperature() { return temperature; }

    /** How far {@code tempC} sits between the misfire temperature and the maximum, 0..1. */
    public static double overheatFraction(final double tempC) {
        final double misfire = RiftborneConfig.CORE_TEMP_MISFIRE.get();
        final double max = RiftborneConfig.CORE_TEMP_MAX.get();
        // Example with misfire at 80 °C and maximum at 120 °C: 100 °C gives 20 / 40 = 0.5, and
        // anything at or below 80 °C gives 0. The 1e-6 floor avoids dividing by zero when the two
        // settings are equal.
        return Math.clamp((tempC - misfire) / Math.max(1e-6, max - misfire), 0.0, 1.0);
    }

    /**
     * The jump misfire chance at the current temperature, as a whole percent —
     * 0 below the misfire temperature, climbing to {@code coreMisfireMaxChance} at the maximum.
     */
    public int getMisfireChancePercent() {
        // The configured maximum chance is a fraction, so 0.5 overheat with a maximum of 0.4 gives
        // 0.2 × 100 = 20 percent.
        return (int) Math.round(overheatFraction(temperature)
                * RiftborneConfig.CORE_MISFIRE_MAX_CHANCE.get() * 100.0);
    }

    /** Sets the temperature back to {@code coreTempBase}. */
    public void resetTemperature() {
        final double base = RiftborneConfig.CORE_TEMP_BASE.get();
        if (temperature != base) {
            temperature = base;
            // Re-aligns the sync step with the new value so the next updateOverheat does not send
            // a second, redundant update.
            lastSyncedTempStep = (int) Math.round(temperature / 10.0);
            setChanged();
            if (level != null && !level.isClientSide) notifyUpdate();
        }
    }

    /** Burst of smoke and blue motes when the orb disappears. */
    private void spawnPuff() {
        // Only the server sends particles and sound, so a client-side call does nothing.
        if (!(level instanceof ServerLevel server)) return;
        final double x = worldPosition.getX() + 0.5;
        final double y = worldPosition.getY() + 0.5;
        final double z = worldPosition.getZ() + 0.5;
        // 40 poof particles and 70 blue ones, spread farther and faster, together with a
        // high-pitched extinguish sound.
        server.sendParticles(ParticleTypes.POOF, x, y, z, 40, 0.3, 0.3, 0.3, 0.05);
        server.sendParticles(RiftborneParticles.RIFT_BLUE, x, y, z, 70, 0.45, 0.45, 0.45, 0.25);
        server.playSound(null, worldPosition, SoundEvents.GENERIC_EXTINGUISH_FIRE, SoundSource.BLOCKS, 0.9f, 1.4f);
    }

    /** Starts the post-jump cooldown, in seconds. */
    public void startCooldown(final int seconds) {
        if (level == null) return;
        // Converted at 20 ticks per second, so 30 seconds gives 600 ticks. Any running cooldown is
        // replaced, not extended.
        this.cooldownRemainingTicks = seconds * 20.0;
        // Anchor the clock so ticks before now aren't counted as missed.
        this.lastTick = level.getGameTime();
        setChanged();
        if (!level.isClientSide) {
            notifyUpdate();
        }
    }

    /**
     * On the client this depends on the synced cooldown value, which clientOrbTick uses for the
     * chaos target.
     */
    public boolean isOnCooldown() {
        return cooldownRemainingTicks > 0;
    }

    /** Cooldown ticks consumed per real tick: cooling percent r speeds it up by 1 / (1 - r), with r capped at 0.99. */
    private double coolingRate() {
        // Example: 75 percent cooling gives 1 / 0.25 = 4 ticks per tick. The 0.99 cap keeps the
        // result finite at 100.
        final double r = Math.min(0.99, coolingPercent / 100.0);
        return 1.0 / (1.0 - r);
    }

    /** Whole seconds of cooldown remaining at the current cooling rate (rounded up). */
    public int getCooldownSecondsLeft() {
        if (cooldownRemainingTicks <= 0) return 0;
        // Example: 300 ticks left at 50 percent cooling gives 300 / 2 = 150 real ticks, which is
        // 7.5 s and rounds up to 8.
        return (int) Math.ceil(cooldownRemainingTicks / coolingRate() / 20.0);
    }

    @Override
    public boolean addToGoggleTooltip(final List<Component> tooltip, final boolean isPlayerSneaking) {
        tooltip.add(Component.literal("    ").append(Component.translatable("goggle.create_riftborne.core.header").withStyle(ChatFormatting.WHITE)));
        final Component coreState;
        // Cooldown takes precedence, so a core that is cooling down and still showing its orb
        // reads as cooldown, not stable.
        if (isOnCooldown()) {
            coreState = Component.translatable("goggle.create_riftborne.core.cooldown",
                    Component.literal(String.valueOf(getCooldownSecondsLeft())).withStyle(ChatFormatting.GOLD)).withStyle(ChatFormatting.GRAY);
        } else if (orbPresent) {
            coreState = Component.translatable("goggle.create_riftborne.core.stable").withStyle(ChatFormatting.GREEN);
        } else {
            coreState = Component.translatable("goggle.create_riftborne.core.dormant").withStyle(ChatFormatting.RED);
        }
        tooltip.add(Component.literal("    ").append(Component.translatable("goggle.create_riftborne.core.status", coreState).withStyle(ChatFormatting.GRAY)));

        // Resource lines appear only with the upgrade active, even if the list still holds items.
        if (interdimensional) {
            tooltip.add(Component.literal("    ").append(Component.translatable("goggle.create_riftborne.upgrade",
                    Component.translatable("goggle.create_riftborne.core.interdimensional").withStyle(ChatFormatting.LIGHT_PURPLE))
                    .withStyle(ChatFormatting.GRAY)));
            final Component res;
            if (loadedResources.isEmpty()) {
                res = Component.translatable("goggle.create_riftborne.core.resource.empty").withStyle(ChatFormatting.DARK_GRAY);
            } else {
                final MutableComponent list = Component.empty();
                for (int i = 0; i < loadedResources.size(); i++) {
                    if (i > 0) list.append(Component.literal(", ").withStyle(ChatFormatting.GRAY));
                    // Names are joined with grey commas in load order.
                    list.append(loadedResources.get(i).getHoverName().copy().withStyle(ChatFormatting.WHITE));
                }
                res = list;
            }
            tooltip.add(Component.literal("    ").append(Component.translatable("goggle.create_riftborne.core.resource", res)
                    .withStyle(ChatFormatting.GRAY)));
        }

        // ---- Cooling / heat from a fan ----
        if (coolingPercent > 0) {
            final Component airLabel = Component.translatable(coolingCold
                    ? "goggle.create_riftborne.core.cooling.cold" : "goggle.create_riftborne.core.cooling.warm")
                    .withStyle(coolingCold ? ChatFormatting.AQUA : ChatFormatting.GRAY);
            tooltip.add(Component.literal("    ").append(Component.translatable("goggle.create_riftborne.core.cooling",
                    Component.literal(String.valueOf(coolingPercent)).withStyle(ChatFormatting.AQUA), airLabel)
                    .withStyle(ChatFormatting.GRAY)));
        }

        // Heating shows the hot fan's speed fraction, not the temperature change.
        if (heatingPercent > 0) {
            tooltip.add(Component.literal("    ").append(Component.translatable("goggle.create_riftborne.core.heating",
                    Component.literal(String.valueOf(heatingPercent)).withStyle(ChatFormatting.GOLD))
                    .withStyle(ChatFormatting.GRAY)));
        }

        // ---- Temperature bar, plus the misfire chance once it is above zero ----
        tooltip.add(Component.literal("    ").append(Component.translatable("goggle.create_riftborne.core.overheat",
                buildTempBar()).withStyle(ChatFormatting.GRAY)));
        // The misfire line appears only from 1 percent upward; values under 0.5 percent round to 0
        // and are hidden.
        final int chancePct = getMisfireChancePercent();
        if (chancePct > 0) {
            tooltip.add(Component.literal("    ").append(Component.translatable("goggle.create_riftborne.core.misfire",
                            Component.literal(chancePct + "%").withStyle(ChatFormatting.RED))
                    .withStyle(ChatFormatting.GRAY)));
        }
        return true;
    }

    /**
     * The temperature as a {@value #TEMP_BAR_LENGTH}-cell strip: a white tick at the base
     * temperature, cells to its left lit aqua as the core cools toward {@code coreTempMin},
     * cells to its right lit gold, red and then light purple (past the misfire temperature)
     * as it heats toward {@code coreTempMax}. Unlit cells are dark grey.
     */
    private Component buildTempBar() {
        final double base = RiftborneConfig.CORE_TEMP_BASE.get();
        final double min = RiftborneConfig.CORE_TEMP_MIN.get();
        final double max = RiftborneConfig.CORE_TEMP_MAX.get();
        // The misfire point is measured against the base-to-max range, which is different from
        // overheatFraction. Base 20, max 120 and misfire 80 gives 0.6.
        final double misfireFrac = Math.clamp((RiftborneConfig.CORE_TEMP_MISFIRE.get() - base)
                / Math.max(1e-6, max - base), 0.0, 1.0);
        final int coolCells = TEMP_BASE_INDEX;
        final int heatCells = TEMP_BAR_LENGTH - TEMP_BASE_INDEX - 1;
        // Only one side of the base tick can be lit: when the temperature is below base, heatLit
        // is 0, and when above, coolLit is 0.
        final int coolLit = temperature >= base ? 0
                : (int) Math.round(Math.min(1.0, (base - temperature) / Math.max(1e-6, base - min)) * coolCells);
        final int heatLit = temperature <= base ? 0
                : (int) Math.round(Math.min(1.0, (temperature - base) / Math.max(1e-6, max - base)) * heatCells);
        final MutableComponent bar = Component.empty();
        for (int i = 0; i < TEMP_BAR_LENGTH; i++) {
            final ChatFormatting col;
            if (i == TEMP_BASE_INDEX) {
                col = ChatFormatting.WHITE;
            } else if (i < TEMP_BASE_INDEX) {
                // Cool cells fill from the base tick outward, so with 3 lit, cells 3–5 are aqua
                // and 0–2 are grey.
                col = i >= TEMP_BASE_INDEX - coolLit ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY;
            } else {
                final int heatPos = i - TEMP_BASE_INDEX - 1;
                if (heatPos >= heatLit) {
                    col = ChatFormatting.DARK_GRAY;
                } else {
                    // The colour depends on the cell's position, not the current temperature. With
                    // misfireFrac 0.6, cells from 0.6 up are purple, from 0.33 up are red, and the
                    // rest are gold.
                    final double frac = (double) (heatPos + 1) / heatCells;
                    col = frac >= misfireFrac ? ChatFormatting.LIGHT_PURPLE
                            : frac >= misfireFrac * 0.55 ? ChatFormatting.RED : ChatFormatting.GOLD;
                }
            }
            bar.append(Component.literal("|").withStyle(col));
        }
        return bar;
    }

    @Override
    protected void write(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putDouble("CooldownRemaining", cooldownRemainingTicks);
        tag.putLong("LastTick", lastTick);
        tag.putBoolean("OrbPresent", orbPresent);
        tag.putInt("CoolingPercent", coolingPercent);
        tag.putBoolean("CoolingCold", coolingCold);
        tag.putInt("HeatingPercent", heatingPercent);
        tag.putDouble("Temperature", temperature);
        tag.putBoolean("Interdimensional", interdimensional);
        if (!loadedResources.isEmpty()) {
            final ListTag list = new ListTag();
            for (final ItemStack s : loadedResources) {
                list.add(s.save(registries));
            }
            tag.put("LoadedResources", list);
        }
        // The synced client copies are never written. Clients get the total and the remaining
        // time, recomputed from these two keys.
        tag.putInt("JumpChargeTotal", jumpChargeTotalTicks);
        // Stored relative to the current game time.
        final long left = level == null ? 0L : jumpChargeEndGameTime - level.getGameTime();
        // A finished charge gives a negative value, which clamps to 0. Overly large values are
        // capped to fit an int.
        tag.putInt("JumpChargeLeft", Math.clamp(left, 0, Integer.MAX_VALUE));
    }

    @Override
    protected void read(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        cooldownRemainingTicks = tag.getDouble("CooldownRemaining");
        lastTick = tag.getLong("LastTick");
        orbPresent = tag.getBoolean("OrbPresent");
        coolingPercent = tag.getInt("CoolingPercent");
        coolingCold = tag.getBoolean("CoolingCold");
        heatingPercent = tag.getInt("HeatingPercent");
        temperature = tag.getDouble("Temperature");
        interdimensional = tag.getBoolean("Interdimensional");
        // Cleared before reading so a packet or save without the key leaves no stale resources
        // behind.
        loadedResources.clear();
        if (tag.contains("LoadedResources")) {
            // Only compound entries are read. Stacks that fail to parse or come out empty are
            // dropped.
            final ListTag list = tag.getList("LoadedResources", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                ItemStack.parse(registries, list.getCompound(i)).filter(s -> !s.isEmpty())
                        .ifPresent(loadedResources::add);
            }
        }
        final int total = tag.getInt("JumpChargeTotal");
        final int left = tag.getInt("JumpChargeLeft");
        // Clients keep the relative figures for the orb renderer. The server rebuilds an absolute
        // end time from its own current game time.
        if (clientPacket) {
            jumpChargeTotalSynced = total;
            jumpChargeLeftSynced = left;
        } else if (level != null) {
            jumpChargeTotalTicks = total;
            jumpChargeEndGameTime = level.getGameTime() + left;
        }
    }
}
