/* Stand-in for Minecraft's EnchantmentHelper: reads enchantment levels from stacks and from what an entity wears or holds in the enchantment's slots. */
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment);
    }

    public static int getEnchantmentLevel(Holder<Enchantment> enchantment, LivingEntity entity) {
        int max = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) if (enchantment.value().matchingSlot(slot)) max = Math.max(max, getItemEnchantmentLevel(enchantment, entity.getItemBySlot(slot)));
        return max;
    }
}
