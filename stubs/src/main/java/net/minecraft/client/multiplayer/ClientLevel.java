/*
 * Stand-in for Minecraft's ClientLevel: the client side's copy of the player's dimension, a Level with
 * isClientSide set. After each server tick of the integrated game (follow), the copy takes what the server
 * would have sent: when the player's dimension changes, the old copy unloads (LevelEvent.Unload) and a new copy gets the whole dimension (the ground of
 * the server's loaded chunks, the blocks set over it, each block entity's update tag through
 * handleUpdateTag) and, as the game does, a new LocalPlayer in the old one's place (ClientPlayerNetworkEvent.Clone with both);
 * then Sable's sub-levels (made, posed and ticked on the client's container), the blocks changed since (with their block entity's update packet through
 * onDataPacket, or the fresh block entity's update tag), and the server's entities, each made once by its
 * type on the client and then given the server's position, rotation, motion, synced data and vehicle. The player's
 * own copy is the LocalPlayer. Then the copy ticks (client block-entity tickers, entity client ticks); the LocalPlayer, while
 * riding nothing, moves itself there and the server player takes its move; the server player takes its sprinting, its
 * ridden impulses and its riding jumps, and a vehicle it controls takes the move its client copy made.
 */
package net.minecraft.client.multiplayer;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;

import org.jetbrains.annotations.Nullable;

public class ClientLevel extends Level {
    @Nullable private ServerLevel source;
    private final Set<BlockPos> changed = new LinkedHashSet<>();
    private final Map<UUID, Entity> copies = new HashMap<>();

    public ClientLevel(ResourceKey<Level> dimension, DimensionType dimensionType) {
        super(dimension, dimensionType, true);
    }

    private RecipeManager recipes = new RecipeManager();

    /** Hands the particle to the client's particle engine. */
    @Override
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft.getInstance().particleEngine.createParticle(particle, this, x, y, z, dx, dy, dz);
    }

    /** The recipes the server sent when the player joined. */
    @Override
    public RecipeManager getRecipeManager() {
        return recipes;
    }

    /** The host hands the client the server's recipes, as the join's recipe update does. */
    public void setRecipeManager(RecipeManager recipes) {
        this.recipes = recipes;
    }

    /** The ground of the chunks the server has loaded (as sent with each chunk). */
    @Override
    protected BlockState generatedState(BlockPos pos) {
        if (source == null || !source.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) return super.generatedState(pos);
        return source.getChunkSource().ground(pos);
    }

    /** A block of the server level changed (or asked for its block entity to be sent): the copy takes it after the tick. */
    public static void blockChanged(ServerLevel level, BlockPos pos) {
        ClientLevel copy = Minecraft.getInstance().level;
        if (copy != null && copy.source == level) copy.changed.add(pos.immutable());
    }

    /** After a server tick: follows the player's dimension, takes the changes and ticks the copy. */
    public static void follow(MinecraftServer server) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        ServerPlayer player = null;
        for (ServerPlayer p : server.getPlayers()) if (p.getUUID().equals(mc.player.getUUID())) player = p;
        if (player == null || !(player.level() instanceof ServerLevel level)) return;
        try {
            if (mc.level.source != level) {
                ClientLevel copy = mc.level.source == null && mc.level.dimension() == level.dimension() ? mc.level
                        : new ClientLevel(level.dimension(), level.dimensionType());
                mc.level.removeEntity(mc.player);
                if (copy != mc.level) net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.LevelEvent.Unload(mc.level));
                copy.source = level;
                if (copy != mc.level) {
                    copy.gameTime = level.getGameTime(); // the time the server sends with the new level
                    copy.setDayTime(level.getDayTime());
                }
                copy.setRecipeManager(mc.level.getRecipeManager());
                LocalPlayer old = mc.player;
                if (copy != mc.level) mc.player = old.recreate(copy);
                else mc.player.setLevel(copy);
                if (mc.cameraEntity == old) mc.cameraEntity = mc.player;
                mc.level = copy;
                copy.addFreshEntity(mc.player);
                if (mc.player != old) net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone(old, mc.player));
                level.forEachSetBlock((pos, state) -> copy.changed.add(pos));
                for (BlockEntity be : level.blockEntities()) copy.changed.add(be.getBlockPos());
            }
            mc.level.take(player);
            mc.level.tick();
            // The client moves its own free player, as in the game, and the server takes the move; riding stays with the server.
            if (player.movedByClient && !player.isPassenger() && !mc.player.isPassenger()) player.takeClientMove(mc.player);
            player.movedByClient = true;
            // What the client sends of its input (the game's player command and player input packets): sprinting, the
            // impulses that steer a ridden vehicle, the start of a riding jump.
            player.setSprinting(mc.player.isSprinting());
            if (player.isPassenger()) {
                player.xxa = mc.player.xxa;
                player.zza = mc.player.zza;
            }
            Entity ridden = player.getVehicle(), mine = mc.player.getVehicle();
            if (ridden != null && mine != null && ridden.getControllingPassenger() == player && mine.isControlledByLocalInstance()) {
                ridden.setPos(mine.position()); // the vehicle's move, as the client sends it
                ridden.setYRot(mine.getYRot());
                ridden.setXRot(mine.getXRot());
                ridden.setDeltaMovement(mine.getDeltaMovement());
                ridden.setOnGround(mine.onGround());
            }
            int jump = mc.player.takeRidingJump();
            if (jump > 0 && player.getVehicle() instanceof net.minecraft.world.entity.PlayerRideableJumping mount
                    && player.getVehicle().getControllingPassenger() == player && mount.canJump()) mount.handleStartJump(jump);
        } catch (RuntimeException e) {
            LogUtils.getLogger().error("The client copy failed to update", e);
        }
    }

    private void take(ServerPlayer player) {
        takeSubLevels();
        List<BlockPos> positions = List.copyOf(changed);
        changed.clear();
        for (BlockPos pos : positions) {
            BlockEntity before = getBlockEntity(pos);
            setBlock(pos, source.getBlockState(pos), Block.UPDATE_CLIENTS);
            BlockEntity server = source.getBlockEntity(pos), mine = getBlockEntity(pos);
            if (server == null || mine == null) continue;
            if (mine != before) mine.handleUpdateTag(server.getUpdateTag(registryAccess()), registryAccess());
            else if (server.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet) mine.onDataPacket(null, packet, registryAccess());
        }
        Set<UUID> present = new HashSet<>();
        for (Entity entity : source.getEntities(EntityTypeTest.forClass(Entity.class), e -> !e.isRemoved())) {
            present.add(entity.getUUID());
            if (entity != player && !copies.containsKey(entity.getUUID()) && !(entity instanceof Player)) copies.put(entity.getUUID(), create(entity));
            Entity copy = entity == player ? Minecraft.getInstance().player : copies.get(entity.getUUID());
            if (copy == null) continue;
            copy.setPos(entity.position());
            copy.setYRot(entity.getYRot());
            copy.setXRot(entity.getXRot());
            copy.setDeltaMovement(entity.getDeltaMovement());
            copy.setOnGround(entity.onGround());
            if (entity != player) copy.setSprinting(entity.isSprinting()); // a shared flag of the synced data; the client owns its own
            copy.setNoGravity(entity.isNoGravity()); // the game's no-gravity flag of the synced data
            copy.getEntityData().assignValues(entity.getEntityData());
            copy.setCustomName(entity.getCustomName()); // synced data in the game; a plain field here
        }
        for (Entity entity : source.getEntities(EntityTypeTest.forClass(Entity.class), e -> !e.isRemoved())) {
            Entity copy = entity == player ? Minecraft.getInstance().player : copies.get(entity.getUUID());
            Entity on = entity.getVehicle() == null ? null : entity.getVehicle() == player ? Minecraft.getInstance().player : copies.get(entity.getVehicle().getUUID());
            if (copy == null || copy.getVehicle() == on) continue;
            copy.stopRiding();
            if (on != null) copy.startRiding(on, true);
        }
        copies.entrySet().removeIf(e -> {
            if (present.contains(e.getKey())) return false;
            if (e.getValue() != null) {
                removeEntity(e.getValue());
                e.getValue().setRemoved(Entity.RemovalReason.DISCARDED);
            }
            return true;
        });
    }

    /** Sable's sub-levels of the server level, as the client is sent them: each made once on this level's container, then given the server's pose and ticked; dropped when gone there. */
    private void takeSubLevels() {
        SubLevelContainer mine = SubLevelContainer.getContainer(this);
        Set<UUID> present = new HashSet<>();
        for (SubLevel s : SubLevelContainer.getContainer(source).getAllSubLevels()) present.add(s.getUniqueId());
        for (SubLevel s : mine.getAllSubLevels()) if (!present.contains(s.getUniqueId())) mine.removeSubLevel(s, SubLevelRemovalReason.REMOVED);
        for (SubLevel s : SubLevelContainer.getContainer(source).getAllSubLevels()) {
            SubLevel copy = mine.getSubLevel(s.getUniqueId());
            if (copy == null) copy = mine.allocateSubLevel(s.getUniqueId(), s.getPlot().x, s.getPlot().z, new Pose3d().set(s.logicalPose()));
            ((ClientSubLevel) copy).setTargetPose(s.logicalPose());
            ((ClientSubLevel) copy).tick();
        }
    }

    /** The client's own entity of the server entity's type (null, once, when its type can't make one here). */
    @Nullable
    private Entity create(Entity entity) {
        try {
            Entity copy = entity.getType().create(this);
            if (copy == null) return null;
            copy.setId(entity.getId());
            copy.setUUID(entity.getUUID());
            addFreshEntity(copy);
            return copy;
        } catch (RuntimeException e) {
            LogUtils.getLogger().warn("No client copy of {}: {}", entity, e.toString());
            return null;
        }
    }
}
