/* Stand-in for Minecraft's MobEffects: the vanilla effects the mods name. */
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = of(MobEffectCategory.HARMFUL, 0x5A6C81);
    public static final Holder<MobEffect> DIG_SLOWDOWN = of(MobEffectCategory.HARMFUL, 0x4A4217);
    public static final Holder<MobEffect> CONFUSION = of(MobEffectCategory.HARMFUL, 0x551D4A);
    public static final Holder<MobEffect> SLOW_FALLING = of(MobEffectCategory.BENEFICIAL, 0xF3CFB9);

    private static Holder<MobEffect> of(MobEffectCategory category, int color) {
        return Holder.direct(new MobEffect(category, color));
    }
}
