/* Stand-in for Create's FilteringBehaviour: a one-item filter slot on a block entity, limited by a predicate and saved with it; a right-click on the slot with an item the predicate takes sets it. */
package com.simibubi.create.foundation.blockEntity.behaviour.filtering;

import java.util.function.Predicate;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class FilteringBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<FilteringBehaviour> TYPE = new BehaviourType<>("filtering");

    protected final ValueBoxTransform slotPositioning;
    private Predicate<ItemStack> predicate = stack -> true;
    private ItemStack filter = ItemStack.EMPTY;

    public FilteringBehaviour(SmartBlockEntity be, ValueBoxTransform slot) {
        super(be);
        this.slotPositioning = slot;
    }

    public FilteringBehaviour withPredicate(Predicate<ItemStack> predicate) {
        this.predicate = predicate;
        return this;
    }

    public boolean setFilter(ItemStack stack) {
        if (!stack.isEmpty() && !predicate.test(stack)) return false;
        filter = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
        blockEntity.setChanged();
        blockEntity.sendData();
        return true;
    }

    /** Create's filter click: an item that the filter takes, used on its slot, becomes the filter (the item is kept). */
    public static void onBlockActivated(PlayerInteractEvent.RightClickBlock event) {
        FilteringBehaviour filtering = get(event.getLevel(), event.getPos(), TYPE);
        ItemStack held = event.getItemStack();
        // Here any held item the predicate accepts is copied as the filter and stays in the hand;
        // Create instead takes a filter item from a survival player's hand and gives back the old
        // one.
        if (filtering == null || held.isEmpty() || !filtering.predicate.test(held)) return;
        if (filtering.slotPositioning instanceof ValueBoxTransform.Sided sided) sided.fromSide(event.getFace());
        Vec3 local = event.getHitVec().getLocation().subtract(Vec3.atLowerCornerOf(event.getPos()));
        if (!filtering.slotPositioning.testHit(event.getLevel(), event.getPos(), event.getLevel().getBlockState(event.getPos()), local)) return;
        if (!event.getLevel().isClientSide()) filtering.setFilter(held);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    public ItemStack getFilter() {
        return filter.copy();
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    @Override
    public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        nbt.put("Filter", filter.saveOptional(registries));
    }

    @Override
    public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        filter = ItemStack.parseOptional(registries, nbt.getCompound("Filter"));
    }
}
