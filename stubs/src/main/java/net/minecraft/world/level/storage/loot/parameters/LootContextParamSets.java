/* Stand-in for Minecraft's LootContextParamSets: the named contexts loot tables are rolled in. */
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
    public static final LootContextParamSet BLOCK = new LootContextParamSet("block");
}
