/*
 * Stand-in for Minecraft's EntitySelectorParser: reads a player name, a UUID, or a selector (@s @p @a @e @r @n) with
 * the options type, name, tag, limit, sort, distance and x/y/z, into an EntitySelector.
 */
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Locale;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class EntitySelectorParser {
    private static final SimpleCommandExceptionType INVALID_NAME = message("Invalid name or UUID");
    private static final SimpleCommandExceptionType MISSING_TYPE = message("Missing selector type");
    private static final DynamicCommandExceptionType UNKNOWN_TYPE = new DynamicCommandExceptionType(t -> new LiteralMessage("Unknown selector type '" + t + "'"));
    private static final DynamicCommandExceptionType UNKNOWN_OPTION = new DynamicCommandExceptionType(o -> new LiteralMessage("Unknown option '" + o + "'"));
    private static final DynamicCommandExceptionType VALUELESS = new DynamicCommandExceptionType(o -> new LiteralMessage("Expected value for option '" + o + "'"));
    private static final DynamicCommandExceptionType INAPPLICABLE = new DynamicCommandExceptionType(o -> new LiteralMessage("Option '" + o + "' isn't applicable here"));
    private static final SimpleCommandExceptionType UNTERMINATED = message("Expected end of options");
    private static final DynamicCommandExceptionType INVALID_ENTITY_TYPE = new DynamicCommandExceptionType(t -> new LiteralMessage("Invalid or unknown entity type '" + t + "'"));
    private static final DynamicCommandExceptionType INVALID_SORT = new DynamicCommandExceptionType(s -> new LiteralMessage("Invalid or unknown sort type '" + s + "'"));
    private static final SimpleCommandExceptionType LIMIT_TOO_SMALL = message("Limit must be at least 1");
    private static final SimpleCommandExceptionType NEGATIVE_DISTANCE = message("Distance cannot be negative");
    private static final SimpleCommandExceptionType EMPTY_RANGE = message("Expected value or range of values");
    private static final SimpleCommandExceptionType SWAPPED_RANGE = message("Min cannot be bigger than max");

    private final StringReader reader;
    private final boolean allowSelectors;
    private int maxResults = 1;
    private boolean includesEntities, worldLimited, currentEntity, usesSelector, typeLimited;
    private Predicate<Entity> predicate = e -> true;
    private double[] distance;
    private Double x, y, z;
    private EntitySelector.Order order = EntitySelector.Order.ARBITRARY;
    private String playerName;
    private UUID entityUUID;

    public EntitySelectorParser(StringReader reader, boolean allowSelectors) {
        this.reader = reader;
        this.allowSelectors = allowSelectors;
    }

    private static SimpleCommandExceptionType message(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    public EntitySelector parse() throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            if (!allowSelectors) throw EntitySelector.NOT_ALLOWED.createWithContext(reader);
            reader.skip();
            parseSelector();
        } else {
            parseNameOrUUID();
        }
        Double ox = x, oy = y, oz = z;
        return new EntitySelector(maxResults, includesEntities, worldLimited, predicate, distance,
                p -> new Vec3(ox == null ? p.x : ox, oy == null ? p.y : oy, oz == null ? p.z : oz),
                order, currentEntity, playerName, entityUUID, usesSelector);
    }

    private void parseNameOrUUID() throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readString();
        try {
            entityUUID = UUID.fromString(text);
            includesEntities = true;
        } catch (IllegalArgumentException e) {
            if (text.isEmpty() || text.length() > 16) {
                reader.setCursor(start);
                throw INVALID_NAME.createWithContext(reader);
            }
            playerName = text;
        }
    }

    private void parseSelector() throws CommandSyntaxException {
        usesSelector = true;
        if (!reader.canRead()) throw MISSING_TYPE.createWithContext(reader);
        int start = reader.getCursor();
        char type = reader.read();
        switch (type) {
            case 'p' -> order = EntitySelector.Order.NEAREST;
            case 'a' -> maxResults = Integer.MAX_VALUE;
            case 'r' -> order = EntitySelector.Order.RANDOM;
            case 's' -> currentEntity = true;
            case 'e', 'n' -> {
                includesEntities = true;
                predicate = Entity::isAlive;
                if (type == 'e') maxResults = Integer.MAX_VALUE;
                else order = EntitySelector.Order.NEAREST;
            }
            default -> {
                reader.setCursor(start);
                throw UNKNOWN_TYPE.createWithContext(reader, "@" + type);
            }
        }
        if (type == 'p' || type == 'r') predicate = Entity::isAlive;
        typeLimited = type == 'p' || type == 'a' || type == 'r';
        if (type == 's') includesEntities = true;
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            parseOptions();
        }
    }

    private void parseOptions() throws CommandSyntaxException {
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            reader.skipWhitespace();
            int start = reader.getCursor();
            String option = reader.readString();
            reader.skipWhitespace();
            // The value check runs before the option name is looked up, so "@e[foo]" reports a
            // missing value for 'foo', where the game first reports the unknown option.
            if (!reader.canRead() || reader.peek() != '=') {
                reader.setCursor(start);
                throw VALUELESS.createWithContext(reader, option);
            }
            reader.skip();
            reader.skipWhitespace();
            option(option, start);
            reader.skipWhitespace();
            if (!reader.canRead()) break;
            if (reader.peek() == ',') {
                reader.skip();
            } else if (reader.peek() != ']') {
                throw UNTERMINATED.createWithContext(reader);
            }
        }
        if (!reader.canRead()) throw UNTERMINATED.createWithContext(reader);
        reader.skip();
    }

    private void option(String option, int start) throws CommandSyntaxException {
        switch (option) {
            case "name" -> {
                boolean not = negation();
                String name = reader.readString();
                add(e -> e.getName().getString().equals(name) != not);
            }
            case "tag" -> {
                boolean not = negation();
                String tag = reader.readUnquotedString();
                add(e -> (tag.isEmpty() ? e.getTags().isEmpty() : e.getTags().contains(tag)) != not);
            }
            case "type" -> {
                // Only the selector letter sets typeLimited, so "@e[type=zombie,type=skeleton]" is
                // accepted and matches nothing, where the game refuses a second positive type.
                if (typeLimited) {
                    reader.setCursor(start);
                    throw INAPPLICABLE.createWithContext(reader, option);
                }
                boolean not = negation();
                int at = reader.getCursor();
                if (reader.canRead() && reader.peek() == '#') {
                    reader.skip();
                    TagKey<EntityType<?>> tag = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.read(reader));
                    add(e -> BuiltInRegistries.ENTITY_TYPE.isIn(tag, e.getType()) != not);
                } else {
                    ResourceLocation id = ResourceLocation.read(reader);
                    EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
                    if (type == null) {
                        reader.setCursor(at);
                        throw INVALID_ENTITY_TYPE.createWithContext(reader, id.toString());
                    }
                    includesEntities = type != EntityType.PLAYER || not;
                    add(e -> (e.getType() == type) != not);
                }
            }
            case "limit" -> {
                int at = reader.getCursor();
                int limit = reader.readInt();
                if (limit < 1) {
                    reader.setCursor(at);
                    throw LIMIT_TOO_SMALL.createWithContext(reader);
                }
                maxResults = limit;
            }
            case "sort" -> {
                int at = reader.getCursor();
                String sort = reader.readUnquotedString();
                try {
                    // valueOf on the upper-cased text accepts any letter case, such as "NEAREST"
                    // or "Random", where the game accepts only the lower-case names.
                    order = EntitySelector.Order.valueOf(sort.toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    reader.setCursor(at);
                    throw INVALID_SORT.createWithContext(reader, sort);
                }
            }
            case "distance" -> {
                int at = reader.getCursor();
                distance = range();
                // Only a negative lower end is refused; "..-5" passes with {-infinity, -5}, and
                // since matches squares the upper end it keeps entities within 5 blocks, where the
                // game rejects a negative value at either end.
                if (distance[0] < 0 && distance[0] != Double.NEGATIVE_INFINITY) {
                    reader.setCursor(at);
                    throw NEGATIVE_DISTANCE.createWithContext(reader);
                }
                worldLimited = true;
            }
            case "x" -> { x = reader.readDouble(); worldLimited = true; }
            case "y" -> { y = reader.readDouble(); worldLimited = true; }
            case "z" -> { z = reader.readDouble(); worldLimited = true; }
            default -> {
                reader.setCursor(start);
                throw UNKNOWN_OPTION.createWithContext(reader, option);
            }
        }
    }

    private void add(Predicate<Entity> test) {
        predicate = predicate.and(test);
    }

    private boolean negation() {
        reader.skipWhitespace();
        if (!reader.canRead() || reader.peek() != '!') return false;
        reader.skip();
        reader.skipWhitespace();
        return true;
    }

    /** A number or a range "min..max" (either end may be left out), as {min, max}. */
    private double[] range() throws CommandSyntaxException {
        int start = reader.getCursor();
        Double min = rangeEnd(), max = min;
        if (reader.canRead(2) && reader.peek() == '.' && reader.peek(1) == '.') {
            reader.setCursor(reader.getCursor() + 2);
            max = rangeEnd();
        }
        if (min == null && max == null) {
            reader.setCursor(start);
            throw EMPTY_RANGE.createWithContext(reader);
        }
        double lo = min == null ? Double.NEGATIVE_INFINITY : min, hi = max == null ? Double.POSITIVE_INFINITY : max;
        if (lo > hi) {
            reader.setCursor(start);
            throw SWAPPED_RANGE.createWithContext(reader);
        }
        return new double[]{lo, hi};
    }

    private Double rangeEnd() throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && (Character.isDigit(reader.peek()) || reader.peek() == '-'
                || reader.peek() == '.' && !(reader.canRead(2) && reader.peek(1) == '.'))) reader.skip();
        String number = reader.getString().substring(start, reader.getCursor());
        if (number.isEmpty()) return null;
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw message("Invalid double '" + number + "'").createWithContext(reader);
        }
    }
}
