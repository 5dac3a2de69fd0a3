/* Stand-in for Minecraft's SoundType: a block's sound set; sound is a no-op here, so the sets carry no sounds. */
package net.minecraft.world.level.block;

import org.jetbrains.annotations.Nullable;

public class SoundType {
    public static final SoundType STONE = new SoundType();
    public static final SoundType NETHERITE_BLOCK = new SoundType();
    public static final SoundType COPPER = new SoundType();
    public static final SoundType AMETHYST_CLUSTER = new SoundType();
    public static final SoundType POINTED_DRIPSTONE = new SoundType();
    public static final SoundType SLIME_BLOCK = new SoundType();

    @Nullable
    public net.minecraft.sounds.SoundEvent getPlaceSound() {
        return null;
    }
}
