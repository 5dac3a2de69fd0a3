/* Stand-in for Minecraft's PlacementModifierType: the registered kind of a placement modifier, giving its codec. */
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.MapCodec;

public interface PlacementModifierType<P extends PlacementModifier> {
    MapCodec<P> codec();
}
