/*
 * Lets a speed-driven kinetic machine pull nearby dropped item entities toward itself and store
 * the ones that reach it in a one-slot item buffer. The block must spin at 16 RPM or more and have
 * no redstone signal. Each server tick derives the reach from speed, then moves items and emits
 * particles. It also updates the ACTIVE block-state property and, at most once every ten ticks,
 * sends a client update if the powered flag, the active state, the tank level or the buffer has
 * changed. Items the block can see get velocity nudges. Items behind walls are teleported step by
 * step, paid for once per item from a fluid tank, and tracked in the phasing map between passes.
 * The particle and outline emitters are static and write through a ParticleSpray, so they depend
 * only on their arguments.
 */
package com.syneza.create_riftborne.content.hauler;

import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.content.kinetics.KineticMachineBlockEntity;
import com.syneza.create_riftborne.index.RiftborneFluids;
import com.syneza.create_riftborne.index.RiftborneParticles;
import com.syneza.create_riftborne.util.GoggleTooltips;
import com.syneza.create_riftborne.util.ParticleSpray;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.joml.Vector3f;

/**
 * Speed, the stress and minimum-RPM hooks, notifyUpdate and addKineticStats come from the kinetic
 * machine base class.
 */
public class HaulerBlockEntity extends KineticMachineBlockEntity implements IHaveGoggleInformation {

    /**
     * Below this absolute speed radius() returns 0, so the hauler is idle; it is also passed to
     * the base class through minimumRpm().
     */
    public static final float MIN_RPM = 16f;
    /** Speed that maps to the widest reach. */
    public static final float FULL_RPM = 256f;

    /**
     * The reach is 3 blocks at MIN_RPM and grows linearly to MAX_RADIUS at FULL_RPM.
     */
    private static final double MIN_RADIUS = 3;
    /**
     * The largest reach; it also sizes the render box and is the preview fallback.
     */
    private static final double MAX_RADIUS = 8;
    /**
     * An item whose measured distance from the block center is at most this is inserted into the
     * buffer instead of being moved.
     */
    private static final double ABSORB_DIST = 0.8;

    // Pull motion: a calm current, never a yank. Quadratic ease-in keeps just-grabbed
    // items slow and only accelerates them smoothly as they close in on the buffer.
    private static final double PULL_MIN_SPEED = 0.05;   // blocks/tick at the zone edge
    /**
     * Caps both the nudged velocity of visible items and the per-tick step of phasing items.
     */
    private static final double PULL_MAX_SPEED = 0.9;    // cap reached near the intake
    /**
     * Visible items keep 55% of their motion each tick; phasing steps also divide the pull by 1 -
     * 0.55 to match the speed this gives.
     */
    private static final double PULL_MOMENTUM = 0.55;    // how much of their own drift they keep

    // Front-cone detection: only circular mode grabs items behind the intake.
    private static final double FRONT_CONE_COS = 0.5;

    // Fluid drained for each item pulled through walls.
    private static final int TANK_CAPACITY = 2000;
    /**
     * Charged once, when an out-of-sight item starts phasing; the tooltip also compares the tank
     * against it to choose the wall or line-of-sight mode.
     */
    private static final int FLUID_PER_WALL_ITEM = 3;

    /**
     * Returned from stressImpact() as the load this machine puts on the network.
     */
    public static final float STRESS_IMPACT = 4f;

    /** Block-state / sync cadence (server ticks). */
    private static final int SYNC_INTERVAL = 10;
    /** Server ticks between inward-swirl particle pushes — keeps the strands calm. */
    private static final int PARTICLE_INTERVAL = 5;

    /**
     * White dust at scale 0.7, used for every outline point.
     */
    private static final DustParticleOptions OUTLINE_DUST = new DustParticleOptions(new Vector3f(1f, 1f, 1f), 0.7f);

    /**
     * The single slot is filled by absorb(); marking the block dirty on any change also covers
     * extraction through the exposed handler.
     */
    private final ItemStackHandler buffer = new ItemStackHandler(1) {
        @Override protected void onContentsChanged(int slot) { setChanged(); }
    };
    /**
     * The validator admits only stabilized phase fluid, so the through-wall pull runs on that
     * fluid alone.
     */
    private final FluidTank tank = new FluidTank(TANK_CAPACITY,
            fs -> fs.getFluid() == RiftborneFluids.STABILIZED_PHASE_FLUID.get()) {
        @Override protected void onContentsChanged() { setChanged(); }
    };

    /**
     * Recomputed every server tick; it is kept as a field only for the sync comparison.
     */
    private boolean active = false;
    /**
     * Set from the neighbor signal on the server and from the "Powered" tag on clients.
     */
    private boolean powered = false;          // vanilla redstone lock state
    /**
     * Flipped by toggleShape() and saved as "Sphere"; it decides whether a front vector is passed
     * to the cone test and the emitters.
     */
    private boolean sphere = false;           // false = front-facing cone, true = full sphere
    /**
     * Counts down once per server tick; when it reaches zero the change check runs and the counter
     * resets to SYNC_INTERVAL.
     */
    private int syncCooldown = 0;
    /**
     * The last* fields hold what was last sent, so notifyUpdate only fires when one of them
     * differs.
     */
    private boolean lastSyncedActive = false;
    private boolean lastSyncedPowered = false;
    private int lastSyncedFluid = -1;
    private ItemStack lastSyncedBuffer = ItemStack.EMPTY;

    /** Positions of items phased through walls on the last pass, keyed by entity id. */
    private Map<Integer, Vec3> phasing = new HashMap<>();

    /**
     * The constructor only forwards to the base class; redstone is read later in initialize().
     */
    public HaulerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Exposed to pipes/hoppers. */
    public IItemHandler getItemHandler() { return buffer; }
    /**
     * Pipes fill the tank through this handler; the tank's validator still rejects other fluids.
     */
    public IFluidHandler getFluidHandler() { return tank; }

    /** Toggles circular vs front-facing and syncs to clients. Returns new mode. */
    public boolean toggleShape() {
        sphere = !sphere;
        setChanged();
        // On the client the flip stays local. The server pushes an update, and write() carries the
        // new "Sphere" value.
        if (level != null && !level.isClientSide) notifyUpdate();
        return sphere;
    }

    public boolean isSphere() { return sphere; }

    /** Pull reach for the hold-G preview — the live reach, or the largest while locked/idle. */
    public double previewRadius() {
        // radius() does not check powered, so a locked hauler that is spinning previews its live
        // reach; the fallback to MAX_RADIUS applies only below MIN_RPM.
        double r = radius();
        return r > 0 ? r : MAX_RADIUS;
    }

    /**
     * 8 * 1.8 = 14.4 blocks of padding on each side, so the box holds the whole 8-block zone and
     * its particles.
     */
    public net.minecraft.world.phys.AABB getRenderBoundingBox() {
        // Covers the largest pull zone with some margin.
        return new net.minecraft.world.phys.AABB(worldPosition).inflate(MAX_RADIUS * 1.8);
    }

    @Override
    protected float stressImpact() { return STRESS_IMPACT; }

    @Override
    protected float minimumRpm() { return MIN_RPM; }

    /** Current pull reach, zero while redstone-locked. */
    public double getPullRadius() { return powered ? 0 : radius(); }

    /** Front direction in the hauler's LOCAL frame, mirroring pullVec(). */
    public Vec3 getPullDirection() { return pullVec(); }

    /** Pull reach eases from MIN at MIN_RPM up to MAX at FULL_RPM, then holds. */
    private double radius() {
        // The absolute value lets either rotation direction drive the pull.
        float rpm = Math.abs(getSpeed());
        if (rpm < MIN_RPM) return 0;
        // Example: at 136 RPM, t = (136 - 16) / 240 = 0.5 and the reach is 3 + 5 * 0.5 = 5.5; any
        // speed of 256 RPM or more clamps t to 1 and gives 8.
        double t = Math.min(1.0, (rpm - MIN_RPM) / (FULL_RPM - MIN_RPM));
        return MIN_RADIUS + (MAX_RADIUS - MIN_RADIUS) * t;
    }

    @Override
    public void initialize() {
        super.initialize();
        // Reads redstone once the level is available; after that, powered changes only when
        // refreshPowered() is called again or NBT is read.
        refreshPowered();
    }

    /** Re-reads the neighbor redstone signal (server only). */
    public void refreshPowered() {
        // Clients keep the value synced from NBT instead of reading the neighbor signal
        // themselves.
        if (level != null && !level.isClientSide()) {
            powered = level.hasNeighborSignal(worldPosition);
        }
    }

    @Override
    public void tick() {
        // Skip while the containing plot is being removed.
        if (inRemovedPlot()) return;
        // The base kinetic tick runs on both sides; everything after the server check runs on the
        // server only.
        super.tick();
        if (!(level instanceof ServerLevel server)) return;

        double radius = radius();
        // Either a redstone lock or too little speed makes the hauler inactive.
        active = !powered && radius > 0;
        if (active) {
            pullItems(server, radius);
            // Pull particles appear on every fifth game tick; the outline applies its own
            // every-fourth-tick gate.
            if (server.getGameTime() % PARTICLE_INTERVAL == 0) {
                spawnPullParticles(server, radius);
            }
            // Calm outline silhouette of the pull zone (every 4th tick keeps it crisp, not busy).
            spawnZoneOutline(server, radius);
        } else {
            // Clearing the map means that items are seen as new when the pull resumes, so they are
            // checked for sight again and charged fluid again.
            phasing.clear();
        }

        // Called every tick, but the block is rewritten only when the ACTIVE property differs.
        syncActiveBlockState(active);

        // syncCooldown starts at 0, so the first tick decrements it to -1 and runs the check at
        // once.
        if (--syncCooldown <= 0) {
            syncCooldown = SYNC_INTERVAL;
            ItemStack held = buffer.getStackInSlot(0);
            if (active != lastSyncedActive
                    || powered != lastSyncedPowered
                    || Math.abs(tank.getFluidAmount() - lastSyncedFluid) > 20
                    || !ItemStack.matches(held, lastSyncedBuffer)) {
                lastSyncedActive = active;
                lastSyncedPowered = powered;
                lastSyncedFluid = tank.getFluidAmount();
                // ItemStackHandler returns its live slot stack, so the snapshot is copied to stop
                // later changes to the slot from also changing it.
                lastSyncedBuffer = held.copy();
                notifyUpdate();
            }
        }
    }

    private void pullItems(ServerLevel server, double radius) {
        // The center and the front direction are taken in world space through ShipPhysics, while
        // the search box below is built in the local frame.
        Vec3 worldCenter = ShipPhysics.blockWorldCenter(level, worldPosition);
        // A null front means sphere mode, and the cone test is skipped.
        Vec3 front = sphere ? null : ShipPhysics.worldDirection(level, worldPosition, pullVec());
        // Local AABB -> world transform is conservative under rotation, so this may grab a
        // few extra entities; the exact-distance + cone checks below keep the pull precise.
        AABB localZone = AABB.ofSize(Vec3.atCenterOf(worldPosition),
                radius * 2, radius * 2, radius * 2);

        // Rebuilt every pass: only items phased this tick stay tracked.
        Map<Integer, Vec3> stillPhasing = new HashMap<>();
        // Only item entities pass the filter; the box is an upper bound that the distance and cone
        // checks below narrow down.
        for (Entity e : ShipPhysics.entitiesInZone(server, worldPosition, localZone,
                en -> en instanceof ItemEntity)) {
            ItemEntity item = (ItemEntity) e;
            // Dead or emptied stacks are skipped, so they never enter stillPhasing.
            if (!item.isAlive() || item.getItem().isEmpty()) continue;

            // A phasing item sits where we last put it, not where its entity
            // currently reports itself.
            Vec3 placed = phasing.get(item.getId());
            // An item is treated as phasing exactly when the last pass recorded a position for it.
            Vec3 pos = placed != null ? placed : item.position();

            Vec3 out = pos.subtract(worldCenter);
            double dist = out.length();
            // This exact distance check trims the box down to a sphere of the current reach.
            if (dist > radius) continue;
            // With a unit front, this is the cosine of the angle off-axis, so items more than 60°
            // off the front are ignored. Example: an item at distance 4 that is 3 along the front
            // gives 0.75 and passes, while one that is 1 along gives 0.25 and is rejected. Items
            // almost at the center skip the test to avoid dividing by nearly zero.
            if (front != null && dist > 1.0e-4 && out.dot(front) / dist < FRONT_CONE_COS) continue;

            // absorb()'s result is ignored; with a full buffer the item simply stays where it is.
            if (dist <= ABSORB_DIST) {
                absorb(item);
                // A partly absorbed phasing item stays parked at its phased spot.
                if (placed != null && item.isAlive()) {
                    // A phasing item that is only partly absorbed is parked with zero motion and
                    // kept tracked; once fully absorbed it is dead and drops out of tracking.
                    phaseTo(item, pos, Vec3.ZERO, stillPhasing);
                }
                continue;
            }

            // A unit vector pointing from the item toward the center.
            Vec3 dir = out.scale(-1 / dist);
            // t is 0 at the rim and near 1 at the center. Example: with a radius of 8 and a
            // distance of 4, t = 0.5 and the pull is 0.05 + 0.85 * 0.25 = 0.2625.
            double t = Math.max(0, 1 - dist / radius);
            // Quadratic ease-in: gentle at the rim, accelerating smoothly inward.
            double pull = PULL_MIN_SPEED + (PULL_MAX_SPEED - PULL_MIN_SPEED) * t * t;

            // Sight is checked only for items that are not yet phasing, so a phasing item keeps
            // tunneling even if its path clears.
            if (placed == null && hasLineOfSight(server, worldCenter, item)) {
                // In sight: nudge, keep part of its momentum, and cap the speed.
                Vec3 v = item.getDeltaMovement().scale(PULL_MOMENTUM).add(dir.scale(pull));
                // Adding the inward pull to the kept momentum can pass 0.9, so the vector is
                // rescaled to that length.
                if (v.lengthSqr() > PULL_MAX_SPEED * PULL_MAX_SPEED) {
                    v = v.normalize().scale(PULL_MAX_SPEED);
                }
                item.setDeltaMovement(v);
                // hurtMarked asks the server to send the new velocity to clients.
                item.hurtMarked = true; // push straight to clients: no server-roll pops
                continue;
            }

            // Spatial tunnel: items behind walls are moved through them. Starting one
            // costs FLUID_PER_WALL_ITEM; items already phasing continue for free.
            if (placed == null) {
                // An item is charged nothing and not moved while the tank is short or the buffer
                // could not accept any of it.
                if (tank.getFluidAmount() < FLUID_PER_WALL_ITEM || !canAbsorb(item)) continue;
                // The fee is drained before the first step, and later passes of the same item cost
                // nothing.
                tank.drain(FLUID_PER_WALL_ITEM, IFluidHandler.FluidAction.EXECUTE);
            }

            // pull / 0.45 is the speed a visible item settles at under v = 0.55v + pull. At the
            // rim this is 0.05 / 0.45 ≈ 0.111; at half the radius it is 0.2625 / 0.45 ≈ 0.583. The
            // cap of 0.9 limits it, and the cap of dist stops the item overshooting the center.
            double step = Math.min(Math.min(PULL_MAX_SPEED,
                    pull / (1 - PULL_MOMENTUM)), dist);
            phaseTo(item, pos.add(dir.scale(step)), dir.scale(step), stillPhasing);
        }
        // Items not handled this pass, because they left the zone or cone or were fully absorbed,
        // are forgotten; if they return, they are charged again.
        phasing = stillPhasing;
    }

    /** Moves the item, sets its motion and records it as phasing for the next pass. */
    private static void phaseTo(ItemEntity item, Vec3 pos, Vec3 motion, Map<Integer, Vec3> phasing) {
        // setPos teleports the item without any collision, which is how it passes through blocks.
        item.setPos(pos.x, pos.y, pos.z);
        item.setDeltaMovement(motion);
        item.hasImpulse = true;
        // The next pass reads this recorded spot instead of item.position().
        phasing.put(item.getId(), pos);
    }

    /** Reach direction, local frame — opposite the block's facing. */
    private Vec3 pullVec() {
        // Example: FACING north gives south, so the vector is (0, 0, 1).
        Direction f = getBlockState().getValue(HaulerBlock.FACING).getOpposite();
        return new Vec3(f.getStepX(), f.getStepY(), f.getStepZ());
    }

    /** Raycast from item to the block center, stopping just shy of the target. */
    private boolean hasLineOfSight(ServerLevel server, Vec3 center, ItemEntity item) {
        // The ray starts at the item's mid-height rather than at its feet.
        Vec3 from = item.position().add(0, item.getBbHeight() * 0.5, 0);
        double dist = from.distanceTo(center);
        // Items closer than 1.4 blocks count as visible without a raycast.
        if (dist < 1.4) return true;
        Vec3 dir = center.subtract(from).scale(1 / dist);
        // Stop a bit short so the buffer block itself never blocks its own pull.
        Vec3 target = center.subtract(dir.scale(0.7));
        // Only block colliders stop the ray, and fluids are ignored; a MISS means nothing solid
        // lies between the item and the block.
        var hit = server.clip(new ClipContext(from, target,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                CollisionContext.empty()));
        return hit.getType() == HitResult.Type.MISS;
    }

    /** Inward swirl of ambient drift toward the mouth. */
    private void spawnPullParticles(ServerLevel server, double radius) {
        Vec3 center = ShipPhysics.blockWorldCenter(level, worldPosition);
        // Unlike the pull path, the front vector is normalized here before it is handed to the
        // emitter.
        Vec3 front = sphere ? null : ShipPhysics.worldDirection(level, worldPosition, pullVec()).normalize();
        emitPullParticles(center, front, radius, server.random, server::sendParticles);
    }

    /** Inward swirl pass: a few particles, each drifting slowly toward the mouth. */
    public static void emitPullParticles(Vec3 center, @Nullable Vec3 front, double radius,
                                         RandomSource random, ParticleSpray spray) {
        // Three particles are spawned per call.
        for (int i = 0; i < 3; i++) {
            // Random direction, biased toward the front in cone mode.
            double cosT = random.nextDouble() * 2 - 1;
            double phi = random.nextDouble() * Math.PI * 2;
            // A uniform cosine and angle give directions spread evenly over the sphere.
            double sinT = Math.sqrt(Math.max(0, 1 - cosT * cosT));
            Vec3 d = new Vec3(sinT * Math.cos(phi), cosT, sinT * Math.sin(phi));
            // Adding 1.7 times the front vector to half a unit vector keeps d within about 17° of
            // the front.
            if (front != null) d = front.scale(1.7).add(d.scale(0.5)).normalize();

            // Particles spawn between 55% and 100% of the reach from the center.
            double rr = radius * (0.55 + 0.45 * random.nextDouble());
            // Slow inward drift.
            double v = rr / 28.0;
            spray.spray(RiftborneParticles.RIFT_DRIFT_AMBIENT.get(),
                center.x + d.x * rr, center.y + d.y * rr, center.z + d.z * rr, 0,
                -d.x * v, -d.y * v, -d.z * v, 1.0);
        }
    }

    /** Periodic static outline of the pull zone's edge. */
    private void spawnZoneOutline(ServerLevel server, double reach) {
        // The outline is drawn only on every fourth game tick.
        if (server.getGameTime() % 4 != 0) return;
        Vec3 worldCenter = ShipPhysics.blockWorldCenter(level, worldPosition);
        Vec3 front = sphere ? null : ShipPhysics.worldDirection(level, worldPosition, pullVec()).normalize();
        emitZoneOutline(worldCenter, front, reach, server::sendParticles);
    }

    /** Traces the pull zone's edge: three great circles in sphere mode; in cone mode the
     *  rim ring plus a few generators back to the mouth. */
    public static void emitZoneOutline(Vec3 center, @Nullable Vec3 front, double reach, ParticleSpray spray) {
        // In sphere mode, the XY, XZ and YZ great circles outline the full sphere.
        if (front == null) {
            emitOutlineRing(center, reach, new Vec3(1, 0, 0), new Vec3(0, 1, 0), spray);
            emitOutlineRing(center, reach, new Vec3(1, 0, 0), new Vec3(0, 0, 1), spray); // horizon ring
            emitOutlineRing(center, reach, new Vec3(0, 1, 0), new Vec3(0, 0, 1), spray);
        } else {
            Vec3 a = front.normalize();
            // Choosing a reference that is not nearly parallel to the axis keeps the cross
            // products from collapsing; u and w then span the rim plane.
            Vec3 ref = Math.abs(a.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
            Vec3 u = a.cross(ref).normalize();
            Vec3 w = a.cross(u).normalize();
            // With a cone limit of 60°, the rim sits 0.5 * reach along the axis with radius reach
            // * 0.866, so it lies on the reach sphere; reach 8 gives about 6.93.
            double rimR = reach * Math.sin(Math.acos(FRONT_CONE_COS));
            Vec3 rimCenter = center.add(a.scale(reach * 0.5));
            emitOutlineRing(rimCenter, rimR, u, w, spray);
            // Six generator lines, spaced 60° apart, join the mouth to the rim.
            int edges = 6;
            for (int i = 0; i < edges; i++) { // a few generators back to the mouth
                double ang = Math.PI * 2 * i / edges;
                Vec3 rimP = rimCenter.add(u.scale(Math.cos(ang) * rimR)).add(w.scale(Math.sin(ang) * rimR));
                emitOutlineLine(center, rimP, spray);
            }
        }
    }

    private static void emitOutlineRing(Vec3 c, double r, Vec3 u, Vec3 w, ParticleSpray spray) {
        // Each ring is sampled at 44 evenly spaced points.
        int n = 44;
        for (int i = 0; i < n; i++) {
            double ang = Math.PI * 2 * i / n;
            Vec3 p = c.add(u.scale(Math.cos(ang) * r)).add(w.scale(Math.sin(ang) * r));
            // A count of 1 with zero spread and speed places a single still particle.
            spray.spray(OUTLINE_DUST,
                    p.x, p.y, p.z, 1, 0, 0, 0, 0);
        }
    }

    /** Samples a faint, white line between two points so the zone outline reads as connected. */
    private static void emitOutlineLine(Vec3 from, Vec3 to, ParticleSpray spray) {
        // Two samples per block, with at least 2 segments; the inclusive loop draws both
        // endpoints.
        int n = Math.max(2, (int) (from.distanceTo(to) * 2));
        for (int i = 0; i <= n; i++) {
            Vec3 p = from.add(to.subtract(from).scale(i / (double) n));
            spray.spray(OUTLINE_DUST,
                    p.x, p.y, p.z, 1, 0, 0, 0, 0);
        }
    }

    private boolean canAbsorb(ItemEntity item) {
        // A simulated insert; the result is true if at least one item of the stack would fit.
        return buffer.insertItem(0, item.getItem(), true).getCount() < item.getItem().getCount();
    }

    /** Inserts the item into the buffer; returns whether anything was taken. */
    private boolean absorb(ItemEntity item) {
        ItemStack remainder = buffer.insertItem(0, item.getItem(), false);
        // An unchanged count means the buffer took nothing.
        if (remainder.getCount() == item.getItem().getCount()) return false;
        if (remainder.isEmpty()) {
            // A fully absorbed item entity is removed; a partial take leaves the remainder lying
            // on the ground.
            item.discard();
        } else {
            item.setItem(remainder);
        }
        return true;
    }

    private void syncActiveBlockState(boolean nowActive) {
        if (level == null) return;
        BlockState state = getBlockState();
        // This guard avoids an exception if the state ever lacks the ACTIVE property.
        if (!state.hasProperty(HaulerBlock.ACTIVE)) return;
        if (state.getValue(HaulerBlock.ACTIVE) == nowActive) return;
        // UPDATE_CLIENTS pushes the changed property to clients.
        level.setBlock(worldPosition, state.setValue(HaulerBlock.ACTIVE, nowActive), Block.UPDATE_CLIENTS);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(indent(Component.translatable("goggle.create_riftborne.hauler.header")
                .withStyle(ChatFormatting.WHITE)));

        // Status priority: a redstone lock shows first, then active when there is a reach,
        // otherwise idle.
        double radius = radius();
        Component state = powered
                ? Component.translatable("goggle.create_riftborne.hauler.powered").withStyle(ChatFormatting.RED)
                : radius > 0
                ? Component.translatable("goggle.create_riftborne.hauler.status.active").withStyle(ChatFormatting.GREEN)
                : Component.translatable("goggle.create_riftborne.hauler.idle").withStyle(ChatFormatting.RED);
        GoggleTooltips.appendStatus(tooltip, "goggle.create_riftborne.hauler.status", state);

        // The reach is shown with one decimal place using the root locale, so the separator does
        // not change with the system language.
        if (!powered && radius > 0) {
            tooltip.add(indent(
                    Component.translatable("goggle.create_riftborne.hauler.reach",
                    Component.literal(String.format(Locale.ROOT, "%.1f", radius))
                            .withStyle(ChatFormatting.GREEN))
                    .withStyle(ChatFormatting.GRAY)));
        }

        // Mode is driven by the tank: with phasing liquid the hauler pulls through walls
        // (draining it); with too little it's back to line of sight.
        boolean throughWalls = tank.getFluidAmount() >= FLUID_PER_WALL_ITEM;
        Component mode = throughWalls
                ? Component.translatable("goggle.create_riftborne.hauler.mode.walls").withStyle(ChatFormatting.AQUA)
                : Component.translatable("goggle.create_riftborne.hauler.mode.los").withStyle(ChatFormatting.GRAY);
        tooltip.add(indent(Component.translatable("goggle.create_riftborne.hauler.mode", mode)
                .withStyle(ChatFormatting.GRAY)));
        // Mode explanation on its own line.
        Component modeHint = throughWalls
                ? Component.translatable("goggle.create_riftborne.hauler.mode.walls.hint",
                        Component.literal(String.valueOf(FLUID_PER_WALL_ITEM)).withStyle(ChatFormatting.GRAY))
                    .withStyle(ChatFormatting.DARK_GRAY)
                : Component.translatable("goggle.create_riftborne.hauler.mode.los.hint")
                    .withStyle(ChatFormatting.DARK_GRAY);
        // Six spaces of padding indent the hint one level deeper than indent().
        tooltip.add(Component.literal("      ").append(modeHint));

        Component shape = sphere
                ? Component.translatable("goggle.create_riftborne.hauler.shape.sphere").withStyle(ChatFormatting.GOLD)
                : Component.translatable("goggle.create_riftborne.hauler.shape.front").withStyle(ChatFormatting.GOLD);
        tooltip.add(indent(Component.translatable("goggle.create_riftborne.hauler.shape", shape)
                .withStyle(ChatFormatting.GRAY)));

        // The fluid line appears only when the tank holds something.
        if (tank.getFluidAmount() > 0) {
            tooltip.add(indent(
                    Component.translatable("goggle.create_riftborne.hauler.fluid",
                    Component.literal(String.valueOf(tank.getFluidAmount())).withStyle(ChatFormatting.AQUA),
                    Component.literal(String.valueOf(tank.getCapacity())).withStyle(ChatFormatting.GRAY))
                    .withStyle(ChatFormatting.GRAY)));
        }
        // The base class appends kinetic stats and supplies the return value.
        return addKineticStats(tooltip, isPlayerSneaking);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // The same fields go to both disk and client packets, so clients get the buffer, tank,
        // shape and lock state that the tooltip reads.
        tag.put("Buffer", buffer.serializeNBT(registries));
        tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
        tag.putBoolean("Sphere", sphere);
        tag.putBoolean("Powered", powered);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // Missing tags come back as empty compounds, and the two booleans default to false.
        buffer.deserializeNBT(registries, tag.getCompound("Buffer"));
        tank.readFromNBT(registries, tag.getCompound("Tank"));
        sphere = tag.getBoolean("Sphere");
        powered = tag.getBoolean("Powered");
    }
}
