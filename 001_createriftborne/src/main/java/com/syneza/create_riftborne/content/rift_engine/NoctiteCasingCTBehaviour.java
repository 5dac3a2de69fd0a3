/*
 * Chooses connected-texture sprites for a noctite casing from its active and reinforced flags, and
 * limits connections so reinforced and bare casings show a seam between them. The base behaviour
 * is built with the inactive shift, while getShift picks one of the four for each state. The
 * hasProperty guards let both methods run on blocks without these properties, which then count as
 * unlit and not reinforced.
 */
package com.syneza.create_riftborne.content.rift_engine;

import com.simibubi.create.content.decoration.encasing.EncasedCTBehaviour;
import com.simibubi.create.foundation.block.connected.CTSpriteShiftEntry;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * CT behaviour for {@link NoctiteCasingBlock}: picks one of four sprite shifts by the block's
 * {@code ACTIVE} and {@code REINFORCED} states, and only connects to neighbours with the same
 * {@code REINFORCED} state.
 */
public class NoctiteCasingCTBehaviour extends EncasedCTBehaviour {

    /**
     * Supplied by the caller in the constructor's order of inactive, active, reinforced,
     * reinforced active, so swapped arguments give the wrong sprites.
     */
    private final CTSpriteShiftEntry inactiveShift, activeShift;
    private final CTSpriteShiftEntry reinforcedShift, reinforcedActiveShift;

    public NoctiteCasingCTBehaviour(CTSpriteShiftEntry inactiveShift, CTSpriteShiftEntry activeShift,
                                    CTSpriteShiftEntry reinforcedShift, CTSpriteShiftEntry reinforcedActiveShift) {
        // The parent gets only the inactive shift; getShift below overrides which shift is
        // actually used.
        super(inactiveShift);
        this.inactiveShift = inactiveShift;
        this.activeShift = activeShift;
        this.reinforcedShift = reinforcedShift;
        this.reinforcedActiveShift = reinforcedActiveShift;
    }

    @Override
    public CTSpriteShiftEntry getShift(BlockState state, Direction direction, TextureAtlasSprite sprite) {
        // Reinforced and lit together pick one of the four sprites.
        boolean lit = state.hasProperty(NoctiteCasingBlock.ACTIVE) && state.getValue(NoctiteCasingBlock.ACTIVE);
        // Example: active=true with reinforced=false gives activeShift, and both true give
        // reinforcedActiveShift.
        if (state.hasProperty(NoctiteCasingBlock.REINFORCED) && state.getValue(NoctiteCasingBlock.REINFORCED))
            return lit ? reinforcedActiveShift : reinforcedShift;
        return lit ? activeShift : inactiveShift;
    }

    /**
     * The same gate as {@link EncasedCTBehaviour#connectsTo}, and a reinforced face only connects to
     * another reinforced face (and a bare one to a bare one).
     */
    @Override
    public boolean connectsTo(BlockState state, BlockState other, BlockAndTintGetter reader, BlockPos pos,
                              BlockPos otherPos, Direction face) {
        // The parent's check runs first, so this override can only remove connections, never add
        // them.
        if (!super.connectsTo(state, other, reader, pos, otherPos, face)) return false;
        boolean reinforced = state.hasProperty(NoctiteCasingBlock.REINFORCED)
                && state.getValue(NoctiteCasingBlock.REINFORCED);
        boolean otherReinforced = other.hasProperty(NoctiteCasingBlock.REINFORCED)
                && other.getValue(NoctiteCasingBlock.REINFORCED);
        // Example: a reinforced casing beside a block without the property does not connect even
        // where the parent allows it, because the other block counts as bare.
        return reinforced == otherReinforced;
    }
}
