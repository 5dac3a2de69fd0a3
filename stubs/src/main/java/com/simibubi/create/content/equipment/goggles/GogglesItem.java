/* Stand-in for Create's GogglesItem: the engineer's goggles item. */
package com.simibubi.create.content.equipment.goggles;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

public class GogglesItem extends Item {
    public GogglesItem(Properties properties) {
        super(properties);
    }

    /** Goggles on the head. */
    public static boolean isWearingGoggles(Player player) {
        return player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD).getItem() instanceof GogglesItem;
    }
}
