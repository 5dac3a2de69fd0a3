/*
 * Overwrites one float in a block entity's saved data every tick, linearly interpolated between
 * two values over the instruction's length; nothing happens while no block entity sits at the
 * position.
 */
package com.syneza.create_riftborne.ponder.instruction;

import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Ramps a float value in a block entity's data from one value to another.
 */
public class BlockEntityRampInstruction extends TickingInstruction {

    private final BlockPos pos;
    private final String key;
    private final float from;
    private final float to;

    public BlockEntityRampInstruction(BlockPos pos, String key, float from, float to, int ticks) {
        super(false, ticks);
        this.pos = pos;
        this.key = key;
        this.from = from;
        this.to = to;
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);

        PonderLevel level = scene.getWorld();
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null)
            return;

        // The last tick writes exactly to; before that t = 1 - remaining/total, so 4 ticks write
        // at 0.25, 0.5 and 0.75 of the way.
        float value = remainingTicks == 0
                ? to
                : Mth.lerp(1 - (float) remainingTicks / totalTicks, from, to);

        // Round-trips the entity through save and load so that its own load code reads the changed
        // value.
        CompoundTag tag = be.saveWithFullMetadata(level.registryAccess());
        tag.putFloat(key, value);
        be.loadWithComponents(tag, level.registryAccess());
    }

}
