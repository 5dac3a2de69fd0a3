/* Stand-in for Minecraft's MemoryModuleType: a kind of memory a mob's brain holds. */
package net.minecraft.world.entity.ai.memory;

public final class MemoryModuleType<U> {
    public static final MemoryModuleType<Object> WALK_TARGET = new MemoryModuleType<>();
    public static final MemoryModuleType<Object> LOOK_TARGET = new MemoryModuleType<>();
}
