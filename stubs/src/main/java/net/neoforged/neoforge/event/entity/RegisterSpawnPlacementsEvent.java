/* Stand-in for NeoForge's RegisterSpawnPlacementsEvent: mods give where and when their entity types may spawn; kept by type, in order, with how each combines with the earlier ones. */
package net.neoforged.neoforge.event.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    public enum Operation {
        OR, AND, REPLACE
    }

    public record Placement(SpawnPlacementType type, Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<?> predicate, Operation operation) {
    }

    private final Map<EntityType<?>, List<Placement>> placements;

    /** The map the placements are put into. */
    public RegisterSpawnPlacementsEvent(Map<EntityType<?>, List<Placement>> placements) {
        this.placements = placements;
    }

    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacementType placementType, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        List<Placement> list = placements.computeIfAbsent(entityType, k -> new ArrayList<>());
        if (operation == Operation.REPLACE) list.clear();
        list.add(new Placement(placementType, heightmap, predicate, operation));
    }
}
