/* Stand-in for Minecraft's ItemInput: an item typed in a command with the components given to it, made into stacks. */
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Components are a plain map set one by one, unlike the game's ItemInput, which holds a component
 * patch that can also remove components.
 */
public record ItemInput(Item item, Map<DataComponentType<?>, Object> components) {
    public Item getItem() {
        return item;
    }

    public ItemStack createItemStack(int count, boolean allowOversizedStacks) throws CommandSyntaxException {
        ItemStack stack = new ItemStack(item, count);
        components.forEach((type, value) -> set(stack, type, value));
        if (!allowOversizedStacks && count > stack.getMaxStackSize())
            throw new SimpleCommandExceptionType(new LiteralMessage(getItemName() + " can only stack up to " + stack.getMaxStackSize())).create();
        return stack;
    }

    @SuppressWarnings("unchecked")
    private static <T> void set(ItemStack stack, DataComponentType<T> type, Object value) {
        stack.set(type, (T) value);
    }

    public String getItemName() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(item));
    }
}
