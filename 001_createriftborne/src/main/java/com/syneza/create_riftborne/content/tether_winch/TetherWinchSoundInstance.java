/*
 * Plays a looping minecart-riding sound at the winch anchor while getStatus() returns
 * STATUS_ACTIVE. Each tick it follows the anchor and fades the volume in. It stops itself once the
 * block entity is removed or the status changes.
 */
package com.syneza.create_riftborne.content.tether_winch;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Looping sound borrowed from the vanilla minecart riding sound. Plays from the winch
 * anchor while the winch's status is STATUS_ACTIVE, and stops when the status changes or the
 * block is removed.
 */
public class TetherWinchSoundInstance extends AbstractTickableSoundInstance {

    private static final float TARGET_VOLUME = 0.5f;
    private final TetherWinchBlockEntity winch;

    public TetherWinchSoundInstance(TetherWinchBlockEntity winch) {
        super(SoundEvents.MINECART_RIDING, SoundSource.BLOCKS, RandomSource.create());
        this.winch = winch;
        this.looping = true;
        this.delay = 0;
        // Starts silent; tick adds 0.05 per tick, so it reaches 0.5 after 10 ticks.
        this.volume = 0.0f;
        this.pitch = 1.55f;
        Vec3 a = winch.anchor();
        this.x = a.x;
        this.y = a.y;
        this.z = a.z;
    }

    @Override
    public boolean canStartSilent() {
        return true;
    }

    @Override
    public void tick() {
        // Tested before the anchor is read, so a removed winch is never asked for its position.
        if (winch.isRemoved() || winch.getStatus() != TetherWinchBlockEntity.STATUS_ACTIVE) {
            stop();
            return;
        }
        Vec3 a = winch.anchor();
        this.x = a.x;
        this.y = a.y;
        this.z = a.z;
        // Quick fade-in so the sound does not snap on.
        if (volume < TARGET_VOLUME) volume = Math.min(TARGET_VOLUME, volume + 0.05f);
    }
}
