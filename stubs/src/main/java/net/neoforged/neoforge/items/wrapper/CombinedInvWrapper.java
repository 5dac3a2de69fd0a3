/* Stand-in for NeoForge's CombinedInvWrapper: several item handlers seen as one, their slots one after another. */
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class CombinedInvWrapper implements IItemHandlerModifiable {
    private final IItemHandlerModifiable[] handlers;

    public CombinedInvWrapper(IItemHandlerModifiable... handlers) {
        this.handlers = handlers;
    }

    /** The handler index and its local slot for a combined slot, or null when out of range. */
    private int[] locate(int slot) {
        if (slot < 0) return null;
        for (int i = 0; i < handlers.length; i++) {
            if (slot < handlers[i].getSlots()) return new int[] {i, slot};
            slot -= handlers[i].getSlots();
        }
        return null;
    }

    @Override
    public int getSlots() {
        // Slot counts are summed on each call here, so a handler that changes size is seen at
        // once, while NeoForge's class fixes the offsets when constructed.
        int n = 0;
        for (IItemHandlerModifiable h : handlers) n += h.getSlots();
        return n;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        int[] at = locate(slot);
        return at == null ? ItemStack.EMPTY : handlers[at[0]].getStackInSlot(at[1]);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        int[] at = locate(slot);
        return at == null ? stack : handlers[at[0]].insertItem(at[1], stack, simulate);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        int[] at = locate(slot);
        return at == null ? ItemStack.EMPTY : handlers[at[0]].extractItem(at[1], amount, simulate);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        int[] at = locate(slot);
        if (at != null) handlers[at[0]].setStackInSlot(at[1], stack);
    }

    @Override
    public int getSlotLimit(int slot) {
        int[] at = locate(slot);
        return at == null ? 0 : handlers[at[0]].getSlotLimit(at[1]);
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        int[] at = locate(slot);
        return at != null && handlers[at[0]].isItemValid(at[1], stack);
    }
}
