/* Stand-in for Minecraft's MobEffects: the vanilla effects the mods name, registered under their ids. */
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffects {
    /**
     * Slowness gets no attribute modifier here; Minecraft's lowers movement speed.
     */
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = of("slowness", MobEffectCategory.HARMFUL, 0x5A6C81);
    public static final Holder<MobEffect> DIG_SLOWDOWN = of("mining_fatigue", MobEffectCategory.HARMFUL, 0x4A4217);
    public static final Holder<MobEffect> CONFUSION = of("nausea", MobEffectCategory.HARMFUL, 0x551D4A);
    public static final Holder<MobEffect> SLOW_FALLING = of("slow_falling", MobEffectCategory.BENEFICIAL, 0xF3CFB9);

    private static Holder<MobEffect> of(String name, MobEffectCategory category, int color) {
        return Holder.direct(net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT,
                net.minecraft.resources.ResourceLocation.withDefaultNamespace(name), new MobEffect(category, color)));
    }
}
