/* Stand-in for Minecraft's NumberProvider: a number a loot table draws (e.g. its rolls). */
package net.minecraft.world.level.storage.loot.providers.number;

public interface NumberProvider {
    float getFloat();
}
