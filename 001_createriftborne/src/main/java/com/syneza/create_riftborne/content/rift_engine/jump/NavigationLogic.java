/*
 * Works out what a rift engine jump costs, whether it may go ahead, and where the ship lands, and
 * builds the anchor list the engine console shows. gather reads one EngineState from the engine
 * controller and ship physics. The cost methods turn that state and a distance into an int cost,
 * and evaluate turns state plus cost into the first blocking JumpStatus. build uses these through
 * toView, statusOf and returnView for display, and validateJump repeats the same calculations
 * right before execution, so the two must stay in step. Both first prune stale anchors from the
 * server's RiftAnchorSavedData, which is the anchor store every lookup here shares. The landing
 * helpers sample heightmaps and search ring grids, loading chunks as they go.
 */
package com.syneza.create_riftborne.content.rift_engine.jump;

import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.apex.nexus.ApexNexusBlockEntity;
import com.syneza.create_riftborne.content.rift_dimension.RiftDimension;
import com.syneza.create_riftborne.content.rift_engine.Reinforcement;
import com.syneza.create_riftborne.content.rift_engine.anchor.AnchorCodes;
import com.syneza.create_riftborne.content.rift_engine.anchor.AnchorKind;
import com.syneza.create_riftborne.content.rift_engine.anchor.AnchorView;
import com.syneza.create_riftborne.content.rift_engine.anchor.RiftAnchorSavedData;
import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseBlockEntity;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side logic for the engine console: reads the live state of a rift engine, builds the
 * {@link NavigationSnapshot} the GUI renders, and validates a jump before it executes.
 *
 * <h2>Jump cost</h2>
 *
 * A jump's cost is the sum of a base term, a distance term and a mass term:
 * <pre>
 *   cost = base + distanceCostPer1000 * distance / 1000 * distanceMult + massCostPer100 * mass / 100
 * </pre>
 * scaled by the {@link Reinforcement} cost multiplier for the engine's reinforced casings and, for
 * cross-dimension jumps, by the configured surcharge. All weights come from {@link RiftborneConfig}.
 *
 * <p>An anchor whose cost reaches the engine's tank capacity is flagged {@link JumpStatus#OUT_OF_RANGE}.
 */
public final class NavigationLogic {

    /** Tank capacity reported when no engine controller is found. */
    public static final int TANK_CAP = 8000;

    /**
     * Upper bound for integer costs, so an absurd mass × distance product never wraps the (int) result
     * negative.
     */
    private static final int COST_OVERFLOW_GUARD = 1_000_000_000;

    /** Labels for the eight horizontal directions, clockwise from north. */
    public static final String[] DIRECTION_LABELS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    /** Y used for Rift Sea arrivals when no better height is found. */
    private static final double RIFT_SEA_FLOAT_Y = 23.0;

    /** Height bracket for arrivals into the Rift. */
    private static final double RIFT_ARRIVAL_MIN_Y = 32.0;
    /**
     * Top of the Rift arrival bracket: computeCrossDimLanding caps the engine height so the ship
     * box's top stays at or below this Y.
     */
    private static final double RIFT_ARRIVAL_MAX_Y = 250.0;

    /** Overworld-to-Rift horizontal coordinate scale. */
    public static final double RIFT_COORD_SCALE = 16.0;

    private static final double ARRIVAL_MARGIN = 2.0;
    /**
     * Spacing in blocks between neighbouring candidate spots in searchSpot; sampleGroundMax
     * samples at half this stride (4 blocks).
     */
    private static final int ARRIVAL_STEP = 8;
    /**
     * Rings 0 to 12 are tried, so the spot search reaches up to 12 × 8 = 96 blocks from the start
     * on each axis and tests at most 25 × 25 = 625 spots.
     */
    private static final int ARRIVAL_RINGS = 12;

    /**
     * Only static methods; not meant to be instantiated.
     */
    private NavigationLogic() {}

    /** A point-in-time read of everything a jump depends on besides the anchor itself. */
    public record EngineState(
            boolean assembled,
            boolean onShip,
            boolean onCooldown,
            int tankAmount,
            int tankCapacity,
            float charge,
            double mass,
            ResourceKey<Level> dimension,
            Vec3 worldPos,
            int reinforcedCasings,
            boolean freeJump,
            boolean interdimensional,
            Set<Item> loadedResources
    ) {}

    /** Validation result for a jump: status, cost and anchor name. */
    public record JumpResult(JumpStatus status, int cost, String anchorName) {}

    /**
     * Reads the live engine state for the console at {@code consolePos}. A console without an engine
     * controller yields {@code assembled == false}, which every downstream check treats as "do not jump".
     */
    public static EngineState gather(ServerLevel level, BlockPos consolePos) {
        // May be null. Every field below then takes a neutral default, so callers never need a
        // null check on the state itself.
        RiftEngineBaseBlockEntity base = RiftEngineBaseBlockEntity.findController(level, consolePos);
        boolean assembled = base != null && base.isAssembled();
        boolean cooldown = base != null && base.isOnCooldown();
        int tankAmount = base != null ? base.getTankAmount() : 0;
        // With no controller the tank reads 0 of TANK_CAP, but evaluate still stops at
        // MULTIBLOCK_INCOMPLETE before any tank check.
        int tankCap = base != null ? base.getTankCapacity() : TANK_CAP;
        float charge = base != null ? base.getStabilizerCharge() : 0.0F;

        // Distance and mass are measured around the console's own position.
        Vec3 worldPos = ShipPhysics.worldPosition(level, consolePos);
        // Both mass and onShip come from the ship physics layer rather than the engine, so they
        // are filled even when no controller exists.
        boolean onShip = ShipPhysics.isOnShip(level, consolePos);
        double mass = ShipPhysics.assemblyMass(level, consolePos);
        int reinforced = base != null ? base.getReinforcementUnits() : 0;
        // Free-jump nexus lookup runs only on an assembled structure: it walks nearby chunk
        // block-entities, so an unassembled console skips it.
        boolean freeJump = assembled && hasFreeJumpNexus(level, worldPos);
        // Cross-dimension ability and loaded resources both come from the core; without a
        // controller the set is empty, so any required dimension resource counts as missing.
        boolean interdimensional = base != null && base.isCoreInterdimensional();
        Set<Item> loaded = base != null ? base.getLoadedResourceItems() : Set.of();

        return new EngineState(assembled, onShip, cooldown, tankAmount, tankCap, charge, mass,
                level.dimension(), worldPos, reinforced, freeJump, interdimensional, loaded);
    }

    /** Whether an active, fully ascended Apex Nexus lies within the configured free-jump range. */
    private static boolean hasFreeJumpNexus(ServerLevel level, Vec3 worldPos) {
        // The radius is read from config on every call, so a changed value takes effect on the
        // next gather.
        double range = RiftborneConfig.NEXUS_FREE_JUMP_RANGE.get();
        // Scan every chunk the range overlaps.
        int r = Mth.ceil(range);
        // Widen by r in each direction, then convert block coordinates to chunk coordinates. For
        // example x = 100.7 and range 40 give blocks 60..140, which are chunks 3..8.
        int minCx = SectionPos.blockToSectionCoord(Mth.floor(worldPos.x) - r);
        int maxCx = SectionPos.blockToSectionCoord(Mth.floor(worldPos.x) + r);
        int minCz = SectionPos.blockToSectionCoord(Mth.floor(worldPos.z) - r);
        int maxCz = SectionPos.blockToSectionCoord(Mth.floor(worldPos.z) + r);
        // Squared range lets the distance test below skip a square root.
        double rangeSq = range * range;
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                // getChunkNow never force-loads; unloaded chunks are skipped.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                // Only the level passed in is scanned, so a nexus in another dimension never
                // grants a free jump.
                if (chunk == null) continue;
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    // The square chunk window is larger than the circle, so this exact test
                    // against the nexus block centre filters out corner hits. The first match
                    // wins, so scan order does not matter.
                    if (be instanceof ApexNexusBlockEntity nexus
                            && nexus.isActive()
                            && nexus.isAscensionFull()
                            && Vec3.atCenterOf(nexus.getBlockPos()).distanceToSqr(worldPos) <= rangeSq) {
                        return true;
                    }
                }
            }
        }
        // Reached when no loaded chunk in the window holds a qualifying nexus.
        return false;
    }

    /** Same-dimension jump cost. Thin delegate over {@link #computeCost(int, double, int, boolean)}. */
    public static int computeCost(int distanceBlocks, double mass, int reinforcedCasings) {
        // Cross-dimension false keeps the surcharge factor at 1.
        return computeCost(distanceBlocks, mass, reinforcedCasings, false);
    }

    /**
     * Anchor jump cost: base + distance term + mass term, multiplied by the reinforcement multiplier and,
     * for a {@code crossDim} jump, by the configured surcharge. The anchor-RPM precision surcharge is
     * applied to the result by the caller (see {@link #surchargedAnchorCost}); free jumps are handled
     * upstream.
     */
    public static int computeCost(int distanceBlocks, double mass, int reinforcedCasings, boolean crossDim) {
        // Anchor jumps use a distance multiplier of 1.0, so only directional jumps scale the
        // distance term.
        return computeCostInternal(distanceBlocks, mass, reinforcedCasings, crossDim,
                RiftborneConfig.JUMP_BASE_COST.get(), 1.0);
    }

    /**
     * Directional-mode cost: its own configured base cost plus a multiplier on the distance term. No
     * anchor RPM surcharge and no cross-dimension surcharge apply.
     */
    public static int computeDirectionalCost(int distanceBlocks, double mass, int reinforcedCasings) {
        // Cross-dimension is fixed to false here, so this cost never includes the cross-dimension
        // surcharge.
        return computeCostInternal(distanceBlocks, mass, reinforcedCasings, false,
                RiftborneConfig.JUMP_DIRECTIONAL_BASE_COST.get(),
                RiftborneConfig.JUMP_DIRECTIONAL_DISTANCE_MULT.get());
    }

    /** Shared cost core; the mode wrappers supply the base cost and distance multiplier. */
    private static int computeCostInternal(int distanceBlocks, double mass, int reinforcedCasings,
                                           boolean crossDim, double baseCost, double distanceMult) {
        // With illustrative config values base 100, 200 per 1000 blocks and 10 per 100 mass, a
        // 2500-block jump of mass 3000 gives 100 + 500 + 300 = 900 before multipliers.
        double raw = costTerms(distanceBlocks, mass, baseCost, distanceMult).sum();
        // Reinforcement and cross-dimension factors multiply the whole sum, base included.
        // Continuing the example, a 0.8 reinforcement factor and a 1.5 surcharge give 900 × 0.8 ×
        // 1.5 = 1080. The clamp below also floors the cost at 0.
        double cost = raw * Reinforcement.costMultiplier(reinforcedCasings)
                * (crossDim ? crossDimMultiplier() : 1.0);
        // Clamp to the overflow guard so a huge product never wraps negative.
        return (int) Math.clamp(Math.round(cost), 0, COST_OVERFLOW_GUARD);
    }

    /** The three terms of the cost curve, exposed so the GUI can show a breakdown. */
    public record JumpCostTerms(double base, double distance, double mass) {
        /**
         * Unscaled total; the multipliers are not part of the breakdown.
         */
        public double sum() {
            return base + distance + mass;
        }
    }

    /** Cost terms for an anchor or directional jump, using the matching base cost and distance multiplier. */
    public static JumpCostTerms costTerms(int distanceBlocks, double mass, boolean directional) {
        // Both the base cost and the distance multiplier switch together, matching what
        // computeCost and computeDirectionalCost each pass to computeCostInternal.
        return costTerms(distanceBlocks, mass,
                directional ? RiftborneConfig.JUMP_DIRECTIONAL_BASE_COST.get() : RiftborneConfig.JUMP_BASE_COST.get(),
                directional ? RiftborneConfig.JUMP_DIRECTIONAL_DISTANCE_MULT.get() : 1.0);
    }

    /**
     * The cost curve split into its terms; {@link #computeCostInternal} multiplies their sum by the
     * reinforcement (and cross-dimension) multiplier.
     */
    public static JumpCostTerms costTerms(int distanceBlocks, double mass, double baseCost, double distanceMult) {
        // Linear in distance. For example 200 per 1000, 2500 blocks and multiplier 1.5 give 200 ×
        // 2.5 × 1.5 = 750.
        double distance = RiftborneConfig.JUMP_DISTANCE_COST_PER_1000.get() * (double) distanceBlocks / 1000.0D * distanceMult;
        // Linear in mass. For example 10 per 100 and mass 3000 give 300.
        double massTerm = (double) RiftborneConfig.JUMP_MASS_COST_PER_100.get() * mass / 100.0D;
        return new JumpCostTerms(baseCost, distance, massTerm);
    }

    /**
     * The anchor's normalized RPM fraction {@code t ∈ [0, 1]} between 32 and 256 RPM. This single scalar
     * drives both the precision scatter (fewer RPM → larger radius) and the cost surcharge (fewer RPM →
     * costlier).
     */
    public static double anchorRpmFraction(int rpm) {
        // Maps 32..256 RPM linearly to 0..1. 144 RPM gives (144 − 32) / 224 = 0.5. Below 32 the
        // value goes negative and above 256 it exceeds 1, so the clamp below is what keeps the
        // range.
        float t = (rpm - 32.0F) / 224.0F;
        return Math.clamp(t, 0.0D, 1.0D);
    }

    /**
     * Worst-case scatter radius (blocks) at the anchor's RPM: {@code SCATTER_MAX × (1 − t)}, so an anchor
     * at full RPM lands exactly.
     */
    public static double anchorScatterRadius(int rpm) {
        // With an illustrative SCATTER_MAX of 10, an anchor at 144 RPM (t = 0.5) may scatter up to
        // 5 blocks, and one at 32 RPM or below may scatter the full 10.
        return RiftborneConfig.ANCHOR_PRECISION_SCATTER_MAX.get() * (1.0D - anchorRpmFraction(rpm));
    }

    /**
     * Cost multiplier from the anchor's RPM, by the same fraction as the scatter: a 32-RPM anchor costs
     * {@code SURCHARGE_MAX}× a full-RPM one. Applied only to anchor jumps ({@link #surchargedAnchorCost});
     * return and directional jumps are exempt.
     */
    public static double anchorCostMultiplier(int rpm) {
        // Linear blend from max at t = 0 down to exactly 1 at t = 1.
        double max = RiftborneConfig.ANCHOR_COST_SURCHARGE_MAX.get();
        // With max = 2 and 144 RPM, the result is 2 + (1 − 2) × 0.5 = 1.5.
        return max + (1.0D - max) * anchorRpmFraction(rpm);
    }

    /**
     * The anchor-jump cost with the anchor's RPM surcharge applied. Only a positive {@code baseCost} is
     * surcharged; a free jump ({@code baseCost} ≤ 0) or a missing server passes through untouched. Clamps
     * to the overflow guard, as {@link #computeCostInternal} does.
     */
    public static int surchargedAnchorCost(int baseCost, MinecraftServer server, GlobalPos anchorPos) {
        // Zero or negative costs are returned unchanged, so a free jump stays free.
        if (baseCost <= 0 || server == null) return baseCost;
        // The RPM is looked up by the anchor's position in the server-wide anchor store.
        int rpm = RiftAnchorSavedData.get(server).getRpm(anchorPos);
        // For example 900 × 1.5 = 1350. Math.round gives a long, so the cap is applied before the
        // narrowing cast.
        return (int) Math.min(COST_OVERFLOW_GUARD, Math.round(baseCost * anchorCostMultiplier(rpm)));
    }

    /** The fixed energy multiplier every cross-dimension jump pays, read from config. */
    public static double crossDimMultiplier() {
        // A configured percentage of 50 yields a factor of 1.5. A percentage of 0 makes
        // cross-dimension jumps cost the same as same-dimension ones.
        return 1.0D + RiftborneConfig.CROSSDIM_SURCHARGE_PERCENT.get() / 100.0D;
    }

    /**
     * Distance to an anchor in another dimension: the engine's X/Z are scaled by the ratio of the two
     * dimensions' coordinate ratios before measuring to the anchor.
     */
    public static int crossDimDistance(EngineState eng, GlobalPos anchorPos) {
        // Both ratios come from CrossDimJumps per dimension. Only their quotient matters here.
        double sourceRatio = CrossDimJumps.ratio(eng.dimension());
        double targetRatio = CrossDimJumps.ratio(anchorPos.dimension());
        // For example a source ratio of 8 and a target ratio of 1 give scale 8, so an engine at x
        // = 100 is measured as if it were at x = 800.
        double scale = sourceRatio / targetRatio;
        // Y is left unscaled. Only the horizontal coordinates are projected.
        Vec3 projected = new Vec3(eng.worldPos().x * scale, eng.worldPos().y, eng.worldPos().z * scale);
        // Measured to the anchor block's centre and rounded to whole blocks, just like the
        // same-dimension distance in toView.
        return (int) Math.round(projected.distanceTo(Vec3.atCenterOf(anchorPos.pos())));
    }

    /** Clamps a player-chosen directional-jump distance to the configured min/max after snapping it to the nearest whole step. */
    public static int clampDistance(int requested) {
        // The step is forced to at least 1, so a zero or negative config value cannot cause a
        // division by zero.
        int step = Math.max(1, RiftborneConfig.DIRECTIONAL_JUMP_STEP.get());
        int min = RiftborneConfig.DIRECTIONAL_JUMP_MIN.get();
        int max = RiftborneConfig.DIRECTIONAL_JUMP_MAX.get();
        // Snap to the nearest whole multiple of the step, then clamp to the bounds (which are not snapped).
        int snapped = Math.round((float) requested / step) * step;
        // With step 50, min 100 and max 1000, a request of 130 gives 130 / 50 = 2.6, which rounds
        // to 3 and snaps to 150, then stays 150. A request of 20 snaps to 0 and is raised to 100.
        // If min or max is not a step multiple, the result may not be one either.
        return Math.max(min, Math.min(max, snapped));
    }

    /**
     * Clockwise rotation from {@code facing} to {@code forward} in degrees (0/90/180/270); 0 when either is
     * null or {@code forward} is not reachable by horizontal turns.
     */
    public static int forwardOffsetDegrees(Direction facing, Direction forward) {
        // Zero is also what a matching pair returns, so callers cannot tell "no rotation" from "no
        // valid input".
        if (facing == null || forward == null) return 0;
        Direction d = facing;
        // At most four quarter turns are tried. For facing NORTH and forward EAST the match comes
        // at i = 1, giving 90.
        for (int i = 0; i < 4; i++) {
            if (d == forward) return i * 90;
            d = d.getClockWise();
        }
        // Reached when forward is never met after four turns, such as a vertical forward.
        return 0;
    }

    /**
     * The landing point for a directional jump of {@code distance} blocks along {@code (dirX, dirZ)} in
     * world space. X/Z are the engine position translated by the offset; Y is placed above the highest
     * ground sampled across the ship footprint ({@link #sampleGroundMax}) plus the configured clearance,
     * keeping the engine's height above the ship bottom.
     */
    public static GlobalPos computeDirectionalTarget(ServerLevel level, BlockPos consolePos, EngineState eng,
                                                     double dirX, double dirZ, int distance) {
        // The world-space engine position is the reference point, so the offset is applied to the
        // engine and not to the console block.
        Vec3 origin = eng.worldPos();
        // The direction is not normalised here, so the caller's (dirX, dirZ) length scales the
        // distance.
        double targetX = origin.x + dirX * distance;
        double targetZ = origin.z + dirZ * distance;

        AABB box = ShipPhysics.shipWorldBox(level, consolePos);
        // Half of the ship box's width. Without a box, a 2-block half-extent stands in, so ground
        // is still sampled over a small square.
        double halfX = box != null ? box.getXsize() / 2.0 : ARRIVAL_MARGIN;
        double halfZ = box != null ? box.getZsize() / 2.0 : ARRIVAL_MARGIN;
        // With no box the engine counts as the ship bottom, so its height above the bottom is
        // zero.
        double shipBottom = box != null ? box.minY : origin.y;

        // Ground is sampled centred on the target X/Z over the ship footprint, loading chunks
        // there as needed.
        int groundMax = sampleGroundMax(level, targetX, targetZ, halfX, halfZ);
        int clearance = RiftborneConfig.DIRECTIONAL_JUMP_CLEARANCE.get();
        double yOffset = RiftborneConfig.JUMP_Y_OFFSET.get();
        // Puts the ship bottom clearance blocks above the highest ground. For example ground 64,
        // clearance 3, engine at 70.5 and ship bottom at 68 give 64 + 3 + 2.5 = 69.5.
        double targetRefY = groundMax + clearance + (origin.y - shipBottom);
        // Turns a block-centre coordinate back into a block index. For example 100.5 gives 100,
        // while 100.4 gives 99.
        int gx = (int) Math.floor(targetX - 0.5);
        int gz = (int) Math.floor(targetZ - 0.5);
        // Convert the reference height back to a block Y, removing the half-block and the configured Y offset.
        int gy = (int) Math.round(targetRefY - 0.5 - yOffset);
        // The target is always in the caller's own dimension.
        return GlobalPos.of(level.dimension(), new BlockPos(gx, gy, gz));
    }

    /**
     * Landing point for a cross-dimension jump. Into the Rift: scaled coordinates, height clamped to the
     * arrival bracket, and the nearest free (or least blocked) spot. Otherwise: above the highest ground
     * under the ship footprint.
     */
    public static Vec3 computeCrossDimLanding(ServerLevel source, BlockPos consolePos, ServerLevel dest, Vec3 at) {
        // Rift membership on each side decides the coordinate scaling and which placement path
        // runs.
        boolean toRift = dest.dimension().equals(RiftDimension.RIFT);
        boolean fromRift = source.dimension().equals(RiftDimension.RIFT);
        // overworld<->Rift coordinates are 1:16; every horizontal path applies the same conversion.
        double atX = at.x, atZ = at.z;
        // Only entry from outside takes this path. A Rift-to-Rift call skips both scaling branches
        // and falls through to ground sampling.
        if (toRift && !fromRift) {
            // Divide by 16, so x = 1600 in the source becomes x = 100 in the Rift.
            atX /= RIFT_COORD_SCALE;
            atZ /= RIFT_COORD_SCALE;
            // Uses the assembly box here, while the ground-sampling path below uses the ship box.
            AABB assembly = ShipPhysics.assemblyWorldBox(source, consolePos);
            // Moving by −at makes the box relative to the engine, so minY and maxY are offsets
            // from the engine. Example: offsets −5 and +10 with at.y = 300 clamp to min(250 − 10,
            // 300) = 240, then max(32 + 5, 240) = 240.
            AABB ship = assembly != null
                    ? assembly.move(-at.x, -at.y, -at.z)
                    : new AABB(-ARRIVAL_MARGIN, -ARRIVAL_MARGIN, -ARRIVAL_MARGIN,
                    ARRIVAL_MARGIN, ARRIVAL_MARGIN, ARRIVAL_MARGIN);
            // Keep the whole ship box inside the arrival bracket.
            double y = Math.max(RIFT_ARRIVAL_MIN_Y - ship.minY,
                    Math.min(RIFT_ARRIVAL_MAX_Y - ship.maxY, at.y));
            // The free spot search runs at the clamped height around the scaled X/Z.
            Vec3 free = freeSpotNear(dest, ship, atX, y, atZ);
            // A fully free spot within the ring span is taken as is.
            if (free != null) return free;
            // No free spot at the clamped height: fall back to the least-blocked spot at the Rift Sea height.
            return clearSpotNear(dest, ship, atX, RIFT_SEA_FLOAT_Y, atZ);
        }
        // Leaving the Rift scales coordinates back up.
        if (fromRift && !toRift) {
            // Multiply by 16, so x = 100 in the Rift becomes x = 1600 outside.
            atX *= RIFT_COORD_SCALE;
            atZ *= RIFT_COORD_SCALE;
        }
        // Ship box extents decide the ground-sampling footprint, exactly as in
        // computeDirectionalTarget.
        AABB box = ShipPhysics.shipWorldBox(source, consolePos);
        double halfX = box != null ? box.getXsize() / 2.0 : ARRIVAL_MARGIN;
        double halfZ = box != null ? box.getZsize() / 2.0 : ARRIVAL_MARGIN;
        double shipBottom = box != null ? box.minY : at.y;
        // Sampled at the converted coordinates in the destination level, loading its chunks.
        int groundMax = sampleGroundMax(dest, atX, atZ, halfX, halfZ);
        // No ground found at the destination: arrive at the Rift Sea height.
        if (groundMax <= dest.getMinBuildHeight() + 1) {
            // Uses the Rift Sea float height for any destination where no ground rose above the
            // build floor.
            return new Vec3(atX, RIFT_SEA_FLOAT_Y, atZ);
        }
        int clearance = RiftborneConfig.DIRECTIONAL_JUMP_CLEARANCE.get();
        // Keeps the engine's height above the ship bottom, so the bottom sits clearance blocks
        // above ground.
        double originAboveBottom = at.y - shipBottom;
        // Unlike computeDirectionalTarget, this returns a world-space Vec3 without the half-block
        // or Y-offset conversion.
        return new Vec3(atX, groundMax + clearance + originAboveBottom, atZ);
    }

    /** Highest motion-blocking surface (leaves ignored) sampled on a sparse grid and the corners of the ship footprint. */
    private static int sampleGroundMax(ServerLevel level, double cx, double cz, double halfX, double halfZ) {
        // Footprint bounds are widened outward with floor and ceil, so partial blocks at the edge
        // are sampled.
        int minX = (int) Math.floor(cx - halfX);
        int maxX = (int) Math.ceil(cx + halfX);
        int minZ = (int) Math.floor(cz - halfZ);
        int maxZ = (int) Math.ceil(cz + halfZ);
        // Starts at the build floor, so the result is never below it. computeCrossDimLanding
        // relies on this to detect "no ground".
        int best = level.getMinBuildHeight();
        // Stride 4. For x from 90 to 110 this samples 90, 94, …, 110.
        for (int x = minX; x <= maxX; x += ARRIVAL_STEP / 2) {
            for (int z = minZ; z <= maxZ; z += ARRIVAL_STEP / 2) {
                best = Math.max(best, groundAt(level, x, z));
            }
        }
        // Corners are added because the stride can skip the far edge. For 90..111 the grid stops
        // at 110, so 111 is only sampled here.
        for (int x : new int[]{minX, maxX}) {
            for (int z : new int[]{minZ, maxZ}) {
                best = Math.max(best, groundAt(level, x, z));
            }
        }
        return best;
    }

    /**
     * Returns the heightmap value, which is one above the topmost motion-blocking non-leaf block
     * in that column.
     */
    private static int groundAt(ServerLevel level, int x, int z) {
        // Load the chunk first: getHeight on an unloaded chunk answers with the minimum build height.
        level.getChunk(x >> 4, z >> 4);
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    }

    /**
     * Nearest spot on an expanding ring grid where the ship box touches no blocks, or else the least
     * blocked spot found (the start point if every spot is fully blocked).
     */
    public static Vec3 clearSpotNear(ServerLevel level, AABB box, double x, double y, double z) {
        // Never returns null, because it starts from the given point as its fallback.
        return searchSpot(level, box, x, y, z, false);
    }

    /**
     * Like {@link #clearSpotNear} but returns {@code null} when no free spot exists within the ring span,
     * instead of falling back to the least-blocked spot.
     */
    @Nullable
    public static Vec3 freeSpotNear(ServerLevel level, AABB box, double x, double y, double z) {
        // Only a zero-block spot qualifies.
        return searchSpot(level, box, x, y, z, true);
    }

    /**
     * The shared arrival-spot search over rings of {@link #ARRIVAL_STEP}-block offsets, nearest first. A
     * fully free spot is returned immediately. When {@code freeOnly}, {@code null} is returned if none is
     * found; otherwise the least-blocked spot is returned.
     */
    @Nullable
    private static Vec3 searchSpot(ServerLevel level, AABB box, double x, double y, double z, boolean freeOnly) {
        // Without freeOnly, the start point is the fallback if every spot is blocked.
        Vec3 best = freeOnly ? null : new Vec3(x, y, z);
        // This value is passed as stopAt to countBlocks. With freeOnly it is 1, so each spot stops
        // at its first block. Otherwise it tightens to the best count so far, so a spot stops
        // counting once it cannot win.
        int fewest = freeOnly ? 1 : Integer.MAX_VALUE;
        // Ring 0 is the start point itself, so an already free start is returned without moving.
        for (int ring = 0; ring <= ARRIVAL_RINGS; ring++) {
            List<int[]> spots = new ArrayList<>();
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // Keeps only cells whose Chebyshev distance equals the ring, which is the
                    // perimeter of the square. Ring r ≥ 1 has 8r cells.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) == ring) {
                        spots.add(new int[]{dx, dz});
                    }
                }
            }
            // Orders each ring by squared Euclidean distance, so edge midpoints come before
            // corners. In ring 1, (0,±1) and (±1,0) score 1 and the corners score 2. List.sort is
            // stable, so ties keep their insertion order.
            spots.sort(Comparator.comparingInt(s -> s[0] * s[0] + s[1] * s[1]));
            for (int[] spot : spots) {
                // Grid offsets are in steps of 8 blocks.
                double sx = x + spot[0] * ARRIVAL_STEP;
                double sz = z + spot[1] * ARRIVAL_STEP;
                // The box is relative to the engine, so moving it by (sx, y, sz) places it in the
                // world, and inflate adds the 2-block margin on every side.
                int blocked = countBlocks(level, box.move(sx, y, sz).inflate(ARRIVAL_MARGIN), fewest);
                if (blocked == 0) {
                    return new Vec3(sx, y, sz);
                }
                // Only a strictly smaller count replaces the best, so on a tie the nearer, earlier
                // spot is kept.
                if (!freeOnly && blocked < fewest) {
                    fewest = blocked;
                    best = new Vec3(sx, y, sz);
                }
            }
        }
        // Null only in freeOnly mode, when none of the up to 625 spots was free.
        return best;
    }

    /** Counts non-air blocks inside the box, bailing out once {@code stopAt} is reached. */
    public static int countBlocks(ServerLevel level, AABB box, int stopAt) {
        // Flooring the max edges makes the range inclusive of any partly covered block.
        int minX = Mth.floor(box.minX);
        int maxX = Mth.floor(box.maxX);
        int minZ = Mth.floor(box.minZ);
        int maxZ = Mth.floor(box.maxZ);
        // Y is clamped to the build limits. A box entirely outside them iterates no layers and
        // counts 0.
        int minY = Math.max(level.getMinBuildHeight(), Mth.floor(box.minY));
        int maxY = Math.min(level.getMaxBuildHeight() - 1, Mth.floor(box.maxY));
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Air is the only state not counted, so fluids and every other block add to the count.
        int count = 0;
        // Each chunk is fetched once, and the block range is cut to that chunk's 16-block span.
        // For example X 10..40 covers chunks 0..2, and chunk 1 scans 16..31.
        for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
                // getChunk loads the chunk if needed, so the count sees real blocks instead of an
                // empty view.
                LevelChunk chunk = level.getChunk(cx, cz);
                int xStart = Math.max(minX, cx << 4);
                int xEnd = Math.min(maxX, (cx << 4) + 15);
                int zStart = Math.max(minZ, cz << 4);
                int zEnd = Math.min(maxZ, (cz << 4) + 15);
                for (int bx = xStart; bx <= xEnd; bx++) {
                    for (int bz = zStart; bz <= zEnd; bz++) {
                        for (int by = minY; by <= maxY; by++) {
                            if (!chunk.getBlockState(pos.set(bx, by, bz)).isAir()) {
                                // Returns as soon as stopAt is reached, so the value may be less
                                // than the true count. Callers only compare it against stopAt or
                                // zero.
                                if (++count >= stopAt) return count;
                            }
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Block position {@code distance} blocks along {@code (dirX, dirZ)} from the engine, keeping the
     * engine's current Y, in the caller's dimension.
     */
    public static GlobalPos directionalXZTarget(ServerLevel level, EngineState eng, double dirX, double dirZ, int distance) {
        // Uses the same straight-line offset and half-block floor as computeDirectionalTarget, but
        // with no ground sampling or chunk loading.
        Vec3 origin = eng.worldPos();
        int gx = (int) Math.floor(origin.x + dirX * distance - 0.5);
        int gz = (int) Math.floor(origin.z + dirZ * distance - 0.5);
        // Y is the engine height rounded, not floor-adjusted like X/Z.
        return GlobalPos.of(level.dimension(), new BlockPos(gx, (int) Math.round(origin.y), gz));
    }

    /** Preloads the chunks around the end point of a directional jump. */
    public static void preloadDirectionalChunks(ServerLevel level, BlockPos consolePos, EngineState eng,
                                                double dirX, double dirZ, int distance) {
        // The preload centre matches the X/Z that computeDirectionalTarget lands on.
        Vec3 origin = eng.worldPos();
        preloadDestinationChunks(level, consolePos, level.dimension(), origin.x + dirX * distance, origin.z + dirZ * distance);
    }

    /** Region ticket type for destination preloading; expires after 300 ticks. */
    private static final TicketType<ChunkPos> WARP_LOAD_TICKET =
            TicketType.create("create_riftborne_warp_load", Comparator.comparingLong(c -> ChunkPos.asLong(c.x, c.z)), 300);

    /** Preload radius in chunks: the ship's wider horizontal extent in chunks plus 2, clamped to 2..8. */
    private static int destinationChunkRadius(ServerLevel level, BlockPos consolePos) {
        // The preload radius grows with the ship footprint.
        AABB box = ShipPhysics.shipWorldBox(level, consolePos);
        double width = box != null ? Math.max(box.getXsize(), box.getZsize()) : 0.0D;
        // Example widths: 40 blocks gives ceil(2.5) + 2 = 5; no box gives 2; 200 blocks gives 15,
        // which is clamped to 8.
        return Mth.clamp((int) Math.ceil(width / 16.0D) + 2, 2, 8);
    }

    /**
     * Adds a region ticket of WARP_LOAD_TICKET's type around the target chunk, in the target's
     * dimension (the engine's own level when that dimension is missing). It lapses on the ticket
     * type's 300-tick timeout, so a slow jump needs the call repeated.
     */
    public static void preloadDestinationChunks(ServerLevel level, BlockPos consolePos, ResourceKey<Level> dimension, double tx, double tz) {
        // Y plays no part in the chunk position, so 0 is passed.
        ChunkPos center = new ChunkPos(BlockPos.containing(tx, 0.0D, tz));
        // Region ticket sized from the ship footprint, which is measured in the engine's level.
        destinationLevel(level, dimension).getChunkSource().addRegionTicket(WARP_LOAD_TICKET, center, destinationChunkRadius(level, consolePos), center);
    }

    /** Whether the chunk containing the target is currently loaded in the target's dimension. */
    public static boolean isDestinationLoaded(ServerLevel level, BlockPos consolePos, GlobalPos target) {
        // Only the single chunk holding the target is checked, not the preload radius.
        ChunkPos center = new ChunkPos(target.pos());
        return destinationLevel(level, target.dimension()).getChunkSource().hasChunk(center.x, center.z);
    }

    private static ServerLevel destinationLevel(ServerLevel level, ResourceKey<Level> dimension) {
        ServerLevel target = level.getServer().getLevel(dimension);
        return target != null ? target : level;
    }

    /** Gate check for a directional jump. */
    public static JumpStatus evaluateDirectional(EngineState eng, int cost) {
        // Synthetic, always-active same-dimension anchor so only the engine gates apply.
        RiftAnchorSavedData.AnchorEntry synthetic = new RiftAnchorSavedData.AnchorEntry(
                GlobalPos.of(eng.dimension(), BlockPos.ZERO), "Directional Jump", true);
        // Passing sameDimension true skips the cross-dimension gates. The same cost is used for
        // the range check and the fuel check.
        return evaluate(eng, synthetic, true, cost, cost, false);
    }

    /**
     * The single hard-gate predicate. Returns the FIRST blocking status, or {@link JumpStatus#READY}.
     * The cross-dimension gates apply only when the anchor is in another dimension and
     * {@code allowCrossDim} is false. {@code rangeCost} gates OUT_OF_RANGE against the tank capacity;
     * {@code fluidCost} gates INSUFFICIENT_FLUID against the tank amount. A free jump skips both.
     */
    public static JumpStatus evaluate(EngineState eng, RiftAnchorSavedData.AnchorEntry anchor, boolean sameDimension,
                                      int rangeCost, int fluidCost, boolean allowCrossDim) {
        // Gates run in a fixed order and the first failure is returned, so an unassembled engine
        // reports MULTIBLOCK_INCOMPLETE even when its tank is empty.
        if (!eng.assembled()) return JumpStatus.MULTIBLOCK_INCOMPLETE;
        if (!eng.onShip()) return JumpStatus.NOT_ON_SHIP;
        if (eng.onCooldown()) return JumpStatus.CORE_COOLDOWN;
        // The charge is compared directly with the configured minimum in the same units gather
        // reads from the controller.
        if (eng.charge() < RiftborneConfig.JUMP_MIN_CHARGE.get()) return JumpStatus.STABILIZER_LOW;
        if (!anchor.active()) return JumpStatus.ANCHOR_INACTIVE;
        if (!sameDimension && !allowCrossDim) {
            // This check comes before the resource check, so a core without interdimensional
            // ability never reports MISSING_DIM_RESOURCE.
            if (!eng.interdimensional()) return JumpStatus.DIFFERENT_DIMENSION;
            // A null required item means the destination needs no resource.
            Item required = CrossDimJumps.requiredResource(anchor.pos().dimension());
            if (required != null && !eng.loadedResources().contains(required)) {
                return JumpStatus.MISSING_DIM_RESOURCE;
            }
        }
        // A nexus free jump needs no fuel, so both cost gates are skipped.
        if (!eng.freeJump()) {
            // This is ">=", so a cost equal to capacity is already out of range. With capacity
            // 8000, a jump must cost at most 7999.
            if (rangeCost >= eng.tankCapacity()) return JumpStatus.OUT_OF_RANGE;
            // The tank gate compares against fluidCost, which the callers may give a different
            // value than rangeCost.
            if (eng.tankAmount() < fluidCost) return JumpStatus.INSUFFICIENT_FLUID;
        }
        return JumpStatus.READY;
    }

    /** Builds the view for one anchor: distance, cost, status, kind and owner. */
    private static AnchorView toView(EngineState eng, RiftAnchorSavedData.AnchorEntry anchor, UUID viewer,
                                     RiftEngineBaseBlockEntity base,
                                     MinecraftServer server) {
        // Distance and cost stay −1 for a foreign dimension the core cannot reach. The sort in
        // build pushes such entries to the end.
        boolean sameDimension = anchor.pos().dimension().equals(eng.dimension());
        int distance = -1;
        int cost = -1;
        if (sameDimension) {
            // Straight-line distance from the engine's world position to the anchor block centre,
            // rounded to whole blocks.
            distance = (int) Math.round(eng.worldPos().distanceTo(Vec3.atCenterOf(anchor.pos().pos())));
            // Anchor jumps pay the RPM precision surcharge.
            cost = surchargedAnchorCost(computeCost(distance, eng.mass(), eng.reinforcedCasings()), server, anchor.pos());
            // The cost is computed first and then zeroed, so a free jump still reports its
            // distance.
            if (eng.freeJump()) cost = 0;
        } else if (eng.interdimensional()) {
            // Cross-dimension anchors are costed with the scaled distance and the cross-dimension surcharge.
            distance = crossDimDistance(eng, anchor.pos());
            // This uses the cross-dimension distance and surcharge; the RPM surcharge is applied
            // on top.
            cost = surchargedAnchorCost(computeCost(distance, eng.mass(), eng.reinforcedCasings(), true), server, anchor.pos());
            if (eng.freeJump()) cost = 0;
        }
        // statusOf recomputes this same cost independently. A change to the cost rules here must
        // be mirrored there and in validateJump.
        JumpStatus status = statusOf(eng, anchor, base, server);
        AnchorKind kind = kindOf(anchor, viewer, base);
        // Only foreign (CREW/PUBLIC) anchors carry an owner.
        UUID owner = (kind == AnchorKind.CREW || kind == AnchorKind.PUBLIC) ? anchor.owner() : null;
        // Without a server the RPM shows as 256, the value at which anchorRpmFraction is 1.
        int rpm = server != null ? RiftAnchorSavedData.get(server).getRpm(anchor.pos()) : 256;
        // The owner name is resolved only for CREW and PUBLIC, since ownerName returns "" for a
        // null owner.
        return new AnchorView(anchor.name(), anchor.pos().dimension().location(), anchor.pos().pos(),
                anchor.active(), distance, cost, status, kind, owner, ownerName(server, owner), rpm);
    }

    /**
     * The status an anchor would get: the jump gates plus the arrival and cross-dimension checks. Uses
     * the same cost calculation as {@link #toView}.
     */
    static JumpStatus statusOf(EngineState eng, RiftAnchorSavedData.AnchorEntry anchor,
                               RiftEngineBaseBlockEntity base, MinecraftServer server) {
        // This must choose the same cost branch as toView and validateJump so the displayed status
        // matches execution.
        boolean sameDimension = anchor.pos().dimension().equals(eng.dimension());
        int cost = -1;
        if (sameDimension) {
            int distance = (int) Math.round(eng.worldPos().distanceTo(Vec3.atCenterOf(anchor.pos().pos())));
            cost = surchargedAnchorCost(computeCost(distance, eng.mass(), eng.reinforcedCasings()), server, anchor.pos());
            if (eng.freeJump()) cost = 0;
        } else if (eng.interdimensional()) {
            // This is the cross-dimension anchor cost, with both the cross-dimension surcharge and
            // the RPM surcharge.
            cost = surchargedAnchorCost(
                    computeCost(crossDimDistance(eng, anchor.pos()), eng.mass(), eng.reinforcedCasings(), true), server, anchor.pos());
            if (eng.freeJump()) cost = 0;
        }
        // A −1 cost only occurs for an unreachable dimension, where evaluate already returns
        // DIFFERENT_DIMENSION before the cost gates. Mapping it to 0 keeps the argument
        // non-negative.
        int checkCost = cost < 0 ? 0 : cost;
        // allowCrossDim is false, so the interdimensional and resource gates apply to foreign
        // anchors.
        JumpStatus status = evaluate(eng, anchor, sameDimension, checkCost, checkCost, false);
        // Same dimension: report a blocked arrival.
        if (status == JumpStatus.READY && sameDimension && base != null && base.isArrivalObstructed(anchor.pos())) {
            // Each extra check below runs only while the status is still READY, so the first
            // failing one is reported.
            status = JumpStatus.DESTINATION_OBSTRUCTED;
        }
        // Cross dimension: a ship with rivet parts cannot jump.
        if (status == JumpStatus.READY && !sameDimension && base != null && base.getLevel() != null
                && ShipPhysics.hasRivetParts(base.getLevel(), base.getBlockPos())) {
            // Riveted ships are refused before the destination plot or world height is checked.
            status = JumpStatus.RIVETED_CROSS_DIM;
        }
        // Cross dimension: check the ship's plot and world height in the destination level.
        if (status == JumpStatus.READY && !sameDimension && base != null && base.getLevel() != null && server != null) {
            // The destination level may be unavailable. The plot and height checks are then
            // skipped and READY stands.
            ServerLevel destLevel = server.getLevel(anchor.pos().dimension());
            if (destLevel != null) {
                // A taken plot is reported in preference to a world-height problem.
                if (ShipPhysics.plotTakenIn(destLevel, base.getLevel(), base.getBlockPos())) {
                    status = JumpStatus.PLOT_TAKEN_CROSS_DIM;
                } else if (ShipPhysics.outOfWorldHeightIn(destLevel, base.getLevel(), base.getBlockPos())) {
                    status = JumpStatus.WORLD_HEIGHT_CROSS_DIM;
                }
            }
        }
        return status;
    }

    /**
     * The selected anchor's status when it blocks the jump for a reason tied to the anchor; null in
     * directional mode, with no (or an unknown) selection, or for any other status.
     */
    public static JumpStatus selectedAnchorStatus(ServerLevel level, BlockPos consolePos) {
        // Looked up again here because this entry point receives only the console position.
        RiftEngineBaseBlockEntity base = RiftEngineBaseBlockEntity.findController(level, consolePos);
        // Directional mode has no anchor selection to report on.
        if (base == null || base.isDirectionalSelected()) return null;
        GlobalPos sel = base.getLastSelectedAnchor();
        if (sel == null) return null;
        RiftAnchorSavedData.AnchorEntry entry = null;
        // Linear scan matching the stored position exactly. A selection whose anchor was removed
        // yields null.
        for (RiftAnchorSavedData.AnchorEntry a : RiftAnchorSavedData.get(level.getServer()).getAnchors()) {
            if (a.pos().equals(sel)) { entry = a; break; }
        }
        if (entry == null) return null;
        // Gathers the full state again, so this call costs about as much as one gather.
        EngineState eng = gather(level, consolePos);
        JumpStatus status = statusOf(eng, entry, base, level.getServer());
        // Only statuses tied to the chosen anchor pass through. Engine-wide ones such as cooldown,
        // low charge or missing fuel return null.
        return switch (status) {
            case ANCHOR_INACTIVE, DIFFERENT_DIMENSION, MISSING_DIM_RESOURCE, OUT_OF_RANGE,
                 DESTINATION_OBSTRUCTED, RIVETED_CROSS_DIM, PLOT_TAKEN_CROSS_DIM,
                 WORLD_HEIGHT_CROSS_DIM -> status;
            default -> null;
        };
    }

    /** Owner name from the server's profile cache, or "" when unavailable. */
    private static String ownerName(MinecraftServer server, UUID id) {
        // Every missing piece gives an empty name instead of an error.
        if (server == null || id == null || server.getProfileCache() == null) return "";
        // The name comes only from the profile cache; an uncached UUID gives "".
        return server.getProfileCache().get(id).map(GameProfile::getName).orElse("");
    }

    /** The cost of a return jump: the plain same-dimension cost, without the anchor RPM surcharge. */
    public static int computeReturnCost(int distanceBlocks, double mass, int reinforcedCasings) {
        // Returns exactly computeCost, so return jumps are charged the plain same-dimension cost.
        return computeCost(distanceBlocks, mass, reinforcedCasings);
    }

    /** The view for the engine's return target with its remaining seconds, or null when none is set. */
    private static AnchorView returnView(ServerLevel level, BlockPos consolePos, EngineState eng) {
        // The return target is stored on the controller. Without a controller there is nothing to
        // show.
        RiftEngineBaseBlockEntity base = RiftEngineBaseBlockEntity.findController(level, consolePos);
        GlobalPos target = base != null ? base.getReturnTarget() : null;
        if (target == null) return null;
        boolean sameDimension = target.dimension().equals(eng.dimension());
        // "Leave the Rift" applies only when the engine is in the Rift and the target is
        // elsewhere.
        boolean leaveRift = !sameDimension && eng.dimension().equals(RiftDimension.RIFT);
        // The label embeds the remaining seconds, for example "Last Position (42s)".
        String name = (leaveRift ? "Leave the Rift (" : "Last Position (") + base.getReturnSecondsLeft() + "s)";
        // Synthetic active entry so the generic gates evaluate against the return target.
        RiftAnchorSavedData.AnchorEntry synthetic = new RiftAnchorSavedData.AnchorEntry(target, name, true);
        int distance = -1;
        int rangeCost;
        int cost;
        if (sameDimension) {
            // Same-dimension returns are charged by real distance.
            distance = (int) Math.round(eng.worldPos().distanceTo(Vec3.atCenterOf(target.pos())));
            rangeCost = computeCost(distance, eng.mass(), eng.reinforcedCasings());
            cost = computeReturnCost(distance, eng.mass(), eng.reinforcedCasings());
        } else {
            // Cross-dimension return: distance-free cost.
            rangeCost = cost = computeCost(0, eng.mass(), eng.reinforcedCasings());
        }
        // Only the fuel cost is zeroed. The range cost is kept, but evaluate skips both gates for
        // free jumps anyway.
        if (eng.freeJump()) cost = 0;
        // allowCrossDim true lets a return leave a dimension without the interdimensional or
        // resource gates.
        JumpStatus status = evaluate(eng, synthetic, sameDimension, rangeCost, cost, true);
        // A return entry is always active, kind RETURN, ownerless, and shown at full 256 RPM.
        return new AnchorView(name, target.dimension().location(), target.pos(),
                true, distance, cost, status, AnchorKind.RETURN, null, "", 256);
    }

    /** Whether the viewer may see this anchor. */
    private static boolean isVisible(RiftAnchorSavedData.AnchorEntry anchor, UUID viewer, boolean showAll,
                                     RiftEngineBaseBlockEntity base) {
        // Null marks an ownerless anchor, which kindOf labels LEGACY.
        UUID owner = anchor.owner();
        // Own anchors are visible even when showAll is false.
        if (owner != null && owner.equals(viewer)) return true;
        // With showAll false, only own anchors pass.
        if (!showAll) return false;
        // Ownerless anchors are visible to everyone once showAll is on.
        if (owner == null) return true;
        // anchors of owners synced with this engine
        if (base != null && base.isSynced(owner)) return true;
        // public anchors once this engine has discovered their code
        return anchor.isPublic() && base != null && base.hasDiscovered(anchor.code());
    }

    /** Classifies an anchor for this viewer. */
    private static AnchorKind kindOf(RiftAnchorSavedData.AnchorEntry anchor, UUID viewer, RiftEngineBaseBlockEntity base) {
        // The checks follow isVisible's order, so a visible anchor gets the kind matching why it
        // was visible.
        UUID owner = anchor.owner();
        if (owner == null) return AnchorKind.LEGACY;
        if (owner.equals(viewer)) return AnchorKind.OWN;
        if (base != null && base.isSynced(owner)) return AnchorKind.CREW;
        // Any other owner falls through to PUBLIC, whether or not the anchor is actually public.
        return AnchorKind.PUBLIC;
    }

    /**
     * Whether a selector may use an already stored target. A null target or one that is not a registered
     * anchor is allowed; otherwise the normal visibility rules apply.
     */
    public static boolean isSavedTargetAuthorized(ServerLevel level, RiftEngineBaseBlockEntity base,
                                                  GlobalPos target, UUID selector) {
        // A null target has nothing to authorise.
        if (target == null) return true;
        RiftAnchorSavedData.AnchorEntry anchor = RiftAnchorSavedData.get(level.getServer()).get(target);
        // Unregistered positions, such as a return target, are allowed.
        if (anchor == null) return true;
        // showAll true applies the widest visibility rules for this selector.
        return isVisible(anchor, selector, true, base);
    }

    /**
     * Discovers every public anchor in the console's dimension within {@link RiftborneConfig#ANCHOR_SCAN_RADIUS}
     * of the ship. Returns the count newly discovered.
     */
    public static int scanNearbyAnchors(ServerLevel level, BlockPos consolePos, RiftEngineBaseBlockEntity base) {
        // Discoveries are stored on the controller, so without one nothing is recorded.
        if (base == null) return 0;
        // Gathered for the ship-aware world position used in the distance test.
        EngineState eng = gather(level, consolePos);
        double radius = RiftborneConfig.ANCHOR_SCAN_RADIUS.get();
        double radiusSq = radius * radius;
        RiftAnchorSavedData data = RiftAnchorSavedData.get(level.getServer());
        int found = 0;
        for (RiftAnchorSavedData.AnchorEntry a : data.getAnchors()) {
            // Private anchors are never discovered by scanning.
            if (!a.isPublic()) continue;
            if (!a.pos().dimension().equals(eng.dimension())) continue;
            // Squared distance from the engine to the anchor block centre, so no square root is
            // taken.
            if (eng.worldPos().distanceToSqr(Vec3.atCenterOf(a.pos().pos())) > radiusSq) continue;
            // Only calls that report a newly added code are counted, so rescanning an area yields
            // 0.
            if (base.discoverAnchor(a.code())) found++;
        }
        return found;
    }

    /** Resolves an anchor code to its entry, or {@code null} when the code is invalid or unknown. */
    public static RiftAnchorSavedData.AnchorEntry resolveAnchorCode(ServerLevel level, String code) {
        // Codes are normalised first. An invalid code normalises to null and resolves to nothing.
        String norm = AnchorCodes.normalize(code);
        return norm == null ? null : RiftAnchorSavedData.get(level.getServer()).getByCode(norm);
    }

    /** Builds the full {@link NavigationSnapshot} the console GUI renders. */
    public static NavigationSnapshot build(ServerLevel level, BlockPos consolePos, UUID viewer, boolean showAll) {
        // State is read once and shared by every anchor view, so all entries reflect the same
        // moment.
        EngineState eng = gather(level, consolePos);
        RiftEngineBaseBlockEntity base = RiftEngineBaseBlockEntity.findController(level, consolePos);

        RiftAnchorSavedData anchorData = RiftAnchorSavedData.get(level.getServer());
        // Stale entries are pruned before listing, so removed anchors do not appear.
        anchorData.pruneStale(level.getServer());

        // Keep only discovered codes whose anchor still exists and is still public.
        if (base != null) {
            // The predicate keeps a code only while its anchor exists and is still public. Codes
            // of anchors made private are dropped.
            base.pruneDiscovered(code -> {
                RiftAnchorSavedData.AnchorEntry a = anchorData.getByCode(code);
                return a != null && a.isPublic();
            });
        }

        // Only anchors this viewer may see are sent.
        List<AnchorView> anchors = new ArrayList<>();
        // Each visible anchor gets its own cost and status computed from the shared state.
        for (RiftAnchorSavedData.AnchorEntry anchor : anchorData.getAnchors()) {
            if (isVisible(anchor, viewer, showAll, base)) {
                anchors.add(toView(eng, anchor, viewer, base, level.getServer()));
            }
        }

        // Sort by distance ascending, then name; unknown distance (-1) sinks to the end.
        anchors.sort(Comparator
                .comparingInt((AnchorView a) -> a.distance() < 0 ? Integer.MAX_VALUE : a.distance())
                .thenComparing(a -> a.name() == null ? "" : a.name(), String.CASE_INSENSITIVE_ORDER));

        // The return entry, if any, goes at the head of the list.
        AnchorView returnView = returnView(level, consolePos, eng);
        // Inserted after sorting, so the return entry stays first whatever its distance.
        if (returnView != null) anchors.add(0, returnView);

        // Charge as a rounded percentage. For example 0.734 shows as 73.
        int chargePercent = Math.round(eng.charge() * 100.0F);
        int massDisplay = (int) Math.round(eng.mass());
        // Null without a controller, so no row appears selected.
        GlobalPos selected = base != null ? base.getLastSelectedAnchor() : null;
        // A non-positive stored distance falls back to the configured minimum.
        boolean directionalSelected = base != null && base.isDirectionalSelected();
        // This sends the raw configured step, unlike clampDistance, which forces it to at least 1.
        int step = RiftborneConfig.DIRECTIONAL_JUMP_STEP.get();
        // Zero or a negative stored distance counts as "unset".
        int selectedDistance = (base != null && base.getSelectedJumpDistance() > 0)
                ? base.getSelectedJumpDistance()
                : RiftborneConfig.DIRECTIONAL_JUMP_MIN.get();

        // The ship's front is opposite the engine facing.
        Direction ahead = base != null ? base.getFacing().getOpposite() : null;
        // NaN tells the GUI there is no ship heading when no controller exists.
        float shipYaw = ahead != null ? ShipPhysics.shipFrontYaw(level, base.getBlockPos(), ahead) : Float.NaN;
        // −1 marks "no facing"; otherwise it is the direction's 3D data value.
        int engineFacing = ahead != null ? ahead.get3DDataValue() : -1;
        // Rotation from the ship front to the engine's forward setting, in quarter turns.
        int forwardOffsetDeg = ahead != null ? forwardOffsetDegrees(ahead, base.getForward()) : 0;

        // Whether the viewer is synced with this engine, sent to the GUI.
        boolean viewerSynced = base != null && base.isSynced(viewer);

        boolean interdim = base != null && base.isCoreInterdimensional();
        // Passes the engine's allow-blocked-jumps setting to the GUI unchanged.
        boolean allowBlockedJumps = base != null && base.getAllowBlockedJumps();
        String shipName = base != null ? base.getShipName() : "";
        // The last field is the engine's world position as a block position.
        return new NavigationSnapshot(consolePos, eng.assembled(), eng.tankAmount(), eng.tankCapacity(),
                chargePercent, massDisplay, anchors, selected, directionalSelected,
                selectedDistance, step, RiftborneConfig.DIRECTIONAL_JUMP_MAX.get(),
                eng.reinforcedCasings(), shipYaw, engineFacing, forwardOffsetDeg,
                eng.freeJump(), viewerSynced, interdim, allowBlockedJumps, shipName,
                BlockPos.containing(eng.worldPos()));
    }

    /**
     * The authoritative, server-side jump validator. Re-reads the live anchor set and engine state for
     * the given target and returns {@link JumpStatus#ANCHOR_INACTIVE} when the anchor is gone or no longer
     * visible to the selecting owner; otherwise the shared gates with the computed cost. The engine's
     * return target is accepted as a synthetic anchor. Clears a selection that is no longer visible.
     */
    public static JumpResult validateJump(ServerLevel level, BlockPos consolePos, GlobalPos anchorPos) {
        // Uses the same anchor store that build reads, so both see the same anchors.
        RiftAnchorSavedData anchorData = RiftAnchorSavedData.get(level.getServer());
        // Pruning again here means an anchor removed after the GUI opened is rejected.
        anchorData.pruneStale(level.getServer());
        RiftEngineBaseBlockEntity base = RiftEngineBaseBlockEntity.findController(level, consolePos);
        // Lookup by exact position. A miss sends the request down the return-target path.
        RiftAnchorSavedData.AnchorEntry anchor = anchorData.get(anchorPos);
        boolean returnJump = false;
        // An unregistered position is valid only as the engine's current return target.
        if (anchor == null) {
            // Not a registered anchor: accept it only if it is the engine's current return target.
            GlobalPos returnTarget = base != null ? base.getReturnTarget() : null;
            // Any other unknown position is refused with cost −1 and an empty name.
            if (returnTarget == null || !returnTarget.equals(anchorPos)) {
                return new JumpResult(JumpStatus.ANCHOR_INACTIVE, -1, "");
            }
            // This matches returnView's rule, reading the console's own level dimension.
            boolean leaveRift = level.dimension().equals(RiftDimension.RIFT)
                    && !returnTarget.dimension().equals(level.dimension());
            // The synthetic entry is always active, so only the engine gates can block the return.
            anchor = new RiftAnchorSavedData.AnchorEntry(returnTarget,
                    leaveRift ? "Leave the Rift" : "Last Position", true);
            // This flag switches off the RPM surcharge and, through allowCrossDim, the
            // cross-dimension gates.
            returnJump = true;
        } else if (!isVisible(anchor, base != null ? base.getSelectedByOwner() : null, true, base)) {
            // The anchor is no longer visible to whoever selected it: refuse and drop the selection.
            if (base != null) base.clearSelectedAnchor();
            // The name is kept in the result so the refusal can say which anchor failed.
            return new JumpResult(JumpStatus.ANCHOR_INACTIVE, -1, anchor.name());
        }

        // State is re-read here, not taken from the last snapshot, so fuel or cooldown changes
        // since display are caught.
        EngineState eng = gather(level, consolePos);
        // Same-dimension uses real distance; otherwise cross-dimension rules apply.
        boolean sameDimension = anchor.pos().dimension().equals(eng.dimension());

        // −1 remains only for a foreign anchor on a core without interdimensional ability, where
        // evaluate returns DIFFERENT_DIMENSION before any cost gate.
        int cost = -1;
        int rangeCost = -1;
        if (sameDimension) {
            // Measured exactly as in statusOf, so the executed cost matches the displayed one.
            int distance = (int) Math.round(eng.worldPos().distanceTo(Vec3.atCenterOf(anchor.pos().pos())));
            // Anchor jumps pay the RPM surcharge, matching what statusOf displays; return jumps don't.
            int baseCost = computeCost(distance, eng.mass(), eng.reinforcedCasings());
            // Only registered anchors pay the RPM surcharge.
            if (!returnJump) baseCost = surchargedAnchorCost(baseCost, level.getServer(), anchor.pos());
            // For a return, the charged cost is the plain cost. For an anchor, it is the
            // surcharged cost.
            cost = returnJump ? computeReturnCost(distance, eng.mass(), eng.reinforcedCasings()) : baseCost;
            // The range gate always uses the base cost, which for anchors already includes the
            // surcharge.
            rangeCost = baseCost;
        } else if (returnJump) {
            // Cross-dimension return: distance-free cost.
            cost = rangeCost = computeCost(0, eng.mass(), eng.reinforcedCasings());
        } else if (eng.interdimensional()) {
            // Cross-dimension anchor: scaled distance with the cross-dimension and RPM surcharges.
            int distance = crossDimDistance(eng, anchor.pos());
            // Fuel and range use the same figure for a cross-dimension anchor.
            cost = rangeCost = surchargedAnchorCost(
                    computeCost(distance, eng.mass(), eng.reinforcedCasings(), true), level.getServer(), anchor.pos());
        }
        // The range cost is left as computed, but evaluate skips both cost gates on a free jump.
        if (eng.freeJump()) cost = 0;
        // Return jumps skip the cross-dimension gates.
        return new JumpResult(evaluate(eng, anchor, sameDimension, rangeCost, cost, returnJump), cost, anchor.name());
    }
}
