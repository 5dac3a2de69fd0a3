/*
 * Tracks pending remote ship calls in memory and moves each one through a small state machine. A
 * call force-loads its ship's chunks and waits for the ship and its controller to appear. It then
 * surveys whether the jump is feasible and waits for the player to press again to commit. Requests
 * enter through callIn and callToMe, which share call; tick, run once per server tick, advances
 * every call and releases its chunks when the call ends. Ship locations come from
 * ShipCallSavedData, which this class also keeps current as ships move or warp, and each state
 * change reaches the player's remote through show.
 */
package com.syneza.create_riftborne.content.rift_engine.remote;

import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.console.RiftEngineConsoleBlock;
import com.syneza.create_riftborne.content.rift_engine.jump.CrossDimJumps;
import com.syneza.create_riftborne.content.rift_engine.jump.JumpExecutor;
import com.syneza.create_riftborne.content.rift_engine.jump.NavigationLogic;
import com.syneza.create_riftborne.index.RiftborneAdvancements;
import com.syneza.create_riftborne.index.RiftborneParticles;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Runtime state for pending ship calls ({@link ShipCallSavedData}'s counterpart: that one is persisted, this one isn't).
 * One entry per (ship, caller) pair; every call force-loads its ship's footprint ({@link ShipCallForceLoader}) while it is
 * surveyed, armed and committed, and releases it when the call ends.
 */
public final class ShipCallManager {
	/** Ticks the controller must be found in a row before the call is surveyed. */
	private static final int SETTLE_TICKS = 3;
	/** Safety valve: release the footprint if the ship stays charging this long after a commit. */
	private static final int MAX_HOLD_TICKS = 1400;
	/** Refuse to force-load a footprint covering more chunks than this (32x32). */
	private static final int MAX_FOOTPRINT_CHUNKS = 1024;

	/**
	 * At 20 ticks per second, an armed call stays committable for 10 seconds. The same length is
	 * reused when a blocked arrival re-arms a committed call.
	 */
	public static final int CALL_WINDOW_TICKS = 200;
	/**
	 * Stabilizer charge taken by a jump-to-me commit; a player in creative mode pays 0 instead.
	 */
	private static final double CALL_CHARGE_COST = 0.9;
	/** Blocks ahead of the player that a jump-to-me call targets. */
	private static final int CALL_DISTANCE = 7;
	/** How long a rejected call stays shown before its footprint is released. */
	private static final int INFEASIBLE_DISPLAY_TICKS = 60;

	/**
	 * These codes are sent to the remote item through setCall, so renumbering them changes what
	 * the remote receives. RISK is an armed call whose commit overrides the obstruction, while
	 * INFEASIBLE only stays so it can be shown until its window ends.
	 */
	private static final int SURVEYING = 1;
	private static final int ARMED = 2;
	private static final int RISK = 3;
	private static final int INFEASIBLE = 4;
	private static final int COMMITTED = 5;

	/**
	 * One pending call for one (ship, player) pair. Its chunk bounds are fixed at creation and are
	 * the only bounds ever used to release this call's tickets.
	 */
	private static final class Call {
		final ServerLevel level;
		final UUID shipId;
		final BlockPos consolePos;
		final UUID player;
		/** Jump-to-me target, or null in call-in mode — committing then triggers the selected jump. */
		final GlobalPos target;
		final int minCX;
		final int minCZ;
		final int maxCX;
		final int maxCZ;
		int state = SURVEYING;
		/**
		 * Ticks since creation; limits the surveying phase against CALL_LOAD_TIMEOUT_TICKS.
		 */
		int ticks = 0;
		/**
		 * Reset to 0 whenever the controller lookup fails.
		 */
		int readyTicks = 0;
		/**
		 * Set once the ship has been resident at any point while surveying; at timeout it decides
		 * between a stale entry and an unreachable ship.
		 */
		boolean sawResident = false;
		/**
		 * Overworld game time after which an armed, risk or infeasible call expires; the value is
		 * also sent to the remote for display.
		 */
		long windowUntil = 0;
		int holdTicks = 0;
		/**
		 * Survey results shown on the remote: distance in blocks, fuel cost, fuel in the tank, and
		 * stabilizer charge as a whole percentage.
		 */
		int distance = 0;
		int cost = 0;
		int have = 0;
		int charge = 0;
		/**
		 * Advisory only: set by the jump-to-me survey, and also set when a committed jump is
		 * aborted by an obstruction.
		 */
		boolean blocked = false;
		/**
		 * Anchor name of the selected jump in call-in mode; it stays empty for jump-to-me.
		 */
		String destination = "";

		Call(ServerLevel level, UUID shipId, BlockPos consolePos, UUID player,
			GlobalPos target, int minCX, int minCZ, int maxCX, int maxCZ) {
			this.level = level;
			this.shipId = shipId;
			this.consolePos = consolePos;
			this.player = player;
			this.target = target;
			this.minCX = minCX;
			this.minCZ = minCZ;
			this.maxCX = maxCX;
			this.maxCZ = maxCZ;
		}

		boolean toMe() {
			return target != null;
		}
	}

	/**
	 * Held only in memory, so calls vanish on restart, and the force loader's validation drops
	 * their leftover tickets.
	 */
	private static final List<Call> CALLS = new ArrayList<>();

	private ShipCallManager() {}

	public static void callIn(ServerLevel level, ServerPlayer player, UUID shipId) {
		call(level, player, shipId, false);
	}

	public static void callToMe(ServerLevel level, ServerPlayer player, UUID shipId) {
		call(level, player, shipId, true);
	}

	/** Drops all pending calls. */
	public static void onServerStopped() {
		CALLS.clear();
	}

	/**
	 * Updates a registered ship's entry with its current dimension and footprint if they
	 * changed; ships without an entry are left alone.
	 */
	public static void refreshFootprintIfBound(ServerLevel level, BlockPos consolePos) {
		UUID shipId = ShipPhysics.shipUuidAt(level, consolePos);
		if (shipId == null) {
			return;
		}
		ShipCallSavedData data = ShipCallSavedData.get(level.getServer());
		ShipCallSavedData.Entry cur = data.get(shipId);
		if (cur == null) {
			return;
		}
		AABB box = ShipPhysics.shipWorldBox(level, consolePos);
		if (box == null) {
			return;
		}
		// Bounds round outward: a box from x 10.3 to 25.2 stores minX 10 and maxX 26, so partly
		// covered blocks stay inside the footprint.
		int minX = (int) Math.floor(box.minX);
		int minZ = (int) Math.floor(box.minZ);
		int maxX = (int) Math.ceil(box.maxX);
		int maxZ = (int) Math.ceil(box.maxZ);
		// consolePos is not part of this comparison, so a change of console position alone is
		// never written.
		if (cur.dim().equals(level.dimension())
			&& cur.minX() == minX && cur.minZ() == minZ && cur.maxX() == maxX && cur.maxZ() == maxZ) {
			return;
		}
		data.put(shipId, new ShipCallSavedData.Entry(level.dimension(), consolePos, minX, minZ, maxX, maxZ));
	}

	/**
	 * Re-anchors a registered ship's entry to the dimension and box it arrived in,
	 * keeping the stored console position.
	 */
	public static void relocateWarpedShip(ServerLevel destLevel, UUID shipId, AABB box) {
		ShipCallSavedData calls = ShipCallSavedData.get(destLevel.getServer());
		ShipCallSavedData.Entry old = calls.get(shipId);
		if (old == null || box == null) {
			return;
		}
		// The console must still be present at its stored position in destLevel.
		if (!(destLevel.getBlockState(old.consolePos()).getBlock() instanceof RiftEngineConsoleBlock)) {
			return;
		}
		calls.put(shipId, new ShipCallSavedData.Entry(destLevel.dimension(), old.consolePos(),
			(int) Math.floor(box.minX), (int) Math.floor(box.minZ),
			(int) Math.ceil(box.maxX), (int) Math.ceil(box.maxZ)));
	}

	/** Rewrites a registered ship's entry from its current box; unregistered ships stay unregistered. */
	private static void updateFootprint(ServerLevel level, BlockPos consolePos, UUID shipId) {
		// Called when a committed call ends, so the saved entry follows the ship to wherever it
		// travelled.
		AABB box = ShipPhysics.shipWorldBox(level, consolePos);
		if (box == null) {
			return;
		}
		ShipCallSavedData data = ShipCallSavedData.get(level.getServer());
		if (data.get(shipId) == null) {
			return;
		}
		data.put(shipId, new ShipCallSavedData.Entry(level.dimension(), consolePos,
			(int) Math.floor(box.minX), (int) Math.floor(box.minZ),
			(int) Math.ceil(box.maxX), (int) Math.ceil(box.maxZ)));
	}

	/**
	 * Matches any caller, so a ship can have only one pending call across all players; findCall,
	 * by contrast, also matches the player.
	 */
	private static boolean shipHasActiveCall(UUID shipId) {
		for (Call call : CALLS) {
			if (call.shipId.equals(shipId)) {
				return true;
			}
		}
		return false;
	}

	/** Footprint chunk bounds for a registered entry, padded by one chunk on each side, or null if the area is too large. */
	private static int[] chunkBounds(ShipCallSavedData.Entry entry) {
		// The arithmetic shift floors, so block -5 maps to chunk -1, padded to -2, and block 20
		// maps to chunk 1, padded to 2, giving a 5 by 5 area.
		int minCX = (entry.minX() >> 4) - 1;
		int minCZ = (entry.minZ() >> 4) - 1;
		int maxCX = (entry.maxX() >> 4) + 1;
		int maxCZ = (entry.maxZ() >> 4) + 1;
		// The product is taken as long. A 32 by 32 padded area (1024 chunks) passes, while 33 by
		// 32 is refused.
		if ((long) (maxCX - minCX + 1) * (maxCZ - minCZ + 1) > MAX_FOOTPRINT_CHUNKS) {
			return null;
		}
		return new int[] { minCX, minCZ, maxCX, maxCZ };
	}

	/** Forces (or releases) the chunk range captured on the call — never recomputed from the ship's box at release time, so a moved ship can't leave its original chunks forced. */
	private static void forceFootprint(Call call, boolean add) {
		forceChunks(call.level, call.consolePos, call.minCX, call.minCZ, call.maxCX, call.maxCZ, add);
	}

	private static void forceChunks(ServerLevel level, BlockPos owner, int minCX, int minCZ, int maxCX, int maxCZ, boolean add) {
		// Both ends are inclusive. Every ticket is owned by the console position, the same owner
		// that must be passed to release it.
		for (int cx = minCX; cx <= maxCX; cx++) {
			for (int cz = minCZ; cz <= maxCZ; cz++) {
				ShipCallForceLoader.setForced(level, owner, new ChunkPos(cx, cz), add);
			}
		}
	}

	/**
	 * Works as a two-press toggle. The first press creates and force-loads a surveying call. A
	 * second press in the same mode while the call is armed commits it, and a RISK call commits as
	 * an override.
	 */
	private static void call(ServerLevel level, ServerPlayer player, UUID shipId, boolean toMe) {
		MinecraftServer server = level.getServer();
		if (!RiftborneConfig.ENABLE_SHIP_CALL.get()) {
			msg(player, "disabled");
			return;
		}
		// The lookup is per player, so another player's call on the same ship is caught later by
		// shipHasActiveCall.
		Call existing = findCall(shipId, player.getUUID());
		if (existing != null) {
			boolean armed = existing.state == ARMED || existing.state == RISK;
			if (armed && existing.toMe() == toMe) {
				commit(server, existing, existing.state == RISK);
				return;
			}
			if (!armed && existing.state != INFEASIBLE) {
				return; // surveying / committed — ignore
			}
			// Infeasible, or armed in the other mode: drop it and start over.
			forceFootprint(existing, false);
			CALLS.remove(existing);
		}
		ShipCallSavedData.Entry entry = ShipCallSavedData.get(server).get(shipId);
		if (entry == null) {
			msg(player, "unknown");
			return;
		}
		// The ship is found in the dimension recorded in its entry, not the caller's level. A
		// dimension the server no longer has is reported the same way as an unknown ship.
		ServerLevel shipLevel = server.getLevel(entry.dim());
		if (shipLevel == null) {
			msg(player, "unknown");
			return;
		}
		if (shipHasActiveCall(shipId)) {
			msg(player, "already");
			return;
		}
		// An oversized footprint is also reported as unknown and is never force-loaded.
		int[] bounds = chunkBounds(entry);
		if (bounds == null) {
			msg(player, "unknown");
			return;
		}
		Call call = new Call(shipLevel, shipId, entry.consolePos(), player.getUUID(),
			toMe ? playerFrontTarget(player) : null, bounds[0], bounds[1], bounds[2], bounds[3]);
		// Tickets are placed before the call is listed, using the bounds captured on the call, so
		// the later release covers exactly these chunks.
		forceFootprint(call, true);
		CALLS.add(call);
		// This is only shown on the remote while surveying; the timeout itself is enforced by
		// counting call.ticks in tick.
		call.windowUntil = server.overworld().getGameTime() + RiftborneConfig.CALL_LOAD_TIMEOUT_TICKS.get();
		show(player, call, "", 0);
	}

	/**
	 * Removals go through the iterator, and every removal in this loop releases the call's
	 * footprint first.
	 */
	public static void tick(MinecraftServer server) {
		if (CALLS.isEmpty()) {
			return;
		}
		// All windows are measured against the overworld clock, whatever dimension the ship is in.
		long now = server.overworld().getGameTime();
		Iterator<Call> it = CALLS.iterator();
		while (it.hasNext()) {
			Call call = it.next();
			call.ticks++;
			switch (call.state) {
				case SURVEYING -> {
					// The controller is searched only once the ship is resident; if either is
					// missing, readyTicks resets and settling starts over.
					boolean resident = ShipPhysics.isShipResident(call.level, call.shipId);
					if (resident && !call.sawResident) {
						call.sawResident = true;
					}
					RiftEngineBaseBlockEntity controller = resident
						? RiftEngineBaseBlockEntity.findController(call.level, call.consolePos) : null;
					if (controller == null) {
						call.readyTicks = 0;
						if (call.ticks >= RiftborneConfig.CALL_LOAD_TIMEOUT_TICKS.get()) {
							ServerPlayer player = server.getPlayerList().getPlayer(call.player);
							if (call.sawResident) {
								// Resident, but no controller found: the entry is stale.
								msg(player, "disconnected");
								if (player != null) {
									RiftEngineRemoteItem.unbindMatching(player, call.shipId);
									RiftEngineRemoteItem.clearCall(player, call.shipId);
								}
								// Removing the saved entry unregisters the ship, so later calls
								// answer unknown until the ship is registered again.
								ShipCallSavedData.get(server).remove(call.shipId);
							} else if (player != null) {
								// Never resident within the timeout: report it as unreachable.
								call.state = INFEASIBLE;
								call.windowUntil = now + INFEASIBLE_DISPLAY_TICKS;
								show(player, call, "unreachable", 0);
							}
							// The call is removed in both branches, so the unreachable state
							// survives only in what the remote was last shown.
							forceFootprint(call, false);
							it.remove();
						}
						continue;
					}
					// survey always changes the state, so it runs exactly once, on the tick
					// readyTicks reaches SETTLE_TICKS.
					if (++call.readyTicks >= SETTLE_TICKS) {
						survey(server, call, controller);
					}
				}
				case ARMED, RISK, INFEASIBLE -> {
					// The comparison is strictly greater, so a window ending at game time T still
					// accepts a commit at T.
					if (now > call.windowUntil) {
						ServerPlayer player = server.getPlayerList().getPlayer(call.player);
						if (player != null) {
							// The window expired: clear the call shown on the remote.
							RiftEngineRemoteItem.clearCall(player, call.shipId);
						}
						forceFootprint(call, false);
						it.remove();
					}
				}
				default -> { // COMMITTED
					// The hold lasts while the controller reports a charging jump. A missing
					// controller counts as not charging and ends the hold at once.
					call.holdTicks++;
					RiftEngineBaseBlockEntity controller =
						RiftEngineBaseBlockEntity.findController(call.level, call.consolePos);
					boolean charging = controller != null && controller.isJumpCharging();
					if (!charging || call.holdTicks > MAX_HOLD_TICKS) {
						ServerPlayer player = server.getPlayerList().getPlayer(call.player);
						// The blocked flag is checked only when the hold ends. A true result keeps
						// the call alive with a fresh window, and pressing again commits with
						// override set.
						if (controller != null && controller.consumeBlockedFlag()) {
							// Aborted by arrival obstruction — the call survives, re-armed at RISK.
							call.state = RISK;
							call.blocked = true;
							call.windowUntil = now + CALL_WINDOW_TICKS;
							if (player != null) {
								show(player, call, "", call.charge);
							}
						} else {
							updateFootprint(call.level, call.consolePos, call.shipId); // the ship travelled
							forceFootprint(call, false);
							if (player != null) {
								RiftEngineRemoteItem.clearCall(player, call.shipId);
							}
							it.remove();
						}
					}
				}
			}
		}
	}

	/**
	 * Records fuel and charge, then runs the check for the call's mode. The call becomes
	 * INFEASIBLE with a short display window or ARMED with the full call window. For example, a
	 * stabilizer charge of 0.734 is stored as 73.
	 */
	private static void survey(MinecraftServer server, Call call, RiftEngineBaseBlockEntity controller) {
		call.have = controller.getTankAmount();
		call.charge = Math.round(controller.getStabilizerCharge() * 100f);

		String reason = call.toMe() ? surveyCallToMe(call, controller) : surveySelectedJump(call);

		ServerPlayer player = server.getPlayerList().getPlayer(call.player);
		long now = server.overworld().getGameTime();
		if (reason != null) {
			call.state = INFEASIBLE;
			call.windowUntil = now + INFEASIBLE_DISPLAY_TICKS;
			if (player != null) {
				// For a cooldown the remote shows the seconds left; every other reason shows the
				// charge percentage.
				int reasonNum = "cooldown".equals(reason) ? controller.getCooldownSecondsLeft() : call.charge;
				show(player, call, reason, reasonNum);
			}
		} else {
			call.state = ARMED;
			call.windowUntil = now + CALL_WINDOW_TICKS;
			if (player != null) {
				show(player, call, "", call.charge);
			}
		}
	}

	/** Returns a non-empty reason key if the call can't be armed right now, null if feasible to arm. */
	private static String surveyCallToMe(Call call, RiftEngineBaseBlockEntity controller) {
		// Fills distance, cost and blocked on the call, then returns the first failing check in
		// this order: upgrade, resource, charge, cooldown, fuel.
		Vec3 shipPos = ShipPhysics.worldPosition(call.level, call.consolePos);
		boolean crossDim = !call.level.dimension().equals(call.target.dimension());
		if (crossDim) {
			// Measure the distance with the ship's position scaled into the target dimension.
			double scale = CrossDimJumps.ratio(call.level.dimension()) / CrossDimJumps.ratio(call.target.dimension());
			Vec3 projected = new Vec3(shipPos.x * scale, shipPos.y, shipPos.z * scale);
			call.distance = (int) Math.round(projected.distanceTo(Vec3.atCenterOf(call.target.pos())));
		} else {
			call.distance = (int) Math.round(shipPos.distanceTo(Vec3.atCenterOf(call.target.pos())));
		}
		double mass = ShipPhysics.assemblyMass(call.level, call.consolePos);
		int baseCost = com.syneza.create_riftborne.content.rift_engine.jump.NavigationLogic
			.computeCost(call.distance, mass, controller.getReinforcementUnits(), crossDim);
		// A base cost of 120 with a multiplier of 1.5 gives 180. This rounded value is checked
		// against the tank and later passed to startJumpCharge.
		call.cost = (int) Math.round(baseCost * RiftborneConfig.CALL_COST_MULTIPLIER.get());

		// Blocked arrival is purely advisory here: it never becomes a reason.
		if (crossDim) {
			// Cross-dimension arrivals aren't checked for obstruction.
			call.blocked = false;
		} else {
			// The checked arrival point is raised by the configured jump offset plus the engine's
			// height above the ship's bottom, rounded to whole blocks.
			double lift = Math.round(ShipPhysics.engineHeightAboveBottom(call.level, call.consolePos));
			Vec3 arrivalOrigin = new Vec3(
				call.target.pos().getX() + 0.5,
				call.target.pos().getY() + 0.5 + RiftborneConfig.JUMP_Y_OFFSET.get() + lift,
				call.target.pos().getZ() + 0.5);
			call.blocked = ShipPhysics.arrivalObstructed(call.level, call.consolePos, arrivalOrigin);
		}

		String reason = null;
		// The cross-dimension gates come first, so a ship lacking the upgrade reports
		// needs_upgrade even if it is also short on fuel.
		if (crossDim && !controller.isCoreInterdimensional()) {
			reason = "needs_upgrade";
		} else if (crossDim) {
			Item required = CrossDimJumps.requiredResource(call.target.dimension());
			if (required != null && !controller.getLoadedResourceItems().contains(required)) {
				reason = "needs_resource";
			}
		}
		if (reason == null) {
			if (controller.getStabilizerCharge() < RiftborneConfig.JUMP_MIN_CHARGE.get().floatValue()) {
				reason = "low_charge";
			} else if (controller.isOnCooldown()) {
				reason = "cooldown";
			} else if (controller.getTankAmount() < call.cost) {
				// fuel_overflow means the cost exceeds the whole tank, so refilling cannot help;
				// no_fuel means a refill would be enough.
				reason = call.cost > controller.getTankCapacity() ? "fuel_overflow" : "no_fuel";
			}
		}
		return reason;
	}

	/** Checks the console's selected jump and records its cost and destination; returns a reason key, or null if it can be armed. */
	private static String surveySelectedJump(Call call) {
		// A null result means the console has no selected jump. The cost is clamped at 0 so a
		// negative value never reaches the remote.
		NavigationLogic.JumpResult check = JumpExecutor.checkSelectedJump(call.level, call.consolePos);
		if (check == null) {
			return "no_selection";
		}
		call.cost = Math.max(0, check.cost());
		call.destination = check.anchorName();
		return jumpReason(check.status());
	}

	/** Maps a {@link com.syneza.create_riftborne.content.rift_engine.jump.JumpStatus} to the call's reason keys: {@code null} = ready to commit. Unmapped statuses fall back to their own translation key. */
	private static String jumpReason(com.syneza.create_riftborne.content.rift_engine.jump.JumpStatus status) {
		// Reuses the reason keys of surveyCallToMe, so both modes show the same messages on the
		// remote.
		return switch (status) {
			case READY -> null;
			case CORE_COOLDOWN -> "cooldown";
			case STABILIZER_LOW -> "low_charge";
			case INSUFFICIENT_FLUID -> "no_fuel";
			case OUT_OF_RANGE -> "fuel_overflow";
			case DIFFERENT_DIMENSION -> "needs_upgrade";
			case MISSING_DIM_RESOURCE -> "needs_resource";
			default -> status.translationKey();
		};
	}

	/**
	 * override is true only for a RISK call. Jump-to-me starts charging directly with the surveyed
	 * target and cost. Call-in mode triggers the console's selected jump and, on failure, surveys
	 * again instead of committing.
	 */
	private static void commit(MinecraftServer server, Call call, boolean override) {
		RiftEngineBaseBlockEntity controller = RiftEngineBaseBlockEntity.findController(call.level, call.consolePos);
		ServerPlayer player = server.getPlayerList().getPlayer(call.player);
		if (controller == null) {
			// Controller gone between arming and pressing — the call has no engine to fire.
			msg(player, "disconnected");
			if (player != null) {
				RiftEngineRemoteItem.unbindMatching(player, call.shipId);
			}
			// The stale entry is unregistered and the call is dropped straight from CALLS, since
			// commit runs from call and not inside tick's iterator.
			ShipCallSavedData.get(server).remove(call.shipId);
			forceFootprint(call, false);
			CALLS.remove(call);
			return;
		}
		if (call.toMe()) {
			double chargeCost = player != null && player.getAbilities().instabuild ? 0 : CALL_CHARGE_COST;
			controller.startJumpCharge(call.target, call.cost, chargeCost);
			controller.setJumpOverride(override);
			if (player != null) {
				RiftborneAdvancements.award(player, "here_boy");
			}
			// Ground marker at the arrival point.
			ServerLevel arrivalLevel = server.getLevel(call.target.dimension());
			BlockPos targetPos = call.target.pos();
			if (arrivalLevel != null) {
				// Sends one particle with zero spread and speed, centred on the target block and
				// lifted by the jump offset.
				arrivalLevel.sendParticles(RiftborneParticles.RIFT_GROUND.get(),
					targetPos.getX() + 0.5, targetPos.getY() + 0.5 + RiftborneConfig.JUMP_Y_OFFSET.get(), targetPos.getZ() + 0.5,
					1, 0, 0, 0, 0);
			}
		} else {
			com.syneza.create_riftborne.content.rift_engine.jump.NavigationLogic.JumpResult result =
				JumpExecutor.triggerSelectedJump(call.level, call.consolePos, override);
			if (result == null || !result.status().isReady()) {
				// Something changed between arming and pressing — survey again.
				survey(server, call, controller);
				return;
			}
		}
		call.state = COMMITTED;
		// Restarting holdTicks gives a call re-armed at RISK and committed again a full
		// MAX_HOLD_TICKS.
		call.holdTicks = 0;
		if (player != null) {
			RiftEngineRemoteItem.clearCall(player, call.shipId);
		}
		msg(player, call.toMe() ? "calling" : "triggered");
	}

	/** The block {@link #CALL_DISTANCE} ahead of the player's facing direction (Jump-to-Me only). */
	private static GlobalPos playerFrontTarget(ServerPlayer player) {
		// Only the horizontal look direction counts. A look of (0.6, -0.8, 0) normalises to (1, 0)
		// and targets 7 blocks along +x at the player's own height.
		Vec3 look = player.getLookAngle();
		double lx = look.x;
		double lz = look.z;
		double len = Math.sqrt(lx * lx + lz * lz);
		if (len < 1.0E-4) {
			// Looking near-straight up/down — fall back to the cardinal direction instead.
			Direction facing = player.getDirection();
			lx = facing.getStepX();
			lz = facing.getStepZ();
		} else {
			lx /= len;
			lz /= len;
		}
		BlockPos block = BlockPos.containing(
			player.getX() + lx * CALL_DISTANCE,
			player.getY(),
			player.getZ() + lz * CALL_DISTANCE);
		return GlobalPos.of(player.level().dimension(), block);
	}

	private static Call findCall(UUID shipId, UUID player) {
		for (Call call : CALLS) {
			if (call.shipId.equals(shipId) && call.player.equals(player)) {
				return call;
			}
		}
		return null;
	}

	private static void show(ServerPlayer player, Call call, String reason, int number) {
		// Sends the whole call snapshot; !call.toMe() marks call-in mode, whose anchor name
		// follows.
		RiftEngineRemoteItem.setCall(player, call.shipId, call.state, call.distance,
			call.cost, call.have, number, call.blocked, reason, call.windowUntil, !call.toMe(), call.destination);
	}

	private static void msg(ServerPlayer player, String key) {
		// The true argument puts the message on the action bar; a player who is offline gets
		// nothing.
		if (player != null) {
			player.displayClientMessage(
				Component.translatable("message.create_riftborne.call." + key).withStyle(ChatFormatting.GRAY), true);
		}
	}
}
