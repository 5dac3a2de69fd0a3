/* Stand-in for Create's TooltipModifier: changes an item's tooltip; REGISTRY keeps one modifier per item. */
package com.simibubi.create.foundation.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public interface TooltipModifier {
    Modifiers REGISTRY = new Modifiers();

    void modify(ItemTooltipEvent context);

    default TooltipModifier andThen(TooltipModifier after) {
        return context -> {
            modify(context);
            after.modify(context);
        };
    }

    /** The modifier registered for each item. */
    final class Modifiers {
        private final Map<Item, TooltipModifier> byItem = new ConcurrentHashMap<>();

        public void register(Item item, TooltipModifier modifier) {
            byItem.put(item, modifier);
        }

        public TooltipModifier get(Item item) {
            return byItem.get(item);
        }
    }
}
