/* Stand-in for Minecraft's LootContextParamSet: a named kind of loot context. */
package net.minecraft.world.level.storage.loot.parameters;

public record LootContextParamSet(String name) {
}
