/*
 * Turns a jump request from an engine console into action, in two phases. First, `execute`,
 * `executeDirectional` and `selectedJump` each run the same gate chain. That chain is the
 * validation verdict, then a controller check, then a check that no charge is running, then the
 * ship-tie refusals, then the cross-dimension plot and height checks. When `start` is true, the
 * chain ends by arming the base's jump charge. Later, `performJump` does the actual move for an
 * armed jump. It reads the footprint, riders and core temperature before anything changes, then
 * applies after-effects and cooldown, may misfire into The Rift, warps or teleports the ship, and
 * emits the tear packets, sounds and particles.
 */
package com.syneza.create_riftborne.content.rift_engine.jump;

import com.syneza.create_riftborne.CreateRiftborne;
import com.syneza.create_riftborne.compat.ShipJumpGuards;
import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.rift_dimension.RiftDimension;
import com.syneza.create_riftborne.content.rift_engine.anchor.RiftAnchorSavedData;
import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.core.RiftEngineCoreBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.remote.ShipCallManager;
import com.syneza.create_riftborne.index.RiftborneAdvancements;
import com.syneza.create_riftborne.index.RiftborneEnchantments;
import com.syneza.create_riftborne.util.ParticleSpray;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Side-effecting execution for the rift jump: arming the jump charge, and the
 * jump itself (teleport, cooldown, sounds, particles).
 *
 * <p>Validation and cost math live in {@link NavigationLogic}; this class acts
 * on a {@code ready} verdict.
 */
public final class JumpExecutor {

    /**
     * Only static entry points are offered, so no instance is ever made.
     */
    private JumpExecutor() {}

    /**
     * Validates a jump to the selected anchor and, when ready, arms the engine's
     * jump charge toward it. The ship itself moves in {@link #performJump}.
     *
     * @return the verdict
     */
    public static NavigationLogic.JumpResult execute(ServerLevel level, BlockPos consolePos, GlobalPos anchorPos) {
        // Calls without the override and with `start` true, so a ready verdict always arms a
        // charge.
        return execute(level, consolePos, anchorPos, false);
    }

    /** As above, plus whether the "jump anyway" override was used. */
    public static NavigationLogic.JumpResult execute(ServerLevel level, BlockPos consolePos, GlobalPos anchorPos,
            boolean override) {
        return execute(level, consolePos, anchorPos, override, true);
    }

    /** As above; {@code start} false makes it a pure readiness check (no charge). */
    private static NavigationLogic.JumpResult execute(ServerLevel level, BlockPos consolePos, GlobalPos anchorPos,
                                                      boolean override, boolean start) {
        // Every refusal built below reuses this verdict's cost and anchor name, so the caller can
        // still show what the jump would have cost.
        NavigationLogic.JumpResult validation = NavigationLogic.validateJump(level, consolePos, anchorPos);

        // every ship tie at once on a low-fuel engine: the crew earns the misuse advancement
        RiftEngineBaseBlockEntity base = RiftEngineBaseBlockEntity.findController(level, consolePos);
        // This runs before the readiness check, so the misuse advancement is awarded even when the
        // jump itself is refused. It needs all of these: a rope, a lock or active phase sticker, a
        // world dock and a stuck sticker, on a low-fuel engine.
        if (base != null && ShipJumpGuards.hasRopeAttached(level, consolePos)
                && (ShipJumpGuards.isAssemblyLocked(level, consolePos)
                    || ShipJumpGuards.hasActivePhaseSticker(level, consolePos))
                && ShipJumpGuards.isDockedToWorld(level, consolePos)
                && ShipJumpGuards.hasStuckSticker(level, consolePos) && base.isLowFuel()) {
            RiftborneAdvancements.onRiftMisuse(ShipPhysics.playersAboard(level, consolePos));
        }

        if (!validation.status().isReady()) {
            return validation;
        }
        // The verdict can be ready while no controller is found; arming the charge needs the base,
        // so this case becomes a multiblock refusal.
        if (base == null) {
            return new NavigationLogic.JumpResult(JumpStatus.MULTIBLOCK_INCOMPLETE, validation.cost(), validation.anchorName());
        }
        // Refuses a second request while a charge is already running, so the armed target and cost
        // are not overwritten.
        if (base.isJumpCharging()) {
            return new NavigationLogic.JumpResult(JumpStatus.JUMP_IN_PROGRESS, validation.cost(), validation.anchorName());
        }
        // A non-null result is the first tie found, in rope, lock, dock, stuck order.
        NavigationLogic.JumpResult tie = checkShipTies(level, consolePos, validation.cost(), validation.anchorName());
        if (tie != null) {
            return tie;
        }

        // a riveted ship cannot change dimension
        if (!anchorPos.dimension().equals(level.dimension())
                && ShipPhysics.hasRivetParts(level, consolePos)) {
            return new NavigationLogic.JumpResult(
                    JumpStatus.RIVETED_CROSS_DIM, validation.cost(), validation.anchorName());
        }

        ServerLevel destLevel = level.getServer().getLevel(anchorPos.dimension());
        // These checks only apply when the destination level is loaded and is a different level.
        // An unloaded destination passes here, and `performJump` later logs it and skips the warp.
        if (destLevel != null && destLevel != level) {
            if (ShipPhysics.plotTakenIn(destLevel, level, consolePos)) {
                return new NavigationLogic.JumpResult(
                        JumpStatus.PLOT_TAKEN_CROSS_DIM, validation.cost(), validation.anchorName());
            }
            if (ShipPhysics.outOfWorldHeightIn(destLevel, level, consolePos)) {
                return new NavigationLogic.JumpResult(
                        JumpStatus.WORLD_HEIGHT_CROSS_DIM, validation.cost(), validation.anchorName());
            }
        }

        int cost = validation.cost();
        // In the readiness-only path, the result is built before any scatter or chunk preload, so
        // a check never touches the random source or loads chunks.
        if (!start) {
            return new NavigationLogic.JumpResult(JumpStatus.READY, cost, validation.anchorName());
        }
        // arm the charge toward the (possibly scattered) target
        GlobalPos target = scatterAnchorTarget(level, anchorPos);
        // Chunks are preloaded around the block centre of the scattered target, not the stored
        // anchor, so the area where the ship will land is the one made ready.
        NavigationLogic.preloadDestinationChunks(level, consolePos, target.dimension(), target.pos().getX() + 0.5,
                target.pos().getZ() + 0.5);
        // The charge is armed before the override flag is set, and both are stored on the base for
        // the later jump to read.
        base.startJumpCharge(target, cost);
        base.setJumpOverride(override);
        return new NavigationLogic.JumpResult(JumpStatus.READY, cost, validation.anchorName());
    }

    /**
     * Offsets the anchor target by a random point in a disk whose radius depends
     * on the anchor's calibration RPM. No scatter when the configured maximum is
     * 0 or the radius comes out 0.
     */
    private static GlobalPos scatterAnchorTarget(ServerLevel level, GlobalPos anchorPos) {
        // A configured maximum of zero or less turns scatter off entirely, and the saved anchor
        // data is never read.
        if (RiftborneConfig.ANCHOR_PRECISION_SCATTER_MAX.get() <= 0) {
            return anchorPos;
        }
        // The radius depends on the anchor's stored calibration RPM, through the formula in
        // `NavigationLogic`.
        int rpm = RiftAnchorSavedData.get(level.getServer()).getRpm(anchorPos);
        double radius = NavigationLogic.anchorScatterRadius(rpm);
        if (radius <= 0) {
            return anchorPos;
        }
        // Draws a random angle and a random distance inside the disk.
        double ang = level.getRandom().nextDouble() * Math.PI * 2.0;
        // Taking the square root spreads the points evenly over the disk's area; without it, too
        // many would land near the centre. For example, radius 10 with a draw of 0.25 gives r = 10
        // × 0.5 = 5.
        double r = radius * Math.sqrt(level.getRandom().nextDouble()); // sqrt: area-uniform
        // With angle 0 and r = 5, cos gives dx = 5 and sin gives dz = 0. Rounding to whole blocks
        // means a small r can still produce no offset at all.
        int dx = (int) Math.round(Math.cos(ang) * r);
        int dz = (int) Math.round(Math.sin(ang) * r);
        // Only X and Z shift; the anchor's Y and dimension are kept unchanged.
        return GlobalPos.of(anchorPos.dimension(), anchorPos.pos().offset(dx, 0, dz));
    }

    /**
     * Validates a jump along the ship's facing for a chosen distance and, when
     * ready, arms the jump charge toward the horizontal target.
     *
     * @return the verdict
     */
    public static NavigationLogic.JumpResult executeDirectional(ServerLevel level, BlockPos consolePos, int distance) {
        return executeDirectional(level, consolePos, distance, false);
    }

    /** As {@link #executeDirectional(ServerLevel, BlockPos, int)}, plus the "jump anyway" override. */
    public static NavigationLogic.JumpResult executeDirectional(ServerLevel level, BlockPos consolePos, int distance,
                                                                boolean override) {
        return executeDirectional(level, consolePos, distance, override, true);
    }

    /** As above; {@code start} false makes it a pure readiness check (no charge). */
    private static NavigationLogic.JumpResult executeDirectional(ServerLevel level, BlockPos consolePos, int distance,
                                                                 boolean override, boolean start) {
        // The requested distance is clamped before it is used, so both the cost and the displayed
        // name use the clamped value.
        int dist = NavigationLogic.clampDistance(distance);
        NavigationLogic.EngineState eng = NavigationLogic.gather(level, consolePos);
        int cost = NavigationLogic.computeDirectionalCost(dist, eng.mass(), eng.reinforcedCasings());
        // A free jump zeroes the cost before evaluation, so the fuel check runs against 0.
        if (eng.freeJump()) {
            cost = 0;
        }
        // This label stands in for an anchor name in every result returned from this path.
        String name = "Directional Jump (forward " + dist + ")";

        // This path has no anchor, so readiness comes from the gathered engine state and the cost,
        // not from `validateJump`. There is no scatter and no cross-dimension check.
        JumpStatus status = NavigationLogic.evaluateDirectional(eng, cost);
        if (!status.isReady()) {
            return new NavigationLogic.JumpResult(status, cost, name);
        }

        RiftEngineBaseBlockEntity base = RiftEngineBaseBlockEntity.findController(level, consolePos);
        if (base == null) {
            return new NavigationLogic.JumpResult(JumpStatus.MULTIBLOCK_INCOMPLETE, cost, name);
        }
        if (base.isJumpCharging()) {
            return new NavigationLogic.JumpResult(JumpStatus.JUMP_IN_PROGRESS, cost, name);
        }
        NavigationLogic.JumpResult tie = checkShipTies(level, consolePos, cost, name);
        if (tie != null) {
            return tie;
        }
        if (!start) {
            // Returns the evaluated ready status with nothing armed. The yaw read and chunk
            // preload below are skipped.
            return new NavigationLogic.JumpResult(status, cost, name);
        }

        // the direction is frozen at click time
        float yaw = ShipPhysics.shipFrontYaw(level, consolePos, base.getForward());
        double dirX;
        double dirZ;
        // A NaN yaw means no facing could be found. The fallback points along negative Z, the same
        // direction that yaw 0 produces.
        if (Float.isNaN(yaw)) {
            dirX = 0.0; // fallback: horizontal -Z
            dirZ = -1.0;
        } else {
            // Yaw 90 gives rad = π/2, so dirX = 1 and dirZ = 0, pointing along positive X. Yaw 0
            // gives (0, −1).
            double rad = Math.toRadians(yaw);
            dirX = Math.sin(rad);
            dirZ = -Math.cos(rad);
        }
        // The target is called provisional because only X and Z are fixed here. The direction and
        // distance are also stored on the base by `setJumpDirectional`.
        GlobalPos provisional = NavigationLogic.directionalXZTarget(level, eng, dirX, dirZ, dist);
        NavigationLogic.preloadDirectionalChunks(level, consolePos, eng, dirX, dirZ, dist);

        // The charge is armed first; after that, the override and the directional data are stored
        // on the base.
        base.startJumpCharge(provisional, cost);
        base.setJumpOverride(override);
        base.setJumpDirectional(dirX, dirZ, dist);
        return new NavigationLogic.JumpResult(status, cost, name);
    }

    /**
     * Returns the refusal for a ship held by a rope, a lock or active phase
     * sticker, a world dock or a stuck sticker, or null when the ship carries no tie.
     */
    private static NavigationLogic.JumpResult checkShipTies(ServerLevel level, BlockPos consolePos,
                                                            int cost, String name) {
        // Checks run in a fixed order, and only the first tie found is reported. A ship that is
        // both roped and docked always gets `ROPE_ATTACHED`.
        if (ShipJumpGuards.hasRopeAttached(level, consolePos)) {
            return new NavigationLogic.JumpResult(JumpStatus.ROPE_ATTACHED, cost, name);
        }
        if (ShipJumpGuards.isAssemblyLocked(level, consolePos)
                || ShipJumpGuards.hasActivePhaseSticker(level, consolePos)) {
            return new NavigationLogic.JumpResult(JumpStatus.SHIP_LOCKED, cost, name);
        }
        if (ShipJumpGuards.isDockedToWorld(level, consolePos)) {
            return new NavigationLogic.JumpResult(JumpStatus.SHIP_DOCKED, cost, name);
        }
        if (ShipJumpGuards.hasStuckSticker(level, consolePos)) {
            return new NavigationLogic.JumpResult(JumpStatus.SHIP_STUCK, cost, name);
        }
        // Null means the ship has no tie, so the caller moves on to the next gate.
        return null;
    }

    /**
     * Triggers the jump this console has selected: the directional jump if that
     * is selected, else the last selected anchor. Null when there is no
     * controller or nothing is selected.
     */
    public static NavigationLogic.JumpResult triggerSelectedJump(ServerLevel level, BlockPos consolePos) {
        return triggerSelectedJump(level, consolePos, false);
    }

    /** As above, plus the "jump anyway" override. */
    public static NavigationLogic.JumpResult triggerSelectedJump(ServerLevel level, BlockPos consolePos,
            boolean override) {
        return selectedJump(level, consolePos, override, true);
    }

    /**
     * The readiness twin of {@link #triggerSelectedJump}: the same verdict with
     * nothing committed.
     */
    public static NavigationLogic.JumpResult checkSelectedJump(ServerLevel level, BlockPos consolePos) {
        return selectedJump(level, consolePos, false, false);
    }

    /**
     * Shared by the trigger and the check, so both use the same selection rule and gates. Null
     * means there is no controller or nothing is selected, which is different from a refusal.
     */
    private static NavigationLogic.JumpResult selectedJump(ServerLevel level, BlockPos consolePos,
            boolean override, boolean start) {
        RiftEngineBaseBlockEntity controller = RiftEngineBaseBlockEntity.findController(level, consolePos);
        if (controller == null) {
            return null;
        }
        // a selected directional jump takes precedence over the last anchor
        if (controller.isDirectionalSelected()) {
            // The stored selected distance is passed as is; `executeDirectional` clamps it.
            return executeDirectional(level, consolePos, controller.getSelectedJumpDistance(),
                    override, start);
        }
        // The last selected anchor is read twice, and only a non-null value reaches `execute`.
        if (controller.getLastSelectedAnchor() != null) {
            return execute(level, consolePos, controller.getLastSelectedAnchor(), override, start);
        }
        return null;
    }

    /**
     * Moves the ship to {@code anchorPos} and applies the jump's consequences:
     * after-effects on nearby players, core cooldown and temperature reset, a
     * possible overheat misfire into The Rift, and the jump's sounds and particles.
     */
    public static void performJump(ServerLevel level, BlockPos consolePos, GlobalPos anchorPos) {
        // The origin is the engine's world position, taken before the move. All distances,
        // particles, and the departure record are measured from it.
        NavigationLogic.EngineState engine = NavigationLogic.gather(level, consolePos);
        Vec3 origin = engine.worldPos();
        // Only the vertical component gets the configured offset. X and Z aim at the block centre,
        // for example anchor (100, 64, −20) with offset 2 becomes (100.5, 66.5, −19.5).
        double yOffset = RiftborneConfig.JUMP_Y_OFFSET.get();
        Vec3 target = new Vec3(
                anchorPos.pos().getX() + 0.5,
                anchorPos.pos().getY() + 0.5 + yOffset,
                anchorPos.pos().getZ() + 0.5);

        RiftEngineBaseBlockEntity base = RiftEngineBaseBlockEntity.findController(level, consolePos);
        // A jump counts as a return jump when the anchor equals the base's stored return target. A
        // return jump changes the advancement, the cross-dimension landing and whether the core
        // resource is paid.
        boolean returnJump = base != null && anchorPos.equals(base.getReturnTarget());

        double distance = origin.distanceTo(target);
        // footprint and riders, captured before the warp while they are still aboard
        AABB assemblyBox = ShipPhysics.assemblyWorldBox(level, consolePos);
        Vec3 asmCenter = assemblyBox != null ? assemblyBox.getCenter() : origin;
        Vec3 asmSize = assemblyBox != null
                ? new Vec3(assemblyBox.getXsize(), assemblyBox.getYsize(), assemblyBox.getZsize())
                : null;
        List<ServerPlayer> aboard = ShipPhysics.playersAboard(level, consolePos);
        Vec3 delta = target.subtract(origin);
        boolean crossDim = !anchorPos.dimension().equals(level.dimension());
        // After-effects are applied at the origin, to players still standing there, before
        // anything moves.
        applyAfterEffects(level, origin, distance, returnJump, crossDim);
        // With no base, the configured base temperature stands in for the core temperature, and no
        // misfire can be rolled.
        double temp = base != null ? base.getCoreTemperature() : RiftborneConfig.CORE_TEMP_BASE.get();
        // a misfire needs a free spot in The Rift (or no Rift at all, in which case it is skipped later)
        var rift = level.getServer().getLevel(RiftDimension.RIFT);
        // Because of `&&` short-circuiting, the random roll happens before the Rift space checks.
        // With no Rift level, the misfire can still be chosen here and `riftMisfire` then returns
        // early.
        boolean misfire = base != null && rollMisfire(level, temp)
                && (rift == null
                    || (!ShipPhysics.plotTakenIn(rift, level, consolePos)
                        && !ShipPhysics.outOfWorldHeightIn(rift, level, consolePos)));

        CreateRiftborne.LOGGER.info("Rift jump: {} {} -> {} {} ({} blocks, {} player(s) aboard){}",
                level.dimension().location(), BlockPos.containing(origin),
                anchorPos.dimension().location(), anchorPos.pos(),
                Math.round(distance), aboard.size(),
                misfire ? ", misfired into The Rift" : "");

        // cooldown (longer when overheated), stabilizer drain, departure record, heat reset
        if (base != null) {
            // The cooldown grows with overheat. For example, with an overheat fraction of 0.5 and
            // an extra of 30, round(15) = 15 seconds are added to the base cooldown.
            double overFrac = RiftEngineCoreBlockEntity.overheatFraction(temp);
            int extra = (int) Math.round(overFrac * RiftborneConfig.CORE_OVERHEAT_COOLDOWN_EXTRA.get());
            base.startCoreCooldown(RiftborneConfig.CORE_COOLDOWN_SECONDS.get() + extra);
            // The drain uses the cost fraction of the charge that was armed, so it must run before
            // anything resets the charge state.
            base.drainStabilizerCharge((float) base.getJumpChargeCostFraction());
            base.recordDeparture(GlobalPos.of(level.dimension(), BlockPos.containing(origin)));
            // The temperature is reset only after `temp` was captured. The misfire roll, the extra
            // cooldown and the critical check below all use the pre-jump heat.
            base.resetCoreTemperature();
            // At or above the critical temperature, the discharge hits creatures around the
            // origin, not at the destination.
            if (temp >= RiftborneConfig.CORE_TEMP_CRITICAL.get()) {
                dischargePulse(level, origin);
            }
        }

        // where the ship actually ended up, for the arrival cue; null when it did not arrive anywhere
        Vec3 arrival = null;
        ServerLevel arrivalLevel = null;

        // A misfire replaces the planned destination completely. `arrival` stays null, so no
        // destination tear is sent and no destination particles are spawned.
        if (misfire) {
            riftMisfire(level, consolePos, origin, aboard);
        } else {
            if (crossDim) {
                ServerLevel destLevel = level.getServer().getLevel(anchorPos.dimension());
                // An unloaded destination is only logged. The ship stays put, `arrival` stays
                // null, but the cooldown and after-effects above have already been applied.
                if (destLevel == null) {
                    CreateRiftborne.LOGGER.warn(
                            "Rift jump to {} skipped: that dimension is not loaded on this server",
                            anchorPos.dimension().location());
                }
                if (destLevel != null) {
                    arrivalLevel = destLevel;
                    if (returnJump) {
                        // A return jump lands at a computed cross-dimension spot rather than at
                        // the anchor, and it pays no core resource.
                        Vec3 landing = NavigationLogic.computeCrossDimLanding(level, consolePos, destLevel, origin);
                        arrival = landing;
                        warpShipTo(level, consolePos, destLevel, landing, aboard);
                    } else {
                        // outbound: pays the destination's core resource
                        if (base != null) {
                            // The resource charged is the one the destination dimension requires,
                            // and it is charged before the warp is attempted.
                            base.consumeCoreResource(CrossDimJumps.requiredResource(
                                    anchorPos.dimension()));
                        }
                        arrival = target;
                        warpShipTo(level, consolePos, destLevel, target, aboard);
                        // other worlds: neither leaving nor entering The Rift
                        if (!level.dimension().equals(RiftDimension.RIFT)
                                && !anchorPos.dimension().equals(RiftDimension.RIFT)) {
                            for (ServerPlayer sp : aboard) {
                                RiftborneAdvancements.award(sp, "other_worlds");
                            }
                        }
                    }
                }
            } else {
                // same-dimension
                arrival = target;
                arrivalLevel = level;
                // players around the ship get the ids of the ships that jump before it moves
                List<java.util.UUID> jumpedShips = ShipPhysics.assemblyShipUuids(level, consolePos);
                if (!jumpedShips.isEmpty() && assemblyBox != null) {
                    for (ServerPlayer rider : level.getEntitiesOfClass(
                            ServerPlayer.class, assemblyBox.inflate(2.0))) {
                        PacketDistributor.sendToPlayer(rider,
                                new com.syneza.create_riftborne.network.JumpSnapPayload(jumpedShips));
                    }
                }
                ShipPhysics.teleportShip(level, consolePos, target);
                for (ServerPlayer sp : aboard) {
                    PacketDistributor.sendToPlayer(sp,
                            new com.syneza.create_riftborne.network.WarpEffectPayload(1.0f, true));
                }
                // Runs after the teleport, so any bound ship-call footprint is refreshed at the
                // new position.
                ShipCallManager.refreshFootprintIfBound(level, consolePos);
            }
        }

        // Runs for every outcome, including a misfire or a skipped warp, using the rider list
        // captured before the jump.
        JumpExecutor.rollPotatoCleanse(level, aboard);

        // When the ship did not arrive anywhere, `arrival` is null and only the origin tear is
        // sent.
        sendJumpFired(level, asmCenter, asmSize, origin, arrivalLevel, arrival);
        level.playSound(null, BlockPos.containing(origin), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.BLOCKS, 0.8f, 1.4f);
        spawnJumpParticles(level, origin);
        // Destination effects are drawn only for a same-dimension jump that did not misfire.
        // Cross-dimension arrivals get only the tear packet.
        if (!misfire && !crossDim) {
            spawnJumpParticles(level, target);
            if (asmSize != null) {
                spawnShipBurst(level, asmCenter, asmSize);
                spawnShipBurst(level, asmCenter.add(delta), asmSize);
            }
        }
    }

    /**
     * Sends the jump tear to every player in the origin level, including the
     * destination when it lies in the same level; a destination in another level
     * gets its own tear sent to that level's players.
     */
    private static void sendJumpFired(ServerLevel level, Vec3 asmCenter, Vec3 asmSize, Vec3 origin,
                                      ServerLevel arrivalLevel, Vec3 arrival) {
        // The tear radius is half the largest footprint side, so a 6×4×10 ship gives 5. Without a
        // footprint it defaults to 2.
        float radius = asmSize == null ? 2.0f : (float) (Math.max(asmSize.x, Math.max(asmSize.y, asmSize.z)) / 2.0);
        // the assembly's centre at the arrival, keeping its offset from the origin
        Vec3 dest = (arrival != null && arrivalLevel != null) ? arrival.add(asmCenter.subtract(origin)) : null;
        // When the arrival is in the same level, one payload carries both the origin and the
        // destination, with zeros for a missing destination.
        boolean destHere = (dest != null) && (arrivalLevel == level);
        var here = new com.syneza.create_riftborne.network.JumpTearPayload(1.0f,
                asmCenter.x, asmCenter.y, asmCenter.z, radius,
                destHere ? dest.x : 0, destHere ? dest.y : 0, destHere ? dest.z : 0,
                destHere ? radius : 0f, true, net.minecraft.core.BlockPos.ZERO, net.minecraft.world.phys.Vec3.ZERO);
        for (ServerPlayer sp : level.players()) {
            PacketDistributor.sendToPlayer(sp, here);
        }
        // A destination in another level gets a separate payload with an empty origin part, sent
        // only to players in that level.
        if (dest != null && !destHere) {
            var there = new com.syneza.create_riftborne.network.JumpTearPayload(1.0f,
                    0, 0, 0, 0f, dest.x, dest.y, dest.z, radius, true,
                    net.minecraft.core.BlockPos.ZERO, net.minecraft.world.phys.Vec3.ZERO);
            for (ServerPlayer sp : arrivalLevel.players()) {
                PacketDistributor.sendToPlayer(sp, there);
            }
        }
    }

    /**
     * Each poisonous potato stack held by a player aboard has an even chance to
     * turn into plain potatoes.
     */
    private static void rollPotatoCleanse(ServerLevel level, List<ServerPlayer> aboard) {
        for (ServerPlayer sp : aboard) {
            // Both hands are checked on their own, so two held stacks each get their own coin
            // flip.
            for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) {
                net.minecraft.world.item.ItemStack held = sp.getItemInHand(hand);
                if (held.is(net.minecraft.world.item.Items.POISONOUS_POTATO)
                        && level.getRandom().nextBoolean()) {
                    // The whole stack is replaced by an equal count of potatoes, and the
                    // advancement is awarded on each success.
                    sp.setItemInHand(hand, new net.minecraft.world.item.ItemStack(
                            net.minecraft.world.item.Items.POTATO, held.getCount()));
                    RiftborneAdvancements.award(sp, "detox");
                }
            }
        }
    }

    /**
     * Misfire roll: the chance scales with the core's overheat fraction, up to
     * the configured maximum. No chance without overheat.
     */
    private static boolean rollMisfire(ServerLevel level, double tempC) {
        double over = RiftEngineCoreBlockEntity.overheatFraction(tempC);
        // Zero overheat never misfires, and the random value is never drawn. With an overheat of
        // 0.5 and a maximum chance of 0.4, the chance is 0.2.
        return over > 0.0
                && level.getRandom().nextDouble() < over * RiftborneConfig.CORE_MISFIRE_MAX_CHANCE.get();
    }

    /** Space a player needs at the misfire arrival spot. */
    private static final AABB CREW_ARRIVAL_BOX = new AABB(-1.0, -1.0, -1.0, 1.0, 3.0, 1.0);

    private static final double MAX_HALF_EXTENT = 32.0;

    /**
     * The misfire: instead of reaching its destination, the ship is warped into
     * The Rift; an engine that is not on a ship sends only the players aboard,
     * to a clear spot near the origin's Rift coordinates.
     */
    private static void riftMisfire(ServerLevel level, BlockPos consolePos, Vec3 origin,
                                    List<ServerPlayer> aboard) {
        // Without a loaded Rift, the misfire only logs. Nothing moves and no arrival advancement
        // is given, though the cooldown has already been applied.
        ServerLevel rift = level.getServer().getLevel(RiftDimension.RIFT);
        if (rift == null) {
            CreateRiftborne.LOGGER.warn("Rift jump misfire skipped: The Rift dimension is not loaded on this server");
            return;
        }
        if (ShipPhysics.isOnShip(level, consolePos)) {
            // The ship is carried whole, to the same cross-dimension landing a return jump would
            // use.
            Vec3 landing = NavigationLogic.computeCrossDimLanding(level, consolePos, rift, origin);
            warpShipTo(level, consolePos, rift, landing, aboard);
        } else {
            // free-standing: only the crew goes, at 1/16 of the origin's horizontal position
            double riftX = origin.x / 16.0;
            double riftZ = origin.z / 16.0;
            // Searches for a clear crew-sized box near height 128. For example, origin x = 1600
            // maps to Rift x = 100.
            Vec3 spot = NavigationLogic.clearSpotNear(rift, CREW_ARRIVAL_BOX, riftX, 128.0, riftZ);
            for (ServerPlayer sp : aboard) {
                // The empty set makes every coordinate absolute. The player's current rotation is
                // kept.
                sp.teleportTo(rift, spot.x, spot.y, spot.z, Set.of(), sp.getYRot(), sp.getXRot());
                sp.setDeltaMovement(Vec3.ZERO);
                // a raw teleport keeps the fall distance; reset it so the arrival doesn't hurt
                sp.fallDistance = 0.0f;
                PacketDistributor.sendToPlayer(sp,
                        new com.syneza.create_riftborne.network.WarpEffectPayload(1.0f, true));
            }
        }
        // Every rider captured before the jump is counted as arriving, even in the ship path.
        for (ServerPlayer sp : aboard) {
            RiftborneAdvancements.onRiftArrival(sp);
        }
    }

    private static void warpShipTo(ServerLevel level, BlockPos consolePos, ServerLevel destLevel, Vec3 landing,
                                   List<ServerPlayer> aboard) {
        // players carried into The Rift are marked as ship arrivals; the marks are cleared 100 ticks later
        java.util.List<java.util.UUID> markedIds = java.util.List.of();
        // The marks are made before the warp, while players are still inside the ship's box.
        if (destLevel.dimension().equals(RiftDimension.RIFT)) {
            AABB shipBox = ShipPhysics.assemblyWorldBox(level, consolePos);
            // Anyone within 3 blocks of the ship box is marked, so passengers who are not counted
            // aboard are included. Without a box, only the aboard list is marked.
            List<ServerPlayer> carried = shipBox != null
                    ? level.getEntitiesOfClass(ServerPlayer.class, shipBox.inflate(3.0))
                    : aboard;
            carried.forEach(sp -> RiftDimension.markShipArrival(sp.getUUID()));
            markedIds = carried.stream().map(Entity::getUUID).toList();
        }
        // A failed warp is only logged. The marks and the warp effect packets below still go out.
        if (!ShipPhysics.warpShipToDimension(level, consolePos, destLevel, landing)) {
            CreateRiftborne.LOGGER.warn("Rift jump to {}: the ship at the engine at {} was not warped",
                    destLevel.dimension().location(), consolePos);
        }
        if (!markedIds.isEmpty()) {
            // The clear runs after 100 more server ticks.
            clearShipArrivalsAfter(100, markedIds);
        }
        for (ServerPlayer sp : aboard) {
            PacketDistributor.sendToPlayer(sp,
                    new com.syneza.create_riftborne.network.WarpEffectPayload(1.0f, true));
        }
    }

    /** Clears the given ship-arrival marks once the given number of server ticks have passed. */
    private static void clearShipArrivalsAfter(int ticks, java.util.List<java.util.UUID> ids) {
        java.util.concurrent.atomic.AtomicReference<java.util.function.Consumer<ServerTickEvent.Post>> self =
                new java.util.concurrent.atomic.AtomicReference<>();
        int[] left = {ticks};
        self.set(event -> {
            if (--left[0] > 0) {
                return;
            }
            ids.forEach(RiftDimension::clearShipArrival);
            NeoForge.EVENT_BUS.unregister(self.get());
        });
        NeoForge.EVENT_BUS.addListener(self.get());
    }

    /** Overheat discharge: magic damage to every LivingEntity within 4 blocks,
     *  plus smoke, flames and an explosion sound. */
    private static void dischargePulse(ServerLevel level, Vec3 at) {
        // The box reaches 4 blocks from the point on every axis, so the affected area is a cube,
        // not a sphere.
        AABB box = new AABB(at, at).inflate(4.0);
        for (net.minecraft.world.entity.LivingEntity e : level.getEntitiesOfClass(
                net.minecraft.world.entity.LivingEntity.class, box)) {
            // Every living entity in the box takes 6 magic damage, players and ship crew included.
            e.hurt(level.damageSources().magic(), 6.0f);
        }
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE,
                at.x, at.y, at.z, 40, 1.0, 1.0, 1.0, 0.05);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME,
                at.x, at.y, at.z, 30, 1.0, 1.0, 1.0, 0.06);
        level.playSound(null, net.minecraft.core.BlockPos.containing(at),
                net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 0.7f);
    }

    /**
     * Traces the edges of the ship's box with reverse portal particles.
     */
    public static void spawnShipOutline(ServerLevel level, Vec3 center, Vec3 size, double pointsPerBlock) {
        spawnShipOutline(level, center, size, pointsPerBlock, net.minecraft.core.particles.ParticleTypes.REVERSE_PORTAL);
    }

    /** Largest box edge the outline and the ship cloud cover. */
    private static final double OUTLINE_MAX_SIZE = 64.0;

    /** Same outline, with the given particle. */
    public static void spawnShipOutline(ServerLevel level, Vec3 center, Vec3 size, double pointsPerBlock,
            net.minecraft.core.particles.ParticleOptions particle) {
        // Each half-extent is capped at 32, so a huge ship's outline stays 64 blocks wide or less,
        // still centred.
        double hx = Math.min(size.x, OUTLINE_MAX_SIZE) / 2.0;
        double hy = Math.min(size.y, OUTLINE_MAX_SIZE) / 2.0;
        double hz = Math.min(size.z, OUTLINE_MAX_SIZE) / 2.0;
        Vec3[] corners = new Vec3[8];
        int idx = 0;
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sy = -1; sy <= 1; sy += 2) {
                for (int sz = -1; sz <= 1; sz += 2) {
                    // Bit 2 of `idx` is the X sign, bit 1 the Y sign and bit 0 the Z sign, which
                    // is what makes the XOR test below work.
                    corners[idx++] = new Vec3(center.x + sx * hx, center.y + sy * hy, center.z + sz * hz);
                }
            }
        }
        // the 12 edges of the box: corners differing in exactly one axis
        for (int i = 0; i < 8; i++) {
            for (int j = i + 1; j < 8; j++) {
                // Two corners whose index bits differ in exactly one place differ on one axis
                // only, so they share an edge. This gives the 12 edges out of 28 pairs.
                if (Integer.bitCount(i ^ j) != 1) {
                    continue;
                }
                Vec3 a = corners[i];
                Vec3 b = corners[j];
                // Points per edge are clamped to 2 through 24. A 10-block edge at 1.5 per block
                // gives 15, which means 16 particles including both ends. A 64-block edge is
                // capped at 24.
                int n = Math.clamp((int) (a.distanceTo(b) * pointsPerBlock), 2, 24);
                for (int k = 0; k <= n; k++) {
                    // Both ends are drawn, since k runs from 0 up to n inclusive.
                    double t = (double) k / n;
                    level.sendParticles(particle,
                            a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t,
                            1, 0.0, 0.0, 0.0, 0.0);
                }
            }
        }
    }

    /**
     * One ship's jump burst: the outline when JUMP_SHIP_OUTLINE is on, plus a
     * portal cloud filling its volume.
     */
    private static void spawnShipBurst(ServerLevel level, Vec3 center, Vec3 size) {
        if (RiftborneConfig.JUMP_SHIP_OUTLINE.get()) {
            spawnShipOutline(level, center, size, 1.5);
        }
        // The cloud is always emitted; only the outline depends on the config.
        emitShipCloud(center, size, level::sendParticles);
    }

    /** The ship-jump cloud: portal particles across the (capped) ship volume, the
     *  count scaling with volume up to 220, routed through a {@link ParticleSpray}. */
    public static void emitShipCloud(Vec3 center, Vec3 size, ParticleSpray spray) {
        double hx = Math.min(size.x, OUTLINE_MAX_SIZE) / 2.0;
        double hy = Math.min(size.y, OUTLINE_MAX_SIZE) / 2.0;
        double hz = Math.min(size.z, OUTLINE_MAX_SIZE) / 2.0;
        // The count uses the uncapped volume, while only the spread is capped. A 4×4×4 ship gives
        // 8 + 9.6, or 17. A 10×10×10 ship gives 158. Anything from about 11.3 blocks on a side
        // upward hits the cap of 220.
        spray.spray(net.minecraft.core.particles.ParticleTypes.PORTAL,
                center.x, center.y, center.z,
                (int) Math.min(220, 8 + size.x * size.y * size.z * 0.15), hx, hy, hz, 0.3);
    }

    /** Jump advancements, phase blight and timed slowness, mining fatigue and nausea
     *  for players near the jump origin. */
    private static void applyAfterEffects(ServerLevel level, Vec3 center, double distance,
                                          boolean returnJump, boolean crossDim) {
        // Seconds are converted to game ticks at 20 per second.
        int ticks = RiftborneConfig.JUMP_EFFECT_SECONDS.get() * 20;
        double radius = RiftborneConfig.JUMP_EFFECT_RADIUS.get();
        // a cross-dimension jump uses its own blight amount
        float blight = (float) (crossDim
                ? RiftborneConfig.RIFT_JUMP_BLIGHT_INTERDIM.get().doubleValue()
                : RiftborneConfig.RIFT_JUMP_BLIGHT.get().doubleValue());
        // The area is a cube with sides of twice the radius, centred on the origin.
        AABB box = AABB.ofSize(center, radius * 2, radius * 2, radius * 2);
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, box)) {
            // Every player in range is credited, including creative players and those with phase
            // stability.
            RiftborneAdvancements.onJump(player, distance, returnJump);
            // phase blight accumulates per jump, capped at 1; phase stability exempts
            if (blight > 0.0f && !player.isCreative() && !player.isSpectator()
                    && !RiftborneEnchantments.hasPhaseStability(level, player)) {
                net.minecraft.nbt.CompoundTag pdata = player.getPersistentData();
                float cur = pdata.getFloat("create_riftborne:phase_blight");
                // Each jump adds the configured amount, capped at 1. For example, 0.9 + 0.25 is
                // stored as 1.0.
                pdata.putFloat("create_riftborne:phase_blight", Math.min(1.0f, cur + blight));
            }
            // Blight is added before this check, so a zero duration turns off only the status
            // effects, not the blight.
            if (ticks <= 0) {
                continue;
            }
            if (RiftborneEnchantments.hasPhaseStability(level, player)) {
                continue;
            }
            // Amplifier 1 gives level II slowness and mining fatigue. Nausea below uses amplifier
            // 0, which is level I.
            player.addEffect(new MobEffectInstance(
                    MobEffects.MOVEMENT_SLOWDOWN, ticks, 1));
            player.addEffect(new MobEffectInstance(
                    MobEffects.DIG_SLOWDOWN, ticks, 1));
            player.addEffect(new MobEffectInstance(
                    MobEffects.CONFUSION, ticks, 0));
        }
    }

    /** The portal particle burst at a single point. */
    private static void spawnJumpParticles(ServerLevel level, Vec3 pos) {
        emitJumpBurst(pos, level::sendParticles);
    }

    /** The jump-burst cloud: a wide portal spray plus a tighter reverse-portal
     *  one, routed through a {@link ParticleSpray}. */
    public static void emitJumpBurst(Vec3 pos, ParticleSpray spray) {
        // The wide portal spray and the tighter reverse-portal spray are sent through the same
        // spray hook, so callers can route both away from the server level.
        spray.spray(net.minecraft.core.particles.ParticleTypes.PORTAL,
                pos.x, pos.y, pos.z, 90, 1.0, 1.0, 1.0, 0.25);
        spray.spray(net.minecraft.core.particles.ParticleTypes.REVERSE_PORTAL,
                pos.x, pos.y, pos.z, 45, 0.6, 0.6, 0.6, 0.1);
    }
}
