/*
 * Defines a one-item-in, one-item-out recipe of the NEXUS_CONVERSION type. It matches when the
 * ingredient accepts slot 0 of a SingleRecipeInput, and crafting returns a copy of the stored
 * output. The nested serializer reads the input and output fields through a map codec and sends
 * them over the network as ingredient, then item stack. Serializer and type both come from the
 * RiftborneRecipes registrations.
 */
package com.syneza.create_riftborne.content.apex.nexus;

import com.syneza.create_riftborne.index.RiftborneRecipes;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

public class NexusConversionRecipe implements Recipe<SingleRecipeInput> {

    private final Ingredient input;
    private final ItemStack output;

    public NexusConversionRecipe(Ingredient input, ItemStack output) {
        this.input = input;
        this.output = output;
    }

    public Ingredient input() {
        return input;
    }

    public ItemStack output() {
        return output;
    }

    @Override
    public boolean matches(SingleRecipeInput in, Level level) {
        // Only slot 0 is tested; the level is not consulted.
        return input.test(in.getItem(0));
    }

    @Override
    public ItemStack assemble(SingleRecipeInput in, HolderLookup.Provider registries) {
        // Copying the stored output keeps the recipe's own stack from being changed by whoever
        // receives the result.
        return output.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Grid size is irrelevant for a single-slot input, so every size is accepted.
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // Returns the stored stack itself, not a copy.
        return output;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RiftborneRecipes.NEXUS_CONVERSION_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return RiftborneRecipes.NEXUS_CONVERSION_TYPE.get();
    }

    public static class Serializer implements RecipeSerializer<NexusConversionRecipe> {

        /**
         * Reads the fields input (an Ingredient) and output (an item stack under
         * ItemStack.STRICT_CODEC) and builds the recipe through the constructor.
         */
        public static final MapCodec<NexusConversionRecipe> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                Ingredient.CODEC.fieldOf("input").forGetter(r -> r.input),
                ItemStack.STRICT_CODEC.fieldOf("output").forGetter(r -> r.output)
        ).apply(inst, NexusConversionRecipe::new));

        /**
         * Writes the input contents first and the output stack second; decoding reads them in the
         * same order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, NexusConversionRecipe> STREAM_CODEC =
                StreamCodec.composite(
                        Ingredient.CONTENTS_STREAM_CODEC, r -> r.input,
                        ItemStack.STREAM_CODEC, r -> r.output,
                        NexusConversionRecipe::new
                );

        @Override
        public MapCodec<NexusConversionRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, NexusConversionRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
