/* Stand-in for NeoForge's IContainerFactory: builds a menu on the client from the extra data the server sent with the open request. */
package net.neoforged.neoforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public interface IContainerFactory<T extends AbstractContainerMenu> extends MenuType.MenuSupplier<T> {
    T create(int windowId, Inventory inv, RegistryFriendlyByteBuf data);

    /** Without extra data, the factory reads an empty buffer. */
    @Override
    default T create(int windowId, Inventory inv) {
        return create(windowId, inv, new RegistryFriendlyByteBuf(net.minecraft.core.HolderLookup.Provider.STATIC));
    }
}
