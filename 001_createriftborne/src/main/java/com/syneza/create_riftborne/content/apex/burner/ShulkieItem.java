/*
 * The Shulkie, an always-edible snack that also fuels the Shulker Burner. Eating one on the server
 * grants Slow Falling and Reach Boost for the configured number of seconds, refreshed on every
 * Shulkie eaten. The food values and always-edible flag come from the item properties.
 */
package com.syneza.create_riftborne.content.apex.burner;

import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.index.RiftborneMobEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Always-edible food that leaves the eater floating gently and reaching further. */
public class ShulkieItem extends Item {

    public ShulkieItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.isClientSide) {
            int ticks = RiftborneConfig.SHULKIE_EFFECT_SECONDS.get() * 20;
            entity.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, ticks, 0));
            entity.addEffect(new MobEffectInstance(RiftborneMobEffects.REACH_BOOST, ticks, 0));
        }
        return super.finishUsingItem(stack, level, entity);
    }
}
