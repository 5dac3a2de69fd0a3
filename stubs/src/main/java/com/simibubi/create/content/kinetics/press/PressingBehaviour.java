/* Stand-in for Create's PressingBehaviour: a turning press starts a head cycle when the depot two blocks below holds something to press (or when told to) and, at the bottom of the stroke, presses what lies below. */
package com.simibubi.create.content.kinetics.press;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.content.logistics.depot.DepotBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class PressingBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<PressingBehaviour> TYPE = new BehaviourType<>("pressing");
    public static final int CYCLE = 240;

    public enum Mode {
        WORLD, BELT, BASIN
    }

    private final MechanicalPressBlockEntity press;
    public Mode mode = Mode.WORLD;
    public boolean running;
    public int runningTicks;

    public PressingBehaviour(MechanicalPressBlockEntity press) {
        super(press);
        this.press = press;
    }

    public void start(Mode mode) {
        this.mode = mode;
        running = true;
        runningTicks = 0;
        blockEntity.sendData();
    }

    @Override
    public void tick() {
        // A running press here starts only by polling the depot below; Create also starts in WORLD
        // mode on scanning pressable item entities, and belts start it through processing
        // callbacks.
        if (!running && getWorld() != null && !getWorld().isClientSide && press.getSpeed() != 0 && pressableOnDepot()) start(Mode.BELT);
        if (!running || getWorld() == null) return;
        int before = runningTicks;
        runningTicks += Math.max(1, (int) Math.abs(press.getSpeed()) / 16);
        if (before < CYCLE / 2 && runningTicks >= CYCLE / 2 && !getWorld().isClientSide) pressBelow();
        if (runningTicks >= CYCLE) {
            running = false;
            runningTicks = 0;
            blockEntity.sendData();
        }
    }

    private void pressBelow() {
        if (mode == Mode.WORLD) {
            AABB below = new AABB(getPos().below(2)).inflate(0, 0.5, 0);
            for (ItemEntity item : getWorld().getEntitiesOfClass(ItemEntity.class, below))
                press.tryProcessInWorld(item, false);
        } else if (mode == Mode.BELT) {
            // Only a depot is looked up two blocks below; Create's BELT mode also presses items
            // riding a belt.
            DepotBehaviour depot = get(getWorld(), getPos().below(2), DepotBehaviour.TYPE);
            if (depot == null || depot.getHeldItemStack().isEmpty()) return;
            ItemStack held = depot.getHeldItemStack();
            List<ItemStack> outputs = new ArrayList<>();
            if (!press.tryProcessOnBelt(new TransportedItemStack(held), outputs, false) || outputs.isEmpty()) return;
            // The held stack is pressed whole: each output once per item, those of the first output's kind kept on the depot, others popped out.
            ItemStack kept = outputs.getFirst().copyWithCount(outputs.getFirst().getCount() * held.getCount());
            for (ItemStack output : outputs.subList(1, outputs.size())) {
                if (ItemStack.isSameItemSameComponents(output, kept)) kept.grow(output.getCount() * held.getCount());
                else Block.popResource(getWorld(), getPos().below(), output.copyWithCount(output.getCount() * held.getCount()));
            }
            depot.setCenteredHeldItem(new TransportedItemStack(kept));
        }
    }

    /** Whether the depot two blocks below holds a stack with a pressing result. */
    private boolean pressableOnDepot() {
        DepotBehaviour depot = get(getWorld(), getPos().below(2), DepotBehaviour.TYPE);
        return depot != null && !depot.getHeldItemStack().isEmpty()
                && press.tryProcessOnBelt(new TransportedItemStack(depot.getHeldItemStack()), null, true);
    }

    /** Particles are visual: nothing to do in the stand-in. */
    public void makePressingParticleEffect(Vec3 pos, ItemStack stack) {
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    @Override
    public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        nbt.putBoolean("Running", running);
        nbt.putInt("Mode", mode.ordinal());
        nbt.putInt("Ticks", runningTicks);
    }

    @Override
    public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        running = nbt.getBoolean("Running");
        mode = Mode.values()[nbt.getInt("Mode")];
        runningTicks = nbt.getInt("Ticks");
    }
}
