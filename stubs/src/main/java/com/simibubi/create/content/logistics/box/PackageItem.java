/* Stand-in for Create's PackageItem: a cardboard package item that carries item stacks in its container component. */
package com.simibubi.create.content.logistics.box;

import java.util.List;

import com.simibubi.create.AllItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

public class PackageItem extends Item {
    public PackageItem(Properties properties) {
        super(properties);
    }

    public static ItemStack containing(List<ItemStack> stacks) {
        ItemStack box = AllItems.PACKAGE.asStack();
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(stacks));
        return box;
    }
}
