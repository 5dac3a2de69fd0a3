/*
 * Stand-in for Minecraft's ShapedRecipe (minecraft:crafting_shaped): a pattern of rows whose characters the
 * key maps to ingredients (a space is an empty cell), and a result ({"id", "count"}). The pattern and the
 * grid's filled part are both trimmed to their bounds; the grid matches when every cell fits, as laid out or
 * mirrored left to right.
 */
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record ShapedRecipe(Map<String, Ingredient> key, List<String> pattern, ItemStack result) implements CraftingRecipe {
    private static final Codec<Map<String, Ingredient>> KEY = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(Map<String, Ingredient> key, DynamicOps<T> ops, T prefix) {
            Map<String, T> out = new LinkedHashMap<>();
            key.forEach((c, ingredient) -> Ingredient.CODEC.encodeStart(ops, ingredient).result().ifPresent(v -> out.put(c, v)));
            return DataResult.success(ops.createMap(out));
        }

        @Override
        public <T> DataResult<Pair<Map<String, Ingredient>, T>> decode(DynamicOps<T> ops, T input) {
            // This stub accepts any key string, while Minecraft requires each key to be a single
            // character other than a space.
            return ops.getMap(input).flatMap(map -> {
                Map<String, Ingredient> out = new LinkedHashMap<>();
                for (Map.Entry<String, T> e : map.entrySet()) {
                    DataResult<Ingredient> ingredient = Ingredient.CODEC.parse(ops, e.getValue());
                    if (ingredient.isError()) return DataResult.error(() -> "Key " + e.getKey() + ": " + ingredient.error().orElse(""));
                    out.put(e.getKey(), ingredient.getOrThrow());
                }
                return DataResult.success(Pair.of(out, ops.empty()));
            });
        }
    };
    /**
     * This stub reads only key, pattern and result, while Minecraft also reads group, category and
     * show_notification.
     */
    public static final MapCodec<ShapedRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            KEY.fieldOf("key").forGetter(ShapedRecipe::key),
            Codec.STRING.listOf().fieldOf("pattern").forGetter(ShapedRecipe::pattern),
            ItemStack.STRICT_CODEC.fieldOf("result").forGetter(ShapedRecipe::result)
    ).apply(i, ShapedRecipe::new));

    @Override
    public boolean matches(CraftingInput input, Level level) {
        int[] grid = bounds(input.width(), input.height(), (x, y) -> !input.getItem(x + y * input.width()).isEmpty());
        int[] shape = bounds(width(), pattern.size(), (x, y) -> cell(x, y) != ' ');
        if (grid[2] - grid[0] != shape[2] - shape[0] || grid[3] - grid[1] != shape[3] - shape[1]) return false;
        return fits(input, grid, shape, false) || fits(input, grid, shape, true);
    }

    private boolean fits(CraftingInput input, int[] grid, int[] shape, boolean mirrored) {
        for (int y = 0; y <= grid[3] - grid[1]; y++) {
            for (int x = 0; x <= grid[2] - grid[0]; x++) {
                char c = cell(mirrored ? shape[2] - x : shape[0] + x, shape[1] + y);
                ItemStack stack = input.getItem(grid[0] + x + (grid[1] + y) * input.width());
                // In this stub a character with no key entry just fails the match, while Minecraft
                // refuses to load a pattern that uses an undefined symbol.
                if (c == ' ' ? !stack.isEmpty() : !key.containsKey(String.valueOf(c)) || !key.get(String.valueOf(c)).test(stack)) return false;
            }
        }
        return true;
    }

    private int width() {
        return pattern.stream().mapToInt(String::length).max().orElse(0);
    }

    /**
     * In this stub short rows read as spaces, while Minecraft rejects a pattern whose rows differ
     * in width.
     */
    private char cell(int x, int y) {
        String row = pattern.get(y);
        return x < row.length() ? row.charAt(x) : ' ';
    }

    /** {minX, minY, maxX, maxY} of the filled cells; an empty area gives min above max. */
    private static int[] bounds(int width, int height, Filled filled) {
        int[] b = {width, height, -1, -1};
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (!filled.at(x, y)) continue;
                b[0] = Math.min(b[0], x);
                b[1] = Math.min(b[1], y);
                b[2] = Math.max(b[2], x);
                b[3] = Math.max(b[3], y);
            }
        }
        return b;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // This stub counts blank edge rows and columns of the pattern, while Minecraft trims the
        // pattern on load, so only its filled part must fit.
        return width >= width() && height >= pattern.size();
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SHAPED_RECIPE;
    }

    private interface Filled {
        boolean at(int x, int y);
    }

    /** Reads it from data; recipes are not sent over a network here. */
    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        @Override public MapCodec<ShapedRecipe> codec() { return CODEC; }
        @Override public StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> streamCodec() { return null; }
    }
}
