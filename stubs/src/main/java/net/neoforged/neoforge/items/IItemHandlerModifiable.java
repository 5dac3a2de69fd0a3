/* Stand-in for NeoForge's IItemHandlerModifiable: an item handler whose slots can be set directly. */
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandlerModifiable extends IItemHandler {
    void setStackInSlot(int slot, ItemStack stack);
}
