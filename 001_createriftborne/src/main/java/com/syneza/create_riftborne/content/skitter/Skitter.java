/*
 * Runs a rideable, fuel-burning mob that a player binds to by interacting with it, then feeds with
 * furnace fuels, fills with cargo, upgrades with items, docks on connector blocks, or folds back
 * into an item with a held wrench. Most state lives in synced entity data, so the server's choices
 * reach clients through it: fuel, heat, fold progress, upgrade levels packed two bits each,
 * colours, and the dock target. Each server tick, tick() drops leftover items from legacy saves,
 * advances the fold, drains and refills fuel, counts down the boost cooldown, and recomputes the
 * heat, inventory and fuel-intake flags. Clients use the same tick to ease the pose ramps and to
 * play sounds, particles and the hatch animation. Right-clicks reach interactPart through the part
 * entities, which picks the body region under the player's view ray and acts on the held item.
 * Docking starts in dockTo, after which tickDock flies the body onto a connector point each tick
 * until it snaps and holds.
 */
package com.syneza.create_riftborne.content.skitter;

import com.syneza.create_riftborne.compat.DockingCheck;
import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.content.skitter.client.SkitterLandEffect;
import com.syneza.create_riftborne.content.skitter.client.SkitterSleepSound;
import com.syneza.create_riftborne.content.skitter.client.SkitterSwimSound;
import com.syneza.create_riftborne.content.skitter.client.SkitterWindup;
import com.syneza.create_riftborne.network.SkitterHatchOpenPayload;
import com.simibubi.create.AllItems;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HasCustomInventoryScreen;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.PlayerRideableJumping;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.wrapper.RangedWrapper;
import net.neoforged.neoforge.network.PacketDistributor;

/** Rideable Skitter mount with a charged boost jump, cargo inventory, upgrades and docking. */
public class Skitter extends PathfinderMob implements PlayerRideableJumping, HasCustomInventoryScreen {

    /**
     * Current fuel units, kept within 0..maxFuel() by setFuel. Drained each server tick by
     * movement and refilled by burning items, either fed by hand or taken from the staging slot.
     */
    private static final EntityDataAccessor<Integer> DATA_FUEL =
        SynchedEntityData.defineId(Skitter.class, EntityDataSerializers.INT);
    /**
     * Public constant. The capacity actually enforced in this class is maxFuel(), which comes from
     * tuning and the fuel-tank upgrade level, not from this value.
     */
    public static final int MAX_FUEL = 20000;
    /**
     * Played once on the server for each successful hand feed in interactPart, so every nearby
     * client hears it.
     */
    private static final SoundEvent FEED_BURN_SOUND = SoundEvent.createVariableRangeEvent(
        ResourceLocation.fromNamespaceAndPath("simulated", "block.portable_engine.activate"));
    /**
     * Played twice per bought level in buyUpgrade: once at the level's pitch and once quieter and
     * higher, layering the chime.
     */
    private static final SoundEvent UPGRADE_SOUND = SoundEvent.createVariableRangeEvent(
        ResourceLocation.fromNamespaceAndPath("simulated", "block.linked_typewriter.ding"));
    /** 0 = normal; > 0 = folding, counts up to the fold duration (client-synced). */
    private static final EntityDataAccessor<Integer> DATA_FOLD =
        SynchedEntityData.defineId(Skitter.class, EntityDataSerializers.INT);
    /** Boost-jump cooldown (ticks) - server-ticked, client-synced. */
    private static final EntityDataAccessor<Integer> DATA_BOOST_COOLDOWN =
        SynchedEntityData.defineId(Skitter.class, EntityDataSerializers.INT);
    /** Boost-jump charge 0..100, set from the client. */
    private static final EntityDataAccessor<Integer> DATA_BOOST_CHARGE =
        SynchedEntityData.defineId(Skitter.class, EntityDataSerializers.INT);
    /** Server-computed: bulk inventory empty / full. */
    private static final EntityDataAccessor<Boolean> DATA_INV_EMPTY =
        SynchedEntityData.defineId(Skitter.class, EntityDataSerializers.BOOLEAN);
    /**
     * Full is checked only over the open bulk slots up to unlockedSlotCount(). Empty is checked
     * over every bulk slot.
     */
    private static final EntityDataAccessor<Boolean> DATA_INV_FULL =
        SynchedEntityData.defineId(Skitter.class, EntityDataSerializers.BOOLEAN);
    /** Fuel held by a nearby player: 0 = none, 1 = would be burned, 2 = would go to the fuel slot.
     *  Server-computed each tick for the hatch/flame visuals. */
    private static final EntityDataAccessor<Integer> DATA_FUEL_INTAKE =
        SynchedEntityData.defineId(Skitter.class, EntityDataSerializers.INT);
    /** Bit 0 = tier 2 unlocked, bit 1 = tier 3 unlocked. */
    private static final EntityDataAccessor<Byte> DATA_TIER_UNLOCKS =
        SynchedEntityData.defineId(Skitter.class, EntityDataSerializers.BYTE);
    /** 2 bits per upgrade, packed by SkitterUpgrade.ordinal(). */
    private static final EntityDataAccessor<Integer> DATA_UPGRADES =
        SynchedEntityData.defineId(Skitter.class, EntityDataSerializers.INT);
    /** -1 = unpainted; else a DyeColor id. */
    private static final EntityDataAccessor<Integer> DATA_HEAD_COLOR =
        SynchedEntityData.defineId(Skitter.class, EntityDataSerializers.INT);
    /**
     * Same encoding as DATA_HEAD_COLOR: -1 when unpainted, otherwise a DyeColor id.
     */
    private static final EntityDataAccessor<Integer> DATA_SHAFT_COLOR =
        SynchedEntityData.defineId(Skitter.class, EntityDataSerializers.INT);
    /**
     * Same encoding as DATA_HEAD_COLOR.
     */
    private static final EntityDataAccessor<Integer> DATA_GEAR_COLOR =
        SynchedEntityData.defineId(Skitter.class, EntityDataSerializers.INT);
    /** Item magnet on/off. */
    private static final EntityDataAccessor<Boolean> DATA_MAGNET_ENABLED =
        SynchedEntityData.defineId(Skitter.class, EntityDataSerializers.BOOLEAN);
    /** Engaged speed level, -1 = auto (owned). */
    private static final EntityDataAccessor<Integer> DATA_SPEED_LEVEL =
        SynchedEntityData.defineId(Skitter.class, EntityDataSerializers.INT);
    /** Engaged boost level, -1 = auto (owned). */
    private static final EntityDataAccessor<Integer> DATA_JUMP_LEVEL =
        SynchedEntityData.defineId(Skitter.class, EntityDataSerializers.INT);
    /** "Stay put" flag, toggled with the wrench. */
    private static final EntityDataAccessor<Boolean> DATA_STAYING =
        SynchedEntityData.defineId(Skitter.class, EntityDataSerializers.BOOLEAN);
    /** Burn value of the stack in the fuel slot (0 = empty). */
    private static final EntityDataAccessor<Integer> DATA_PENDING_FUEL =
        SynchedEntityData.defineId(Skitter.class, EntityDataSerializers.INT);
    /** Stored fluid id ("" = empty) and amount, synced for display. */
    private static final EntityDataAccessor<String> DATA_FLUID_ID =
        SynchedEntityData.defineId(Skitter.class, EntityDataSerializers.STRING);
    /**
     * Amount in mB, forced to 0 whenever the tank is empty, so it always agrees with
     * DATA_FLUID_ID.
     */
    private static final EntityDataAccessor<Integer> DATA_FLUID_AMOUNT =
        SynchedEntityData.defineId(Skitter.class, EntityDataSerializers.INT);
    /** Stack-size upgrade level, kept outside the 2-bit upgrade pack. */
    private static final EntityDataAccessor<Integer> DATA_STACK_LEVEL =
        SynchedEntityData.defineId(Skitter.class, EntityDataSerializers.INT);
    /**
     * Same encoding as DATA_HEAD_COLOR, painted and stripped through applyLegDye.
     */
    private static final EntityDataAccessor<Integer> DATA_LEG_COLOR =
        SynchedEntityData.defineId(Skitter.class, EntityDataSerializers.INT);
    /** Engine heat 0..1. */
    private static final EntityDataAccessor<Float> DATA_HEAT =
        SynchedEntityData.defineId(Skitter.class, EntityDataSerializers.FLOAT);
    /** Overheat lockout flag: set at 1.0 heat, cleared below the re-engage threshold. */
    private static final EntityDataAccessor<Boolean> DATA_OVERHEATED =
        SynchedEntityData.defineId(Skitter.class, EntityDataSerializers.BOOLEAN);
    /** Perched on a docking connector. */
    private static final EntityDataAccessor<Boolean> DATA_DOCKED =
        SynchedEntityData.defineId(Skitter.class, EntityDataSerializers.BOOLEAN);
    /** The connector block it is docked at. */
    private static final EntityDataAccessor<java.util.Optional<BlockPos>> DATA_DOCK_TARGET =
        SynchedEntityData.defineId(Skitter.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
    /**
     * Client-side launch strength 0..1. onPlayerJump sets it when the rider releases the jump bar,
     * and tickRidden reads and clears it the next time the Skitter is on the ground. For example,
     * a charge of 45 stores 0.5.
     */
    private float pendingJumpScale;
    /** Client-only: ticks left during which no passenger gets control (see beginClientDock). */
    private int clientDockPending;
    /**
     * Kept squared so tickFold can compare it directly with distanceToSqr. The folding player must
     * stay within 6 blocks.
     */
    private static final double FOLD_RANGE_SQR = 6.0 * 6.0;
    /**
     * Largest gap, in ticks, between fold heartbeats. A heartbeat older than this makes tickFold
     * cancel the fold.
     */
    private static final int FOLD_GRACE = 6;
    // Interaction hitbox parts, repositioned every tick in positionBodyPart().
    private final SkitterBodyPart enginePart = new SkitterBodyPart(this, 0.9F, 0.9F, SkitterBodyPart.Role.ENGINE);
    /**
     * hatchL and hatchR mirror each other across the body centre line: positionBodyPart places
     * them at +hatchTriggerSide() and -hatchTriggerSide().
     */
    private final SkitterBodyPart hatchL = new SkitterBodyPart(this, 0.6F, 0.6F, SkitterBodyPart.Role.HATCH);
    private final SkitterBodyPart hatchR = new SkitterBodyPart(this, 0.6F, 0.6F, SkitterBodyPart.Role.HATCH);
    /** Body hitbox: three parts spaced along the local forward axis. */
    private final SkitterBodyPart[] bodyParts = {
        new SkitterBodyPart(this, 1.0F, 1.0F),
        new SkitterBodyPart(this, 1.0F, 1.0F),
        new SkitterBodyPart(this, 1.0F, 1.0F)
    };
    /**
     * The array order fixes the part ids: setId gives parts[i] the id body + i + 1. Reordering
     * this array changes which id each part receives.
     */
    private final PartEntity<?>[] parts = { enginePart, hatchL, hatchR,
                                            bodyParts[0], bodyParts[1], bodyParts[2] };
    /** Full inventory: the first LOCKED_SLOTS slots are the keep zone, the rest is bulk cargo
     *  opened in rows of BULK_ROW_WIDTH by the cargo upgrade. */
    public static final int INVENTORY_SIZE = 33;
    /** Size of the keep zone at the front of the inventory. */
    public static final int LOCKED_SLOTS = 9;
    /**
     * With 9 keep slots, the 33 total slots leave 24 bulk slots, which is three rows of 8.
     * unlockedSlotCount opens one row per cargo level: 17, 25, then 33.
     */
    public static final int BULK_ROW_WIDTH = 8;
    /**
     * Slot limits are read from the stack-size upgrade on every call, so a newly bought level
     * applies without rebuilding the handler.
     */
    private final net.neoforged.neoforge.items.ItemStackHandler inventory =
        new net.neoforged.neoforge.items.ItemStackHandler(INVENTORY_SIZE) {
            // Limit that ignores the item: 64, doubled for each stack-size level.
            @Override public int getSlotLimit(int slot) { return storageStackLimit(); }
            // Per-item limit used on insertion. For example, an item whose own maximum is 16 holds
            // 32 per slot at stack level 1.
            @Override protected int getStackLimit(int slot, net.minecraft.world.item.ItemStack stack) {
                return storageStackLimitFor(stack);
            }
        };
    /** Items from a legacy save that no longer fit the inventory - dropped on the first server tick. */
    private final java.util.List<ItemStack> pendingDrops = new java.util.ArrayList<>();
    /** Last grounded position, used to recover from falling below the world. */
    private net.minecraft.world.phys.Vec3 lastSafePos;
    /**
     * Built with 32000 mB, but refreshFluidCapacity and useFluidBucket reset the capacity to
     * fluidCapacity(), which is 0 without the fluid-tank upgrade.
     */
    private final net.neoforged.neoforge.fluids.capability.templates.FluidTank fluidTank =
        new net.neoforged.neoforge.fluids.capability.templates.FluidTank(32000);
    /** Items accepted as Skitter fuel. */
    public static final java.util.Set<Item> FUELS = java.util.Set.of(
        Items.LAVA_BUCKET, Items.COAL_BLOCK, Items.DRIED_KELP_BLOCK, Items.BLAZE_ROD,
        Items.COAL, Items.CHARCOAL);
    /**
     * Empty stacks are rejected before the set lookup.
     */
    public static boolean isSkitterFuel(ItemStack stack) {
        return !stack.isEmpty() && FUELS.contains(stack.getItem());
    }

    /** Burn value of one fuel item - the furnace burn time. */
    public static int skitterFuelValue(ItemStack stack) {
        // Items outside FUELS return 0 even when the furnace would burn them, so callers treat 0
        // as "cannot feed".
        return isSkitterFuel(stack)
            ? net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity.getFuel()
                .getOrDefault(stack.getItem(), 0)
            : 0;
    }
    /** Fuel staging slot, burned into the tank when there is room. */
    private final net.neoforged.neoforge.items.ItemStackHandler fuelSlot =
        new net.neoforged.neoforge.items.ItemStackHandler(1) {
            // Only FUELS items may enter the staging slot, so the burn step in tick always finds
            // an item with a burn value.
            @Override public boolean isItemValid(int slot, net.minecraft.world.item.ItemStack stack) {
                return isSkitterFuel(stack);
            }
        };
    /** Owner, set by the first player who interacts with it. */
    private java.util.UUID ownerUUID;
    /**
     * Name captured when the bond is made. It stays empty while unbound and is saved only when it
     * is not empty.
     */
    private String ownerName = "";
    /** Sleep ramp 0..1 (eased per tick). */
    private static final double SLEEP_RATE = 0.06;
    /**
     * sleepO holds the previous tick's value, so getSleep(partialTick) can interpolate between
     * ticks for rendering.
     */
    private double sleep, sleepO;
    /** Landing squash: spiked on impact (client), eased back to 0. */
    private float landingSquash;
    /** Client-only landing detector state. */
    private boolean wasOnGround = true;
    /**
     * Counts ticks off the ground, capped at 1000 so it never grows without bound.
     */
    private int airborneTicks;
    /**
     * Sum of downward speed over the airborne ticks. It is a rough drop height, compared with
     * landMinFall on landing.
     */
    private float fallAccum;
    /** Client-only ticks until the next sleep-joint sound. */
    private int sleepJointCooldown;
    /** Client-only ticks until the next swim stroke sound. */
    private int swimStrokeCooldown;
    /** Swim pose ramp rate per tick. */
    private static final double SWIM_RATE = 0.12;
    /** How far below the fluid surface the Skitter floats. */
    private static final double RIDE_DEPTH = 0.1;
    /** Maximum upward speed while floating to the surface. */
    private static final double WATER_RISE_CAP = 0.15;
    /**
     * Swim pose 0..1. swimO holds the previous tick's value for interpolation.
     */
    private double swim, swimO;
    /** Dock pose ramp 0..1. */
    private double dockPose, dockPoseO;
    /** Facing of the connector it is docked on. */
    private Direction dockFace = Direction.NORTH;
    /**
     * Once true, tickDock pins the body to the dock point every tick instead of flying toward it.
     * dockTo and undock clear it.
     */
    private boolean dockHeld;
    /** Yaw offset to the connector frame on Y-facing docks, snapped to 90 degrees when docking. */
    private float dockYaw = Float.NaN;
    /** Display-deploy ramp 0..1: 1 while a player rides. */
    private double displayDeploy, displayDeployO;
    /** Leg retract ramp 0..1 during the late part of a fold. */
    private double foldRetract, foldRetractO;
    /**
     * Only this player's heartbeats and release messages affect the fold; those from other players
     * are ignored.
     */
    private java.util.UUID foldingPlayer;     // who holds the repack (server memory, not synced)
    /**
     * Set to the fold's first tick, so the first FOLD_GRACE ticks pass even before any heartbeat
     * arrives.
     */
    private int lastFoldBeat;                 // tickCount of their last heartbeat
    // Emitter positions, refreshed by the renderer:
    public net.minecraft.world.phys.Vec3 exhaustA, exhaustB;
    /**
     * These positions stay null until the renderer first sets them; each emitter checks for null
     * before spawning particles.
     */
    public net.minecraft.world.phys.Vec3 mouthPos;           // mouth opening (flame)
    public net.minecraft.world.phys.Vec3 ventPos;            // vent smoke
    // Client-only render state:
    public float augerAngle, augerAngleO;     // engine auger spin (only while the engine runs)
    /**
     * tickEngineVisuals moves this toward open or shut at hatchSpeed per tick. hatchTimeO gives
     * the renderer the previous value to interpolate.
     */
    public float hatchTime, hatchTimeO;       // 0 = shut .. 10 = open
    /** Ticks the item hatch stays open after a deposit (set via SkitterHatchOpenPayload). */
    public int itemHatchOpenTicks;
    /**
     * Set to 3 on the client when fuel is fed. For those ticks the hatch closes at five times its
     * normal rate.
     */
    private int fedSnap;                      // ticks of accelerated CLOSE right after feeding

    public Skitter(EntityType<? extends PathfinderMob> type, Level level) {
        // The constructor also reserves parts.length + 1 consecutive ids from the global counter,
        // so no other entity can take the ids that setId gives the parts.
        super(type, level);
        // Set here and again at the end of readAdditionalSaveData, so the flag stays on whatever a
        // save contains.
        this.setInvulnerable(true);
        // Replaces the default move control with the Skitter's own one.
        this.moveControl = new SkitterMoveControl(this);
        // Reserve consecutive ids for the part entities.
        this.setId(ENTITY_COUNTER.getAndAdd(parts.length + 1) + 1);
    }

    // Part ids follow the body id.
    @Override
    public void setId(int id) {
        // Parts take the ids right after the body: body id 100 gives parts 101 to 106. This keeps
        // them in step whenever the body's id is reassigned, including on the client.
        super.setId(id);
        for (int i = 0; i < parts.length; i++) parts[i].setId(id + i + 1);
    }

    /** The inventory (NBT-persisted). */
    public net.neoforged.neoforge.items.ItemStackHandler getInventory() { return inventory; }

    /** Opens the Skitter menu for the player. */
    private void openStorageMenu(net.minecraft.server.level.ServerPlayer serverPlayer) {
        // The entity id is written into the open-menu buffer so the client-side menu can find this
        // Skitter in its level.
        serverPlayer.openMenu(new net.minecraft.world.SimpleMenuProvider(
            (id, playerInv, p) -> new SkitterMenu(id, playerInv, this),
            getDisplayName()), buf -> buf.writeVarInt(getId()));
    }

    @Override
    public void openCustomInventoryScreen(Player player) {
        // Server only. Opening the inventory also binds ownership if the Skitter has no owner yet.
        if (!level().isClientSide && player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
            serverBond(player);
            openStorageMenu(serverPlayer);
        }
    }

    /** The fuel staging slot (NBT-persisted). */
    public net.neoforged.neoforge.items.ItemStackHandler getFuelSlot() { return fuelSlot; }

    /**
     * Returns false for every player while unbound, so owner-only actions need a bond first.
     */
    public boolean isOwnedBy(Player player) {
        return ownerUUID != null && ownerUUID.equals(player.getUUID());
    }

    /** The bound owner (null when unbound or offline). */
    public Player getOwner() {
        // Returns null when no player with that UUID is present in this level.
        return ownerUUID == null ? null : level().getPlayerByUUID(ownerUUID);
    }

    /** Stay-put flag - see DATA_STAYING. */
    public boolean isStaying() {
        return entityData.get(DATA_STAYING);
    }

    public void setStaying(boolean staying) {
        entityData.set(DATA_STAYING, staying);
        // Stopping navigation straight away keeps a path already in progress from carrying it
        // further after the stay flag is set.
        if (staying && !level().isClientSide) getNavigation().stop();
    }

    // ------------------------------------------------------------ docking

    public boolean hasDocking() {
        return getUpgradeLevel(SkitterUpgrade.DOCKING) > 0;
    }

    public boolean isDocked() {
        return entityData.get(DATA_DOCKED);
    }

    /** The connector block this Skitter is docked at, or null. */
    public net.minecraft.core.BlockPos getDockTarget() {
        return entityData.get(DATA_DOCK_TARGET).orElse(null);
    }

    /** Connector blocks that other docked Skitters nearby are already using. */
    public static java.util.Set<net.minecraft.core.BlockPos> occupiedDockTargets(
        Level level, Skitter self, double range) {
        // The search box grows by range plus 2, so Skitters docked just outside the range are
        // still counted. Self and undocked Skitters are skipped, and duplicate targets collapse in
        // the set.
        java.util.Set<net.minecraft.core.BlockPos> occupied = new java.util.HashSet<>();
        for (Skitter s : level.getEntitiesOfClass(Skitter.class,
                self.getBoundingBox().inflate(range + 2.0))) {
            if (s == self || !s.isDocked()) continue;
            var t = s.getDockTarget();
            if (t != null) occupied.add(t);
        }
        return occupied;
    }

    /** Server: begin docking at a connector. */
    public void dockTo(net.minecraft.core.BlockPos framePos) {
        // Does nothing on the client, without the docking upgrade, or with a null target.
        if (level().isClientSide || !hasDocking() || framePos == null) return;
        // Stores an immutable copy, so a mutable position passed in cannot change the stored
        // target later.
        entityData.set(DATA_DOCK_TARGET, java.util.Optional.of(framePos.immutable()));
        entityData.set(DATA_DOCKED, true);
        dockHeld = false;
        dockYaw = Float.NaN;
        getNavigation().stop();
        // Gravity and collision are switched off for the flight. The upward hop gives a starting
        // velocity, and tickDock then steers toward the dock point each tick.
        setNoGravity(true);
        noPhysics = true; // no-clip flight to the perch; snaps when close
        hasImpulse = true;
        setDeltaMovement(0, SkitterTuning.dockHopUp, 0);
    }

    /** Server: leaves the dock and restores gravity and collision. */
    public void undock() {
        // Client calls return at once; the cleared flags reach clients through the synced data.
        if (level().isClientSide) return;
        entityData.set(DATA_DOCKED, false);
        entityData.set(DATA_DOCK_TARGET, java.util.Optional.empty());
        dockHeld = false;
        dockYaw = Float.NaN;
        setNoGravity(false);
        noPhysics = false;
    }

    /** Server: snaps a docked Skitter straight onto its dock point. */
    public void resnapDock() {
        // Skips the approach flight: dockHeld makes tickDock keep the body on the point from now
        // on.
        if (level().isClientSide || !isDocked()) return;
        net.minecraft.core.BlockPos target = getDockTarget();
        if (target == null) return;
        net.minecraft.world.phys.Vec3 p = dockWorldPoint(target);
        dockHeld = true;
        setNoGravity(true);
        noPhysics = true;
        setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        setPos(p.x, p.y, p.z);
        // The old and interpolation positions are set too, so clients draw the body at the point
        // at once instead of sliding there from the previous spot.
        xo = xOld = p.x; yo = yOld = p.y; zo = zOld = p.z;
    }

    /** First interaction binds ownership. Returns whether it bound now. */
    private boolean bondTo(Player player) {
        // Only the first caller binds; later players never replace the owner.
        if (ownerUUID == null) {
            ownerUUID = player.getUUID();
            ownerName = player.getName().getString();
            return true;
        }
        return false;
    }

    /** Bonds and, on a new bond, notifies the player and grants the advancement. */
    private void serverBond(Player player) {
        // Only a new bond shows the message and grants the advancement; repeat calls by the owner
        // do nothing.
        if (bondTo(player)) {
            player.displayClientMessage(Component.translatable("message.create_riftborne.skitter.bound"), true);
            if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
                com.syneza.create_riftborne.index.RiftborneAdvancements.award(serverPlayer, "new_best_friend");
            }
        }
    }

    /** Packs this Skitter, with its saved data, into a packed-skitter item for the player. */
    private void packIntoItem(Player player) {
        // Writes the same fields used for saving, plus the entity type id, so the item carries
        // this Skitter's inventory, upgrades, colours and fuel.
        CompoundTag data = new CompoundTag();
        addAdditionalSaveData(data);

        // getEncodeId can be null; the id key is then left out.
        String encodeId = this.getEncodeId();
        if (encodeId != null) {
            data.putString("id", encodeId);
        }

        // Attributes are not carried into the packed item.
        data.remove("attributes");

        ItemStack packed = new ItemStack(com.syneza.create_riftborne.index.RiftborneItems.PACKED_SKITTER.get());
        packed.set(DataComponents.ENTITY_DATA, net.minecraft.world.item.component.CustomData.of(data));
        if (this.hasCustomName()) packed.set(DataComponents.CUSTOM_NAME, this.getCustomName());

        // If the player's inventory has no room, the packed item is dropped at the player.
        if (!player.addItem(packed)) player.drop(packed, false);

        // redeployCooldown is read as seconds and turned into ticks at 20 per second; for example,
        // 2.5 gives 50 ticks. A value of zero or less skips the cooldown.
        int cooldown = (int) (SkitterTuning.redeployCooldown * 20);
        if (cooldown > 0) player.getCooldowns()
            .addCooldown(com.syneza.create_riftborne.index.RiftborneItems.PACKED_SKITTER.get(), cooldown);
        player.displayClientMessage(Component.translatable("message.create_riftborne.skitter.packed"), true);
        // The entity is removed only after the item has been given or dropped.
        discard();
    }

    /** Tries up to 10 random spots around the target player (not right on top of them) with a
     *  solid floor and room for the Skitter. Returns whether it moved. */
    public boolean teleportNear(Player target) {
        // Offsets are drawn from a 7x3x7 area around the player's block.
        var base = target.blockPosition();
        for (int attempt = 0; attempt < 10; attempt++) {
            int x = base.getX() + randomInt(-3, 3);
            int y = base.getY() + randomInt(-1, 1);
            int z = base.getZ() + randomInt(-3, 3);
            // Skips spots less than 2 blocks from the player on both horizontal axes, so the
            // Skitter does not land on top of the player.
            if (Math.abs(x - target.getX()) < 2 && Math.abs(z - target.getZ()) < 2) continue;
            var pos = new net.minecraft.core.BlockPos(x, y, z);
            var below = pos.below();
            // The block below must have a sturdy top face to stand on.
            if (!level().getBlockState(below).isFaceSturdy(level(), below, Direction.UP)) continue;
            // The collision check shifts the current bounding box by the difference between block
            // positions, instead of building a box at the centred target that moveTo uses.
            var offset = pos.subtract(blockPosition());
            if (!level().noCollision(this, getBoundingBox().move(offset))) continue;
            moveTo(x + 0.5, y, z + 0.5, getYRot(), getXRot());
            getNavigation().stop();
            return true;
        }
        return false;
    }

    /**
     * Inclusive at both ends: randomInt(-3, 3) calls nextInt(7) and yields -3 to 3.
     */
    private int randomInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /** While docked, or while a client-side dock is pending, no passenger controls the Skitter. */
    @Override
    @org.jetbrains.annotations.Nullable
    public net.minecraft.world.entity.LivingEntity getControllingPassenger() {
        // Returning null here blocks both steering and the jump bar, because canJump also checks
        // for a controlling player.
        if (isDocked() || clientDockPending > 0) return null;
        // Only a player steers directly; for any other first passenger the vanilla rule decides.
        return getFirstPassenger() instanceof Player p ? p : super.getControllingPassenger();
    }

    /** Client: withholds control for a short while until the synced dock state arrives. */
    public void beginClientDock() { clientDockPending = 20; }

    @Override
    protected Vec3 getRiddenInput(Player player, Vec3 travelVector) {
        // Sideways input is halved and backward input is a quarter of forward; full back (zza =
        // -1) gives -0.25. Returns zero input while it cannot move or is docked.
        return canMove() && !isDocked() ? new Vec3(player.xxa * 0.5F, 0, player.zza > 0 ? player.zza : player.zza * 0.25F) : Vec3.ZERO;
    }

    @Override
    protected void tickRidden(Player player, net.minecraft.world.phys.Vec3 travelVector) {
        // The base class applies the ridden movement first; turning and the boost launch follow.
        super.tickRidden(player, travelVector);
        if (isDocked()) return; // docked: the rider does not turn the hull
        // Turn toward the rider's yaw, faster while moving than standing still.
        double mx = getX() - xOld, mz = getZ() - zOld;
        // Compares with last tick's position: moving less than about 0.001 blocks in a tick counts
        // as standing still, which uses the slower turn rate.
        boolean driven = mx * mx + mz * mz > 1.0e-6;
        float turn = (float) (driven ? SkitterTuning.rideTurnMove : SkitterTuning.rideTurnStill);
        // Turns at most turn degrees per tick toward the rider's yaw, along the shorter way
        // around.
        float spun = net.minecraft.util.Mth.approachDegrees(getYRot(), player.getYRot(), turn);
        // Follow the look pitch, damped.
        this.setRot(spun, player.getXRot() * 0.5F);
        // Body and head are locked to the hull yaw so the model does not twist against the rider's
        // turning.
        this.yBodyRot = this.yHeadRot = getYRot();

        // Launch a pending boost jump once on the ground and tell the server to charge for it.
        if (isControlledByLocalInstance() && onGround() && pendingJumpScale > 0) {
            // The scale is read and cleared before the checks, so a launch that fails them is
            // dropped instead of firing later.
            float ready = pendingJumpScale;
            pendingJumpScale = 0;
            // Same gates as canJump, plus fuel, rechecked at launch because the state may have
            // changed since the jump bar was released.
            if (canMove() && getFuel() > 0 && boostCooldownTicks() <= 0
                && !isOnRideableFluid() && !isDocked() && hasBoostJump()) {
                // The horizontal push follows the yaw as (-sin, cos); yaw 90 sends it toward -X.
                // Both the horizontal and vertical parts scale with the charge and
                // boostPowerMult().
                double s = boostPowerMult();
                double horizontal = SkitterTuning.boostForward * ready * s;
                float yawRadians = getYRot() * Mth.DEG_TO_RAD;
                setDeltaMovement(-Mth.sin(yawRadians) * horizontal, SkitterTuning.boostUp * ready * s, Mth.cos(yawRadians) * horizontal);
                hasImpulse = true;
                // The velocity is set by the client that controls the movement; this packet tells
                // the server that a boost fired.
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(new com.syneza.create_riftborne.network.BoostSkitterPayload(getId()));
            }
        }
    }

    @Override
    public boolean canJump() {
        // Decides whether the jump bar is offered at all. Fuel is not checked here, only at
        // launch.
        return getControllingPassenger() instanceof Player && canMove() && boostCooldownTicks() <= 0
            && !isOnRideableFluid() && !isDocked() && hasBoostJump();
    }

    /**
     * Never reports a negative cooldown to the jump-bar code.
     */
    @Override public int getJumpCooldown() { return Math.max(0, boostCooldownTicks()); }
    @Override public void onPlayerJump(int charge) {
        // Divides the charge by 90 and clamps it, so 90 or more gives full power and 45 gives 0.5.
        pendingJumpScale = net.minecraft.util.Mth.clamp(charge / 90.0F, 0, 1);
    }
    /**
     * Nothing happens at charge start or stop; the launch is driven entirely by pendingJumpScale.
     */
    @Override public void handleStartJump(int charge) {}
    @Override public void handleStopJump() {}

    /** Synced boost charge as 0..1. */
    public float getBoostCharge01() {
        // A stored 75 returns 0.75.
        return entityData.get(DATA_BOOST_CHARGE) / 100.0F;
    }

    /** Stores the charge reported by the client, clamped to 0..100. */
    public void setBoostChargeFromClient(int charge) {
        // Values sent by the client outside 0..100 are clamped before they are stored.
        entityData.set(DATA_BOOST_CHARGE, Math.clamp(charge, 0, 100));
    }

    public int boostCooldownTicks() { return entityData.get(DATA_BOOST_COOLDOWN); }
    /**
     * Never stores a negative cooldown.
     */
    private void setBoostCooldownTicks(int ticks) { entityData.set(DATA_BOOST_COOLDOWN, Math.max(0, ticks)); }
    public boolean isInventoryEmpty() { return entityData.get(DATA_INV_EMPTY); }
    public boolean isInventoryFull() { return entityData.get(DATA_INV_FULL); }

    /** Head color, or null when unpainted. */
    public net.minecraft.world.item.DyeColor getHeadColor() {
        // A negative id means unpainted; any other id is mapped with DyeColor.byId.
        int id = entityData.get(DATA_HEAD_COLOR);
        return id < 0 ? null : net.minecraft.world.item.DyeColor.byId(id);
    }

    public void setHeadColor(net.minecraft.world.item.DyeColor color) {
        // null is stored as -1, which the getter reads back as unpainted.
        entityData.set(DATA_HEAD_COLOR, color == null ? -1 : color.getId());
    }

    /** Shaft color, or null when unpainted. */
    public net.minecraft.world.item.DyeColor getShaftColor() {
        int id = entityData.get(DATA_SHAFT_COLOR);
        return id < 0 ? null : net.minecraft.world.item.DyeColor.byId(id);
    }

    public void setShaftColor(net.minecraft.world.item.DyeColor color) {
        entityData.set(DATA_SHAFT_COLOR, color == null ? -1 : color.getId());
    }

    /** Gear color, or null when unpainted. */
    public net.minecraft.world.item.DyeColor getGearColor() {
        int id = entityData.get(DATA_GEAR_COLOR);
        return id < 0 ? null : net.minecraft.world.item.DyeColor.byId(id);
    }

    public void setGearColor(net.minecraft.world.item.DyeColor color) {
        entityData.set(DATA_GEAR_COLOR, color == null ? -1 : color.getId());
    }

    /** Leg color, or null when unpainted. */
    public net.minecraft.world.item.DyeColor getLegColor() {
        int id = entityData.get(DATA_LEG_COLOR);
        return id < 0 ? null : net.minecraft.world.item.DyeColor.byId(id);
    }

    public void setLegColor(net.minecraft.world.item.DyeColor color) {
        entityData.set(DATA_LEG_COLOR, color == null ? -1 : color.getId());
    }

    /** Paints the legs with a dye of {@code color} held in either hand, or, when {@code color}
     *  is null, strips the paint with sand paper held in either hand. */
    public void applyLegDye(Player player, net.minecraft.world.item.DyeColor color) {
        // Tries the main hand, then the off hand, and acts on the first hand that matches, so at
        // most one item is used per call.
        for (var hand : net.minecraft.world.InteractionHand.values()) {
            var stack = player.getItemInHand(hand);
            var slot = hand == net.minecraft.world.InteractionHand.MAIN_HAND
                ? net.minecraft.world.entity.EquipmentSlot.MAINHAND
                : net.minecraft.world.entity.EquipmentSlot.OFFHAND;
            if (color == null) {
                // Sand paper does nothing when the legs are already unpainted, and the loop moves
                // on to the other hand.
                if (!(com.simibubi.create.AllItems.SAND_PAPER.isIn(stack)
                    || com.simibubi.create.AllItems.RED_SAND_PAPER.isIn(stack))
                    || getLegColor() == null) continue;
                setLegColor(null);
                // Outside creative, sand paper loses one durability point, charged to the
                // equipment slot of the hand it was in.
                if (!player.getAbilities().instabuild) stack.hurtAndBreak(1, player, slot);
                return;
            }
            if (!(stack.getItem() instanceof net.minecraft.world.item.DyeItem dye)) continue;
            // Skips a dye of another colour, or one equal to the current leg colour, so no dye is
            // spent on a change that does nothing.
            if (dye.getDyeColor() != color || getLegColor() == color) continue;
            setLegColor(color);
            // Painting binds ownership; stripping paint does not.
            serverBond(player);
            if (!player.getAbilities().instabuild) stack.shrink(1);
            return;
        }
    }

    /** Item magnet toggle. */
    public boolean isMagnetEnabled() { return entityData.get(DATA_MAGNET_ENABLED); }
    public void setMagnetEnabled(boolean on) { entityData.set(DATA_MAGNET_ENABLED, on); }

    /** Engaged speed level, -1 = auto. */
    public void setSpeedLevelSetting(int level) { entityData.set(DATA_SPEED_LEVEL, level); }

    /** The speed level in effect: the engaged pick capped by what's owned (-1 = owned). */
    public int effectiveNimbleLevel() {
        // Owned 2 with selection 1 gives 1; selection 3 with owned 2 gives 2; a selection of -1
        // follows the owned level.
        int owned = getUpgradeLevel(SkitterUpgrade.NIMBLE_LEGS);
        int sel = entityData.get(DATA_SPEED_LEVEL);
        return sel < 0 ? owned : Math.min(sel, owned);
    }

    /** Engaged boost level, -1 = auto. */
    public void setJumpLevelSetting(int level) { entityData.set(DATA_JUMP_LEVEL, level); }

    /**
     * Same rule as effectiveNimbleLevel. A selection of 0 disables the boost jump even when it is
     * owned, because hasBoostJump needs a level above 0.
     */
    public int effectiveBoostLevel() {
        int owned = getUpgradeLevel(SkitterUpgrade.BOOST_JUMP);
        int sel = entityData.get(DATA_JUMP_LEVEL);
        return sel < 0 ? owned : Math.min(sel, owned);
    }

    /**
     * Scans only the open bulk slots. With no open bulk slots the loop does not run and the result
     * is true.
     */
    private boolean computeInventoryFull() {
        for (int i = LOCKED_SLOTS; i < unlockedSlotCount(); i++) {
            if (inventory.getStackInSlot(i).isEmpty()) return false;
        }
        return true;
    }
    /**
     * Scans every bulk slot, including rows still locked by the cargo level, so items left there
     * still count as cargo.
     */
    private boolean computeInventoryEmpty() {
        // Ignore the keep zone.
        for (int i = LOCKED_SLOTS; i < inventory.getSlots(); i++) {
            if (!inventory.getStackInSlot(i).isEmpty()) return false;
        }
        return true;
    }

    // ---------------------------------------------------------- rapid unload

    /** Unload target: any chute, or a funnel that is not a retracted/extended belt funnel. */
    public static boolean isUnloadTarget(net.minecraft.world.level.block.state.BlockState state) {
        // Any chute qualifies.
        if (state.getBlock() instanceof com.simibubi.create.content.logistics.chute.AbstractChuteBlock) return true;
        if (!(state.getBlock() instanceof com.simibubi.create.content.logistics.funnel.AbstractFunnelBlock)) return false;
        // Funnels without the belt SHAPE property give null, which passes both comparisons, so
        // ordinary funnels are accepted.
        var shape = state.getOptionalValue(
            com.simibubi.create.content.logistics.funnel.BeltFunnelBlock.SHAPE).orElse(null);
        return shape != com.simibubi.create.content.logistics.funnel.BeltFunnelBlock.Shape.RETRACTED
            && shape != com.simibubi.create.content.logistics.funnel.BeltFunnelBlock.Shape.EXTENDED;
    }

    /** Server: moves up to the rapid-unload budget of cargo into the target chute or funnel. */
    public void unloadTo(net.minecraft.core.BlockPos targetPos) {
        net.minecraft.world.level.Level level = level();
        // Server only; the client returns without moving anything.
        if (level.isClientSide) return;
        var target = level.getBlockState(targetPos);
        if (!isUnloadTarget(target)) return;

        // Chutes are filled through their item-handler capability. For funnels chute is null, and
        // items go through the funnel's own tryInsert.
        var chute = target.getBlock()
                instanceof com.simibubi.create.content.logistics.chute.AbstractChuteBlock
            ? level.getCapability(net.neoforged.neoforge.capabilities.Capabilities.ItemHandler.BLOCK,
                targetPos, null) : null;
        int upgradeLevel = getUpgradeLevel(SkitterUpgrade.RAPID_UNLOAD);
        // Level 2 and above share the top rate. The rate is rounded to a whole item budget per
        // call; for example, 12.4 gives 12.
        double rate = upgradeLevel >= 2 ? SkitterTuning.unloadRate2
            : upgradeLevel == 1 ? SkitterTuning.unloadRate1 : SkitterTuning.unloadRate0;
        int budget = (int) Math.round(rate);

        // Walks the bulk slots in order and never touches the keep zone, stopping once the budget
        // is spent.
        for (int i = LOCKED_SLOTS; i < inventory.getSlots() && budget > 0; i++) {
            var stack = inventory.getStackInSlot(i);
            if (stack.isEmpty()) continue;
            // Takes at most the remaining budget from this slot. Items left over wait for later
            // calls.
            var extracted = inventory.extractItem(i, Math.min(budget, stack.getCount()), false);
            net.minecraft.world.item.ItemStack rejected = chute != null
                ? net.neoforged.neoforge.items.ItemHandlerHelper.insertItem(chute, extracted, false)
                : com.simibubi.create.content.logistics.funnel.AbstractFunnelBlock.tryInsert(
                    level, targetPos, extracted, false);
            int pushed = extracted.getCount() - rejected.getCount();
            // Rejected items go back into the slot they came from, so a full target loses nothing.
            // Only items actually pushed reduce the budget.
            if (!rejected.isEmpty()) inventory.insertItem(i, rejected, false);
            if (pushed > 0) budget -= pushed;
        }
    }

    /** Charges fuel and starts the cooldown for a boost jump, and plays the boost sound to trackers. */
    public void applyBoostCost() {
        // Refuses without fuel, during a cooldown, or without an engaged boost level, so repeated
        // calls within one cooldown charge only once.
        if (getFuel() <= 0 || boostCooldownTicks() > 0 || !hasBoostJump()) return;
        // Fuel stops at zero even when the cost is larger than what is left.
        this.setFuel(Math.max(0, getFuel() - (int) SkitterTuning.boostFuelCost));
        // Cooldown in ticks is seconds × 20 × the level multiplier; 3 s at a multiplier of 0.5
        // gives 30 ticks.
        this.setBoostCooldownTicks((int) Math.round(SkitterTuning.boostCooldownSecs * 20
            * boostCooldownMult()));
        if (!level().isClientSide) {
            // Server only: the sound packet goes to every client tracking this entity.
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntity(
                this, new com.syneza.create_riftborne.network.SkitterBoostSoundPayload(getId()));
        }
    }

    /** Ridden speed: movement speed times rideSpeed, times sprintSpeed while sprinting. */
    protected float getRiddenSpeed(Player player) {
        // Sprinting multiplies only while isRiderSprinting() holds, so the speed drops back as
        // soon as fuel runs out or it overheats.
        double mul = SkitterTuning.rideSpeed * (isRiderSprinting() ? SkitterTuning.sprintSpeed : 1.0);
        return (float) (this.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED) * mul);
    }

    @Override
    public boolean canSprint() { return true; }

    /** True while the rider sprints and the engine can run (fuel, not overheated). */
    private boolean isRiderSprinting() {
        // Shared by the ridden speed, the synced sprint flag, the heat build-up and the sprint
        // fuel drain in tick, so all four change together.
        return getControllingPassenger() instanceof Player p
            && p.isSprinting() && canMove() && getFuel() > 0 && !isOverheated();
    }

    /** Seat position: lowered by the sleep and swim poses, offset along the body yaw. */
    @Override
    protected net.minecraft.world.phys.Vec3 getPassengerAttachmentPoint(Entity entity,
            net.minecraft.world.entity.EntityDimensions dims, float partialTick) {
        // The sleep drop is tuned in pixels and divided by 16 into blocks; the swim drop is
        // already in blocks.
        double y = SkitterTuning.rideSeatY - getSleep(partialTick) * SkitterTuning.sleepDrop / 16.0
                 - swimDropBlocks(partialTick);
        // Client-only: the seat follows the boost windup crouch.
        if (level().isClientSide) {
            // Only the client lowers the seat further, following the windup crouch read from
            // SkitterWindup.
            y -= SkitterWindup.charge(this) * SkitterTuning.windupCrouch / 16.0;
        }
        // Rotates the seat offset by body yaw: at yaw 0 the seat sits at +Z by rideSeatZ.
        float yawRadians = this.yBodyRot * Mth.DEG_TO_RAD;
        double back = SkitterTuning.rideSeatZ;
        return new net.minecraft.world.phys.Vec3(-Math.sin(yawRadians) * back, y, Math.cos(yawRadians) * back);
    }

    /** While docked, dismount above the connector block; otherwise vanilla. */
    @Override
    public net.minecraft.world.phys.Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        // While docked, the passenger steps off half a block plus dockDismountUp along the
        // connector's up direction, as given by ShipPhysics, so the offset follows the connector's
        // frame rather than world up.
        net.minecraft.core.BlockPos target = getDockTarget();
        if (isDocked() && target != null) {
            net.minecraft.world.phys.Vec3 center = com.syneza.create_riftborne.compat.ShipPhysics
                .blockWorldCenter(level(), target);
            net.minecraft.world.phys.Vec3 up = com.syneza.create_riftborne.compat.ShipPhysics
                .worldDirection(level(), target, new net.minecraft.world.phys.Vec3(0, 1, 0))
                .scale(0.5 + SkitterTuning.dockDismountUp);
            return center.add(up);
        }
        return super.getDismountLocationForPassenger(passenger);
    }

    // --------------------------------------------------------- part hitbox

    @Override
    public boolean isMultipartEntity() {
        // Marks the entity as multipart, so its parts are used for hit testing.
        return true;
    }

    @Override
    public net.neoforged.neoforge.entity.PartEntity<?>[] getParts() {
        // Returns the shared array itself; its order fixes the part ids given in setId.
        return parts;
    }

    @Override
    public boolean isPickable() {
        // The body itself cannot be picked; crosshair hits land on the part entities.
        return false;
    }

    // --------------------------------------------------------------- attrs

    public static AttributeSupplier.Builder createAttributes() {
        // The movement speed here is only the starting value; applyUpgradeSpeed overwrites the
        // base value every server tick.
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 20.0)
            .add(Attributes.MOVEMENT_SPEED, SkitterTuning.nimbleBaseSpeed)
            .add(Attributes.FOLLOW_RANGE, 48.0)
            .add(Attributes.STEP_HEIGHT, 1.0);
    }

    /**
     * Called from the base constructor before any save is read, so canRideLava sees no upgrade
     * here. readAdditionalSaveData, buyUpgrade and creativeUnlockAll apply the lava malus later
     * through refreshLavaPathfinding.
     */
    @Override
    protected void registerGoals() {
        // Fluids cost nothing to path through.
        this.setPathfindingMalus(net.minecraft.world.level.pathfinder.PathType.WATER, 0F);
        if (canRideLava()) {
            this.setPathfindingMalus(net.minecraft.world.level.pathfinder.PathType.LAVA, 0F);
        }
        // Stick-follow takes priority over following the owner.
        this.goalSelector.addGoal(1, new FollowStickGoal(this));
        this.goalSelector.addGoal(2, new FollowOwnerGoal(this));
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Replaces the default ground navigation with one that can path across water and lava.
        return new SkitterPathNavigation(this, level);
    }

    /** Ground navigation that can pass doors, float, and path over and end on water or lava. */
    static class SkitterPathNavigation extends GroundPathNavigation {
        /**
         * Keeps the ground navigation and changes only the path finder, the valid path types and
         * which destinations count as stable.
         */
        SkitterPathNavigation(Skitter skitter, Level level) { super(skitter, level); }

        @Override protected PathFinder createPathFinder(int maxVisitedNodes) {
            // The evaluator is set here, where the base class expects it, so door passing and
            // floating apply to every path.
            this.nodeEvaluator = new net.minecraft.world.level.pathfinder.WalkNodeEvaluator();
            this.nodeEvaluator.setCanPassDoors(true);
            this.nodeEvaluator.setCanFloat(true);
            return new PathFinder(this.nodeEvaluator, maxVisitedNodes);
        }

        @Override protected boolean hasValidPathType(net.minecraft.world.level.pathfinder.PathType pathType) {
            // Accepting WATER and LAVA lets paths run across fluids; whether lava costs anything
            // depends on the malus set in registerGoals or refreshLavaPathfinding.
            return pathType == net.minecraft.world.level.pathfinder.PathType.WATER
                || pathType == net.minecraft.world.level.pathfinder.PathType.LAVA
                || super.hasValidPathType(pathType);
        }

        @Override public boolean isStableDestination(BlockPos pos) {
            // Water and lava count as a stable destination.
            var fluidState = this.level.getBlockState(pos).getFluidState();
            // A fluid block counts as a valid end point, so navigation can finish on a water or
            // lava surface.
            return fluidState.is(net.minecraft.tags.FluidTags.WATER)
                || fluidState.is(net.minecraft.tags.FluidTags.LAVA)
                || super.isStableDestination(pos);
        }
    }

    // ----------------------------------------------------------- data sync

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Every accessor declared above must get a default here. The defaults match the fallbacks
        // that readAdditionalSaveData uses for missing keys.
        super.defineSynchedData(builder);
        builder.define(DATA_FUEL, 0);
        builder.define(DATA_FOLD, 0);
        builder.define(DATA_BOOST_COOLDOWN, 0);
        builder.define(DATA_BOOST_CHARGE, 0);
        builder.define(DATA_INV_EMPTY, true);
        builder.define(DATA_INV_FULL, false);
        builder.define(DATA_FUEL_INTAKE, 0);
        builder.define(DATA_TIER_UNLOCKS, (byte) 0);
        builder.define(DATA_UPGRADES, 0);
        builder.define(DATA_HEAD_COLOR, -1);
        builder.define(DATA_SHAFT_COLOR, -1);
        builder.define(DATA_GEAR_COLOR, -1);
        builder.define(DATA_LEG_COLOR, -1);
        // The magnet starts switched on, matching a save that lacks MagnetOn.
        builder.define(DATA_MAGNET_ENABLED, true);
        builder.define(DATA_SPEED_LEVEL, -1);
        builder.define(DATA_JUMP_LEVEL, -1);
        builder.define(DATA_STAYING, false);
        builder.define(DATA_PENDING_FUEL, 0);
        builder.define(DATA_FLUID_ID, "");
        builder.define(DATA_FLUID_AMOUNT, 0);
        builder.define(DATA_STACK_LEVEL, 0);
        builder.define(DATA_HEAT, 0F);
        builder.define(DATA_OVERHEATED, false);
        builder.define(DATA_DOCKED, false);
        builder.define(DATA_DOCK_TARGET, java.util.Optional.empty());
    }

    // --------------------------------------------------------- persistence

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Fuel is saved as the clamped value held in the synced data.
        tag.putInt("Fuel", getFuel());
        // Sparse list of occupied slots; the count is stored separately so it may exceed the item's max stack size.
        var invList = new net.minecraft.nbt.ListTag();
        // Each entry stores the slot, a one-item copy and the real count separately, so counts
        // above an item's own maximum survive; for example, 256 of an item in slot 12 saves as
        // Slot 12, Count 256.
        for (int i = 0; i < inventory.getSlots(); i++) {
            var s = inventory.getStackInSlot(i);
            if (!s.isEmpty()) {
                var t = new CompoundTag();
                t.putInt("Slot", i);
                t.putInt("Count", s.getCount());
                t.put("Item", s.copyWithCount(1).save(registryAccess()));
                invList.add(t);
            }
        }
        // Only occupied slots are written, so an empty inventory saves an empty list.
        tag.put("InventoryBig", invList);
        tag.put("FuelSlot", fuelSlot.serializeNBT(registryAccess()));
        tag.put("FluidTank", fluidTank.writeToNBT(registryAccess(), new CompoundTag()));
        if (ownerUUID != null) {
            tag.putUUID("Owner", ownerUUID);
            // The name is written only when an owner exists and the name is not empty.
            if (!ownerName.isEmpty()) tag.putString("OwnerName", ownerName);
        }
        tag.putBoolean("Staying", entityData.get(DATA_STAYING));
        tag.putByte("TierUnlocks", entityData.get(DATA_TIER_UNLOCKS));
        tag.putInt("Upgrades", entityData.get(DATA_UPGRADES));
        tag.putInt("HeadColor", entityData.get(DATA_HEAD_COLOR));
        tag.putInt("ShaftColor", entityData.get(DATA_SHAFT_COLOR));
        tag.putInt("GearColor", entityData.get(DATA_GEAR_COLOR));
        tag.putInt("LegColor", entityData.get(DATA_LEG_COLOR));
        tag.putBoolean("MagnetOn", entityData.get(DATA_MAGNET_ENABLED));
        tag.putInt("SpeedLevel", entityData.get(DATA_SPEED_LEVEL));
        tag.putInt("JumpLevel", entityData.get(DATA_JUMP_LEVEL));
        tag.putInt("StackLevel", entityData.get(DATA_STACK_LEVEL));
        tag.putFloat("Heat", entityData.get(DATA_HEAT));
        tag.putBoolean("Overheated", entityData.get(DATA_OVERHEATED));
        tag.putBoolean("Docked", entityData.get(DATA_DOCKED));
        // The dock target is saved as three ints. No DockX key means no target when loading.
        entityData.get(DATA_DOCK_TARGET).ifPresent(p -> {
            tag.putInt("DockX", p.getX());
            tag.putInt("DockY", p.getY());
            tag.putInt("DockZ", p.getZ());
        });
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("InventoryBig")) {
            var list = tag.getList("InventoryBig", Tag.TAG_COMPOUND);
            // Clear, then place each entry by its saved slot.
            for (int i = 0; i < inventory.getSlots(); i++) inventory.setStackInSlot(i, net.minecraft.world.item.ItemStack.EMPTY);
            // The inventory is cleared just above, so slots missing from the list stay empty.
            for (int i = 0; i < list.size(); i++) {
                var t = list.getCompound(i);
                int slot = t.getInt("Slot");
                // Entries whose slot is out of range are skipped.
                if (slot < 0 || slot >= inventory.getSlots()) continue;
                var s = net.minecraft.world.item.ItemStack.parseOptional(registryAccess(), t.getCompound("Item"));
                if (!s.isEmpty()) {
                    // The count is forced to at least 1. The stack is placed with setStackInSlot,
                    // which sets it directly instead of going through insertion.
                    s.setCount(Math.max(1, t.getInt("Count")));
                    inventory.setStackInSlot(slot, s);
                }
            }
        } else if (tag.contains("Inventory")) {
            // Legacy dense format: copy slot by slot when the sizes match, else keep the keep zone,
            // compact the occupied bulk slots, and drop what doesn't fit.
            var old = new net.neoforged.neoforge.items.ItemStackHandler();
            // Reads the legacy dense list into a temporary handler sized by the saved data, so it
            // can be compared with the current size.
            old.deserializeNBT(registryAccess(), tag.getCompound("Inventory"));
            // Sizes match: straight slot-for-slot copy.
            if (old.getSlots() == inventory.getSlots()) {
                for (int i = 0; i < inventory.getSlots(); i++) inventory.setStackInSlot(i, old.getStackInSlot(i));
            } else {
                // For example, an old 27-slot save keeps slots 0 to 8, then packs its non-empty
                // slots 9 to 26 into slots 9 onward. Anything past slot 32 goes to pendingDrops
                // and is spawned on the first server tick.
                int keep = Math.min(LOCKED_SLOTS, Math.min(old.getSlots(), inventory.getSlots()));
                for (int i = 0; i < keep; i++) inventory.setStackInSlot(i, old.getStackInSlot(i));
                int nextBulk = LOCKED_SLOTS;
                for (int i = LOCKED_SLOTS; i < old.getSlots(); i++) {
                    var s = old.getStackInSlot(i);
                    if (!s.isEmpty()) {
                        if (nextBulk < inventory.getSlots()) inventory.setStackInSlot(nextBulk++, s);
                        else pendingDrops.add(s);
                    }
                }
            }
        }
        // A missing FuelSlot or FluidTank key leaves that handler as it is.
        if (tag.contains("FuelSlot")) fuelSlot.deserializeNBT(registryAccess(), tag.getCompound("FuelSlot"));
        if (tag.contains("FluidTank")) fluidTank.readFromNBT(registryAccess(), tag.getCompound("FluidTank"));
        // The owner is cleared when the tag has none, so the loaded state always matches the save.
        ownerUUID = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        ownerName = tag.getString("OwnerName");
        entityData.set(DATA_STAYING, tag.getBoolean("Staying"));
        entityData.set(DATA_TIER_UNLOCKS, tag.getByte("TierUnlocks"));
        entityData.set(DATA_UPGRADES, tag.getInt("Upgrades"));
        // Colour keys fall back to -1 because getInt would return 0, which is a real dye id.
        entityData.set(DATA_HEAD_COLOR, tag.contains("HeadColor") ? tag.getInt("HeadColor") : -1);
        entityData.set(DATA_SHAFT_COLOR, tag.contains("ShaftColor") ? tag.getInt("ShaftColor") : -1);
        entityData.set(DATA_GEAR_COLOR, tag.contains("GearColor") ? tag.getInt("GearColor") : -1);
        entityData.set(DATA_LEG_COLOR, tag.contains("LegColor") ? tag.getInt("LegColor") : -1);
        // A missing MagnetOn means on, matching the default.
        entityData.set(DATA_MAGNET_ENABLED, !tag.contains("MagnetOn") || tag.getBoolean("MagnetOn"));
        // Missing level settings fall back to -1, meaning auto, which follows the owned level.
        entityData.set(DATA_SPEED_LEVEL, tag.contains("SpeedLevel") ? tag.getInt("SpeedLevel") : -1);
        entityData.set(DATA_JUMP_LEVEL, tag.contains("JumpLevel") ? tag.getInt("JumpLevel") : -1);
        entityData.set(DATA_STACK_LEVEL, tag.getInt("StackLevel")); // absent = 0
        // Fuel is clamped to maxFuel(), so it is read once the Fuel Tank level is known.
        setFuel(tag.getInt("Fuel"));
        entityData.set(DATA_HEAT, tag.getFloat("Heat")); // absent = 0
        entityData.set(DATA_OVERHEATED, tag.getBoolean("Overheated")); // absent = false
        entityData.set(DATA_DOCKED, tag.getBoolean("Docked")); // absent = undocked
        entityData.set(DATA_DOCK_TARGET, tag.contains("DockX")
            ? java.util.Optional.of(new net.minecraft.core.BlockPos(tag.getInt("DockX"),
                tag.getInt("DockY"), tag.getInt("DockZ")))
            : java.util.Optional.empty());
        // A docked Skitter loses gravity and collision right away, before its first tick runs
        // tickDock.
        if (entityData.get(DATA_DOCKED)) { setNoGravity(true); noPhysics = true; }
        // Lava pathing, tank capacity and the synced fluid data depend on the upgrade levels just
        // loaded, so they run after those are set.
        refreshLavaPathfinding();
        refreshFluidCapacity();
        syncFluidData();
        // Reapplied because super.readAdditionalSaveData may have loaded the flag from the tag.
        this.setInvulnerable(true);
    }

    // -------------------------------------------------------------- upgrades

    /** Current level (0 = not owned). */
    public int getUpgradeLevel(SkitterUpgrade upgrade) {
        // Stack size has its own int, so it is not limited to two bits.
        if (upgrade == SkitterUpgrade.STACK_SIZE) return entityData.get(DATA_STACK_LEVEL);
        // Other upgrades read two bits at ordinal × 2. For ordinal 3 and a packed value of 0xC0,
        // (0xC0 >> 6) & 3 = 3, so these levels range from 0 to 3.
        return (entityData.get(DATA_UPGRADES) >> (upgrade.ordinal() * 2)) & 0b11;
    }

    private void setUpgradeLevel(SkitterUpgrade upgrade, int level) {
        if (upgrade == SkitterUpgrade.STACK_SIZE) { entityData.set(DATA_STACK_LEVEL, level); return; }
        int shift = upgrade.ordinal() * 2;
        // Clears this upgrade's two bits, then ORs in the new level masked to two bits, so level 4
        // would be stored as 0.
        int packed = entityData.get(DATA_UPGRADES) & ~(0b11 << shift);
        entityData.set(DATA_UPGRADES, packed | ((level & 0b11) << shift));
    }

    /** Slot limit: 64, doubled per stack-size level. */
    public int storageStackLimit() {
        // Level 2 gives 64 << 2 = 256.
        return 64 << getUpgradeLevel(SkitterUpgrade.STACK_SIZE);
    }

    /** Per-item limit: unstackables stay at 1, others scale their own max stack size by the
     *  stack-size level, capped at storageStackLimit(). */
    public int storageStackLimitFor(ItemStack stack) {
        // Items that cannot stack stay at one per slot at every level.
        if (!stack.isEmpty() && stack.getMaxStackSize() <= 1) return 1;
        // An empty query falls back to the slot limit. Otherwise a 16-max item at level 2 gives 64
        // and a 64-max item at level 3 gives 512, each capped at storageStackLimit().
        int scaled = stack.isEmpty()
            ? storageStackLimit()
            : stack.getMaxStackSize() << getUpgradeLevel(SkitterUpgrade.STACK_SIZE);
        return Math.min(storageStackLimit(), scaled);
    }

    /** Engine heat 0..1. */
    public float getHeat() { return entityData.get(DATA_HEAT); }
    public boolean isOverheated() { return entityData.get(DATA_OVERHEATED); }

    /** Sprinting builds heat, anything else sheds it, both scaled by the coolant level.
     *  Reaching 1.0 sets the overheat flag; it clears at or below the re-engage threshold. */
    private void updateOverheat(boolean sprinting) {
        float h = getHeat();
        int coolantLevel = getUpgradeLevel(SkitterUpgrade.COOLANT);
        // Coolant divides the build rate and multiplies the cooling rate by 1 + level × factor.
        // With a factor of 0.5 at level 2 that is 2, so heat builds at half speed and drops twice
        // as fast.
        float shed = 1F + coolantLevel * (float) SkitterTuning.overheatCoolantFactor;
        if (sprinting) h += (float) SkitterTuning.overheatBuild / shed;
        else h -= (float) SkitterTuning.overheatCool * shed;
        // Heat stays within 0..1 whatever the tuning values.
        h = Math.clamp(h, 0F, 1F);

        // The flag sets only at full heat and clears only at or below overheatReengage, so it does
        // not flicker around a single threshold.
        boolean hot = isOverheated();
        if (!hot && h >= 1F) hot = true;
        else if (hot && h <= (float) SkitterTuning.overheatReengage) hot = false;

        // Each value is written only when it changes, so an unchanged state sends no sync.
        if (h != getHeat()) entityData.set(DATA_HEAT, h);
        if (hot != isOverheated()) entityData.set(DATA_OVERHEATED, hot);
    }

    /** Whether the next level may be bought: tier unlocked, below max level, and the upgrade's own gate met. */
    public boolean upgradeGateOpen(SkitterUpgrade upgrade) {
        // target is the next level. gateMet receives it so per-upgrade requirements can depend on
        // the level being bought.
        int target = getUpgradeLevel(upgrade) + 1;
        return isTierUnlocked(upgrade.tier()) && target <= upgrade.maxLevel()
            && upgrade.gateMet(this, target);
    }

    /** Gate open and every cost item available across cargo and the player's inventory. */
    public boolean canBuyUpgrade(Player player, SkitterUpgrade upgrade) {
        if (!upgradeGateOpen(upgrade)) return false;
        int target = getUpgradeLevel(upgrade) + 1;
        // Every cost item is checked against the combined count; a single shortfall blocks the
        // purchase.
        for (net.minecraft.world.item.ItemStack c : upgrade.costFor(target))
            if (countUpgradeItem(player, c.getItem()) < c.getCount()) return false;
        return true;
    }

    /** Buys one level, paying the cost. Returns whether it went through. */
    public boolean buyUpgrade(Player player, SkitterUpgrade upgrade) {
        return buyUpgrade(player, upgrade, false);
    }

    /** {@code free} skips the cost, but only for players in creative mode. */
    public boolean buyUpgrade(Player player, SkitterUpgrade upgrade, boolean free) {
        // free is ignored unless the player is in creative. A creative-free purchase still
        // respects the gate but skips both the item check and the payment.
        boolean creativeFree = free && player.getAbilities().instabuild;
        if (creativeFree ? !upgradeGateOpen(upgrade) : !canBuyUpgrade(player, upgrade)) return false;
        int target = getUpgradeLevel(upgrade) + 1;
        if (!creativeFree) {
            // The affordability check passed above, so each consume call finds enough items and
            // removes them.
            for (net.minecraft.world.item.ItemStack c : upgrade.costFor(target))
                consumeUpgradeCost(player, c.getItem(), c.getCount());
        }
        setUpgradeLevel(upgrade, target);
        if (!level().isClientSide) {
            // Pitch rises three semitones per level.
            float pitch = (float) Math.pow(2.0, ((target - 1) * 3.0) / 12.0);
            level().playSound(null, getX(), getY(), getZ(), UPGRADE_SOUND, net.minecraft.sounds.SoundSource.NEUTRAL, 0.8F, pitch);
            // The second layer plays at 1.335 times the pitch, capped at 2.0.
            level().playSound(null, getX(), getY(), getZ(), UPGRADE_SOUND, net.minecraft.sounds.SoundSource.NEUTRAL, 0.35F, Math.min(2.0F, pitch * 1.335F));
        }
        // Refreshes only the state that the bought upgrade affects.
        if (upgrade == SkitterUpgrade.LAVA_STRIDER) refreshLavaPathfinding();
        if (upgrade == SkitterUpgrade.FLUID_TANK) refreshFluidCapacity();
        return true;
    }

    /** Count of the item across bulk cargo and the player's inventory, excluding the keep zone. */
    public int countUpgradeItem(Player player, net.minecraft.world.item.Item item) {
        // Counts every bulk slot, including those beyond the cargo unlock, and only the player's
        // main inventory list, not armour or the off hand.
        int have = 0;
        for (int i = LOCKED_SLOTS; i < INVENTORY_SIZE; i++) {
            var s = inventory.getStackInSlot(i);
            if (s.is(item)) have += s.getCount();
        }
        for (var s : player.getInventory().items) if (s.is(item)) have += s.getCount();
        return have;
    }

    /** End of the usable bulk slots: one row of BULK_ROW_WIDTH, plus one per cargo level, capped at INVENTORY_SIZE. */
    public int unlockedSlotCount() {
        // Cargo level 0 opens up to slot 16 (9 + 8), level 1 up to slot 24, level 2 up to slot 32;
        // the cap keeps higher levels within the 33 slots.
        return Math.min(LOCKED_SLOTS + (1 + getUpgradeLevel(SkitterUpgrade.CARGO_SIZE)) * BULK_ROW_WIDTH, INVENTORY_SIZE);
    }
    /** Open keep-zone slots: 3, plus 3 per cargo level, at most 9. */
    public int keepZoneUnlocked() { return Math.min(3 + 3 * getUpgradeLevel(SkitterUpgrade.CARGO_SIZE), LOCKED_SLOTS); }
    /** Whether {@code slot} is open right now. */
    public boolean isSlotUnlocked(int slot) {
        // At cargo level 0, slots 0 to 2 and 9 to 16 are open; level 1 opens 0 to 5 and 9 to 24.
        return slot < LOCKED_SLOTS ? slot < keepZoneUnlocked() : slot < unlockedSlotCount();
    }

    /** Fuel capacity: base plus one step per fuel-tank level. */
    public int maxFuel() {
        // Rounded to whole fuel units; setFuel clamps against this value every time it is called.
        return (int) Math.round(SkitterTuning.fuelTankBase
            + getUpgradeLevel(SkitterUpgrade.FUEL_TANK) * SkitterTuning.fuelTankStep);
    }

    /** Sets the MOVEMENT_SPEED base value from the engaged speed level and Overdrive. */
    private void applyUpgradeSpeed() {
        // Runs every server tick, so a changed speed setting or newly bought Overdrive takes
        // effect on the next tick.
        net.minecraft.world.entity.ai.attributes.AttributeInstance attr = getAttribute(Attributes.MOVEMENT_SPEED);
        if (attr == null) return;
        double target = SkitterTuning.nimbleBaseSpeed
            + effectiveNimbleLevel() * SkitterTuning.nimbleSpeedStep;
        // Overdrive adds a flat amount on top of the engaged speed level.
        if (getUpgradeLevel(SkitterUpgrade.OVERDRIVE) > 0) target += SkitterTuning.overdriveSpeed;
        // Only write on change.
        if (attr.getBaseValue() != target) attr.setBaseValue(target);
    }

    /** Boost power multiplier: the level-2 multiplier, times 1.2 with Overdrive. */
    private double boostPowerMult() {
        // With boostL2Mult = 1.5 and Overdrive, the multiplier is 1.8.
        double m = effectiveBoostLevel() >= 2 ? SkitterTuning.boostL2Mult : 1.0;
        if (getUpgradeLevel(SkitterUpgrade.OVERDRIVE) > 0) m *= 1.2;
        return m;
    }

    /** True when the engaged boost level is above 0. */
    public boolean hasBoostJump() { return effectiveBoostLevel() > 0; }

    /** Boost cooldown multiplier for the engaged boost level. */
    public double boostCooldownMult() { return effectiveBoostLevel() >= 2 ? SkitterTuning.boostL2CdMult : 1.0; }

    public boolean hasAdvFeet() { return getUpgradeLevel(SkitterUpgrade.ADV_FEET) > 0; }

    public boolean hasCrafting() { return getUpgradeLevel(SkitterUpgrade.CRAFTING) > 0; }

    /** Fluid tank capacity: 0 without the upgrade, 8000 mB at level 1, doubling per further level. */
    public int fluidCapacity() {
        int lvl = getUpgradeLevel(SkitterUpgrade.FLUID_TANK);
        // Level 1 gives 8000 mB, level 2 16000, level 3 32000.
        return lvl <= 0 ? 0 : 8000 << (lvl - 1);
    }

    public int fluidTankLevel() { return getUpgradeLevel(SkitterUpgrade.FLUID_TANK); }

    /** Synced stored fluid: id ("" = empty) and mB. */
    public String getStoredFluidId() { return entityData.get(DATA_FLUID_ID); }
    public int getStoredFluidAmount() { return entityData.get(DATA_FLUID_AMOUNT); }

    /**
     * Called after loading and after buying a fluid-tank level, so the tank matches the current
     * upgrade.
     */
    private void refreshFluidCapacity() { fluidTank.setCapacity(fluidCapacity()); }

    /** Pushes the tank contents to the synced fluid data. */
    private void syncFluidData() {
        // Call after any change to the tank so the display data follow it. An empty tank sends ""
        // and 0.
        var fs = fluidTank.getFluid();
        entityData.set(DATA_FLUID_ID,
            fs.isEmpty() ? "" : net.minecraft.core.registries.BuiltInRegistries.FLUID
                .getKey(fs.getFluid()).toString());
        entityData.set(DATA_FLUID_AMOUNT, fs.isEmpty() ? 0 : fs.getAmount());
    }

    /** Empties the cursor container into the tank, or fills it from the tank, one container at a
     *  time. Returns the new cursor stack, or null when nothing happened. */
    @org.jetbrains.annotations.Nullable
    public net.minecraft.world.item.ItemStack useFluidBucket(Player player,
            net.minecraft.world.item.ItemStack cursor) {
        // Returns null without a tank upgrade or with an empty cursor. The capacity is re-applied
        // first in case the level has changed.
        if (cursor.isEmpty() || fluidCapacity() <= 0) return null;
        fluidTank.setCapacity(fluidCapacity());
        // A stack of containers is handled one at a time; the result goes to the player's inventory.
        boolean single = cursor.getCount() == 1;
        // Works on a one-item copy, so the real cursor changes only after a transfer succeeds.
        var container = single ? cursor.copy() : cursor.copyWithCount(1);
        // Tries emptying the container into the tank first, then filling it from the tank, moving
        // up to 1000 mB either way.
        var result = net.neoforged.neoforge.fluids.FluidUtil.tryEmptyContainer(
            container, fluidTank, 1000, player, true);
        if (!result.isSuccess()) result = net.neoforged.neoforge.fluids.FluidUtil.tryFillContainer(
            container, fluidTank, 1000, player, true);
        if (!result.isSuccess()) return null;
        syncFluidData();
        var output = result.getResult();
        // A single container is replaced by its result. For a stack, one container is removed and
        // the result goes to the player's inventory, or is dropped if it does not fit.
        if (single) return output;
        cursor.shrink(1);
        if (!output.isEmpty() && !player.getInventory().add(output)) player.drop(output, false);
        return cursor;
    }

    /** Adv-Feet: ignore block slowdowns. */
    @Override
    protected float getBlockSpeedFactor() { return hasAdvFeet() ? 1.0F : super.getBlockSpeedFactor(); }

    /** Item magnet: pulls nearby item entities into the bulk cargo; what doesn't fit stays on the ground. */
    private void runMagnet() {
        // Does nothing without the magnet upgrade or with the magnet switched off.
        final int lvl = getUpgradeLevel(SkitterUpgrade.MAGNET);
        if (lvl <= 0 || !isMagnetEnabled()) return;
        // The radius is the base at level 1, plus one step for each further level.
        double radius = SkitterTuning.magnetRadiusBase + (lvl - 1) * SkitterTuning.magnetRadiusStep;
        // Limits insertion to the open bulk slots, so the keep zone and locked rows never receive
        // picked-up items.
        var bulk = new net.neoforged.neoforge.items.wrapper.RangedWrapper(
            inventory, LOCKED_SLOTS, unlockedSlotCount());
        for (var item : level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                getBoundingBox().inflate(radius),
                it -> it.isAlive() && !it.getItem().isEmpty() && !it.hasPickUpDelay())) {
            // Inserts a copy, so the ground item changes only by what actually went in.
            var rem = net.neoforged.neoforge.items.ItemHandlerHelper.insertItem(
                bulk, item.getItem().copy(), false);
            if (rem.getCount() != item.getItem().getCount()) {
                if (rem.isEmpty()) item.discard();
                else item.setItem(rem); // partial pickup keeps the remainder floating
            }
        }
    }

    // --------------------------------------------------------- owner tiers

    /** Tier 1 is always open; tiers 2/3 are bits 0/1 of DATA_TIER_UNLOCKS. */
    public boolean isTierUnlocked(int tier) {
        // Tier 1 and below are always open; tiers above 3 map to no bit and always read as locked.
        if (tier <= 1) return true;
        int bit = tier == 2 ? 0b01 : tier == 3 ? 0b10 : 0;
        return bit != 0 && (entityData.get(DATA_TIER_UNLOCKS) & bit) != 0;
    }

    /** Unlocks tier 2 or 3 by spending the catalyst item carried on the cursor. */
    public boolean unlockTier(Player player, int tier) { return unlockTier(player, tier, false); }

    /** {@code free} skips the catalyst, but only for players in creative mode. Tier 3 needs tier 2. */
    public boolean unlockTier(Player player, int tier, boolean free) {
        // Only tiers 2 and 3 can be unlocked, each once; tier 3 also needs tier 2.
        if ((tier != 2 && tier != 3) || isTierUnlocked(tier)) return false;
        if (tier == 3 && !isTierUnlocked(2)) return false;
        boolean creativeFree = free && player.getAbilities().instabuild;
        if (!creativeFree) {
            var key = tier == 2
                ? com.syneza.create_riftborne.index.RiftborneItems.RIFT_HEART.get()
                : com.syneza.create_riftborne.index.RiftborneItems.RIFT_ICHOR_CHUNK.get();
            // The catalyst must be on the menu cursor, not in a hand. Exactly one is spent and the
            // cursor is written back.
            var carried = player.containerMenu.getCarried();
            if (carried.isEmpty() || !carried.is(key)) return false;
            carried.shrink(1);
            player.containerMenu.setCarried(carried);
        }
        int bit = tier == 2 ? 0b01 : 0b10;
        // ORs the bit in, so unlocking one tier never clears the other.
        entityData.set(DATA_TIER_UNLOCKS, (byte) (entityData.get(DATA_TIER_UNLOCKS) | bit));
        return true;
    }

    /** Creative only: unlocks every tier and sets every upgrade to its max level. */
    public void creativeUnlockAll(Player player) {
        // Does nothing for players outside creative.
        if (!player.getAbilities().instabuild) return;
        entityData.set(DATA_TIER_UNLOCKS, (byte) 0b11);
        // Sets each upgrade to its own max level; the refresh calls afterwards apply lava pathing
        // and tank capacity.
        for (var upgrade : SkitterUpgrade.values()) setUpgradeLevel(upgrade, upgrade.maxLevel());
        refreshLavaPathfinding();
        refreshFluidCapacity();
        syncFluidData();
    }

    /** Removes {@code count} of the item, from bulk cargo first, then the player's inventory.
     *  Never touches the keep zone, and removes nothing unless the full count is available. */
    public void consumeUpgradeCost(Player player, net.minecraft.world.item.Item item, int count) {
        // Counts first and returns without removing anything when short, so a payment never takes
        // only part of the cost.
        int have = 0;
        for (int i = LOCKED_SLOTS; i < INVENTORY_SIZE; i++) {
            var s = inventory.getStackInSlot(i);
            if (s.is(item)) have += s.getCount();
        }
        for (var stack : player.getInventory().items) if (stack.is(item)) have += stack.getCount();
        if (have < count) return;
        int remaining = count;
        // Cargo is drained slot by slot in order first, then the player's main inventory.
        for (int i = LOCKED_SLOTS; i < INVENTORY_SIZE && remaining > 0; i++) {
            var s = inventory.getStackInSlot(i);
            if (s.is(item)) {
                int take = Math.min(remaining, s.getCount());
                s.shrink(take);
                remaining -= take;
                // The shrunk stack is set back so the handler registers the change.
                inventory.setStackInSlot(i, s);
            }
        }
        for (int i = 0; i < player.getInventory().items.size() && remaining > 0; i++) {
            var stack = player.getInventory().items.get(i);
            if (stack.is(item)) {
                int take = Math.min(remaining, stack.getCount());
                stack.shrink(take);
                remaining -= take;
            }
        }
    }

    // -------------------------------------------------------------- vitals

    public int getFuel() {
        return entityData.get(DATA_FUEL);
    }

    /** Burn value of what's in the fuel slot (0 = empty). */
    public int getPendingFuel() {
        return entityData.get(DATA_PENDING_FUEL);
    }

    public void setFuel(int fuel) {
        // Clamps into 0..maxFuel(); with a maximum of 8000, setting 9000 stores 8000 and setting
        // -5 stores 0.
        entityData.set(DATA_FUEL, Math.max(0, Math.min(maxFuel(), fuel)));
    }

    /** Engine is on while there is fuel. */
    public boolean isEngineRunning() {
        // Running depends only on fuel, so an overheated Skitter still counts as running; overheat
        // only blocks sprinting.
        return getFuel() > 0;
    }

    // ------------------------------------------------------------ sleep ramp

    /** Sleep ramp 0..1. */
    public double getSleep() {
        return sleep;
    }

    public double getSleep(float partialTick) {
        // Blends the previous and current tick values for smooth rendering between ticks.
        return Mth.lerp(partialTick, sleepO, sleep);
    }

    /** Landing squash amount for the renderer. */
    public float getLandingSquash() { return landingSquash; }

    /** Raises the landing squash to at least the tuned strength. */
    public void triggerLandingSquash() { landingSquash = Math.max(landingSquash, (float) SkitterTuning.landSquash); }

    /** Display-deploy ramp 0..1 for the renderer - see displayDeploy. */
    public float getDisplayDeploy(float partialTick) {
        return (float) Mth.lerp(partialTick, displayDeployO, displayDeploy);
    }

    /** Swim pose ramp 0..1. */
    public double getSwim(float partialTick) { return Mth.lerp(partialTick, swimO, swim); }

    /** Dock pose ramp 0..1. */
    public double getDockPose(float partialTick) { return Mth.lerp(partialTick, dockPoseO, dockPose); }

    /** Tilt (degrees) of the full dock pose: none on an upward connector, flipped on a downward one. */
    public double getDockTilt() {
        // A side-facing connector uses the tuned tilt as it is.
        return switch (dockFace) {
            case UP -> 0.0;
            // copySign keeps the sign of dockTilt, so a downward connector flips 180 degrees in
            // the same direction the side tilt leans.
            case DOWN -> Math.copySign(180.0, SkitterTuning.dockTilt);
            default -> SkitterTuning.dockTilt;
        };
    }

    /** Leg retract ramp 0..1 for the renderer. */
    public double getFoldRetract(float partialTick) {
        return Mth.lerp(partialTick, foldRetractO, foldRetract);
    }

    /** Blocks the body sinks into a fluid at the current swim pose. */
    public double swimDropBlocks() {
        // Never negative: if waterDepth is at or below RIDE_DEPTH, the drop is 0.
        return swim * Math.max(0, SkitterTuning.waterDepth - RIDE_DEPTH);
    }

    public double swimDropBlocks(float partialTick) {
        return getSwim(partialTick) * Math.max(0, SkitterTuning.waterDepth - RIDE_DEPTH);
    }

    /** Blocks the body sinks at the current sleep pose. */
    public double sleepDropBlocks() {
        // Uses the current tick's sleep value, not an interpolated one, matching the hit boxes
        // built on the server and client ticks.
        return sleep * SkitterTuning.sleepDrop / 16.0; // /16 = pixels to blocks
    }

    // --------------------------------------------------------------- fold

    /** Can move while the engine runs and it isn't folding. */
    public boolean canMove() {
        // Both riding and the boost jump depend on this.
        return isEngineRunning() && !isFolding();
    }

    public boolean isFolding() {
        return entityData.get(DATA_FOLD) > 0;
    }

    public float foldProgress() {
        // The counter grows from 1 to the duration, so progress runs from just above 0 up to 1.
        return Mth.clamp((float) entityData.get(DATA_FOLD) / foldDurationTicks(), 0, 1);
    }

    private static int foldDurationTicks() {
        // At least 1 tick, so foldProgress never divides by zero; 1.5 s gives 30 ticks.
        return Math.max(1, (int) (SkitterTuning.foldSeconds * 20));
    }

    // Server: starts the wrench-hold fold that packs this Skitter into an item.
    private void startFolding(Player player) {
        // Ignored while already folding or while carrying a passenger. A docked Skitter only sends
        // the player a message.
        if (isFolding() || isVehicle()) return;
        // Not foldable while docked.
        if (isDocked()) { player.displayClientMessage(Component.translatable(
            "message.create_riftborne.skitter.fold_docked"), true); return; }
        foldingPlayer = player.getUUID();
        lastFoldBeat = tickCount;
        // Starts at 1, because 0 means not folding.
        entityData.set(DATA_FOLD, 1);
    }

    /** Server: the folding player's heartbeat keeps the fold going. */
    public void onFoldHeartbeat(Player player) {
        // Only heartbeats from the player who started the fold refresh the grace timer.
        if (isFolding() && player.getUUID().equals(foldingPlayer)) lastFoldBeat = tickCount;
    }

    /** Server: the folding player released the hold - cancel. */
    public void onFoldRelease(Player player) {
        // Releases by any other player are ignored.
        if (isFolding() && player.getUUID().equals(foldingPlayer)) cancelFolding();
    }

    private void cancelFolding() {
        if (!isFolding()) return;
        // Looks up the player before clearing foldingPlayer, so the cancel message can still reach
        // them.
        var player = foldingPlayer == null ? null : level().getPlayerByUUID(foldingPlayer);
        entityData.set(DATA_FOLD, 0);
        foldingPlayer = null;
        if (player != null) player.displayClientMessage(Component.translatable(
            "message.create_riftborne.skitter.fold_canceled"), true);
    }

    // Server: the fold continues only while the folding player stays in range holding a wrench and
    // keeps sending heartbeats; it packs once the full fold duration has run.
    private void tickFold() {
        if (!isFolding()) return;
        var player = foldingPlayer == null ? null : level().getPlayerByUUID(foldingPlayer);
        // The fold survives a tick only if the player is present, alive, not a spectator, holding
        // a wrench in either hand, within range, and sent a heartbeat recently.
        boolean holding = player != null && player.isAlive() && !player.isSpectator()
            && (com.simibubi.create.AllItems.WRENCH.isIn(player.getMainHandItem())
                || com.simibubi.create.AllItems.WRENCH.isIn(player.getOffhandItem()))
            && distanceToSqr(player) <= FOLD_RANGE_SQR
            && tickCount - lastFoldBeat <= FOLD_GRACE;
        if (!holding) { cancelFolding(); return; }
        // With a 30-tick duration the counter climbs to 29; the next successful tick reaches 30
        // and packs the Skitter. packIntoItem discards the entity, which tick then detects with
        // isRemoved.
        int t = entityData.get(DATA_FOLD) + 1;
        if (t >= foldDurationTicks()) { packIntoItem(player); return; }
        entityData.set(DATA_FOLD, t);
    }

    // -------------------------------------------------------------- exhaust

    /** Engine glow level: off while the engine is dead or docked. */
    public float engineGlow(float partialTick) { return isEngineRunning() && !isDocked() ? (float) SkitterTuning.engineGlow : 0; }

    // ----------------------------------------------------------- interaction

    /** Handles right-clicks on a body part: wrench (stay/follow, shift = fold), shift (menu),
     *  dyes and sand paper per region, fuel into the engine, items into the hatch, and mounting. */
    public InteractionResult interactPart(SkitterBodyPart part, Player player, InteractionHand hand) {
        // Every click during a fold is consumed, so nothing else happens.
        if (isFolding()) return InteractionResult.CONSUME;
        ItemStack held = player.getItemInHand(hand);
        // A held stick or arrow passes the click on unhandled, leaving it to other handlers.
        if (StickLook.holdingStick(player) || StickLook.holdingArrow(player)) return InteractionResult.PASS;
        boolean client = level().isClientSide;

        if (AllItems.WRENCH.isIn(held)) {
            if (!client) {
                serverBond(player);
                // Only the owner can toggle or fold. serverBond runs first, so the first wrench
                // click on an unowned Skitter binds that player and then acts.
                if (isOwnedBy(player)) {
                    if (player.isShiftKeyDown()) {
                        startFolding(player);
                    } else {
                        boolean nowStaying = !isStaying();
                        setStaying(nowStaying);
                        player.displayClientMessage(Component.translatable(nowStaying
                            ? "message.create_riftborne.skitter.stay"
                            : "message.create_riftborne.skitter.follow"), true);
                    }
                }
            }
            // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
            return InteractionResult.sidedSuccess(client);
        }

        // Sneaking with any item other than a wrench opens the menu; the wrench case is handled
        // above.
        if (player.isShiftKeyDown()) {
            if (!client && player instanceof ServerPlayer serverPlayer) {
                serverBond(player);
                openStorageMenu(serverPlayer);
            }
            return InteractionResult.sidedSuccess(client);
        }

        // The region comes from the player's view ray, so the same click can paint, feed, deposit
        // or mount depending on where the player looks.
        Region region = pickRegion(player);
        boolean sandPaper = AllItems.SAND_PAPER.isIn(held) || AllItems.RED_SAND_PAPER.isIn(held);
        // No painting while docked.
        if (isDocked() && (held.getItem() instanceof DyeItem || sandPaper)) return InteractionResult.PASS;

        // On the cog a dye paints it, sand paper strips it, and any other item, including an empty
        // hand, mounts.
        if (region == Region.COG) {
            if (held.getItem() instanceof DyeItem dyeItem) {
                DyeColor color = dyeItem.getDyeColor();
                if (getGearColor() == color) return InteractionResult.PASS;
                if (!client) {
                    setGearColor(color);
                    serverBond(player);
                    if (!player.getAbilities().instabuild) held.shrink(1);
                }
                return InteractionResult.sidedSuccess(client);
            }
            // Mounting is refused while the engine is out of fuel or folding.
            if (!sandPaper) {
                if (!canMove()) return InteractionResult.PASS;
                if (!client) player.startRiding(this);
                return InteractionResult.sidedSuccess(client);
            }
            if (getGearColor() == null) return InteractionResult.PASS;
            if (!client) {
                setGearColor(null);
                if (!player.getAbilities().instabuild) {
                    held.hurtAndBreak(1, player,
                        hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
                }
            }
            return InteractionResult.sidedSuccess(client);
        }

        // Feeding works with any fuel item on the engine region, before the paint checks; dyes are
        // not fuel, so the two cases never overlap.
        if (region == Region.ENGINE && isSkitterFuel(held)) {
            if (!client) {
                // Burn what fits in the tank, stash the rest in the fuel slot.
                int unit = skitterFuelValue(held);
                int available = held.getCount();
                int burnedCount = 0;
                while (unit > 0 && burnedCount < available && getFuel() + unit <= maxFuel()) {
                    setFuel(getFuel() + unit);
                    burnedCount++;
                }
                int stashedCount = 0;
                while (burnedCount + stashedCount < available) {
                    ItemStack rem = ItemHandlerHelper.insertItem(fuelSlot, held.copyWithCount(1), false);
                    if (!rem.isEmpty()) break;
                    stashedCount++;
                }
                int consumed = burnedCount + stashedCount;
                // If nothing fit anywhere, the click passes without bonding or sound.
                if (consumed == 0) return InteractionResult.PASS;
                serverBond(player);
                level().playSound(null, getX(), getY(), getZ(), FEED_BURN_SOUND, SoundSource.NEUTRAL, 0.8F, 1.0F);
                if (!player.getAbilities().instabuild) {
                    // Remainders, such as the empty bucket from a lava bucket, are given back only
                    // for burned items; stashed items keep theirs until the slot burns them in
                    // tick.
                    ItemStack remainder = held.getCraftingRemainingItem();
                    held.shrink(consumed);
                    for (int i = 0; i < burnedCount && !remainder.isEmpty(); i++) {
                        ItemHandlerHelper.giveItemToPlayer(player, remainder.copy());
                    }
                }
            } else {
                // The client cannot know how much was taken, so it just snaps the hatch shut.
                fedSnap = 3;
            }
            return InteractionResult.sidedSuccess(client);
        }

        // Only the engine and shaft regions take head and shaft paint.
        boolean paintable = region == Region.ENGINE || region == Region.SHAFT;
        if (paintable && held.getItem() instanceof DyeItem dyeItem) {
            boolean shaft = region == Region.SHAFT;
            DyeColor color = dyeItem.getDyeColor();
            // Painting the colour it already has passes without spending dye.
            if ((shaft ? getShaftColor() : getHeadColor()) == color) return InteractionResult.PASS;
            if (!client) {
                if (shaft) setShaftColor(color);
                else setHeadColor(color);
                serverBond(player);
                if (!player.getAbilities().instabuild) held.shrink(1);
            }
            return InteractionResult.sidedSuccess(client);
        }

        if (paintable && sandPaper) {
            boolean shaft = region == Region.SHAFT;
            if ((shaft ? getShaftColor() : getHeadColor()) == null) return InteractionResult.PASS;
            if (!client) {
                if (shaft) setShaftColor(null);
                else setHeadColor(null);
                if (!player.getAbilities().instabuild) {
                    held.hurtAndBreak(1, player,
                        hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
                }
            }
            return InteractionResult.sidedSuccess(client);
        }

        // A deposit needs a non-empty hand on the hatch region and goes only into open bulk slots.
        if (region == Region.HATCH && !held.isEmpty()) {
            if (!client) {
                RangedWrapper bulk = new RangedWrapper(inventory, LOCKED_SLOTS, unlockedSlotCount());
                ItemStack remainder = ItemHandlerHelper.insertItem(bulk, held.copy(), false);
                // If nothing was accepted, the click passes and the hand is left untouched.
                if (remainder.getCount() == held.getCount()) return InteractionResult.PASS;
                player.setItemInHand(hand, remainder);
                player.displayClientMessage(Component.translatable("create.item_hatch.deposit_item"), true);
                playHatchDeposit();
                // Tracking clients are told to open the hatch animation.
                PacketDistributor.sendToPlayersTrackingEntity(this, new SkitterHatchOpenPayload(getId()));
            }
            return InteractionResult.sidedSuccess(client);
        }

        // An empty hand on any other region mounts when the Skitter can move.
        if (held.isEmpty()) {
            if (!canMove()) return InteractionResult.PASS;
            if (!client) player.startRiding(this);
            return InteractionResult.sidedSuccess(client);
        }
        return InteractionResult.PASS;
    }

    private void playHatchDeposit() {
        double vol = SkitterTuning.hatchDepositVolume;
        // A volume of zero or less silences both layers.
        if (vol <= 0.0) return;
        float pitch = (float) SkitterTuning.hatchDepositPitch;
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.BARREL_OPEN, SoundSource.NEUTRAL,
            (float) (0.25 * vol), 1.4F * pitch);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.NETHERITE_BLOCK_PLACE, SoundSource.NEUTRAL,
            (float) (0.75 * vol), 1.15F * pitch);
    }

    public void openItemHatch() {
        // At least 1 tick; counted down in the client branch of tick.
        itemHatchOpenTicks = Math.max(1, (int) SkitterTuning.hatchOpenTicks);
    }

    /**
     * Clickable body areas. NONE is returned when the view ray misses all four.
     */
    public enum Region {
        ENGINE,
        HATCH,
        SHAFT,
        COG,
        NONE
    }

    /** The body region the player's view ray hits first; ties favour cog, then shaft, then hatch. */
    public Region pickRegion(Player player) {
        double[] d = regionDistances(player);
        double dEngine = d[0];
        double dHatch = d[1];
        double dShaft = d[2];
        double dCog = d[3];
        if (dEngine == Double.MAX_VALUE && dHatch == Double.MAX_VALUE && dShaft == Double.MAX_VALUE
                && dCog == Double.MAX_VALUE) {
            return Region.NONE;
        }
        // The cog wins ties with any region, then the shaft, then the hatch; equal hatch and
        // engine distances give HATCH.
        if (dCog <= dEngine && dCog <= dHatch && dCog <= dShaft) return Region.COG;
        if (dShaft <= dEngine && dShaft <= dHatch) return Region.SHAFT;
        return dHatch <= dEngine ? Region.HATCH : Region.ENGINE;
    }

    /** Squared distance from the player's eye to the nearest region hit (MAX_VALUE if none). */
    public double bodyRegionHitDistSqr(Player player) {
        double[] d = regionDistances(player);
        // The nearest hit over all four regions, or MAX_VALUE when all miss.
        return Math.min(Math.min(d[0], d[1]), Math.min(d[2], d[3]));
    }

    /** Squared hit distances along a 6-block view ray for engine, hatch, shaft and cog, in the body frame. */
    private double[] regionDistances(Player player) {
        // Works in the body frame. A point 6 blocks along the view is untilted along with the eye
        // when docked, both are rotated by body yaw, and each region box is clipped against the
        // segment between them.
        double yaw = Math.toRadians(yBodyRot);
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        Vec3 eye = player.getEyePosition();
        Vec3 far = eye.add(player.getViewVector(1.0F).scale(6.0));
        if (isDocked()) {
            // Applies the inverse of the dock tilt, so the untilted region boxes can be tested
            // while the model is tilted.
            eye = dockUntiltWorld(eye);
            far = dockUntiltWorld(far);
        }
        Vec3 from = toLocalFrame(eye, cos, sin);
        Vec3 to = toLocalFrame(far, cos, sin);
        double hz = SkitterTuning.hatchTriggerFwd();
        double side = SkitterTuning.hatchTriggerSide();
        // The region boxes sink with the sleep and swim poses so they stay on the rendered model.
        double drop = sleepDropBlocks() + swimDropBlocks();
        double dEngine = clipDistSqr(localBox(SkitterTuning.engHitX, SkitterTuning.engHitY - drop,
            SkitterTuning.engHitZ, SkitterTuning.engHitSize), from, to);
        // The two hatches are mirrored by negating the side offset, yaw and roll; the nearer hit
        // counts.
        double dHatch = Math.min(
            clipOrientedBox(side, SkitterTuning.hatchHitY - drop, hz, SkitterTuning.hatchHitW,
                SkitterTuning.hatchHitH, SkitterTuning.hatchHitD, SkitterTuning.hatchHitYaw,
                SkitterTuning.hatchHitPitch, SkitterTuning.hatchHitRoll, from, to),
            clipOrientedBox(-side, SkitterTuning.hatchHitY - drop, hz, SkitterTuning.hatchHitW,
                SkitterTuning.hatchHitH, SkitterTuning.hatchHitD, -SkitterTuning.hatchHitYaw,
                SkitterTuning.hatchHitPitch, -SkitterTuning.hatchHitRoll, from, to));
        double dShaft = clipDistSqr(localBox(SkitterTuning.shaftHitX, SkitterTuning.shaftHitY - drop,
            SkitterTuning.shaftHitZ, SkitterTuning.shaftHitSize), from, to);
        double dCog = clipOrientedBox(SkitterTuning.cogHitX, SkitterTuning.cogHitY - drop, SkitterTuning.cogHitZ,
            SkitterTuning.cogHitW, SkitterTuning.cogHitH, SkitterTuning.cogHitD, 0.0, 0.0, 0.0, from, to);
        return new double[]{dEngine, dHatch, dShaft, dCog};
    }

    /** Cube of the given size standing on (cx, cy, cz). */
    private static AABB localBox(double cx, double cy, double cz, double size) {
        // Size 0.8 at (0, 1, 0.5) spans x -0.4 to 0.4, y 1 to 1.8, and z 0.1 to 0.9.
        double h = size / 2.0;
        return new AABB(cx - h, cy, cz - h, cx + h, cy + size, cz + h);
    }

    private Vec3 toLocalFrame(Vec3 world, double cos, double sin) {
        double dx = world.x - getX();
        double dy = world.y - getY();
        double dz = world.z - getZ();
        // Translates to the body origin and rotates by yaw so local +Z is the body's forward
        // direction (-sin, cos); y is unchanged.
        return new Vec3(dx * cos + dz * sin, dy, -dx * sin + dz * cos);
    }

    private static double clipDistSqr(AABB box, Vec3 from, Vec3 to) {
        Optional<Vec3> hit = box.clip(from, to);
        // Gives the squared distance to the entry point, or MAX_VALUE on a miss so min comparisons
        // ignore it.
        return hit.map(v -> v.distanceToSqr(from)).orElse(Double.MAX_VALUE);
    }

    /** Ray hit against a rotated box standing on (cx, cy, cz), as a squared distance from {@code from}. */
    private static double clipOrientedBox(double cx, double cy, double cz, double sx, double sy, double sz,
            double yawDeg, double pitchDeg, double rollDeg, Vec3 from, Vec3 to) {
        double hx = sx / 2.0;
        double hy = sy / 2.0;
        double hz = sz / 2.0;
        // The box stands on cy, so its centre sits half a height above it.
        Vec3 center = new Vec3(cx, cy + hy, cz);
        double yaw = Math.toRadians(yawDeg);
        double pitch = Math.toRadians(pitchDeg);
        double roll = Math.toRadians(rollDeg);
        // The ray ends are moved into the box's frame by the inverse rotation and clipped against
        // an axis-aligned box at the origin. Rotation keeps distances, so the result equals the
        // world distance.
        Vec3 fb = unrotate(from.subtract(center), yaw, pitch, roll);
        Vec3 tb = unrotate(to.subtract(center), yaw, pitch, roll);
        return clipDistSqr(new AABB(-hx, -hy, -hz, hx, hy, hz), fb, tb);
    }

    private static Vec3 unrotate(Vec3 d, double yawRad, double pitchRad, double rollRad) {
        double cY = Math.cos(yawRad);
        double sY = Math.sin(yawRad);
        double cP = Math.cos(pitchRad);
        double sP = Math.sin(pitchRad);
        double cR = Math.cos(rollRad);
        double sR = Math.sin(rollRad);
        // Undoes yaw about Y first, then pitch about X using the new z, then roll about Z; each
        // step only mixes two axes.
        double x1 = d.x * cY - d.z * sY;
        double z1 = d.x * sY + d.z * cY;
        double y2 = d.y * cP + z1 * sP;
        double z2 = -d.y * sP + z1 * cP;
        double xB = x1 * cR + y2 * sR;
        double yB = -x1 * sR + y2 * cR;
        return new Vec3(xB, yB, z2);
    }

    // ------------------------------------------------------------------ tick

    @Override
    public void tick() {
        // The base tick runs first, so movement for this tick is already applied when the ramps
        // and flags below are computed.
        super.tick();
        if (clientDockPending > 0) {
            clientDockPending--;
            // Ends the control lockout early once the synced dock flag arrives.
            if (isDocked()) clientDockPending = 0;
        }
        if (!level().isClientSide) {
            if (!pendingDrops.isEmpty()) {
                for (ItemStack s : pendingDrops) {
                    while (!s.isEmpty()) spawnAtLocation(s.split(s.getMaxStackSize()));
                }
                pendingDrops.clear();
            }
            // A position is recorded only on the ground and more than 2 blocks above the minimum
            // build height, so a spot at the very bottom is never stored.
            if (onGround() && getY() > level().getMinBuildHeight() + 2) lastSafePos = position();
            tickFold();
            // The fold may have packed and discarded this entity; the rest of the tick is skipped
            // then.
            if (isRemoved()) return;
        }

        sleepO = sleep;
        // Sleeps whenever it cannot move: out of fuel or folding.
        double sleepTarget = canMove() ? 0.0 : 1.0;
        // On the first ticks each ramp jumps straight to its target, so a freshly spawned or
        // loaded Skitter does not visibly settle.
        if (tickCount <= 1) {
            sleepO = sleepTarget;
            sleep = sleepTarget;
        } else {
            // Waking, where the target is below the current value, runs at SLEEP_RATE × wakeSpeed.
            // A wakeSpeed of 2 wakes in about 9 ticks, against about 17 ticks to fall asleep.
            double rate = sleepTarget < sleep ? SLEEP_RATE * SkitterTuning.wakeSpeed : SLEEP_RATE;
            sleep += Mth.clamp(sleepTarget - sleep, -rate, rate);
        }

        swimO = swim;
        // Being docked also counts as the swim pose.
        double swimTarget = !isOnRideableFluid() && !isDocked() ? 0.0 : 1.0;
        if (tickCount <= 1) {
            swimO = swimTarget;
            swim = swimTarget;
        } else {
            // At 0.12 per tick the swim pose takes about 9 ticks from end to end.
            swim += Mth.clamp(swimTarget - swim, -SWIM_RATE, SWIM_RATE);
        }

        BlockPos dockAt = getDockTarget();
        if (isDocked() && dockAt != null) {
            BlockState dockState = level().getBlockState(dockAt);
            // Follows the connector's current FACING each tick; blocks without that property leave
            // the last face in place.
            if (dockState.hasProperty(BlockStateProperties.FACING)) {
                dockFace = dockState.getValue(BlockStateProperties.FACING);
            }
        }
        dockPoseO = dockPose;
        double dockTarget = isDocked() ? 1.0 : 0.0;
        // The rate has a floor of 0.01, so a tuning of zero or less still moves the pose.
        double dockRate = Math.max(0.01, SkitterTuning.dockPoseRate);
        if (tickCount <= 1) {
            dockPoseO = dockTarget;
            dockPose = dockTarget;
        } else {
            dockPose += Mth.clamp(dockTarget - dockPose, -dockRate, dockRate);
        }

        displayDeployO = displayDeploy;
        // Deploys only while the first passenger is a player.
        double deployTarget = getFirstPassenger() instanceof Player ? 1.0 : 0.0;
        double deployRate = Math.max(0.01, SkitterTuning.displayDeployRate);
        if (tickCount <= 1) {
            displayDeployO = deployTarget;
            displayDeploy = deployTarget;
        } else {
            displayDeploy += Mth.clamp(deployTarget - displayDeploy, -deployRate, deployRate);
        }

        if (level().isClientSide) {
            // Landing detection: a real fall, not a step.
            boolean ground = onGround();
            // Client only: landing is detected locally to trigger the squash and effect.
            if (!ground) {
                airborneTicks = Math.min(airborneTicks + 1, 1000);
                double vy = getDeltaMovement().y;
                if (vy < 0.0) fallAccum += (float) -vy;
            } else {
                // A landing effect needs at least two airborne ticks and enough accumulated fall,
                // so step-ups and small hops do not trigger it. None fires while folding or on
                // fluid.
                if (!wasOnGround && airborneTicks >= 2 && fallAccum >= (float) SkitterTuning.landMinFall
                        && !isFolding() && !isOnRideableFluid()) {
                    SkitterLandEffect.onLand(this);
                }
                airborneTicks = 0;
                fallAccum = 0.0F;
            }
            wasOnGround = ground;
            if (landingSquash > 0.0F) {
                landingSquash = Math.max(0.0F, landingSquash - (float) SkitterTuning.landSquashRate);
            }
            if (sleepJointCooldown > 0) sleepJointCooldown--;
            double sleepMove = Math.abs(sleep - sleepO);
            // Plays only while the sleep pose is actually changing, throttled to one sound per
            // sleepJointInterval ticks. The flag passed is true while waking, when sleep is
            // decreasing.
            if (sleepMove > 0.002 && SkitterTuning.sleepJointVolume > 0.0 && sleepJointCooldown <= 0) {
                SkitterSleepSound.play(this, sleep < sleepO);
                sleepJointCooldown = Math.max(1, (int) SkitterTuning.sleepJointInterval);
            }
            if (swimStrokeCooldown > 0) swimStrokeCooldown--;
            // Strokes play only in the swim pose, when moving faster than swimStrokeMinSpeed,
            // throttled by swimStrokeInterval.
            if (swim > 0.5 && SkitterTuning.swimStrokeVolume > 0.0 && swimStrokeCooldown <= 0) {
                double minSpeed = SkitterTuning.swimStrokeMinSpeed;
                if (getDeltaMovement().horizontalDistanceSqr() > minSpeed * minSpeed) {
                    SkitterSwimSound.play(this);
                    swimStrokeCooldown = Math.max(1, (int) SkitterTuning.swimStrokeInterval);
                }
            }
            if (itemHatchOpenTicks > 0) itemHatchOpenTicks--;
        }

        foldRetractO = foldRetract;
        double foldStart = Mth.clamp(SkitterTuning.foldRetractStart, 0.0, 0.95);
        if (isFolding()) {
            // Retraction starts at foldStart of the fold's progress and reaches 1 at the end. With
            // foldStart 0.6 and progress 0.8, it is (0.8 - 0.6) / 0.4 = 0.5. The clamp to 0.95
            // keeps the divisor at 0.05 or more.
            foldRetract = Mth.clamp((foldProgress() - foldStart) / (1.0 - foldStart), 0.0, 1.0);
        } else if (foldRetract > 0.0) {
            // After a cancel, the legs extend back at foldExtendSpeed per tick, with a floor of
            // 0.01.
            foldRetract = Math.max(0.0, foldRetract - Math.max(0.01, SkitterTuning.foldExtendSpeed));
        }

        if (isDocked()) {
            tickDock();
        } else {
            // noPhysics is forced off whenever undocked, which also covers clients, where undock
            // does nothing.
            noPhysics = false;
            floatOnFluid();
        }
        // Runs after the dock and float steps, so the hit boxes use this tick's final position and
        // pose.
        positionBodyPart();

        if (!level().isClientSide) {
            boolean sprinting = isRiderSprinting();
            // Sprinting is driven from the server only, so the rider's own sprint state does not
            // decide it.
            if (isSprinting() != sprinting) setSprinting(sprinting);
            // Heat holds while airborne; it builds or cools only on the ground, a fluid surface or
            // the dock.
            boolean airborne = !onGround() && !isDocked();
            // Heat holds while airborne.
            if (!airborne) updateOverheat(sprinting);
            // No fuel drain while docked. Sprinting on the ground costs sprintFuelMult per tick,
            // otherwise the walking or idle rate applies; tuned values are cut to whole units.
            if (!isDocked() && getFuel() > 0) {
                int burn;
                if (sprinting && !airborne) {
                    burn = Math.max(0, (int) SkitterTuning.sprintFuelMult);
                } else {
                    double dx = getX() - xOld;
                    double dz = getZ() - zOld;
                    boolean moving = dx * dx + dz * dz > 1e-06;
                    burn = Math.max(0, (int) (moving ? SkitterTuning.walkFuelDrain : SkitterTuning.idleFuelDrain));
                }
                if (burn > 0) setFuel(Math.max(0, getFuel() - burn));
            }
            // Burn one item from the fuel slot when the tank has room for it.
            ItemStack fuelStack = fuelSlot.getStackInSlot(0);
            // Burns at most one item per tick, and only when its full value fits. A container
            // remainder replaces the stack only once the last item has burned.
            if (!fuelStack.isEmpty()) {
                int add = skitterFuelValue(fuelStack);
                if (add > 0 && getFuel() + add <= maxFuel()) {
                    setFuel(getFuel() + add);
                    ItemStack remainder = fuelStack.getCraftingRemainingItem();
                    fuelStack.shrink(1);
                    if (fuelStack.isEmpty() && !remainder.isEmpty()) fuelSlot.setStackInSlot(0, remainder);
                }
            }
            // Published for the menu and visuals; 0 when the slot is empty.
            entityData.set(DATA_PENDING_FUEL, skitterFuelValue(fuelSlot.getStackInSlot(0)));
            int cd = boostCooldownTicks();
            if (cd > 0) setBoostCooldownTicks(cd - 1);
            // The charge resets when nobody controls the Skitter, so the gauge does not stay full
            // after dismounting.
            if (getControllingPassenger() == null && entityData.get(DATA_BOOST_CHARGE) != 0) {
                entityData.set(DATA_BOOST_CHARGE, 0);
            }
            // Each flag is written only when it changes, so steady states send no sync traffic.
            int intake = computeFuelIntake();
            if (entityData.get(DATA_FUEL_INTAKE) != intake) entityData.set(DATA_FUEL_INTAKE, intake);
            boolean empty = computeInventoryEmpty();
            if (entityData.get(DATA_INV_EMPTY) != empty) entityData.set(DATA_INV_EMPTY, empty);
            boolean full = computeInventoryFull();
            if (entityData.get(DATA_INV_FULL) != full) entityData.set(DATA_INV_FULL, full);
            applyUpgradeSpeed();
            // The magnet pauses while docked.
            if (!isDocked()) runMagnet();
        } else {
            tickEngineVisuals();
            // Exhaust, flame and vent particles stop while docked; fold particles still play.
            if (!isDocked()) {
                emitExhaustSmoke();
                emitMouthFlame();
                emitVentSmoke();
            }
            emitFoldParticles();
        }
    }

    private boolean canRideLava() {
        return getUpgradeLevel(SkitterUpgrade.LAVA_STRIDER) > 0;
    }

    /**
     * Sets the lava malus to 0 when the upgrade is owned; otherwise the malus is left unchanged.
     */
    private void refreshLavaPathfinding() {
        if (canRideLava()) setPathfindingMalus(PathType.LAVA, 0.0F);
    }

    /** In or just above water, or lava with the lava upgrade. */
    public boolean isOnRideableFluid() {
        // Checks the body's own block and the block below, so it stays true while floating just
        // above the surface.
        if (isInWater() || level().getFluidState(blockPosition()).is(FluidTags.WATER)
                || level().getFluidState(blockPosition().below()).is(FluidTags.WATER)) {
            return true;
        }
        return canRideLava() && (isInLava() || level().getFluidState(blockPosition()).is(FluidTags.LAVA)
            || level().getFluidState(blockPosition().below()).is(FluidTags.LAVA));
    }

    public boolean canStandOnFluid(FluidState fluidState) {
        // && binds tighter than ||, so water always counts and lava counts only with the lava
        // upgrade.
        return fluidState.is(FluidTags.WATER) || canRideLava() && fluidState.is(FluidTags.LAVA);
    }

    /** Floats toward just below the fluid surface and counts as on ground. */
    private void floatOnFluid() {
        boolean inWater = isInWater();
        boolean inLava = canRideLava() && isInLava();
        // Lava is handled only with the lava upgrade; without it the Skitter behaves as in any
        // other fluid.
        if (!inWater && !inLava) return;
        TagKey<Fluid> fluid = inWater ? FluidTags.WATER : FluidTags.LAVA;
        BlockPos top = blockPosition();
        // Climbs at most 16 blocks through connected fluid to find the top block; deeper columns
        // use the block 16 up.
        for (int i = 0; i < 16 && level().getFluidState(top.above()).is(fluid); i++) top = top.above();
        // The surface is the top block's y plus that block's fluid height.
        double surface = top.getY() + level().getFluidState(top).getHeight(level(), top);
        double target = surface - RIDE_DEPTH;
        // Vertical speed is 35% of the gap to the target, limited to 0.06 down and WATER_RISE_CAP
        // up. One block under the target gives 0.35, cut to 0.15.
        double vy = Mth.clamp((target - getY()) * 0.35, -0.06, WATER_RISE_CAP);
        Vec3 dm = getDeltaMovement();
        setDeltaMovement(dm.x, vy, dm.z);
        // Reporting ground lets ground-dependent logic, such as recording lastSafePos and updating
        // heat, treat the fluid surface as solid.
        setOnGround(true);
    }

    /** Keeps a docked Skitter aligned to its connector, flying in until close enough to snap and hold. */
    private void tickDock() {
        BlockPos target = getDockTarget();
        if (target == null) {
            // A docked flag with no target is cleared on the server at once.
            if (!level().isClientSide) undock();
            return;
        }
        // The server checks every tick that the connector is still active and undocks when it is
        // not.
        if (!level().isClientSide && !DockingCheck.isActiveConnector(level(), target)) {
            undock();
            return;
        }
        setNoGravity(true);
        noPhysics = true;
        // Only the side that simulates this entity's movement steers the pose and position; the
        // other side gets them through normal syncing.
        if (!isControlledByLocalInstance()) return;
        if (dockFace.getAxis() == Direction.Axis.Y) {
            float frame = dockFrameYaw(target);
            if (Float.isNaN(dockYaw)) {
                // The yaw relative to the connector frame is snapped once to the nearest 90
                // degrees and then kept, so the body follows a rotating frame. An offset of 130
                // becomes 90, since 130 / 90 rounds to 1.
                dockYaw = Math.round(Mth.wrapDegrees(getYRot() - frame) / 90.0F) * 90.0F;
            }
            float yaw = frame + dockYaw;
            setYRot(yaw);
            yHeadRot = yaw;
            yBodyRot = yaw;
        } else {
            // Side-facing connector: face into it.
            Vec3 fw = dockFaceWorld(target);
            // The heading points against the facing, so the Skitter looks into the connector.
            double hx = -fw.x;
            double hz = -fw.z;
            if (hx * hx + hz * hz > 1e-06) {
                // atan2(-hx, hz) turns the horizontal vector into a yaw. A connector facing east
                // (+X) gives hx = -1 and a yaw of 90 before dockYawOffset.
                float yaw = (float) Math.toDegrees(Mth.atan2(-hx, hz)) + (float) SkitterTuning.dockYawOffset;
                setYRot(yaw);
                yHeadRot = yaw;
                yBodyRot = yaw;
            }
        }
        Vec3 dockPoint = dockWorldPoint(target);
        Vec3 delta = dockPoint.subtract(position());
        double dist = delta.length();
        // Within dockSnapDist it snaps and stays held. dockHeld keeps it pinned even if the point
        // later moves further away than that.
        if (dockHeld || dist <= SkitterTuning.dockSnapDist) {
            dockHeld = true;
            setPos(dockPoint.x, dockPoint.y, dockPoint.z);
            setDeltaMovement(Vec3.ZERO);
            fallDistance = 0.0F;
        } else {
            // Velocity is proportional to the distance, capped at dockApproachSpeed. With a
            // strength of 0.3 at 4 blocks the speed would be 1.2, which is then cut to the cap.
            Vec3 vel = delta.scale(SkitterTuning.dockApproachStrength);
            double cap = SkitterTuning.dockApproachSpeed;
            if (vel.length() > cap) vel = vel.normalize().scale(cap);
            setDeltaMovement(vel);
            hasImpulse = true;
        }
    }

    /** World direction of the connector's FACING (UP if it has none). */
    private Vec3 dockFaceWorld(BlockPos target) {
        BlockState st = level().getBlockState(target);
        // Blocks without FACING are treated as facing up.
        Direction face = st.hasProperty(BlockStateProperties.FACING)
            ? st.getValue(BlockStateProperties.FACING) : Direction.UP;
        // The local facing is turned into world space through ShipPhysics, so a connector on a
        // moving frame gives its real direction.
        return ShipPhysics.worldDirection(level(), target, new Vec3(face.getStepX(), face.getStepY(), face.getStepZ()));
    }

    /** Yaw of the connector's local +Z in the world. */
    private float dockFrameYaw(BlockPos target) {
        Vec3 f = ShipPhysics.worldDirection(level(), target, new Vec3(0.0, 0.0, 1.0));
        // Uses the same yaw formula as tickDock's side case, applied to the frame's forward axis.
        return (float) Math.toDegrees(Mth.atan2(-f.x, f.z));
    }

    private Vec3 dockWorldPoint(BlockPos target) {
        Vec3 center = ShipPhysics.blockWorldCenter(level(), target);
        Vec3 faceW = dockFaceWorld(target);
        // A horizontal perpendicular to the facing, made by turning (x, z) a quarter turn. For a
        // facing with no horizontal part it is zero, so the side offset has no effect then.
        Vec3 sideW = new Vec3(faceW.z, 0.0, -faceW.x);
        Vec3 out = faceW.scale(SkitterTuning.dockFaceOffset);
        Vec3 side = sideW.scale(SkitterTuning.dockSideOffset);
        Vec3 up = ShipPhysics.worldDirection(level(), target, new Vec3(0.0, 1.0, 0.0)).scale(SkitterTuning.dockHoldY);
        // The dock point is the block centre plus offsets along the facing, the side axis and the
        // connector's up direction.
        return center.add(out).add(side).add(up);
    }

    /** Render-interpolated dock point, or null when not docked. */
    public Vec3 dockRenderPoint(float partialTick) {
        if (!isDocked()) return null;
        BlockPos target = getDockTarget();
        // Interpolation is left to ShipPhysics, which receives both the block and the current dock
        // point.
        return target == null ? null : ShipPhysics.dockPointRender(level(), target, dockWorldPoint(target), partialTick);
    }

    private void emitVentSmoke() {
        // Needs a vent position from the renderer and particles enabled in the performance
        // setting.
        if (ventPos == null || SkitterTuning.perfParticles < 0.5) return;
        double moved = Math.hypot(getX() - xOld, getZ() - zOld);
        boolean moving = moved >= 0.02;
        // Sprinting, or swimming deep enough while moving, counts as hard work; && binds before
        // ||.
        boolean hard = isSprinting() || swim >= 0.6 && moving;
        double rate = hard ? SkitterTuning.ventSmokeSprint
            : moving ? SkitterTuning.ventSmokeWalk : SkitterTuning.ventSmokeIdle;
        // rate is a chance per tick; 0.3 gives smoke on about three ticks in ten.
        if (rate <= 0.0 || random.nextFloat() >= rate) return;
        Vec3 p = ventPos;
        level().addParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE, p.x, p.y, p.z, 0.0, 0.02, 0.0);
    }

    private void emitFoldParticles() {
        if (!isFolding() || SkitterTuning.perfParticles < 0.5) return;
        // One particle at the start of the fold, growing to four at full progress.
        int n = 1 + (int) (foldProgress() * 3.0F);
        for (int i = 0; i < n; i++) {
            level().addParticle(ParticleTypes.PORTAL, getX() + (random.nextDouble() - 0.5) * getBbWidth(),
                getY() + random.nextDouble() * 0.8, getZ() + (random.nextDouble() - 0.5) * getBbWidth(),
                (random.nextDouble() - 0.5) * 0.4, 0.2, (random.nextDouble() - 0.5) * 0.4);
        }
    }

    public boolean fireImmune() {
        return true;
    }

    /** Only /kill-type damage gets through. */
    public boolean isInvulnerableTo(DamageSource source) {
        // Every damage source except the generic kill type is ignored.
        return !source.is(DamageTypes.GENERIC_KILL);
    }

    public boolean showVehicleHealth() {
        return false;
    }

    /** An owned Skitter returns to its last safe ground position; an unowned one is removed. */
    protected void onBelowWorld() {
        if (level().isClientSide) return;
        // An unowned Skitter, or an owned one with no safe spot recorded yet, is discarded.
        if (ownerUUID != null && lastSafePos != null) {
            teleportTo(lastSafePos.x, lastSafePos.y, lastSafePos.z);
            setDeltaMovement(Vec3.ZERO);
            resetFallDistance();
        } else {
            discard();
        }
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // Fall damage never applies.
        return false;
    }

    /**
     * Never despawns by distance from players.
     */
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    private void emitMouthFlame() {
        // Flames show only when a nearby player holds fuel that would burn right away (intake 1)
        // and the hatch is at least partly open, with an 8% chance per tick.
        if (entityData.get(DATA_FUEL_INTAKE) == 1 && hatchTime > 0.0F && mouthPos != null
                && random.nextFloat() < 0.08F && SkitterTuning.perfParticles >= 0.5) {
            double j = 0.1;
            Vec3 p = mouthPos;
            level().addParticle(ParticleTypes.FLAME, p.x + (random.nextDouble() - 0.5) * j,
                p.y + (random.nextDouble() - 0.5) * j, p.z + (random.nextDouble() - 0.5) * j, 0.0, 0.0, 0.0);
        }
    }

    /** Client: auger spin and fuel hatch open/close animation. */
    private void tickEngineVisuals() {
        augerAngleO = augerAngle;
        if (isEngineRunning()) {
            // Walking speed is capped at 1, so the spin rate is at most the idle rate plus
            // augerSpinWalk.
            float walkAmt = Math.min(1.0F, walkAnimation.speed());
            augerAngle += (float) SkitterTuning.augerSpinIdle + walkAmt * (float) SkitterTuning.augerSpinWalk;
        }
        hatchTimeO = hatchTime;
        float speed = (float) SkitterTuning.hatchSpeed;
        // The hatch opens while any nearby player holds fuel it would accept and closes otherwise.
        // At hatchSpeed 1 it goes from shut to open in 10 ticks; during fedSnap it closes at 5 per
        // tick.
        float dir = playerOfferingFuel() ? 1.0F : -1.0F;
        if (fedSnap > 0) {
            dir = -5.0F;
            fedSnap--;
        }
        // Clamped to 0..10, matching the shut-to-open range that the renderer reads.
        hatchTime = Mth.clamp(hatchTime + dir * speed, 0.0F, 10.0F);
    }

    private boolean playerOfferingFuel() {
        // Reads the synced server value, so every client agrees on the hatch state.
        return entityData.get(DATA_FUEL_INTAKE) > 0;
    }

    /** See DATA_FUEL_INTAKE: checks the main-hand items of players within 6 blocks. */
    private int computeFuelIntake() {
        // Returns 1 as soon as any player's fuel fits the tank, so 1 beats 2. Otherwise it returns
        // 2 if some player's fuel would fit the slot (a simulated insert), else 0.
        int state = 0;
        for (Player p : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(6.0))) {
            ItemStack held = p.getMainHandItem();
            if (!isSkitterFuel(held)) continue;
            int burn = skitterFuelValue(held);
            if (burn <= 0) continue;
            if (getFuel() + burn <= maxFuel()) return 1;
            // The insert is simulated, so checking never changes the fuel slot.
            if (ItemHandlerHelper.insertItem(fuelSlot, held.copyWithCount(1), true).isEmpty()) state = 2;
        }
        return state;
    }

    /** Undoes the dock tilt on a world point (rotation about the body's side axis through the pivot). */
    private Vec3 dockUntiltWorld(Vec3 w) {
        // Rotates the point about the horizontal axis (cos yaw, 0, sin yaw), which is the body's
        // side axis, through a pivot dockPivotY above the feet, using Rodrigues' formula.
        double yaw = Math.toRadians(yBodyRot);
        double kx = Math.cos(yaw);
        double kz = Math.sin(yaw);
        double pivot = SkitterTuning.dockPivotY;
        double vx = w.x - getX();
        double vy = w.y - getY() - pivot;
        double vz = w.z - getZ();
        // The angle is negated to undo dockedPartPos's tilt; pose 0.5 with a 90-degree tilt gives
        // -45 degrees.
        double angle = -Math.toRadians(dockPose * getDockTilt());
        double ca = Math.cos(angle);
        double sa = Math.sin(angle);
        double kv = kx * vx + kz * vz;
        double ax = vx * ca - kz * vy * sa + kx * kv * (1.0 - ca);
        double ay = vy * ca + (kz * vx - kx * vz) * sa;
        double az = vz * ca + kx * vy * sa + kz * kv * (1.0 - ca);
        return new Vec3(getX() + ax, getY() + pivot + ay, getZ() + az);
    }

    /** World position of a body-local offset with the dock tilt applied. */
    private Vec3 dockedPartPos(double ox, double oy, double oz, double drop) {
        // First rotates the local offset by body yaw, as positionBodyPart does, then tilts it with
        // the same rotation as dockUntiltWorld but with a positive angle. With dockPose 0 this
        // gives exactly the undocked placement.
        double yaw = Math.toRadians(yBodyRot);
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        double rx = ox * cos - oz * sin;
        double rz = oz * cos + ox * sin;
        double pivot = SkitterTuning.dockPivotY;
        double vx = rx;
        double vy = oy - drop - pivot;
        double vz = rz;
        double angle = Math.toRadians(dockPose * getDockTilt());
        double kx = cos;
        double kz = sin;
        double ca = Math.cos(angle);
        double sa = Math.sin(angle);
        double kv = kx * vx + kz * vz;
        double ax = vx * ca - kz * vy * sa + kx * kv * (1.0 - ca);
        double ay = vy * ca + (kz * vx - kx * vz) * sa;
        double az = vz * ca + kx * vy * sa + kz * kv * (1.0 - ca);
        return new Vec3(getX() + ax, getY() + pivot + ay, getZ() + az);
    }

    /** Camera roll while docked on a downward connector. */
    public float dockCameraRoll(float partialTick) {
        // Only downward connectors roll the camera, by the same interpolated angle as the model.
        return dockFace == Direction.DOWN ? (float) (getDockPose(partialTick) * getDockTilt()) : 0.0F;
    }

    /** Applies the interpolated dock tilt to a world point for rendering. */
    public Vec3 dockTiltRender(Vec3 w, float partialTick) {
        // Same rotation as dockedPartPos, but with yaw, position and pose interpolated by
        // partialTick, and applied to a point already in world space. A pose of 0 leaves the point
        // unmoved.
        double yaw = Math.toRadians(Mth.rotLerp(partialTick, yBodyRotO, yBodyRot));
        double kx = Math.cos(yaw);
        double kz = Math.sin(yaw);
        double px = Mth.lerp(partialTick, xOld, getX());
        double py = Mth.lerp(partialTick, yOld, getY()) + SkitterTuning.dockPivotY;
        double pz = Mth.lerp(partialTick, zOld, getZ());
        double vx = w.x - px;
        double vy = w.y - py;
        double vz = w.z - pz;
        double angle = Math.toRadians(getDockPose(partialTick) * getDockTilt());
        double ca = Math.cos(angle);
        double sa = Math.sin(angle);
        double kv = kx * vx + kz * vz;
        double ax = vx * ca - kz * vy * sa + kx * kv * (1.0 - ca);
        double ay = vy * ca + (kz * vx - kx * vz) * sa;
        double az = vz * ca + kx * vy * sa + kz * kv * (1.0 - ca);
        return new Vec3(px + ax, py + ay, pz + az);
    }

    /** Sizes and places the part hitboxes around the body, following the sleep/swim drop and dock tilt. */
    private void positionBodyPart() {
        // The body parts all use the tuned hurt size; only their placement differs between docked
        // and free.
        float w = (float) SkitterTuning.hurtW;
        float h = (float) SkitterTuning.hurtH;
        if (isDocked()) {
            double d = sleepDropBlocks() + swimDropBlocks();
            int m = bodyParts.length;
            for (int i = 0; i < m; i++) {
                bodyParts[i].setSize(w, h);
                // Parts are spaced around hurtZ: for three parts, i - 1 gives offsets of -spacing,
                // 0 and +spacing.
                double oz = SkitterTuning.hurtZ + (i - (m - 1) / 2.0) * SkitterTuning.hurtSpacing;
                Vec3 p = dockedPartPos(SkitterTuning.hurtX, SkitterTuning.hurtY, oz, d);
                bodyParts[i].setPos(p.x, p.y, p.z);
            }
            enginePart.setSize((float) SkitterTuning.engHitSize, (float) SkitterTuning.engHitSize);
            Vec3 ep = dockedPartPos(SkitterTuning.engHitX, SkitterTuning.engHitY, SkitterTuning.engHitZ, d);
            enginePart.setPos(ep.x, ep.y, ep.z);
            // The hatch parts use the larger of the hatch width and depth, times 1.5, so the
            // square part is wider than either hatch dimension.
            float hw = (float) (Math.max(SkitterTuning.hatchHitW, SkitterTuning.hatchHitD) * 1.5);
            float hh = (float) (SkitterTuning.hatchHitH * 1.5);
            double hoz = SkitterTuning.hatchTriggerFwd();
            hatchL.setSize(hw, hh);
            Vec3 lp = dockedPartPos(SkitterTuning.hatchTriggerSide(), SkitterTuning.hatchHitY, hoz, d);
            hatchL.setPos(lp.x, lp.y, lp.z);
            hatchR.setSize(hw, hh);
            Vec3 rp = dockedPartPos(-SkitterTuning.hatchTriggerSide(), SkitterTuning.hatchHitY, hoz, d);
            hatchR.setPos(rp.x, rp.y, rp.z);
            // Docked placement is complete; the undocked layout below is skipped.
            return;
        }
        // Free placement uses only yaw and the pose drop, with no tilt.
        double drop = sleepDropBlocks() + swimDropBlocks();
        double yaw = Math.toRadians(yBodyRot);
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        int n = bodyParts.length;
        for (int i = 0; i < n; i++) {
            bodyParts[i].setSize(w, h);
            double oz = SkitterTuning.hurtZ + (i - (n - 1) / 2.0) * SkitterTuning.hurtSpacing;
            double ox = SkitterTuning.hurtX;
            double rx = ox * cos - oz * sin;
            double rz = oz * cos + ox * sin;
            // Same yaw rotation as toLocalFrame's inverse, so a part's local offset lands at the
            // matching world spot.
            bodyParts[i].setPos(getX() + rx, getY() + SkitterTuning.hurtY - drop, getZ() + rz);
        }
        enginePart.setSize((float) SkitterTuning.engHitSize, (float) SkitterTuning.engHitSize);
        double erx = SkitterTuning.engHitX * cos - SkitterTuning.engHitZ * sin;
        double erz = SkitterTuning.engHitZ * cos + SkitterTuning.engHitX * sin;
        enginePart.setPos(getX() + erx, getY() + SkitterTuning.engHitY - drop, getZ() + erz);
        float hatchW = (float) (Math.max(SkitterTuning.hatchHitW, SkitterTuning.hatchHitD) * 1.5);
        float hatchH = (float) (SkitterTuning.hatchHitH * 1.5);
        hatchL.setSize(hatchW, hatchH);
        hatchR.setSize(hatchW, hatchH);
        double hoz = SkitterTuning.hatchTriggerFwd();
        double hy = getY() + SkitterTuning.hatchHitY - drop;
        double hlx = SkitterTuning.hatchTriggerSide();
        // The left hatch sits at +hatchTriggerSide() and the right at the mirrored
        // -hatchTriggerSide(), both at the same forward offset and height.
        hatchL.setPos(getX() + (hlx * cos - hoz * sin), hy, getZ() + (hlx * sin + hoz * cos));
        double hrx = -SkitterTuning.hatchTriggerSide();
        hatchR.setPos(getX() + (hrx * cos - hoz * sin), hy, getZ() + (hrx * sin + hoz * cos));
    }

    private void emitExhaustSmoke() {
        // Also skipped when engineGlow is tuned to 0 or less.
        if (!isEngineRunning() || SkitterTuning.engineGlow <= 0.0 || SkitterTuning.perfParticles < 0.5) return;
        emitSmokeAt(exhaustA);
        emitSmokeAt(exhaustB);
    }

    private void emitSmokeAt(Vec3 p) {
        // Each emitter has a 25% chance per tick. Positions jitter by up to 1/32 block each way,
        // and the smoke drifts with a tiny random speed.
        if (p == null || random.nextFloat() >= 0.25F) return;
        double j = 0.0625;
        double rx = (random.nextDouble() - 0.5) * j;
        double ry = (random.nextDouble() - 0.5) * j;
        double rz = (random.nextDouble() - 0.5) * j;
        double sx = (random.nextDouble() - 0.5) * 0.01;
        double sy = (random.nextDouble() - 0.5) * 0.01;
        double sz = (random.nextDouble() - 0.5) * 0.01;
        level().addParticle(ParticleTypes.SMOKE, p.x + rx, p.y + ry, p.z + rz, sx, sy, sz);
    }
}
