/* Stand-in for Create's LinkBehaviour: the two frequency slots of a redstone-link style block, saved with it. */
package com.simibubi.create.content.redstone.link;

import java.util.function.IntConsumer;

import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler.Frequency;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class LinkBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<LinkBehaviour> TYPE = new BehaviourType<>("redstone_link");

    private final Couple<ValueBoxTransform> slots;
    /**
     * This callback is stored but never called, because this stub's behaviour never joins a link
     * network. In Create, a receiver gets each change in network strength through this callback.
     */
    private final IntConsumer signalCallback;
    private Frequency frequencyFirst = Frequency.EMPTY;
    private Frequency frequencyLast = Frequency.EMPTY;

    protected LinkBehaviour(SmartBlockEntity be, Couple<ValueBoxTransform> slots, IntConsumer signalCallback) {
        super(be);
        this.slots = slots;
        this.signalCallback = signalCallback;
    }

    public static LinkBehaviour receiver(SmartBlockEntity be, Couple<ValueBoxTransform> slots, IntConsumer signalCallback) {
        return new LinkBehaviour(be, slots, signalCallback);
    }

    public Couple<Frequency> getNetworkKey() {
        return Couple.create(frequencyFirst, frequencyLast);
    }

    /** Whether a world-space hit lands on the first or the second slot. */
    public boolean testHit(boolean first, Vec3 hit) {
        ValueBoxTransform slot = slots.get(first);
        Vec3 local = hit.subtract(Vec3.atLowerCornerOf(getPos()));
        return slot.testHit(getWorld(), getPos(), blockEntity.getBlockState(), local);
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    @Override
    public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        nbt.put("FrequencyFirst", frequencyFirst.getStack().saveOptional(registries));
        nbt.put("FrequencyLast", frequencyLast.getStack().saveOptional(registries));
    }

    @Override
    public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        frequencyFirst = Frequency.of(ItemStack.parseOptional(registries, nbt.getCompound("FrequencyFirst")));
        frequencyLast = Frequency.of(ItemStack.parseOptional(registries, nbt.getCompound("FrequencyLast")));
    }
}
