/*
 * Runs at the end of each client sub-level tick and measures how far the logical pose moved from
 * the last pose. When the move counts as a jump, the last pose is set to the current one and the
 * bounds are recomputed. The jump-snap state is read through ClientJumpSnap, keyed by the
 * sub-level's unique id.
 */
package com.syneza.create_riftborne.mixin;

import com.syneza.create_riftborne.content.rift_engine.jump.ClientJumpSnap;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Snaps a client sub-level's last pose onto its current pose after a jump, so
 * the interpolation between the two poses does not sweep across the whole
 * distance travelled.
 */
@Mixin(ClientSubLevel.class)
public abstract class ClientSubLevelJumpSnapMixin {

    /**
     * This is the distance in blocks at or above which a move always snaps.
     */
    @Unique private static final double JUMP_BLOCKS = 128.0;
    /**
     * This is the smallest move that can snap while a jump is armed. Shorter moves never snap.
     */
    @Unique private static final double JUMP_SNAP_MIN = 1.5;

    /**
     * Running at TAIL means the tick has already updated the logical pose before the distance is
     * measured.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void create_riftborne$snapPoseSweepOnJump(CallbackInfo ci) {
        ClientSubLevel self = (ClientSubLevel) (Object) this;
        // Worked examples: a move of 200 always snaps; 10 snaps only when armed; 1.0 never snaps.
        double moved = self.logicalPose().position()
            .distance(self.lastPose().position());
        // Any move of JUMP_BLOCKS or more snaps unconditionally; smaller moves
        // from JUMP_SNAP_MIN up snap only while a jump snap is armed for this
        // sub-level.
        if (moved >= JUMP_BLOCKS
                || (moved >= JUMP_SNAP_MIN
                    && ClientJumpSnap.armed(self.getUniqueId()))) {
            // After this call the last and logical poses match, so interpolation has no span to
            // sweep.
            self.updateLastPose();
            // The pose window just changed, so re-sync the bounds as well.
            self.updateBoundingBox();
            self.forceUpdateGlobalBounds();
            self.forceUpdateBounds();
        }
    }
}
