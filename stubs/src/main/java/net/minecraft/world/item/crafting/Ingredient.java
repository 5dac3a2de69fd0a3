/* Stand-in for Minecraft's Ingredient: a set of items a recipe slot accepts; read from data as {"item": id} or a list of those. */
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());
    private static final Codec<Item> ITEM = ResourceLocation.CODEC.xmap(BuiltInRegistries.ITEM::get, BuiltInRegistries.ITEM::getKey);
    private static final Codec<Ingredient> SINGLE = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
            ITEM.fieldOf("item").forGetter(ing -> ing.items.isEmpty() ? null : ing.items.get(0))).apply(i, Ingredient::of));
    private static final Codec<List<Ingredient>> LIST = SINGLE.listOf();
    /** One {"item": id} object, or a list of them. */
    public static final Codec<Ingredient> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(Ingredient input, DynamicOps<T> ops, T prefix) {
            if (input.items.size() == 1) return SINGLE.encode(input, ops, prefix);
            return LIST.encode(input.items.stream().map(Ingredient::of).toList(), ops, prefix);
        }

        @Override
        public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<Pair<Ingredient, T>> single = SINGLE.decode(ops, input);
            if (single.isSuccess()) return single;
            return LIST.decode(ops, input).map(p -> Pair.of(new Ingredient(p.getFirst().stream().flatMap(ing -> ing.items.stream()).toList()), p.getSecond()));
        }
    };
    /** The items on the wire: a count, then each item's id. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public Ingredient decode(RegistryFriendlyByteBuf buf) {
            int n = buf.readVarInt();
            List<Item> items = new ArrayList<>();
            for (int i = 0; i < n; i++) items.add(BuiltInRegistries.ITEM.get(buf.readResourceLocation()));
            return new Ingredient(items);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, Ingredient ingredient) {
            buf.writeVarInt(ingredient.items.size());
            for (Item item : ingredient.items) buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(item));
        }
    };

    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = items;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemLike::asItem).toList());
    }

    public static Ingredient of(ItemStack... stacks) {
        return new Ingredient(Arrays.stream(stacks).filter(s -> !s.isEmpty()).map(ItemStack::getItem).toList());
    }

    @Override
    public boolean test(ItemStack stack) {
        return !stack.isEmpty() && items.contains(stack.getItem());
    }

    public ItemStack[] getItems() {
        return items.stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
