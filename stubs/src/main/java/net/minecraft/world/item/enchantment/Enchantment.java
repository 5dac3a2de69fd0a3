/* Stand-in for Minecraft's Enchantment: a data-driven enchantment; the mods only name it by its registry key and count its levels. */
package net.minecraft.world.item.enchantment;

public final class Enchantment {
}
