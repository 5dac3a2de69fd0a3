/*
 * Holds ships, and with the organic upgrade also mobs, items and players, inside a stasis field's
 * zone. The base field class calls tickZone with the zone and a hold fraction, and gets back a
 * Caught summary of what was held. Ships go to ShipHoldManager along with this block's friction
 * mode. Mobs, items and cannon shells are frozen through WeightlessHold, and survival players get
 * flight through GrantedFlight. The inherited organic, shipCount and status fields shape both the
 * tick and the goggle tooltip, and friction, shipCount and organic are saved together with the
 * base state.
 */
package com.syneza.create_riftborne.content.field;

import com.syneza.create_riftborne.compat.ShipHoldManager;
import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.index.RiftborneAdvancements;
import com.syneza.create_riftborne.util.ParticleSpray;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class StasisFieldBlockEntity extends AbstractFieldBlockEntity {
	/**
	 * One static Settings binds the config values for size, offset, stress impact and fluid cost
	 * under the id "stasis_field". Every instance hands it to the base class through settings().
	 */
	private static final Settings SETTINGS = new Settings("stasis_field", RiftborneConfig.STASIS_FIELD_SIZE,
			RiftborneConfig.STASIS_FIELD_OFFSET, RiftborneConfig.STASIS_FIELD_STRESS_IMPACT,
			RiftborneConfig.STASIS_FIELD_BASE_FLUID_PER_SECOND,
			RiftborneConfig.STASIS_FIELD_EXTRA_FLUID_PER_VOLUME,
			RiftborneConfig.STASIS_FIELD_MAX_FLUID_PER_SECOND);

	/** Interval (server ticks) for the zone’s spark shower while active. */
	public static final int ZONE_SPARK_INTERVAL = 10;

	/** How far past its zone crossing a caught shell is carried (blocks). */
	private static final double SHELL_CATCH_DEPTH = 0.5;

	/** Friction mode handed to every ship hold. Synced. */
	private boolean friction = true;

	public StasisFieldBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	@Override
	protected Settings settings() {
		return SETTINGS;
	}

	@Override
	protected FieldFrameAnimation.Echo echo() {
		return FieldFrameAnimation.Echo.INWARD;
	}

	/** A shield clank on full-power impacts, plus a shulker hit scaled by power. */
	@Override
	protected void playImpactSound(ServerLevel server, Vec3 at, float power) {
		// The clank plays only at power 1 or above. The shulker hit always plays, with its volume
		// scaled, so power 0.5 gives volume 1.
		if (power >= 1f)
			server.playSound(null, at.x, at.y, at.z, SoundEvents.SHIELD_BLOCK, SoundSource.BLOCKS, 2f, 0.5f);
		server.playSound(null, at.x, at.y, at.z, SoundEvents.SHULKER_BULLET_HIT, SoundSource.BLOCKS, 2f * power, 0.7f);
	}

	/**
	 * A scarce scatter of electric sparks through the zone, their count (1 to 4)
	 * scaling with the zone's volume. Purely visual.
	 */
	public static void emitZoneSparks(AABB zone, RandomSource random, ParticleSpray spray) {
		double volume = zone.getXsize() * zone.getYsize() * zone.getZsize();
		// One spark per 27 blocks of volume, kept between 1 and 4. A 3x3x3 zone gives 1. A 6x6x6
		// zone (216/27 = 8) is capped at 4. A 1x1x1 zone rounds 0.037 to 0 and is raised to 1.
		int count = Math.clamp(Math.round(volume / 27d), 1, 4);
		for (int i = 0; i < count; i++)
			spray.spray(ParticleTypes.ELECTRIC_SPARK,
					zone.minX + random.nextDouble() * zone.getXsize(),
					zone.minY + random.nextDouble() * zone.getYsize(),
					zone.minZ + random.nextDouble() * zone.getZsize(), 1, 0, 0, 0, 0);
	}

	/**
	 * Requests a hold on every ship in the zone that has no active neutralizer,
	 * then handles entities, sparks, player flight and contacts.
	 */
	@Override
	protected Caught tickZone(ServerLevel server, FieldZone zone, double fraction) {
		int held = 0;
		List<ServerSubLevel> ships = zone.ships();
		for (ServerSubLevel ship : ships) {
			// A ship whose neutralizer is active at the current game time is skipped entirely and
			// is not counted in held.
			if (ShipPhysics.hasActiveNeutralizer(ship.getRuntimeId(), server.getGameTime()))
				continue;

			// The request is made on every tick the ship stays in the zone. It carries the current
			// fraction, the core tuning from config, the zone's carrier and this block's friction
			// mode.
			ShipHoldManager.requestHold(ship, fraction, RiftborneConfig.STASIS_CORE_COMPENSATION.get(),
					RiftborneConfig.STASIS_CORE_STIFFNESS.get(), RiftborneConfig.STASIS_CORE_DAMPING.get(),
					RiftborneConfig.STASIS_CORE_HOLD_TOLERANCE.get(), RiftborneConfig.STASIS_FIELD_FRICTION.get(),
					zone.carrier(), friction, server.getGameTime());
			held++;
		}
		// Only organic upgrades touch entities.
		List<Entity> touching = zone.entities(AbstractFieldBlockEntity::isTouching);
		// Without organic, inside is empty, so no mobs, items or players are affected. Cannon
		// shells are still caught, because they come from the zone itself. trackContacts always
		// gets the full touching list.
		List<Entity> inside = organic ? touching : List.of();
		int heldEntities = holdEntitiesInZone(server, zone, inside, fraction);

		// Sparks appear only on game ticks that are multiples of 10.
		if (server.getGameTime() % ZONE_SPARK_INTERVAL == 0)
			emitZoneSparks(zone.box(), server.random, server::sendParticles);
		int flying = updatePlayerFlight(server, inside);
		trackContacts(server, touching, ships);

		// "gotcha" goes to players within 32 blocks when ships are held this tick while shipCount
		// is still zero.
		if (held > 0 && shipCount == 0)
			RiftborneAdvancements.awardNearby(server, worldPosition, 32, "gotcha");
		// The last flag is true whenever any ship is in the zone, even if every one was skipped
		// because of a neutralizer.
		return new Caught(held, heldEntities, flying, !ships.isEmpty());
	}

	/**
	 * Holds non-player living entities and items inside the zone with their
	 * velocity damped by the hold fraction. Cannon shells crossing the zone are
	 * caught too when {@code STASIS_FIELD_FREEZE_PROJECTILES} is enabled.
	 */
	private int holdEntitiesInZone(ServerLevel server, FieldZone zone, List<Entity> inside, double fraction) {
		int held = 0;

		// At fraction 1, damp is 0.8, so 1 block/tick decays to 0.8, then 0.64. At fraction 0,
		// velocity is kept, though gravity is still switched off.
		double damp = 1 - 0.2 * fraction;
		for (Entity e : inside)
			if (isHeldEntity(e)) {
				hold(e, e.getDeltaMovement().scale(damp));
				held++;
			}

		if (RiftborneConfig.STASIS_FIELD_FREEZE_PROJECTILES.get())
			for (ShipPhysics.ZoneCrossing crossing : zone.cannonShells()) {
				Vec3 toZone = crossing.toZone();
				// A zero toZone would make normalize meaningless, so the shell is simply stopped
				// where it is, without the impact effect.
				if (toZone.lengthSqr() > 0) {
					onShellImpact(server, crossing);
					// Carry the shell into the zone, a little past the crossing point.
					hold(crossing.projectile(), toZone.add(toZone.normalize().scale(SHELL_CATCH_DEPTH)));
				} else
					hold(crossing.projectile(), Vec3.ZERO);
				// Caught shells add to the same count as mobs and items.
				held++;
			}
		return held;
	}

	/**
	 * mark must run before setNoGravity(true), so that a first hold records the entity's real
	 * no-gravity flag. Setting fallDistance to 0 stops a held entity from building up fall damage.
	 * hurtMarked makes the server send the new velocity to clients.
	 */
	private static void hold(Entity e, Vec3 velocity) {
		WeightlessHold.mark(e);
		e.setNoGravity(true);
		e.fallDistance = 0;
		e.setDeltaMovement(velocity);
		e.hurtMarked = true;
	}

	private static boolean isHeldEntity(Entity e) {
		// Players are excluded here and get flight instead. Any other LivingEntity qualifies, and
		// so do dropped items.
		return (e instanceof LivingEntity && !(e instanceof Player)) || e instanceof ItemEntity;
	}

	// --- friction ----------------------------------------------------------

	/** Flips friction mode and syncs it to clients. */
	public boolean toggleFriction() {
		// setChanged marks the block for saving. The client-update packet is sent only from the
		// server side. The method returns the new mode.
		friction = !friction;
		setChanged();
		if (level != null && !level.isClientSide)
			notifyUpdate();
		return friction;
	}

	public boolean isFriction() {
		return friction;
	}

	// --- lens flight -------------------------------------------------------

	/**
	 * With the organic upgrade, survival players inside the zone are granted
	 * flight, with a fall grace period from the config.
	 */
	private int updatePlayerFlight(ServerLevel server, List<Entity> inside) {
		float flySpeed = RiftborneConfig.FIELD_FLY_SPEED.get().floatValue();
		// The grace end is an absolute tick pushed forward on every tick inside, so grace counts
		// from the player's last tick in the zone.
		long graceUntil = server.getGameTime() + RiftborneConfig.FIELD_FALL_GRACE_TICKS.get();
		int flying = 0;
		for (Entity e : inside)
			if (e instanceof ServerPlayer player && !player.isCreative() && !player.isSpectator()) {
				GrantedFlight.grant(player, flySpeed, graceUntil);
				flying++;
			}
		return flying;
	}

	// --- goggles -----------------------------------------------------------

	@Override
	public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
		String key = "goggle.create_riftborne.stasis_field";
		addHeaderAndStatus(tooltip, key);

		// Only while active does the tooltip show the holding and neutralizing lines and the
		// fluid-draining figure.
		if (status == STATUS_ACTIVE) {
			tooltip.add(indent(caughtLine(key + ".holding", "sublevel", "sublevels")));
			tooltip.add(indent(percentLine(key + ".neutralizing")));
		}
		tooltip.add(indent((status == STATUS_ACTIVE
				? Component.translatable(key + ".fluid_draining", fuelAmount(), fuelCapacity(), fuelDrain())
				: Component.translatable(key + ".fluid", fuelAmount(), fuelCapacity()))
						.withStyle(ChatFormatting.GRAY)));

		// The friction mode line.
		tooltip.add(indent(stateLine(key + ".friction",
				friction ? "on" : "off",
				friction ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY)));

		// The lens flight line.
		addLensLines(tooltip, key + ".flight");

		return addKineticStats(tooltip, isPlayerSneaking);
	}

	// --- persistence -------------------------------------------------------

	@Override
	protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.write(tag, registries, clientPacket);
		// These keys are written for both saves and client packets, so clients get shipCount,
		// friction and organic for the tooltip.
		tag.putInt("Held", shipCount);
		tag.putBoolean("Friction", friction);
		tag.putBoolean("FlightUpgrade", organic);
	}

	@Override
	protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.read(tag, registries, clientPacket);
		shipCount = tag.getInt("Held");
		// A missing key means true, matching the field's default. getBoolean alone would return
		// false.
		friction = !tag.contains("Friction") || tag.getBoolean("Friction");
		organic = tag.getBoolean("FlightUpgrade");
	}
}
