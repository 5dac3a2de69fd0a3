/* Stand-in for Minecraft's give command: "give <targets> <item> [<count>]" puts the stacks in each player's inventory and drops at the player what does not fit. */
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.commands.arguments.item.ItemInput;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

public class GiveCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("give").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.argument("item", ItemArgument.item())
                                .executes(c -> giveItem(c.getSource(), ItemArgument.getItem(c, "item"), EntityArgument.getPlayers(c, "targets"), 1))
                                .then(Commands.argument("count", IntegerArgumentType.integer(1))
                                        .executes(c -> giveItem(c.getSource(), ItemArgument.getItem(c, "item"), EntityArgument.getPlayers(c, "targets"),
                                                IntegerArgumentType.getInteger(c, "count")))))));
    }

    private static int giveItem(CommandSourceStack source, ItemInput item, Collection<ServerPlayer> targets, int count) throws CommandSyntaxException {
        ItemStack sample = item.createItemStack(1, false);
        int max = sample.getMaxStackSize();
        Component name = Component.literal("[" + sample.getHoverName().getString() + "]");
        if (count > max * 100) {
            source.sendFailure(Component.literal("Can't give more than " + max * 100 + " of " + name.getString()));
            return 0;
        }
        for (ServerPlayer player : targets) {
            for (int left = count; left > 0; ) {
                int n = Math.min(max, left);
                left -= n;
                ItemStack stack = item.createItemStack(n, false);
                // When the whole stack fits, Minecraft plays the pickup sound and drops a fake
                // item, which this stub skips; for leftovers, Minecraft also sets the dropped
                // item's target to this player, which the stub does not.
                if (!player.getInventory().add(stack) || !stack.isEmpty()) {
                    ItemEntity dropped = player.drop(stack, false);
                    if (dropped != null) dropped.setPickUpDelay(0);
                }
            }
        }
        if (targets.size() == 1)
            source.sendSuccess(() -> Component.literal("Gave " + count + " " + name.getString() + " to " + targets.iterator().next().getDisplayName().getString()), true);
        else
            source.sendSuccess(() -> Component.literal("Gave " + count + " " + name.getString() + " to " + targets.size() + " players"), true);
        return targets.size();
    }
}
