/* Stand-in for Minecraft's ResourceArgument: an id that must name an element of one registry (summon's entity type). */
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public class ResourceArgument<T> implements ArgumentType<Holder.Reference<T>> {
    private static final Dynamic2CommandExceptionType NOT_FOUND = new Dynamic2CommandExceptionType((id, registry) -> new LiteralMessage("Can't find element '" + id + "' of type '" + registry + "'"));
    private static final DynamicCommandExceptionType NOT_SUMMONABLE = new DynamicCommandExceptionType(id -> new LiteralMessage("Entity type '" + id + "' cannot be summoned"));
    private final ResourceKey<? extends Registry<T>> registryKey;

    private ResourceArgument(ResourceKey<? extends Registry<T>> registryKey) {
        this.registryKey = registryKey;
    }

    public static <T> ResourceArgument<T> resource(ResourceKey<? extends Registry<T>> registryKey) {
        return new ResourceArgument<>(registryKey);
    }

    @Override
    public Holder.Reference<T> parse(StringReader reader) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocation.read(reader);
        // Looks in the built-in registries only; Minecraft reads the command build context's
        // registries, data-driven ones included.
        Registry<T> registry = BuiltInRegistries.get(registryKey);
        return registry.getHolder(ResourceKey.create(registryKey, id)).orElseThrow(() -> NOT_FOUND.createWithContext(reader, id, registryKey.location()));
    }

    @SuppressWarnings("unchecked")
    public static Holder.Reference<EntityType<?>> getSummonableEntityType(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Holder.Reference<EntityType<?>> type = context.getArgument(name, Holder.Reference.class);
        // Refuses only the player; Minecraft refuses each type marked not summonable, the fishing
        // bobber among them.
        if (type.value() == EntityType.PLAYER) throw NOT_SUMMONABLE.create(type.key().location());
        return type;
    }
}
