/* Stand-in for Minecraft's BlockAndTintGetter: a BlockGetter that also answers light levels; the stand-in has no light engine. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter extends BlockGetter {
    default int getBrightness(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY ? 15 : getLightEmission(pos);
    }
}
