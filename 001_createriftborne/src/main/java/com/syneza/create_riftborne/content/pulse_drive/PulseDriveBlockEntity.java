/*
 * Redstone-fired thruster: on the server, each rising edge of a neighbour signal tries a dash that
 * pushes opposite the facing, spends stabilized phase fluid, starts a cooldown and spawns a
 * particle burst with a sound. tick() drives edge detection, the cooldown countdown and throttled
 * client syncing, and tryDash() ties the fuel checks, ShipPhysics, advancements and effects
 * together. Fuel goes through the overridable hasFuelForDash, consumeFuel and showsFuel hooks.
 * lastFireTick is saved and synced so the renderer can time the recoil, heat and arc animations
 * from it.
 */
package com.syneza.create_riftborne.content.pulse_drive;

import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.index.RiftborneAdvancements;
import com.syneza.create_riftborne.index.RiftborneFluids;
import com.syneza.create_riftborne.index.RiftborneParticles;
import com.syneza.create_riftborne.util.GoggleTooltips;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.CenteredSideValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

public class PulseDriveBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {

    /**
     * Receives one particle with a position and velocity, so emitThrustBurst stays independent of
     * how particles are placed; the server path wraps sendParticles.
     */
    @FunctionalInterface
    public interface BurstMoteSink {
        void placeMote(ParticleOptions type, double x, double y, double z, double vx, double vy, double vz);
    }

    /**
     * Capacity is read from config when the entity is built, and the validator refuses every fluid
     * except stabilized phase fluid. onContentsChanged marks the entity dirty so fills and drains
     * are saved.
     */
    private final FluidTank tank = new FluidTank(RiftborneConfig.PULSE_DRIVE_CAPACITY.get(),
        s -> s.getFluid() == RiftborneFluids.STABILIZED_PHASE_FLUID.get()) {
        @Override
        protected void onContentsChanged() {
            setChanged();
        }
    };

    /**
     * Assigned in addBehaviours, so it may still be null before that; every reader falls back to
     * strength 1.
     */
    private ScrollValueBehaviour strength;

    private static final int SYNC_INTERVAL = 10;

    private int cooldown = 0;
    private boolean wasPowered = false;
    private int syncCooldown = 0;
    /**
     * Start at -1 so the first throttled check always differs from the real fluid amount and
     * cooldown (both zero or more) and forces an initial sync.
     */
    private int lastSyncedFluid = -1;
    private int lastSyncedCooldown = -1;
    /**
     * Starts at -1000 so a drive that has never fired reads as having fired long ago, keeping the
     * renderer's short recoil and arc windows closed.
     */
    private long lastFireTick = -1000;

    public static final int BURST_RING_COUNT = 22;
    public static final int BURST_JET_COUNT = 10;

    public PulseDriveBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // The value box appears only on sides whose axis differs from the facing axis, i.e. the
        // four sides around the nozzle axis; its maximum comes from config.
        strength = new PulseDriveStrengthValueBox(
            Component.translatable("block.create_riftborne.pulse_drive.strength"),
            this,
            new CenteredSideValueBoxTransform((state, dir) -> dir.getAxis() != state.getValue(PulseDriveBlock.FACING).getAxis()),
            RiftborneConfig.PULSE_DRIVE_MAX_STRENGTH.get()
        );
        // Default strength is 5, lowered to the configured maximum when that is smaller, e.g. a
        // maximum of 3 gives 3.
        strength.setValue(Math.min(5, RiftborneConfig.PULSE_DRIVE_MAX_STRENGTH.get()));
        behaviours.add(strength);
    }

    public IFluidHandler getFluidHandler() {
        return tank;
    }

    public long getLastFireTick() {
        return lastFireTick;
    }

    public void setLastFireTick(long tick) {
        this.lastFireTick = tick;
    }

    @Override
    public void tick() {
        // On the server, a drive inside a removed ship plot skips everything, behaviours included.
        if (level != null && !level.isClientSide && ShipPhysics.isInRemovedPlot(level, worldPosition)) {
            return;
        }
        super.tick();
        // Edge detection, dashes and syncing run only on the server; clients just tick the
        // behaviours.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (cooldown > 0) {
            cooldown--;
        }

        // fire once per rising redstone edge
        boolean powered = serverLevel.hasNeighborSignal(worldPosition);
        if (powered && !wasPowered) {
            tryDash(serverLevel);
        }
        // Updated even when the dash was refused, so a held signal never retries; a fresh pulse is
        // needed after the cooldown ends or fuel arrives.
        wasPowered = powered;

        // Every SYNC_INTERVAL ticks, data is sent only if fluid or cooldown changed; an idle drive
        // sends nothing, a cooling one sends every 10 ticks.
        if (--syncCooldown <= 0) {
            syncCooldown = SYNC_INTERVAL;
            if (tank.getFluidAmount() != lastSyncedFluid || cooldown != lastSyncedCooldown) {
                lastSyncedFluid = tank.getFluidAmount();
                lastSyncedCooldown = cooldown;
                sendData();
            }
        }
    }

    /**
     * Cost is base plus strength times per-strength fluid from config, e.g. base 100, per-strength
     * 50, strength 5 gives 100 + 5 × 50 = 350.
     */
    private int dashCost() {
        int s = strength != null ? strength.getValue() : 1;
        return RiftborneConfig.PULSE_DRIVE_FLUID_BASE.get() + s * RiftborneConfig.PULSE_DRIVE_FLUID_PER_STRENGTH.get();
    }

    /**
     * Overridable hook; the creative entity always returns true.
     */
    protected boolean hasFuelForDash() {
        return tank.getFluidAmount() >= dashCost();
    }

    /**
     * Overridable hook; the creative entity drains nothing.
     */
    protected void consumeFuel(int cost) {
        tank.drain(cost, IFluidHandler.FluidAction.EXECUTE);
    }

    protected boolean showsFuel() {
        return true;
    }

    private void tryDash(ServerLevel serverLevel) {
        // Gate order: cooldown first, then zero speed (strength or config of 0) or too little
        // fuel; any refusal spends nothing and starts no cooldown.
        if (cooldown > 0) return;
        int s = strength != null ? strength.getValue() : 1;
        double speed = s * RiftborneConfig.PULSE_DRIVE_SPEED_PER_STRENGTH.get();
        int cost = dashCost();
        if (speed <= 0 || !hasFuelForDash()) return;

        Direction facing = getBlockState().getValue(PulseDriveBlock.FACING);
        // The facing side is the exhaust, so the push is its opposite, given as a unit vector in
        // the block's local frame.
        Direction push = facing.getOpposite();
        Vec3 localDir = new Vec3(push.getStepX(), push.getStepY(), push.getStepZ());

        ShipPhysics.dashShip(level, worldPosition, localDir, speed);
        // Players within 32 blocks get one of two advancements, chosen by whether the drive sits
        // on a ship.
        RiftborneAdvancements.awardNearby(serverLevel, worldPosition, 32, ShipPhysics.isOnShip(level, worldPosition) ? "afterburner" : "going_nowhere_fast");

        // Fuel, cooldown and fire tick are updated after the dash call, whatever it did with the
        // ship.
        consumeFuel(cost);
        cooldown = RiftborneConfig.PULSE_DRIVE_COOLDOWN_TICKS.get();
        lastFireTick = serverLevel.getGameTime();

        spawnBurst(serverLevel, facing);
        serverLevel.playSound(null, worldPosition, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 0.35f, 1.5f);

        // Sync bookkeeping is refreshed and data sent at once, so clients see the new fire tick
        // immediately instead of up to SYNC_INTERVAL ticks later, and the throttled check will not
        // resend the same values.
        lastSyncedFluid = tank.getFluidAmount();
        lastSyncedCooldown = cooldown;
        sendData();
    }

    private void spawnBurst(ServerLevel serverLevel, Direction facing) {
        // Exhaust leaves through the facing side; the local vector is turned into a world
        // direction, which can differ on a rotated ship, and normalized.
        Vec3 exhaustLocal = new Vec3(facing.getStepX(), facing.getStepY(), facing.getStepZ());
        Vec3 dir = ShipPhysics.worldDirection(level, worldPosition, exhaustLocal).normalize();

        // The burst origin sits 0.55 blocks from the block centre along the exhaust, just outside
        // the face.
        Vec3 center = ShipPhysics.blockWorldCenter(level, worldPosition).add(dir.scale(0.55));

        // With a particle count of 0, sendParticles treats the three offsets as a motion vector
        // scaled by the speed 1.0, so each mote gets exactly the velocity computed here.
        emitThrustBurst(serverLevel.random, center, dir,
            (type, x, y, z, vx, vy, vz) -> serverLevel.sendParticles(type, x, y, z, 0, vx, vy, vz, 1.0));
    }

    /**
     * Three shockwave rings at growing distance and size; the last constructor argument of each is
     * its index times RING_STEP_TICKS, giving 0, 1 and 2.
     */
    private static final double[] RING_DISTANCES = {0.55, 1.55, 2.7};
    private static final float[] RING_SIZES = {0.90f, 1.20f, 1.50f};
    private static final int RING_STEP_TICKS = 1;

    public static void emitThrustBurst(RandomSource random, Vec3 center, Vec3 dir, BurstMoteSink sink) {

        // The reference axis is picked not nearly parallel to dir so the cross product is
        // non-zero; u and w are then unit vectors perpendicular to dir and to each other, spanning
        // the nozzle plane.
        Vec3 ref = Math.abs(dir.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 u = dir.cross(ref).normalize();
        Vec3 w = dir.cross(u).normalize();

        for (int i = 0; i < BURST_RING_COUNT; i++) {
            // 22 evenly spaced angles, about 16.4 degrees apart, each jittered by up to ±0.4
            // radians.
            double a = Math.TAU * i / BURST_RING_COUNT + (random.nextFloat() - 0.5) * 0.8;
            Vec3 d = u.scale(Math.cos(a)).add(w.scale(Math.sin(a)));
            // Ring radius is 0.22 ± 0.07 blocks, with a small ±0.04 offset along dir.
            double radius = 0.22 + (random.nextFloat() - 0.5) * 0.14;
            Vec3 p = center.add(d.scale(radius)).add(dir.scale((random.nextFloat() - 0.5) * 0.08));
            // Outward speed is 0.19 ± 0.05, plus a constant 0.08 forward along dir and up to ±0.03
            // sideways on each axis.
            Vec3 vel = d.scale(0.19 + (random.nextFloat() - 0.5) * 0.10)
                .add(dir.scale(0.08))
                .add(u.scale((random.nextFloat() - 0.5) * 0.06))
                .add(w.scale((random.nextFloat() - 0.5) * 0.06));
            sink.placeMote(RiftborneParticles.PULSE_BURST.get(), p.x, p.y, p.z, vel.x, vel.y, vel.z);
        }

        // Jet motes start near the axis and speed up with index, from 0.24 for the first to 0.24 +
        // 0.045 × 9 = 0.645 for the last, stretching into a streak.
        for (int i = 0; i < BURST_JET_COUNT; i++) {
            Vec3 offset = u.scale((random.nextFloat() - 0.5) * 0.05)
                .add(w.scale((random.nextFloat() - 0.5) * 0.05));
            Vec3 jitter = u.scale((random.nextFloat() - 0.5) * 0.08)
                .add(w.scale((random.nextFloat() - 0.5) * 0.08));
            Vec3 vel = dir.scale(0.24 + 0.045 * i).add(jitter);
            Vec3 p = center.add(offset);
            sink.placeMote(RiftborneParticles.PULSE_BURST.get(), p.x, p.y, p.z, vel.x, vel.y, vel.z);
        }

        for (int i = 0; i < RING_SIZES.length; i++) {
            Vec3 p = center.add(dir.scale(RING_DISTANCES[i]));
            // Ring particles receive dir in the velocity slots.
            sink.placeMote(new PulseParticleOptions(RiftborneParticles.PULSE_RING.get(),
                    RING_SIZES[i], i * RING_STEP_TICKS),
                p.x, p.y, p.z, dir.x, dir.y, dir.z);
        }
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.literal("    ").append(Component.translatable("goggle.create_riftborne.pulse_drive.header").withStyle(ChatFormatting.WHITE)));

        Component state;
        // Priority is charging, then no fuel, then ready. Cooldown ticks become seconds at 20 per
        // second, e.g. 30 ticks shows "1.5".
        if (cooldown > 0) {
            state = Component.translatable(
                "goggle.create_riftborne.pulse_drive.charging",
                Component.literal(String.format(Locale.ROOT, "%.1f", cooldown / 20.0)).withStyle(ChatFormatting.GOLD)
            ).withStyle(ChatFormatting.GOLD);
        } else if (!hasFuelForDash()) {
            state = Component.translatable("goggle.create_riftborne.pulse_drive.no_fuel").withStyle(ChatFormatting.RED);
        } else {
            state = Component.translatable("goggle.create_riftborne.pulse_drive.ready").withStyle(ChatFormatting.GREEN);
        }
        GoggleTooltips.appendStatus(tooltip, "goggle.create_riftborne.pulse_drive.status", state);

        int s = strength != null ? strength.getValue() : 1;
        tooltip.add(Component.literal("    ").append(Component.translatable(
            "goggle.create_riftborne.pulse_drive.strength",
            Component.literal(PulseDriveStrengthValueBox.formatPn(s)).withStyle(ChatFormatting.GREEN)
        ).withStyle(ChatFormatting.GRAY)));

        // The creative entity returns false here, so its tank line is omitted.
        if (showsFuel()) {
            tooltip.add(Component.literal("    ").append(Component.translatable(
                "goggle.create_riftborne.pulse_drive.fluid",
                Component.literal(String.valueOf(tank.getFluidAmount())).withStyle(ChatFormatting.AQUA),
                Component.literal(String.valueOf(tank.getCapacity())).withStyle(ChatFormatting.GRAY)
            ).withStyle(ChatFormatting.GRAY)));
        }

        return true;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Tank, cooldown and last fire tick go into both saves and client packets, which is how
        // the renderer on the client learns lastFireTick.
        tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
        tag.putInt("Cooldown", cooldown);
        tag.putLong("LastFire", lastFireTick);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // Mirrors write; CompoundTag getters return an empty tag or zero for missing keys.
        tank.readFromNBT(registries, tag.getCompound("Tank"));
        cooldown = tag.getInt("Cooldown");
        lastFireTick = tag.getLong("LastFire");
    }
}
