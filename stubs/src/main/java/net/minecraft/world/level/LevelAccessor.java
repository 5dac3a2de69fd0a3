/* Stand-in for Minecraft's LevelAccessor: what events hand out as "the level". */
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public interface LevelAccessor {
    @Nullable
    MinecraftServer getServer();

    boolean isClientSide();
}
