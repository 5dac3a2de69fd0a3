/*
 * Stand-in for Sable's commands, as far as a player needs them here: `/sable assemble <from> <to>` turns the blocks of
 * the box into a new sub-level, `/sable disassemble [id]` puts a sub-level's blocks back into the world at its current
 * pose, and `/sable info [id]` tells each sub-level's pose (with the plot block at its rotation point), velocity,
 * mass and constraints. A sub-level is named by the number the answers show (its runtime id); without one, the
 * sub-level under or nearest the source is meant.
 */
package dev.ryanhcode.sable.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

public final class SableCommands {
    private static final SimpleCommandExceptionType NONE = new SimpleCommandExceptionType(new LiteralMessage("No sub-level found"));

    private SableCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("sable").requires(s -> s.hasPermission(2))
                .then(Commands.literal("assemble").then(Commands.argument("from", Vec3Argument.vec3())
                        .then(Commands.argument("to", Vec3Argument.vec3()).executes(SableCommands::assemble))))
                .then(Commands.literal("disassemble").executes(c -> disassemble(c, subLevel(c, null)))
                        .then(Commands.argument("id", IntegerArgumentType.integer(0)).executes(c -> disassemble(c, subLevel(c, "id")))))
                .then(Commands.literal("info").executes(SableCommands::info)
                        .then(Commands.argument("id", IntegerArgumentType.integer(0)).executes(c -> tell(c, subLevel(c, "id"))))));
    }

    /** The sub-level with the runtime id in the argument, or without an argument the one under or nearest the source. */
    public static ServerSubLevel subLevel(CommandContext<CommandSourceStack> context, @Nullable String argument) throws CommandSyntaxException {
        Vec3 at = context.getSource().getPosition();
        ServerSubLevel best = null;
        double bestDistance = Double.MAX_VALUE;
        for (SubLevel s : SubLevelContainer.getContainer(context.getSource().getLevel()).getAllSubLevels()) {
            if (argument != null) {
                if (s.getRuntimeId() == IntegerArgumentType.getInteger(context, argument)) return (ServerSubLevel) s;
                continue;
            }
            BoundingBox3dc b = s.boundingBox();
            double dx = Math.max(0, Math.max(b.minX() - at.x, at.x - b.maxX())), dz = Math.max(0, Math.max(b.minZ() - at.z, at.z - b.maxZ()));
            double dy = Math.max(0, Math.max(b.minY() - at.y + 0.1, at.y - 0.1 - b.maxY()));
            double distance = dx * dx + dy * dy + dz * dz;
            if (distance < bestDistance) {
                best = (ServerSubLevel) s;
                bestDistance = distance;
            }
        }
        if (best == null) throw NONE.create();
        return best;
    }

    private static int assemble(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        BlockPos a = BlockPos.containing(Vec3Argument.getVec3(context, "from")), b = BlockPos.containing(Vec3Argument.getVec3(context, "to"));
        BlockPos min = new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
        BlockPos max = new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
        BlockPos size = max.subtract(min).offset(1, 1, 1);
        if (size.getX() > SubLevelContainer.PLOT_SIZE || size.getZ() > SubLevelContainer.PLOT_SIZE || (long) size.getX() * size.getY() * size.getZ() > 32768)
            throw new SimpleCommandExceptionType(new LiteralMessage("Too many blocks in the specified area (at most 32768, and 128 wide)")).create();
        ServerLevel level = context.getSource().getLevel();
        List<BlockPos> blocks = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(min, max)) if (!level.getBlockState(p).isAir()) blocks.add(p.immutable());
        BlockPos anchor = new BlockPos((min.getX() + max.getX()) >> 1, (min.getY() + max.getY()) >> 1, (min.getZ() + max.getZ()) >> 1);
        ServerSubLevel subLevel = blocks.isEmpty() ? null : SubLevelAssemblyHelper.assembleBlocks(level, anchor, blocks,
                new BoundingBox3i(min.getX(), min.getY(), min.getZ(), max.getX(), max.getY(), max.getZ()));
        if (subLevel == null) throw new SimpleCommandExceptionType(new LiteralMessage("No blocks to assemble, or no free plot")).create();
        context.getSource().sendSuccess(() -> Component.literal("Assembled " + blocks.size() + " blocks into sub-level " + describe(subLevel)), true);
        return subLevel.getRuntimeId();
    }

    /** Puts each block (and block entity) at the world block its centre is in at the current pose, turned by the pose's nearest quarter turn, then removes the sub-level. */
    private static int disassemble(CommandContext<CommandSourceStack> context, ServerSubLevel subLevel) {
        ServerLevel level = subLevel.getLevel();
        Pose3dc pose = subLevel.logicalPose();
        Vector3d east = pose.orientation().transform(new Vector3d(1, 0, 0));
        Rotation rotation = Rotation.values()[(int) Math.round(Math.atan2(east.z, east.x) / (Math.PI / 2)) & 3];
        Map<BlockPos, BlockState> states = new LinkedHashMap<>();
        Map<BlockPos, CompoundTag> entities = new LinkedHashMap<>();
        subLevel.getPlot().forEachBlock((pos, state) -> {
            BlockPos to = BlockPos.containing(pose.transformPosition(Vec3.atCenterOf(pos)));
            states.put(to, state.rotate(rotation));
            BlockEntity be = level.getBlockEntity(pos);
            if (be != null) entities.put(to, be.saveWithFullMetadata(level.getServer().registryAccess()));
        });
        String name = describe(subLevel);
        int[] placed = {0};
        states.forEach((to, state) -> placed[0] += level.setBlock(to, state, Block.UPDATE_ALL) ? 1 : 0);
        entities.forEach((to, tag) -> {
            tag.putInt("x", to.getX());
            tag.putInt("y", to.getY());
            tag.putInt("z", to.getZ());
            BlockEntity be = BlockEntity.loadStatic(to, states.get(to), tag, level.getServer().registryAccess());
            if (be != null) level.setBlockEntity(be);
        });
        SubLevelContainer.getContainer(level).removeSubLevel(subLevel, SubLevelRemovalReason.REMOVED);
        context.getSource().sendSuccess(() -> Component.literal("Disassembled sub-level " + name + " into " + placed[0] + " blocks"), true);
        return placed[0];
    }

    private static int info(CommandContext<CommandSourceStack> context) {
        var all = SubLevelContainer.getContainer(context.getSource().getLevel()).getAllSubLevels();
        if (all.isEmpty()) context.getSource().sendSuccess(() -> Component.literal("No sub-levels in this dimension"), false);
        for (SubLevel s : all) tell(context, (ServerSubLevel) s);
        return all.size();
    }

    private static int tell(CommandContext<CommandSourceStack> context, ServerSubLevel s) {
        var mass = s.getMassTracker();
        long constraints = SubLevelPhysicsSystem.get(s.getLevel()).getPipeline().getConstraints().stream().filter(h -> h.isValid() && h.getSecond() == s).count();
        context.getSource().sendSuccess(() -> Component.literal("Sub-level " + describe(s) + ", velocity " + format(s.linearVelocity)
                + ", mass " + String.format("%.2f", mass.getMass()) + ", held by " + constraints + " constraint(s)"), false);
        return s.getRuntimeId();
    }

    private static String describe(SubLevel s) {
        BlockPos anchor = BlockPos.containing(s.logicalPose().rotationPoint().x(), s.logicalPose().rotationPoint().y(), s.logicalPose().rotationPoint().z());
        return s.getRuntimeId() + " (" + s.getUniqueId() + ") at " + format(s.logicalPose().position()) + " (plot block "
                + anchor.getX() + " " + anchor.getY() + " " + anchor.getZ() + ")";
    }

    private static String format(org.joml.Vector3dc v) {
        return String.format("%.2f %.2f %.2f", v.x(), v.y(), v.z());
    }
}
