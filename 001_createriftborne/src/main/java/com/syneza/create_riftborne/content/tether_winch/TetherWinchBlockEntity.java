/*
 * Runs a spinning, fuel-fed drum that holds at most one player at a time. On the server, each tick
 * grants the player flight, drains fuel and keeps them within a cable length that grows with RPM.
 * If the player leaves, goes too far, the drum stalls or the fuel runs out, it drops them. Two
 * records must agree: the winch's tetheredPlayer UUID, and the player's persistent tag holding
 * this winch's packed position. Each side checks the other before it acts. On the client, synced
 * NBT drives a static set of active winches and a world-frame verlet rope that is stepped, carried
 * along with the host ship and pushed out of blocks for rendering.
 */
package com.syneza.create_riftborne.content.tether_winch;

import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.field.GrantedFlight;
import com.syneza.create_riftborne.content.kinetics.KineticMachineBlockEntity;
import com.syneza.create_riftborne.index.RiftborneAdvancements;
import com.syneza.create_riftborne.index.RiftborneFluids;
import com.syneza.create_riftborne.network.TetherAttachedPayload;
import com.syneza.create_riftborne.util.GoggleTooltips;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.network.PacketDistributor;

public class TetherWinchBlockEntity extends KineticMachineBlockEntity {
    /** Minimum drum speed to wind. */
    public static final float MIN_RPM = 32;
    /** RPM at or above which the tether reaches the full configured leash range. */
    public static final float FULL_RPM = 256;

    /**
     * Tank size in millibuckets. At a configured rate of 10 mb per second, a full tank keeps the
     * lift running for 400 seconds.
     */
    public static final int CAPACITY_MB = 4000;

    /** Ticks between status/fluid/player-change syncs to clients. Those fields
     *  only change on game events (a player tethering, detaching) or once per
     *  fuel second, so they are checked for changes every half second instead
     *  of every tick. */
    private static final int SYNC_INTERVAL = 10;

    /** {@link #status}: unpowered / no tether. */
    public static final byte STATUS_IDLE = 0;
    /** {@link #status}: spinning but the tank is empty. */
    public static final byte STATUS_NO_FUEL = 1;
    /** {@link #status}: the drum has tethered the player and is holding them aloft. */
    public static final byte STATUS_ACTIVE = 2;

    /** Player persistent-data key recording which winch (as a {@link BlockPos#asLong}) tethered them. */
    private static final String WINCH_POS_KEY = "create_riftborne:TetherWinch";

    /**
     * Only stabilized phase fluid passes the fill predicate. A content change only marks the block
     * dirty for saving, so clients see the new amount at the next throttled sync check in tick.
     */
    private final FluidTank tank = new FluidTank(CAPACITY_MB,
            stack -> stack.getFluid() == RiftborneFluids.STABILIZED_PHASE_FLUID.get()) {
        @Override
        protected void onContentsChanged() { setChanged(); }
    };

    /** UUID of the player currently held by this winch, or null if free. Server-authoritative. */
    private UUID tetheredPlayer = null;
    /** Last computed hold status (one of the STATUS_* constants). Synced to clients for the goggle line. */
    private byte status = STATUS_IDLE;
    /**
     * Counts powered ticks down to the next once-per-second drain and is reset to 20 after each
     * one. It is not written to NBT, so after a load it starts again at 20.
     */
    private int fuelTimer = 20;


    /** Ticks of slow-fall given to a player who is dropped while flying (~4 s). */
    private static final int GLIDE_TICKS = 80;
    /** Fraction of the overshoot reeled in per tick, and the reel-in cap, in blocks/tick. */
    private static final double PULL_STIFFNESS = 0.5;
    /**
     * Worked cap: an overshoot of 3 blocks asks for 1.5 blocks per tick, which is cut to 0.4. An
     * overshoot of 0.3 asks for 0.15, which passes as it is.
     */
    private static final double MAX_REEL_IN = 0.4;

    /**
     * Starts at 0, so the first server tick runs the change check at once.
     */
    private int syncCooldown = 0;
    /** Last values synced to clients, so we resend only on an actual change. */
    private byte lastSyncedStatus = -1;
    /**
     * All three start at values no real state matches (-1 is never a STATUS_* value or a tank
     * amount), so the first check always sends a sync.
     */
    private UUID lastSyncedPlayer = null;
    private int lastSyncedFluid = -1;


    public TetherWinchBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Adds no Create behaviours of its own. Fuel, tether and sync logic all run in tick.
     */
    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    /**
     * Hands out the tank itself, so any insertion goes through its fluid filter and marks the
     * block changed.
     */
    public IFluidHandler getFluidHandler() { return tank; }

    /**
     * On the client this is whatever the last sync packet carried.
     */
    public UUID getTetheredPlayer() { return tetheredPlayer; }

    /** One of the {@code STATUS_*} constants; drives the goggle status line. */
    public byte getStatus() { return status; }

    // ---- anchor + range ----

    public Vec3 anchor() {
        // The block's world-space centre, following any sub-level the winch rides.
        return level != null ? ShipPhysics.blockWorldCenter(level, worldPosition) : Vec3.atCenterOf(worldPosition);
    }

    /** Unit world-space direction of the drum axis (the block's facing), following the ship. */
    public Vec3 drumAxisWorld() {
        // Maps this block's centre and its neighbour's centre along FACING into world space. Their
        // difference is the axis as rotated by any ship the winch rides.
        Direction facing = getBlockState().getValue(DirectionalKineticBlock.FACING);
        Vec3 local = Vec3.atLowerCornerOf(facing.getNormal());
        if (level == null) return local;
        Vec3 from = ShipPhysics.blockWorldCenter(level, worldPosition);
        Vec3 to = ShipPhysics.blockWorldCenter(level, worldPosition.relative(facing));
        Vec3 axis = to.subtract(from);
        // A near-zero difference (squared length under 1e-6) can't be normalized, so the unrotated
        // block normal is used instead.
        return axis.lengthSqr() < 1.0e-6 ? local : axis.normalize();
    }

    /** Render-interpolated variant of {@link #anchor()}. */
    public Vec3 anchorRender(float partialTick) {
        // Same mapping as anchor, but at the render-interpolated pose for the given partial tick.
        return level != null ? ShipPhysics.blockWorldCenterRender(level, worldPosition, partialTick)
                : Vec3.atCenterOf(worldPosition);
    }

    /** Render-interpolated variant of {@link #drumAxisWorld()}. */
    public Vec3 drumAxisWorldRender(float partialTick) {
        // Same construction as drumAxisWorld, using interpolated centres so the drawn axis moves
        // smoothly between ticks.
        Direction facing = getBlockState().getValue(DirectionalKineticBlock.FACING);
        Vec3 local = Vec3.atLowerCornerOf(facing.getNormal());
        if (level == null) return local;
        Vec3 from = ShipPhysics.blockWorldCenterRender(level, worldPosition, partialTick);
        Vec3 to = ShipPhysics.blockWorldCenterRender(level, worldPosition.relative(facing), partialTick);
        Vec3 axis = to.subtract(from);
        return axis.lengthSqr() < 1.0e-6 ? local : axis.normalize();
    }

    /**
     * Linear blend from min to max by rpmFactor. With a max of 32 and a min factor of 0.25, the
     * range runs from 8 to 32. At 144 RPM the factor is (144-32)/224 = 0.5, giving 8 + 24 × 0.5 =
     * 20 blocks.
     */
    public double range() {
        // Live cable length, from how fast the drum is spinning: the slower it
        // winds, the shorter the lead.
        double max = maxRange();
        double min = max * RiftborneConfig.TETHER_WINCH_RANGE_MIN_FACTOR.get();
        return min + (max - min) * rpmFactor();
    }

    /**
     * The fixed upper bound used by the snap test in tick, unlike range(), which follows the
     * current RPM.
     */
    public double maxRange() {
        return RiftborneConfig.TETHER_WINCH_MAX_RANGE.get();
    }

    /**
     * Read from config on every call, so a config change takes effect without replacing the block.
     */
    @Override
    protected float stressImpact() {
        return (float) RiftborneConfig.TETHER_WINCH_STRESS_IMPACT.get().doubleValue();
    }

    /** The drum won't wind below this threshold. */
    @Override
    protected float minimumRpm() {
        // Passed up to the kinetic base class. tick also compares against the same constant to
        // decide whether the drum is spinning.
        return MIN_RPM;
    }

    /** The flight speed the drum grants, ramped with RPM between the configured
     *  min and max. */
    private float flySpeedForRpm() {
        // Same ramp as range(). With a max of 0.1 and a min factor of 0.5, 32 RPM gives 0.05, 256
        // RPM and above gives 0.1, and 144 RPM gives 0.075.
        float max = (float) RiftborneConfig.TETHER_WINCH_FLY_SPEED.get().doubleValue();
        float min = max * (float) RiftborneConfig.TETHER_WINCH_FLY_SPEED_MIN_FACTOR.get().doubleValue();
        return min + (max - min) * rpmFactor();
    }

    /** 0 at the minimum spin-up RPM, 1 at {@link #FULL_RPM}, clamped — the common
     *  input to the RPM-scaled tether length and flight speed. */
    private float rpmFactor() {
        // The absolute value makes both spin directions count alike. Below MIN_RPM the raw value
        // is negative (16 RPM gives -16/224) and clamps to 0. Above FULL_RPM it clamps to 1.
        return Math.clamp((Math.abs(getSpeed()) - MIN_RPM) / (FULL_RPM - MIN_RPM), 0f, 1f);
    }

    // ---- tether toggle (server) ----

    /**
     * Toggle the tether for a player: attach, or detach if already attached.
     * Returns true when the player is left attached.
     */
    public boolean toggleTether(ServerPlayer player) {
        // Toggling from the player already held releases them, with a full detach that revokes
        // flight and clears their tag.
        if (player.getUUID().equals(tetheredPlayer)) {
            detach();
            return false;
        }

        // One tether per player: release the winch they were previously on, if any.
        CompoundTag data = player.getPersistentData();
        // getLong returns 0 when the key is absent, and 0 is a real packed position (the origin).
        // That is why the contains check comes before the value is trusted.
        long oldWinch = data.getLong(WINCH_POS_KEY);
        // The old winch is looked up only in this winch's level. If it isn't found there, its own
        // tick later notices that the tag no longer points at it and lets go.
        if (data.contains(WINCH_POS_KEY) && oldWinch != worldPosition.asLong() && level != null) {
            // releaseFor, not detach: detach would revoke the flight and might clear the tag that
            // is about to be rewritten for this winch.
            if (level.getBlockEntity(BlockPos.of(oldWinch)) instanceof TetherWinchBlockEntity old)
                old.releaseFor(player.getUUID());
        }

        // The tag is written before the UUID so that both records agree by the next tick.
        // setChanged saves the change, notifyUpdate syncs it to clients at once rather than at the
        // throttled check, and the payload goes to the attaching player alone.
        if (tetheredPlayer != null) detach();
        data.putLong(WINCH_POS_KEY, worldPosition.asLong());
        tetheredPlayer = player.getUUID();
        setChanged();
        notifyUpdate();
        PacketDistributor.sendToPlayer(player, TetherAttachedPayload.INSTANCE);
        return true;
    }

    /** Break the tether and revoke the flight this winch granted its player. */
    public void detach() {
        // The player can only be reached on a server with them online. Otherwise only the winch's
        // own fields are cleared below, and an offline player's tag is left for detachFor or the
        // tick checks to handle.
        if (tetheredPlayer != null && level instanceof ServerLevel server) {
            if (server.getServer().getPlayerList()
                    .getPlayer(tetheredPlayer) instanceof ServerPlayer player) {
                GrantedFlight.revoke(player);
                // Clear the tether record too, if it still points at this winch.
                CompoundTag data = player.getPersistentData();
                // The tag is removed only if it still points here, so a tether the player has
                // since made to another winch survives.
                if (data.getLong(WINCH_POS_KEY) == worldPosition.asLong()) data.remove(WINCH_POS_KEY);
            }
        }
        // These resets run in every case, including on the client or with the player offline, so
        // the winch always ends up free and idle.
        tetheredPlayer = null;
        status = STATUS_IDLE;
        setChanged();
        notifyUpdate();
    }

    /** Look up the winch a player is tethered to (from their persistent tag) and
     *  detach it; drops a stale tag if no winch is there any more. */
    public static void detachFor(ServerPlayer player) {
        // Returns at once for a player with no tether tag. If no winch block entity at the
        // recorded position in the player's current level holds this player, the stale tag is
        // removed instead.
        CompoundTag data = player.getPersistentData();
        if (!data.contains(WINCH_POS_KEY)) return;
        BlockPos pos = BlockPos.of(data.getLong(WINCH_POS_KEY));
        if (player.level().getBlockEntity(pos) instanceof TetherWinchBlockEntity winch
                && player.getUUID().equals(winch.tetheredPlayer)) winch.detach();
        else data.remove(WINCH_POS_KEY);
    }

    /** Stop holding a specific player without touching their tag or flight. */
    private void releaseFor(UUID uuid) {
        // Does nothing unless this winch holds the given UUID. The player's flight and tag are
        // left alone, because the caller is handing the player to another winch.
        if (uuid.equals(tetheredPlayer)) {
            tetheredPlayer = null;
            status = STATUS_IDLE;
            setChanged();
            notifyUpdate();
        }
    }

    // ---- tick ----

    @Override
    public void tick() {
        if (inRemovedPlot()) return;
        super.tick();
        // Everything below changes authoritative state, so it runs on the server only.
        if (level == null || level.isClientSide) return;
        ServerLevel server = (ServerLevel) level;
        // Re-added on every tick. Because the set ignores duplicates, a winch re-registers itself
        // after a load or an invalidate without a separate hook.
        SERVER_WINCHES.add(this);

        // Stays IDLE when nobody is tethered, and also in each branch that detaches or releases.
        byte newStatus = STATUS_IDLE;
        if (tetheredPlayer != null) {
            // The player list returns null for an offline UUID, which falls into the branch below.
            ServerPlayer player = server.getServer().getPlayerList().getPlayer(tetheredPlayer);
            if (player == null || player.level() != server) {
                if (player != null) GrantedFlight.revoke(player);
                detach(); // the tethered player is offline or in another dimension
            } else if (player.getPersistentData().getLong(WINCH_POS_KEY) != worldPosition.asLong()) {
                // They've since tethered to a different winch — their tag no longer
                // points here, so stop holding them (don't overwrite their new tether).
                releaseFor(player.getUUID());
            } else if (player.position().distanceTo(anchor()) > maxRange() + 1.0) {
                // Pulled past the maximum range: the rope snaps.
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.LEASH_KNOT_BREAK, SoundSource.PLAYERS, 0.8f, 1.0f);
                RiftborneAdvancements.award(player, "snap");
                GrantedFlight.revoke(player); // drop them — no glide
                detach();
            } else {
                // Spinning below the threshold, or out of fuel, suspends the lift.
                boolean spinning = Math.abs(getSpeed()) >= MIN_RPM;
                boolean powered = spinning && drainFuelTick();
                if (powered) {
                    newStatus = STATUS_ACTIVE;
                    // Re-grant the flight each tick, with a fall-damage grace window.
                    long now = server.getGameTime();
                    long grace = now + RiftborneConfig.FIELD_FALL_GRACE_TICKS.get();
                    GrantedFlight.grant(player, flySpeedForRpm(), grace);
                    // Runs after the grant, so the range correction applies to the velocity of a
                    // player who is already flying.
                    clampToRange(player);
                    // "On a Leash": held by the tether and actually flying.
                    if (player.getAbilities().flying)
                        RiftborneAdvancements.award(player, "on_a_leash");
                    // Stamp the moment of the grant.
                    player.getPersistentData().putLong("create_riftborne:tether_fly_tick", now);
                } else {
                    // Unpowered (idle or empty): drop the player, easing them down
                    // with slow-fall if the granted flight was active and they are
                    // airborne. "Was flying" is read BEFORE revoke clears the marker.
                    newStatus = spinning ? STATUS_NO_FUEL : STATUS_IDLE;
                    boolean wasFlying = player.getPersistentData()
                            .getBoolean("create_riftborne:field_flight_granted");
                    GrantedFlight.revoke(player);
                    // The glide lasts GLIDE_TICKS at amplifier 0, marked ambient, with particles
                    // hidden and the icon shown. It is applied only while off the ground and only
                    // if the flight flag was set when read above.
                    if (wasFlying && !player.onGround()) {
                        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING,
                                GLIDE_TICKS, 0, true, false, true));
                    }
                }
            }
        }
        // Written every tick, so any branch that didn't set ACTIVE or NO_FUEL leaves the winch
        // IDLE.
        status = newStatus;

        // Throttle the state sync that only needs to be correct within ~0.5 s,
        // and only resend if a field changed.
        if (--syncCooldown <= 0) {
            syncCooldown = SYNC_INTERVAL;
            if (status != lastSyncedStatus || !Objects.equals(tetheredPlayer, lastSyncedPlayer)
                    || tank.getFluidAmount() != lastSyncedFluid) {
                lastSyncedStatus = status;
                lastSyncedPlayer = tetheredPlayer;
                lastSyncedFluid  = tank.getFluidAmount();
                notifyUpdate();
            }
        }
    }

    /**
     * Keeps the tethered player from drifting past {@link #range()}: past the
     * range it cancels the outward velocity and applies an inward impulse,
     * capped at {@link #MAX_REEL_IN}. Creative/spectator are exempt. Re-syncs
     * the corrected motion to the client and resets fall distance, then
     * optionally pulls the winch's ship toward the player.
     */
    private void clampToRange(ServerPlayer player) {
        // Players in creative or spectator mode are not clamped, get no fall-distance reset and
        // produce no ship pull.
        if (player.isCreative() || player.isSpectator()) return;
        Vec3 anchor = anchor();
        Vec3 toPlayer = player.position().subtract(anchor);
        double dist = toPlayer.length();
        double range = range();
        // The 1e-3 floor also protects the division on the next line, which needs a nonzero
        // distance.
        if (dist <= range || dist < 1.0e-3) return; // inside the live cable length, or at the winch

        Vec3 outward = toPlayer.scale(1.0 / dist); // unit, away from the winch
        double overshoot = dist - range;

        // Strip only the outward radial component of the velocity.
        Vec3 v = player.getDeltaMovement();
        // A positive dot product means the player is moving away from the anchor. Only that part
        // is removed; tangential and inward motion are kept.
        double radialOut = v.dot(outward);
        if (radialOut > 0) v = v.subtract(outward.scale(radialOut));

        // Reel them in by part of the overshoot, capped.
        double step = Math.min(Math.min(overshoot * PULL_STIFFNESS, overshoot), MAX_REEL_IN);
        v = v.subtract(outward.scale(step));
        player.setDeltaMovement(v);

        // The new motion is also sent in an explicit packet so the client applies it now.
        // Resetting fallDistance keeps repeated tugs from building up fall damage.
        player.hurtMarked = true;
        player.connection.send(new ClientboundSetEntityMotionPacket(player));
        player.fallDistance = 0;

        // Optional pull on the ship toward the player.
        if (RiftborneConfig.TETHER_WINCH_SHIP_PULL_ENABLED.get()) {
            double shipPull = RiftborneConfig.TETHER_WINCH_SHIP_PULL.get();
            if (shipPull > 0) {
                ShipPhysics.pullShipToward(level, worldPosition, player.position(), shipPull);
            }
        }
    }

    /**
     * Draws {@link RiftborneConfig#TETHER_WINCH_FLUID_PER_SECOND} mb each second
     * it is powered. Returns whether it is powered: false when the tank is empty.
     * A rate of 0 or less means unlimited fuel.
     */
    private boolean drainFuelTick() {
        int perSecond = RiftborneConfig.TETHER_WINCH_FLUID_PER_SECOND.get();
        if (perSecond <= 0) return true; // unlimited fuel: never drain, never starve
        if (tank.getFluidAmount() <= 0) return false; // no fuel -> the lift stalls and the player drops
        // The first drain comes after 20 powered ticks, so even 1 mb keeps the lift up for 20
        // ticks. With a rate of 5 and 3 mb left, 3 mb is drained and the next call returns false.
        if (--fuelTimer <= 0) {
            fuelTimer = 20;
            tank.drain(Math.min(perSecond, tank.getFluidAmount()), IFluidHandler.FluidAction.EXECUTE);
        }
        return true;
    }

    // ---- rope ----

    /** Client-side verlet rope shape, or null when cleared. */
    private Vec3[] ropePts = null;
    /**
     * Previous positions for verlet integration, index-aligned with ropePts. Each point's implied
     * velocity is its current position minus its previous one.
     */
    private Vec3[] ropePrev = null;

    /**
     * Client rendering only. A winch is in {@link #CLIENT_ACTIVE} while a synced
     * packet reports a tethered player (see {@link #read}).
     */
    public static Iterable<TetherWinchBlockEntity> clientActive() { return CLIENT_ACTIVE; }
    /**
     * Every winch in the loaded server levels, registered each {@link #tick} and
     * removed on {@link #invalidate}.
     */
    public static Iterable<TetherWinchBlockEntity> serverWinches() { return SERVER_WINCHES; }
    /** Client-side set of tethered winches. */
    private static final Set<TetherWinchBlockEntity> CLIENT_ACTIVE =
            Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Both sets are backed by ConcurrentHashMap, so iterating them while entries are added or
     * removed does not throw ConcurrentModificationException. They hold strong references until
     * invalidate removes an entry.
     */
    private static final Set<TetherWinchBlockEntity> SERVER_WINCHES =
            Collections.newSetFromMap(new ConcurrentHashMap<>());

    /** Live rope points (index 0 = anchor, last = player), or null when idle. Render-only. */
    public Vec3[] getRopePoints() { return ropePts; }

    /** Rope points as they stood before the latest {@link #tickRope}, for
     *  blending by partial tick; null when idle. */
    public Vec3[] getRopeDrawPrev() { return ropeDrawPrev; }

    /** Client-only render state: the last game tick the rope was stepped. */
    public long clientRopeTick = Long.MIN_VALUE;

    /** Client-only render state: cumulative drum rotation. */
    public double clientDrumWind = 0;
    /** Client-only render state: this tick's drum rotation advance. */
    public double clientDrumWindStep = 0;
    /** Last ticked rope length (-1 = idle/unknown). */
    public double clientPrevRopeLen = -1;

    /**
     * Copy of ropePts taken at the start of tickRope, before advection and substeps, so the blend
     * covers the ship's motion as well as the rope's.
     */
    private Vec3[] ropeDrawPrev;

    /** Drop the rope (winch removed / tether released). */
    public void clearRope() {
        // Resetting clientPrevRopeLen to -1 marks the length as unknown, matching the idle value
        // noted on that field.
        ropePts = null;
        ropePrev = null;
        ropeDrawPrev = null;
        clientDrumWindStep = 0;
        clientPrevRopeLen = -1;
    }

    /**
     * Step the lead once. The rope is simulated in the WORLD frame, so it is
     * first carried along with the host ship (advected), then sub-stepped
     * {@link TetherWinchTuning#ropeSubsteps} times. The renderer blends
     * {@code ropeDrawPrev → ropePts} by the partial tick.
     */
    public void tickRope(Vec3 anchorWorld, Vec3 endWorld, double slackBlocks, double taut,
                         int noCollideFromStart, double clearance) {
        // If the anchor has jumped far from the rope's start (a teleport or a
        // reload), seed a fresh rope instead of stretching the old one.
        if (ropePts != null && ropePts[0].distanceToSqr(anchorWorld) > 8 * 8)
            clearRope();
        // Remember where every point stood before this step, so the renderer can
        // blend across the tick.
        ropeDrawPrev = ropePts != null ? ropePts.clone() : null;
        // Advection runs after the blend copy and before the substeps. A rope whose start is more
        // than 8 blocks from the anchor (squared distance over 64) was already cleared above and
        // is reseeded in stepRope.
        advectWithHostShip();        // carry the world-frame rope with the host ship's motion
        // Gather nearby sub-levels once for the whole substep loop.
        if (level != null && ropePts != null)
            ropeNearShips = ShipPhysics.shipsNear(level, ropeBounds().inflate(1.0));
        // At least one substep even if the tuning value is 0 or negative. The cast truncates, so
        // 2.9 gives 2.
        int sub = Math.max(1, (int) TetherWinchTuning.ropeSubsteps);
        for (int i = 0; i < sub; i++) stepRope(anchorWorld, endWorld, slackBlocks, taut, noCollideFromStart, clearance);
        // A shape mismatch (segment count changed) rebuilds inside stepRope; match
        // the blend buffer so it doesn't pair old points with new ones.
        if (ropeDrawPrev == null || (ropePts != null && ropeDrawPrev.length != ropePts.length))
            ropeDrawPrev = ropePts != null ? ropePts.clone() : null;
    }

    /** Bounding box of the live rope points. */
    private AABB ropeBounds() {
        // The bounds start at opposite extremes so that the first point sets both min and max.
        // This needs a non-null, non-empty ropePts, which tickRope checks before calling.
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        for (Vec3 p : ropePts) {
            minX = Math.min(minX, p.x); minY = Math.min(minY, p.y); minZ = Math.min(minZ, p.z);
            maxX = Math.max(maxX, p.x); maxY = Math.max(maxY, p.y); maxZ = Math.max(maxZ, p.z);
        }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Refreshed once per tickRope, and only while a rope exists. On the tick that seeds a new
     * rope, collide uses the list left from an earlier call, or the initial empty one.
     */
    private List<SubLevel> ropeNearShips = List.of();

    /** Carry the rope with the ship the winch sits on: map each point from the
     *  ship's last pose into its current pose. */
    private void advectWithHostShip() {
        // A winch not on a sub-level has no host, so the rope simply stays in the world frame.
        if (level == null || ropePts == null) return;
        SubLevel host = ShipPhysics.subLevelAt(level, worldPosition);
        if (host == null) return;
        Pose3d now = host.logicalPose();
        // Each point goes through the inverse of last tick's pose into ship-local space, then out
        // through the current pose. Both arrays move together, so the ship's motion doesn't show
        // up as rope velocity.
        Pose3dc prev = host.lastPose();
        for (int i = 0; i < ropePts.length; i++) {
            ropePts[i]  = now.transformPosition(prev.transformPositionInverse(ropePts[i]));
            ropePrev[i] = now.transformPosition(prev.transformPositionInverse(ropePrev[i]));
        }
    }

    /** One world-frame verlet substep: integrate, relax, collide. */
    private void stepRope(Vec3 anchorWorld, Vec3 endWorld, double slackBlocks, double taut,
                          int noCollideFromStart, double clearance) {
        // Points are segments + 1, with a minimum of 3. A tuning value of 16 gives 17 points.
        int n = Math.max(2, (int) TetherWinchTuning.ropeSegments) + 1;
        // A null rope or a changed segment count reseeds a straight line from anchor to end, with
        // no initial velocity.
        if (ropePts == null || ropePts.length != n) {
            ropePts = VerletRope.straight(anchorWorld, endWorld, n);
            ropePrev = ropePts.clone();
        }
        // Rest length per segment is (distance + slack) / segments. A 10-block span with 2 blocks
        // of slack over 16 segments gives 0.75. Gravity fades linearly with tautness, and taut = 1
        // removes it entirely.
        double taut01 = Math.clamp(taut, 0, 1);
        double dist = anchorWorld.distanceTo(endWorld);
        double segLen = (dist + Math.max(0, slackBlocks)) / (n - 1);
        double gravity = TetherWinchTuning.ropeGravity * (1 - taut01);
        VerletRope.integrate(ropePts, ropePrev, anchorWorld, endWorld, gravity, TetherWinchTuning.ropeDamping);
        int iters = Math.max(1, (int) TetherWinchTuning.ropeIterations);
        for (int it = 0; it < iters; it++) {
            // Each iteration relaxes every segment, then collides. Repeating the pair lets the
            // length constraints and the block pushes settle together.
            for (int i = 0; i < n - 1; i++) VerletRope.relax(ropePts, i, segLen);
            // Interior points only, skipping the first noCollideFromStart of them.
            if (level != null)
                for (int i = 1 + Math.max(0, noCollideFromStart); i < n - 1; i++)
                    ropePts[i] = collide(ropePts[i], clearance);
        }
    }

    /** Push a point out of solid collision — world frame first, then every
     *  nearby sub-level in its own frame. */
    private Vec3 collide(Vec3 p, double r) {
        // The point is pushed in world space first, then in each nearby sub-level's local frame in
        // turn, with each result carried into the next test.
        Vec3 q = pushOut(p, r);
        for (SubLevel ship : ropeNearShips) {
            Vec3 local = ShipPhysics.worldToShip(ship, q);
            Vec3 pushed = pushOut(local, r);
            // This is an identity comparison: the point is converted back to world space only when
            // pushOut returned a new object, so a point no ship touched skips the round trip.
            if (pushed != local) q = ShipPhysics.shipToWorld(ship, pushed);
        }
        return q;
    }

    /** Push a point out of the collision shapes of the blocks within {@code r}
     *  of it (see {@link VerletRope#pushOutOf}). */
    private Vec3 pushOut(Vec3 p, double r) {
        if (level == null) return p;
        Vec3 q = p;
        // Covers every block within r on each axis. Each shape's bounding box is grown by r, so a
        // pushed point ends up at least r from it. A partial shape such as a stair counts as its
        // whole bounding box.
        BlockPos lo = BlockPos.containing(p.x - r, p.y - r, p.z - r);
        BlockPos hi = BlockPos.containing(p.x + r, p.y + r, p.z + r);
        for (BlockPos bp : BlockPos.betweenClosed(lo, hi)) {
            VoxelShape shape = level.getBlockState(bp).getCollisionShape(level, bp);
            if (shape.isEmpty()) continue;
            AABB block = shape.bounds().move(bp.getX(), bp.getY(), bp.getZ()).inflate(r);
            q = VerletRope.pushOutOf(q, block);
        }
        return q;
    }

    // ---- teardown + persistence + tooltip ----

    @Override
    public void destroy() {
        // Detaching first revokes the flight and clears the tag while this block entity is still
        // in the level.
        detach(); // free the player so they aren't left flying with no winch
        super.destroy();
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        // Header, status and fluid level, then the standard rpm/stress block.
        tooltip.add(indent(Component.translatable("goggle.create_riftborne.tether_winch.header")
                .withStyle(ChatFormatting.WHITE)));

        // The default case tells a winch with no tether (gray "untethered") apart from one that
        // holds a player but can't lift them (red "idle").
        Component status = switch (this.status) {
            case STATUS_ACTIVE -> Component.translatable("goggle.create_riftborne.tether_winch.active")
                    .withStyle(ChatFormatting.GREEN);
            case STATUS_NO_FUEL -> Component.translatable("goggle.create_riftborne.tether_winch.no_fuel")
                    .withStyle(ChatFormatting.RED);
            default -> tetheredPlayer == null
                    ? Component.translatable("goggle.create_riftborne.tether_winch.untethered").withStyle(ChatFormatting.GRAY)
                    : Component.translatable("goggle.create_riftborne.tether_winch.idle").withStyle(ChatFormatting.RED);
        };
        GoggleTooltips.appendStatus(tooltip, "goggle.create_riftborne.tether_winch.status", status);

        // An empty tank shows the name of the one fluid it accepts rather than an empty stack's
        // name.
        Component fluidName = (tank.isEmpty()
                ? Component.translatable("block.create_riftborne.stabilized_phase_fluid")
                : tank.getFluid().getHoverName()).copy().withStyle(ChatFormatting.AQUA);
        tooltip.add(indent(Component.translatable(
                "goggle.create_riftborne.tether_winch.fluid", fluidName,
                Component.literal(String.valueOf(tank.getFluidAmount())).withStyle(ChatFormatting.AQUA),
                Component.literal(String.valueOf(tank.getCapacity())).withStyle(ChatFormatting.GRAY))
                .withStyle(ChatFormatting.GRAY)));

        // The kinetic stats decide the return value, which tells the caller whether the tooltip
        // should show.
        return addKineticStats(tooltip, isPlayerSneaking);
    }

    /**
     * The same tag serves saving and client sync. The "Tethered" key is left out when nobody is
     * held, and read() turns that absence back into null.
     */
    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
        tag.putByte("Status", status);
        if (tetheredPlayer != null) tag.putUUID("Tethered", tetheredPlayer);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // A sync with no "Tethered" key sets the player to null, which below removes the winch
        // from CLIENT_ACTIVE and drops its rope.
        super.read(tag, registries, clientPacket);
        tank.readFromNBT(registries, tag.getCompound("Tank"));
        status = tag.getByte("Status");
        tetheredPlayer = tag.hasUUID("Tethered") ? tag.getUUID("Tethered") : null;

        // Client-side active-set tracking, updated whenever a sync packet arrives,
        // so no per-tick scan over all loaded block entities is needed.
        if (clientPacket) {
            if (tetheredPlayer != null) CLIENT_ACTIVE.add(this);
            else { CLIENT_ACTIVE.remove(this); clearRope(); }
        }
    }

    /**
     * Removes the winch from both registries. On the server, the next tick would add it back if it
     * ticks again.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        CLIENT_ACTIVE.remove(this);
        SERVER_WINCHES.remove(this);
    }

}
