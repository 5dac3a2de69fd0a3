/*
 * Stand-in for Minecraft's EntitySelector: a parsed target (a player name, a UUID, or @s @p @a @e @r @n with their
 * options), resolved against a command source to the entities or players it selects.
 */
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Unlike Minecraft's class, the stub holds no dx/dy/dz box and no entity type filter, so a search
 * takes every entity of the chosen levels and narrows it only by predicate and distance.
 */
public class EntitySelector {
    /**
     * These are fixed English messages, where Minecraft keeps these errors as translatable
     * components.
     */
    static final SimpleCommandExceptionType NOT_ALLOWED = new SimpleCommandExceptionType(new LiteralMessage("Selector not allowed"));
    static final SimpleCommandExceptionType TOO_MANY_ENTITIES = new SimpleCommandExceptionType(new LiteralMessage("Only one entity is allowed, but the provided selector allows more than one"));
    static final SimpleCommandExceptionType TOO_MANY_PLAYERS = new SimpleCommandExceptionType(new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));
    static final SimpleCommandExceptionType NO_ENTITIES = new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));
    static final SimpleCommandExceptionType NO_PLAYERS = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    /** How the found entities are ordered before the limit applies. */
    public enum Order { ARBITRARY, NEAREST, FURTHEST, RANDOM }

    final int maxResults;
    final boolean includesEntities;
    final boolean worldLimited;
    final Predicate<Entity> predicate;
    @Nullable final double[] distance;
    final UnaryOperator<Vec3> position;
    final Order order;
    final boolean currentEntity;
    @Nullable final String playerName;
    @Nullable final UUID entityUUID;
    final boolean usesSelector;

    EntitySelector(int maxResults, boolean includesEntities, boolean worldLimited, Predicate<Entity> predicate, @Nullable double[] distance,
                   UnaryOperator<Vec3> position, Order order, boolean currentEntity, @Nullable String playerName, @Nullable UUID entityUUID, boolean usesSelector) {
        this.maxResults = maxResults;
        this.includesEntities = includesEntities;
        this.worldLimited = worldLimited;
        this.predicate = predicate;
        this.distance = distance;
        this.position = position;
        this.order = order;
        this.currentEntity = currentEntity;
        this.playerName = playerName;
        this.entityUUID = entityUUID;
        this.usesSelector = usesSelector;
    }

    public int getMaxResults() { return maxResults; }
    public boolean includesEntities() { return includesEntities; }
    public boolean isSelfSelector() { return currentEntity; }
    public boolean isWorldLimited() { return worldLimited; }

    private void checkPermissions(CommandSourceStack source) throws CommandSyntaxException {
        if (usesSelector && !source.hasPermission(Commands.LEVEL_GAMEMASTERS)) throw NOT_ALLOWED.create();
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> found = findEntities(source);
        if (found.isEmpty()) throw NO_ENTITIES.create();
        if (found.size() > 1) throw TOO_MANY_ENTITIES.create();
        return found.getFirst();
    }

    public List<? extends Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        checkPermissions(source);
        if (!includesEntities) return findPlayers(source);
        if (playerName != null) return findPlayers(source);
        List<ServerLevel> levels = new ArrayList<>();
        if (worldLimited) levels.add(source.getLevel());
        else source.getServer().getAllLevels().forEach(levels::add);
        if (entityUUID != null) {
            for (ServerLevel level : levels) {
                // Unlike Minecraft's class, the stub returns the entity found by UUID without
                // checking its type against the source's enabled features.
                Entity entity = level.getEntity(entityUUID);
                if (entity != null) return List.of(entity);
            }
            return List.of();
        }
        Vec3 origin = position.apply(source.getPosition());
        Predicate<Entity> test = matches(origin);
        if (currentEntity) return source.getEntity() != null && test.test(source.getEntity()) ? List.of(source.getEntity()) : List.of();
        List<Entity> found = new ArrayList<>();
        for (ServerLevel level : levels) found.addAll(level.getEntities(EntityTypeTest.forClass(Entity.class), test::test));
        return sortAndLimit(origin, found);
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found = findPlayers(source);
        if (found.size() != 1) throw NO_PLAYERS.create();
        return found.getFirst();
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        checkPermissions(source);
        List<ServerPlayer> all = source.getServer().getPlayerList().getPlayers();
        if (playerName != null) return all.stream().filter(p -> p.getGameProfile().getName().equalsIgnoreCase(playerName)).limit(1).toList();
        if (entityUUID != null) return all.stream().filter(p -> p.getUUID().equals(entityUUID)).toList();
        Vec3 origin = position.apply(source.getPosition());
        Predicate<Entity> test = matches(origin);
        if (currentEntity) return source.getEntity() instanceof ServerPlayer p && test.test(p) ? List.of(p) : List.of();
        List<ServerPlayer> found = new ArrayList<>();
        for (ServerPlayer p : all) if ((!worldLimited || p.level() == source.getLevel()) && test.test(p)) found.add(p);
        return sortAndLimit(origin, found);
    }

    private Predicate<Entity> matches(Vec3 origin) {
        if (distance == null) return predicate;
        return predicate.and(e -> {
            double d = e.position().distanceToSqr(origin);
            return (distance[0] <= 0 || d >= distance[0] * distance[0]) && d <= distance[1] * distance[1];
        });
    }

    private <T extends Entity> List<T> sortAndLimit(Vec3 origin, List<T> found) {
        switch (order) {
            case NEAREST -> found.sort(Comparator.comparingDouble(e -> e.position().distanceToSqr(origin)));
            case FURTHEST -> found.sort(Comparator.comparingDouble(e -> -e.position().distanceToSqr(origin)));
            case RANDOM -> Collections.shuffle(found);
            case ARBITRARY -> { }
        }
        return found.subList(0, Math.min(maxResults, found.size()));
    }
}
