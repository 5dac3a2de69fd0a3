/* Stand-in for Minecraft's ServerPlayer: a player on the server with a permission level; system messages go to the sink the host sets (the console of the start). */
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    private int permissionLevel;
    private Consumer<Component> messageSink = m -> {};

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, int permissionLevel) {
        super(level, name);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void setMessageSink(Consumer<Component> sink) {
        messageSink = sink;
    }

    @Override
    public void sendSystemMessage(Component message) {
        messageSink.accept(message);
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), serverLevel(), permissionLevel, getScoreboardName(), server, this);
    }
}
