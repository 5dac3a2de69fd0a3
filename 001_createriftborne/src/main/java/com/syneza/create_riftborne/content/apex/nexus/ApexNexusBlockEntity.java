/*
 * Runs the core block of a multiblock that charges once its surrounding base is complete and
 * enough max-level Apex Bases within range are claimed for it. serverTick and clientTick run once
 * per tick on their own side, and both call refresh first so every later step sees the current
 * convergence. Once fully charged, the server side lends a boost factor to nearby machines, pulls
 * in and consumes items, ship blocks and mobs to build Genesis mass, drains enthralled mobs into
 * Ascension, heals channelling players and kills exposed players who touch the ball's cube. The
 * client side animates the wings, the cables and the ball from the same fields, which reach it
 * through getUpdateTag. Charge, mass, Ascension, the last meal and the overclock end are saved;
 * the wings, the gateway, the heal maps and the ropes are rebuilt at runtime.
 */
package com.syneza.create_riftborne.content.apex.nexus;

import com.syneza.create_riftborne.compat.NexusBoost;
import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.apex.ApexBaseBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.LitCasings;
import com.syneza.create_riftborne.content.rift_engine.NoctiteCasingBlock;
import com.syneza.create_riftborne.content.tether_winch.VerletRope;
import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.syneza.create_riftborne.index.RiftborneItems;
import com.syneza.create_riftborne.index.RiftborneParticles;
import com.syneza.create_riftborne.index.RiftborneRecipes;
import com.syneza.create_riftborne.multiblock.SchematicMultiblock;
import com.syneza.create_riftborne.network.HealChannelPayload;
import com.syneza.create_riftborne.util.ParticleSpray;
import com.syneza.create_riftborne.util.PhysicsMass;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.kinetics.crusher.CrushingWheelBlockEntity;
import com.simibubi.create.content.kinetics.millstone.MillstoneBlockEntity;
import com.simibubi.create.content.kinetics.mixer.MechanicalMixerBlockEntity;
import com.simibubi.create.content.kinetics.press.MechanicalPressBlockEntity;
import com.simibubi.create.content.kinetics.saw.SawBlockEntity;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * The centre of the Apex multiblock. Converged with enough max-level Apex Bases it
 * charges up, boosts the machines around it, eats items, ship blocks and mobs into
 * Genesis mass and drains enthralled mobs into Ascension.
 */
public class ApexNexusBlockEntity extends BlockEntity implements IHaveGoggleInformation {

    /**
     * Ticks between refresh passes, and also between the client's boosted-machine scans in
     * emitBoostParticles.
     */
    private static final int REFRESH_INTERVAL  = 20;
    /**
     * Half-extent of the cube searched for Apex Bases, which is 33 blocks on a side and 35,937
     * positions per scan. It is also the spherical radius used when looking for boosted machines.
     */
    private static final int LINK_RANGE        = 16;

    // Max-level Apex Bases needed for convergence (also the cap on linked units).
    public static final int NEEDED_UNITS  = 2;

    /**
     * Charge gained or lost per tick: 1 / 0.005 = 200 ticks to go from empty to full, and the same
     * to drain.
     */
    private static final float CHARGE_RATE = 0.005f;

    // Height of the ball above the core.
    public static final double BALL_HEIGHT = 4.0;
    // Half-extent of the ball's collision cube, scaled by charge, mass and churn in
    // killTouchingPlayers, with its centre at CUBE_HEIGHT above the core.
    private static final double CUBE_HALF     = 1.3125;
    /**
     * Resolves to 3.6 blocks above the core's centre, 0.4 lower than the ball itself.
     */
    private static final double CUBE_HEIGHT   = BALL_HEIGHT - 0.4;
    // How far the cube sinks as the gateway opens (see killTouchingPlayers).
    private static final double CUBE_SINK     = 1.75;
    // Apex feed: items within this many blocks accelerate toward the ball...
    private static final double PULL_RANGE    = 6.0;
    // ...and the nearest within this distance gets consumed.
    public static final double CONSUME_DIST = 1.6;
    // Marker on items popped out of the ball: they are never pulled back in.
    private static final String NEXUS_OUTPUT_TAG = "create_riftborne:nexus_output";
    /**
     * This is written as the item's whole velocity each tick rather than added to it, so pulled
     * items move in a straight line at this speed.
     */
    public static final double PULL_SPEED     = 0.35;
    // At most one consume per this many ticks.
    private static final int EAT_INTERVAL     = 5;
    // How long a just-eaten item keeps boiling the core (~0.9s).
    private static final int CHURN_DECAY_TICKS = 18;
    // Churn for a birth or conversion.
    public static final float BIRTH_CHURN      = 3.3f;
    // Mass scale of the churn curve — see churnIntensity.
    private static final float CHURN_MASS_REF = 85.0f;
    // An item stack that isn't blocks or containers still weighs a token amount.
    private static final float NON_BLOCK_MASS = 0.05f;

    /**
     * Also sets the per-ship scan reach in eatShipBlocks: ceil(2.0) + 1 = 3, so each ship is
     * probed over 7×7×7 local cells.
     */
    private static final double SHIP_EAT_RADIUS = 2.0;
    // Mobs whose centre comes this close to the ball are swallowed (see eatMobs).
    public static final double MOB_EAT_RADIUS  = 2.0;

    /**
     * tickAscension returns unless game time is a multiple of this. The drain formula multiplies
     * by it so the per-second rate does not depend on the cadence.
     */
    private static final int ASCENSION_SCAN_INTERVAL    = 10;
    // Horizontal radius around the core in which enthralled mobs are drained.
    private static final double ASCENSION_HARVEST_RADIUS = 6.5;
    /**
     * Speed of the soul particles: the mob-to-ball vector is rescaled to this length.
     */
    private static final double SOUL_FLY_SPEED           = 0.2;
    private static final int ASCENSION_DRONE_INTERVAL   = 20;
    // Ticks for the gateway to fully open or close.
    private static final int GATEWAY_ANIM_TICKS         = 120;

    // Apex Booster overclock: each Primordial Heavy Core consumed buys this many ticks
    // (30s) of overclocked boosting, stacking and capped at 4 cores' worth (120s).
    private static final int OVERCLOCK_TICKS_PER_CORE   = 600;
    /**
     * 2400 ticks: at most this many overclocked ticks can lie ahead of the current tick, however
     * many cores are fed.
     */
    private static final int OVERCLOCK_MAX_TICKS        = OVERCLOCK_TICKS_PER_CORE * 4;
    // Churn bump on each core eaten.
    public static final float OVERCLOCK_CHURN           = 2.0f;
    // Hot-molten ember streaks shed from overclocked machines.
    private static final DustParticleOptions OVERCLOCK_EMBER = new DustParticleOptions(
        new Vector3f(0.68f, 0.33f, 0.12f), 1.2f);

    // Openness per tick the wings move toward their target.
    private static final float WING_OPEN_STEP = 0.08f;

    /**
     * Recomputed on every refresh pass. While false, connectedUnits is forced empty, so charge
     * winds down.
     */
    private boolean baseComplete = false;
    // The casing cells currently wearing the lit block states.
    private final LitCasings litCasings = new LitCasings();
    /**
     * Server side it holds the units this Nexus has claimed; client side it holds units already
     * claimed for this position. It is capped at NEEDED_UNITS by findConnectedUnits.
     */
    private List<BlockPos> connectedUnits = List.of();
    /**
     * Starts at the interval so the first refresh call increments past it and runs the scan on the
     * very first tick.
     */
    private int refreshTimer = REFRESH_INTERVAL;
    /**
     * Moves toward 1 while converged and toward 0 otherwise, in CHARGE_RATE steps clamped to the
     * target.
     */
    private float charge = 0f;
    /**
     * Charge at the start of the current tick. Used for render interpolation and for the
     * charge-tone edge detection in chargeSounds.
     */
    private float prevCharge = 0f;

    // Wind-up wings, one per cardinal facing; wing faces open as cables to the units
    // (sorted by distance) connect. Animated client-side.
    private final float[] wingOpen     = new float[4];
    /**
     * Wing openness at the start of the tick, for partial-tick interpolation in getWingOpen.
     */
    private final float[] prevWingOpen = new float[4];
    /**
     * Client-only count of fully wired units. It advances by one each time the wing being opened
     * reaches full openness, so cables connect one after another in distance order.
     */
    private int  cablesConnected = 0;
    /**
     * Last target state per wing, so a flap sound plays once when the target flips instead of on
     * every tick the wing moves.
     */
    private final boolean[] prevTargetOpen = new boolean[4];

    // Hanging cable per wired unit, created on demand.
    private final Map<BlockPos, VerletRope> tetherRopes = new HashMap<>();

    // Genesis mass: the summed relative mass of everything eaten.
    private double mass = 0;
    /**
     * Soul charge, capped at the configured ASCENSION_TARGET. It is zeroed together with mass by a
     * birth or a conversion.
     */
    private float ascension = 0f;
    /**
     * Eased copy of ascension. ascensionProgress reads this, so the render and the breach cube's
     * tilt follow a smoothed value.
     */
    private float displayAscension = 0f;
    // 0..1 gateway openness: rises when Ascension completes and lowers when cleared.
    private float gatewayAnim = 0f;
    /**
     * Previous-tick gateway value for interpolation in getRenderGateway.
     */
    private float prevGatewayAnim = 0f;
    /**
     * False until tickGateway's first call, so a freshly loaded Nexus snaps to its state instead
     * of animating from closed.
     */
    private boolean gatewayInit = false;
    /**
     * Compared with game time in computeChurn and in feed's EAT_INTERVAL throttle.
     */
    private long lastEatTick = 0;      // game tick of the last consume
    /**
     * Peak churn of the last meal. computeChurn fades it to zero over CHURN_DECAY_TICKS.
     */
    private float lastEatIntensity = 0f;
    /**
     * Exclusive end tick: isOverclocked holds while game time is below it.
     */
    private long overclockEndTick = 0; // Apex Booster overclock: boost off this tick
    /**
     * Client-side list, refreshed every REFRESH_INTERVAL ticks by scanBoostedMachines.
     */
    private List<BlockPos> boostedMachines = List.of(); // for the ichor-mote shed
    /**
     * Starts at 0, so the first client scan happens only after REFRESH_INTERVAL active ticks.
     */
    private int boostScanTimer = 0;                // standalone-machine boost scan cadence
    /**
     * Compared each server tick with getRedstoneSignal, so neighbour updates are sent only on a
     * change.
     */
    private int lastSignal = 0;                    // last redstone output pushed to neighbours
    // Ponder scenes only: units placed by the scene, used instead of a world scan.
    // Empty in a real game (findConnectedUnits does the real scan).
    private List<BlockPos> ponderUnits = List.of();

    /**
     * The block entity type comes from the registry entry, so that entry must already be
     * registered when this is constructed.
     */
    public ApexNexusBlockEntity(BlockPos pos, BlockState state) {
        super(RiftborneBlockEntities.APEX_NEXUS.get(), pos, state);
    }

    /**
     * Returns the field itself. Callers see whatever list the last refresh stored, which is empty
     * while the base is incomplete.
     */
    public List<BlockPos> getConnectedUnits() { return connectedUnits; }

    /** This unit's hanging Verlet cable rope (created on demand). */
    public VerletRope tetherRope(BlockPos unit, int segments) {
        // The segment count is used only when a rope is first made for that unit. Later calls
        // return the existing rope whatever segments they pass.
        return tetherRopes.computeIfAbsent(unit, u -> new VerletRope(segments));
    }

    /**
     * Cached result of the last refresh. The static isBaseComplete(Level, BlockPos) checks the
     * world live instead.
     */
    public boolean isBaseComplete() { return baseComplete; }

    /** Current ball charge, 0..1 — the breach check scales the cube with it. */
    public float getCharge() { return charge; }

    // 0..1 charge interpolated across the tick.
    public float getRenderCharge(float pt) { return prevCharge + (charge - prevCharge) * pt; }

    /** Animated openness of cardinal wing {@code face} (0=West,1=South,2=East,3=North),
     *  0..1, for the wind-up wings. */
    public float getWingOpen(int face, float pt) {
        // face must be in 0..3, or the array access throws. Mth.lerp with pt 0 gives last tick's
        // value and pt 1 gives this tick's value.
        return Mth.lerp(pt, prevWingOpen[face], wingOpen[face]);
    }

    /** Gateway openness 0..1, interpolated across the tick. */
    public float getRenderGateway(float pt) {
        return Mth.lerp(pt, prevGatewayAnim, gatewayAnim);
    }

    /** Game tick when this heart last swallowed something, and that meal's churn intensity. */
    public long getLastEatTick() { return lastEatTick; }
    public float getLastEatIntensity() { return lastEatIntensity; }

    /**
     * Full charge counts from 0.999, matching the thresholds in chargeSounds and tickWings.
     */
    public boolean isActive() { return charge >= 0.999f; }

    /** Apex Booster overclock window — 3× instead of 2× boosting. */
    public boolean isOverclocked(Level level) { return level != null && level.getGameTime() < overclockEndTick; }

    /** Boost multiplier the Nexus currently lends the machine grid (0 when inactive). */
    public int boostFactor(Level level) { return !isActive() ? 0 : isOverclocked(level) ? 3 : 2; }

    /** Current Genesis mass (the eaten relative-mass total). */
    public int getGenesisMass() { return (int) mass; }

    // Primordium-channel progress per player (server-side, 0..HEAL_CHANNEL_TICKS).
    private final Map<UUID, Integer> healChannel = new HashMap<>();
    // Heal cooldowns, set once a channel completes.
    private final Map<UUID, Integer> healCooldown = new HashMap<>();
    /**
     * Used both to inflate the search box around the block and as the spherical distance limit
     * from the core's centre.
     */
    private static final double HEAL_RADIUS = 10.0;
    /**
     * Consecutive qualifying ticks needed before a heal lands.
     */
    private static final int HEAL_CHANNEL_TICKS = 30; // 1.5s
    /**
     * Ticks a player must wait after a completed heal before starting another channel.
     */
    private static final int HEAL_COOLDOWN_TICKS = 100; // 5s

    // Primordium healing: a sneaking player holding the Primordium near the Nexus is fully
    // restored (and saturated) after a sustained channel. Fully healthy-and-fed → no channel.
    private void tickHealChannel(Level level, BlockPos pos) {
        // Counts every cooldown down by one per tick and drops expired entries, so containsKey
        // alone means "still cooling down".
        if (!healCooldown.isEmpty()) {
            healCooldown.replaceAll((u, t) -> t - 1);
            healCooldown.values().removeIf(t -> t <= 0);
        }
        Vec3 ball = Vec3.atCenterOf(pos);
        // A box query first, then the exact sphere test inside the loop.
        var nearby = level.getEntitiesOfClass(Player.class, new AABB(pos).inflate(HEAL_RADIUS));
        Set<UUID> sustaining = new HashSet<>();
        for (Player player : nearby) {
            // The channel needs a ServerPlayer to send the progress payload to, so any other
            // Player is skipped.
            if (!(player instanceof ServerPlayer sp)) continue;
            UUID id = player.getUUID();
            // Every condition must hold on the same tick. Losing any one of them, such as
            // releasing sneak, drops the player from sustaining, and retainAll then erases their
            // progress.
            boolean able = player.isShiftKeyDown() && holdsPrimordium(player)
                && !healCooldown.containsKey(id)
                && needsHealing(player) && player.position().distanceToSqr(ball) <= HEAL_RADIUS * HEAL_RADIUS;
            if (!able) continue;
            // Example: a fresh channel reads 0 + 1 = 1. On the 30th consecutive qualifying tick t
            // reaches HEAL_CHANNEL_TICKS and the heal fires.
            int t = healChannel.getOrDefault(id, 0) + 1;
            // A completed heal is not added to sustaining, so retainAll clears its progress. The
            // cooldown entry then blocks a new channel for 100 ticks.
            if (t >= HEAL_CHANNEL_TICKS) {
                // Restores health to the maximum and fills food and saturation to 20. The client
                // gets a final payload marked complete at progress 1.
                player.setHealth(player.getMaxHealth());
                player.getFoodData().setFoodLevel(20);
                player.getFoodData().setSaturation(20f);
                PacketDistributor.sendToPlayer(sp, new HealChannelPayload(1f, true));
                healCooldown.put(id, HEAL_COOLDOWN_TICKS);
            } else {
                // Progress is stored and the player marked as sustaining; the payload carries the
                // fraction, e.g. 15/30 = 0.5.
                healChannel.put(id, t);
                sustaining.add(id);
                PacketDistributor.sendToPlayer(sp, new HealChannelPayload(t / (float) HEAL_CHANNEL_TICKS, false));
            }
        }
        // A channel lapses the instant its player stops channeling.
        healChannel.keySet().retainAll(sustaining);
    }

    // The Primordium counts in either hand.
    private static boolean holdsPrimordium(Player p) {
        // Either hand qualifies; stack size does not matter.
        return p.getMainHandItem().is(RiftborneItems.PRIMORDIUM.get())
            || p.getOffhandItem().is(RiftborneItems.PRIMORDIUM.get());
    }

    /**
     * The 0.01 margin keeps float rounding in health from counting a player at full health as
     * hurt. Low food alone also qualifies, even at full health.
     */
    private static boolean needsHealing(Player p) {
        return p.getHealth() < p.getMaxHealth() - 0.01f || p.getFoodData().getFoodLevel() < 20;
    }

    /**
     * The order matters: refresh updates convergence before tickCharge reads it, and tickCharge
     * runs before chargeSounds, which compares prevCharge with charge. Feeding, contact eating,
     * healing and Ascension run only while fully charged.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, ApexNexusBlockEntity be) {
        be.refresh(level, pos);
        be.tickCharge();
        be.tickGateway();
        be.chargeSounds(level, pos);
        // The charged heart lends its boost factor to the machine grid around it.
        NexusBoost.setActive(level, pos, be.boostFactor(level));
        // The breach: the cube kills any player it touches, once fully converged.
        if (be.isConvergenceFull()) be.killTouchingPlayers(level, pos);
        if (be.isActive()) {
            be.feed(level, pos);
            be.eatContacting(level, pos);
            be.tickHealChannel(level, pos);
            be.tickAscension(level, pos);
        }
        // Redstone: 15 once Ascended, 10 at Genesis mass, 5 when the convergence is full.
        // Push neighbours on change.
        int signal = be.getRedstoneSignal();
        if (signal != be.lastSignal) {
            be.lastSignal = signal;
            // Neighbours are notified with this block as the source, only on the tick the level
            // changes.
            level.updateNeighborsAt(pos, state.getBlock());
        }
    }

    // Client: drives the cage wings' wind-up and the ball render state.
    public static void clientTick(Level level, BlockPos pos, BlockState state, ApexNexusBlockEntity be) {
        // Client refresh reads claims only. It lets tickCharge and the wings follow convergence
        // without waiting for a server packet.
        be.refresh(level, pos); // convergence is looked up client-side too
        be.tickCharge();   // smooth prevCharge→charge for the shader to lerp
        be.tickWings();
        be.tickGateway();
        // Push live state to the render reservoir; skipped in the ponder level.
        if (!(level instanceof PonderLevel)) {
            // The ball is shown only once the wing-driven cable count reaches NEEDED_UNITS, not as
            // soon as the units are claimed.
            if (be.baseComplete && be.cablesConnected >= NEEDED_UNITS) {
                // Sends both previous and current charge and gateway values so the renderer can
                // interpolate them.
                ClientActiveNexusBalls.set(pos, be.prevCharge, be.charge,
                    be.computeChurn(level), be.massProgress(), be.isOverclocked(level),
                    be.ascensionProgress(), be.prevGatewayAnim, be.gatewayAnim);
            } else {
                // Removing the entry hides the ball as soon as the base breaks or the cables fall
                // below the needed count.
                ClientActiveNexusBalls.remove(pos);
            }
        }
        // Particles follow full charge, like the server's boost.
        if (be.isActive()) {
            be.emitBoostParticles(level, pos); // boosted nearby machines shed ichor motes
        } else {
            // Clearing the cached list stops particles at once. The next activation waits for a
            // fresh scan.
            be.boostedMachines = List.of();    // idle → stop shedding mid-cycle
        }
    }

    /**
     * Runs on both sides. On the client it mirrors the server from the same inputs, and loaded
     * values correct any drift.
     */
    private void tickCharge() {
        prevCharge = charge;
        // Converged (complete base + enough units) → charge up at CHARGE_RATE;
        // otherwise wind down at the same rate.
        boolean converged = baseComplete && connectedUnits.size() >= NEEDED_UNITS;
        // Example: converged at charge 0.3 gives 0.305 next tick; unconverged gives 0.295. The
        // clamp to target stops it exactly at 1 or 0.
        float target = converged ? 1f : 0f;
        if (charge < target) {
            charge = Math.min(target, charge + CHARGE_RATE);
        } else {
            charge = Math.max(target, charge - CHARGE_RATE);
        }
    }

    /**
     * Runs on both sides. It keeps gatewayAnim and displayAscension moving so the server's breach
     * cube and the client render agree.
     */
    private void tickGateway() {
        // First tick after load/placement: snap the gateway to its current state.
        if (!gatewayInit) {
            gatewayInit = true;
            displayAscension = ascension;
            // The 0.999 factor lets a value a float rounding step below the target still count as
            // complete.
            gatewayAnim = ascension >= RiftborneConfig.ASCENSION_TARGET.get()
                * 0.999f ? 1f : 0f;
            prevGatewayAnim = gatewayAnim;
        }
        // The soul-charge bar eases toward the real value.
        displayAscension += (ascension - displayAscension) * 0.15f;
        // Completing Ascension opens the gateway; clearing it closes it again.
        prevGatewayAnim = gatewayAnim;
        boolean portalTarget = ascension
            >= RiftborneConfig.ASCENSION_TARGET.get() * 0.999f;
        // Moves 1/120 per tick toward open or closed, so a full swing takes 120 ticks (6 seconds).
        // The clamp holds it at the ends.
        float step = 1f / GATEWAY_ANIM_TICKS;
        gatewayAnim = Mth.clamp(gatewayAnim + (portalTarget ? step : -step), 0f, 1f);
    }

    // Client-side: cable N wires wing N — the wing animation drives the cable count.
    private void tickWings() {
        // Recomputed every tick, so a unit added or lost reshuffles which wing belongs to which
        // cable.
        List<BlockPos> ordered = orderedUnits();
        // Clamped in case units were lost since the last tick, so the count never points past the
        // list.
        cablesConnected = Math.min(cablesConnected, ordered.size());
        // Already charged (e.g. on load): every connected unit's wing snaps open at once.
        if (charge >= 0.999f && cablesConnected < NEEDED_UNITS && ordered.size() >= NEEDED_UNITS) {
            cablesConnected = ordered.size();
            for (int i = 0; i < ordered.size(); i++) {
                int face = wingFaceForDirection(directionTo(ordered.get(i)));
                wingOpen[face] = 1f;
                prevWingOpen[face] = 1f;   // snap, don't sweep-animate after the fact
                prevTargetOpen[face] = true;
            }
        }
        // Wings of connected cables stay open, plus the one currently connecting.
        boolean[] target = new boolean[4];
        int activeFace = -1;
        // Iterates through index cablesConnected inclusive: the already-wired wings plus the next
        // one, which becomes activeFace. Two units on the same side share one face.
        for (int i = 0; i <= cablesConnected && i < ordered.size(); i++) {
            int face = wingFaceForDirection(directionTo(ordered.get(i)));
            target[face] = true;
            if (i == cablesConnected) activeFace = face;
        }
        for (int i = 0; i < 4; i++) {
            // Sounds play only on a change of target, opening or closing.
            if (target[i] != prevTargetOpen[i]) {          // one clank, not one per tick of travel
                playFlapSound(target[i]);
                prevTargetOpen[i] = target[i];
            }
            prevWingOpen[i] = wingOpen[i];
            // Mth.approach moves 0.08 per tick, so a wing takes 13 ticks to go from closed to
            // fully open.
            wingOpen[i] = Mth.approach(wingOpen[i], target[i] ? 1f : 0f, WING_OPEN_STEP);
        }
        // When the wing being opened reaches full openness, that unit's cable counts as connected
        // and the next wing starts opening next tick.
        if (activeFace >= 0 && wingOpen[activeFace] >= 0.999f) {
            cablesConnected = Math.min(cablesConnected + 1, ordered.size());
        }
    }

    // A trapdoor flap from the heart's position. Client-only, suppressed in the ponder scene.
    private void playFlapSound(boolean opening) {
        // Returns on the server, with no level, and in Ponder scenes, so only a real client plays
        // it.
        if (level == null || !level.isClientSide || level instanceof PonderLevel) return;
        // Played locally at the block's centre with distance delay off.
        level.playLocalSound(worldPosition.getX() + .5, worldPosition.getY() + .5, worldPosition.getZ() + .5,
            opening ? SoundEvents.IRON_TRAPDOOR_OPEN : SoundEvents.IRON_TRAPDOOR_CLOSE,
            SoundSource.BLOCKS, 0.6f, 0.7f, false);
    }

    // Units nearest→farthest: the wiring order. Deterministic, so every side agrees.
    private List<BlockPos> orderedUnits() {
        // A copy, so sorting never reorders connectedUnits itself.
        List<BlockPos> ordered = new ArrayList<>(connectedUnits);
        // List.sort is stable, so units at equal distance keep their connectedUnits order.
        ordered.sort(Comparator.comparingDouble(u -> u.distSqr(worldPosition)));
        return ordered;
    }

    // The horizontal direction from the heart to a unit, by dominant axis.
    private Direction directionTo(BlockPos unit) {
        // Ties between the axes go to the X axis. A unit straight above or below (dx = dz = 0)
        // resolves to EAST.
        int dx = unit.getX() - worldPosition.getX();
        int dz = unit.getZ() - worldPosition.getZ();
        return Math.abs(dx) >= Math.abs(dz)
            ? (dx >= 0 ? Direction.EAST : Direction.WEST)
            : (dz >= 0 ? Direction.SOUTH : Direction.NORTH);
    }

    /** Wired units in wing order — drives the cable render. */
    public List<BlockPos> getCabledUnits() {
        // Returns a view over the fresh sorted copy, cut to the units whose wing has finished
        // opening.
        List<BlockPos> ordered = orderedUnits();
        return ordered.subList(0, Math.min(cablesConnected, ordered.size()));
    }

    // Wing index per cardinal facing.
    private static int wingFaceForDirection(Direction d) {
        // Only horizontal directions are passed in, so the default branch is not reached from
        // directionTo.
        return switch (d) { case WEST -> 0; case SOUTH -> 1; case EAST -> 2; case NORTH -> 3; default -> 0; };
    }

    // Charge-tone transitions, server-side, from the ball's own spot:
    //  - first tick the heart draws power: a low charging tone,
    //  - fully charged: beacon-activate plus a chime,
    //  - dropping out of full charge: the shut-down tone.
    private void chargeSounds(Level level, BlockPos pos) {
        // The ball sits BALL_HEIGHT above the core, plus 0.5 to reach the centre of that block
        // space.
        Vec3 ball = new Vec3(pos.getX() + .5, pos.getY() + BALL_HEIGHT + .5, pos.getZ() + .5);
        // Only one branch can fire per tick. Rising from exactly 0 takes precedence over reaching
        // full.
        if (prevCharge <= 0f && charge > 0f) {
            playBallSound(level, ball, SoundEvents.RESPAWN_ANCHOR_CHARGE, 0.9f, 0.6f);
        } else if (prevCharge < 0.999f && charge >= 0.999f) {
            playBallSound(level, ball, SoundEvents.BEACON_ACTIVATE, 0.9f, 0.7f);
            playBallSound(level, ball, SoundEvents.AMETHYST_BLOCK_CHIME, 0.5f, 1.5f);
        } else if (prevCharge >= 0.999f && charge < 0.999f) {
            playBallSound(level, ball, SoundEvents.BEACON_DEACTIVATE, 0.8f, 0.7f);
        }
    }

    private void playBallSound(Level level, Vec3 ball, SoundEvent sound,
            float volume, float pitch) {
        // A no-op on the client. A null player means every nearby listener hears it.
        if (level instanceof ServerLevel sl) {
            sl.playSound(null, ball.x, ball.y, ball.z, sound, SoundSource.BLOCKS, volume, pitch);
        }
    }

    // Server-side: pull free-floating items toward the ball and swallow the nearest on
    // contact — an overclock core, the ichor chunk (births a Primordium once Genesis is
    // full), a conversion recipe input (once Ascension is full too), or plain Genesis mass.
    private void feed(Level level, BlockPos pos) {
        // The search area is a cube of PULL_RANGE around the ball centre, so items near its
        // corners (up to about 6√3 blocks away) are pulled too.
        Vec3 ball = new Vec3(pos.getX() + .5, pos.getY() + BALL_HEIGHT + .5, pos.getZ() + .5);
        List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class,
            new AABB(ball, ball).inflate(PULL_RANGE));
        if (items.isEmpty()) return;
        // The Primordium is never pulled in; the ichor chunk only once Genesis is full.
        boolean genesisFull = isGenesisFull();
        ItemEntity nearest = null;
        double best = Double.MAX_VALUE;
        for (ItemEntity item : items) {
            // Dead items are skipped so an item already discarded this tick is not chosen again.
            if (!item.isAlive()) continue;
            // Stacks dropped by popFromBall carry this flag and are neither pulled nor eaten.
            if (item.getPersistentData().getBoolean(NEXUS_OUTPUT_TAG)) continue;
            // The Primordium is always refused. The ichor chunk is refused until Genesis is full;
            // every other item is accepted.
            boolean accepted = !item.getItem().is(RiftborneItems.PRIMORDIUM.get())
                && (genesisFull || !item.getItem().is(RiftborneItems.RIFT_ICHOR_CHUNK.get()));
            if (!accepted) continue;
            Vec3 toward = ball.subtract(item.position());
            double distSq = toward.lengthSqr();
            // Skips normalizing a near-zero vector for an item already at the ball; that item can
            // still be the nearest.
            if (distSq > 1e-4) {
                // Overwriting the velocity cancels gravity and earlier motion, and hasImpulse
                // makes the change get synced.
                item.setDeltaMovement(toward.normalize().scale(PULL_SPEED));
                item.hasImpulse = true;
            }
            // Only accepted items compete for nearest, so refused items never block a meal.
            if (distSq < best) { best = distSq; nearest = item; }
        }
        long now = level.getGameTime();
        // Three gates: something accepted, within CONSUME_DIST (1.6² = 2.56 squared), and at least
        // EAT_INTERVAL ticks since the last meal. That allows at most 4 meals per second.
        if (nearest == null || best > CONSUME_DIST * CONSUME_DIST || now - lastEatTick < EAT_INTERVAL) return;

        // Stamped before the branch runs, so the throttle and the churn decay both start from this
        // tick.
        lastEatTick = now;

        boolean fullConsume = true;
        RecipeHolder<NexusConversionRecipe> conversion = null;
        // Conversion is looked up only when both Genesis and Ascension are full. Unlike the
        // gateway, this check has no 0.999 margin.
        if (genesisFull && ascension >= RiftborneConfig.ASCENSION_TARGET.get()) {
            conversion = level.getRecipeManager()
                .getRecipeFor(RiftborneRecipes.NEXUS_CONVERSION_TYPE.get(), new SingleRecipeInput(nearest.getItem()), level)
                .orElse(null);
        }

        // Branch precedence: heavy core, then the ichor-chunk birth, then a matching conversion,
        // then plain mass gain.
        if (nearest.getItem().is(RiftborneItems.PRIMORDIAL_HEAVY_CORE.get())) {
            // Apex Booster overclock — stacking, capped at OVERCLOCK_MAX_TICKS from now.
            long base = Math.max(overclockEndTick, now);
            // The whole stack is eaten at once, and each core in it adds time. The long cast keeps
            // a large product from overflowing an int.
            long add = nearest.getItem().getCount() * (long) OVERCLOCK_TICKS_PER_CORE;
            overclockEndTick = Math.min(base + add, now + OVERCLOCK_MAX_TICKS);
            lastEatIntensity = OVERCLOCK_CHURN;
            playBallSound(level, ball, SoundEvents.BEACON_POWER_SELECT, 0.9f, 1.2f);
        } else if (genesisFull && nearest.getItem().is(RiftborneItems.RIFT_ICHOR_CHUNK.get())) {
            // Birth: Genesis and Ascension reset and a Primordium pops out of the ball.
            // Only one chunk of the stack is consumed; the rest stays.
            mass = 0; ascension = 0; lastEatIntensity = BIRTH_CHURN;
            birthPrimordium(level, ball);
            playBallSound(level, ball, SoundEvents.ELDER_GUARDIAN_CURSE, 0.9f, 0.6f);
            playBallSound(level, ball, SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, 0.9f, 0.85f);
            playBallSound(level, ball, SoundEvents.AMETHYST_BLOCK_CHIME, 0.6f, 1.5f);
            // The stack is copied before shrinking, then the shrunken copy is set back onto the
            // entity, or the entity is removed if the stack is now empty.
            ItemStack rest = nearest.getItem().copy();
            rest.shrink(1);
            if (rest.isEmpty()) nearest.discard();
            else nearest.setItem(rest);
            // Prevents the final discard, which would throw away the rest of the chunks.
            fullConsume = false;
        } else if (conversion != null) {
            // Conversion: one input is converted, the rest of the stack is popped back out.
            ItemStack out = conversion.value().assemble(new SingleRecipeInput(nearest.getItem()), level.registryAccess());
            mass = 0; ascension = 0; lastEatIntensity = BIRTH_CHURN;
            popFromBall(level, ball, out);
            playBallSound(level, ball, SoundEvents.ELDER_GUARDIAN_CURSE, 0.9f, 0.6f);
            playBallSound(level, ball, SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, 0.9f, 0.85f);
            playBallSound(level, ball, SoundEvents.AMETHYST_BLOCK_CHIME, 0.6f, 1.5f);
            // The remainder comes back tagged like any output, so it is not eaten again. The
            // original entity is then discarded at the end.
            ItemStack rest = nearest.getItem().copy();
            rest.shrink(1);
            if (!rest.isEmpty()) popFromBall(level, ball, rest);
        } else {
            // Plain feed — Genesis mass gain.
            float gulp = gulpMass(nearest.getItem());
            mass = Math.min(RiftborneConfig.GENESIS_TARGET_MASS.get(), mass + gulp);
            lastEatIntensity = churnIntensity(gulp);
            playBallSound(level, ball, SoundEvents.BEACON_POWER_SELECT, 0.9f, 1.2f);
        }
        // Every branch except birth removes the original item entity here.
        if (fullConsume) nearest.discard();
        setChanged();
        // UPDATE_ALL notifies neighbours and sends the block update, which sends the tag from
        // getUpdateTag to clients so the churn and meters update.
        level.sendBlockUpdated(pos, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    // Contact: ship blocks and mobs close enough to the ball are eaten into Genesis mass.
    private void eatContacting(Level level, BlockPos pos) {
        // Ball centre, computed the same way as in feed.
        Vec3 ball = new Vec3(pos.getX() + .5, pos.getY() + BALL_HEIGHT + .5, pos.getZ() + .5);
        // Both eaters always run, so ship blocks and mobs touching the ball on the same tick are
        // consumed together and counted as one meal.
        float gained = eatShipBlocks(level, ball) + eatMobs(level, ball);
        // Nothing eaten means no timestamp, no sound and no sync.
        if (gained <= 0f) return;
        mass = Math.min(RiftborneConfig.GENESIS_TARGET_MASS.get(), mass + gained);
        lastEatTick = level.getGameTime();
        lastEatIntensity = churnIntensity(gained);
        playBallSound(level, ball, SoundEvents.BEACON_POWER_SELECT, 0.9f, 1.2f);
        setChanged();
        level.sendBlockUpdated(pos, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    /** Eats every ship block whose centre lies within SHIP_EAT_RADIUS of the ball (scanned
     *  in each ship's local frame) and returns the summed relative mass. */
    private float eatShipBlocks(Level level, Vec3 ball) {
        // Only ships whose bounds overlap the ball's search box are scanned.
        List<ServerSubLevel> ships =
            ShipPhysics.shipsInWorldBox(level, new AABB(ball, ball).inflate(SHIP_EAT_RADIUS));
        if (ships.isEmpty()) return 0f;
        double r2 = SHIP_EAT_RADIUS * SHIP_EAT_RADIUS;
        // One extra cell of margin so blocks whose centres lie inside the radius are not missed
        // after rounding.
        int scan = (int) Math.ceil(SHIP_EAT_RADIUS) + 1;
        float mass = 0f;
        for (ServerSubLevel ship : ships) {
            // Transforms the ball into the ship's local frame and rounds to the containing block.
            // The loop then walks the ship's own block grid around that point.
            BlockPos origin = BlockPos.containing(ship.logicalPose().transformPositionInverse(ball));
            // Skips ships whose plot ShipPhysics reports as removed.
            if (ShipPhysics.isInRemovedPlot(level, origin)) continue;
            for (int dx = -scan; dx <= scan; dx++)
                for (int dy = -scan; dy <= scan; dy++)
                    for (int dz = -scan; dz <= scan; dz++) {
                        BlockPos lp = origin.offset(dx, dy, dz);
                        BlockState st = level.getBlockState(lp);
                        if (st.isAir()) continue;
                        // Each local block centre is mapped back to world space, so the distance
                        // test accounts for the ship's position and rotation.
                        Vec3 world = ship.logicalPose().transformPosition(Vec3.atCenterOf(lp));
                        if (world.distanceToSqr(ball) > r2) continue;
                        // This local mass shadows the field; the sum is returned and added by
                        // eatContacting.
                        mass += (float) PhysicsMass.blockMass(st.getBlock());
                        // The second argument false means the broken blocks drop nothing.
                        level.destroyBlock(lp, false);
                    }
        }
        return mass;
    }

    // Swallows live mobs whose centre is within MOB_EAT_RADIUS of the ball and returns
    // their summed mass (configured per mob class, see mobMass).
    private float eatMobs(Level level, Vec3 ball) {
        // Box query first; the sphere test uses the centre of the bounding box, not the mob's
        // feet.
        List<Mob> mobs = level.getEntitiesOfClass(Mob.class,
            new AABB(ball, ball).inflate(MOB_EAT_RADIUS));
        if (mobs.isEmpty()) return 0f;
        double r2 = MOB_EAT_RADIUS * MOB_EAT_RADIUS;
        float mass = 0f;
        for (Mob mob : mobs) {
            Vec3 c = mob.getBoundingBox().getCenter();
            // Dead mobs are skipped so a mob already removed this tick is not counted twice.
            if (!mob.isAlive() || c.distanceToSqr(ball) > r2) continue;
            mass += mobMass(mob);
            // The particle burst is sent only from a ServerLevel.
            if (level instanceof ServerLevel sl) emitDevourPoof(c, sl::sendParticles);
            devour(mob);
        }
        return mass;
    }

    private static void devour(Mob mob) {
        // The Ender Dragon is killed rather than silently discarded; every other mob is just
        // removed.
        if (mob instanceof EnderDragon dragon) dragon.kill();
        else mob.discard();
    }

    // The breach: any non-creative, non-spectator player overlapping the ball's cube dies.
    // The cube grows with charge, mass and churn, sinks as the gateway opens and tilts
    // toward its diagonal as Ascension fills.
    private void killTouchingPlayers(Level level, BlockPos pos) {
        // massProgress is 0..1; empty² eases the mass factor. Example: at full charge, half mass
        // and no churn: 1.3125 × 1 × (0.5 + 0.5 × 0.75) ≈ 1.15 half-extent.
        float empty = 1f - massProgress();
        // The charge term runs 0.05..1 and the mass term 0.5..1. Churn clamped to 10 adds at most
        // 70%.
        double half = CUBE_HALF * (0.05 + 0.95 * Mth.clamp(charge, 0f, 1f)) * (0.5 + 0.5 * (1.0 - empty * empty))
            * (1.0 + 0.07 * Mth.clamp(computeChurn(level), 0f, 10f));
        float gateway = Mth.clamp(gatewayAnim, 0f, 1f);
        // Smoothstep curve: gateway 0.5 sinks 1.75 × 0.25 × 2 = 0.875 blocks, and a full gateway
        // sinks the whole 1.75.
        double sink = CUBE_SINK * gateway * gateway * (3f - 2f * gateway);
        Vec3 center = Vec3.atCenterOf(pos).add(0, CUBE_HEIGHT - sink, 0);
        Vector3d diagonal = new Vector3d(1, 1, 1).normalize();
        // At Ascension 0, up stays vertical and the rotation stands the cube's (1,1,1) diagonal
        // upright. At full Ascension, up equals that diagonal, so the rotation is identity and the
        // cube is axis-aligned.
        Vector3d up = new Vector3d(0, 1, 0).lerp(diagonal, ascensionProgress()).normalize();
        // Rotation carrying the diagonal onto up; applying it to the unit axes gives the rotated
        // cube's edge directions.
        Quaterniond turn = new Quaterniond().rotationTo(diagonal, up);
        Vector3d[] axes = {
            turn.transform(new Vector3d(1, 0, 0)),
            turn.transform(new Vector3d(0, 1, 0)),
            turn.transform(new Vector3d(0, 0, 1))
        };
        // A broad-phase box reaching half×√3, the distance from centre to corner, so any player
        // the cube could touch at any tilt is included.
        AABB reach = new AABB(center, center).inflate(half * Math.sqrt(3.0));
        for (Player player : level.getEntitiesOfClass(Player.class, reach)) {
            // Creative and spectator players are skipped; the rest go to the exact oriented-box
            // test.
            if (player.isAlive() && !player.isCreative() && !player.isSpectator()
                && boxTouchesCube(player.getBoundingBox(), center, axes, half)) {
                // kill() rather than damage, so the death does not depend on health or armour.
                player.kill();
            }
        }
    }

    // Separating-axis test between an axis-aligned box and a rotated cube.
    private static boolean boxTouchesCube(AABB box, Vec3 center, Vector3d[] axes, double half) {
        // Separating-axis test: 3 box axes, 3 cube axes and 9 edge cross products. If any axis
        // separates the projections there is no contact.
        Vec3 mid = box.getCenter();
        double[] e = {box.getXsize() / 2, box.getYsize() / 2, box.getZsize() / 2};
        double[] t = {center.x - mid.x, center.y - mid.y, center.z - mid.z};
        double[][] r = new double[3][3];
        double[][] ar = new double[3][3];
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++) {
                // r[i][j] is world component i of cube axis j. The box's axes are the world axes,
                // so this is the box-to-cube rotation.
                r[i][j] = axes[j].get(i);
                // The tiny epsilon keeps near-parallel edges, whose cross product is nearly zero,
                // from giving a false separation from rounding.
                ar[i][j] = Math.abs(r[i][j]) + 1e-9;
            }
        // Box axes.
        for (int i = 0; i < 3; i++) {
            // Projects both shapes onto world axis i: the box reaches e[i], and the cube reaches
            // half times the sum of that row.
            if (Math.abs(t[i]) > e[i] + half * (ar[i][0] + ar[i][1] + ar[i][2])) return false;
        }
        // Cube axes.
        for (int j = 0; j < 3; j++) {
            // Box radius projected onto cube axis j, compared with the centre offset projected
            // onto the same axis.
            double ra = e[0] * ar[0][j] + e[1] * ar[1][j] + e[2] * ar[2][j];
            if (Math.abs(t[0] * r[0][j] + t[1] * r[1][j] + t[2] * r[2][j]) > ra + half) return false;
        }
        // Cross products of edge pairs.
        for (int i = 0; i < 3; i++) {
            int i1 = (i + 1) % 3;
            int i2 = (i + 2) % 3;
            for (int j = 0; j < 3; j++) {
                // For axis (world i) × (cube j), the projected radii combine the other two
                // components of each shape.
                double ra = e[i1] * ar[i2][j] + e[i2] * ar[i1][j];
                double rb = half * (ar[i][(j + 1) % 3] + ar[i][(j + 2) % 3]);
                if (Math.abs(t[i2] * r[i1][j] - t[i1] * r[i2][j]) > ra + rb) return false;
            }
        }
        // No axis separated the two shapes, so they overlap.
        return true;
    }

    private static float mobMass(Mob mob) {
        // Matched by the registry id string, in namespace:path form. The big-mob list is checked
        // first, so an id in both lists gets the big mass.
        String id = EntityType.getKey(mob.getType()).toString();
        if (RiftborneConfig.NEXUS_BIG_MOBS.get().contains(id)) {
            return RiftborneConfig.NEXUS_BIG_MOB_MASS.get().floatValue();
        }
        if (RiftborneConfig.NEXUS_SMALL_MOBS.get().contains(id)) {
            return RiftborneConfig.NEXUS_SMALL_MOB_MASS.get().floatValue();
        }
        return RiftborneConfig.NEXUS_MOB_MASS.get().floatValue();
    }

    // Every ASCENSION_SCAN_INTERVAL ticks: enthralled mobs in range get their goal applied
    // and, once Genesis is full, those near the core are drained into Ascension. Once
    // Ascension is complete they are devoured outright into Genesis mass instead.
    private void tickAscension(Level level, BlockPos pos) {
        // Game-time cadence, so all Nexuses scan on the same ticks.
        if (level.getGameTime() % ASCENSION_SCAN_INTERVAL != 0) return;
        // Enthralled mobs are found in a cube of this configured half-extent around the core,
        // while the drain itself needs the smaller horizontal radius.
        double range = RiftborneConfig.ASCENSION_RANGE.get();
        double harvestSq = ASCENSION_HARVEST_RADIUS * ASCENSION_HARVEST_RADIUS;
        double target = RiftborneConfig.ASCENSION_TARGET.get();
        double harvestTicks = RiftborneConfig.ASCENSION_HARVEST_SECONDS.get() * 20.0;
        Vec3 ball = new Vec3(pos.getX() + .5, pos.getY() + BALL_HEIGHT + .5, pos.getZ() + .5);
        boolean changed = false;
        boolean genesisFull = isGenesisFull();
        // Fixed before the loop. When it is true, every enthralled mob in range is devoured this
        // scan instead of drained.
        boolean complete = ascension >= target;
        float devouredMass = 0f;
        for (Mob mob : level.getEntitiesOfClass(Mob.class, new AABB(pos).inflate(range),
                m -> m.isAlive() && Ascension.isEnthralled(m))) {
            // After completion, enthralled mobs become Genesis mass and are not drained further.
            if (complete) {
                Vec3 c = mob.getBoundingBox().getCenter();
                devouredMass += mobMass(mob);
                if (level instanceof ServerLevel sl) emitDevourPoof(c, sl::sendParticles);
                devour(mob);
                continue;
            }
            // Applied on every scan while Ascension is incomplete, even before Genesis is full.
            Ascension.applyGoal(mob);
            if (!genesisFull) continue;
            double dx = mob.getX() - (pos.getX() + .5);
            double dz = mob.getZ() - (pos.getZ() + .5);
            // Distance is horizontal only, so height above the core does not matter. Ascension is
            // rechecked because an earlier mob may have filled it this same scan.
            if (ascension >= target || dx * dx + dz * dz > harvestSq) continue;
            double soulValue = Ascension.soulValue(mob);
            double harvested = Ascension.soulHarvested(mob);
            if (harvested >= soulValue) continue;
            // Example: soul value 40 and 10 harvest seconds → 200 ticks; 40 / 200 × 10 = 2 per
            // scan, so 20 scans drain it. The last step is cut to whatever remains.
            double drain = Math.min(soulValue / harvestTicks * ASCENSION_SCAN_INTERVAL, soulValue - harvested);
            // Capped at the target, so the drain recorded on the mob may exceed what Ascension
            // actually gained on the final scan.
            ascension = (float) Math.min(target, ascension + drain);
            Ascension.addSoulHarvested(mob, drain);
            changed = true;
            if (level instanceof ServerLevel sl) spawnHarvestFx(sl, mob, ball);
        }
        // Devoured mass follows the same cap, churn and sound as a contact meal.
        if (devouredMass > 0f) {
            mass = Math.min(RiftborneConfig.GENESIS_TARGET_MASS.get(), mass + devouredMass);
            lastEatTick = level.getGameTime();
            lastEatIntensity = churnIntensity(devouredMass);
            playBallSound(level, ball, SoundEvents.BEACON_POWER_SELECT, 0.9f, 1.2f);
            changed = true;
        }
        // One sync per scan, and only if something changed.
        if (changed) {
            setChanged();
            level.sendBlockUpdated(pos, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Server-side visuals for one drained mob: a soul-particle stream toward the ball and, on
     * alternating scans, a sound.
     */
    private void spawnHarvestFx(ServerLevel server, Mob mob, Vec3 ball) {
        emitSoulStream(mob.getBoundingBox().getCenter(), ball, server.random, server::sendParticles);
        // Every other scan per mob, a layered soul-escape drone.
        long scan = server.getGameTime() / ASCENSION_SCAN_INTERVAL;
        // The mob id shifts the parity, so different mobs play their sound on different scans.
        if ((scan + mob.getId()) % 2 == 0) {
            // 90 overlapping sounds at pitches stepping 0.8, 0.86 … 1.1 over six values, layered
            // into one loud effect.
            for (int i = 0; i < 90; i++) {
                server.playSound(null, mob.getX(), mob.getY(), mob.getZ(), SoundEvents.SOUL_ESCAPE.value(),
                    SoundSource.HOSTILE, 1f, 0.8f + i % 6 * 0.06f);
            }
        }
    }

    /**
     * Public and static with a ParticleSpray sink, so the same stream can be drawn from other code
     * with a different emitter.
     */
    public static void emitSoulStream(Vec3 mob, Vec3 ball, RandomSource random, ParticleSpray spray) {
        Vec3 dir = ball.subtract(mob);
        double dist = dir.length();
        // A mob at the ball gives no direction, and dividing by a near-zero length is skipped.
        if (dist < 0.001) return;
        // Rescaling to SOUL_FLY_SPEED per tick, whatever the distance.
        dir = dir.scale(SOUL_FLY_SPEED / dist);
        for (int i = 0; i < 3; i++) {
            double sx = mob.x + (random.nextDouble() - 0.5) * 0.5;
            double sy = mob.y + (random.nextDouble() - 0.5) * 0.5;
            double sz = mob.z + (random.nextDouble() - 0.5) * 0.5;
            // Three particles jittered within ±0.25 of the mob centre. When the sink is
            // ServerLevel.sendParticles, a count of 0 makes the three deltas the velocity, scaled
            // by the final 1.0.
            spray.spray(RiftborneParticles.RIFT_SOUL.get(), sx, sy, sz, 0,
                dir.x + (random.nextDouble() - 0.5) * 0.04, dir.y, dir.z + (random.nextDouble() - 0.5) * 0.04, 1.0);
        }
    }

    public static void emitDevourPoof(Vec3 center, ParticleSpray spray) {
        // Eight puffs spread ±0.2 around the centre, with a speed of 0.02.
        spray.spray(ParticleTypes.POOF, center.x, center.y, center.z, 8, 0.2, 0.2, 0.2, 0.02);
    }

    /**
     * Lets other code set the churn timing directly, without the mass bookkeeping of a real meal.
     */
    public void setLastEat(long tick, float intensity) {
        lastEatTick = tick;
        lastEatIntensity = intensity;
    }

    /**
     * A single Primordium popped out like any output, so it is tagged and not pulled back.
     */
    private static void birthPrimordium(Level level, Vec3 ball) {
        popFromBall(level, ball, new ItemStack(RiftborneItems.PRIMORDIUM.get()));
    }

    // Drops a stack out of the ball, tagged so it isn't pulled back in.
    private static void popFromBall(Level level, Vec3 ball, ItemStack stack) {
        // Uses the level's random source for the launch jitter.
        RandomSource rng = level.random;
        ItemEntity drop = new ItemEntity(level, ball.x, ball.y, ball.z, stack);
        // Up at 0.28 per tick, with horizontal jitter within ±0.125 so several pops fan out.
        drop.setDeltaMovement((rng.nextDouble() - 0.5) * 0.25, 0.28, (rng.nextDouble() - 0.5) * 0.25);
        // 20 ticks before any player can pick the stack up.
        drop.setPickUpDelay(20);
        // feed checks this flag and skips the stack, so outputs can leave the ball.
        drop.getPersistentData().putBoolean(NEXUS_OUTPUT_TAG, true);
        level.addFreshEntity(drop);
    }

    // Relative mass of a stack, including container and bundle contents.
    private static float gulpMass(ItemStack stack) {
        // Block items use their block's physics mass; everything else weighs NON_BLOCK_MASS per
        // item.
        float each = stack.getItem() instanceof BlockItem blockItem
            ? (float) PhysicsMass.blockMass(blockItem.getBlock()) : NON_BLOCK_MASS;
        // Contents are added per item before the stack count multiplies, so nesting compounds.
        // Example: 2 containers each holding 64 of a block of mass m give 2 × (own + 64m).
        ItemContainerContents container = stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        for (ItemStack inner : container.nonEmptyItems()) {
            each += gulpMass(inner);
        }
        BundleContents bundle = stack.getOrDefault(DataComponents.BUNDLE_CONTENTS, BundleContents.EMPTY);
        // Bundle contents count the same way as container contents.
        for (ItemStack inner : bundle.items()) {
            each += gulpMass(inner);
        }
        // Scaled by the stack count, so a 64-stack weighs 64 times one item.
        return each * stack.getCount();
    }

    public static float gulpIntensity(ItemStack stack) {
        // Lets other code preview the churn a stack would cause, without eating it.
        return churnIntensity(gulpMass(stack));
    }

    // Churn for a meal of the given mass: 0.8 rising toward 3.1, or 10 for huge meals.
    public static float churnIntensity(float gulp) {
        if (gulp > 999f) return 10f;
        // Examples: 0 → 0.8; CHURN_MASS_REF (85) → 0.8 + 2.3 × 0.632 ≈ 2.25; very large meals
        // approach 3.1.
        return 0.8f + 2.3f * (1f - (float) Math.exp(-gulp / CHURN_MASS_REF));
    }

    private float computeChurn(Level level) {
        // A negative age gives 0, as does an age of CHURN_DECAY_TICKS or more.
        long age = level.getGameTime() - lastEatTick;
        if (age >= 0 && age < CHURN_DECAY_TICKS) {
            // Linear fade: intensity 2 at age 9 of 18 gives 1.0.
            return lastEatIntensity * (1f - age / (float) CHURN_DECAY_TICKS);
        }
        return 0f;
    }

    public float massProgress() {
        // Capped at 1, so the ball and the breach cube stop growing once Genesis is full.
        int target = RiftborneConfig.GENESIS_TARGET_MASS.get();
        return (float) Math.min(1.0, mass / target);
    }

    public boolean isGenesisFull() {
        // Full means reaching the configured target, which eating caps mass at.
        return mass >= RiftborneConfig.GENESIS_TARGET_MASS.get();
    }

    public boolean isAscensionFull() {
        return ascension >= RiftborneConfig.ASCENSION_TARGET.get();
    }

    /**
     * Only counts units. refresh empties the list while the base is incomplete, so this also
     * implies a complete base.
     */
    public boolean isConvergenceFull() {
        return connectedUnits.size() >= NEEDED_UNITS;
    }

    /**
     * Highest state wins. The value is read each server tick and pushed only on change.
     */
    public int getRedstoneSignal() {
        if (isAscensionFull()) return 15;
        if (isGenesisFull()) return 10;
        return isConvergenceFull() ? 5 : 0;
    }

    /**
     * Sets both meters to their targets at once; the client hears of it only when this runs
     * server-side.
     */
    public void debugFill() {
        mass = RiftborneConfig.GENESIS_TARGET_MASS.get();
        ascension = RiftborneConfig.ASCENSION_TARGET.get();
        setChanged();
        // The update is sent only on the server; on the client, setChanged alone runs.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    public float ascensionProgress() {
        // Reads the eased value, so the breach cube's tilt and the render both lag the real
        // Ascension slightly.
        int target = RiftborneConfig.ASCENSION_TARGET.get();
        return Math.min(1f, displayAscension / target);
    }

    // Every REFRESH_INTERVAL ticks: re-check the base, the lit casings and the linked units.
    private void refresh(Level level, BlockPos pos) {
        // With the timer starting at REFRESH_INTERVAL, the first call goes straight through; after
        // that it runs every 20 ticks.
        if (++refreshTimer < REFRESH_INTERVAL) return;
        refreshTimer = 0;
        baseComplete = isBaseComplete(level, pos);
        if (level instanceof ServerLevel) {
            // Lit casings are server-managed. An incomplete base clears them, and setChanged runs
            // only when the helper reports a change.
            boolean changed = baseComplete ? litCasings.refresh(level, casingSeeds(pos)) : litCasings.clear(level);
            if (changed) setChanged();
        }
        // In a Ponder scene the client uses the scene's stored units instead of scanning blocks.
        List<BlockPos> units = level.isClientSide && level instanceof PonderLevel ? ponderUnits
            : findConnectedUnits(level, pos);
        // Units are still searched (and claimed server-side) while the base is incomplete, but
        // they are dropped from connectedUnits.
        connectedUnits = baseComplete ? units : List.of();
    }

    /**
     * World positions of the structure cells whose expected block is a Noctite casing; these are
     * handed to litCasings.
     */
    private static List<BlockPos> casingSeeds(BlockPos nexusPos) {
        List<BlockPos> seeds = new ArrayList<>();
        for (SchematicMultiblock.Cell cell : NexusStructure.cells()) {
            if (cell.state().getBlock() instanceof NoctiteCasingBlock) {
                seeds.add(NexusStructure.worldPos(nexusPos, cell));
            }
        }
        return seeds;
    }

    /**
     * Clears the lit states and marks the entity changed if any were touched.
     */
    public void deactivateCasings() {
        if (level != null && litCasings.clear(level)) setChanged();
    }

    public static boolean isBaseComplete(Level level, BlockPos nexusPos) {
        // The Nexus never works on a ship.
        if (ShipPhysics.subLevelAt(level, nexusPos) != null) return false;
        return NexusStructure.isComplete(level, nexusPos);
    }

    // Max-level Apex Bases within LINK_RANGE, up to NEEDED_UNITS. Server-side, units already
    // owned by this Nexus come first and free ones are claimed; the client only reads claims.
    public static List<BlockPos> findConnectedUnits(Level level, BlockPos nexusPos) {
        // The client only reads claims and never claims, so it sees units the server already
        // assigned to this position.
        if (level.isClientSide) {
            List<BlockPos> units = new ArrayList<>();
            for (BlockPos p : BlockPos.betweenClosed(nexusPos.offset(-LINK_RANGE, -LINK_RANGE, -LINK_RANGE),
                    nexusPos.offset(LINK_RANGE, LINK_RANGE, LINK_RANGE))) {
                if (!(level.getBlockEntity(p) instanceof ApexBaseBlockEntity apex)
                        || !apex.isAtMaxLevel() || !apex.isClaimedBy(nexusPos)) continue;
                units.add(p.immutable());
                // Stops at NEEDED_UNITS. Which units are kept follows the iteration order of
                // betweenClosed.
                if (units.size() >= NEEDED_UNITS) break;
            }
            return units;
        }
        // Claims are stamped with the current game time, which ownedBy and claimable are checked
        // against.
        long now = level.getGameTime();
        List<BlockPos> owned = new ArrayList<>();
        List<BlockPos> free = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(nexusPos.offset(-LINK_RANGE, -LINK_RANGE, -LINK_RANGE),
                nexusPos.offset(LINK_RANGE, LINK_RANGE, LINK_RANGE))) {
            if (level.getBlockEntity(p) instanceof ApexBaseBlockEntity apex && apex.isAtMaxLevel()) {
                // Re-claiming owned units refreshes their stamp, including units beyond the cap
                // that the selection below leaves out.
                if (apex.ownedBy(nexusPos, now)) {
                    apex.claim(nexusPos, now);
                    owned.add(p.immutable());
                    continue;
                }
                // A claimable unit is only recorded here; it is claimed below only if there is
                // still room.
                if (apex.claimable(now)) free.add(p.immutable());
            }
        }
        List<BlockPos> result = new ArrayList<>();
        // Owned units fill the result first, so a Nexus keeps units it already holds before taking
        // free ones.
        for (BlockPos p : owned) {
            if (result.size() >= NEEDED_UNITS) break;
            result.add(p);
        }
        for (BlockPos p : free) {
            if (result.size() >= NEEDED_UNITS) break;
            // The block entity is looked up again because the first loop kept only positions.
            if (level.getBlockEntity(p) instanceof ApexBaseBlockEntity apex) {
                apex.claim(nexusPos, now);
                result.add(p);
            }
        }
        return result;
    }

    /**
     * After removal, the client drops the ball from the render reservoir and the server zeroes the
     * boost at this position.
     */
    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level == null) return;
        if (level.isClientSide) {
            ClientActiveNexusBalls.remove(worldPosition);
        } else {
            NexusBoost.setActive(level, worldPosition, 0);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The wings, gateway, heal maps and ropes are not saved; they rebuild after load.
        tag.putFloat("Charge", charge);
        tag.putDouble("Mass", mass);
        tag.putFloat("Ascension", ascension);
        tag.putLong("LastEatTick", lastEatTick);
        tag.putFloat("EatIntensity", lastEatIntensity);
        tag.putLong("OverclockEnd", overclockEndTick);
        // Written only inside Ponder scenes, which set units through this tag.
        if (!ponderUnits.isEmpty()) {
            tag.putLongArray("PonderUnits", ponderUnits.stream().mapToLong(BlockPos::asLong).toArray());
        }
        litCasings.save(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // prevCharge matches the loaded charge, so interpolation does not sweep from zero.
        charge = tag.getFloat("Charge");
        prevCharge = charge;
        mass = tag.getDouble("Mass");
        ascension = tag.getFloat("Ascension");
        lastEatTick = tag.getLong("LastEatTick");
        lastEatIntensity = tag.getFloat("EatIntensity");
        overclockEndTick = tag.getLong("OverclockEnd");
        // Absent in ordinary saves, so ponderUnits stays empty and findConnectedUnits does the
        // scan.
        if (tag.contains("PonderUnits")) {
            ponderUnits = Arrays.stream(tag.getLongArray("PonderUnits")).mapToObj(BlockPos::of).toList();
        }
        litCasings.load(tag);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Carries only the meter fields the client needs to render; casings and Ponder units stay
        // out of the sync.
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putFloat("Charge", charge);
        tag.putDouble("Mass", mass);
        tag.putFloat("Ascension", ascension);
        tag.putLong("LastEatTick", lastEatTick);
        tag.putFloat("EatIntensity", lastEatIntensity);
        tag.putLong("OverclockEnd", overclockEndTick);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // Sent on sendBlockUpdated, with the tag from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // Client: boosted machines nearby shed ichor motes (plus embers when overclocked).
    private void emitBoostParticles(Level level, BlockPos pos) {
        // Rescans every REFRESH_INTERVAL ticks; the ticks in between reuse the cached positions.
        if (++boostScanTimer >= REFRESH_INTERVAL) {
            boostScanTimer = 0;
            boostedMachines = scanBoostedMachines(level, pos);
        }
        if (boostedMachines.isEmpty()) return;
        RandomSource rng = level.random;
        boolean overclocked = isOverclocked(level);
        for (BlockPos machine : boostedMachines) {
            // Each machine sheds a mote on about one tick in three.
            if (rng.nextInt(3) != 0) continue;
            double cx = machine.getX() + .5;
            double cy = machine.getY() + .5;
            double cz = machine.getZ() + .5;
            double r = 0.9;
            double ox = (rng.nextDouble() - 0.5) * 2 * r;
            double oy = (rng.nextDouble() - 0.5) * 2 * r;
            double oz = (rng.nextDouble() - 0.5) * 2 * r;
            // The mote starts at the machine centre and moves up to ±0.9 per axis. An overclock
            // ember starts at that offset point and drifts back toward the centre at 5% speed.
            level.addParticle(RiftborneParticles.NEXUS_MOTE.get(), cx, cy, cz, ox, oy, oz);
            if (overclocked) {
                level.addParticle(OVERCLOCK_EMBER, cx + ox, cy + oy, cz + oz, -ox * 0.05, -oy * 0.05, -oz * 0.05);
            }
        }
    }

    /**
     * Ponder scenes scan a fixed box of ±8 horizontal and ±4 vertical. A real world reads only the
     * block entities of loaded chunks.
     */
    private static List<BlockPos> scanBoostedMachines(Level level, BlockPos nexus) {
        List<BlockPos> out = new ArrayList<>();
        if (level.isClientSide && level instanceof PonderLevel) {
            for (BlockPos p : BlockPos.betweenClosed(nexus.offset(-8, -4, -8), nexus.offset(8, 4, 8))) {
                if (isBoostable(level.getBlockEntity(p))) out.add(p.immutable());
            }
            return out;
        }
        double rangeSq = LINK_RANGE * LINK_RANGE;
        int r = LINK_RANGE;
        // Chunk span from block coordinates: nexus x = 100 with r = 16 gives 84 >> 4 = 5 to 116 >>
        // 4 = 7, so three chunk columns.
        int minCX = (nexus.getX() - r) >> 4;
        int maxCX = (nexus.getX() + r) >> 4;
        int minCZ = (nexus.getZ() - r) >> 4;
        int maxCZ = (nexus.getZ() + r) >> 4;
        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                // Unloaded chunks are skipped instead of being loaded for an effect.
                if (!level.hasChunk(cx, cz)) continue;
                for (BlockEntity be : level.getChunk(cx, cz).getBlockEntities().values()) {
                    // A true sphere of LINK_RANGE around the nexus, in all three axes.
                    if (isBoostable(be) && be.getBlockPos().distSqr(nexus) <= rangeSq) {
                        out.add(be.getBlockPos());
                    }
                }
            }
        }
        return out;
    }

    /**
     * Machine types that shed particles here; the actual boost is applied through NexusBoost.
     */
    private static boolean isBoostable(BlockEntity be) {
        return be instanceof MillstoneBlockEntity || be instanceof SawBlockEntity
            || be instanceof MechanicalPressBlockEntity
            || be instanceof MechanicalMixerBlockEntity || be instanceof CrushingWheelBlockEntity;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        // On a ship, only the two warning lines are shown.
        if (level != null && ShipPhysics.subLevelAt(level, worldPosition) != null) {
            tooltip.add(Component.literal("     ")
                .append(Component.translatable("goggle.create_riftborne.apex_nexus.on_ship")
                    .withStyle(ChatFormatting.RED)));
            tooltip.add(Component.literal("     ")
                .append(Component.translatable("goggle.create_riftborne.apex_nexus.on_ship2")
                    .withStyle(ChatFormatting.RED)));
            return true;
        }
        // Checks the structure live rather than reading the cached baseComplete field.
        boolean complete = level != null && isBaseComplete(level, worldPosition);
        tooltip.add(Component.literal("     ")
            .append(Component.translatable(complete ? "goggle.create_riftborne.apex_nexus.base_complete"
                    : "goggle.create_riftborne.apex_nexus.base_incomplete")
                .withStyle(complete ? ChatFormatting.GREEN : ChatFormatting.GRAY)));
        int linked = connectedUnits.size();
        tooltip.add(Component.literal("     ")
            .append(Component.translatable("goggle.create_riftborne.apex_nexus.convergence", linked, NEEDED_UNITS)
                .withStyle(linked >= NEEDED_UNITS ? ChatFormatting.AQUA : ChatFormatting.GRAY)));
        if (complete) {
            tooltip.add(Component.literal("     ")
                .append(Component.translatable("goggle.create_riftborne.apex_nexus.charge",
                        Math.round(charge * 100f))
                    .withStyle(isActive() ? ChatFormatting.AQUA : ChatFormatting.GRAY)));
            if (isActive()) {
                if (isOverclocked(level)) {
                    // Rounds up so the last partial second still shows: 41 ticks left gives 3.
                    int secs = (int) Math.ceil((overclockEndTick - level.getGameTime()) / 20.0);
                    tooltip.add(Component.literal("     ")
                        .append(Component.translatable("goggle.create_riftborne.apex_nexus.overclock", secs)
                            .withStyle(ChatFormatting.GOLD)));
                } else {
                    tooltip.add(Component.literal("     ")
                        .append(Component.translatable("goggle.create_riftborne.apex_nexus.boost")
                            .withStyle(ChatFormatting.AQUA)));
                }
                tooltip.add(Component.literal("     ")
                    .append(Component.translatable("goggle.create_riftborne.apex_nexus.genesis", formatMass(mass),
                            String.format(Locale.ROOT, "%,d", RiftborneConfig.GENESIS_TARGET_MASS.get()))
                        .withStyle(ChatFormatting.LIGHT_PURPLE)));
                tooltip.add(Component.literal("     ")
                    .append(Component.translatable("goggle.create_riftborne.apex_nexus.ascension",
                            Math.round(ascension / RiftborneConfig.ASCENSION_TARGET.get() * 100f))
                        .withStyle(ChatFormatting.DARK_PURPLE)));
                if (isAscensionFull()) {
                    tooltip.add(Component.literal("     ")
                        .append(Component.translatable("goggle.create_riftborne.apex_nexus.free_jumps")
                            .withStyle(ChatFormatting.DARK_PURPLE)));
                }
            }
        }
        return true;
    }

    // Grouped, up to two decimals, trailing zeros (and a bare point) stripped.
    private static String formatMass(double m) {
        // Grouped to two decimals, then trailing zeros and a bare point are stripped: 1234.5 →
        // "1,234.50" → "1,234.5"; 12 → "12.00" → "12".
        String s = String.format(Locale.ROOT, "%,.2f", m);
        while (s.endsWith("0")) s = s.substring(0, s.length() - 1);
        // Runs after the zeros are gone, so whole numbers lose the trailing point.
        if (s.endsWith(".")) s = s.substring(0, s.length() - 1);
        return s;
    }
}
