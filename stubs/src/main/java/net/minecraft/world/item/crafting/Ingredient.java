/* Stand-in for Minecraft's Ingredient: a set of items a recipe slot accepts; read from data as {"item": id}, {"tag": id} (the item tag's members) or a list of those. */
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
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());
    /** Vanilla items are registered before any id is read. */
    private static final Item FIRST = net.minecraft.world.item.Items.AIR;
    private static final Codec<Item> ITEM = ResourceLocation.CODEC.xmap(BuiltInRegistries.ITEM::get, BuiltInRegistries.ITEM::getKey);
    private static final Codec<Ingredient> ITEM_VALUE = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
            ITEM.fieldOf("item").forGetter(ing -> ing.items.isEmpty() ? null : ing.items.get(0))).apply(i, Ingredient::of));
    private static final Codec<Ingredient> TAG_VALUE = ResourceLocation.CODEC.fieldOf("tag").codec().xmap(
            id -> new Ingredient(List.of(), List.of(TagKey.create(Registries.ITEM, id))), ing -> ing.tags.get(0).location());
    private static final Codec<Ingredient> SINGLE = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(Ingredient input, DynamicOps<T> ops, T prefix) {
            return (input.tags.isEmpty() ? ITEM_VALUE : TAG_VALUE).encode(input, ops, prefix);
        }

        @Override
        public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<Pair<Ingredient, T>> item = ITEM_VALUE.decode(ops, input);
            return item.isSuccess() ? item : TAG_VALUE.decode(ops, input);
        }
    };
    private static final Codec<List<Ingredient>> LIST = SINGLE.listOf();
    /** One {"item": id} object, or a list of them. */
    public static final Codec<Ingredient> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(Ingredient input, DynamicOps<T> ops, T prefix) {
            if (input.items.size() + input.tags.size() == 1) return SINGLE.encode(input, ops, prefix);
            List<Ingredient> values = new ArrayList<>(input.items.stream().map(Ingredient::of).toList());
            for (TagKey<Item> tag : input.tags) values.add(new Ingredient(List.of(), List.of(tag)));
            return LIST.encode(values, ops, prefix);
        }

        @Override
        public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<Pair<Ingredient, T>> single = SINGLE.decode(ops, input);
            if (single.isSuccess()) return single;
            return LIST.decode(ops, input).map(p -> Pair.of(new Ingredient(p.getFirst().stream().flatMap(ing -> ing.items.stream()).toList(),
                    p.getFirst().stream().flatMap(ing -> ing.tags.stream()).toList()), p.getSecond()));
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
            // This stub writes only the ids of the items named directly, so tags are lost on the
            // wire; Minecraft sends every accepted item as a stack, tag members included.
            buf.writeVarInt(ingredient.items.size());
            for (Item item : ingredient.items) buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(item));
        }
    };

    private final List<Item> items;
    private final List<TagKey<Item>> tags;

    private Ingredient(List<Item> items) {
        this(items, List.of());
    }

    private Ingredient(List<Item> items, List<TagKey<Item>> tags) {
        this.items = items;
        this.tags = tags;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemLike::asItem).toList());
    }

    public static Ingredient of(ItemStack... stacks) {
        return new Ingredient(Arrays.stream(stacks).filter(s -> !s.isEmpty()).map(ItemStack::getItem).toList());
    }

    @Override
    public boolean test(ItemStack stack) {
        // In this stub an empty stack never matches, not even EMPTY; in Minecraft an empty
        // ingredient matches exactly the empty stack.
        return !stack.isEmpty() && (items.contains(stack.getItem()) || tags.stream().anyMatch(stack::is));
    }

    public ItemStack[] getItems() {
        // This stub lists only the items named directly, while Minecraft's getItems also gives
        // every member of each tag.
        return items.stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }

    public boolean isEmpty() {
        return items.isEmpty() && tags.isEmpty();
    }
}
