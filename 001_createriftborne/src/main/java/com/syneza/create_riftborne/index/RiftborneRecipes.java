/*
 * Registers the nexus_conversion recipe type and its serializer through two separate
 * DeferredRegisters, both under create_riftborne. register() has to attach both registers to the
 * bus; otherwise the type or the serializer would be absent from its registry.
 */
package com.syneza.create_riftborne.index;

import com.syneza.create_riftborne.content.apex.nexus.NexusConversionRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Recipe types and serializers. */
public class RiftborneRecipes {

    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE,
                    "create_riftborne");

    public static final DeferredRegister<RecipeSerializer<?>>
            RECIPE_SERIALIZERS = DeferredRegister.create(
            Registries.RECIPE_SERIALIZER, "create_riftborne");

    /** Nexus conversion recipe type; its string form is its registry id. */
    public static final DeferredHolder<RecipeType<?>,
            RecipeType<NexusConversionRecipe>> NEXUS_CONVERSION_TYPE =
            RECIPE_TYPES.register("nexus_conversion",
                    id -> new RecipeType<NexusConversionRecipe>() {
                        // The register overload that takes a function passes in the full id, for
                        // example create_riftborne:nexus_conversion, and toString returns that id.
                        @Override
                        public String toString() { return id.toString(); }
                    });

    /**
     * Uses the same name as the recipe type but lives in the serializer registry, so the two ids
     * do not clash.
     */
    public static final DeferredHolder<RecipeSerializer<?>,
            NexusConversionRecipe.Serializer> NEXUS_CONVERSION_SERIALIZER =
            RECIPE_SERIALIZERS.register("nexus_conversion",
                    NexusConversionRecipe.Serializer::new);

    private RiftborneRecipes() {}

    public static void register(IEventBus bus) {
        RECIPE_TYPES.register(bus);
        RECIPE_SERIALIZERS.register(bus);
    }
}
