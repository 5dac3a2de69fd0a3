/* Stand-in for Minecraft's ItemEnchantments component: enchantments with their levels; written {"levels": {id: level}}, read in that form or as the bare {id: level} map, the ids naming enchantments loaded from data. */
package net.minecraft.world.item.enchantment;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    public static final Codec<ItemEnchantments> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(ItemEnchantments input, DynamicOps<T> ops, T prefix) {
            Map<String, T> levels = new LinkedHashMap<>();
            input.levels.forEach((holder, level) -> levels.put(holder.unwrapKey().orElseThrow().location().toString(), ops.createInt(level)));
            return DataResult.success(ops.createMap(Map.of("levels", ops.createMap(levels))));
        }

        @Override
        public <T> DataResult<Pair<ItemEnchantments, T>> decode(DynamicOps<T> ops, T input) {
            Map<String, T> map = ops.getMap(input).result().orElse(null);
            if (map != null && map.containsKey("levels")) map = ops.getMap(map.get("levels")).result().orElse(null);
            if (map == null) return DataResult.error(() -> "Not a map of enchantment levels: " + input);
            Map<Holder<Enchantment>, Integer> levels = new LinkedHashMap<>();
            for (Map.Entry<String, T> e : map.entrySet()) {
                var holder = BuiltInRegistries.get(Registries.ENCHANTMENT).getHolder(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(e.getKey())));
                // Any number is taken as the level and cut to an int, with no range check;
                // Minecraft's codec accepts only levels from 1 to 255.
                Number level = ops.getNumberValue(e.getValue()).result().orElse(null);
                if (holder.isEmpty() || level == null) return DataResult.error(() -> "Unknown enchantment or level: " + e.getKey());
                levels.put(holder.get(), level.intValue());
            }
            return DataResult.success(Pair.of(new ItemEnchantments(levels), input));
        }
    };
    private final Map<Holder<Enchantment>, Integer> levels;

    public ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = Map.copyOf(levels);
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return levels.getOrDefault(enchantment, 0);
    }

    public Set<Holder<Enchantment>> keySet() {
        return levels.keySet();
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }
}
