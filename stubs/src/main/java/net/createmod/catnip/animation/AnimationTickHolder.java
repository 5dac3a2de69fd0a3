/* Stand-in for Catnip's AnimationTickHolder: the animation clock, read from the given level's game time (no render frames here, so partial ticks are 0). */
package net.createmod.catnip.animation;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public final class AnimationTickHolder {
    private AnimationTickHolder() {}

    public static int getTicks(LevelAccessor level) {
        return level instanceof Level l ? (int) l.getGameTime() : 0;
    }

    public static float getPartialTicks() { return 0; }

    public static float getPartialTicks(LevelAccessor level) { return 0; }

    public static float getRenderTime() { return getPartialTicks(); }

    public static float getRenderTime(LevelAccessor level) { return getTicks(level) + getPartialTicks(level); }
}
