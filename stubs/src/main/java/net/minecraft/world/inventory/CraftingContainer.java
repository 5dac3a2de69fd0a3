/* Stand-in for Minecraft's CraftingContainer: a crafting grid of stacks. */
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;

public interface CraftingContainer extends Container {
    int getWidth();

    int getHeight();

    /**
     * In the game, each grid supplies getItems itself; here a default reads every slot into a new
     * list.
     */
    default List<ItemStack> getItems() {
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < getContainerSize(); i++) out.add(getItem(i));
        return out;
    }

    default CraftingInput asCraftInput() {
        return CraftingInput.of(getWidth(), getHeight(), getItems());
    }
}
