/* Stand-in for Create's SmartBlockEntity: a synced block entity that owns behaviours, ticks them and a lazy tick, and saves them with itself. */
package com.simibubi.create.foundation.blockEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class SmartBlockEntity extends SyncedBlockEntity {
    private final Map<BehaviourType<?>, BlockEntityBehaviour> behaviours = new LinkedHashMap<>();
    private boolean initialized;
    protected int lazyTickRate = 10;
    protected int lazyTickCounter = 10;

    public SmartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        List<BlockEntityBehaviour> list = new ArrayList<>();
        addBehaviours(list);
        for (BlockEntityBehaviour b : list) behaviours.put(b.getType(), b);
    }

    public abstract void addBehaviours(List<BlockEntityBehaviour> behaviours);

    public void initialize() {
        for (BlockEntityBehaviour b : behaviours.values()) b.initialize();
        lazyTick();
    }

    public void tick() {
        if (!initialized && hasLevel()) {
            initialized = true;
            initialize();
        }
        if (lazyTickCounter-- <= 0) {
            lazyTickCounter = lazyTickRate;
            lazyTick();
        }
        for (BlockEntityBehaviour b : List.copyOf(behaviours.values())) b.tick();
    }

    public void lazyTick() {
    }

    public void setLazyTickRate(int rate) {
        lazyTickRate = rate;
        lazyTickCounter = rate;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        for (BlockEntityBehaviour b : behaviours.values()) b.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        for (BlockEntityBehaviour b : behaviours.values()) b.read(tag, registries, clientPacket);
    }

    /** Called when the block entity goes away for good (block broken). */
    public void destroy() {
        for (BlockEntityBehaviour b : behaviours.values()) b.destroy();
    }

    /** Called when the block entity stops being used (removed or unloaded). */
    public void invalidate() {
        for (BlockEntityBehaviour b : behaviours.values()) b.unload();
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        invalidate();
    }

    public java.util.Collection<BlockEntityBehaviour> getAllBehaviours() {
        return behaviours.values();
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntityBehaviour> T getBehaviour(BehaviourType<T> type) {
        return (T) behaviours.get(type);
    }

    /** True for a block entity that lives in a Ponder scene rather than a real world. */
    public boolean isVirtual() {
        // Create keeps a flag set by markVirtual instead; this stub only checks that the level is
        // a PonderLevel.
        return level instanceof PonderLevel;
    }
}
