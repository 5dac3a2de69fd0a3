/* Stand-in for Create's GogglesItem: the engineer's goggles item, worn on the head (using it puts it on). */
package com.simibubi.create.content.equipment.goggles;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

public class GogglesItem extends Item {
    public GogglesItem(Properties properties) {
        super(properties);
    }

    /** Using the goggles swaps them with what the head wears, as wearables do. */
    @Override
    public net.minecraft.world.InteractionResultHolder<net.minecraft.world.item.ItemStack> use(net.minecraft.world.level.Level level, Player player,
                                                                                             net.minecraft.world.InteractionHand hand) {
        net.minecraft.world.item.ItemStack worn = player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD);
        player.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, player.getItemInHand(hand).copy());
        return net.minecraft.world.InteractionResultHolder.sidedSuccess(worn.copy(), level.isClientSide());
    }

    /** Goggles on the head. */
    public static boolean isWearingGoggles(Player player) {
        return player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD).getItem() instanceof GogglesItem;
    }
}
