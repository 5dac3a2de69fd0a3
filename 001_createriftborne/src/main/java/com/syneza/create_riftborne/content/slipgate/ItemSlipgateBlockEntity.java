/*
 * Item slipgate block entity. A Create depot behaviour holds the single ItemStack cargo, and the
 * inherited fuel tank pays for transport. When sending, the base class calls hasPayloadToSend,
 * canDeliverPayloadTo, payloadCost and deliverPayloadTo. On the receiving side, canAcceptDelivery
 * has to pass before acceptDelivery is called, because acceptDelivery merges without checking.
 */
package com.syneza.create_riftborne.content.slipgate;

import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.content.logistics.depot.DepotBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

public class ItemSlipgateBlockEntity extends AbstractSlipgateBlockEntity {

    /**
     * Assigned in addPayloadBehaviours, so it stays null until the base class gathers behaviours;
     * every depot getter below depends on that having happened.
     */
    private DepotBehaviour depot;

    public ItemSlipgateBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public SlipgateKind slipgateKind() {
        return SlipgateKind.ITEM;
    }

    @Override
    protected String goggleKey() {
        return "item_slipgate";
    }

    @Override
    protected String fuelLineKey(String key) {
        return key + ".fluid";
    }

    @Override
    protected void addPayloadBehaviours(List<BlockEntityBehaviour> behaviours) {
        depot = new DepotBehaviour(this);
        // A gate in the receiver role refuses insertion through its depot, so its held stack only
        // changes through acceptDelivery.
        depot.onlyAccepts(stack -> !isReceiverRole());
        depot.withCallback(stack -> {
            // Only the server pushes a sync when the depot contents change.
            if (level != null && !level.isClientSide)
                notifyUpdate();
        });
        behaviours.add(depot);
        depot.addSubBehaviours(behaviours);
    }

    public IFluidHandler getFluidHandler() {
        // Returns the fuel tank; item gates hold fluid only as fuel.
        return fuel;
    }

    public IItemHandler getItemHandler() {
        return depot.itemHandler;
    }

    public DepotBehaviour getDepot() {
        return depot;
    }

    @Override
    protected boolean hasPayloadToSend() {
        return !depot.getHeldItemStack().isEmpty();
    }

    @Override
    protected boolean canDeliverPayloadTo(AbstractSlipgateBlockEntity receiver) {
        return receiver instanceof ItemSlipgateBlockEntity rec && rec.canAcceptDelivery(depot.getHeldItemStack());
    }

    @Override
    protected int payloadCost(double dist) {
        // The cost grows with both distance and the number of items in the held stack.
        return fuelCost(dist, depot.getHeldItemStack().getCount());
    }

    @Override
    protected void deliverPayloadTo(AbstractSlipgateBlockEntity receiver) {
        if (receiver instanceof ItemSlipgateBlockEntity rec) {
            // The receiver gets a copy before the held stack is removed, so the two depots never
            // share one ItemStack instance.
            rec.acceptDelivery(depot.getHeldItemStack().copy());
            depot.removeHeldItem();
        }
    }

    @Override
    protected void consumePayloadOnAnnihilate() {
        depot.removeHeldItem();
    }

    public boolean canAcceptDelivery(ItemStack incoming) {
        if (!isActiveReceiver())
            return false;
        ItemStack held = depot.getHeldItemStack();
        if (held.isEmpty())
            return true;
        // Example: with 40 held and a max of 64, 30 more of the same item and components gives 70
        // > 64 and is refused, while 24 more gives exactly 64 and is accepted.
        return ItemStack.isSameItemSameComponents(held, incoming) && held.getCount() + incoming.getCount() <= held.getMaxStackSize();
    }

    /**
     * Does no capacity or item check of its own. When something is held, only the incoming count
     * is added to a copy of the held stack.
     */
    public void acceptDelivery(ItemStack stack) {
        ItemStack held = depot.getHeldItemStack();
        ItemStack result;
        if (held.isEmpty()) {
            result = stack;
        } else {
            result = held.copy();
            result.grow(stack.getCount());
        }
        // The merged result replaces the depot's stack as a new transported stack centred on the
        // depot.
        depot.setCenteredHeldItem(new TransportedItemStack(result));

        if (level instanceof ServerLevel server)
            spawnSlipParticles(server, worldPosition);
        setChanged();
        notifyUpdate();
    }

    @Override
    protected void writePayloadNbt(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // The payload NBT carries only the fuel tank, under "Tank"; readPayloadNbt reads back the
        // same key.
        tag.put("Tank", fuel.writeToNBT(registries, new CompoundTag()));
    }

    @Override
    protected void readPayloadNbt(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        fuel.readFromNBT(registries, tag.getCompound("Tank"));
    }
}
