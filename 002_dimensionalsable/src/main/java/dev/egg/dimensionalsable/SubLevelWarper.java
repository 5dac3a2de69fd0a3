/*
 * Moves a sub-level and everything connected to it into another level. getSubLevelGroup collects
 * the group by overlapping bounds and block entity connections. warpConnectedSubLevels then
 * rebuilds each member in the destination with its pose and velocities rotated about the target's
 * old position and shifted to the new one. After that it moves nearby entities, restores riding
 * links and removes the originals from the source container. All members share one rotation R and
 * one block entity transform tag, so the group keeps its layout.
 */
package dev.egg.dimensionalsable;

import dev.egg.dimensionalsable.utils.BlockEntityTransformer;
import dev.egg.dimensionalsable.utils.ServerSubLevelOccupancy;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.entity.EntitySubLevelUtil;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelData;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelSerializer;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.ryanhcode.sable.util.SableNBTUtils;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class SubLevelWarper {
	
	/**
	 * Warps with no rotation: an identity quaternion and the group found from the target.
	 */
	public static int warpConnectedSubLevels(
			ServerSubLevel targetSubLevel,
			ServerLevel level,
			Vector3d position) {
		return warpConnectedSubLevels(targetSubLevel, getSubLevelGroup(targetSubLevel), level, position, new Quaterniond());
	}

	public static int warpConnectedSubLevels(
			ServerSubLevel targetSubLevel,
			ServerLevel level,
			Vector3d position,
			Quaterniond orientationTransform) {
		return warpConnectedSubLevels(targetSubLevel, getSubLevelGroup(targetSubLevel), level, position, orientationTransform);
	}
	
	public static int warpConnectedSubLevels(
			ServerSubLevel targetSubLevel,
			List<ServerSubLevel> dependents,
			ServerLevel level,
			Vector3d position,
			Quaterniond orientationTransform) {
		// A warp into the same level is refused and reports zero moved, as does a source level
		// with no sub-level container.
		if (targetSubLevel.getLevel() == level) return 0;
		
		ServerLevel sourceLevel = targetSubLevel.getLevel();
		ServerSubLevelContainer sourceContainer = SubLevelContainer.getContainer(sourceLevel);
		if (sourceContainer == null) {
			return 0;
		}
		
		SubLevelPhysicsSystem systemSource = SubLevelPhysicsSystem.get(sourceLevel);
		
        // Copied before normalizing so the caller's quaternion is left unchanged; R is reused for
        // every pose, velocity, entity and the block entity transform.
        Quaterniond R = new Quaterniond(orientationTransform).normalize();
		// The pivot for the whole group, held as a copy so it stays fixed while the loop runs.
		Vector3d targetOldPos = new Vector3d(targetSubLevel.logicalPose().position());
		
		Tag blockEntityTransformTag =
				BlockEntityTransformer.createTransformTag(sourceLevel, targetOldPos, position, R);
        
		for (ServerSubLevel subLevel : dependents) {
			RigidBodyHandle physicsHandle = systemSource.getPhysicsHandle(subLevel);

	        // Each position maps to R·(p − targetOldPos) + position; with R a +90° turn about Y, a
	        // member 3 blocks +X of the target lands 3 blocks −Z of position, and the target lands
	        // exactly on position.
	        Vector3d newPos = subLevel.logicalPose().position().sub(targetOldPos, new Vector3d());
	        R.transform(newPos);
	        newPos.add(position);
	        // R multiplies on the left, so it turns the sub-level in world space on top of its own
	        // orientation; rotation point and scale are kept.
	        Quaterniond newOrientation = R.mul(subLevel.logicalPose().orientation(), new Quaterniond());
			
			Pose3d pose = new Pose3d(
					newPos, 
					newOrientation, 
					subLevel.logicalPose().rotationPoint(), 
					subLevel.logicalPose().scale());
			
	        // Velocities are directions, so they are rotated only, never shifted.
	        Vector3d newVel = R.transform(physicsHandle.getLinearVelocity(new Vector3d()));
	        Vector3d newAngVel = R.transform(physicsHandle.getAngularVelocity(new Vector3d()));


			// The sub-level is serialized, its pose and velocities are overwritten in the tag, and
			// it is rebuilt from the edited tag, so the destination copy starts in the new state.
			SubLevelData data = SubLevelSerializer.toData(subLevel, List.of());

			CompoundTag fullTag = data.fullTag();
			
			fullTag.put("pose", SableNBTUtils.writePose3d(pose));
			
			fullTag.put("linear_velocity", SableNBTUtils.writeVector3d(newVel));
			fullTag.put("angular_velocity", SableNBTUtils.writeVector3d(newAngVel));

			CompoundTag plotTag = fullTag.getCompound("plot");
			BlockEntityTransformer.addTransformTag(plotTag, blockEntityTransformTag);
			// Put back because getCompound returns a new empty compound when the key is absent,
			// and that edit would otherwise be lost.
			fullTag.put("plot", plotTag);
			
			SubLevelData rebuiltData = SubLevelSerializer.fromData(fullTag);
			
			// The source sub-level still exists here; it is removed only in the second loop, after
			// its entities have moved.
			SubLevelSerializer.fullyLoad(level, rebuiltData);
		}
		
		// UUIDs already taken, so an entity inside the boxes of two members moves only once.
		Set<UUID> handled = new HashSet<>();
		
		for (ServerSubLevel subLevel : dependents) {
			// Entities come from a box one block larger than the sub-level's bounds; passengers
			// are dropped because teleportAllEntities reaches them through their vehicles.
			Set<Entity> entities = new HashSet<>(
					sourceLevel.getEntities(
							(Entity) null,
							subLevel.boundingBox().toMojang().inflate(1)));
			
			entities.removeIf(
					e -> e.isPassenger() || !handled.add(e.getUUID())
					);
			
			teleportAllEntities(entities, sourceLevel, level, R, targetOldPos, position);
			
			((ServerSubLevelOccupancy)subLevel).dimensionalsable$markDimensionalRemove();
			sourceContainer.removeSubLevel(subLevel, SubLevelRemovalReason.REMOVED);
		}
		// Counts every member of the group, the target included.
		return dependents.size();
	}
	
	/**
	 * Searches along two kinds of link: sub-levels whose bounds intersect the current one, and
	 * sub-levels that a block entity actor on its plot depends on. The result starts with the
	 * given sub-level and lists each member once.
	 */
	public static List<ServerSubLevel> getSubLevelGroup(ServerSubLevel subLevel) {
		
		List<ServerSubLevel> visited = new ArrayList<>();
		ObjectOpenHashSet<ServerSubLevel> frontier = new ObjectOpenHashSet<>();
		frontier.add(subLevel);
		
		while (!frontier.isEmpty()) {
			ServerSubLevel current = frontier.iterator().next();
			frontier.remove(current);
			visited.add(current);
			
			Iterable<SubLevel> intersecting = 
					Sable.HELPER.getAllIntersecting(
							current.getLevel(),
							new BoundingBox3d(current.boundingBox()));
			
			for (SubLevel neighbor : intersecting) {
				ServerSubLevel serverNeighbor = (ServerSubLevel)neighbor;
				// The frontier is a set and visited members are never queued again, so no
				// sub-level is taken twice.
				if (!visited.contains(serverNeighbor)) {
					frontier.add(serverNeighbor);
				}
			}
			
			for (BlockEntitySubLevelActor actor : current.getPlot().getBlockEntityActors()) {
				Iterable<SubLevel> dependencies = actor.sable$getConnectionDependencies();
				
				// A null result counts as no dependencies.
				if (dependencies == null) continue;
				
				for (SubLevel dependency : dependencies) {
					if (!visited.contains((ServerSubLevel)dependency)) {
						frontier.add((ServerSubLevel)dependency);
					}
				}
			}
			
		}
		
		return visited;
	}
	
	/**
	 * Grows the set with passengers at every depth, records each vehicle's passenger UUIDs,
	 * teleports every entity on its own, then remounts each passenger on its vehicle in the
	 * destination.
	 */
	private static void teleportAllEntities(
			Set<Entity> entities,
			ServerLevel sourceLevel,
			ServerLevel destinationLevel,
			Quaterniond rotation,
			Vector3d targetOldPos,
			Vector3d targetNewPos) {
		Map<UUID, List<UUID>> vehicles = new HashMap<>();
		ObjectOpenHashSet<Entity> frontier = new ObjectOpenHashSet<>();
		frontier.addAll(entities);
		while (!frontier.isEmpty()) {
			Entity vehicle = frontier.iterator().next();
			frontier.remove(vehicle);
			
			if (vehicle.getPassengers().isEmpty()) continue;
			
			List<Entity> passengers = vehicle.getPassengers();
			
			List<UUID> passengerIDs = new ArrayList<>();
			for (Entity passenger : passengers) {
				passengerIDs.add(passenger.getUUID());
				// Added to entities so passengers are teleported too, and queued so that their own
				// riders are found.
				entities.add(passenger);
				frontier.add(passenger);
			}
			
			vehicles.put(vehicle.getUUID(), passengerIDs);
		}
		
		for (Entity entity : entities) {
			teleportEntity(entity, sourceLevel, destinationLevel, rotation, targetOldPos, targetNewPos);
		}
		
		vehicles.forEach((entityID, passengerIDs) -> {
			// Looked up by UUID in the destination; a vehicle or passenger that did not arrive is
			// skipped.
			Entity vehicle = destinationLevel.getEntity(entityID);
			if (vehicle == null) return;
			passengerIDs.forEach((passengerID) -> {
				Entity passenger = destinationLevel.getEntity(passengerID);
				if (passenger == null) return;
				
				// force set to true starts the ride even where the usual checks would refuse it.
				passenger.startRiding(vehicle, true);
			});
			
		});
	}
	
	private static void teleportEntity(
			Entity entity,
			ServerLevel sourceLevel,
			ServerLevel destinationLevel,
			Quaterniond rotation,
			Vector3d targetOldPos,
			Vector3d targetNewPos) {
        Vec3 newPos;
        // Kicked entities and passengers are first projected out of sub-level space and then put
        // through the same R·(p − targetOldPos) + targetNewPos map; all others keep their
        // trackingPosition unchanged.
        if (EntitySubLevelUtil.shouldKick(entity) || entity.isPassenger()) {
	        Vec3 pos = Sable.HELPER.projectOutOfSubLevel(sourceLevel, entity.position());
	
	        Vector3d p = new Vector3d(pos.x, pos.y, pos.z);
	        p = p.sub(targetOldPos);
	        rotation.transform(p);
	        p = p.add(targetNewPos);
	        newPos = new Vec3(p.x, p.y, p.z);
		} else {
			newPos = entity.trackingPosition();
		}
        
        // The empty set makes every coordinate absolute; yaw and pitch are kept as they were.
        entity.teleportTo(destinationLevel, newPos.x, newPos.y, newPos.z, Set.of(), entity.getYRot(), entity.getXRot());
	}
}
