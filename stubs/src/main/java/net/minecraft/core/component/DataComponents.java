/* Stand-in for Minecraft's DataComponents: the vanilla item data components the mods read and write. */
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class DataComponents {
    public static final DataComponentType<net.minecraft.world.item.component.CustomData> CUSTOM_DATA = register("custom_data");
    public static final DataComponentType<net.minecraft.world.item.component.CustomData> ENTITY_DATA = register("entity_data");
    public static final DataComponentType<net.minecraft.network.chat.Component> CUSTOM_NAME = register("custom_name");
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override", com.mojang.serialization.Codec.BOOL);
    public static final DataComponentType<net.minecraft.world.item.enchantment.ItemEnchantments> ENCHANTMENTS = register("enchantments", net.minecraft.world.item.enchantment.ItemEnchantments.CODEC);
    public static final DataComponentType<net.minecraft.world.item.enchantment.ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments", net.minecraft.world.item.enchantment.ItemEnchantments.CODEC);
    public static final DataComponentType<net.minecraft.world.item.component.ItemContainerContents> CONTAINER = register("container");
    public static final DataComponentType<net.minecraft.world.item.component.BundleContents> BUNDLE_CONTENTS = register("bundle_contents");

    /**
     * Types registered through this overload have no codec, so codec() gives null. In Minecraft,
     * custom data, entity data, custom name, container and bundle contents all carry codecs.
     */
    private static <T> DataComponentType<T> register(String id) {
        return register(id, null);
    }

    private static <T> DataComponentType<T> register(String id, @org.jetbrains.annotations.Nullable com.mojang.serialization.Codec<T> codec) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(id), new DataComponentType<>(codec));
    }
}
