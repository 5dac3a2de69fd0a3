/*
 * Controls a multiblock generator. Once a second it checks that the structure is complete and its
 * tank column filled, and lights or unlights the casings, base and tap. Every few ticks it reads
 * the burner and the tank column, drains phase fluid by elapsed time, works out the effective
 * level and pushes that level's rotation and stress to the tap. The deploy, collapse and spin
 * values drive both the client visuals and the server's hazard checks: players inside the open
 * shell are killed and entities touching its rings are pushed and burned. A nexus can hold a
 * short, renewable claim on the base, and at the top level an ichor buffer fills whenever a
 * manipulator sits below the box.
 */
package com.syneza.create_riftborne.content.apex;

import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.apex.burner.ShulkerBurnerBlock;
import com.syneza.create_riftborne.content.apex.manipulator.AnomalyManipulatorBlockEntity;
import com.syneza.create_riftborne.content.rift_dimension.RiftAnomalyManager;
import com.syneza.create_riftborne.content.rift_engine.LitCasings;
import com.syneza.create_riftborne.content.rift_engine.NoctiteCasingBlock;
import com.syneza.create_riftborne.content.rift_engine.tank.PhaseFluidTankBlock;
import com.syneza.create_riftborne.content.rift_engine.tank.PhaseFluidTankBlockEntity;
import com.syneza.create_riftborne.index.RiftborneAdvancements;
import com.syneza.create_riftborne.index.RiftborneItems;
import com.syneza.create_riftborne.util.GoggleTooltips;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.CenteredSideValueBoxTransform;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.catnip.math.VecHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Controller of the apex structure: checks the structure and tank column, drains phase
 * fluid from the tanks to set the output level, and supplies the SU through the
 * {@link ApexTapBlockEntity}.
 */
public class ApexBaseBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {

	// ---- Generator tuning ----
	/** Recompute the generator every N ticks. */
	private static final int GENERATOR_INTERVAL = 5;
	/** Ticks per minute, used to charge fluid drain by elapsed time. */
	private static final int TICKS_PER_MINUTE = 1200;

	/** Generator runs to skip after load before level-change sounds play. */
	private static final int LEVEL_SOUND_WARMUP = 8;
	/** Highest generator level. */
	private static final int MAX_LEVEL = 9;

	/** Ticks between shell contact-damage pulses (~10/s). Kill zone stays continuous. */
	private static final int HIT_INTERVAL = 2;
	/**
	 * Damage dealt by each contact pulse, applied every HIT_INTERVAL ticks through hurt(), which
	 * also clears invulnerability frames so every pulse lands.
	 */
	private static final float DAMAGE = 1.0f;
	/** Velocity added to a body touching a ring, per hit. */
	private static final double PUSH_STRENGTH = 0.55;
	/**
	 * Extra thickness added on each side of a ring's half-width in pushOutOf, so an entity just
	 * grazing the ring surface still counts as touching.
	 */
	private static final double MARGIN = 0.1;

	/** Lifetime of the kept-alive anomaly, in ticks. */
	private static final int ANOMALY_LIFETIME = 40;
	/** Ticks a complete structure with an unfilled column stays lit before powering down. */
	private static final int DISASSEMBLE_GRACE_TICKS = 100;

	/**
	 * Tier selector behaviour; stays null until addBehaviours runs, so getTier() falls back to
	 * tier 1 before then.
	 */
	private ApexTierValueBox tier;

	/**
	 * Shell deployment, 0 folded to 1 fully out. Read at partial tick 0 on the server to gate the
	 * kill zone, grinding and anomaly keep-alive, all of which require a value above 0.5.
	 */
	private final LerpedFloat deploy = LerpedFloat.linear().startWithValue(0);
	/**
	 * Chase speed for collapse. It is slower than the gauges' 0.15, so the shell shrinks gradually
	 * when the level changes.
	 */
	private static final double COLLAPSE_CHASE = 0.08;
	/**
	 * Smoothed collapse amount, chasing ApexShell.collapseTargetFor(effLevel). It feeds the spin
	 * rate, the shell scale used for grinding, and the client collapse store.
	 */
	private final LerpedFloat collapse = LerpedFloat.linear().startWithValue(0);

	/**
	 * Exponential chase speed shared by both gauge needles on the client.
	 */
	private static final double GAUGE_CHASE = 0.15;
	//front face: x0, y0, x1, y1
	private static final float[][] GAUGES = {
			{2f, 5f, 11f, 14f},
			{11f, 14f, 11f, 14f}};
	/**
	 * Indices into GAUGES. addToGoggleTooltip maps them to underline codes 1 (output) and 2
	 * (heat), and 0 means no gauge is under the cursor.
	 */
	private static final int OUTPUT_GAUGE = 0;
	private static final int HEAT_GAUGE = 1;
	private final LerpedFloat outputGauge = LerpedFloat.linear().startWithValue(0);
	private final LerpedFloat heatGauge = LerpedFloat.linear().startWithValue(0);
	/**
	 * Running spin angle, plus its value from the previous tick, so getSpinAccum can interpolate
	 * between ticks without jumps.
	 */
	private double spinAccum = 0;
	private double spinAccumPrev = 0;

	/**
	 * Whether the structure is currently powered. Only the once-a-second structure check changes
	 * it, and tickGenerator reads no burner or tanks while it is false.
	 */
	private boolean casingsLit = false;
	/**
	 * Tracks which casing blocks have been lit, so refresh and clear only touch blocks that
	 * actually change; saved to disk but never sent to clients.
	 */
	private final LitCasings litCasings = new LitCasings();
	/**
	 * Ticks spent complete but with an unfilled column, raised by 20 on each structure check. Not
	 * saved, so it restarts from zero after a reload.
	 */
	private int disassembleGrace = 0;

	/** Ticks since the last {@link #tickGenerator} run. */
	private int genTimer = 0;

	/** Suppresses the first few level-change sounds after load so a running generator
	 *  does not chirp as it re-reports. */
	private int levelSoundWarmup = LEVEL_SOUND_WARMUP;

	/* Generator state, recomputed on the server and synced to clients. */
	private int tankCount = 0;
	private int fluidAmount = 0;
	private int fluidCapacity = 0;

	/** Fluid owed but not yet drained, scaled by {@link #TICKS_PER_MINUTE}. */
	private int fluidDebt = 0;

	/**
	 * Burner-derived phase ceiling and the effective level actually produced. Both are synced, and
	 * both gauges divide them by maxGaugeLevel() to get a fill of 0..1.
	 */
	private int phaseLevel = 0;
	private int effLevel = 0;
	private int outputSu = 0;
	private boolean running = false;

	/** How far below the box centre a manipulator is searched for. */
	private static final int MANIPULATOR_REACH = 12;

	/** Harvested rift ichor chunks; one slot, nothing can be inserted from outside. */
	private final ItemStackHandler ichorBuffer = new ItemStackHandler(1) {
		@Override
		public boolean isItemValid(int slot, ItemStack stack) {
			return false;
		}

		@Override
		protected void onContentsChanged(int slot) {
			ApexBaseBlockEntity.this.setChanged();
		}
	};

	/** Chunk count last synced to clients. */
	private int lastSyncedChunks = 0;

	/** How long a nexus claim lasts without renewal. */
	private static final long CLAIM_TTL_TICKS = 60;

	/**
	 * Claim state. The owner's position is packed with BlockPos.asLong so it compares as one
	 * number, and the expiry tick is kept only on the server.
	 */
	private boolean claimed = false;
	private long claimNexus = 0;
	private long claimExpireTick = 0;

	public ApexBaseBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	@Override
	public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
		// The value box location is given for the south side and the transform turns it to
		// whichever side is being drawn. Only the face matching FACING gets the ApexTuning
		// offsets; every other face stays at the plain centred position.
		tier = new ApexTierValueBox(Component.translatable("block.create_riftborne.apex_base.tier"),
				this, new CenteredSideValueBoxTransform() {
			@Override
			protected Vec3 getSouthLocation() {
				// Only the front face gets the tuned offset.
				final Direction front = getBlockState().getOptionalValue(ApexBaseBlock.FACING).orElse(Direction.NORTH);
				if (getSide() != front) {
					return VecHelper.voxelSpace(8, 8, 15.5);
				}
				return VecHelper.voxelSpace(8 + ApexTuning.valueBoxX, 8 + ApexTuning.valueBoxY, 15.5 + ApexTuning.valueBoxOut);
			}
		});
		behaviours.add(tier);
	}

	public int getTier() {
		// Falls back to tier 1 while the behaviour is not yet created, so structure lookups during
		// early ticks still get a valid tier.
		return tier != null ? tier.getTier() : 1;
	}

	@Override
	public void tick() {
		// Animation state is stepped on both sides before the server branch, so the client
		// renderer and the server hazard checks see the same deploy and collapse curves.
		super.tick();

		// The shell deploys while assembled or running, and folds away during a collapse.
		boolean shellOut = !isCollapsing()
				&& (getBlockState().getValue(ApexBaseBlock.ASSEMBLED) || running);
		// A collapse forces the target to 0 even while ASSEMBLED or running is still true, so the
		// shell folds away during a meltdown.
		deploy.chase(shellOut ? 1 : 0, 0.06, LerpedFloat.Chaser.EXP);
		deploy.tickChaser();

		// Collapse follows the generator level.
		collapse.chase(ApexShell.collapseTargetFor(effLevel), COLLAPSE_CHASE, LerpedFloat.Chaser.EXP);
		collapse.tickChaser();

		// Spin is integrated rather than keyed to game time, so a rate change doesn't make
		// the angle jump. It speeds up as the shell collapses.
		this.spinAccumPrev = spinAccum;
		// Rate is deploy × (1 + 5 × eased collapse). Fully deployed with no collapse this adds 1
		// per tick; if the eased collapse reaches 1, it adds 6 per tick. A folded shell adds
		// nothing, so the angle freezes.
		spinAccum += deploy.getValue(0)
				* (1.0 + 5.0 * ApexShell.easeCollapse(collapse.getValue(0)));

		// Gauges and particles exist only on the client; the server never steps outputGauge or
		// heatGauge.
		if (level != null && level.isClientSide) {
			// Both gauges chase their target; the chasers are stepped here.
			outputGauge.chase(effLevel / (float) maxGaugeLevel(), GAUGE_CHASE, LerpedFloat.Chaser.EXP);
			heatGauge.chase(phaseLevel / (float) maxGaugeLevel(), GAUGE_CHASE, LerpedFloat.Chaser.EXP);
			outputGauge.tickChaser();
			heatGauge.tickChaser();
			// Publish the smoothed collapse to the client store, keyed by the box centre.
			ClientApexCollapse.put(boxCenter().asLong(), collapse.getValue(0));
			// Portal particles from the anomaly, more at higher levels.
			if (effLevel > 0 && deploy.getValue(0) > 0.5) emitInrushParticles();
		}

		// Everything below mutates the world and runs only on a server level.
		if (!(level instanceof ServerLevel server)) return;

		Direction facing = getBlockState().getOptionalValue(ApexBaseBlock.FACING).orElse(Direction.NORTH);

		// Nothing else runs while the structure is collapsing.
		if (isCollapsing()) return;

		// Structure check, once a second.
		if (server.getGameTime() % 20 == 0) {
			// Both checks use the current tier, so changing the tier on an assembled structure
			// makes the next check fail until the blocks match the new layout.
			boolean structureComplete = ApexStructure.isComplete(server, worldPosition, facing, getTier());
			boolean columnFilled = ApexStructure.isColumnFilled(server, worldPosition, facing, getTier());
			if (structureComplete && columnFilled) {
				disassembleGrace = 0;
				// Refreshing every second while complete re-lights any casing that was replaced;
				// the sync and advancement happen only on the unlit-to-lit transition.
				setCasingsActive(server, facing, true);
				if (!casingsLit) {
					casingsLit = true;
					sendData();
					RiftborneAdvancements.awardNearby(server, boxCenter(), 32, "caged_anomaly");
				}
			} else if (casingsLit) {
				// An incomplete structure melts down while running (if enabled) and otherwise
				// powers down; an unfilled column powers down after a grace period.
				boolean powerDown;
				if (!structureComplete) {
					// Meltdown leaves the casings lit and instead sets COLLAPSING, which makes
					// every later tick return early at the isCollapsing check.
					if (running && RiftborneConfig.APEX_MELTDOWN.get()) {
						ApexCollapse.trigger(server, worldPosition, facing, Vec3.atCenterOf(boxCenter()), getTier());
						server.setBlock(worldPosition,
								getBlockState().setValue(ApexBaseBlock.COLLAPSING, true), Block.UPDATE_CLIENTS);
						powerDown = false;
					} else {
						powerDown = true;
					}
				} else {
					// Checks run every 20 ticks, so with DISASSEMBLE_GRACE_TICKS at 100 the fifth
					// consecutive failing check powers down, roughly five seconds after the column
					// first went unfilled.
					disassembleGrace += 20;
					powerDown = disassembleGrace >= DISASSEMBLE_GRACE_TICKS;
				}
				if (powerDown) {
					casingsLit = false;
					disassembleGrace = 0;
					setCasingsActive(server, facing, false);
					sendData();
				}
			}
		}

		// Run the generator every GENERATOR_INTERVAL ticks.
		if (++genTimer >= GENERATOR_INTERVAL) {
			// The counter is per block entity, not keyed to game time, so different bases run
			// their generators on different ticks.
			genTimer = 0;
			tickGenerator(server, facing);
		}

		// Runs every tick, but the method itself passes only on the manipulator's yank tick of
		// each 80-tick cycle.
		harvestIchor(server);

		// Check for players staring at the cube once a second.
		if (running && server.getGameTime() % 20 == 0) praiseTheCube(server);

		// While the shell is out, players inside die every tick and entities touching the
		// rings are pushed and burned.
		if (deploy.getValue(0) > 0.5) {
			// Killing runs every tick, while grinding runs only on even game ticks, which sets the
			// contact damage rate.
			killPlayersInside(server);
			if (server.getGameTime() % HIT_INTERVAL == 0) grindEntities(server);
			// Hold the anomaly alive for as long as the shell is open.
			RiftAnomalyManager.keepAlive(server,
					boxCenter(), RiftAnomalyManager.AnomalyKind.STABLE,
					ApexShell.anomalySize(getTier()), ANOMALY_LIFETIME, true);
		}
	}

	/** World position of the anomaly box centre, rotated for facing. */
	public BlockPos boxCenter() {
		// Falls back to NORTH when the state has no FACING, matching every other facing lookup in
		// this class.
		Direction facing = getBlockState().getOptionalValue(ApexBaseBlock.FACING).orElse(Direction.NORTH);
		return worldPosition.offset(ApexStructure.centerOffset(facing, getTier()));
	}

	public IItemHandler getItemHandler() {
		return ichorBuffer;
	}

	public boolean isIchorBufferFull() {
		// A full stack is 64; harvestIchor caps the buffer at that count.
		return ichorBuffer.getStackInSlot(0).getCount() >= 64;
	}

	/** Looks for a manipulator directly below the box centre. */
	private boolean hasManipulator(ServerLevel server) {
		// Scans the 12 blocks straight down from the box centre, starting one below it; the first
		// manipulator found is enough.
		BlockPos c = boxCenter();
		for (int dy = 1; dy <= MANIPULATOR_REACH; dy++) {
			if (server.getBlockEntity(c.below(dy)) instanceof AnomalyManipulatorBlockEntity) return true;
		}
		return false;
	}

	/** At max level with a manipulator present, adds chunks to the buffer on the
	 *  manipulator's yank tick of each 80-tick cycle. */
	private void harvestIchor(ServerLevel server) {
		int perHarvest = RiftborneConfig.APEX_CHUNKS_PER_HARVEST.get();
		// Cheap checks come first, so the block-entity scan in hasManipulator runs at most once
		// per 80 ticks, and only at maximum level.
		if (perHarvest <= 0 || effLevel < maxGaugeLevel()
				|| server.getGameTime() % AnomalyManipulatorBlockEntity.HARVEST_PERIOD != AnomalyManipulatorBlockEntity.HARVEST_YANK_TICK
				|| !hasManipulator(server))
			return;
		Vec3 anomaly = ShipPhysics.blockWorldCenter(level, boxCenter());
		server.playSound(null, anomaly.x, anomaly.y, anomaly.z, SoundEvents.WARDEN_HEARTBEAT,
				SoundSource.BLOCKS, 0.8f, 0.4f);
		server.playSound(null, anomaly.x, anomaly.y, anomaly.z, SoundEvents.SCULK_CATALYST_BLOOM,
				SoundSource.BLOCKS, 0.6f, 0.7f);
		// The sounds above play even when the buffer is already full; only the item count stops
		// changing.
		int have = ichorBuffer.getStackInSlot(0).getCount();
		if (have >= 64)
			return;
		// Example: with 60 chunks and 8 per harvest, min(64, 68) leaves a full stack of 64.
		ichorBuffer.setStackInSlot(0,
				new ItemStack(RiftborneItems.RIFT_ICHOR_CHUNK.get(), Math.min(64, have + perHarvest)));
	}

	/** Portal particles drawn from the anomaly; client-only, more at higher levels. */
	private void emitInrushParticles() {
		if (level == null) return;
		Vec3 center = ShipPhysics.blockWorldCenter(level, boxCenter());
		// Each particle gets a random velocity of up to ±r on each axis, where r is half the
		// anomaly size, so one particle spawns per effective level each tick.
		double r = ApexShell.anomalySize(getTier()) / 2.0;
		RandomSource rng = level.random;
		for (int i = 0; i < effLevel; i++) {
			double ox = (rng.nextDouble() - 0.5) * 2.0 * r;
			double oy = (rng.nextDouble() - 0.5) * 2.0 * r;
			double oz = (rng.nextDouble() - 0.5) * 2.0 * r;
			level.addParticle(ParticleTypes.PORTAL, center.x, center.y, center.z, ox, oy, oz);
		}
	}

	// ---- Accessors for the renderer / UI ----

	public boolean isRunning() {
		return running;
	}

	public int getOutputSu() {
		return outputSu;
	}

	public int getIchorCount() {
		return ichorBuffer.getStackInSlot(0).getCount();
	}

	public boolean isGhostEnabled() {
		return getBlockState().getValue(ApexBaseBlock.GHOST);
	}

	public boolean isAtMaxLevel() {
		return effLevel >= maxGaugeLevel();
	}

	public int getEffLevel() {
		return effLevel;
	}

	/** Smoothed output gauge fill (0..1). */
	public float getOutputGauge(float partialTick) {
		return outputGauge.getValue(partialTick);
	}

	/** Smoothed heat gauge fill (0..1). */
	public float getHeatGauge(float partialTick) {
		return heatGauge.getValue(partialTick);
	}

	/** The level both gauges read 100% at. */
	public static int maxGaugeLevel() {
		return MAX_LEVEL;
	}

	// ---- Anchor reservation ----

	/** Whether the given nexus holds an unexpired claim on this base. */
	public boolean ownedBy(BlockPos nexus, long now) {
		// Needs all three at once: an active claim, an unexpired claim and the same nexus.
		// Example: a claim made at tick 1000 expires at 1060, so ownedBy is true at 1059 and false
		// at 1060.
		return claimed && now < claimExpireTick && claimNexus == nexus.asLong();
	}

	/** True when the base is unclaimed or its claim has expired. */
	public boolean claimable(long now) {
		// The inverse test: at tick 1060 in the example above, any nexus may claim the base.
		return !claimed || now >= claimExpireTick;
	}

	/** Takes or renews the claim for this nexus. Syncs only when the owner changes, not on
	 *  renewal. */
	public void claim(BlockPos nexus, long now) {
		long pos = nexus.asLong();
		// Owner changes include taking over an expired claim from another nexus. A renewal by the
		// same nexus only moves the expiry and causes no packet.
		boolean ownerChanged = !claimed || claimNexus != pos;
		claimed = true;
		claimNexus = pos;
		claimExpireTick = now + CLAIM_TTL_TICKS;
		if (ownerChanged) {
			setChanged();
			sendData();
		}
	}

	public boolean isClaimedBy(BlockPos nexus) {
		// Unlike ownedBy this ignores expiry, so a nexus whose claim has lapsed still matches
		// until another nexus claims.
		return claimed && claimNexus == nexus.asLong();
	}

	/** Fluid consumed per minute at a given level. */
	public static int fluidPerMinute(int level) {
		// Halves for each level below MAX_LEVEL. Example: with a configured maximum of 2560 per
		// minute, level 9 uses 2560, level 7 uses 2560 >> 2 = 640, and level 0 or below uses
		// nothing.
		return level <= 0 ? 0 : RiftborneConfig.APEX_MAX_FLUID.get() >> (MAX_LEVEL - level);
	}

	public boolean isCollapsing() {
		// States without the COLLAPSING property count as not collapsing.
		return getBlockState().getOptionalValue(ApexBaseBlock.COLLAPSING).orElse(false);
	}

	/** Turns off the casings, the base and the tap. */
	public void deactivateStructure() {
		if (level instanceof ServerLevel server) {
			// Only turns things off; casingsLit is left as it is, so the next structure check can
			// light them again if the structure is still complete.
			setCasingsActive(server,
					getBlockState().getOptionalValue(ApexBaseBlock.FACING).orElse(Direction.NORTH), false);
		}
	}

	private void setCasingsActive(ServerLevel server, Direction facing, boolean active) {
		// refresh and clear report whether any casing changed, and only then is the block entity
		// marked dirty.
		boolean changed = active
				? litCasings.refresh(server, casingSeeds(facing))
				: litCasings.clear(server);
		if (changed) this.setChanged();

		BlockState baseState = server.getBlockState(worldPosition);
		// The state is set only when ACTIVE differs and the block is still the expected type,
		// which avoids a block update every second while the structure stays lit.
		if (baseState.getBlock() instanceof ApexBaseBlock
				&& baseState.getValue(ApexBaseBlock.ACTIVE) != active) {
			server.setBlock(worldPosition, baseState.setValue(ApexBaseBlock.ACTIVE, active),
					Block.UPDATE_CLIENTS);
		}

		BlockPos tapPos = ApexStructure.tapPos(worldPosition, facing, getTier());
		if (tapPos != null) {
			BlockState tapState = server.getBlockState(tapPos);
			if (tapState.getBlock() instanceof ApexTapBlock
					&& tapState.getValue(ApexTapBlock.ACTIVE) != active) {
				server.setBlock(tapPos, tapState.setValue(ApexTapBlock.ACTIVE, active),
						Block.UPDATE_CLIENTS);
			}
		}
	}

	private List<BlockPos> casingSeeds(Direction facing) {
		List<BlockPos> seeds = new ArrayList<>();
		// Seeds are every noctite casing cell of the tier's layout, turned into world positions
		// for the current facing.
		for (ApexStructure.Cell cell : ApexStructure.cells(getTier())) {
			if (cell.state().getBlock() instanceof NoctiteCasingBlock) {
				seeds.add(ApexStructure.worldPos(worldPosition, facing, cell));
			}
		}
		return seeds;
	}

	private static void setTankActive(ServerLevel server, BlockPos p, boolean active) {
		BlockState st = server.getBlockState(p);
		if (st.getBlock() instanceof PhaseFluidTankBlock
				&& st.getValue(PhaseFluidTankBlock.ACTIVE) != active) {
			// UPDATE_INVISIBLE is added beside UPDATE_CLIENTS because this runs for every column
			// cell on each generator run.
			server.setBlock(p, st.setValue(PhaseFluidTankBlock.ACTIVE, active), Block.UPDATE_CLIENTS | Block.UPDATE_INVISIBLE);
		}
	}

	/**
	 * Recompute tanks, level, fluid, and output, then drive the tanks and tap.
	 *
	 * <p>The effective level is the lower of the connected tank count and the burner's
	 * phase level, and zero without fluid. Fluid is drained from the connected tanks by
	 * elapsed time, with fractions carried in {@link #fluidDebt}.
	 */
	private void tickGenerator(ServerLevel server, Direction facing) {
		int tier = getTier();
		int columnHeight = ApexStructure.columnHeight(tier);
		int newTankCount = 0;
		// Shadows the phaseLevel field on purpose: the old field value is still needed for the
		// dirty comparison further down.
		int phaseLevel = 0;
		int newFluidAmount = 0;
		int newFluidCapacity = 0;
		List<PhaseFluidTankBlockEntity> stores = new ArrayList<>();
		List<BlockPos> connectedTanks = new ArrayList<>();

		if (casingsLit) {
			// The burner sets the phase ceiling: super-heated is the top level, lit uses the
			// configured normal maximum.
			BlockPos burnerPos = ApexStructure.burnerPos(worldPosition, facing, tier);
			if (burnerPos != null) {
				BlockState bs = server.getBlockState(burnerPos);
				if (bs.getBlock() instanceof ShulkerBurnerBlock) {
					// Super-heated always gives level 9; plain lit gives the configured normal
					// maximum; an unlit burner or a missing burner leaves 0, which makes the
					// effective level 0.
					if (bs.getValue(ShulkerBurnerBlock.SUPER)) phaseLevel = 9;
					else if (bs.getValue(ShulkerBurnerBlock.LIT))
						phaseLevel = RiftborneConfig.APEX_NORMAL_PHASE_MAX_LEVEL.get();
				}
			}

			// Count tanks up the column until the first gap; each multiblock counts its
			// fluid once, through its controller.
			Set<BlockPos> seenControllers = new HashSet<>();
			for (ApexStructure.Cell cell : ApexStructure.columnCells(tier)) {
				BlockPos p = ApexStructure.worldPos(worldPosition, facing, cell);
				// Counting stops at the first cell without a tank, so a gap low in the column
				// disconnects every tank above it.
				if (!(server.getBlockEntity(p) instanceof PhaseFluidTankBlockEntity tank)) break;
				newTankCount++;
				connectedTanks.add(p);
				// Set.add returns false for a controller already counted, so a tall multiblock
				// tank adds its fluid and capacity once however many column cells it fills.
				if (seenControllers.add(tank.getController())
						&& tank.getControllerBE() instanceof PhaseFluidTankBlockEntity store) {
					stores.add(store);
					newFluidAmount += store.getFluidAmount();
					newFluidCapacity += store.getCapacity();
				}
			}
		}
		// The column cells cannot yield more tanks than the column height; this cap also bounds
		// the shift used for maxSu.
		newTankCount = Math.min(newTankCount, columnHeight);

		int newEffLevel;
		if (newFluidAmount > 0) {
			// Example: 5 tanks with a lit burner and a configured normal maximum of 6 gives level
			// 5; the same 5 tanks with a super-heated burner still give 5.
			int ceiling = Math.min(newTankCount, phaseLevel);
			newEffLevel = Mth.clamp(ceiling, 0, MAX_LEVEL);
		} else {
			newEffLevel = 0;
		}

		// Charge whole units of fluid and keep the remainder as debt for the next run.
		if (newEffLevel > 0) {
			// Debt is kept in fluid-ticks: each run adds a per-minute rate times 5 ticks. Example
			// at 640 per minute: 3200 is added, 2 units are drained and 800 is carried; the next
			// run reaches 4000, drains 3 and carries 400, totalling 640 over 1200 ticks.
			fluidDebt += fluidPerMinute(newEffLevel) * GENERATOR_INTERVAL;
			int drain = fluidDebt / TICKS_PER_MINUTE;
			fluidDebt -= drain * TICKS_PER_MINUTE;
			// Stores are drained in column order, bottom first, until the whole amount is taken.
			// newFluidAmount is reduced too, so the readout and synced amount show the level after
			// draining.
			for (int i = 0; i < stores.size() && drain > 0; i++) {
				PhaseFluidTankBlockEntity store = stores.get(i);
				int drained = store.getFluidHandler()
						.drain(drain, IFluidHandler.FluidAction.EXECUTE).getAmount();
				drain -= drained;
				newFluidAmount -= drained;
			}
		}

		// Output halves for every level below the maximum.
		int newSu = newEffLevel > 0 ? RiftborneConfig.APEX_MAX_STRESS.get() >> (MAX_LEVEL - newEffLevel) : 0;
		int maxSu = newTankCount > 0 ? RiftborneConfig.APEX_MAX_STRESS.get() >> (MAX_LEVEL - newTankCount) : 0;

		ApexReadout readout = new ApexReadout(casingsLit, phaseLevel, newTankCount, columnHeight,
				newFluidAmount, newFluidCapacity, newEffLevel, maxSu);

		// Drive the column visuals and the tap's stress capacity.
		for (ApexStructure.Cell cell : ApexStructure.columnCells(tier)) {
			BlockPos p = ApexStructure.worldPos(worldPosition, facing, cell);
			// Every column cell is visited, not just connected ones, so tanks above a gap are
			// switched inactive rather than left showing an old state.
			boolean connected = connectedTanks.contains(p);
			if (connected && server.getBlockEntity(p) instanceof PhaseFluidTankBlockEntity tank) {
				tank.setApexMode(readout);
			}
			setTankActive(server, p, connected);
		}
		BlockPos tapPos = ApexStructure.tapPos(worldPosition, facing, tier);
		if (tapPos != null && server.getBlockEntity(tapPos) instanceof ApexTapBlockEntity tap) {
			// When the level is 0 the tap gets 0 RPM and 0 stress, but still receives the readout.
			tap.supply(newEffLevel > 0 ? RiftborneConfig.APEX_RPM.get() : 0, newSu, readout);
		}

		running = newEffLevel > 0;

		// Must run before effLevel is overwritten below, since the sounds and the advancement
		// compare the old field against the new level. The warmup counts down 8 generator runs,
		// about 40 ticks after load.
		if (levelSoundWarmup > 0) levelSoundWarmup--;
		else {
			levelSounds(server, effLevel, newEffLevel);
			if (newEffLevel >= MAX_LEVEL && effLevel < MAX_LEVEL)
				RiftborneAdvancements.awardNearby(server, boxCenter(), 32,
						"top_of_the_scale");
		}

		// Fluid changes on nearly every running cycle, so a running generator syncs most runs; an
		// idle one syncs only on real changes.
		boolean dirty = newTankCount != tankCount || newFluidAmount != fluidAmount
				|| newFluidCapacity != fluidCapacity || phaseLevel != this.phaseLevel
				|| newEffLevel != effLevel || newSu != outputSu;
		tankCount = newTankCount;
		fluidAmount = newFluidAmount;
		fluidCapacity = newFluidCapacity;
		this.phaseLevel = phaseLevel;
		effLevel = newEffLevel;
		outputSu = newSu;
		// Ichor is harvested outside this method, so the count is compared here and its change is
		// sent with the next generator sync.
		if (ichorBuffer.getStackInSlot(0).getCount() != lastSyncedChunks) {
			lastSyncedChunks = ichorBuffer.getStackInSlot(0).getCount();
			dirty = true;
		}
		if (dirty) {
			this.setChanged();
			this.sendData();
		}
	}

	/** Sounds for level changes: start-up, running dry, rising pitch with the level when
	 *  rising, a lower pitch when falling. */
	private void levelSounds(ServerLevel server, int oldLevel, int newLevel) {
		// Level jumps between two nonzero values play one pitched sound, whatever the size of the
		// jump.
		if (oldLevel == newLevel) return;
		Vec3 at = ShipPhysics.blockWorldCenter(level, boxCenter());
		if (oldLevel == 0) {
			// Starting up.
			server.playSound(null, at.x, at.y, at.z, SoundEvents.CONDUIT_ACTIVATE,
					SoundSource.BLOCKS, 0.8f, 0.9f);
		} else if (newLevel == 0) {
			// Ran dry.
			server.playSound(null, at.x, at.y, at.z, SoundEvents.CONDUIT_DEACTIVATE,
					SoundSource.BLOCKS, 0.35f, 0.9f);
		} else if (newLevel > oldLevel) {
			// Power rising: pitch rises with the new level.
			server.playSound(null, at.x, at.y, at.z, SoundEvents.BEACON_POWER_SELECT,
					SoundSource.BLOCKS, 0.7f, 0.6f + newLevel * 0.06f);
			// Reaching the top level layers a second, fixed-pitch chime over the rising one.
			if (newLevel >= MAX_LEVEL) {
				server.playSound(null, at.x, at.y, at.z, SoundEvents.BEACON_POWER_SELECT,
						SoundSource.BLOCKS, 0.7f, 0.8f);
			}
		} else {
			// Power falling but not to zero: pitch drops with the size of the fall.
			server.playSound(null, at.x, at.y, at.z, SoundEvents.BEACON_POWER_SELECT,
					SoundSource.BLOCKS, 0.6f,
					Mth.clamp(0.6f - (oldLevel - newLevel) * 0.05f, 0.4f, 0.6f));
		}
	}

	// ---- Goggles ----

	@Override
	public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
		// Computed from the synced tankCount, so clients show the same ceiling as the server's
		// readout.
		int maxSu = tankCount > 0 ? RiftborneConfig.APEX_MAX_STRESS.get() >> (MAX_LEVEL - tankCount) : 0;
		// Underline the gauge the cursor is over on the front face, which turns with the block.
		float modelYRot = getBlockState().getOptionalValue(ApexBaseBlock.FACING).orElse(Direction.NORTH)
				.getOpposite().toYRot();
		// The cursor-to-gauge test only runs client-side; on the server gauge is −1, so nothing is
		// underlined.
		int gauge = level != null && level.isClientSide
				? GoggleTooltips.gaugeAt(worldPosition, modelYRot, 0f, GAUGES)
				: -1;
		// Maps gauge indices to the underline codes ApexGoggle.append expects: 1 output, 2 heat, 0
		// none.
		int underline = gauge == OUTPUT_GAUGE ? 1 : gauge == HEAT_GAUGE ? 2 : 0;
		ApexGoggle.append(tooltip, new ApexReadout(casingsLit, phaseLevel, tankCount,
				ApexStructure.columnHeight(getTier()), fluidAmount, fluidCapacity, effLevel, maxSu), underline);
		int chunks = ichorBuffer.getStackInSlot(0).getCount();
		if (chunks > 0) {
			tooltip.add(Component.empty());
			tooltip.add(Component.literal("     ").append(
					Component.translatable("goggle.create_riftborne.apex.chunks", chunks, 64).withStyle(ChatFormatting.AQUA)));
		}
		return true;
	}

	// ---- NBT ----

	@Override
	protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		// Everything written before the clientPacket check goes both to disk and to clients,
		// including the claim owner but not its expiry.
		super.write(tag, registries, clientPacket);
		tag.putBoolean("CasingsLit", casingsLit);
		tag.putInt("TankCount", tankCount);
		tag.putInt("FluidAmount", fluidAmount);
		tag.putInt("FluidCapacity", fluidCapacity);
		tag.putInt("PhaseLevel", phaseLevel);
		tag.putInt("EffLevel", effLevel);
		tag.putInt("OutputSu", outputSu);
		tag.putBoolean("Running", running);
		tag.put("IchorBuffer", ichorBuffer.serializeNBT(registries));
		tag.putBoolean("Claimed", claimed);
		tag.putLong("ClaimNexus", claimNexus);

		// Server-only state.
		if (!clientPacket) {
			// Expiry and lit-casing tracking matter only to server logic, so client packets leave
			// them out.
			tag.putLong("ClaimExpire", claimExpireTick);
			litCasings.save(tag);
		}
	}

	@Override
	protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.read(tag, registries, clientPacket);
		// read mirrors write key for key; on a client packet claimExpireTick and litCasings keep
		// their previous values.
		casingsLit = tag.getBoolean("CasingsLit");
		tankCount = tag.getInt("TankCount");
		fluidAmount = tag.getInt("FluidAmount");
		fluidCapacity = tag.getInt("FluidCapacity");
		phaseLevel = tag.getInt("PhaseLevel");
		effLevel = tag.getInt("EffLevel");
		outputSu = tag.getInt("OutputSu");
		running = tag.getBoolean("Running");
		ichorBuffer.deserializeNBT(registries, tag.getCompound("IchorBuffer"));
		lastSyncedChunks = ichorBuffer.getStackInSlot(0).getCount(); // a load is not a change to sync
		claimed = tag.getBoolean("Claimed");
		claimNexus = tag.getLong("ClaimNexus");
		if (!clientPacket) {
			claimExpireTick = tag.getLong("ClaimExpire");
			litCasings.load(tag);
		}
	}

	// ---- Contact hazard ----

	/** Shell scale at the current instant, from the deploy and collapse springs and the tier. */
	private double shellScale() {
		// Product of the deploy easing, the tier's base scale and the collapse shrink;
		// grindEntities treats anything at or below 0.05 as folded.
		return ApexShell.scaleAt(deploy.getValue(0)) * ApexShell.shellScale(getTier())
				* ApexShell.collapseShrink(collapse.getValue(0));
	}

	/**
	 * Reports every player within range who is looking at the cube to the stare
	 * advancement. Runs once a second.
	 */
	private void praiseTheCube(ServerLevel server) {
		Vec3 center = ShipPhysics.blockWorldCenter(server, boxCenter());
		// The cube is treated as a sphere of half the reactor size when testing whether a player
		// looks at it.
		double radius = ApexShell.reactorSize(getTier()) * 0.5;
		double range = 32.0;
		for (ServerPlayer player : server.getPlayers(
				p -> !p.isSpectator() && p.distanceToSqr(center) <= range * range)) {
			// Look-based, not line-of-sight: the view direction must fall within the cone
			// the cube subtends from the eye.
			Vec3 toUnit = center.subtract(player.getEyePosition());
			double dist = toUnit.length();
			if (dist < 0.001) continue;
			// The dot product of the view vector with the direction to the centre, divided by
			// distance, is the cosine of the angle between gaze and centre.
			double cos = player.getViewVector(1f).dot(toUnit) / dist;
			// The cube subtends a half-angle of asin(radius / dist). Example: radius 2 at distance
			// 4 gives 30°, so gazes within cos ≥ 0.866 count. Clamping at 1 means a player inside
			// the radius passes with any gaze within 90°.
			if (cos >= Math.cos(Math.asin(Math.min(1.0, radius / dist))))
				RiftborneAdvancements.onCubeStare(player, server.getGameTime());
		}
	}

	/** Kills non-creative, non-spectator players inside the reactor's interior. */
	private void killPlayersInside(ServerLevel server) {
		// The kill cube is 3 blocks smaller than the reactor, but never under 1 block across.
		double inner = Math.max(1.0, ApexShell.reactorSize(getTier()) - 3.0);
		AABB zone = AABB.ofSize(Vec3.atCenterOf(boxCenter()), inner, inner, inner)
				.inflate(0.3, 0.9, 0.3);
		// 0.87 is just over √3/2, so reach covers the cube's half-diagonal plus one block. The
		// coarse search box is centred on the world-space centre, and inFieldZone then tests each
		// player against the block-frame zone.
		double reach = inner * 0.87 + 1.0;
		AABB search = AABB.ofSize(ShipPhysics.blockWorldCenter(server, boxCenter()),
				reach * 2, reach * 2, reach * 2);
		for (Player player : server.getEntitiesOfClass(Player.class, search,
				p -> !p.isCreative() && !p.isSpectator()
						&& ShipPhysics.inFieldZone(server, worldPosition,
								zone, p.getBoundingBox().getCenter().x, p.getBoundingBox().getCenter().y, p.getBoundingBox().getCenter().z))) {
			if (player instanceof ServerPlayer serverPlayer)
				RiftborneAdvancements.award(serverPlayer, "shouldve_read_the_ponder");
			// Bypass the i-frames deliberately.
			player.invulnerableTime = 0;
			// Float.MAX_VALUE magic damage, with invulnerability frames cleared first, so armour
			// and recent hits do not stop the kill.
			player.hurt(server.damageSources().magic(), Float.MAX_VALUE);
		}
	}

	/**
	 * Pushes entities touching a shell ring out of it and burns them. Positions are
	 * judged in the block's frame and the push is turned back into world space.
	 */
	private void grindEntities(ServerLevel server) {
		// The live scale is used, so the hit rings shrink and grow with the rendered shell.
		double scale = shellScale();
		if (scale <= 0.05) return; // folded away
		double time = server.getGameTime();
		Vec3 center = Vec3.atCenterOf(boxCenter());
		// The candidate box is the shell's outer reach plus one block on each side, centred on the
		// world-space anomaly.
		double reach = ApexShell.OUTER_REACH * scale + 1.0;
		AABB zone = AABB.ofSize(ShipPhysics.blockWorldCenter(server, boxCenter()),
				reach * 2, reach * 2, reach * 2);
		List<Entity> nearby = server.getEntities((Entity) null, zone,
				ApexBaseBlockEntity::canBeGround);
		if (nearby.isEmpty()) return;

		for (Entity entity : nearby) {
			// Each entity is tested at its mid-height, turned into the block frame where the ring
			// geometry is defined.
			Vec3 point = ShipPhysics.worldToBlockFrame(server, worldPosition,
					entity.position().add(0, entity.getBbHeight() * 0.5, 0));
			Vec3 push = pushOutOf(point, center, time, scale);
			if (push == null) continue;
			entity.setDeltaMovement(entity.getDeltaMovement()
					.add(ShipPhysics.worldDirection(server, worldPosition, push)));
			// hurtMarked makes the server send the changed velocity to the client, so the push
			// takes effect right away.
			entity.hurtMarked = true;
			hurt(server, entity);
		}
	}

	private static boolean canBeGround(Entity entity) {
		// Players are judged only by game mode; other entities must also be alive.
		if (entity instanceof Player player) return !player.isCreative() && !player.isSpectator();
		return entity.isAlive() && !entity.isSpectator();
	}

	/**
	 * Push away from the first ring the point lies within, along whichever of the ring's
	 * radial or vertical axes it is nearer to leaving by; null when it touches no ring.
	 */
	private Vec3 pushOutOf(Vec3 point, Vec3 center, double time, double scale) {
		double deployed = deploy.getValue(0);
		// Each ring is a band of square cross-section with this half-thickness around its circular
		// centreline, of radius radiusOf(ring) × scale.
		double half = 0.5 * scale + MARGIN;
		Vec3 offset = point.subtract(center);
		for (ApexShell.Ring ring : ApexShell.RINGS) {
			double lean = ApexShell.leanRadians(ring, time, deployed);
			double spin = ApexShell.spinRadians(ring, time, deployed);
			Vec3 local = ApexShell.toLocal(offset, lean, spin);
			double flat = Math.sqrt(local.x * local.x + local.z * local.z);
			double offCircle = flat - ApexShell.radiusOf(ring) * scale;
			if (Math.abs(offCircle) > half || Math.abs(local.y) > half) continue; // outside this ring
			Vec3 dirLocal;
			// Pushes along the axis with less depth left to exit. Example: with half 0.6,
			// offCircle 0.5 and local.y 0.2, the radial depth is 0.1 and the vertical depth 0.4,
			// so the push is radial and outward. The flat check avoids dividing by zero on the
			// ring's axis.
			if (half - Math.abs(offCircle) <= half - Math.abs(local.y) && flat > 0.0001) {
				double sign = offCircle >= 0 ? 1 : -1;
				dirLocal = new Vec3(local.x / flat * sign, 0, local.z / flat * sign);
			} else {
				dirLocal = new Vec3(0, local.y >= 0 ? 1 : -1, 0);
			}
			// Only the first ring containing the point counts, in RINGS order, and the direction
			// is turned back by the same lean and spin.
			return ApexShell.toWorld(dirLocal, lean, spin).scale(PUSH_STRENGTH);
		}
		return null;
	}

	private void hurt(ServerLevel server, Entity entity) {
		// Clearing invulnerability lets this small damage land on every pulse, every 2 ticks, even
		// though hurt frames would otherwise block most of them.
		entity.invulnerableTime = 0;
		entity.hurt(server.damageSources().hotFloor(), DAMAGE);
		// Pulses fall on even ticks, so the burn sound plays at most every 8 ticks per entity and
		// never for non-living entities.
		if (entity instanceof LivingEntity && server.getGameTime() % 8 == 0) {
			server.playSound(null, entity.blockPosition(), SoundEvents.GENERIC_BURN, SoundSource.BLOCKS, 0.4f, 1.6f);
		}
	}

	// ---- Renderer hooks ----

	public float getDeploy(float partialTicks) {
		return deploy.getValue(partialTicks);
	}

	public float getCollapse(float partialTicks) {
		return collapse.getValue(partialTicks);
	}

	public double getSpinAccum(float partialTicks) {
		// Interpolates between the last two integrated angles for smooth rendering between ticks.
		return Mth.lerp(partialTicks, spinAccumPrev, spinAccum);
	}
}
