/*
 * Runs a kinetic field machine that acts on a box-shaped zone projected in front of the block.
 * Each server tick derives strength and fluid cost from the shaft speed and zone size, pays for
 * one second of running at a time from the tank, and, while paid and unpowered, hands the zone to
 * the subclass's tickZone. The result sets the status, the counts and the comparator state, and
 * these are pushed to clients only when they change enough. On the client, the synced status
 * drives the frame animation and the shimmer registered in ClientFieldShimmers. Shell impacts and
 * the contacts reported through trackContacts send ripple packets, sparks and throttled sounds;
 * subclasses call these helpers from their tickZone.
 */
package com.syneza.create_riftborne.content.field;

import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.content.kinetics.KineticMachineBlockEntity;
import com.syneza.create_riftborne.index.RiftborneFluids;
import com.syneza.create_riftborne.network.FieldRipplePayload;
import com.syneza.create_riftborne.util.GoggleTooltips;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Shared machine logic of the field blocks: a resizable zone in front of the block, kinetic
 * strength, fuel metering from a stabilized-phase tank, impact and contact effects, the client
 * frame animation and the shared goggle tooltip lines.
 *
 * <p>Subclasses supply their settings, the per-tick field function ({@link #tickZone}), the
 * animation echo and the impact sound.
 */
public abstract class AbstractFieldBlockEntity extends KineticMachineBlockEntity {

    /**
     * Below this speed the field does nothing.
     */
    public static final float MIN_RPM = 32f;

    /** Full effect from here up. */
    public static final float FULL_RPM = 256f;

    /** Tank capacity in mB. */
    public static final int CAPACITY_MB = 4_000;

    /**
     * Largest width or length of the zone, in blocks.
     */
    public static final int MAX_ZONE_SIZE = 16;

    // === view states ============================================================================

    public static final byte STATUS_IDLE = 0;
    /**
     * Wants to run, but the tank cannot pay for the current second.
     */
    public static final byte STATUS_NO_FUEL = 1;

    /**
     * The field is running: speed is at least MIN_RPM, there is no redstone signal, and the
     * current second has been paid from the tank.
     */
    public static final byte STATUS_ACTIVE = 2;

    /**
     * Switched off by redstone. Nothing is drained while the signal is on.
     */
    public static final byte STATUS_POWERED = 3;

    /**
     * The subclass's config entries: the translation key segment for the zone boxes, the default
     * zone size and offset, stress impact and the fluid cost parameters.
     */
    protected record Settings(
            String key,
            ModConfigSpec.DoubleValue size,
            ModConfigSpec.DoubleValue offset,
            ModConfigSpec.DoubleValue stressImpact,
            ModConfigSpec.IntValue fluidBase,
            ModConfigSpec.DoubleValue fluidPerVolume,
            ModConfigSpec.IntValue maxFluidPerSecond) {
    }

    /**
     * Accepts only the stabilized phase fluid; any change to the contents marks the block entity
     * changed so the amount gets saved.
     */
    protected final FluidTank tank = new FluidTank(CAPACITY_MB, stack -> stack.getFluid() == RiftborneFluids.STABILIZED_PHASE_FLUID.get()) {
        @Override
        protected void onContentsChanged() {
            setChanged();
        }
    };

    /**
     * Both stay null until addBehaviours runs, which is why zoneEdge falls back to the configured
     * size.
     */
    private ScrollValueBehaviour zoneWidth;
    private ScrollValueBehaviour zoneLength;

    /**
     * Whether the organic upgrade has been unlocked.
     */
    protected boolean organic = false;

    /**
     * One of the {@code STATUS_*} values.
     */
    protected byte status = STATUS_IDLE;

    /**
     * Ships seen in the last scan.
     */
    protected int shipCount = 0;
    /**
     * Entities seen in the last scan.
     */
    protected int entityCount = 0;
    /**
     * Players seen in the last scan.
     */
    protected int playerCount = 0;
    /**
     * 0–100, from the kinetic speed.
     */
    protected int strengthPercent = 0;
    /**
     * Current fluid cost in mB per second.
     */
    protected int consumptionPerSecond = 0;

    /**
     * Ticks left until the next fuel payment; it is reset to 20 after every payment, so one
     * payment covers twenty ticks.
     */
    private int fuelTimer = 20;
    /**
     * The fuel for the <i>current</i> second has been paid.
     */
    private boolean hasFuel = false;
    /**
     * A redstone signal is switching the field off.
     */
    private boolean powered = false;
    /**
     * A ship touched the zone on the last tick; changes update the comparator output.
     */
    private boolean shipInZone = false;

    /**
     * Counts ticks down to the next client update check.
     */
    private int syncCooldown = 0;

    /**
     * Ticks between two checks for whether clients need an update.
     */
    private static final int SYNC_INTERVAL = 10;

    /**
     * Status can never be -1, so the first check after the block loads always sends an update.
     */
    private byte lastSyncedStatus = -1;

    /**
     * Values as of the last update sent; the tick compares against these to decide whether another
     * update is needed.
     */
    private int lastSyncedShips = -1;
    private int lastSyncedEntities = -1;
    private int lastSyncedPlayers = -1;
    private int lastSyncedPercent = -1;
    private int lastSyncedFluid = -1;
    private int lastSyncedConsumption = -1;

    // === effects ========================================================================================

    /**
     * Radius around a contact within which players receive the ripple packet.
     */
    private static final double RIPPLE_RANGE = 64.0;

    /**
     * Minimum closing speed against the shell for a crossing to count as an impact.
     */
    private static final double MIN_IMPACT_SPEED = 0.5;

    /**
     * Minimum number of ticks between two impact sounds, and between two contact sounds.
     */
    private static final int IMPACT_SOUND_TICKS = 3;

    /**
     * Particles sprayed on an impact.
     */
    private static final int IMPACT_SPARKS = 12;

    /**
     * Ripple power and sound volume of a soft contact; a real impact uses 1.
     */
    private static final float SOFT_CONTACT = 0.35f;

    /**
     * At least this long between contacts from one body.
     */
    private static final int CONTACT_COOLDOWN_TICKS = 10;

    /**
     * Who was in the zone on the last scan.
     */
    private final Map<UUID, Presence> inZone = new HashMap<>();

    /**
     * Starting three ticks in the past lets game time 0 already pass the throttle check (0 - (-3)
     * = 3, which is at least 3).
     */
    private long lastImpactSound = -IMPACT_SOUND_TICKS;
    private long lastContactSound = -IMPACT_SOUND_TICKS;

    /**
     * When each body last registered a contact.
     */
    private final Map<UUID, Long> lastContact = new HashMap<>();

    protected AbstractFieldBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * The subclass's config entries.
     */
    protected abstract Settings settings();

    /**
     * The field function for one tick: find what is in the zone and act on it.
     */
    protected abstract Caught tickZone(ServerLevel level, FieldZone zone, double strength);

    /**
     * The echo the frame animation plays for this field.
     */
    protected abstract FieldFrameAnimation.Echo echo();

    /**
     * What tickZone reports: the counts shown in the tooltip, and whether a ship touched the zone,
     * which drives the comparator update.
     */
    protected record Caught(int ships, int entities, int players, boolean shipInZone) {
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // The translation keys come from the subclass's settings key, for example
        // block.create_riftborne.<key>.zone_width.
        String key = "block.create_riftborne." + settings().key();
        zoneWidth = new FieldZoneSizeValueBox(
                Component.translatable(key + ".zone_width"), this, MAX_ZONE_SIZE);
        zoneLength = new FieldZoneSizeValueBox.Length(
                Component.translatable(key + ".zone_length"), this, MAX_ZONE_SIZE);

        // Both edges start at the configured default size.
        int start = (int) Math.round(settings().size().get());
        // The config value is rounded, so a default size of 4.6 starts both edges at 5.
        zoneWidth.setValue(start);
        zoneLength.setValue(start);

        behaviours.add(zoneWidth);
        behaviours.add(zoneLength);
    }

    // === fluid handling ================================================

    public IFluidHandler getFluidHandler() {
        return tank;
    }

    // === stats ====================================================

    @Override
    protected float stressImpact() {
        return (float) settings().stressImpact().get().doubleValue();
    }

    @Override
    protected float minimumRpm() {
        return MIN_RPM;
    }

    /**
     * Scales linearly with the absolute speed and ignores direction: 128 RPM gives 0.5, 300 RPM is
     * capped at 1, and 20 RPM gives 0 because it is below MIN_RPM.
     */
    private double strengthFraction() {
        float speed = Math.abs(getSpeed());
        if (speed < MIN_RPM) {
            return 0;
        }
        return Math.min(1, speed / FULL_RPM);
    }

    /**
     * Half of the fluid cost at {@link #MIN_RPM}, rising linearly to the full cost at
     * {@link #FULL_RPM}; zero below {@link #MIN_RPM}.
     */
    private static double consumptionScale(float speed) {
        float abs = Math.abs(speed);
        if (abs < MIN_RPM) {
            return 0;
        }
        // For example, 144 RPM gives t = (144 - 32) / 224 = 0.5 and a scale of 0.75; exactly 32
        // RPM gives the minimum scale of 0.5.
        double t = Math.min(1, (abs - MIN_RPM) / (FULL_RPM - MIN_RPM));
        return 0.5 + 0.5 * t;
    }

    /**
     * Fluid cost per second at this scale, from the zone volume and the configured constants,
     * clamped to the configured maximum. {@code 0} when the field is off.
     */
    private int fluidCostPerSecond(double scale) {
        if (scale <= 0) {
            return 0;
        }
        int width = zoneEdge(zoneWidth);
        // Square cross-section of the width, times the length.
        double volume = (double) width * width * zoneEdge(zoneLength);
        int base = settings().fluidBase().get();
        double perVolume = settings().fluidPerVolume().get();
        // Worked example: base 10, 0.5 per block of volume, width 4 and length 8 give a volume of
        // 128, so (10 + 64) * 0.75 = 55.5, which rounds to 56.
        int raw = (int) Math.round((base + volume * perVolume) * scale);
        int cap = settings().maxFluidPerSecond().get();
        // The floor of 1 means a running field always costs something, even when the raw value
        // rounds to 0.
        return Math.clamp(raw, 1, cap);
    }

    /**
     * The edge length in blocks, at least 1; falls back to the configured size before the
     * behaviours exist.
     */
    private int zoneEdge(ScrollValueBehaviour edge) {
        // Used both for the cost and for the box geometry, so these always agree on the same edge
        // lengths.
        return Math.max(1, edge != null ? edge.getValue() : (int) Math.round(settings().size().get()));
    }

    /**
     * The zone in world coordinates.
     */
    private AABB zone() {
        return zoneAt(Vec3.atCenterOf(worldPosition));
    }

    /**
     * The zone in block-local coordinates while the field is active, otherwise {@code null}.
     *
     * <p>In a ponder level the block state's {@code ACTIVE} decides, elsewhere the synced status.
     */
    public AABB getLocalFieldBox() {
        // In a ponder level on the client, the block state's ACTIVE decides. Everywhere else the
        // status decides; on the client that status is the value received through read.
        boolean on =
                level != null && level.isClientSide && level instanceof PonderLevel
                        ? getBlockState().getValue(AbstractFieldBlock.ACTIVE)
                        : status == STATUS_ACTIVE;
        return on ? getLocalZoneBox() : null;
    }

    /**
     * The zone in block-local coordinates, whether or not the field is active.
     */
    public AABB getLocalZoneBox() {
        // Block-local coordinates put the block centre at (0.5, 0.5, 0.5), so the box sits
        // relative to the block's own corner.
        return zoneAt(new Vec3(0.5, 0.5, 0.5));
    }

    /**
     * The zone box in front of the block's facing, for the given block centre.
     */
    private AABB zoneAt(Vec3 blockCenter) {
        Direction facing = getBlockState().getValue(AbstractFieldBlock.FACING);
        double width = zoneEdge(zoneWidth);
        double length = zoneEdge(zoneLength);

        // The box starts at the configured offset and reaches its length out along the facing.
        double dist = settings().offset().get() + length / 2.0;
        Vec3 center = blockCenter.add(facing.getStepX() * dist, facing.getStepY() * dist, facing.getStepZ() * dist);

        // Length runs along the facing axis; the two other axes both take the width, giving a
        // square cross-section.
        Direction.Axis axis = facing.getAxis();
        return AABB.ofSize(center,
                axis == Direction.Axis.X ? length : width,
                axis == Direction.Axis.Y ? length : width,
                axis == Direction.Axis.Z ? length : width);
    }

    // === logic ==============================================================================

    @Override
    public void initialize() {
        super.initialize();
        // The powered flag is not saved by write, so it has to be read again from the world when
        // the block loads.
        refreshPowered();
    }

    /**
     * Re-reads the redstone signal at this block (server only).
     */
    public void refreshPowered() {
        if (level != null && !level.isClientSide) {
            // True when any neighbour supplies a redstone signal to this position.
            powered = level.hasNeighborSignal(worldPosition);
        }
    }

    /**
     * Whether a ship touched the zone on the last tick.
     */
    public boolean hasShipInZone() {
        // Refreshed every server tick from the subclass's Caught result.
        return shipInZone;
    }

    @Override
    public void tick() {
        if (inRemovedPlot()) {
            return;
        }
        super.tick();
        if (level == null) {
            return;
        }
        // Clients only animate; metering, zone effects and status changes happen on the server
        // alone.
        if (level.isClientSide) {
            tickFrameAnimation();
            return;
        }

        double fraction = strengthFraction();
        // The cost is worked out every tick, even when the field is off, so the tooltip can show
        // what running would cost; below MIN_RPM it is 0.
        int cost = fluidCostPerSecond(consumptionScale(getSpeed()));
        consumptionPerSecond = cost;

        // Meter once per second, or at once when the field wants to run, is unpaid, and the tank
        // can now pay.
        boolean wantsActive = !powered && fraction > 0;
        // The countdown decrements on every tick before the || is tested. Besides the regular
        // once-per-second payment, this pays at once when the field wants to run, is unpaid, and
        // the tank now holds enough, so refilling an empty tank restarts the field on the next
        // tick instead of up to a second later.
        boolean meterDue = --fuelTimer <= 0 || (wantsActive && !hasFuel && tank.getFluidAmount() >= cost);
        if (meterDue) {
            fuelTimer = 20;
            // A payment always covers the full cost for a second. When the field is powered or too
            // slow, nothing is drained and hasFuel is cleared at the next metering.
            if (wantsActive && tank.getFluidAmount() >= cost) {
                tank.drain(cost, IFluidHandler.FluidAction.EXECUTE);
                hasFuel = true;
            } else {
                hasFuel = false;
            }
        }
        // Redstone or a speed drop stops the field at once, even if the current second was already
        // paid.
        boolean active = wantsActive && hasFuel;

        Caught caught = new Caught(0, 0, 0, false);
        if (active) {
            ServerLevel level = (ServerLevel) this.level;
            caught = tickZone(level, new FieldZone(level, worldPosition, zone()), fraction);
        } else {
            // Forgetting the occupants while off makes everything already in the zone count as
            // newly arrived on the next activation. The per-body cooldowns in lastContact are
            // kept.
            inZone.clear();
        }

        // Priority order: active, then redstone, then out of fuel, then idle. A powered field with
        // an empty tank therefore shows as powered.
        status = active ? STATUS_ACTIVE
                : powered ? STATUS_POWERED
                : wantsActive ? STATUS_NO_FUEL
                : STATUS_IDLE;
        syncActiveBlockState(active);

        shipCount = caught.ships();
        entityCount = caught.entities();
        playerCount = caught.players();

        // Neighbours are told to re-read the comparator output only when the ship flag flips, not
        // on every tick.
        if (caught.shipInZone() != shipInZone) {
            shipInZone = caught.shipInZone();
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }

        strengthPercent = active ? (int) Math.round(fraction * 100) : 0;

        // Every SYNC_INTERVAL ticks, send an update only if a state or count changed, or the fluid
        // amount or consumption moved past a small threshold.
        if (--syncCooldown <= 0) {
            syncCooldown = SYNC_INTERVAL;
            boolean needsSync = status != lastSyncedStatus ||
                    shipCount != lastSyncedShips ||
                    entityCount != lastSyncedEntities ||
                    playerCount != lastSyncedPlayers ||
                    strengthPercent != lastSyncedPercent ||
                    Math.abs(tank.getFluidAmount() - lastSyncedFluid) > (CAPACITY_MB * 0.005) || // Minor changes > 0.5% of capacity
                    Math.abs(consumptionPerSecond - lastSyncedConsumption) > 2; // Minor changes > 2mB/s

            if (needsSync) {
                lastSyncedStatus = status;
                lastSyncedShips = shipCount;
                lastSyncedEntities = entityCount;
                lastSyncedPlayers = playerCount;
                lastSyncedPercent = strengthPercent;
                lastSyncedFluid = tank.getFluidAmount();
                lastSyncedConsumption = consumptionPerSecond;
                // Records the values being sent first, so the next check compares against what
                // clients received.
                notifyUpdate();
            }
        }
    }

    // === frame animation ==========================================================================================

    private final FieldFrameAnimation frameAnimation = new FieldFrameAnimation();

    /**
     * Client-side: drives the frame animation from the synced status, tank and counts, then keeps
     * this field's shimmer entry up to date.
     */
    private void tickFrameAnimation() {
        // Low fuel: less than ten seconds of consumption left while active.
        boolean lowFuel = status == STATUS_ACTIVE && tank.getFluidAmount() < consumptionPerSecond * FieldFrameAnimation.LOW_FUEL_SECONDS;
        frameAnimation.tick(getLocalFieldBox() != null, lowFuel, shipCount + entityCount + playerCount, echo());

        if (isVirtual()) {
            return; // virtual copies register no shimmer.
        }
        // The shimmer stays registered while the animation still has any extent, so a fading frame
        // keeps rendering; it is removed once the extent reaches zero.
        if (frameAnimation.getExtent(1f) > 0f) {
            ClientFieldShimmers.set(worldPosition, getLocalZoneBox(), frameAnimation);
        } else {
            ClientFieldShimmers.remove(worldPosition);
        }
    }

    public FieldFrameAnimation getFrameAnimation() {
        return frameAnimation;
    }

    /**
     * A projectile crossing the zone's shell: a full-strength ripple, sparks and a throttled
     * sound, if it came in fast enough.
     */
    protected void onShellImpact(ServerLevel level, ShipPhysics.ZoneCrossing crossing) {
        // The closing speed is the velocity component opposite the face normal. A projectile
        // moving 0.8 blocks per tick straight against the normal counts as an impact, while one
        // grazing along the face scores close to 0 and is ignored.
        if (-crossing.projectile().getDeltaMovement().dot(crossing.normal()) < MIN_IMPACT_SPEED) {
            return;
        }
        // The projectile's centre moved onto the zone.
        Vec3 at = crossing.projectile().getBoundingBox().getCenter().add(crossing.toZone());
        deliverImpact(level, at, crossing.localContact(), crossing.face(), crossing.normal());
    }

    /**
     * Plays a full impact at a block-local contact point on the given face, with no speed check.
     */
    public void testImpact(Vec3 localContact, Direction face) {
        // Works only on the server. The block-local contact and the face's normal are converted to
        // world space through ShipPhysics before delivery.
        if (level instanceof ServerLevel level) {
            deliverImpact(
                    level,
                    ShipPhysics.blockFrameToWorld(level, worldPosition, localContact),
                    localContact,
                    face,
                    ShipPhysics.worldDirection(
                            level, worldPosition, Vec3.atLowerCornerOf(face.getNormal())));
        }
    }

    private void deliverImpact(
            ServerLevel level, Vec3 at, Vec3 localContact, Direction face, Vec3 normal) {
        // The ripple reaches every player within 64 blocks of the contact point, with nobody
        // excluded, at full power 1.
        PacketDistributor.sendToPlayersNear(
                level,
                null,
                at.x(),
                at.y(),
                at.z(),
                RIPPLE_RANGE,
                new FieldRipplePayload(worldPosition, localContact, face, 1f));

        sprayImpactSparks(level, at, normal);

        // Only the sound is throttled to one per three ticks; ripples and sparks play on every
        // impact.
        long now = level.getGameTime();
        if (now - lastImpactSound >= IMPACT_SOUND_TICKS) {
            lastImpactSound = now;
            playImpactSound(level, at, 1f);
        }
    }

    /**
     * Plays this field's impact sound at the given world position with the given power.
     */
    protected abstract void playImpactSound(ServerLevel level, Vec3 at, float power);

    /**
     * Crit particles from the contact point.
     */
    private void sprayImpactSparks(ServerLevel level, Vec3 at, Vec3 normal) {
        RandomSource random = level.random;
        for (int i = 0; i < IMPACT_SPARKS; i++) {
            // Normalising three Gaussian samples gives a direction spread evenly over the sphere.
            Vec3 dir = new Vec3(random.nextGaussian(), random.nextGaussian(), random.nextGaussian())
                    .normalize();
            // Always off the surface, never into it.
            if (dir.dot(normal) < 0) {
                // Mirrors the direction across the surface plane, d - 2(d·n)n, which flips its
                // component along the normal for a unit normal.
                dir = dir.subtract(normal.scale(2 * dir.dot(normal)));
            }
            // With a count of 0, sendParticles treats the three offsets as the direction of motion
            // and the last argument as the speed, here between 0.5 and 1.
            level.sendParticles(ParticleTypes.CRIT, at.x(), at.y(), at.z(), 0, dir.x(), dir.y(), dir.z(), 0.5 + random.nextDouble() * 0.5);
        }
    }

    /**
     * Soft contacts for bodies and ships that entered or left the zone since the last call.
     */
    protected void trackContacts(ServerLevel level, List<Entity> bodies, List<ServerSubLevel> ships) {
        // Entities and ships share one UUID-keyed snapshot; the flag in Presence keeps them apart
        // when they leave.
        Map<UUID, Presence> now = new HashMap<>();
        for (Entity body : bodies) {
            now.put(body.getUUID(), new Presence(body.getBoundingBox().getCenter(), false));
        }
        for (ServerSubLevel ship : ships) {
            now.put(ship.getUniqueId(), new Presence(ShipPhysics.shipCenter(ship), true));
        }
        long tick = level.getGameTime();

        // Newly arrived: contact where it is now.
        for (Map.Entry<UUID, Presence> entry : now.entrySet()) {
            // Anything absent from the previous snapshot gets a contact at its current centre.
            if (!inZone.containsKey(entry.getKey())) {
                softContact(level, entry.getKey(), entry.getValue().at(), tick);
            }
        }
        // Left since last time: ships at their last known position, entities where they are now,
        // unless they are gone from the level.
        for (Map.Entry<UUID, Presence> entry : inZone.entrySet()) {
            if (now.containsKey(entry.getKey())) {
                continue;
            }
            if (entry.getValue().ship()) {
                // Ships are reported at the centre recorded on the previous scan.
                softContact(level, entry.getKey(), entry.getValue().at(), tick);
                continue;
            }
            // Entities no longer found in the level, or already removed (for example a picked-up
            // item), produce no leaving contact.
            if (!(level.getEntity(entry.getKey()) instanceof Entity gone) || gone.isRemoved()) {
                continue;
            }
            softContact(level, entry.getKey(), gone.getBoundingBox().getCenter(), tick);
        }

        // The snapshot is replaced in place, because the map is final and shared with the tick's
        // inactive branch.
        inZone.clear();
        inZone.putAll(now);
        // Entries older than the cooldown would pass the check anyway, so dropping them only keeps
        // the map from growing.
        lastContact.values().removeIf(last -> tick - last >= CONTACT_COOLDOWN_TICKS);
    }

    /**
     * A gentle contact: a weak ripple on the nearest zone face and a quiet, throttled sound, at
     * most once per body per cooldown.
     */
    private void softContact(ServerLevel level, UUID id, Vec3 at, long tick) {
        // One contact per body per ten ticks. A body that enters at tick 100 and leaves at 105
        // ripples once; if it leaves at 110 it ripples again.
        Long last = lastContact.get(id);
        if (last != null && tick - last < CONTACT_COOLDOWN_TICKS) {
            return;
        }
        lastContact.put(id, tick);

        // ShipPhysics picks the zone face and the block-local contact point for the body's
        // position.
        ShipPhysics.ZoneContact contact = ShipPhysics.zoneContact(level, worldPosition, zone(), at);
        PacketDistributor.sendToPlayersNear(
                level, null, at.x(), at.y(), at.z(), RIPPLE_RANGE, new FieldRipplePayload(worldPosition, contact.localContact(), contact.face(), SOFT_CONTACT));

        // Soft contacts have their own sound throttle, separate from impacts, so one kind never
        // silences the other.
        if (tick - lastContactSound >= IMPACT_SOUND_TICKS) {
            lastContactSound = tick;
            playImpactSound(level, ShipPhysics.blockFrameToWorld(level, worldPosition, contact.localContact()), SOFT_CONTACT);
        }
    }

    /**
     * Where a body in the zone was (its bounding box centre), and whether it is a ship.
     */
    private record Presence(Vec3 at, boolean ship) {
    }

    /**
     * Non-spectator players, living entities and items.
     */
    protected static boolean isTouching(Entity entity) {
        // Spectators are excluded; other players fall through as living entities would.
        if (entity instanceof Player player) {
            return !player.isSpectator();
        }
        return entity instanceof LivingEntity || entity instanceof ItemEntity;
    }

    /**
     * Keeps the block state's {@code ACTIVE} in line with the field (server only).
     */
    private void syncActiveBlockState(boolean active) {
        if (level == null || level.isClientSide) {
            return;
        }
        BlockState state = getBlockState();
        // Only writes when the value differs. UPDATE_CLIENTS sends the change to clients without
        // triggering neighbour block updates.
        if (state.hasProperty(AbstractFieldBlock.ACTIVE) && state.getValue(AbstractFieldBlock.ACTIVE) != active) {
            level.setBlock(worldPosition, state.setValue(AbstractFieldBlock.ACTIVE, active), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Unlocks the organic upgrade; {@code false} if it already was.
     */
    public boolean tryUnlockOrganic() {
        if (organic) {
            return false;
        }
        organic = true;
        setChanged();
        // Only the server pushes the change to clients.
        if (level != null && !level.isClientSide) {
            notifyUpdate();
        }
        return true;
    }

    /**
     * The tooltip header and the status line for the current status.
     */
    protected void addHeaderAndStatus(List<Component> tooltip, String key) {
        tooltip.add(indent(Component.translatable(key + ".header").withStyle(ChatFormatting.WHITE)));
        // The default covers STATUS_IDLE and any other byte read from NBT.
        Component statusLine = switch (status) {
            case STATUS_NO_FUEL -> Component.translatable(key + ".no_fuel")
                    .withStyle(ChatFormatting.RED);
            case STATUS_ACTIVE ->
                    Component.translatable(key + ".status.active").withStyle(ChatFormatting.GREEN);
            case STATUS_POWERED -> Component.translatable(key + ".powered")
                    .withStyle(ChatFormatting.RED);
            default -> Component.translatable(key + ".idle").withStyle(ChatFormatting.RED);
        };
        GoggleTooltips.appendStatus(tooltip, key + ".status", statusLine);
    }

    /**
     * Lists non-zero counts in the order ships, players, entities. For example, 1 ship and 2
     * players yield key.<shipWord> with 1, a comma, then key.players with 2; all zero yields
     * key.nothing instead.
     */
    protected Component caughtLine(String key, String shipWord, String shipsWord) {
        if (shipCount == 0 && playerCount == 0 && entityCount == 0) {
            return Component.translatable(
                            key,
                            Component.translatable(key + ".nothing")
                                    .withStyle(ChatFormatting.DARK_GRAY))
                    .withStyle(ChatFormatting.GRAY);
        }
        MutableComponent list = Component.empty();
        appendCount(list, key, shipCount, shipWord, shipsWord);
        appendCount(list, key, playerCount, "player", "players");
        appendCount(list, key, entityCount, "entity", "entities");
        return Component.translatable(key, list).withStyle(ChatFormatting.GRAY);
    }

    private static void appendCount(MutableComponent list, String key, int count, String one, String many) {
        if (count <= 0) {
            return;
        }
        // The comma goes in only once an earlier count has been appended.
        if (!list.getSiblings().isEmpty()) {
            list.append(Component.literal(", "));
        }
        list.append(Component.translatable(
                key + "." + (count == 1 ? one : many),
                Component.literal(String.valueOf(count)).withStyle(ChatFormatting.GREEN)));
    }

    // === tooltip ===========================

    protected Component percentLine(String key) {
        // Shows the strength percent, which the tick sets to 0 whenever the field is not active.
        return Component.translatable(
                        key, Component.literal(String.valueOf(strengthPercent)).withStyle(ChatFormatting.GREEN))
                .withStyle(ChatFormatting.GRAY);
    }

    /**
     * The tank's current amount in mB, as a coloured tooltip argument.
     */
    protected MutableComponent fuelAmount() {
        return Component.literal(String.valueOf(tank.getFluidAmount()))
                .withStyle(ChatFormatting.AQUA);
    }

    protected MutableComponent fuelCapacity() {
        return Component.literal(String.valueOf(tank.getCapacity()))
                .withStyle(ChatFormatting.GRAY);
    }

    /**
     * The cost per second shown here is the value the tick last computed, and it is non-zero even
     * while the field is off.
     */
    protected MutableComponent fuelDrain() {
        return Component.literal(String.valueOf(consumptionPerSecond))
                .withStyle(ChatFormatting.GOLD);
    }

    /**
     * A gray line whose argument is the translated {@code key.state}, in the given colour.
     */
    protected static Component stateLine(String key, String state, ChatFormatting color) {
        // For example, key "lens" with state "on" formats the translation lens with lens.on as its
        // argument.
        return Component.translatable(key, Component.translatable(key + "." + state).withStyle(color))
                .withStyle(ChatFormatting.GRAY);
    }

    /**
     * The lens line, plus its hint while the organic upgrade is locked.
     */
    protected void addLensLines(List<Component> tooltip, String key) {
        tooltip.add(indent(stateLine(key, organic ? "on" : "off", organic ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY)));
        if (!organic) {
            // The six spaces indent the hint beneath the lens line.
            tooltip.add(Component.literal("      ").append(Component.translatable(key + ".hint").withStyle(ChatFormatting.DARK_GRAY)));
        }
    }

    // === persistence =========================================================================

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // Saves the tank and the fields the tooltip and animation read, so clients receive them in
        // update packets.
        super.write(tag, registries, clientPacket);
        tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
        tag.putByte("Status", status);
        tag.putInt("Players", playerCount);
        tag.putInt("Entities", entityCount);
        tag.putInt("Percent", strengthPercent);
        tag.putInt("Consumption", consumptionPerSecond);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // On the client this is where status, counts and consumption arrive, and they then feed
        // the tooltip and tickFrameAnimation.
        tank.readFromNBT(registries, tag.getCompound("Tank"));
        status = tag.getByte("Status");
        playerCount = tag.getInt("Players");
        entityCount = tag.getInt("Entities");
        strengthPercent = tag.getInt("Percent");
        consumptionPerSecond = tag.getInt("Consumption");
    }
}
