/*
 * Registers two entity types, gives each its attribute set, and sets a spawn placement rule for
 * the corrupted enderman. register must be called with the mod event bus. It adds the entity type
 * register and hooks two listeners that fill in attributes and placements when NeoForge fires
 * those events. The listeners call get() on the holders, which works because those events fire
 * after entity types are registered.
 */
package com.syneza.create_riftborne.index;

import com.syneza.create_riftborne.content.corrupted_enderman.CorruptedEnderman;
import com.syneza.create_riftborne.content.skitter.Skitter;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RiftborneEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "create_riftborne");

    /**
     * Classed as a monster with a 0.6 by 2.9 block hitbox and a client tracking range of 8 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CorruptedEnderman>> CORRUPTED_ENDERMAN = ENTITY_TYPES.register("corrupted_enderman", () -> EntityType.Builder
            .of(CorruptedEnderman::new, MobCategory.MONSTER)
            .sized(0.6F, 2.9F)
            .clientTrackingRange(8)
            .build("corrupted_enderman"));

    /**
     * Classed as a creature rather than a monster, with a 1.1 by 1.5 block hitbox and a tracking
     * range of 10 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Skitter>> SKITTER = ENTITY_TYPES.register("skitter", () -> EntityType.Builder
            .of(Skitter::new, MobCategory.CREATURE)
            .sized(1.1F, 1.5F)
            .clientTrackingRange(10)
            .build("skitter"));

    private RiftborneEntities() {
    }

    public static void register(IEventBus modEventBus) {
        ENTITY_TYPES.register(modEventBus);
        // The listeners are added on the mod bus because both events are mod-bus lifecycle events.
        modEventBus.addListener(RiftborneEntities::onEntityAttributeCreation);
        modEventBus.addListener(RiftborneEntities::onRegisterSpawnPlacements);
    }

    private static void onEntityAttributeCreation(EntityAttributeCreationEvent event) {
        // The corrupted enderman reuses the vanilla enderman attribute set, so its health, speed
        // and damage match a normal enderman. The skitter uses its own class's attributes.
        event.put(CORRUPTED_ENDERMAN.get(), EnderMan.createAttributes().build());
        event.put(SKITTER.get(), Skitter.createAttributes().build());
    }

    /**
     * Only the corrupted enderman gets a placement rule here. It spawns on ground checked against
     * the motion-blocking heightmap, which ignores leaves.
     */
    private static void onRegisterSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // ground placement with the standard monster spawn rules, replacing any existing placement
        event.register(CORRUPTED_ENDERMAN.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkMonsterSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }
}
