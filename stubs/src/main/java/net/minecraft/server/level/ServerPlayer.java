/* Stand-in for Minecraft's ServerPlayer: a player on the server with a permission level; system messages go to the sink the host sets (the console of the start); while its client moves it, it takes the client's moves. */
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
    public final net.minecraft.server.network.ServerGamePacketListenerImpl connection = new net.minecraft.server.network.ServerGamePacketListenerImpl(this);
    private final net.minecraft.server.PlayerAdvancements advancements = new net.minecraft.server.PlayerAdvancements(this);
    private int containerCounter;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, int permissionLevel) {
        super(level, name);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public net.minecraft.server.PlayerAdvancements getAdvancements() {
        return advancements;
    }

    public java.util.OptionalInt openMenu(@org.jetbrains.annotations.Nullable net.minecraft.world.MenuProvider provider) {
        return openMenu(provider, buf -> {});
    }

    /** Opens the provider's menu as the player's container menu; the extra data is written as it would be sent to the client. */
    public java.util.OptionalInt openMenu(@org.jetbrains.annotations.Nullable net.minecraft.world.MenuProvider provider, Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return java.util.OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        net.minecraft.world.inventory.AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return java.util.OptionalInt.empty();
        net.minecraft.network.RegistryFriendlyByteBuf data = new net.minecraft.network.RegistryFriendlyByteBuf(registryAccess());
        extraData.accept(data);
        containerMenu = menu;
        openClientScreen(menu, provider.getDisplayName(), data);
        return java.util.OptionalInt.of(containerCounter);
    }

    /**
     * The integrated client opens the menu's screen, as the open-screen packet makes it do: its own menu, built by the
     * type from the extra data, and the screen registered for the type. A menu the client can't build opens no screen.
     */
    private void openClientScreen(net.minecraft.world.inventory.AbstractContainerMenu menu, net.minecraft.network.chat.Component title,
                                  net.minecraft.network.RegistryFriendlyByteBuf data) {
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        if (client.player == null) return;
        try {
            openClientScreen(menu.getType(), client, title, data);
        } catch (RuntimeException e) {
            org.slf4j.LoggerFactory.getLogger(ServerPlayer.class).warn("The client could not open the menu {}: {}", title.getString(), e.toString());
        }
    }

    private <M extends net.minecraft.world.inventory.AbstractContainerMenu> void openClientScreen(net.minecraft.world.inventory.MenuType<M> type,
            net.minecraft.client.Minecraft client, net.minecraft.network.chat.Component title, net.minecraft.network.RegistryFriendlyByteBuf data) {
        M clientMenu = type.create(containerCounter, client.player.getInventory(), data);
        client.player.containerMenu = clientMenu;
        net.minecraft.client.gui.screens.MenuScreens.create(type, client, clientMenu, client.player.getInventory(), title);
    }

    /** Closes the menu and tells the integrated client, as the container-close packet does: its menu is dropped and its screen closed. */
    public void closeContainer() {
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        if (client.player != null) {
            client.player.containerMenu = client.player.inventoryMenu;
            client.setScreen(null);
        }
        doCloseContainer();
    }

    /** Closes the menu on the server alone, as when the client closed its screen and said so. */
    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    @Override
    protected void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("playerGameType", gameMode.getGameModeForPlayer().getId());
    }

    /** Puts the player in the game mode; false when it is in it already. */
    public boolean setGameMode(net.minecraft.world.level.GameType type) {
        return gameMode.changeGameModeForPlayer(type);
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == net.minecraft.world.level.GameType.SPECTATOR;
    }

    public void setMessageSink(Consumer<Component> sink) {
        messageSink = sink;
    }

    @Override
    public void sendSystemMessage(Component message) {
        messageSink.accept(message);
    }

    /** Moving into another level tells the listeners of PlayerChangedDimensionEvent. */
    @Override
    protected void changedLevel(net.minecraft.world.level.Level from) {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), level().dimension()));
    }

    /** Whether the integrated client moves this player (the client copy sets it after each tick); the server then doesn't. */
    public boolean movedByClient;

    /** A player that its client moves doesn't travel on the server; on a vehicle the server still seats it. */
    @Override
    public void aiStep() {
        if (!movedByClient || isPassenger()) super.aiStep();
    }

    /** Takes the client's move as the game's move packets do: position, motion and ground; then the server's own fall check (fallOn, fall damage) and the blocks inside. */
    public void takeClientMove(net.minecraft.world.entity.player.Player client) {
        double dy = client.getY() - getY();
        setPos(client.position());
        setDeltaMovement(client.getDeltaMovement());
        setOnGround(client.onGround());
        net.minecraft.core.BlockPos on = getOnPos();
        checkFallDamage(dy, onGround(), level().getBlockState(on), on);
        if (!isRemoved()) checkInsideBlocks();
    }

    @Override
    public void tick() {
        super.tick();
        // A menu no longer valid (its block or entity gone or out of reach) closes, as on every server tick.
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), serverLevel(), permissionLevel, getScoreboardName(), server, this);
    }
}
