/*
 * Stand-in for Create's DeployerApplicationRecipe (create:deploying): the item a deployer works on and the item it holds
 * (the two ingredients, in that order), turned into a list of results ({"id", "count"}).
 */
package com.simibubi.create.content.kinetics.deployer;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * A record implementing Recipe directly here, unlike Create's deploying recipe, which extends its
 * item-application and processing recipe classes.
 */
public record DeployerApplicationRecipe(List<Ingredient> ingredients, List<ItemStack> results) implements Recipe<RecipeInput> {
    public static final RecipeType<DeployerApplicationRecipe> TYPE = RecipeType.simple("create:deploying");
    public static final MapCodec<DeployerApplicationRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Ingredient.CODEC.listOf().fieldOf("ingredients").forGetter(DeployerApplicationRecipe::ingredients),
            ItemStack.STRICT_CODEC.listOf().fieldOf("results").forGetter(DeployerApplicationRecipe::results)
    ).apply(i, DeployerApplicationRecipe::new));
    public static final RecipeSerializer<DeployerApplicationRecipe> SERIALIZER = Registry.register(BuiltInRegistries.RECIPE_SERIALIZER,
            ResourceLocation.fromNamespaceAndPath("create", "deploying"), new RecipeSerializer<>() {
                @Override public MapCodec<DeployerApplicationRecipe> codec() { return CODEC; }
                // Null in this stub, unlike Create's serializer, whose stream codec sends the
                // recipe to clients.
                @Override public StreamCodec<RegistryFriendlyByteBuf, DeployerApplicationRecipe> streamCodec() { return null; }
            });

    /** The worked-on item and the held item, matched against the ingredients in that order. */
    @Override
    public boolean matches(RecipeInput input, Level level) {
        if (input.size() != ingredients.size()) return false;
        for (int i = 0; i < ingredients.size(); i++) if (!ingredients.get(i).test(input.getItem(i))) return false;
        return true;
    }

    @Override
    public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) {
        return results.get(0).copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return results.get(0);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public RecipeType<?> getType() {
        return TYPE;
    }
}
