/*
 * Runs a multiblock jump engine from one controller block: each server tick it revalidates the
 * structure, claims the ship it sits on, charges and fires jumps, and runs a timed auto-build.
 * Sibling parts (tank, console, core, stabilizer) are found at fixed offsets from this block and
 * its facing. Most queries go to those parts' block entities and return neutral defaults when a
 * part is absent. A static map from ship runtime id to controller position is shared by every
 * instance, so only one engine per ship can count as assembled. Status flags computed on the
 * server go into the sync tag, where the client tooltip and lamp read them. A jump charge has two
 * stages: a fuel stage that waits for destination chunks, checks the arrival point and drains
 * fluid, then a countdown that sends effects and finally calls JumpExecutor.performJump.
 */
package com.syneza.create_riftborne.content.rift_engine.base;

import com.syneza.create_riftborne.client.ClientSide;
import com.syneza.create_riftborne.compat.ShipJumpGuards;
import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.rift_engine.LitCasings;
import com.syneza.create_riftborne.content.rift_engine.NoctiteCasingBlock;
import com.syneza.create_riftborne.content.rift_engine.ProjectorOrbParticles;
import com.syneza.create_riftborne.content.rift_engine.Reinforcement;
import com.syneza.create_riftborne.content.rift_engine.RiftEngineStructure;
import com.syneza.create_riftborne.content.rift_engine.anchor.RiftAnchorSavedData;
import com.syneza.create_riftborne.content.rift_engine.console.RiftEngineConsoleBlock;
import com.syneza.create_riftborne.content.rift_engine.core.RiftEngineCoreBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.jump.JumpExecutor;
import com.syneza.create_riftborne.content.rift_engine.jump.JumpStatus;
import com.syneza.create_riftborne.content.rift_engine.jump.NavigationLogic;
import com.syneza.create_riftborne.content.rift_engine.jump.ShipNameSavedData;
import com.syneza.create_riftborne.content.rift_engine.jump.ShipUuidAliasSavedData;
import com.syneza.create_riftborne.content.rift_engine.remote.ShipCallManager;
import com.syneza.create_riftborne.content.rift_engine.remote.ShipCallSavedData;
import com.syneza.create_riftborne.content.rift_engine.stabilizer.RiftEngineStabilizerBlock;
import com.syneza.create_riftborne.content.rift_engine.stabilizer.RiftEngineStabilizerBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.tank.PhaseFluidTankBlock;
import com.syneza.create_riftborne.content.rift_engine.tank.PhaseFluidTankBlockEntity;
import com.syneza.create_riftborne.index.RiftborneAdvancements;
import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.syneza.create_riftborne.index.RiftborneBlocks;
import com.syneza.create_riftborne.index.RiftborneFluids;
import com.syneza.create_riftborne.index.RiftborneParticles;
import com.syneza.create_riftborne.multiblock.AutoBuild;
import com.syneza.create_riftborne.network.JumpTearPayload;
import com.syneza.create_riftborne.network.WarpEffectPayload;
import com.syneza.create_riftborne.util.ParticleSpray;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Controller block entity of the engine, built on Create's kinetic block entity and supplying
 * goggle tooltip lines. Its state is split between server-only data (discovered codes, synced
 * players, lit casings) and flags mirrored to clients through write and read.
 */
public class RiftEngineBaseBlockEntity extends KineticBlockEntity implements IHaveGoggleInformation {

    /**
     * Full validation runs once every this many ticks, so at 10 the structure is rechecked twice
     * per second.
     */
    private static final int VALIDATE_INTERVAL = 10;

    /**
     * Server result of the last validation. It is true only when the structure is complete, no
     * other base owns a connected ship and the base is not on a rivet part.
     */
    private boolean assembled = false;

    /**
     * Counts down once per server tick. Setting it to 0 forces validation on the very next tick,
     * because the pre-decrement gives -1, which is not above 0.
     */
    private int validateCooldown = 0;

    /**
     * Remembers which casings refreshConnectedCasings lit, so clear can switch exactly those off
     * again. It is saved only in disk writes, never in client packets.
     */
    private final LitCasings litCasings = new LitCasings();

    /**
     * Anchor codes this engine has discovered. Empty strings are never added and never match. The
     * set is written to disk only.
     */
    private final Set<String> discoveredCodes = new HashSet<>();

    /**
     * UUIDs of players marked as synced with this engine. A null UUID is ignored by both isSynced
     * and setSynced.
     */
    private final Set<UUID> syncedPlayers = new HashSet<>();

    /**
     * Tank positions whose ACTIVE property this engine last turned on. refreshTankGlow uses it to
     * switch off only the tanks that are no longer wanted.
     */
    private final Set<BlockPos> litTanks = new HashSet<>();

    /**
     * Console position last lit by retargetActive, so the glow can be moved off the old block when
     * the computed position changes and switched off on deactivation.
     */
    private BlockPos litConsolePos;
    /**
     * Same bookkeeping as litConsolePos, for the stabilizer four blocks above the base.
     */
    private BlockPos litStabilizerPos;

    /**
     * Shared by every instance: maps a ship runtime id to the base position that has claimed it. A
     * ship maps to at most one base, which is how a second engine on the same ship is refused. The
     * map is not persisted, so validation rebuilds it after a load.
     */
    private static final Map<Integer, BlockPos> SHIP_ENGINES = new HashMap<>();

    /**
     * True when the structure is complete but another base already owns a connected ship. It is
     * synced so the client tooltip and lamp can show the reason.
     */
    private boolean shipHasOtherEngine = false;

    /**
     * True when the structure is complete but ShipPhysics reports the base is on a rivet part.
     */
    private boolean engineOnRivet = false;

    /**
     * Set only by a disk load in read. It lets the first validation after loading return before
     * claiming the ship.
     */
    private boolean justLoaded = false;

    /**
     * Number of frame slots in the template (casing or tank cells) that currently hold a block
     * with REINFORCED set.
     */
    private int reinforcedCasings = 0;

    /**
     * Number of frame slots currently holding any noctite casing or phase fluid tank, reinforced
     * or not. It is the denominator of the goggle reinforcement ratio.
     */
    private int frameCasings = 0;

    public RiftEngineBaseBlockEntity(BlockPos pos, BlockState state) {
        super(RiftborneBlockEntities.RIFT_ENGINE_BASE.get(), pos, state);
    }

    /**
     * Adds no behaviours, so the list keeps whatever the superclass passes in.
     */
    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {

    }

    /**
     * The order of steps matters. Validation runs first so assembled is current before the charge
     * step reads it, and auto-build runs after both so blocks it places are validated on a later
     * tick.
     */
    @Override
    public void tick() {
        // Does nothing at all while ShipPhysics reports that this block sits in a removed plot.
        if (level != null && !level.isClientSide && ShipPhysics.isInRemovedPlot(level, worldPosition))
            return;
        super.tick();
        tickValidate();
        tickJumpCharge();
        // Checked again because tickJumpCharge may have called JumpExecutor.performJump this tick.
        // If the plot is now removed, the blockers, auto-build and identity steps are skipped.
        if (level != null && !level.isClientSide && ShipPhysics.isInRemovedPlot(level, worldPosition))
            return;
        tickJumpBlockers();
        tickAutoBuild();

        // Every 40 ticks (two seconds) an assembled engine repairs its ship-UUID links and
        // refreshes any remote footprint bound to its console.
        if (level instanceof ServerLevel server && assembled && server.getGameTime() % 40 == 0) {
            healShipIdentity(server);
            ShipCallManager.refreshFootprintIfBound(server, consolePos());
        }

        // Orb particles come only from the client side; the server never runs this branch.
        if (level != null && level.isClientSide) {
            ProjectorOrbParticles.tick(this);
        }
    }

    /**
     * Recomputes the jump-blocking flags once every 20 ticks on the server. It calls notifyUpdate
     * only when at least one value differs, so clients are not resent identical data. When the
     * engine is unassembled, every flag is false and the anchor status is null.
     */
    private void tickJumpBlockers() {
        if (!(level instanceof ServerLevel) || level.getGameTime() % 20 != 0)
            return;

        boolean rope = assembled && ShipJumpGuards.hasRopeAttached(level, worldPosition);
        // A locked assembly and an active phase sticker are folded into one shipLocked flag, so
        // the tooltip shows a single warning for both.
        boolean locked = assembled && (ShipJumpGuards.isAssemblyLocked(level, worldPosition)
                || ShipJumpGuards.hasActivePhaseSticker(level, worldPosition));
        boolean docked = assembled && ShipJumpGuards.isDockedToWorld(level, worldPosition);
        boolean stuck = assembled && ShipJumpGuards.hasStuckSticker(level, worldPosition);

        boolean lowFuelNow = assembled && isSelectedJumpFluidShort();
        boolean offShipNow = assembled && !ShipPhysics.isOnShip(level, worldPosition);
        // The cast holds because the method returned above unless level is a ServerLevel.
        JumpStatus selStatusNow = assembled
                ? NavigationLogic.selectedAnchorStatus((ServerLevel) level, consolePos()) : null;

        // One change sends all seven values together in the next sync tag.
        if (rope != ropeAttached || locked != shipLocked || docked != shipDocked || stuck != shipStuck
                || lowFuelNow != lowFuel || offShipNow != offShip || selStatusNow != selectedAnchorStatus) {
            ropeAttached = rope;
            shipLocked = locked;
            shipDocked = docked;
            shipStuck = stuck;
            lowFuel = lowFuelNow;
            offShip = offShipNow;
            selectedAnchorStatus = selStatusNow;
            notifyUpdate();
        }
    }

    /**
     * Estimates whether the tank can pay for the current selection. A directional selection is
     * costed from the chosen distance. An anchor is costed from the straight-line distance between
     * the engine's world position and the anchor block centre, rounded to a whole block, plus the
     * anchor surcharge. With nothing selected it reports no shortage. Example: tank 400 mB and
     * cost 500 gives true.
     */
    private boolean isSelectedJumpFluidShort() {
        if (level == null)
            return false;
        // Mass comes from the whole assembly around this block and feeds both cost formulas,
        // together with the capped reinforcement units.
        double mass = ShipPhysics.assemblyMass(level, worldPosition);
        int cost;
        if (directionalSelected) {
            cost = NavigationLogic.computeDirectionalCost(selectedJumpDistance, mass, getReinforcementUnits());
        } else if (lastSelectedAnchor != null) {
            int dist = (int) Math.round(ShipPhysics.worldPosition(level, worldPosition)
                    .distanceTo(Vec3.atCenterOf(lastSelectedAnchor.pos())));
            cost = NavigationLogic.surchargedAnchorCost(NavigationLogic.computeCost(dist, mass, getReinforcementUnits()),
                    level.getServer(), lastSelectedAnchor);
        } else {
            return false;
        }
        // A missing tank reads as 0, so any positive cost counts as short.
        return getTankAmount() < cost;
    }

    public boolean isLowFuel() {
        return lowFuel;
    }

    public boolean isAssembled() {
        return assembled;
    }

    public int getReinforcedCasingCount() {
        return reinforcedCasings;
    }

    public int getFrameCasingCount() {
        return frameCasings;
    }

    /**
     * Caps the reinforcement used in costs and by the stabilizer at 9 units. For example, 12
     * reinforced slots still give 9, while 4 give 4.
     */
    public int getReinforcementUnits() {
        return Math.min(reinforcedCasings, Reinforcement.FRAME_SLOTS);
    }

    /**
     * Walks the structure template and looks only at cells meant to hold a noctite casing or phase
     * fluid tank. It counts those whose placed block is either type with REINFORCED set. Returns 0
     * when there is no level.
     */
    private int countReinforcedFrameSlots() {
        if (level == null)
            return 0;
        Direction facing = facing();
        int n = 0;
        for (RiftEngineStructure.Cell cell : RiftEngineStructure.cells()) {

            // Cells of any other template block are not frame slots and are skipped.
            if (cell.block().get() != RiftborneBlocks.NOCTITE_CASING.get()
                    && cell.block().get() != RiftborneBlocks.PHASE_FLUID_TANK.get())
                continue;
            BlockState st = level.getBlockState(RiftEngineStructure.worldPos(worldPosition, facing, cell));
            // The && operators bind tighter than ||, so each REINFORCED value is read only after
            // its own instanceof check has passed.
            if (st.getBlock() instanceof NoctiteCasingBlock && st.getValue(NoctiteCasingBlock.REINFORCED)
                    || st.getBlock() instanceof PhaseFluidTankBlock && st.getValue(PhaseFluidTankBlock.REINFORCED))
                n++;
        }
        return n;
    }

    /**
     * Same walk as countReinforcedFrameSlots, but it counts any casing or tank present, so a
     * half-built frame yields a lower total.
     */
    private int countFrameSlots() {
        if (level == null)
            return 0;
        Direction facing = facing();
        int n = 0;
        for (RiftEngineStructure.Cell cell : RiftEngineStructure.cells()) {
            if (cell.block().get() != RiftborneBlocks.NOCTITE_CASING.get()
                    && cell.block().get() != RiftborneBlocks.PHASE_FLUID_TANK.get())
                continue;
            Block b = level.getBlockState(RiftEngineStructure.worldPos(worldPosition, facing, cell)).getBlock();
            if (b instanceof NoctiteCasingBlock || b instanceof PhaseFluidTankBlock)
                n++;
        }
        return n;
    }

    /**
     * Reports whether pos is a frame slot of some assembled base. It scans the 5x5x5 box reaching
     * two blocks out on each horizontal side and four blocks below pos, up to pos's own level,
     * which is 125 candidates. For each assembled base found, it tests whether any casing or tank
     * cell of its template maps onto pos, and stops at the first match.
     */
    public static boolean isReinforceableFrameSlot(Level level, BlockPos pos) {
        for (BlockPos basePos : BlockPos.betweenClosed(pos.offset(-2, -4, -2), pos.offset(2, 0, 2))) {
            if (!(level.getBlockEntity(basePos) instanceof RiftEngineBaseBlockEntity base) || !base.isAssembled())
                continue;
            Direction facing = base.getFacing();
            BlockPos owner = base.getBlockPos();
            for (RiftEngineStructure.Cell cell : RiftEngineStructure.cells()) {
                if ((cell.block().get() == RiftborneBlocks.NOCTITE_CASING.get()
                        || cell.block().get() == RiftborneBlocks.PHASE_FLUID_TANK.get())
                        && RiftEngineStructure.worldPos(owner, facing, cell).equals(pos))
                    return true;
            }
        }
        return false;
    }

    /**
     * Direction chosen with cycleForward. While it is null, getForward falls back to the block's
     * FACING.
     */
    private Direction forwardOverride = null;

    /**
     * Share of the drained jump cost put back into the tank when a charge aborts with a refund.
     * For example, a cost of 1000 returns 750.
     */
    private static final float ABORT_REFUND_FRACTION = 0.75f;

    public Direction getFacing() { return facing(); }

    public Direction getForward() {
        return forwardOverride != null ? forwardOverride : facing();
    }

    /**
     * Turns the forward direction a quarter turn clockwise from whatever is current, for example
     * NORTH to EAST. The first call starts from the block facing, and the result is synced to
     * clients.
     */
    public void cycleForward() {
        forwardOverride = getForward().getClockWise();
        notifyUpdate();
    }

    private Direction facing() {
        return getBlockState().getValue(RiftEngineBaseBlock.FACING);
    }

    /**
     * The tank base is two blocks toward the opposite of facing.getClockWise() and one block up.
     * refreshTankGlow looks at up to three blocks stacked upward from here.
     */
    private BlockPos tankPos() {
        return worldPosition.relative(facing().getClockWise(), -2).above(1);
    }

    /**
     * The stabilizer is four blocks straight up and the core two blocks up. These fixed offsets
     * are the only way the engine finds those parts.
     */
    private BlockPos stabilizerPos() {
        return worldPosition.above(4);
    }

    private BlockPos corePos() {
        return worldPosition.above(2);
    }

    /**
     * Returns 0 when no stabilizer block entity is present, which also fails the minimum-charge
     * check in tickJumpCharge and lampSignal.
     */
    public float getStabilizerCharge() {
        if (level != null && level.getBlockEntity(stabilizerPos()) instanceof RiftEngineStabilizerBlockEntity stab)
            return stab.getCharge();
        return 0f;
    }

    public void drainStabilizerCharge(float fraction) {
        if (level != null && level.getBlockEntity(stabilizerPos()) instanceof RiftEngineStabilizerBlockEntity stab)
            stab.drainCharge(fraction);
    }

    public int getTankAmount() {
        if (level != null && level.getBlockEntity(tankPos()) instanceof PhaseFluidTankBlockEntity tank)
            return tank.getFluidAmount();
        return 0;
    }

    /**
     * Falls back to 8000 when no tank is found, so the tooltip still shows a capacity next to a 0
     * amount.
     */
    public int getTankCapacity() {
        if (level != null && level.getBlockEntity(tankPos()) instanceof PhaseFluidTankBlockEntity tank)
            return tank.getCapacity();
        return 8000;
    }

    /**
     * This method and the core-delegating methods below return false, 0 or 0.0, or do nothing,
     * when the core block entity is missing.
     */
    public boolean isOnCooldown() {
        return level != null && level.getBlockEntity(corePos()) instanceof RiftEngineCoreBlockEntity core
                && core.isOnCooldown();
    }

    public int getCooldownSecondsLeft() {
        return level != null && level.getBlockEntity(corePos()) instanceof RiftEngineCoreBlockEntity core
                ? core.getCooldownSecondsLeft()
                : 0;
    }

    public void startCoreCooldown(int seconds) {
        if (level != null && level.getBlockEntity(corePos()) instanceof RiftEngineCoreBlockEntity core)
            core.startCooldown(seconds);
    }

    public double getCoreTemperature() {
        return level != null && level.getBlockEntity(corePos()) instanceof RiftEngineCoreBlockEntity core
                ? core.getTemperature()
                : 0.0;
    }

    public void resetCoreTemperature() {
        if (level != null && level.getBlockEntity(corePos()) instanceof RiftEngineCoreBlockEntity core)
            core.resetTemperature();
    }

    public boolean isCoreInterdimensional() {
        return level != null && level.getBlockEntity(corePos()) instanceof RiftEngineCoreBlockEntity core
                && core.isInterdimensional();
    }

    /**
     * Collects the distinct item types among the core's loaded stacks into a new set. It returns
     * an empty immutable set when there is no core.
     */
    public Set<Item> getLoadedResourceItems() {
        if (level != null && level.getBlockEntity(corePos()) instanceof RiftEngineCoreBlockEntity core) {
            Set<Item> items = new HashSet<>();
            for (ItemStack s : core.getLoadedResources())
                items.add(s.getItem());
            return items;
        }
        return Set.of();
    }

    public void consumeCoreResource(Item item) {
        if (level != null && level.getBlockEntity(corePos()) instanceof RiftEngineCoreBlockEntity core)
            core.consumeLoaded(item);
    }

    /**
     * Drains with EXECUTE only when a SIMULATE drain shows the full amount is available, and
     * returns true only if the drained stack reached the full amount. Without a tank it returns
     * false.
     */
    public boolean consumeFluid(int amount) {
        if (level != null && level.getBlockEntity(tankPos()) instanceof PhaseFluidTankBlockEntity tank) {
            IFluidHandler handler = tank.getFluidHandler();
            if (handler.drain(amount, IFluidHandler.FluidAction.SIMULATE).getAmount() < amount)
                return false;
            return handler.drain(amount, IFluidHandler.FluidAction.EXECUTE).getAmount() >= amount;
        }
        return false;
    }

    /**
     * Ticks left in the current charge, where above 0 means charging. During the fuel stage it
     * stays at its starting value because the stage returns before the decrement.
     */
    private int jumpTicksLeft = 0;

    /**
     * Player setting that lets a charge continue to an obstructed destination. It also turns the
     * obstructed warning into an info line.
     */
    private boolean allowBlockedJumps = false;

    /**
     * One-shot override set through setJumpOverride. startJumpCharge clears it, so it must be set
     * after the charge starts.
     */
    private boolean jumpOverride = false;

    /**
     * Set when a charge ends on an obstructed destination. consumeBlockedFlag reads it once and
     * clears it.
     */
    private boolean lastJumpBlocked = false;

    /**
     * True from startJumpCharge until the fuel is drained. abortJumpCharge refunds only once this
     * is false, because before that nothing has been taken.
     */
    private boolean jumpFuelPending = false;

    private int jumpTotalTicks = 0;
    private GlobalPos jumpTarget = null;
    private int jumpCost = 0;
    /**
     * Fraction handed to the charge; the shown code only stores it and reports it through
     * getJumpChargeCostFraction.
     */
    private double jumpChargeCostFraction = 0.1;
    /**
     * Ship size captured when the charge starts. The countdown sends particles and payloads only
     * while it is non-null.
     */
    private Vec3 jumpShipSize = null;

    /**
     * Server-computed blocker flags, refreshed by tickJumpBlockers and synced so the client
     * tooltip and lamp can read them.
     */
    private boolean ropeAttached = false;
    private boolean shipLocked = false;
    private boolean shipDocked = false;
    private boolean shipStuck = false;
    private boolean lowFuel = false;
    private boolean offShip = false;
    private JumpStatus selectedAnchorStatus = null;

    /**
     * Directional jump request: heading components and distance. The target is computed from these
     * during the fuel stage.
     */
    private boolean jumpDirectional = false;
    private double jumpDirX = 0.0;
    private double jumpDirZ = 0.0;
    private int jumpDist = 0;

    /**
     * Ticks spent waiting in the fuel stage for destination chunks to load.
     */
    private int jumpStallTicks = 0;

    /**
     * At 20 ticks per second this is 60 seconds of waiting.
     */
    private static final int MAX_JUMP_STALL_TICKS = 1200;

    public boolean isJumpCharging() {
        return jumpTicksLeft > 0;
    }

    public boolean getAllowBlockedJumps() {
        return allowBlockedJumps;
    }

    /**
     * The setting is persisted, and only a server-side change pushes a client update.
     */
    public void setAllowBlockedJumps(boolean allow) {
        allowBlockedJumps = allow;
        setChanged();
        if (level != null && !level.isClientSide)
            notifyUpdate();
    }

    /**
     * Predicts whether the ship would be obstructed on arrival at target. It returns false,
     * meaning not obstructed, for another dimension or an unloaded destination chunk, since those
     * cannot be checked here. The arrival origin is the target block centre raised by the
     * configured Y offset plus the engine's height above the ship bottom, rounded to whole blocks.
     */
    public boolean isArrivalObstructed(GlobalPos target) {
        if (target == null || !(level instanceof ServerLevel server)) {
            return false;
        }

        if (!target.dimension().equals(server.dimension())) {
            return false;
        }

        net.minecraft.world.level.ChunkPos dest = new net.minecraft.world.level.ChunkPos(target.pos());
        if (!server.getChunkSource().hasChunk(dest.x, dest.z)) {
            return false;
        }

        double lift = Math.round(ShipPhysics.engineHeightAboveBottom(server, consolePos()));
        Vec3 arrivalOrigin = new Vec3(
                target.pos().getX() + 0.5,
                target.pos().getY() + 0.5 + RiftborneConfig.JUMP_Y_OFFSET.get() + lift,
                target.pos().getZ() + 0.5);
        return ShipPhysics.arrivalObstructed(server, consolePos(), arrivalOrigin);
    }

    public void setJumpOverride(boolean override) {
        this.jumpOverride = override;
    }

    /**
     * Read-and-clear, so each blocked charge is reported only once.
     */
    public boolean consumeBlockedFlag() {
        boolean blocked = lastJumpBlocked;
        lastJumpBlocked = false;
        return blocked;
    }

    /**
     * Call after startJumpCharge, which resets all these fields to non-directional.
     */
    public void setJumpDirectional(double dirX, double dirZ, int dist) {
        this.jumpDirectional = true;
        this.jumpDirX = dirX;
        this.jumpDirZ = dirZ;
        this.jumpDist = dist;
    }

    public void startJumpCharge(GlobalPos target, int cost) {
        startJumpCharge(target, cost, RiftborneConfig.JUMP_CHARGE_COST.get());
    }

    /**
     * Arms a charge lasting the configured seconds times 20, with a floor of 20 ticks. For
     * example, 5 seconds gives 100 ticks, while 0 gives 20. It also clears the override, the
     * blocked flag, the stall counter and the directional request, so those must be set
     * afterwards. The fuel is not drained here; that happens on the first fuel-stage tick that
     * passes every check.
     */
    public void startJumpCharge(GlobalPos target, int cost, double chargeCostFraction) {
        jumpTotalTicks = Math.max(20, RiftborneConfig.JUMP_CHARGE_SECONDS.get() * 20);
        jumpTicksLeft = jumpTotalTicks;
        jumpTarget = target;
        jumpCost = cost;
        jumpChargeCostFraction = chargeCostFraction;
        jumpOverride = false;
        lastJumpBlocked = false;
        jumpFuelPending = true;
        jumpStallTicks = 0;
        jumpDirectional = false;
        jumpDirX = 0.0;
        jumpDirZ = 0.0;
        jumpDist = 0;
        jumpShipSize = ShipPhysics.shipSize(level, worldPosition);
    }

    public double getJumpChargeCostFraction() {
        return jumpChargeCostFraction;
    }

    /**
     * Advances an active charge once per server tick. It first aborts on lost assembly, cooldown,
     * low stabilizer charge or any player-caused blocker. It then runs the fuel stage until the
     * fluid is drained, and after that counts down with sounds, particles and tear payloads. When
     * the count reaches zero it fires the jump.
     */
    private void tickJumpCharge() {
        if (jumpTicksLeft <= 0 || !(level instanceof ServerLevel server))
            return;

        // These conditions abort with refund set. The refund only happens if the fuel stage
        // already finished.
        if (!assembled || isOnCooldown()
                || getStabilizerCharge() < (float) (double) RiftborneConfig.JUMP_MIN_CHARGE.get()) {
            abortJumpCharge(server, true);
            return;
        }

        // Player-caused blockers are re-read live instead of using the once-per-second flags. They
        // abort without a refund and with the blocked message.
        if (jumpBlockedByPlayerAction()) {
            abortJumpCharge(server, false);
            return;
        }

        // Fuel stage, repeated every tick until the fluid is drained. Returning here means
        // jumpTicksLeft does not count down while waiting.
        if (jumpFuelPending) {
            GlobalPos target = jumpTarget;
            // A directional target is recomputed from the current engine state on every fuel-stage
            // tick and stored back into jumpTarget.
            if (jumpDirectional) {
                NavigationLogic.EngineState engine = NavigationLogic.gather(server, consolePos());
                target = NavigationLogic.computeDirectionalTarget(server, consolePos(), engine, jumpDirX, jumpDirZ, jumpDist);
                jumpTarget = target;
            }

            // Asks for the chunks around the destination centre on every waiting tick.
            NavigationLogic.preloadDestinationChunks(server, consolePos(), target.dimension(), target.pos().getX() + 0.5,
                    target.pos().getZ() + 0.5);

            // Wait for the destination chunks, but give up waiting after MAX_JUMP_STALL_TICKS
            if (!NavigationLogic.isDestinationLoaded(server, consolePos(), target)) {
                // The pre-increment means the 1200th stalled tick falls through to the remaining
                // checks even though the chunks are still missing.
                if (++jumpStallTicks < MAX_JUMP_STALL_TICKS) {
                    return;
                }

            }

            // Anchor targets are raised by the engine's height above the bottom of the assembly
            // box. Example: engine at y 70.4 over a box whose minY is 64 gives a lift of 6. A lift
            // outside -128..512 is dropped to 0, and a missing box gives 0 because the bottom is
            // then taken as the engine's own y. The return target was recorded at the engine's
            // own height, so it is not raised.
            if (!jumpDirectional && !target.equals(getReturnTarget())) {
                AABB shipBox = ShipPhysics.assemblyWorldBox(server, consolePos());
                double engineY = ShipPhysics.worldPosition(server, consolePos()).y;
                double bottomY = shipBox != null ? shipBox.minY : engineY;

                int lift = (int) Math.round(engineY - bottomY);
                if (lift < -128 || lift > 512)
                    lift = 0;
                if (lift != 0) {
                    target = GlobalPos.of(target.dimension(), target.pos().offset(0, lift, 0));
                    jumpTarget = target;
                }
            }

            // The obstruction test runs only for same-dimension targets, and only when neither the
            // player setting nor the one-shot override allows blocked jumps.
            boolean crossDim = !target.dimension().equals(server.dimension());
            if (!crossDim && !allowBlockedJumps && !jumpOverride) {
                Vec3 arrivalOrigin = new Vec3(
                        target.pos().getX() + 0.5, target.pos().getY() + 0.5 + RiftborneConfig.JUMP_Y_OFFSET.get(),
                        target.pos().getZ() + 0.5);
                // Obstructed: sets the blocked flag, plays the abort effects and clears the charge
                // without a refund, since no fluid was drained yet.
                if (ShipPhysics.arrivalObstructed(server, consolePos(), arrivalOrigin)) {
                    lastJumpBlocked = true;
                    playAbortEffects(server, "message.create_riftborne.jump.destination_blocked");
                    clearJumpCharge();
                    return;
                }
            }

            // If the full cost cannot be drained, the charge ends with the aborted message. It
            // goes straight to clearJumpCharge without passing through abortJumpCharge.
            if (!consumeFluid(jumpCost)) {
                playAbortEffects(server, "message.create_riftborne.jump.aborted");
                clearJumpCharge();
                return;
            }

            // From here the countdown stage starts. The stall counter and tick count are reset to
            // the full length, and the core starts its charge visual.
            jumpFuelPending = false;
            jumpStallTicks = 0;
            jumpTicksLeft = jumpTotalTicks;
            if (level.getBlockEntity(corePos()) instanceof RiftEngineCoreBlockEntity core)
                core.startJumpChargeVisual(jumpTotalTicks);
            playCoreSound(SoundEvents.BEACON_ACTIVATE, 1.0f, 1.4f);
            return;
        }

        // Counts up from 0. With 100 total ticks the portal sound plays at 50 and the beacon sound
        // at 87, because the integer expression 700 / 8 gives 87.
        int elapsed = jumpTotalTicks - jumpTicksLeft;
        if (elapsed == jumpTotalTicks / 2)
            playCoreSound(SoundEvents.PORTAL_TRIGGER, 0.6f, 1.3f);
        if (elapsed == jumpTotalTicks * 7 / 8)
            playCoreSound(SoundEvents.BEACON_POWER_SELECT, 0.9f, 0.6f);
        // Every third countdown tick sends particles and payloads, which keeps the packet rate at
        // roughly seven per second.
        if (jumpTicksLeft % 3 == 0) {

            float progress = (float) elapsed / jumpTotalTicks;
            emitChargeParticles(corePos(), progress, server::sendParticles);

            // Visuals need both the captured ship size and a current assembly box. Without them
            // only the countdown runs.
            if (jumpShipSize != null) {
                AABB asm = ShipPhysics.assemblyWorldBox(server, worldPosition);
                if (asm != null) {
                    Vec3 center = asm.getCenter();
                    Vec3 size = new Vec3(asm.getXsize(), asm.getYsize(), asm.getZsize());

                    if (RiftborneConfig.JUMP_SHIP_OUTLINE.get()) {
                        JumpExecutor.spawnShipOutline(server, center, size, 0.15 + 0.90 * progress);
                    }

                    // The warp strength grows with the square of progress, so half progress gives
                    // 0.25.
                    float warp = progress * progress;
                    float shipRadius = (float) (Math.max(size.x, Math.max(size.y, size.z)) / 2.0);
                    // Players aboard and players inside the box inflated by one block are merged
                    // into a set, so nobody gets the warp payload twice.
                    java.util.Set<ServerPlayer> riders = new java.util.HashSet<>(
                            ShipPhysics.playersAboard(server, worldPosition));
                    riders.addAll(server.getEntitiesOfClass(ServerPlayer.class, asm.inflate(1.0)));
                    for (ServerPlayer sp : riders) {
                        PacketDistributor.sendToPlayer(sp, new WarpEffectPayload(warp, false));
                    }

                    boolean hasDest = jumpTarget != null;
                    Vec3 engineNow = ShipPhysics.worldPosition(server, consolePos());
                    // The destination tear is the target centre shifted by the ship centre minus
                    // the engine position, so it sits where the ship's centre would arrive. The Y
                    // coordinate also adds the configured jump offset, and all three are 0 when
                    // there is no target.
                    double destX = hasDest ? jumpTarget.pos().getX() + 0.5 + (center.x - engineNow.x) : 0;
                    double destY = hasDest
                            ? jumpTarget.pos().getY() + 0.5 + RiftborneConfig.JUMP_Y_OFFSET.get()
                                    + (center.y - engineNow.y)
                            : 0;
                    double destZ = hasDest ? jumpTarget.pos().getZ() + 0.5 + (center.z - engineNow.z) : 0;
                    boolean destSameDim = hasDest && jumpTarget.dimension().equals(server.dimension());

                    // The local tear goes to every player in this level. Its destination radius is
                    // 0 for a cross-dimension target, so no second tear is drawn in this level.
                    JumpTearPayload here = new JumpTearPayload(progress,
                            center.x, center.y, center.z, shipRadius,
                            destX, destY, destZ, destSameDim ? shipRadius : 0f, false,
                            worldPosition, ShipPhysics.worldToBlockFrame(server, worldPosition, center));

                    for (ServerPlayer sp : server.players()) {
                        PacketDistributor.sendToPlayer(sp, here);
                    }

                    // For a cross-dimension target, players in the destination level get a payload
                    // with only the destination tear: the source radius is 0 and the block
                    // position is ZERO.
                    if (hasDest && !destSameDim) {
                        ServerLevel destLevel = server.getServer().getLevel(jumpTarget.dimension());
                        if (destLevel != null) {
                            JumpTearPayload there = new JumpTearPayload(progress, 0, 0, 0, 0f, destX, destY, destZ,
                                    shipRadius, false, BlockPos.ZERO, Vec3.ZERO);
                            for (ServerPlayer sp : destLevel.players()) {
                                PacketDistributor.sendToPlayer(sp, there);
                            }
                        }
                    }
                }
            }
        }
        // The target and the directional flag are captured before clearJumpCharge resets them. The
        // charge is then cleared before performJump runs, and directional jumps first award
        // blind_leap to the players aboard.
        if (--jumpTicksLeft <= 0) {
            GlobalPos target = jumpTarget;
            boolean directional = jumpDirectional;
            clearJumpCharge();
            if (directional)
                for (ServerPlayer player : ShipPhysics.playersAboard(server, consolePos()))
                    RiftborneAdvancements.award(player, "blind_leap");
            JumpExecutor.performJump(server, consolePos(), target);
        }
    }

    /**
     * Sprays blue rift particles at the core centre. The count grows from 4 to 18 with progress
     * (0.5 gives 11), and the speed grows from 0.25 to 0.75. Callers supply the spray function,
     * and the server passes sendParticles.
     */
    public static void emitChargeParticles(BlockPos core, float progress, ParticleSpray spray) {
        spray.spray(RiftborneParticles.RIFT_BLUE,
                core.getX() + 0.5, core.getY() + 0.5, core.getZ() + 0.5,
                (int) (4 + 14 * progress), 0.6, 0.6, 0.6, 0.25 + 0.5 * progress);
    }

    /**
     * Stops the core visual, plays the extinguish sound and poof, and shows the message on the
     * action bar to players within 24 blocks of this block's world centre. Fuel-stage failures use
     * it, and they never refund.
     */
    private void playAbortEffects(ServerLevel server, String messageKey) {
        BlockPos core = corePos();
        if (server.getBlockEntity(core) instanceof RiftEngineCoreBlockEntity coreBe)
            coreBe.stopJumpChargeVisual();
        server.playSound(null, core, SoundEvents.GENERIC_EXTINGUISH_FIRE, SoundSource.BLOCKS, 1.0f, 0.8f);
        server.sendParticles(ParticleTypes.POOF,
                core.getX() + 0.5, core.getY() + 0.5, core.getZ() + 0.5, 30, 0.4, 0.4, 0.4, 0.05);
        Vec3 here = ShipPhysics.blockWorldCenter(server, worldPosition);
        for (Player player : server.players()) {
            if (player.position().closerThan(here, 24.0))
                player.displayClientMessage(Component.translatable(messageKey), true);
        }
    }

    /**
     * Aborts with the same effects as playAbortEffects. A refund of 75% of jumpCost is returned
     * only when refund is requested and the fuel was already drained. The message is aborted for a
     * refunded case and blocked otherwise.
     */
    private void abortJumpCharge(ServerLevel server, boolean refund) {

        if (refund && !jumpFuelPending)
            refundFluid(Math.round(jumpCost * ABORT_REFUND_FRACTION));

        BlockPos core = corePos();
        if (server.getBlockEntity(core) instanceof RiftEngineCoreBlockEntity coreBe)
            coreBe.stopJumpChargeVisual();
        server.playSound(null, core, SoundEvents.GENERIC_EXTINGUISH_FIRE, SoundSource.BLOCKS, 1.0f, 0.8f);
        server.sendParticles(ParticleTypes.POOF,
                core.getX() + 0.5, core.getY() + 0.5, core.getZ() + 0.5, 30, 0.4, 0.4, 0.4, 0.05);

        String message = refund
                ? "message.create_riftborne.jump.aborted"
                : "message.create_riftborne.jump.blocked";
        Vec3 here = ShipPhysics.blockWorldCenter(server, worldPosition);
        for (Player player : server.players()) {
            if (player.position().closerThan(here, 24.0))
                player.displayClientMessage(Component.translatable(message), true);
        }

        clearJumpCharge();
    }

    /**
     * True if any rope, lock, phase sticker, world dock or stuck sticker is present, or if the
     * base is no longer on a ship.
     */
    private boolean jumpBlockedByPlayerAction() {
        return ShipJumpGuards.hasRopeAttached(level, worldPosition)
                || ShipJumpGuards.isAssemblyLocked(level, worldPosition)
                || ShipJumpGuards.hasActivePhaseSticker(level, worldPosition)
                || ShipJumpGuards.isDockedToWorld(level, worldPosition)
                || ShipJumpGuards.hasStuckSticker(level, worldPosition)
                || !ShipPhysics.isOnShip(level, worldPosition);
    }

    /**
     * Resets every charge field, so isJumpCharging turns false and a new startJumpCharge starts
     * clean. It also stops the core visual, which is harmless when an abort path already stopped
     * it.
     */
    private void clearJumpCharge() {
        jumpTicksLeft = 0;
        jumpTotalTicks = 0;
        jumpTarget = null;
        jumpCost = 0;
        jumpShipSize = null;
        jumpDirectional = false;
        jumpDirX = 0.0;
        jumpDirZ = 0.0;
        jumpDist = 0;
        jumpStallTicks = 0;
        jumpFuelPending = false;
        if (level != null && level.getBlockEntity(corePos()) instanceof RiftEngineCoreBlockEntity coreBe)
            coreBe.stopJumpChargeVisual();
    }

    /**
     * Ignores zero or negative amounts and a missing tank. Otherwise it fills stabilized phase
     * fluid back into the tank with EXECUTE.
     */
    private void refundFluid(int amount) {

        if (amount <= 0 || level == null)
            return;
        if (level.getBlockEntity(tankPos()) instanceof PhaseFluidTankBlockEntity tank) {
            tank.getFluidHandler().fill(new FluidStack(RiftborneFluids.STABILIZED_PHASE_FLUID.get(), amount),
                    IFluidHandler.FluidAction.EXECUTE);
        }
    }

    private void playCoreSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        if (level instanceof ServerLevel server)
            server.playSound(null, corePos(), sound, SoundSource.BLOCKS, volume, pitch);
    }

    /**
     * Auto-build state. The phase is 0 while showing the build to the player, 1 while placing
     * cells and 2 while waiting to finish.
     */
    private boolean autoBuilding = false;

    private int autoBuildPhase = 0;

    private int autoBuildTimer = 0;

    private int autoBuildPlaced = 0;

    /**
     * Indices into RiftEngineStructure.cells(), in placement order. autoBuildPlaced points at the
     * next one to place.
     */
    private int[] autoBuildOrder = new int[0];

    /**
     * True when items were taken from a non-creative player. Only then are leftovers or
     * unplaceable cells dropped as items.
     */
    private boolean autoBuildConsumed = false;
    private UUID autoBuildPlayer = null;

    /**
     * Phase 0 lasts up to 10 ticks, phase 1 places one cell every 4 ticks, and phase 2 waits 4
     * ticks before finishing.
     */
    public static final int AUTOBUILD_TO_PLAYER_TICKS = 10;
    public static final int AUTOBUILD_PLACE_TICKS = 4;

    public boolean isAutoBuilding() {
        return autoBuilding;
    }

    public int getAutoBuildPhase() {
        return autoBuildPhase;
    }

    public int getAutoBuildTimer() {
        return autoBuildTimer;
    }

    public int getAutoBuildPlaced() {
        return autoBuildPlaced;
    }

    public int[] getAutoBuildOrder() {
        return autoBuildOrder;
    }

    public UUID getAutoBuildPlayer() {
        return autoBuildPlayer;
    }

    /**
     * Starts an auto-build of the given missing cells on the server; an empty list or a client
     * level does nothing. In survival mode one matching item per cell is taken from the player up
     * front. The order is either bottom-up or shuffled, depending on config.
     */
    public void beginAutoBuild(Player player, List<RiftEngineStructure.Cell> cells) {
        if (cells.isEmpty() || !(level instanceof ServerLevel))
            return;

        List<RiftEngineStructure.Cell> ordered = new ArrayList<>(cells);
        if (RiftborneConfig.AUTO_BUILD_ORDER.get() == RiftborneConfig.AutoBuildOrder.BOTTOM_UP) {
            // Bottom-up sorts by row offset and then by column offset, so lower rows are placed
            // first.
            ordered.sort(java.util.Comparator.comparingInt(RiftEngineStructure.Cell::rowOffset)
                    .thenComparingInt(RiftEngineStructure.Cell::colOffset));
        } else {
            // The other setting shuffles with the level's random source. Each position i swaps
            // with a random index from 0 to i.
            net.minecraft.util.RandomSource rng = level.getRandom();
            for (int i = ordered.size() - 1; i > 0; i--)
                Collections.swap(ordered, i, rng.nextInt(i + 1));
        }

        boolean creative = player.getAbilities().instabuild;

        // Each cell is matched to its template index by identity, so the list must hold the same
        // objects that cells() returns. A cell not found there leaves its entry at 0.
        int[] order = new int[ordered.size()];
        for (int i = 0; i < ordered.size(); i++) {
            RiftEngineStructure.Cell c = ordered.get(i);
            for (int j = 0; j < RiftEngineStructure.cells().size(); j++) {
                if (RiftEngineStructure.cells().get(j) == c) {
                    order[i] = j;
                    break;
                }
            }
            // Survival players pay for every cell now. Refunds for cells that cannot be placed
            // happen later in placeAutoBuildStep or dropAutoBuildItems.
            if (!creative)
                AutoBuild.consumeOne(player, c.block().get().asItem());
        }
        autoBuilding = true;
        autoBuildPhase = 0;
        autoBuildTimer = 0;
        autoBuildPlaced = 0;
        autoBuildOrder = order;
        autoBuildConsumed = !creative;
        autoBuildPlayer = player.getUUID();
        playCoreSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.5f, 1.7f);
        setChanged();
        notifyUpdate();
    }

    /**
     * Advances the auto-build by one tick on the server and syncs every tick while it runs, so
     * clients can follow the phase, timer and placed count.
     */
    private void tickAutoBuild() {
        if (!autoBuilding || !(level instanceof ServerLevel server))
            return;

        autoBuildTimer++;
        switch (autoBuildPhase) {

            case 0 -> {
                // Phase 0 ends after 10 ticks. It ends at once if the player is unknown or
                // offline, since p is then null.
                Player p = autoBuildPlayer == null ? null : server.getPlayerByUUID(autoBuildPlayer);
                if (autoBuildTimer < AUTOBUILD_TO_PLAYER_TICKS && p != null)
                    break;
                autoBuildPhase = 1;
                autoBuildTimer = 0;
                if (p != null) {
                    server.playSound(null, p.blockPosition(), SoundEvents.ARMOR_EQUIP_GENERIC.value(),
                            SoundSource.PLAYERS, 0.8f, 1.2f);
                }
            }

            case 1 -> {
                if (autoBuildTimer >= AUTOBUILD_PLACE_TICKS) {
                    autoBuildTimer = 0;
                    placeAutoBuildStep(server);
                }
            }

            // Phase 2 is reached only after the last cell. It waits 4 ticks and then returns
            // without notifyUpdate, because finishAutoBuild sends its own.
            default -> {
                if (autoBuildTimer >= AUTOBUILD_PLACE_TICKS) {
                    finishAutoBuild();
                    return;
                }
            }
        }
        notifyUpdate();
    }

    /**
     * Places the next cell in order, but only if the world block there can be replaced. Otherwise
     * the paid item pops out at the base. After the last cell it enters phase 2 and forces
     * validation on the next tick.
     */
    private void placeAutoBuildStep(ServerLevel server) {
        Direction facing = facing();
        int idx = autoBuildOrder[autoBuildPlaced];
        RiftEngineStructure.Cell cell = RiftEngineStructure.cells().get(idx);
        BlockPos pos = RiftEngineStructure.worldPos(worldPosition, facing, cell);

        if (server.getBlockState(pos).canBeReplaced()) {
            server.setBlockAndUpdate(pos, RiftEngineBaseBlock.buildState(cell, facing));
            SoundType st = cell.block().get().defaultBlockState().getSoundType();
            server.playSound(null, pos, st.getPlaceSound(), SoundSource.BLOCKS, 0.7f, 1.05f);
            server.sendParticles(RiftborneParticles.RIFT_BLUE,
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 8, 0.25, 0.25, 0.25, 0.02);
        } else if (autoBuildConsumed) {

            Block.popResource(server, worldPosition, new ItemStack(cell.block().get().asItem()));
        }
        autoBuildPlaced++;
        if (autoBuildPlaced >= autoBuildOrder.length) {
            autoBuildPhase = 2;
            autoBuildTimer = 0;
            validateCooldown = 0;
        }
    }

    /**
     * Clears all auto-build state and forces the next tick to validate. A later tick then decides
     * whether the engine is assembled.
     */
    private void finishAutoBuild() {
        autoBuilding = false;
        autoBuildPhase = 0;
        autoBuildTimer = 0;
        autoBuildPlaced = 0;
        autoBuildOrder = new int[0];
        autoBuildConsumed = false;
        autoBuildPlayer = null;
        validateCooldown = 0;
        setChanged();
        notifyUpdate();
    }

    /**
     * Drops an item at the base for each cell not yet placed, counting from autoBuildPlaced, and
     * only if items were consumed. It clears just the autoBuilding flag, so tickAutoBuild stops at
     * once.
     */
    public void dropAutoBuildItems() {
        if (!autoBuilding || level == null)
            return;
        if (autoBuildConsumed) {
            for (int i = autoBuildPlaced; i < autoBuildOrder.length; i++) {
                RiftEngineStructure.Cell cell = RiftEngineStructure.cells().get(autoBuildOrder[i]);
                Block.popResource(level, worldPosition, new ItemStack(cell.block().get().asItem()));
            }
        }
        autoBuilding = false;
    }

    /**
     * The console is two blocks toward facing.getClockWise() and one block up. findController
     * reverses this offset.
     */
    public BlockPos consolePos() {
        return worldPosition.relative(facing().getClockWise(), 2).above(1);
    }

    /**
     * Departure point for a return jump, valid until returnExpiryGameTime.
     */
    private GlobalPos returnTarget = null;

    private long returnExpiryGameTime = 0;

    /**
     * The selected anchor and the player who selected it. selectedAnchorName is the client-side
     * fallback name read from SelName.
     */
    private GlobalPos lastSelectedAnchor = null;
    private UUID selectedByOwner = null;
    private String selectedAnchorName = "";
    private String shipName = "";

    /**
     * Ship UUID seen at the last identity check, used to notice when the ship's id changes.
     */
    private UUID lastKnownShipUuid = null;

    private boolean directionalSelected = false;
    private int selectedJumpDistance = 0;

    /**
     * Selecting an anchor switches off the directional mode.
     */
    public void setLastSelectedAnchor(GlobalPos anchor, UUID selector) {
        lastSelectedAnchor = anchor;
        selectedByOwner = selector;
        directionalSelected = false;
        setChanged();
        if (level != null && !level.isClientSide)
            notifyUpdate();
    }

    public GlobalPos getLastSelectedAnchor() {
        return lastSelectedAnchor;
    }

    public UUID getSelectedByOwner() {
        return selectedByOwner;
    }

    /**
     * Returns early when there is nothing to clear, which avoids a needless save and sync.
     */
    public void clearSelectedAnchor() {
        if (lastSelectedAnchor == null && selectedByOwner == null && selectedAnchorName.isEmpty())
            return;
        lastSelectedAnchor = null;
        selectedByOwner = null;
        selectedAnchorName = "";
        setChanged();
        if (level != null && !level.isClientSide)
            notifyUpdate();
    }

    public boolean hasDiscovered(String code) {
        return !code.isEmpty() && discoveredCodes.contains(code);
    }

    /**
     * Returns true only when a new, non-empty code was added.
     */
    public boolean discoverAnchor(String code) {
        if (code.isEmpty() || !discoveredCodes.add(code))
            return false;
        setChanged();
        return true;
    }

    /**
     * Drops every code the predicate rejects, and marks the block dirty only if something was
     * removed.
     */
    public void pruneDiscovered(java.util.function.Predicate<String> stillValid) {
        if (discoveredCodes.removeIf(code -> !stillValid.test(code)))
            setChanged();
    }

    public boolean isSynced(UUID player) {
        return player != null && syncedPlayers.contains(player);
    }

    /**
     * Saves and syncs only when the add or remove actually changed the set.
     */
    public void setSynced(UUID player, boolean synced) {
        if (player == null)
            return;
        boolean changed = synced ? syncedPlayers.add(player) : syncedPlayers.remove(player);
        if (changed) {
            setChanged();
            if (level != null && !level.isClientSide)
                notifyUpdate();
        }
    }

    /**
     * Directional mode keeps lastSelectedAnchor. Cost checks and the authorization check in
     * tickValidate ignore the anchor while directional is set.
     */
    public void setDirectionalJump(int distance) {
        directionalSelected = true;
        selectedJumpDistance = distance;
        setChanged();
        if (level != null && !level.isClientSide)
            notifyUpdate();
    }

    public boolean isDirectionalSelected() {
        return directionalSelected;
    }

    public int getSelectedJumpDistance() {
        return selectedJumpDistance;
    }

    /**
     * On the server, while on a ship, the name comes from the ship-keyed saved data. Elsewhere,
     * and on the client, it comes from the synced local field.
     */
    public String getShipName() {

        if (level instanceof ServerLevel server) {
            UUID ship = ShipPhysics.shipUuidAt(level, worldPosition);
            if (ship != null)
                return ShipNameSavedData.get(server.getServer()).get(ship);
        }
        return shipName;
    }

    /**
     * Null becomes an empty string. The name is stored locally and, when on a ship, also under the
     * ship UUID.
     */
    public void setShipName(String name) {
        shipName = name == null ? "" : name;

        if (level instanceof ServerLevel server) {
            UUID ship = ShipPhysics.shipUuidAt(level, worldPosition);
            if (ship != null)
                ShipNameSavedData.get(server.getServer()).put(ship, shipName);
        }
        setChanged();
        if (level != null && !level.isClientSide)
            notifyUpdate();
    }

    /**
     * Keeps ship-keyed data attached when the ship UUID changes. It records an alias from the old
     * id to the new one, and moves the remote call entry across when the new id has none. Returns
     * at once when the base is not on a ship.
     */
    private void healShipIdentity(ServerLevel server) {
        UUID now = ShipPhysics.shipUuidAt(server, worldPosition);
        if (now == null)
            return;

        if (!now.equals(lastKnownShipUuid)) {
            if (lastKnownShipUuid != null) {
                com.syneza.create_riftborne.CreateRiftborne.LOGGER.info(
                        "Ship id changed after a dimension warp ({} -> {}), moving its name and Remote over",
                        lastKnownShipUuid, now);
                ShipUuidAliasSavedData.get(server.getServer()).put(lastKnownShipUuid, now);
                ShipCallSavedData calls = ShipCallSavedData.get(server.getServer());
                ShipCallSavedData.Entry old = calls.get(lastKnownShipUuid);
                // The moved entry keeps the old footprint bounds but is rebound to the current
                // dimension and console position.
                if (old != null && calls.get(now) == null) {
                    calls.put(now, new ShipCallSavedData.Entry(server.dimension(),
                            consolePos(), old.minX(), old.minZ(), old.maxX(), old.maxZ()));
                    calls.remove(lastKnownShipUuid);
                }
            }
            lastKnownShipUuid = now;
            setChanged();
        }

        // Writes the local name back if the saved data has no name for the current ship, so a lost
        // entry is restored.
        if (!shipName.isEmpty()) {
            ShipNameSavedData names = ShipNameSavedData.get(server.getServer());
            if (names.get(now).isEmpty())
                names.put(now, shipName);
        }
    }

    /**
     * Expiry is the current game time plus the configured seconds times 20. For example, 300
     * seconds gives 6000 ticks ahead.
     */
    public void recordDeparture(GlobalPos departure) {
        returnTarget = departure;
        returnExpiryGameTime = level == null ? 0
                : level.getGameTime() + (long) RiftborneConfig.RETURN_WINDOW_SECONDS.get() * 20L;
        setChanged();
    }

    /**
     * Returns null once the expiry time has passed. The stored target stays until it is
     * overwritten.
     */
    public GlobalPos getReturnTarget() {
        if (returnTarget == null || level == null || level.getGameTime() >= returnExpiryGameTime)
            return null;
        return returnTarget;
    }

    public int getReturnSecondsLeft() {
        if (level == null || getReturnTarget() == null)
            return 0;
        // Rounds up, so 25 ticks left shows 2 seconds.
        return (int) Math.ceil((returnExpiryGameTime - level.getGameTime()) / 20.0);
    }

    /**
     * Finds the base that owns a console. It tries each horizontal facing by reversing the console
     * offset and accepts a base only if its own facing matches the one assumed. If none match and
     * the console block has REMOTE set, it looks up the engine through the ship instead.
     */
    public static RiftEngineBaseBlockEntity findController(Level level, BlockPos consolePos) {

        for (Direction facing : Direction.Plane.HORIZONTAL) {
            BlockPos candidate = consolePos.below(1).relative(facing.getClockWise(), -2);
            if (level.getBlockEntity(candidate) instanceof RiftEngineBaseBlockEntity base
                    && base.getFacing() == facing) {
                return base;
            }
        }

        BlockState cs = level.getBlockState(consolePos);
        if (cs.getBlock() instanceof RiftEngineConsoleBlock && cs.getValue(RiftEngineConsoleBlock.REMOTE))
            return findShipEngine(level, consolePos);
        return null;
    }

    /**
     * Returns the base registered for the first connected ship id that still has a base block
     * entity at its stored position, or null if there is none.
     */
    public static RiftEngineBaseBlockEntity findShipEngine(Level level, BlockPos pos) {
        for (int id : ShipPhysics.connectedShipRuntimeIds(level, pos)) {
            BlockPos basePos = SHIP_ENGINES.get(id);
            if (basePos != null && level.getBlockEntity(basePos) instanceof RiftEngineBaseBlockEntity base)
                return base;
        }
        return null;
    }

    /**
     * Periodic server check. It drops an unauthorized anchor selection, works out ship ownership,
     * decides completeness, updates the blocker and reinforcement flags, pushes values to the
     * stabilizer and core, and reacts when assembly changes.
     */
    private void tickValidate() {
        if (level == null || level.isClientSide)
            return;

        if (--validateCooldown > 0)
            return;
        validateCooldown = VALIDATE_INTERVAL;

        // Anchor selections are re-authorized on every validation. Directional selections skip
        // this check.
        if (lastSelectedAnchor != null && !directionalSelected
                && level instanceof ServerLevel serverLevel
                && !NavigationLogic.isSavedTargetAuthorized(serverLevel, this, lastSelectedAnchor, selectedByOwner)) {
            clearSelectedAnchor();
        }

        boolean structureComplete = RiftEngineStructure.isComplete(level, worldPosition, facing());

        // -1 means the base is not on a ship, which skips the ownership scan.
        int shipId = shipRuntimeId();
        boolean ownedByOther = false;
        boolean ownedByMe = false;
        // An unclaimed id is skipped. The first id owned by a different base stops the scan, since
        // one foreign owner is enough to block.
        if (shipId >= 0) {
            for (int id : ShipPhysics.connectedShipRuntimeIds(level, worldPosition)) {
                BlockPos owner = SHIP_ENGINES.get(id);
                if (owner == null) {
                    continue;
                } else if (owner.equals(worldPosition)) {
                    ownedByMe = true;
                } else {
                    ownedByOther = true;
                    break;
                }
            }
        }

        if (justLoaded) {
            justLoaded = false;
            // On the first validation after a disk load, a claimable but not yet assembled engine
            // returns here. The claim then happens on the next validation 10 ticks later, because
            // the cooldown was already reset.
            if (structureComplete && shipId >= 0 && !ownedByOther && !ownedByMe && !assembled) {
                return;
            }
        }

        boolean onRivet = shipId >= 0 && ShipPhysics.isOnRivetPart(level, worldPosition);
        // A structure owned by another base or on a rivet part is never treated as complete.
        boolean complete = structureComplete && !ownedByOther && !onRivet;

        // A complete engine on a ship claims it; a complete one off a ship leaves the map alone.
        // An incomplete one releases its claim only if the map points at this base.
        if (complete && shipId >= 0) {
            SHIP_ENGINES.put(shipId, worldPosition);
        } else if (!complete) {
            releaseShipIfMine(shipId);
        }

        // Both reason flags apply only to a finished structure, so an incomplete one just shows as
        // incomplete.
        boolean blocked = structureComplete && ownedByOther;
        if (blocked != shipHasOtherEngine) {
            shipHasOtherEngine = blocked;
            setChanged();
            notifyUpdate();
        }

        boolean rivetBlocked = structureComplete && onRivet;
        if (rivetBlocked != engineOnRivet) {
            engineOnRivet = rivetBlocked;
            setChanged();
            notifyUpdate();
        }

        int reinforced = countReinforcedFrameSlots();
        int present = countFrameSlots();
        if (reinforced != reinforcedCasings || present != frameCasings) {
            // The built_to_last advancement fires only on the change from not full to full, for
            // players within 24 blocks.
            boolean becameFull = !Reinforcement.isFull(reinforcedCasings) && Reinforcement.isFull(reinforced);
            reinforcedCasings = reinforced;
            frameCasings = present;
            setChanged();
            notifyUpdate();
            if (becameFull && level instanceof ServerLevel server)
                RiftborneAdvancements.awardNearby(server, worldPosition, 24, "built_to_last");
        }

        // The stabilizer and core are updated on every validation, not only on changes, so
        // replaced parts pick up current values.
        if (level != null && level.getBlockEntity(stabilizerPos()) instanceof RiftEngineStabilizerBlockEntity stab) {
            stab.setReinforcedCount(getReinforcementUnits());
        }

        if (level != null && level.getBlockEntity(corePos()) instanceof RiftEngineCoreBlockEntity core) {
            core.setEngineAssembled(complete);
        }

        // A change in assembly triggers the effects. A steady assembled state still refreshes the
        // casings and glow on each run, so newly placed casings light up.
        if (complete != assembled) {
            assembled = complete;
            setChanged();
            onAssembledChanged(complete);
        } else if (assembled) {

            refreshConnectedCasings();
            refreshComponentGlow(true);
        }
    }

    /**
     * Returns -1 on the client or when there is no server sub-level at this position.
     */
    private int shipRuntimeId() {
        if (!(level instanceof ServerLevel))
            return -1;
        ServerSubLevel ship = ShipPhysics.serverSubLevelAt(level, worldPosition);
        return ship != null ? ship.getRuntimeId() : -1;
    }

    /**
     * Removes the entry only if it points at this base, so another base's claim is never dropped.
     */
    private void releaseShipIfMine(int shipId) {
        if (shipId >= 0 && worldPosition.equals(SHIP_ENGINES.get(shipId)))
            SHIP_ENGINES.remove(shipId);
    }

    /**
     * Lights or unlights the casings and parts on a state change. On assembly it also plays the
     * beacon sound, shows 60 particles and sends the message and advancement to players within 24
     * blocks; on disassembly it plays the deactivate sound.
     */
    private void onAssembledChanged(boolean assembled) {
        if (!(level instanceof ServerLevel server))
            return;

        if (assembled)
            refreshConnectedCasings();
        else
            deactivateConnectedCasings();
        refreshComponentGlow(assembled);
        BlockPos core = worldPosition.above(2);

        if (assembled) {
            server.playSound(null, core, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.0f, 1.2f);
            server.sendParticles(RiftborneParticles.RIFT_BLUE,
                    core.getX() + 0.5, core.getY() + 0.5, core.getZ() + 0.5, 60, 0.6, 0.6, 0.6, 0.15);
            Vec3 here = ShipPhysics.blockWorldCenter(server, worldPosition);
            for (ServerPlayer player : server.players()) {
                if (player.position().closerThan(here, 24.0)) {
                    player.displayClientMessage(Component.translatable("message.create_riftborne.engine.assembled"),
                            true);
                    RiftborneAdvancements.award(player, "engine_assembled");
                }
            }
        } else {
            server.playSound(null, core, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 1.0f, 0.8f);
        }
    }

    /**
     * Releases this base's ship claim and unlights everything without changing the assembled field
     * itself.
     */
    public void deactivateStructure() {
        releaseShipIfMine(shipRuntimeId());
        deactivateConnectedCasings();
        refreshComponentGlow(false);
    }

    /**
     * Sets the base block's ACTIVE property only when it differs, using UPDATE_ALL, which updates
     * both neighbours and clients.
     */
    private void updateBaseActive(boolean active) {
        if (level == null)
            return;
        BlockState state = level.getBlockState(worldPosition);
        if (state.getBlock() instanceof RiftEngineBaseBlock
                && state.getValue(RiftEngineBaseBlock.ACTIVE) != active) {
            level.setBlock(worldPosition, state.setValue(RiftEngineBaseBlock.ACTIVE, active), Block.UPDATE_ALL);
        }
    }

    /**
     * Moves an ACTIVE glow from oldPos to newPos. The old block is switched off only when the
     * position changed and it is still the expected type with the property on. The new block is
     * switched on if it is that type. Passing null as newPos only switches off, and the method
     * returns newPos for the caller to store.
     */
    private BlockPos retargetActive(BlockPos oldPos, BlockPos newPos,
            Class<? extends Block> type, BooleanProperty active) {
        if (level == null)
            return newPos;
        if (oldPos != null && !oldPos.equals(newPos)) {
            BlockState old = level.getBlockState(oldPos);
            if (type.isInstance(old.getBlock()) && old.getValue(active))
                level.setBlock(oldPos, old.setValue(active, false), Block.UPDATE_ALL);
        }
        if (newPos != null) {
            BlockState state = level.getBlockState(newPos);
            if (type.isInstance(state.getBlock()) && !state.getValue(active))
                level.setBlock(newPos, state.setValue(active, true), Block.UPDATE_ALL);
        }
        return newPos;
    }

    /**
     * Sets the tanks, console, stabilizer and base block together. When active is false the target
     * positions are null, which switches every component off.
     */
    private void refreshComponentGlow(boolean active) {
        refreshTankGlow(active);

        litConsolePos = retargetActive(litConsolePos, active ? consolePos() : null,
                RiftEngineConsoleBlock.class, RiftEngineConsoleBlock.ACTIVE);
        litStabilizerPos = retargetActive(litStabilizerPos, active ? stabilizerPos() : null,
                RiftEngineStabilizerBlock.class, RiftEngineStabilizerBlock.ACTIVE);

        updateBaseActive(active);
    }

    /**
     * When active, it collects up to three stacked tanks above the tank base. Wanted tanks are
     * lit, previously lit tanks not in the wanted set are switched off, and the wanted set is
     * remembered for next time.
     */
    private void refreshTankGlow(boolean active) {
        if (level == null)
            return;
        Set<BlockPos> wanted = new HashSet<>();
        if (active) {
            BlockPos base = tankPos();
            for (int i = 0; i < 3; i++) {
                BlockPos p = base.above(i);
                if (level.getBlockState(p).getBlock() instanceof PhaseFluidTankBlock)
                    wanted.add(p);
            }
        }
        for (BlockPos p : wanted)
            setTankActive(p, true);
        for (BlockPos p : litTanks)
            if (!wanted.contains(p))
                setTankActive(p, false);
        litTanks.clear();
        litTanks.addAll(wanted);
    }

    private void setTankActive(BlockPos pos, boolean active) {
        if (level == null)
            return;
        BlockState st = level.getBlockState(pos);
        // The client-update and no-re-render flags together send no neighbour update, unlike the
        // UPDATE_ALL used elsewhere.
        if (st.getBlock() instanceof PhaseFluidTankBlock && st.getValue(PhaseFluidTankBlock.ACTIVE) != active)
            level.setBlock(pos, st.setValue(PhaseFluidTankBlock.ACTIVE, active), Block.UPDATE_CLIENTS | Block.UPDATE_INVISIBLE);
    }

    /**
     * LitCasings does the lighting, starting from the frame cells, and the block is marked dirty
     * only when it reports a change.
     */
    private void refreshConnectedCasings() {
        if (level != null && litCasings.refresh(level, frameCasingSeeds()))
            setChanged();
    }

    private void deactivateConnectedCasings() {
        if (level != null && litCasings.clear(level))
            setChanged();
    }

    /**
     * Seeds are the template positions of every casing and tank cell, whether or not a block is
     * present there.
     */
    private java.util.List<BlockPos> frameCasingSeeds() {
        java.util.List<BlockPos> seeds = new java.util.ArrayList<>();
        Direction facing = facing();
        for (RiftEngineStructure.Cell cell : RiftEngineStructure.cells()) {
            if (cell.block().get() == RiftborneBlocks.NOCTITE_CASING.get()
                    || cell.block().get() == RiftborneBlocks.PHASE_FLUID_TANK.get())
                seeds.add(RiftEngineStructure.worldPos(worldPosition, facing, cell));
        }
        return seeds;
    }

    /**
     * Builds the goggle text on the client. Completeness is recomputed locally, while the rivet
     * and other-engine flags come from the server. The rivet reason takes priority over the other
     * engine, which takes priority over the plain assembled or incomplete state.
     */
    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.literal("    ")
                .append(Component.translatable("goggle.create_riftborne.base.header").withStyle(ChatFormatting.WHITE)));

        boolean structureComplete = level != null && RiftEngineStructure.isComplete(level, worldPosition, facing());
        boolean clientAssembled = structureComplete && !shipHasOtherEngine && !engineOnRivet;
        Component baseState;
        if (engineOnRivet) {
            baseState = Component.translatable(
                    "goggle.create_riftborne.base.on_rivet").withStyle(ChatFormatting.RED);
        } else if (shipHasOtherEngine) {
            baseState = Component.translatable(
                    "goggle.create_riftborne.base.ship_has_engine").withStyle(ChatFormatting.RED);
        } else {
            baseState = clientAssembled
                    ? Component.translatable("goggle.create_riftborne.base.assembled").withStyle(ChatFormatting.GREEN)
                    : Component.translatable("goggle.create_riftborne.base.incomplete").withStyle(ChatFormatting.RED);
        }
        tooltip.add(Component.literal("    ").append(Component
                .translatable("goggle.create_riftborne.base.status", baseState).withStyle(ChatFormatting.GRAY)));

        // The reinforcement ratio is shown only when both counts are at least 1, for example 4/12.
        if (reinforcedCasings >= 1 && frameCasings >= 1) {
            tooltip.add(Component.literal("    ")
                    .append(Component.translatable("goggle.create_riftborne.base.reinforcement",
                            Component.literal(reinforcedCasings + "/" + frameCasings).withStyle(ChatFormatting.AQUA))
                            .withStyle(ChatFormatting.GRAY)));
        }

        // An incomplete structure shows an auto-build hint when the local player holds every block
        // needed for the missing cells that can be placed.
        if (!structureComplete && level != null) {
            List<RiftEngineStructure.Cell> toPlace = RiftEngineBaseBlock.placeableMissing(level, worldPosition, facing());
            Player p = ClientSide.player();
            if (!toPlace.isEmpty() && p != null && RiftEngineBaseBlock.hasAllBlocks(p, toPlace)) {
                tooltip.add(Component.literal("    ").append(Component
                        .translatable("goggle.create_riftborne.base.autobuild_ready")
                        .withStyle(ChatFormatting.GREEN)));
            }
        }

        if (clientAssembled) {
            appendStatusTooltip(tooltip, false);
        }
        return true;
    }

    /**
     * Client view of readiness, using the same rule as the clientAssembled value in the tooltip.
     */
    public boolean isOperationalClient() {
        return level != null && RiftEngineStructure.isComplete(level, worldPosition, facing())
                && !shipHasOtherEngine && !engineOnRivet;
    }

    public enum LampSignal { OFF, IDLE, WAITING, BLOCKED }

    /**
     * Lamp state in priority order. OFF for an incomplete structure. BLOCKED for any
     * server-reported blocker or anchor problem. WAITING when a target is selected but the core is
     * cooling down or the stabilizer charge is below the minimum. IDLE otherwise.
     */
    public LampSignal lampSignal() {
        if (level == null || !RiftEngineStructure.isComplete(level, worldPosition, facing()))
            return LampSignal.OFF;
        // An anchor status counts as a problem unless it is DESTINATION_OBSTRUCTED while blocked
        // jumps are allowed.
        boolean targetProblem = selectedAnchorStatus != null
                && (selectedAnchorStatus != JumpStatus.DESTINATION_OBSTRUCTED || !allowBlockedJumps);
        if (engineOnRivet || shipHasOtherEngine || offShip || ropeAttached || shipLocked || shipDocked
                || shipStuck || lowFuel || targetProblem)
            return LampSignal.BLOCKED;
        boolean targetSelected = lastSelectedAnchor != null || directionalSelected;
        if (targetSelected
                && (isOnCooldown()
                        || getStabilizerCharge() < RiftborneConfig.JUMP_MIN_CHARGE.get()))
            return LampSignal.WAITING;
        return LampSignal.IDLE;
    }

    /**
     * Adds the charge, fluid, core cooldown, misfire chance and warning lines. The charge is a
     * rounded percentage, for example 0.734 shows 73%.
     */
    public void appendStatusTooltip(List<Component> tooltip, boolean withHeader) {
        if (withHeader) {
            tooltip.add(Component.literal("    ").append(
                    Component.translatable("goggle.create_riftborne.base.header").withStyle(ChatFormatting.WHITE)));
        }

        tooltip.add(Component.literal("    ")
                .append(Component.translatable("goggle.create_riftborne.base.charge",
                        Component.literal(Math.round(getStabilizerCharge() * 100) + "%").withStyle(ChatFormatting.AQUA))
                        .withStyle(ChatFormatting.GRAY)));
        tooltip.add(Component.literal("    ").append(Component
                .translatable("goggle.create_riftborne.base.fluid",
                        Component.literal(String.valueOf(getTankAmount())).withStyle(ChatFormatting.AQUA),
                        Component.literal(String.valueOf(getTankCapacity())).withStyle(ChatFormatting.GRAY))
                .withStyle(ChatFormatting.GRAY)));

        if (level != null && level.getBlockEntity(corePos()) instanceof RiftEngineCoreBlockEntity core) {
            if (core.isOnCooldown()) {
                tooltip.add(Component.literal("    ").append(Component
                        .translatable("goggle.create_riftborne.core.cooldown",
                                Component.literal(String.valueOf(core.getCooldownSecondsLeft()))
                                        .withStyle(ChatFormatting.GOLD))
                        .withStyle(ChatFormatting.GRAY)));
            }
            // The misfire line appears only when the core reports a chance above 0%.
            int misfirePct = core.getMisfireChancePercent();
            if (misfirePct > 0) {
                tooltip.add(Component.literal("    ").append(Component
                        .translatable("goggle.create_riftborne.core.misfire",
                                Component.literal(misfirePct + "%").withStyle(ChatFormatting.RED))
                        .withStyle(ChatFormatting.GRAY)));
            }
        }

        if (offShip)
            warnLine(tooltip, "goggle.create_riftborne.base.off_ship");
        if (ropeAttached)
            warnLine(tooltip, "goggle.create_riftborne.base.rope_blocked");
        if (shipLocked)
            warnLine(tooltip, "goggle.create_riftborne.base.ship_locked");
        if (shipDocked)
            warnLine(tooltip, "goggle.create_riftborne.base.ship_docked");
        if (shipStuck)
            warnLine(tooltip, "goggle.create_riftborne.base.ship_stuck");
        if (lowFuel)
            warnLine(tooltip, "goggle.create_riftborne.base.low_fuel");

        // An obstruction that the player has allowed shows as a white info line instead of a red
        // warning.
        if (selectedAnchorStatus == JumpStatus.DESTINATION_OBSTRUCTED && allowBlockedJumps) {
            infoLine(tooltip, "goggle.create_riftborne.base.obstructed_forced");
        } else if (selectedAnchorStatus != null) {
            warnLine(tooltip, anchorWarnKey(selectedAnchorStatus));
        }
    }

    /**
     * Maps each anchor status to its warning key. Any status not listed, including
     * DESTINATION_OBSTRUCTED, uses the obstructed key.
     */
    private static String anchorWarnKey(JumpStatus status) {
        return switch (status) {
            case ANCHOR_INACTIVE -> "goggle.create_riftborne.base.anchor_inactive";
            case DIFFERENT_DIMENSION -> "goggle.create_riftborne.base.needs_upgrade";
            case MISSING_DIM_RESOURCE -> "goggle.create_riftborne.base.needs_dim_block";
            case OUT_OF_RANGE -> "goggle.create_riftborne.base.out_of_range";
            case RIVETED_CROSS_DIM -> "goggle.create_riftborne.base.riveted_cross_dim";
            case PLOT_TAKEN_CROSS_DIM -> "goggle.create_riftborne.base.plot_taken_cross_dim";
            case WORLD_HEIGHT_CROSS_DIM -> "goggle.create_riftborne.base.world_height_cross_dim";
            default -> "goggle.create_riftborne.base.obstructed";
        };
    }

    private static void warnLine(List<Component> tooltip, String key) {
        tooltip.add(Component.literal("    ").append(Component.translatable(key).withStyle(ChatFormatting.RED)));
    }

    private static void infoLine(List<Component> tooltip, String key) {
        tooltip.add(Component.literal("    ").append(Component.translatable(key).withStyle(ChatFormatting.WHITE)));
    }

    /**
     * Directional mode shows the chosen distance. Otherwise it shows the anchor name or its
     * coordinates, or a grey none line when nothing is selected.
     */
    public Component destinationLine() {
        if (directionalSelected)
            return Component.translatable("goggle.create_riftborne.base.destination.directional", selectedJumpDistance)
                    .withStyle(ChatFormatting.GREEN);
        GlobalPos dest = getLastSelectedAnchor();
        if (dest != null)
            return Component.literal(anchorDisplayName(dest)).withStyle(ChatFormatting.GREEN);
        return Component.translatable("goggle.create_riftborne.base.destination.none").withStyle(ChatFormatting.GRAY);
    }

    /**
     * The server reads the anchor name from the saved data and the client uses the synced SelName.
     * A null or blank name falls back to coordinates such as 10, 64, -5.
     */
    private String anchorDisplayName(GlobalPos dest) {
        String name = level != null && !level.isClientSide && level.getServer() != null
                ? RiftAnchorSavedData.get(level.getServer()).getName(dest)
                : selectedAnchorName;
        return (name != null && !name.isBlank()) ? name
                : dest.pos().getX() + ", " + dest.pos().getY() + ", " + dest.pos().getZ();
    }

    /**
     * Writes the mirrored flags and selection for both disk and client packets. Lit casings,
     * discovered codes and synced players are written only for disk saves.
     */
    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putBoolean("Assembled", assembled);
        tag.putBoolean("RopeAttached", ropeAttached);
        tag.putBoolean("ShipLocked", shipLocked);
        tag.putBoolean("ShipDocked", shipDocked);
        tag.putBoolean("ShipStuck", shipStuck);
        tag.putBoolean("LowFuel", lowFuel);
        tag.putBoolean("OffShip", offShip);
        tag.putBoolean("ShipHasEngine", shipHasOtherEngine);
        tag.putBoolean("EngineOnRivet", engineOnRivet);
        // Return data is written only while a target is set.
        if (returnTarget != null) {
            tag.putString("ReturnDim", returnTarget.dimension().location().toString());
            tag.putLong("ReturnPos", returnTarget.pos().asLong());
            tag.putLong("ReturnExpiry", returnExpiryGameTime);
        }
        if (lastSelectedAnchor != null) {
            tag.putString("SelDim", lastSelectedAnchor.dimension().location().toString());
            tag.putLong("SelPos", lastSelectedAnchor.pos().asLong());
            // The anchor name is read from the server's saved data so the client can show it
            // without access to that data.
            String selName = level != null && level.getServer() != null
                    ? RiftAnchorSavedData.get(level.getServer()).getName(lastSelectedAnchor) : null;
            if (selName != null)
                tag.putString("SelName", selName);
            if (selectedByOwner != null)
                tag.putUUID("SelBy", selectedByOwner);
        }
        tag.putBoolean("SelDirectional", directionalSelected);
        tag.putInt("SelJumpDist", selectedJumpDistance);
        tag.putString("ShipName", shipName);
        if (lastKnownShipUuid != null)
            tag.putUUID("LastShipUuid", lastKnownShipUuid);
        tag.putBoolean("AllowBlockedJumps", allowBlockedJumps);
        // A null status is stored as -1, and read skips negative values.
        tag.putInt("SelAnchorStatus", selectedAnchorStatus != null ? selectedAnchorStatus.ordinal() : -1);
        tag.putInt("Reinforced", reinforcedCasings);
        tag.putInt("FrameCasings", frameCasings);
        if (forwardOverride != null)
            tag.putInt("Forward", forwardOverride.get3DDataValue());
        // Auto-build fields are written only while a build runs; otherwise read sees the tag
        // defaults of false, 0 and an empty array.
        if (autoBuilding) {
            tag.putBoolean("AutoBuilding", true);
            tag.putInt("ABPhase", autoBuildPhase);
            tag.putInt("ABTimer", autoBuildTimer);
            tag.putInt("ABPlaced", autoBuildPlaced);
            tag.putIntArray("ABOrder", autoBuildOrder);
            tag.putBoolean("ABConsumed", autoBuildConsumed);
            if (autoBuildPlayer != null)
                tag.putUUID("ABPlayer", autoBuildPlayer);
        }
        if (!clientPacket)
            litCasings.save(tag);
        if (!clientPacket && !discoveredCodes.isEmpty()) {
            net.minecraft.nbt.ListTag disc = new net.minecraft.nbt.ListTag();
            for (String code : discoveredCodes)
                disc.add(net.minecraft.nbt.StringTag.valueOf(code));
            tag.put("DiscoveredCodes", disc);
        }
        if (!clientPacket && !syncedPlayers.isEmpty()) {
            net.minecraft.nbt.ListTag synced = new net.minecraft.nbt.ListTag();
            for (UUID id : syncedPlayers) {
                CompoundTag e = new CompoundTag();
                e.putUUID("Id", id);
                synced.add(e);
            }
            tag.put("SyncedPlayers", synced);
        }
    }

    /**
     * Restores the fields written by write. Missing keys read as false, 0 or an empty string, and
     * the selection UUIDs become null.
     */
    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        assembled = tag.getBoolean("Assembled");
        ropeAttached = tag.getBoolean("RopeAttached");
        shipLocked = tag.getBoolean("ShipLocked");
        shipDocked = tag.getBoolean("ShipDocked");
        shipStuck = tag.getBoolean("ShipStuck");
        lowFuel = tag.getBoolean("LowFuel");
        offShip = tag.getBoolean("OffShip");
        shipHasOtherEngine = tag.getBoolean("ShipHasEngine");
        engineOnRivet = tag.getBoolean("EngineOnRivet");
        // The forward override is stored as a 3D data value and is null when the tag has no
        // Forward key.
        forwardOverride = tag.contains("Forward") ? Direction.from3DDataValue(tag.getInt("Forward")) : null;
        if (tag.contains("ReturnDim")) {
            var dim = ResourceLocation.tryParse(tag.getString("ReturnDim"));
            if (dim != null) {
                returnTarget = GlobalPos.of(ResourceKey.create(Registries.DIMENSION, dim),
                        BlockPos.of(tag.getLong("ReturnPos")));
                returnExpiryGameTime = tag.getLong("ReturnExpiry");
            }
        }
        if (tag.contains("SelDim")) {
            var dim = ResourceLocation.tryParse(tag.getString("SelDim"));
            if (dim != null)
                lastSelectedAnchor = GlobalPos.of(ResourceKey.create(Registries.DIMENSION, dim),
                        BlockPos.of(tag.getLong("SelPos")));
        } else {
            lastSelectedAnchor = null;
        }
        selectedAnchorName = tag.getString("SelName");
        selectedByOwner = tag.hasUUID("SelBy") ? tag.getUUID("SelBy") : null;
        directionalSelected = tag.getBoolean("SelDirectional");
        selectedJumpDistance = tag.getInt("SelJumpDist");
        shipName = tag.getString("ShipName");
        lastKnownShipUuid = tag.hasUUID("LastShipUuid") ? tag.getUUID("LastShipUuid") : null;
        allowBlockedJumps = tag.getBoolean("AllowBlockedJumps");
        // Accepts only non-negative stored ids, so the -1 written for null keeps the status null.
        selectedAnchorStatus = tag.contains("SelAnchorStatus") && tag.getInt("SelAnchorStatus") >= 0
                ? JumpStatus.byId(tag.getInt("SelAnchorStatus")) : null;
        reinforcedCasings = tag.getInt("Reinforced");
        frameCasings = tag.getInt("FrameCasings");
        autoBuilding = tag.getBoolean("AutoBuilding");
        autoBuildPhase = tag.getInt("ABPhase");
        autoBuildTimer = tag.getInt("ABTimer");
        autoBuildPlaced = tag.getInt("ABPlaced");
        autoBuildOrder = tag.getIntArray("ABOrder");
        autoBuildConsumed = tag.getBoolean("ABConsumed");
        autoBuildPlayer = tag.hasUUID("ABPlayer") ? tag.getUUID("ABPlayer") : null;
        // Disk loads only: sets justLoaded and rebuilds the server-only sets from scratch.
        if (!clientPacket) {
            justLoaded = true;
            litCasings.load(tag);
            discoveredCodes.clear();
            net.minecraft.nbt.ListTag disc = tag.getList("DiscoveredCodes", Tag.TAG_STRING);
            for (int i = 0; i < disc.size(); i++)
                discoveredCodes.add(disc.getString(i));
            syncedPlayers.clear();
            net.minecraft.nbt.ListTag synced = tag.getList("SyncedPlayers", Tag.TAG_COMPOUND);
            for (int i = 0; i < synced.size(); i++) {
                CompoundTag e = synced.getCompound(i);
                if (e.hasUUID("Id"))
                    syncedPlayers.add(e.getUUID("Id"));
            }
        }
    }
}
