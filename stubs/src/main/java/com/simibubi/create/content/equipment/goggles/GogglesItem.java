/* Stand-in for Create's GogglesItem: the engineer's goggles item. */
package com.simibubi.create.content.equipment.goggles;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

public class GogglesItem extends Item {
    public GogglesItem(Properties properties) {
        super(properties);
    }

    /** Only the goggle overlay asks this; the stand-in has no worn-armour slots to read, so nobody wears goggles. */
    public static boolean isWearingGoggles(Player player) {
        return false;
    }
}
