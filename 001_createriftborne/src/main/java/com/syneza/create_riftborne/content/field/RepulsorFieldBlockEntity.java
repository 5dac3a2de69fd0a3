/*
 * Runs a repulsor field on the server. tickZone, the base class's per-zone hook, receives a
 * strength fraction and uses it three ways: it queues a push for each ship through
 * ShipHoldManager, adds velocity directly to repelled entities, and reflects cannon shells that
 * cross the zone's skin. The forward flag is the only state this class owns. It selects an
 * outward-from-centre or an along-facing direction for pushes, sparks and the frame echo, and
 * write/read save it and sync it to clients. emitZoneSparks is static and takes any ParticleSpray,
 * and the tick passes server::sendParticles to it.
 */
package com.syneza.create_riftborne.content.field;

import com.syneza.create_riftborne.compat.ShipHoldManager;
import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.util.ParticleSpray;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A repulsor field. Ships in its zone are pushed, entities are pushed when the organic lens is on, and cannon shells
 * crossing into the zone can be deflected.
 *
 * <p>In <em>out</em> mode everything is pushed away from the zone's centre. In <em>forward</em> mode everything is
 * pushed along the block's facing.</p>
 */
public class RepulsorFieldBlockEntity extends AbstractFieldBlockEntity {

	/**
	 * Zone size, offset, stress impact and fluid costs all come from config entries, and the base
	 * class reads them through settings().
	 */
	private static final Settings SETTINGS = new Settings(
			"repulsor_field",
			RiftborneConfig.REPULSOR_FIELD_SIZE,
			RiftborneConfig.REPULSOR_FIELD_OFFSET,
			RiftborneConfig.REPULSOR_FIELD_STRESS_IMPACT,
			RiftborneConfig.REPULSOR_FIELD_BASE_FLUID_PER_SECOND,
			RiftborneConfig.REPULSOR_FIELD_EXTRA_FLUID_PER_VOLUME,
			RiftborneConfig.REPULSOR_FIELD_MAX_FLUID_PER_SECOND);

	/** Ticks between zone spark bursts. */
	public static final int ZONE_SPARK_INTERVAL = 5;
	/** Speed cap for the spark drift. */
	private static final double SPARK_SPEED = 0.06;
	/** Spawn band for forward-mode sparks, as a fraction of the zone's length along the push axis. */
	private static final double SPARK_START = 0.6;
	/** Sum of a 0.96-per-tick speed decay over 39 ticks: blocks travelled per unit of start speed. */
	private static final double SPARK_DRIFT = (1.0 - Math.pow(0.96, 39.0)) / 0.04;

	/** The direction mode: {@code true} pushes along the block's facing instead of outward from the centre. */
	private boolean forward = false;

	public RepulsorFieldBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	@Override
	protected Settings settings() {
		return SETTINGS;
	}

	@Override
	protected FieldFrameAnimation.Echo echo() {
		// The frame animation's echo follows the direction mode, so clients see which way the
		// field pushes.
		return forward ? FieldFrameAnimation.Echo.FORWARD : FieldFrameAnimation.Echo.OUTWARD;
	}

	@Override
	protected void playImpactSound(ServerLevel server, Vec3 at, float power) {
		// Only a full-power impact adds the low-pitched shield thud. The deflect sound's volume
		// scales with power, so power 0.5 plays it at volume 1.
		if (power >= 1f)
			server.playSound(null, at.x, at.y, at.z, SoundEvents.SHIELD_BLOCK, SoundSource.BLOCKS, 2f, 0.6f);
		server.playSound(null, at.x, at.y, at.z, SoundEvents.BREEZE_DEFLECT, SoundSource.BLOCKS, 2f * power, 1f);
	}

	/**
	 * Spawns drifting sparks for an active field zone. With a {@code forward} direction they start in a band at the
	 * trailing end of the zone and drift along it; with {@code null} they start around the centre and drift outward.
	 * Their speed is capped so they fade before leaving the zone.
	 */
	public static void emitZoneSparks(AABB zone, @Nullable Direction forward, RandomSource random, ParticleSpray spray) {
		double volume = zone.getXsize() * zone.getYsize() * zone.getZsize();
		// One spark per 18 cubic blocks, rounded and kept between 1 and 8. A 3x3x3 zone (27) gives
		// round(1.5) = 2, and a 6x6x6 zone (216) gives 12, clamped to 8.
		int count = Math.clamp(Math.round(volume / 18), 1, 8);
		Vec3 middle = zone.getCenter();
		for (int i = 0; i < count; i++) {
			// Out-mode sparks start within the middle 60% of the zone on every axis.
			Vec3 pos = forward != null ? forwardSparkStart(zone, forward, random)
					: middle.add(
							(random.nextDouble() - 0.5) * zone.getXsize() * 0.6,
							(random.nextDouble() - 0.5) * zone.getYsize() * 0.6,
							(random.nextDouble() - 0.5) * zone.getZsize() * 0.6);
			Vec3 away = pos.subtract(middle);
			// A spark starting almost exactly at the centre has no usable outward direction, so it
			// drifts up instead of normalizing a near-zero vector.
			Vec3 dir = forward != null ? Vec3.atLowerCornerOf(forward.getNormal())
					: away.lengthSqr() < 1e-4 ? new Vec3(0, 1, 0) : away.normalize();
			// Start speed times SPARK_DRIFT (about 19.9) is the total drift, so dividing the
			// distance to the edge by it gives the fastest speed that still fades inside. A spark
			// 1 block from the edge gets 1 / 19.9 ≈ 0.05, under the 0.06 cap.
			double speed = Math.min(SPARK_SPEED, distanceToEdge(zone, pos, dir) / SPARK_DRIFT);
			// A count of 0 makes the offsets a motion vector scaled by speed, not a random spread.
			spray.spray(ParticleTypes.WAX_OFF, pos.x, pos.y, pos.z, 0, dir.x * 200, dir.y * 100, dir.z * 200, speed);
		}
	}

	/** Distance from {@code from} along {@code dir} to the box's boundary. */
	private static double distanceToEdge(AABB box, Vec3 from, Vec3 dir) {
		// Each axis the ray moves along gives the distance to the face it is heading toward, and
		// the nearest one wins. Example: box x 0..4, start x = 1, dir (1,0,0) gives 3. Axes with
		// almost no movement are skipped.
		double distance = Double.MAX_VALUE;
		for (Direction.Axis axis : Direction.Axis.values()) {
			double step = dir.get(axis);
			if (step > 1e-6)
				distance = Math.min(distance, (box.max(axis) - from.get(axis)) / step);
			else if (step < -1e-6)
				distance = Math.min(distance, (box.min(axis) - from.get(axis)) / step);
		}
		// A start point past the face on some axis gives a negative distance, which is clamped to
		// 0 so the speed becomes 0.
		return Math.max(0, distance);
	}

	/**
	 * Forward-mode spark start: within the first {@value #SPARK_START} of the box along the push axis, measured from
	 * the end the push points away from, and anywhere on the other axes.
	 */
	private static Vec3 forwardSparkStart(AABB zone, Direction forward, RandomSource random) {
		double[] p = new double[3];
		for (Direction.Axis axis : Direction.Axis.values()) {
			boolean along = axis == forward.getAxis();
			// On the push axis the random offset only covers the first SPARK_START of the length,
			// while the other axes span the full box.
			double r = random.nextDouble() * (along ? SPARK_START : 1.0) * (zone.max(axis) - zone.min(axis));
			// For a negative facing the band is measured down from the max face, so it still sits
			// at the trailing end. Example: y 0..10 facing UP starts sparks at y 0–6, and facing
			// DOWN starts them at y 10–4.
			p[axis.ordinal()] = along && forward.getAxisDirection() == Direction.AxisDirection.NEGATIVE
					? zone.max(axis) - r
					: zone.min(axis) + r;
		}
		return new Vec3(p[0], p[1], p[2]);
	}

	@Override
	protected Caught tickZone(ServerLevel server, FieldZone zone, double fraction) {
		AABB box = zone.box();
		// Reach is half the zone's largest extent, so an 8x4x6 box gives 4. Both the ship and the
		// entity falloff use it.
		double reach = Math.max(box.getXsize(), Math.max(box.getYsize(), box.getZsize())) / 2d;
		double floor = RiftborneConfig.REPULSOR_FIELD_FALLOFF_FLOOR.get();
		double shipPush = RiftborneConfig.REPULSOR_FIELD_SHIP_PUSH.get();
		Direction push = pushDirection();
		Vec3 source = zone.worldCenter();
		// In forward mode the zone turns the block's facing into a world-space vector. In out mode
		// this stays null, and each push points away from the centre.
		Vec3 forwardDir = push != null ? zone.worldDirection(push) : null;

		// Ships in zone: queue a push for each, unless ship pushing is disabled.
		List<ServerSubLevel> ships = shipPush > 0 ? zone.ships() : List.of();
		for (ServerSubLevel ship : ships)
			ShipHoldManager.requestPush(ship, worldPosition, source, forwardDir, reach, floor,
					shipPush, fraction, server.getGameTime());

		// Entities: only pushed when the organic lens is on.
		List<Entity> touching = zone.entities(AbstractFieldBlockEntity::isTouching);
		// Touching entities are collected even with the lens off, because contact tracking still
		// needs them. Only the push is gated on organic.
		int[] counts = repelEntitiesInZone(organic ? touching : List.of(), source, forwardDir, reach, floor,
				RiftborneConfig.REPULSOR_FIELD_ENTITY_PUSH.get(), fraction);

		trackContacts(server, touching, ships);

		// Shells: deflected off the zone when enabled in the config.
		if (RiftborneConfig.REPULSOR_FIELD_DEFLECT_PROJECTILES.get())
			deflectProjectiles(server, zone, RiftborneConfig.REPULSOR_FIELD_SHELL_BOUNCE.get());

		// Sparks fire only on game ticks divisible by ZONE_SPARK_INTERVAL, which is every fifth
		// tick.
		if (server.getGameTime() % ZONE_SPARK_INTERVAL == 0)
			emitZoneSparks(box, push, server.random, server::sendParticles);

		// Reports the ship count, the pushed non-player and player counts, and whether any ship
		// was in the zone.
		return new Caught(ships.size(), counts[0], counts[1], !ships.isEmpty());
	}

	/**
	 * Pushes each repelled entity away from {@code source}, or along {@code forward} if given, from full strength at the
	 * source down to {@code floor} at {@code reach}. Returns the counts of pushed non-players and players.
	 */
	private int[] repelEntitiesInZone(List<Entity> inside, Vec3 source, @Nullable Vec3 forward,
			double reach, double floor, double push, double fraction) {
		// Span has a small floor so a zero reach cannot divide by zero.
		double span = Math.max(1.0E-3, reach);
		int entities = 0;
		int players = 0;
		for (Entity e : inside) {
			if (!isRepelled(e))
				continue;
			Vec3 d = e.position().subtract(source);
			double dist = d.length();
			// t is 1 at the source and 0 at reach or beyond. Example: reach 4, dist 1 gives t =
			// 0.75, and with floor 0.2 the factor is 0.2 + 0.8 × 0.75 = 0.8. Entities past reach
			// still get the floor strength.
			double t = Math.clamp((reach - dist) / span, 0.0, 1.0);
			double dv = push * fraction * (floor + (1.0 - floor) * t);
			// A zero push setting or fraction gives a dv of 0, and such entities are left
			// untouched and uncounted.
			if (dv <= 0)
				continue;
			Vec3 dir = forward != null ? forward
					: dist < 1.0E-3 ? new Vec3(0, 1, 0) : d.scale(1.0 / dist);
			// A mob's navigation is stopped so its path following does not steer straight back
			// against the added velocity.
			if (e instanceof Mob mob)
				mob.getNavigation().stop();
			e.setDeltaMovement(e.getDeltaMovement().add(dir.scale(dv)));
			// Fall distance is cleared on each push, so any fall built up before the push does not
			// carry into the landing.
			e.fallDistance = 0;
			// hurtMarked makes the server send the new velocity to clients tracking the entity.
			e.hurtMarked = true;
			if (e instanceof ServerPlayer sp) {
				// A player's own client controls their movement, so the new motion is sent to that
				// player directly.
				sp.connection.send(new ClientboundSetEntityMotionPacket(sp));
				players++;
			} else
				entities++;
		}
		return new int[] { entities, players };
	}

	/** Reflects shells moving into the zone off the crossed face, damped by {@code bounce}. */
	private void deflectProjectiles(ServerLevel server, FieldZone zone, double bounce) {
		for (ShipPhysics.ZoneCrossing crossing : zone.cannonShells()) {
			Entity e = crossing.projectile();
			Vec3 v = e.getDeltaMovement();
			Vec3 normal = crossing.normal();
			// The normal points out of the zone, so a negative dot product means the shell is
			// moving inward.
			double inward = v.dot(normal);
			if (inward >= 0)
				continue; // already moving clear of the skin
			// Impact feedback fires only for shells that are actually reflected.
			onShellImpact(server, crossing);

			// Mirrors the velocity across the face, then damps it. Example: v = (0,-1,0), n =
			// (0,1,0) gives inward = -1, the mirror is (0,1,0), and with bounce 0.5 the result is
			// (0,0.5,0).
			e.setDeltaMovement(v.subtract(normal.scale(2 * inward)).scale(bounce));
			e.fallDistance = 0;
			e.hurtMarked = true;
		}
	}

	/** Living entities and items are pushed; creative and spectator players are exempt. */
	private static boolean isRepelled(Entity e) {
		// Any other entity that is not living and not an item is never pushed.
		if (e instanceof Player p)
			return !p.isCreative() && !p.isSpectator();
		return e instanceof LivingEntity || e instanceof ItemEntity;
	}

	/** The block's facing in {@link #forward} mode; {@code null} in out mode. */
	@Nullable
	public Direction pushDirection() {
		// The facing is read from the current block state on every call, so a rotated block takes
		// effect at once.
		return forward ? getBlockState().getValue(AbstractFieldBlock.FACING) : null;
	}

	/** Flips the direction mode and returns the new state. */
	public boolean toggleDirection() {
		forward = !forward;
		// The new mode is marked for saving, and on the server notifyUpdate syncs it to clients so
		// their sparks and echo switch too.
		setChanged();
		if (level != null && !level.isClientSide)
			notifyUpdate();
		return forward;
	}

	@Override
	public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
		String key = "goggle.create_riftborne.repulsor_field";
		addHeaderAndStatus(tooltip, key);
		// Pushing counts and strength are shown only while active. The fluid, direction and
		// lens lines are always shown.
		if (status == STATUS_ACTIVE) {
			tooltip.add(indent(caughtLine(key + ".pushing", "ship", "ships")));
			tooltip.add(indent(percentLine(key + ".strength")));
		}
		tooltip.add(indent(Component.translatable(key + ".fluid", fuelAmount(), fuelCapacity())
				.withStyle(ChatFormatting.GRAY)));
		if (status == STATUS_ACTIVE) {
			tooltip.add(indent(Component.translatable(key + ".consumption", fuelDrain())
					.withStyle(ChatFormatting.GRAY)));
		}
		tooltip.add(indent(stateLine(key + ".direction", forward ? "forward" : "out",
				forward ? ChatFormatting.AQUA : ChatFormatting.GOLD)));
		addLensLines(tooltip, key + ".organic");
		return addKineticStats(tooltip, isPlayerSneaking);
	}

	@Override
	protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.write(tag, registries, clientPacket);
		tag.putInt("Ships", shipCount);
		tag.putBoolean("Organic", organic);
		// The forward flag is saved under the "UpwardOnly" key, and read must use the same tag
		// names.
		tag.putBoolean("UpwardOnly", forward);
	}

	@Override
	protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.read(tag, registries, clientPacket);
		shipCount = tag.getInt("Ships");
		organic = tag.getBoolean("Organic");
		// If a tag has no such key, it reads as false, which is out mode.
		forward = tag.getBoolean("UpwardOnly");
	}
}
