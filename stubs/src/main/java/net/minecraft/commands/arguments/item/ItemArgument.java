/*
 * Stand-in for Minecraft's ItemArgument: an item id with optional components, "id[component=snbt,...]"; custom and
 * entity data take a compound, custom_name a string, and components with a codec their encoded value.
 */
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.CustomData;

/**
 * No listSuggestions override here, so Brigadier's default offers no item id or component
 * suggestions, unlike the game's ItemArgument, which suggests both.
 */
public class ItemArgument implements ArgumentType<ItemInput> {
    private static final DynamicCommandExceptionType UNKNOWN_ITEM = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown item '" + id + "'"));
    private static final DynamicCommandExceptionType UNKNOWN_COMPONENT = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown component '" + id + "'"));
    private static final DynamicCommandExceptionType REPEATED = new DynamicCommandExceptionType(id -> new LiteralMessage("Item component '" + id + "' was repeated, but only one value can be specified"));
    private static final Dynamic2CommandExceptionType MALFORMED = new Dynamic2CommandExceptionType((id, why) -> new LiteralMessage("Malformed '" + id + "' component: '" + why + "'"));

    /**
     * Takes no argument, unlike the game's item(CommandBuildContext), which needs a build context
     * to look up items and components.
     */
    public static ItemArgument item() {
        return new ItemArgument();
    }

    @Override
    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        ResourceLocation id = ResourceLocation.read(reader);
        Item item = BuiltInRegistries.ITEM.containsKey(id) ? BuiltInRegistries.ITEM.get(id) : null;
        if (item == null) {
            reader.setCursor(start);
            throw UNKNOWN_ITEM.createWithContext(reader, id);
        }
        Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            reader.skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                int at = reader.getCursor();
                ResourceLocation key = ResourceLocation.read(reader);
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(key);
                if (type == null) {
                    reader.setCursor(at);
                    throw UNKNOWN_COMPONENT.createWithContext(reader, key);
                }
                if (components.containsKey(type)) {
                    reader.setCursor(at);
                    throw REPEATED.createWithContext(reader, key);
                }
                reader.skipWhitespace();
                reader.expect('=');
                reader.skipWhitespace();
                at = reader.getCursor();
                Tag tag = new TagParser(reader).readValue();
                Object value = decode(type, tag);
                if (value == null) {
                    reader.setCursor(at);
                    throw MALFORMED.createWithContext(reader, key, tag.getAsString());
                }
                components.put(type, value);
                reader.skipWhitespace();
                if (!reader.canRead() || reader.peek() != ',') break;
                reader.skip();
                reader.skipWhitespace();
            }
            reader.expect(']');
        }
        return new ItemInput(item, components);
    }

    private static Object decode(DataComponentType<?> type, Tag tag) {
        // Only the plain text of the name is kept, so {"text":"a","color":"red"} gives an unstyled
        // "a", and a translate object stays as its raw JSON string; the game decodes the full text
        // component with its style.
        if (type == DataComponents.CUSTOM_NAME) return tag instanceof StringTag s ? Component.literal(text(s.value())) : null;
        if (type.codec() != null) return type.codec().parse(NbtOps.INSTANCE, tag).result().orElse(null);
        return tag instanceof CompoundTag c ? CustomData.of(c) : null;
    }

    /** The text of a name: a JSON string or {"text": ...} object as the game writes it, or the plain string. */
    private static String text(String json) {
        try {
            com.google.gson.JsonElement e = com.google.gson.JsonParser.parseString(json);
            if (e.isJsonPrimitive()) return e.getAsString();
            if (e.isJsonObject() && e.getAsJsonObject().has("text")) return e.getAsJsonObject().get("text").getAsString();
        } catch (RuntimeException ignored) {
            // not JSON: the string itself is the name
        }
        return json;
    }

    public static ItemInput getItem(CommandContext<?> context, String name) {
        return context.getArgument(name, ItemInput.class);
    }
}
