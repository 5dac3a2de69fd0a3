/* Stand-in for Minecraft's AbstractContainerMenu: a menu's slots and the moves between them; syncing to a client is a no-op. */
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    @Nullable private final MenuType<?> menuType;
    public final int containerId;
    private int stateId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }

    public void broadcastChanges() {
    }

    public void setRemoteSlot(int slot, ItemStack stack) {
    }

    public int incrementStateId() {
        stateId = stateId + 1 & 32767;
        return stateId;
    }

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    /** A press of the menu's button with that id; menus without buttons ignore it. */
    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /**
     * A click on a slot: PICKUP with button 0 takes or puts down the whole stack (swapping when they differ), with
     * button 1 half of it or one item; QUICK_MOVE shift-moves the slot through quickMoveStack while it keeps moving.
     */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            if (!slot.mayPickup(player)) return;
            for (ItemStack moved = quickMoveStack(player, slotId); !moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved); )
                moved = quickMoveStack(player, slotId);
            return;
        }
        if (type != ClickType.PICKUP) return;
        ItemStack in = slot.getItem();
        if (carried.isEmpty()) {
            if (in.isEmpty() || !slot.mayPickup(player)) return;
            ItemStack taken = slot.remove(button == 0 ? in.getCount() : (in.getCount() + 1) / 2);
            slot.onTake(player, taken);
            carried = taken;
        } else if (in.isEmpty() || ItemStack.isSameItemSameComponents(in, carried)) {
            if (!slot.mayPlace(carried)) return;
            int room = slot.getMaxStackSize(carried) - in.getCount();
            int n = Math.min(room, button == 0 ? carried.getCount() : 1);
            if (n <= 0) return;
            if (in.isEmpty()) slot.setByPlayer(carried.split(n));
            else {
                in.grow(n);
                carried.shrink(n);
                slot.setChanged();
            }
        } else if (slot.mayPlace(carried) && slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
            ItemStack taken = slot.remove(in.getCount());
            slot.onTake(player, taken);
            slot.setByPlayer(carried);
            carried = taken;
        }
        broadcastChanges();
    }

    /** The menu closes: the carried stack goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    /** Gives the container's stacks back to the player. */
    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.removeItemNoUpdate(i);
            if (!stack.isEmpty()) player.getInventory().placeItemBackInInventory(stack);
        }
    }

    /** Moves the stack into slots start (inclusive) to end (exclusive): first onto matching stacks, then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack in = slot.getItem();
                if (pass == 0) {
                    if (in.isEmpty() || !stack.isStackable() || !ItemStack.isSameItemSameComponents(stack, in)) continue;
                    int room = slot.getMaxStackSize(in) - in.getCount();
                    if (room <= 0) continue;
                    int amount = Math.min(room, stack.getCount());
                    in.grow(amount);
                    stack.shrink(amount);
                    slot.setChanged();
                    moved = true;
                } else if (in.isEmpty() && slot.mayPlace(stack)) {
                    int amount = Math.min(slot.getMaxStackSize(stack), stack.getCount());
                    slot.setByPlayer(stack.split(amount));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
