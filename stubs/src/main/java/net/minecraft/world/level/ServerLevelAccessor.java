/* Stand-in for Minecraft's ServerLevelAccessor: a level accessor that belongs to a server level. */
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {
    default net.minecraft.server.level.ServerLevel getLevel() {
        return (net.minecraft.server.level.ServerLevel) this;
    }
}
