/*
 * Stand-in for Minecraft's data command, its get part: "data get block <pos> [<path>]" and "data get entity <target> [<path>]"
 * print the NBT that the block entity or the entity saves (or the part the path selects) as SNBT.
 */
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.NbtPathArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

public class DataCommands {
    private static final SimpleCommandExceptionType NOT_A_BLOCK_ENTITY = new SimpleCommandExceptionType(new LiteralMessage("The target block is not a block entity"));
    private static final SimpleCommandExceptionType MULTIPLE_TAGS = new SimpleCommandExceptionType(new LiteralMessage("This argument accepts a single NBT value"));
    private static final SimpleCommandExceptionType NON_EXISTENT = new SimpleCommandExceptionType(new LiteralMessage("Can't get value of this type"));

    /** Where the data comes from, and how the game introduces it. */
    private record Target(CompoundTag data, String intro) {
    }

    @FunctionalInterface
    private interface Access {
        Target get(CommandContext<CommandSourceStack> context) throws CommandSyntaxException;
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only "get" from a block or an entity is registered here; Minecraft's data command also
        // reads storage, has merge, modify and remove, and takes an optional scale after the path.
        dispatcher.register(Commands.literal("data").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("get")
                        .then(Commands.literal("block").then(get(Commands.argument("targetPos", BlockPosArgument.blockPos()), DataCommands::block)))
                        .then(Commands.literal("entity").then(get(Commands.argument("target", EntityArgument.entity()), DataCommands::entity)))));
    }

    private static <T extends com.mojang.brigadier.builder.ArgumentBuilder<CommandSourceStack, T>> T get(T target, Access access) {
        return target.executes(c -> {
            Target t = access.get(c);
            c.getSource().sendSuccess(() -> Component.literal(t.intro() + NbtUtils.toPrettyComponent(t.data()).getString()), false);
            return 1;
        }).then(Commands.argument("path", NbtPathArgument.nbtPath()).executes(c -> {
            Target t = access.get(c);
            List<Tag> found = NbtPathArgument.getPath(c, "path").get(t.data());
            if (found.size() > 1) throw MULTIPLE_TAGS.create();
            Tag tag = found.getFirst();
            int result = switch (tag) {
                case NumericTag n -> (int) Math.floor(n.getAsDouble());
                case ListTag l -> l.size();
                case CompoundTag compound -> compound.size();
                case StringTag s -> s.value().length();
                case ByteArrayTag a -> a.data().length;
                case IntArrayTag a -> a.data().length;
                case LongArrayTag a -> a.data().length;
                default -> throw NON_EXISTENT.create();
            };
            c.getSource().sendSuccess(() -> Component.literal(t.intro() + NbtUtils.toPrettyComponent(tag).getString()), false);
            return result;
        }));
    }

    private static Target block(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(context, "targetPos");
        BlockEntity entity = context.getSource().getLevel().getBlockEntity(pos);
        if (entity == null) throw NOT_A_BLOCK_ENTITY.create();
        return new Target(entity.saveWithFullMetadata(context.getSource().getLevel().registryAccess()),
                pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + " has the following block data: ");
    }

    private static Target entity(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Entity entity = EntityArgument.getEntity(context, "target");
        CompoundTag data = entity.saveWithoutId(new CompoundTag());
        if (entity instanceof Player player && !player.getMainHandItem().isEmpty())
            data.put("SelectedItem", player.getMainHandItem().save(entity.registryAccess()));
        return new Target(data, entity.getDisplayName().getString() + " has the following entity data: ");
    }
}
