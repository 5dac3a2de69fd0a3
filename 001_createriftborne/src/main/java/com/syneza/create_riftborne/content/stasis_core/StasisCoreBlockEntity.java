/*
 * Each server tick the core turns its input shaft speed into a gravity fraction, draws fuel from
 * its tank at a rate set by ship mass and speed, and asks ShipPhysics for a capped fraction, which
 * it publishes as a status, a neutralize percent and a weightless flag. On the client, tick only
 * drives the animation and ambient hum; every value it shows comes from read(). lazyTick decides
 * which of the two input shafts (back or bottom) drives the core by switching the INPUT block
 * state. Throttled notifyUpdate calls carry status, fluid and consumption to clients through write
 * and read, and the goggle tooltip shows those synced fields.
 */
package com.syneza.create_riftborne.content.stasis_core;

import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.kinetics.KineticMachineBlockEntity;
import com.syneza.create_riftborne.index.RiftborneAdvancements;
import com.syneza.create_riftborne.index.RiftborneFluids;
import com.syneza.create_riftborne.util.GoggleTooltips;
import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.joml.Quaternionf;

/**
 * Fields fall into three groups: server-computed state, last-synced snapshots that exist only to
 * throttle client updates, and client-side animation state.
 */
public class StasisCoreBlockEntity extends KineticMachineBlockEntity {

    /**
     * Below this shaft speed both gravityFraction and consumptionScale return 0, so no fuel is
     * drawn and status becomes IDLE; at exactly 32 rpm the fraction is 32 / 256 = 0.125.
     */
    public static final float MIN_RPM = 32f;

    /* at/above this speed the gravity fraction and the consumption scale reach 1 */
    public static final float FULL_RPM = 256f;

    /**
     * Tank size in mB; the fill filter below accepts only stabilized phase fluid.
     */
    public static final int CAPACITY_MB = 4000;

    /**
     * Used both as the lazy tick rate (input shaft re-check) and as the cooldown between sync
     * checks in tick.
     */
    private static final int SYNC_INTERVAL = 10;
    private static final int HUM_TICKS = 80;
    private static final float HUM_VOLUME = 1.0F;

    /**
     * Stored to NBT as a byte; the tooltip switch treats any unknown value as not on ship.
     */
    public static final byte STATUS_NOT_ON_SHIP = 0;
    public static final byte STATUS_IDLE = 1;      // drive below MIN_RPM
    public static final byte STATUS_NO_FUEL = 2;   // on a ship, driving, dry tank
    public static final byte STATUS_ACTIVE = 3;    // on a ship, driving, fueled

    /**
     * Changes to the contents only mark the block entity dirty for saving; clients see the fluid
     * amount through the throttled sync in tick.
     */
    private final FluidTank tank = new FluidTank(
            CAPACITY_MB,
            stack -> stack.getFluid() == RiftborneFluids.STABILIZED_PHASE_FLUID.get()) {
        @Override
        protected void onContentsChanged() {
            StasisCoreBlockEntity.this.setChanged();
        }
    };

    private byte status = STATUS_NOT_ON_SHIP;
    private int neutralizePercent = 0;   // 0..100: percent of gravity neutralized
    /**
     * Ticks until the next one-second fuel draw; it is reset to 20 after every draw attempt.
     */
    private int fuelTimer = 20;
    /**
     * Stays true for up to 20 ticks after a draw, so each draw pays for the coming second.
     */
    private boolean hasFuel = false;
    private int consumptionPerSecond = 0;  // current fuel cost in mB per second
    private boolean friction = true;       // toggleable friction setting
    /**
     * Written through setAutoFrictionRaw and never saved; it only reaches the client through the
     * gated autoFriction below.
     */
    private volatile boolean autoFrictionRaw = false; // raw auto-friction flag, set externally
    private boolean autoFriction = false;  // effective auto-friction: the raw flag AND an active
                                           // fueled neutralization
    private int syncCooldown = 0;
    /**
     * The -1 can never equal a real status, so the first sync check always sends an update.
     */
    private byte lastSyncedStatus = -1;
    private int lastSyncedPercent = -1;
    private int lastSyncedFluid = -1;
    private int lastSyncedConsumption = -1;
    private boolean lastSyncedAutoFriction = false;

    /* capped gravity fraction and weightless flag, computed server-side in tick() via ShipPhysics */
    private volatile double activeFraction = 0.0;
    private volatile boolean shipWeightless = false;

    /* client-only; advanced every tick in tickAnimation() */
    private final StasisCoreAnimation animation = new StasisCoreAnimation();

    public StasisCoreBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        // lazyTick therefore re-evaluates the driving shaft every SYNC_INTERVAL ticks.
        setLazyTickRate(SYNC_INTERVAL);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    public IFluidHandler getFluidHandler() {
        return tank;
    }

    @Override
    protected float stressImpact() {
        return RiftborneConfig.STASIS_CORE_STRESS_IMPACT.get().floatValue();
    }

    @Override
    protected float minimumRpm() {
        return MIN_RPM;
    }

    /* raw driven gravity fraction from shaft speed: 0 below MIN_RPM, otherwise speed / FULL_RPM up to 1 */
    private double gravityFraction() {
        // Uses the absolute value, so spin direction does not matter; 128 rpm gives 0.5 and
        // anything at or above 256 rpm gives 1.
        float speed = Math.abs(getSpeed());
        if (speed < MIN_RPM)
            return 0;
        return Math.min(1.0, speed / FULL_RPM);
    }

    @Override
    public void tick() {
        if (inRemovedPlot())
            return;
        super.tick();
        if (level == null)
            return;

        // Client ticks stop here, so the status, percent and consumption fields on the client only
        // change through read().
        if (level.isClientSide) {
            tickAnimation();
            return;
        }

        double fraction = gravityFraction();
        boolean driven = fraction > 0;
        // The ship lookup runs only when driven, so a core below MIN_RPM never queries
        // ShipPhysics.
        boolean onShip = driven && ShipPhysics.isOnShip(level, worldPosition);

        /* fuel cost for the current mass and speed; reported only while on a ship */
        double mass = onShip ? ShipPhysics.assemblyMass(level, worldPosition) : 0;
        // The cost is computed even off a ship, with mass 0, but it is only drawn or reported
        // while onShip; being driven means the scale is at least 0.5, so the clamp keeps the cost
        // at 1 or more.
        int cost = fluidCostPerSecond(mass, consumptionScale(getSpeed()));
        consumptionPerSecond = onShip ? cost : 0;

        /* fluid metering: draw one second's worth every 20 ticks, or right away when a dry
           core on a ship has enough fluid again */
        fuelTimer--;
        // The second condition lets a dry core on a ship restart the moment the tank holds one
        // second's cost, without waiting out the timer; the draw happens before thrust is
        // requested, so this tick already sees the new hasFuel.
        if (fuelTimer <= 0 || (onShip && !hasFuel && tank.getFluidAmount() >= cost)) {
            fuelTimer = 20;
            if (onShip && tank.getFluidAmount() >= cost) {
                tank.drain(cost, IFluidHandler.FluidAction.EXECUTE);
                hasFuel = true;
            } else {
                hasFuel = false;
            }
        }

        // Requested only when on a ship and fueled; index 0 becomes the active fraction and index
        // 2 at or above 1 marks the ship weightless.
        double[] thrust = onShip && hasFuel ? ShipPhysics.cappedGravityFraction(level, worldPosition, fraction) : null;
        double newActive = 0;
        boolean newWeightless = false;
        byte newStatus;
        int newPercent = 0;
        if (!driven) {
            // Not driven means the fraction is 0, so this branch yields STATUS_IDLE.
            newStatus = fraction <= 0 ? STATUS_IDLE : STATUS_NOT_ON_SHIP;
        } else if (!onShip) {
            newStatus = STATUS_NOT_ON_SHIP;
        } else if (!hasFuel) {
            newStatus = STATUS_NO_FUEL;
        } else if (thrust != null) {
            newActive = thrust[0];
            newWeightless = thrust[2] >= 1.0;
            newStatus = STATUS_ACTIVE;
            // The percent uses the raw driven fraction, not the capped one; 192 rpm gives 0.75 and
            // so 75.
            newPercent = (int) Math.round(fraction * 100);
        } else {
            /* no capped fraction available for this position */
            newStatus = STATUS_NOT_ON_SHIP;
        }
        activeFraction = newActive;
        shipWeightless = newWeightless;
        status = newStatus;

        /* active state mirrored into the block state */
        syncActiveBlockState(newStatus == STATUS_ACTIVE);

        // neutralizePercent still holds last tick's value here, so the advancement fires only on
        // the tick the percent first reaches 100; this must run before the assignment below.
        if (newPercent >= 100 && neutralizePercent < 100 && level instanceof ServerLevel server) {
            RiftborneAdvancements.awardNearby(server, worldPosition, 32,
                    "lighter_than_air");
        }
        neutralizePercent = newPercent;
        // Auto-friction is reported only while this core is ACTIVE, whatever the raw flag says.
        autoFriction = autoFrictionRaw && status == STATUS_ACTIVE;

        syncCooldown--;
        // Checked only every SYNC_INTERVAL ticks; small drifts such as a 15 mB fluid change or a 2
        // mB/s consumption change do not send a packet on their own.
        if (syncCooldown <= 0) {
            syncCooldown = SYNC_INTERVAL;
            // sync on a status/percent change, or on a coarse fluid/consumption change
            if (status != lastSyncedStatus
                    || neutralizePercent != lastSyncedPercent
                    || Math.abs(tank.getFluidAmount() - lastSyncedFluid) > 20
                    || Math.abs(consumptionPerSecond - lastSyncedConsumption) > 2
                    || autoFriction != lastSyncedAutoFriction) {
                lastSyncedStatus = status;
                lastSyncedPercent = neutralizePercent;
                lastSyncedFluid = tank.getFluidAmount();
                lastSyncedConsumption = consumptionPerSecond;
                lastSyncedAutoFriction = autoFriction;
                // The snapshots above are updated only when a packet is sent, so small changes add
                // up until they pass a threshold.
                notifyUpdate();
            }
        }
    }

    /* server-only: keep the ACTIVE block state flag in sync; only sets the block when the value differs */
    private void syncActiveBlockState(boolean active) {
        // Block states are changed only on the server; clients receive the change through
        // UPDATE_CLIENTS.
        if (level == null || level.isClientSide)
            return;
        BlockState current = getBlockState();
        if (current.hasProperty(StasisCoreBlock.ACTIVE)
                && current.getValue(StasisCoreBlock.ACTIVE) != active) {
            level.setBlock(worldPosition, current.setValue(StasisCoreBlock.ACTIVE, active),
                    Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public void lazyTick() {
        super.lazyTick();
        /* whichever input shaft (back or bottom) spins faster drives the core */
        if (level == null || level.isClientSide || !StasisCoreBlockEntity.this.getBlockState()
                .hasProperty(StasisCoreBlock.INPUT))
            return;
        BlockState state = StasisCoreBlockEntity.this.getBlockState();
        Direction back = state.getValue(HorizontalKineticBlock.HORIZONTAL_FACING).getOpposite();
        float backRpm = Math.abs(readDrive(back));
        float bottomRpm = Math.abs(readDrive(Direction.DOWN));
        StasisCoreBlock.Input current = state.getValue(StasisCoreBlock.INPUT);
        /* switch only on a decisive win; within 0.5 rpm of a tie the current shaft keeps the
           drive, so equal sources can't flip-flop */
        StasisCoreBlock.Input wanted = bottomRpm > backRpm ? StasisCoreBlock.Input.BOTTOM : StasisCoreBlock.Input.BACK;
        // Example: current BACK at 100 rpm with the bottom at 100.4 rpm keeps BACK, because 100.4
        // <= 100.5. If both shafts read 0, wanted stays BACK, so a stopped BOTTOM core falls back
        // to BACK.
        if (current == StasisCoreBlock.Input.BACK && backRpm > 0 && bottomRpm <= backRpm + 0.5f)
            wanted = StasisCoreBlock.Input.BACK;
        if (current == StasisCoreBlock.Input.BOTTOM && bottomRpm > 0 && backRpm <= bottomRpm + 0.5f)
            wanted = StasisCoreBlock.Input.BOTTOM;
        if (wanted != current) {
            // Switching the block state changes which face counts as the input shaft, which in
            // turn changes the speed this core receives.
            KineticBlockEntity.switchToBlockState(level, worldPosition, state.setValue(StasisCoreBlock.INPUT, wanted));
        }
    }

    /* speed of the neighbor on the given face if it has a shaft towards this block; 0 if the
       neighbor is unloaded or not connected */
    private float readDrive(Direction face) {
        BlockPos nPos = worldPosition.relative(face);
        if (level == null || !level.isLoaded(nPos))
            return 0;
        BlockState nState = level.getBlockState(nPos);
        // The neighbor must have a shaft facing back toward this block; a kinetic block that is
        // merely adjacent reads as 0.
        if (!(nState.getBlock() instanceof IRotate r) || !r.hasShaftTowards(level, nPos, nState, face.getOpposite()))
            return 0;
        return level.getBlockEntity(nPos) instanceof KineticBlockEntity kbe ? kbe.getSpeed() : 0;
    }

    /* 0.5..1 (0.5 + 0.5*t over [MIN_RPM, FULL_RPM]), 0 below MIN_RPM */
    static double consumptionScale(float speed) {
        float s = Math.abs(speed);
        if (s < MIN_RPM)
            return 0;
        // Example: 144 rpm gives t = (144 - 32) / 224 = 0.5, so the scale is 0.75; the scale runs
        // from 0.5 at MIN_RPM to 1 at FULL_RPM.
        double t = Math.min(1.0, (s - MIN_RPM) / (FULL_RPM - MIN_RPM));
        return 0.5 + 0.5 * t;
    }

    /* (config base + mass / 100 × config extra) × RPM scale, clamped to [1, config cap] */
    private static int fluidCostPerSecond(double mass, double scale) {
        // A scale of 0 means the core is not driven, so it costs nothing instead of the clamped
        // minimum of 1.
        if (scale <= 0)
            return 0;
        int base = RiftborneConfig.STASIS_CORE_BASE_FLUID_PER_SECOND.get();
        double perHundred = RiftborneConfig.STASIS_CORE_EXTRA_FLUID_PER_100_MASS.get();
        // Example with a base of 2 and an extra 1.0 per 100 mass: mass 500 at scale 0.75 gives (2
        // + 5) × 0.75 = 5.25, which rounds to 5 mB/s.
        int raw = (int) Math.round((base + (mass / 100.0) * perHundred) * scale);
        int cap = RiftborneConfig.STASIS_CORE_MAX_FLUID_PER_SECOND.get();
        // The lower bound of 1 means a driven core always draws some fuel, even at zero mass.
        return Math.clamp(raw, 1, cap);
    }

    /** capped gravity fraction, set server-side in tick() */
    public double getActiveFraction() {
        return activeFraction;
    }

    /** whether the ship is currently weightless, set server-side in tick() */
    public boolean isShipWeightless() {
        return shipWeightless;
    }

    /* driven gravity fraction while active, not capped by ShipPhysics */
    protected double uncappedActiveFraction() {
        // Unlike getActiveFraction, this recomputes from the current shaft speed and ignores the
        // ShipPhysics cap; it returns 0 unless the last tick ended ACTIVE.
        return status == STATUS_ACTIVE ? gravityFraction() : 0;
    }

    /** Flip the friction setting; returns the new state. */
    public boolean toggleFriction() {
        // The toggle flips the local field on either side, but only a server-side call saves and
        // syncs it to clients.
        friction = !friction;
        setChanged();
        if (level != null && !level.isClientSide)
            notifyUpdate();
        return friction;
    }

    public boolean isFriction() {
        return friction;
    }

    /** Raw auto-friction flag; only takes effect while this core is active (see tick). */
    protected void setAutoFrictionRaw(boolean over) {
        // The flag is copied into autoFriction on the next server tick, and only while status is
        // ACTIVE.
        this.autoFrictionRaw = over;
    }

    public byte getStatus() {
        return status;
    }

    public int getNeutralizePercent() {
        return neutralizePercent;
    }

    /* client-side animation and ambient hum; ponder scenes have no ship and no fluid */
    private void tickAnimation() {
        boolean pondering = isVirtual();
        // Ponder scenes have no ship status, so they count as driven on shaft speed alone.
        boolean driven = pondering ? Math.abs(getSpeed()) >= MIN_RPM : status == STATUS_ACTIVE;
        /* less than ten seconds of fuel left */
        boolean lowFuel = driven && tank.getFluidAmount() < consumptionPerSecond * StasisCoreAnimation.LOW_FUEL_SECONDS;

        /* ship render orientation; identity in ponder */
        Quaternionf orientation = pondering
                ? new Quaternionf()
                : ShipPhysics.shipRenderOrientation(this.level, worldPosition, 1f);
        /* block center in world space; origin in ponder */
        Vec3 groundCenter = pondering ? Vec3.ZERO : ShipPhysics.blockWorldCenter(this.level, worldPosition);

        // Ponder always animates at full neutralization, because there is no synced percent to
        // use.
        animation.tick(driven, pondering ? 100 : neutralizePercent, lowFuel, friction, orientation, groundCenter.y);

        /* ambient hum every HUM_TICKS ticks, offset per position, pitch rising with speed */
        if (driven && !pondering && Math.floorMod(animation.getTicks() + worldPosition.hashCode(), HUM_TICKS) == 0) {
            // Pitch runs from 0.85 at rest to 1.2 at FULL_RPM; 128 rpm gives 0.85 + 0.35 × 0.5 =
            // 1.025.
            float rpmScale = Math.min(1f, Math.abs(getSpeed()) / FULL_RPM);
            this.level.playLocalSound(groundCenter.x, groundCenter.y, groundCenter.z,
                    SoundEvents.BEACON_AMBIENT, SoundSource.BLOCKS,
                    HUM_VOLUME, 0.85f + 0.35f * rpmScale, false);
        }
    }

    public StasisCoreAnimation getAnimation() {
        return animation;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(indent(Component.translatable("goggle.create_riftborne.stasis_core.header")
                .withStyle(ChatFormatting.WHITE)));
        // STATUS_NOT_ON_SHIP and any other value fall through to the default text.
        Component statusText = switch (status) {
            case STATUS_IDLE ->
                Component.translatable("goggle.create_riftborne.stasis_core.idle").withStyle(ChatFormatting.RED);
            case STATUS_NO_FUEL ->
                Component.translatable("goggle.create_riftborne.stasis_core.no_fuel").withStyle(ChatFormatting.RED);
            case STATUS_ACTIVE ->
                Component.translatable("goggle.create_riftborne.stasis_core.status.active")
                        .withStyle(ChatFormatting.GREEN);
            default ->
                Component.translatable("goggle.create_riftborne.stasis_core.not_on_ship").withStyle(ChatFormatting.RED);
        };
        GoggleTooltips.appendStatus(tooltip, "goggle.create_riftborne.stasis_core.status", statusText);

        // The neutralize and consumption lines appear only while ACTIVE, because both values are 0
        // otherwise.
        if (status == STATUS_ACTIVE) {
            tooltip.add(indent(Component.translatable(
                            "goggle.create_riftborne.stasis_core.neutralizing",
                            Component.literal(String.valueOf(neutralizePercent)).withStyle(ChatFormatting.GREEN))
                    .withStyle(ChatFormatting.GRAY)));
        }
        tooltip.add(indent(Component.translatable(
                        "goggle.create_riftborne.stasis_core.fluid",
                        Component.literal(String.valueOf(tank.getFluidAmount())).withStyle(ChatFormatting.AQUA),
                        Component.literal(String.valueOf(tank.getCapacity())).withStyle(ChatFormatting.GRAY))
                .withStyle(ChatFormatting.GRAY)));
        if (status == STATUS_ACTIVE) {
            tooltip.add(indent(Component.translatable(
                            "goggle.create_riftborne.stasis_core.consumption",
                            Component.literal(String.valueOf(consumptionPerSecond)).withStyle(ChatFormatting.GOLD))
                    .withStyle(ChatFormatting.GRAY)));
        }
        Component frictionText = friction
                ? Component.translatable("goggle.create_riftborne.stasis_core.friction.on").withStyle(ChatFormatting.AQUA)
                : Component.translatable("goggle.create_riftborne.stasis_core.friction.off").withStyle(ChatFormatting.DARK_GRAY);
        tooltip.add(indent(Component.translatable("goggle.create_riftborne.stasis_core.friction", frictionText)
                .withStyle(ChatFormatting.GRAY)));
        if (autoFriction) {
            tooltip.add(indent(Component.translatable("goggle.create_riftborne.stasis_core.auto_friction")
                    .withStyle(ChatFormatting.GOLD)));
        }

        // The kinetic stats are appended last, and their return value becomes this method's
        // result.
        return addKineticStats(tooltip, isPlayerSneaking);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // clientPacket is not checked, so saves and sync packets carry the same fields.
        tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
        tag.putByte("Status", status);
        tag.putInt("Percent", neutralizePercent);
        tag.putInt("Consumption", consumptionPerSecond);
        tag.putBoolean("Friction", friction);
        // The effective flag is saved, but the raw flag is not; the server rebuilds the effective
        // flag from the raw one on every tick.
        tag.putBoolean("AutoFriction", autoFriction);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        tank.readFromNBT(registries, tag.getCompound("Tank"));
        status = tag.getByte("Status");
        neutralizePercent = tag.getInt("Percent");
        consumptionPerSecond = tag.getInt("Consumption");
        /* friction defaults to on when the key is missing */
        friction = !tag.contains("Friction") || tag.getBoolean("Friction");
        autoFriction = tag.getBoolean("AutoFriction");
    }
}
