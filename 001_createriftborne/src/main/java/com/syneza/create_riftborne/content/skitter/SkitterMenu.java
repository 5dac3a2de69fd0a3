/*
 * Builds the container menu for a skitter: 33 storage slots and a fuel slot backed by the
 * skitter's item handlers, the player's inventory and hotbar, and a 3x3 crafting grid whose result
 * is worked out on the server. Slot order is fixed at construction, so menu indices 0-79 stay the
 * same whether or not crafting is unlocked. Locked storage and crafting slots are still added, but
 * they hide or refuse items when clicked. Shift-clicks, keep-zone moves and tank filling all
 * address slots by these indices. Any change to the crafting grid starts a server-side recipe
 * lookup that pushes the result slot to the client.
 */
package com.syneza.create_riftborne.content.skitter;

import com.syneza.create_riftborne.index.RiftborneMenus;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * The storage window a Skitter opens. It shows the skitter's storage and fuel slot, the player's inventory,
 * and, when crafting is unlocked, a 3x3 crafting grid with its result slot to the right.
 *
 * <pre>
 * container 0..32 = 33-slot storage (rows 0-3), 33 = fuel slot
 * 34..60  = player inventory   61..69 = hotbar
 * 70..78  = crafting grid      79      = crafting result
 * </pre>
 */
public class SkitterMenu extends AbstractContainerMenu {

    /**
     * Size of the storage handler and of the blank handler built when no skitter is bound. It is
     * also the menu index of the fuel slot, which follows the last storage slot.
     */
    public static final int INV_SIZE = 33;

    /**
     * Menu index of the first crafting grid slot. CRAFT_END is exclusive, so the grid spans 70-78
     * and the result sits at 79.
     */
    private static final int CRAFT_START = 70;
    private static final int CRAFT_END = 79;
    private static final int RESULT_INDEX = 79;

    /**
     * Can be null on the client when the entity id in the open buffer did not resolve; every use
     * in this class checks for null first.
     */
    public final Skitter skitter;
    /**
     * Either the skitter's own handlers or fresh empty ones of the same sizes, so the menu always
     * has the same slot count.
     */
    private final IItemHandler inv;
    private final IItemHandler fuel;
    /** The 3x3 grid and its result. */
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    /**
     * Holds the single crafted output at container index 0, filled only by slotChangedCraftingGrid
     * on the server.
     */
    private final ResultContainer resultSlots = new ResultContainer();
    /**
     * With no skitter this is ContainerLevelAccess.NULL, whose execute runs nothing, so recipe
     * updates and grid clearing are skipped.
     */
    private final ContainerLevelAccess access;
    /**
     * Needed by the result slot and by the server-side recipe check, which casts it to
     * ServerPlayer.
     */
    private final net.minecraft.world.entity.player.Player player;

    /** Client-side factory: the skitter's entity id rides along in the open-menu buffer. */
    public static SkitterMenu create(int id, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // The entity id written into the open-menu buffer is read here and looked up in the
        // client's level.
        var e = playerInv.player.level().getEntity(buf.readVarInt());
        // A missing entity or one of another type gives null, and the constructor then uses blank
        // handlers.
        Skitter skitter = e instanceof Skitter s ? s : null;
        return new SkitterMenu(id, playerInv, skitter);
    }

    public SkitterMenu(int id, Inventory playerInv, Skitter skitter) {
        super(RiftborneMenus.SKITTER.get(), id);
        this.skitter = skitter;
        this.inv = skitter != null ? skitter.getInventory() : new ItemStackHandler(INV_SIZE);
        this.fuel = skitter != null ? skitter.getFuelSlot() : new ItemStackHandler(1);

        // Effectively final copy that the anonymous storage slots below capture.
        final var sk = skitter;

        // Four storage rows: a full row of 9, then three rows of 8. Locked slots refuse items
        // and don't highlight.
        int colX = 97;
        final int[] storageRowY = { 114, 145, 163, 181 };
        for (int row = 0; row < storageRowY.length; row++) {
            int cols = row == 0 ? 9 : 8;
            for (int col = 0; col < cols; col++) {
                // Row 0 maps to handler indices 0-8; for example, row 2, col 3 gives 9 + 8 + 3 =
                // 20, and row 3, col 7 ends at 32. Menu indices follow the same order because
                // slots are added in this order.
                int idx = row == 0 ? col : 9 + (row - 1) * 8 + col; // full row 0, then the unlockable 8 per row
                addSlot(new SlotItemHandler(inv, idx, colX + col * 18, storageRowY[row]) {
                    @Override public boolean mayPlace(net.minecraft.world.item.ItemStack s) {
                        // Checked against the handler index, so a locked slot rejects an item even
                        // when the handler itself would accept it.
                        return (sk == null || sk.isSlotUnlocked(getSlotIndex())) && super.mayPlace(s);
                    }
                    @Override public boolean isHighlightable() {
                        return sk == null || sk.isSlotUnlocked(getSlotIndex());
                    }
                    // Honor the (upgradeable) per-stack limit instead of the item default of 64.
                    @Override public int getMaxStackSize(net.minecraft.world.item.ItemStack s) {
                        // storageStackLimitFor sets the cap for each stack, so a slot can hold
                        // more than the item's own maximum.
                        return sk == null ? super.getMaxStackSize(s) : sk.storageStackLimitFor(s);
                    }
                    // Take at most one item stack's worth at a time, even when the slot holds more.
                    @Override public net.minecraft.world.item.ItemStack remove(int amount) {
                        var cur = getItem();
                        // Example: a slot holding 200 of an item that stacks to 64 gives up
                        // min(200, 64) = 64 per pickup. An empty slot passes the amount through
                        // unchanged.
                        return super.remove(cur.isEmpty() ? amount : Math.min(amount, cur.getMaxStackSize()));
                    }
                });
            }
        }
        // Fuel slot at menu index 33, with no unlock check or custom limit.
        addSlot(new SlotItemHandler(fuel, 0, 49, 156));

        // Player inventory + hotbar, below the storage.
        final int[] invRowY = { 233, 251, 269 };
        // Main inventory container indices 9-35 become menu indices 34-60.
        for (int row = 0; row < invRowY.length; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(playerInv, col + row * 9 + 9, 97 + col * 18, invRowY[row]));
        // Hotbar container indices 0-8 are added last, as menu indices 61-69.
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(playerInv, col, 97 + col * 18, 303));

        // Crafting: a 3x3 grid to the right of the player inventory, with the result slot centred below it.
        this.player = playerInv.player;
        this.access = skitter != null ? ContainerLevelAccess.create(skitter.level(), skitter.blockPosition())
                : ContainerLevelAccess.NULL;
        int craftX = 275, craftY = 233;
        // Grid slots are always added, even while crafting is locked, so the result always sits at
        // index 79; isActive hides them instead.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++)
                addSlot(craftGridSlot(col + row * 3, craftX + col * 18, craftY + row * 18));
        addSlot(craftResultSlot(293, 287));
    }

    /** Whether the crafting grid is unlocked. It hinges on the skitter; an unbound menu hides the slots. */
    public boolean hasCrafting() {
        // Evaluated on every call, so unlocking the upgrade while the menu is open shows the grid
        // straight away.
        return skitter != null && skitter.hasCrafting();
    }

    /**
     * Also used by setCraftSlotPositions to rebuild a slot at new coordinates over the same
     * container index.
     */
    private Slot craftGridSlot(int containerIndex, int x, int y) {
        return new Slot(craftSlots, containerIndex, x, y) {
            @Override public boolean isActive() {
                return SkitterMenu.this.hasCrafting();
            }

            // While locked, nothing can be placed into the hidden grid slots.
            @Override public boolean mayPlace(net.minecraft.world.item.ItemStack s) {
                return SkitterMenu.this.hasCrafting();
            }
        };
    }

    private ResultSlot craftResultSlot(int x, int y) {
        // Built over the same grid and result containers, so taking the output consumes the grid
        // ingredients through ResultSlot.
        return new ResultSlot(player, craftSlots, resultSlots, 0, x, y) {
            @Override public boolean isActive() {
                return SkitterMenu.this.hasCrafting();
            }

            @Override public boolean mayPickup(net.minecraft.world.entity.player.Player p) {
                // Pickup needs both the unlock and the base class's own check.
                return SkitterMenu.this.hasCrafting() && super.mayPickup(p);
            }
        };
    }

    /**
     * The menu closes when no skitter is bound, when the skitter is dead, or when the player is
     * out of interaction range with 8 as the extra distance.
     */
    @Override
    public boolean stillValid(Player player) {
        // Stay open only while the skitter is alive and the player stays close, just like a chest.
        return skitter != null && skitter.isAlive() && player.canInteractWithEntity(skitter, 8);
    }

    /** Shift-clicking moves stacks between the storage, the crafting grid and the player's inventory. */
    @Override
    public net.minecraft.world.item.ItemStack quickMoveStack(Player player, int index) {
        // Returns EMPTY when nothing moved; otherwise it returns the copy taken before the move,
        // which tells the caller that a move happened.
        var moved = net.minecraft.world.item.ItemStack.EMPTY;
        var slot = slots.get(index);
        if (!slot.hasItem())
            return moved;
        var stack = slot.getItem();
        moved = stack.copy();

        final int playerStart = 34;
        // Storage targets start at handler slot 9, so shift-clicks never fill slots 0-8; only
        // transferToKeepZone reaches those. bulkEnd is the skitter's unlocked count; for example,
        // with all 33 unlocked the range is 9-32.
        final int playerEnd = 70; // exclusive: player inventory (34-60) and hotbar (61-69)
        // Only the unlocked part of storage is a valid target.
        int bulkEnd = skitter != null ? skitter.unlockedSlotCount() : INV_SIZE;

        // onCraftedBy runs before the move. The reverse flag fills from the hotbar end backwards.
        // onQuickCraft then gets the copy and the remainder, so it can count how many items were
        // crafted.
        if (index == RESULT_INDEX) {
            // Crafting result goes into the player inventory, not into the storage.
            access.execute((lvl, pos) -> stack.getItem().onCraftedBy(stack, lvl, player));
            if (!moveItemStackTo(stack, playerStart, playerEnd, true))
                return ItemStack.EMPTY;
            slot.onQuickCraft(stack, moved);
        } else if (index >= CRAFT_START && index < CRAFT_END) {
            // Anything moved out of the grid returns to the player inventory, then the unlocked storage.
            if (!moveItemStackTo(stack, playerStart, playerEnd, false) && !moveItemStackTo(stack, Skitter.LOCKED_SLOTS, bulkEnd, false))
                return ItemStack.EMPTY;
        } else if (index < playerStart) {
            // Storage / fuel: into the player inventory.
            if (!moveItemStackTo(stack, playerStart, playerEnd, true))
                return ItemStack.EMPTY;
        } else {
            // Player -> the fuel slot first, then the unlocked storage.
            if (!moveItemStackTo(stack, INV_SIZE, INV_SIZE + 1, false) && !moveItemStackTo(stack, Skitter.LOCKED_SLOTS, bulkEnd, false))
                return ItemStack.EMPTY;
        }

        // A fully moved stack empties the slot; a partial move only marks it changed.
        if (stack.isEmpty())
            slot.set(ItemStack.EMPTY);
        else
            slot.setChanged();
        // Equal counts mean nothing moved, which counts as a failure.
        if (stack.getCount() == moved.getCount())
            return ItemStack.EMPTY;
        // For the result slot, onTake is what consumes the grid ingredients.
        slot.onTake(player, stack);
        if (index == RESULT_INDEX)
            player.drop(stack, false); // anything left over is dropped
        return moved;
    }

    /** Moves the stack in a storage or player slot (9 to 69) into the unlocked keep zone at the start of
     *  storage. No-op out of range. */
    public void transferToKeepZone(int index) {
        // Valid indices run from 9 to 69: storage from 9 onward, the fuel slot, the player
        // inventory and the hotbar. Anything else, or an unbound menu, returns at once.
        if (skitter == null || index < Skitter.LOCKED_SLOTS || index >= CRAFT_START)
            return;
        // keepZoneUnlocked is the exclusive end of the keep zone; 0 or less means no keep slot is
        // unlocked.
        int keepEnd = skitter.keepZoneUnlocked();
        if (keepEnd <= 0)
            return;
        var slot = slots.get(index);
        if (!slot.hasItem())
            return;
        var stack = slot.getItem();
        // The source slot is updated and changes are broadcast only when something moved, so a
        // full keep zone leaves everything untouched.
        if (moveItemStackTo(stack, 0, keepEnd, false)) {
            if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
            broadcastChanges();
        }
    }

    /** Uses the item in the given slot on the skitter's tank and puts back whatever the skitter returns. */
    public void fillTankFromSlot(Player player, int index) {
        // Accepts any valid menu index, including player and crafting slots.
        if (skitter == null || index < 0 || index >= slots.size())
            return;
        var slot = slots.get(index);
        if (!slot.hasItem())
            return;
        // useFluidBucket returns the stack to put back, or null when nothing happened, in which
        // case the slot is left as it was.
        var result = skitter.useFluidBucket(player, slot.getItem());
        if (result != null) {
            slot.set(result);
            broadcastChanges();
        }
    }

    /* ---- crafting ---------------------------------------------------------------------- */

    @Override
    public void slotsChanged(net.minecraft.world.Container container) {
        // Only grid changes with crafting unlocked start a recipe lookup. access.execute supplies
        // the level and runs only when a skitter is bound.
        if (container == craftSlots && hasCrafting()) {
            access.execute((lvl, pos) -> slotChangedCraftingGrid(this, lvl, player, craftSlots, resultSlots));
        }
        super.slotsChanged(container);
    }

    @Override
    public void removed(Player p) {
        // Items still in the grid go back to the player through clearContainer; with NULL access
        // this step is skipped.
        super.removed(p);
        // Return whatever was left in the grid rather than losing it with the GUI.
        access.execute((lvl, pos) -> clearContainer(p, craftSlots));
    }

    /** Reposition the crafting grid + result live. */
    public void setCraftSlotPositions(int gridX, int gridY, int resultX, int resultY) {
        // Slot coordinates are final, so a moved slot is replaced by a new one. The new slot keeps
        // the same grid container index, so the items stay where they are.
        for (int i = 0; i < 9; i++) {
            // Example: with gridX 275 and i = 5, the column is 2 and the row is 1, so x = 311 and
            // y = gridY + 18.
            int x = gridX + (i % 3) * 18, y = gridY + (i / 3) * 18;
            var old = slots.get(CRAFT_START + i);
            if (old.x != x || old.y != y) {
                Slot ns = craftGridSlot(i, x, y);
                // slots.set bypasses addSlot, which is what assigns menu indices, so the index is
                // set by hand to keep 70-78.
                ns.index = CRAFT_START + i;
                slots.set(CRAFT_START + i, ns);
            }
        }
        var oldResult = slots.get(RESULT_INDEX);
        // An unchanged position keeps the existing slot object.
        if (oldResult.x != resultX || oldResult.y != resultY) {
            ResultSlot ns = craftResultSlot(resultX, resultY);
            ns.index = RESULT_INDEX;
            slots.set(RESULT_INDEX, ns);
        }
    }

    private static void slotChangedCraftingGrid(SkitterMenu menu, Level level, Player player,
            CraftingContainer craftSlots, ResultContainer resultSlots) {
        // Runs only on the server; the client gets the result through the packet at the end.
        if (level.isClientSide)
            return;
        var input = craftSlots.asCraftInput();
        var sp = (ServerPlayer) player;
        var result = ItemStack.EMPTY;
        MinecraftServer server = level.getServer();
        if (server == null)
            return;
        Optional<RecipeHolder<CraftingRecipe>> opt = server.getRecipeManager()
                .getRecipeFor(RecipeType.CRAFTING, input, level, (RecipeHolder<CraftingRecipe>) null);
        if (opt.isPresent()) {
            var holder = opt.get();
            // setRecipeUsed decides whether this player may use the recipe. If it says no, or the
            // assembled item's feature is disabled, the result stays EMPTY and the slot is
            // cleared.
            if (resultSlots.setRecipeUsed(level, sp, holder)) {
                var assembled = holder.value().assemble(input, level.registryAccess());
                if (assembled.isItemEnabled(level.enabledFeatures()))
                    result = assembled;
            }
        }
        resultSlots.setItem(0, result);
        // setRemoteSlot records what the client will hold, so the next broadcastChanges does not
        // resend it. The packet carries a fresh state id.
        menu.setRemoteSlot(RESULT_INDEX, result);
        sp.connection.send(new ClientboundContainerSetSlotPacket(menu.containerId, menu.incrementStateId(),
                RESULT_INDEX, result));
    }
}
