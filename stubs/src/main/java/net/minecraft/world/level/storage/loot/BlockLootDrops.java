/*
 * Stand-in for the game's block loot: rolls a block's table, data/<namespace>/loot_table/blocks/<path>.json of the data
 * packs (read when the server loads its data), into the stacks it drops. Read as the game writes them, plainly: pools with rolls (a number or a uniform
 * range) and conditions; item, alternatives and empty entries with weights, conditions and set_count; conditions
 * survives_explosion, inverted, any_of, all_of, random_chance, block_state_property and match_tool (items, tags and
 * required enchantments such as silk touch). Other conditions fail and other functions are skipped.
 */
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockLootDrops {
    private static Map<ResourceLocation, JsonElement> tables = Map.of();

    private BlockLootDrops() {
    }

    /** Reads the tables of the enabled packs (the server does so when it loads its data). */
    public static void load(PackRepository packs) {
        tables = packs.listJson("loot_table/blocks");
    }

    /** What the block drops when broken with the tool (empty without a table). */
    public static List<ItemStack> roll(BlockState state, ItemStack tool, RandomSource random) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        JsonElement table = id == null ? null : tables.get(id);
        List<ItemStack> out = new ArrayList<>();
        if (table == null || !table.getAsJsonObject().has("pools")) return out;
        for (JsonElement p : table.getAsJsonObject().getAsJsonArray("pools")) {
            JsonObject pool = p.getAsJsonObject();
            if (!all(pool.getAsJsonArray("conditions"), state, tool, random)) continue;
            for (int n = number(pool.get("rolls"), random); n > 0; n--) {
                List<JsonObject> entries = new ArrayList<>();
                int total = 0;
                for (JsonElement e : pool.getAsJsonArray("entries")) {
                    JsonObject entry = pick(e.getAsJsonObject(), state, tool, random);
                    if (entry == null) continue;
                    entries.add(entry);
                    total += entry.has("weight") ? entry.get("weight").getAsInt() : 1;
                }
                if (total == 0) continue;
                int r = random.nextInt(total);
                for (JsonObject entry : entries) {
                    r -= entry.has("weight") ? entry.get("weight").getAsInt() : 1;
                    if (r < 0) {
                        ItemStack stack = stack(entry, state, tool, random);
                        if (!stack.isEmpty()) out.add(stack);
                        break;
                    }
                }
            }
        }
        return out;
    }

    /** The entry that applies: the entry itself when its conditions hold, or the first fitting child of an alternatives. */
    private static JsonObject pick(JsonObject entry, BlockState state, ItemStack tool, RandomSource random) {
        if (!all(entry.getAsJsonArray("conditions"), state, tool, random)) return null;
        // Group and sequence entries are kept here as one weighted entry that yields nothing,
        // whereas Minecraft expands their children into the pool.
        if (!entry.get("type").getAsString().endsWith("alternatives")) return entry;
        for (JsonElement child : entry.getAsJsonArray("children")) {
            JsonObject chosen = pick(child.getAsJsonObject(), state, tool, random);
            if (chosen != null) return chosen;
        }
        return null;
    }

    private static ItemStack stack(JsonObject entry, BlockState state, ItemStack tool, RandomSource random) {
        if (!entry.get("type").getAsString().endsWith("item")) return ItemStack.EMPTY;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString()));
        if (item == null) return ItemStack.EMPTY;
        int count = 1;
        if (entry.has("functions")) for (JsonElement f : entry.getAsJsonArray("functions")) {
            JsonObject function = f.getAsJsonObject();
            if (!function.get("function").getAsString().endsWith("set_count") || !all(function.getAsJsonArray("conditions"), state, tool, random)) continue;
            int n = number(function.get("count"), random);
            count = function.has("add") && function.get("add").getAsBoolean() ? count + n : n;
        }
        return count > 0 ? new ItemStack(item, count) : ItemStack.EMPTY;
    }

    /** A number provider: a constant, {"value": n} or a uniform {"min", "max"}. */
    private static int number(JsonElement value, RandomSource random) {
        if (value == null) return 1;
        if (value.isJsonPrimitive()) return (int) Math.floor(value.getAsFloat());
        JsonObject o = value.getAsJsonObject();
        if (o.has("value")) return (int) Math.floor(o.get("value").getAsFloat());
        float min = o.get("min").getAsFloat(), max = o.get("max").getAsFloat();
        // Rounding a uniform float gives the two ends half the odds of inner values (min 1, max 3
        // gives 1, 2, 3 at 25%, 50%, 25%); Minecraft draws an integer evenly between the floored
        // bounds.
        return Math.round(min + random.nextFloat() * (max - min));
    }

    private static boolean all(JsonArray conditions, BlockState state, ItemStack tool, RandomSource random) {
        if (conditions != null) for (JsonElement c : conditions) if (!test(c.getAsJsonObject(), state, tool, random)) return false;
        return true;
    }

    private static boolean test(JsonObject c, BlockState state, ItemStack tool, RandomSource random) {
        String type = c.get("condition").getAsString().replace("minecraft:", "");
        return switch (type) {
            // Always true here; Minecraft keeps a drop in an explosion only with chance 1 divided
            // by its radius.
            case "survives_explosion" -> true;
            case "inverted" -> !test(c.getAsJsonObject("term"), state, tool, random);
            case "all_of" -> all(c.getAsJsonArray("terms"), state, tool, random);
            case "any_of" -> {
                for (JsonElement t : c.getAsJsonArray("terms")) if (test(t.getAsJsonObject(), state, tool, random)) yield true;
                yield false;
            }
            case "random_chance" -> random.nextFloat() < c.get("chance").getAsFloat();
            case "block_state_property" -> properties(c, state);
            case "match_tool" -> matchesTool(c.getAsJsonObject("predicate"), tool);
            default -> false;
        };
    }

    private static boolean properties(JsonObject c, BlockState state) {
        if (!state.getBlock().equals(BuiltInRegistries.BLOCK.get(ResourceLocation.parse(c.get("block").getAsString())))) return false;
        if (!c.has("properties")) return true;
        for (Map.Entry<String, JsonElement> e : c.getAsJsonObject("properties").entrySet()) {
            Property<?> p = state.getBlock().getStateDefinition().getProperty(e.getKey());
            // Only exact values match here; Minecraft also accepts a range object with min and
            // max.
            if (p == null || !name(p, state).equals(e.getValue().getAsString())) return false;
        }
        return true;
    }

    private static <V extends Comparable<V>> String name(Property<V> p, BlockState state) {
        return p.getName(state.getValue(p));
    }

    private static boolean matchesTool(JsonObject predicate, ItemStack tool) {
        if (predicate == null) return true;
        if (predicate.has("items")) {
            boolean found = false;
            JsonElement items = predicate.get("items");
            for (JsonElement i : items.isJsonArray() ? items.getAsJsonArray() : List.of(items)) {
                String id = i.getAsString();
                found |= id.startsWith("#") ? tool.is(TagKey.create(net.minecraft.core.registries.Registries.ITEM, ResourceLocation.parse(id.substring(1))))
                        : !tool.isEmpty() && ResourceLocation.parse(id).equals(BuiltInRegistries.ITEM.getKey(tool.getItem()));
            }
            if (!found) return false;
        }
        JsonObject predicates = predicate.getAsJsonObject("predicates");
        if (predicates == null || !predicates.has("minecraft:enchantments")) return true;
        ItemEnchantments enchantments = tool.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        for (JsonElement e : predicates.getAsJsonArray("minecraft:enchantments")) {
            String wanted = e.getAsJsonObject().get("enchantments").getAsString();
            boolean has = false;
            for (Holder<?> h : enchantments.keySet())
                has |= h.unwrapKey().map(k -> k.location().toString().equals(wanted)).orElse(false);
            if (!has) return false;
        }
        return true;
    }
}
