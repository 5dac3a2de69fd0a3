/*
 * Food item that eases phase blight. Eating it on the server lowers the player's blight by a fixed
 * number of hearts through PhaseBlight.reduceBlight and removes the nausea and slowness that high
 * blight applies, so both stop at once. Like a vanilla stew it stacks to one and leaves the bowl
 * behind.
 */
package com.syneza.create_riftborne.content.phase_blight;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class PhasingStewItem extends Item {

    /** Stew-sized nutrition; always edible, so a full player can still eat it to shed blight. */
    public static final FoodProperties FOOD = new FoodProperties.Builder()
            .nutrition(6)
            .saturationModifier(0.6f)
            .alwaysEdible()
            .build();

    /** Hearts of blight removed per bowl, measured the way PhaseBlight.reduceBlight counts them. */
    private static final float BLIGHT_HEARTS = 5f;

    public PhasingStewItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        ItemStack result = super.finishUsingItem(stack, level, entity);
        if (!level.isClientSide && entity instanceof ServerPlayer player) {
            PhaseBlight.reduceBlight(player, BLIGHT_HEARTS);
            player.removeEffect(MobEffects.CONFUSION);
            player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        }
        // The stack holds one stew, so an eaten stew leaves an empty stack; give the bowl back.
        return result.isEmpty() ? new ItemStack(Items.BOWL) : result;
    }
}
