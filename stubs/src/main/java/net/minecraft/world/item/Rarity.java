/* Stand-in for Minecraft's Rarity: how rare an item is. */
package net.minecraft.world.item;

public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC
}
