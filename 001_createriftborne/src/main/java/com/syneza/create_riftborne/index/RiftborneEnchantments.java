/*
 * Defines resource keys for two phase enchantments and checks whether an entity or a tool carries
 * either one. The enchantments are data-driven registry entries, so each check looks its key up in
 * the level's enchantment registry at call time. An entry that is not present counts as not
 * enchanted rather than as an error.
 */
package com.syneza.create_riftborne.index;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/**
 * Phase enchantment resource keys and server-side checks for them.
 */
public final class RiftborneEnchantments {
    public static final ResourceKey<Enchantment> PHASE_STABILITY =
            ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("create_riftborne", "phase_stability"));
    public static final ResourceKey<Enchantment> PHASE_COLLECTION =
            ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("create_riftborne", "phase_collection"));

    private RiftborneEnchantments() {}

    /** Does this entity carry Phase Stability at any level? */
    public static boolean hasPhaseStability(ServerLevel level, LivingEntity entity) {
        // registryOrThrow fails only if the enchantment registry itself is absent. A missing key
        // turns into null here and gives false. The level lookup covers the entity's equipment, so
        // any piece at level one or higher is enough.
        var holder = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                .getHolder(PHASE_STABILITY).orElse(null);
        return holder != null && EnchantmentHelper.getEnchantmentLevel(holder, entity) > 0;
    }

    /** Does this tool carry Phase Collection at any level? */
    public static boolean hasPhaseCollection(ServerLevel level, ItemStack tool) {
        // An empty stack returns false before the registry lookup.
        if (tool.isEmpty()) return false;
        var holder = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                .getHolder(PHASE_COLLECTION).orElse(null);
        return holder != null && EnchantmentHelper.getItemEnchantmentLevel(holder, tool) > 0;
    }
}
