/* Stand-in for Minecraft's AbstractFurnaceBlockEntity: only the furnace fuel table (burn ticks per item). */
package net.minecraft.world.level.block.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public abstract class AbstractFurnaceBlockEntity {
    public static Map<Item, Integer> getFuel() {
        // Only seven fuels are listed here; Minecraft's table has many more, such as planks and
        // sticks.
        Map<Item, Integer> fuel = new LinkedHashMap<>();
        fuel.put(Items.LAVA_BUCKET, 20000);
        fuel.put(Items.COAL_BLOCK, 16000);
        fuel.put(Items.BLAZE_ROD, 2400);
        fuel.put(Items.COAL, 1600);
        fuel.put(Items.CHARCOAL, 1600);
        fuel.put(Items.DRIED_KELP_BLOCK, 4001);
        fuel.put(Items.OAK_LOG, 300);
        return fuel;
    }
}
