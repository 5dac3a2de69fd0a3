/* Stand-in for Minecraft's CommandSourceStack: who runs a command, where and facing where, with what permission, and where its feedback goes; execute makes changed copies. */
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class CommandSourceStack {
    private static final SimpleCommandExceptionType NOT_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    private static final SimpleCommandExceptionType NOT_ENTITY = new SimpleCommandExceptionType(new LiteralMessage("An entity is required to run this command here"));
    private final CommandSource source;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;
    private final Vec2 rotation;

    public CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permissionLevel, String textName, MinecraftServer server, @Nullable Entity entity) {
        this(source, position, entity == null ? Vec2.ZERO : new Vec2(entity.getXRot(), entity.getYRot()), level, permissionLevel, textName, server, entity);
    }

    public CommandSourceStack(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level, int permissionLevel, String textName, MinecraftServer server, @Nullable Entity entity) {
        this.source = source;
        this.position = position;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
    }

    /** The same source acting as another entity (execute as), keeping position, rotation and level. */
    public CommandSourceStack withEntity(Entity entity) {
        return entity == this.entity ? this : new CommandSourceStack(source, position, rotation, level, permissionLevel, entity.getName().getString(), server, entity);
    }

    public CommandSourceStack withPosition(Vec3 position) {
        return new CommandSourceStack(source, position, rotation, level, permissionLevel, textName, server, entity);
    }

    public CommandSourceStack withRotation(Vec2 rotation) {
        return new CommandSourceStack(source, position, rotation, level, permissionLevel, textName, server, entity);
    }

    public CommandSourceStack withLevel(ServerLevel level) {
        return level == this.level ? this : new CommandSourceStack(source, position, rotation, level, permissionLevel, textName, server, entity);
    }

    public Vec2 getRotation() { return rotation; }

    public Component getDisplayName() {
        return entity != null ? entity.getDisplayName() : Component.literal(textName);
    }

    public boolean isPlayer() {
        return entity instanceof ServerPlayer;
    }

    public Entity getEntityOrException() throws CommandSyntaxException {
        if (entity != null) return entity;
        throw NOT_ENTITY.create();
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    public Vec3 getPosition() { return position; }
    public String getTextName() { return textName; }
    @Nullable public Entity getEntity() { return entity; }

    @Nullable
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw NOT_PLAYER.create();
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /**
     * The message is always sent and broadcastToAdmins is ignored; Minecraft skips it for a silent
     * source or one that rejects success output, and may echo it to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        source.sendSystemMessage(message.get());
    }

    /**
     * Sends the message as given; Minecraft colours it red and drops it for a silent source or one
     * that rejects failure output.
     */
    public void sendFailure(Component message) {
        source.sendSystemMessage(message);
    }
}
