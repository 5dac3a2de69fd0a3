/*
 * Holds the per-block client animation state that FieldOutlineRenderer reads every frame. tick
 * must run once per client tick with the current display inputs. Each call advances a tick
 * counter, moves the extent and hold values linearly toward 0 or 1, and stamps a flash whenever
 * the caught count rises. flash and shake can also be fired directly. Both store only the tick
 * they fired on and are turned into decaying envelopes when read, using partial ticks for smooth
 * motion between ticks.
 */
package com.syneza.create_riftborne.content.field;

import net.createmod.catnip.animation.LerpedFloat;

/**
 * Client-tick state for the field frame (see {@link FieldOutlineRenderer}): the unfold extent, the
 * hold glow while anything is caught, the flash and shake envelopes, the low-fuel state and the
 * echo style.
 */
public final class FieldFrameAnimation {

    /** Remaining fuel, in seconds, below which the field counts as low on fuel. */
    public static final int LOW_FUEL_SECONDS = 10;

    /** Ticks the unfold takes. */
    private static final int UNFOLD_TICKS = 10;
    /** Ticks the held glow takes to charge to full or fade back out. */
    private static final int HOLD_FADE_TICKS = 10;
    /** How long the flash takes to fade to nothing. */
    private static final int FLASH_TICKS = 12;
    /** How long the shake takes to settle. */
    private static final int SHAKE_TICKS = 8;

    /** The style of the periodic echo loop the frame gives off. */
    public enum Echo {
        /** The loop shrinks in onto the zone. */
        INWARD,
        /** The loop expands out from the zone. */
        OUTWARD,
        /** The loop travels out along the facing. */
        FORWARD
    }

    /**
     * Unfold amount in [0,1]. The chase below moves it 0.1 per tick, so a full unfold or fold
     * takes UNFOLD_TICKS ticks.
     */
    private final LerpedFloat extent = LerpedFloat.linear();
    private final LerpedFloat hold = LerpedFloat.linear();
    private boolean started = false;
    private int ticks = 0;
    /**
     * Caught count from the previous tick, kept only so that increases can be spotted.
     */
    private int caught = 0;
    /** Last tick the flash fired — {@code -1000} reads as "never", past any flash window. */
    private int flashTick = -1000;
    /** Last tick the frame was shaken. */
    private int shakeTick = -1000;
    private boolean lowFuel = false;
    private Echo echo = Echo.INWARD;

    public void tick(boolean shown, boolean lowFuel, int caught, Echo echo) {
        ticks++;
        if (!started) {
            // First observation snaps to the current state instead of animating into it.
            started = true;
            extent.startWithValue(shown ? 1f : 0f);
            hold.startWithValue(caught > 0 ? 1f : 0f);
            this.caught = caught;
        }
        extent.chase(shown ? 1f : 0f, 1.0 / UNFOLD_TICKS, LerpedFloat.Chaser.LINEAR);
        extent.tickChaser();
        // The glow follows whether anything is caught, fading in on a catch and out on a release.
        hold.chase(caught > 0 ? 1f : 0f, 1.0 / HOLD_FADE_TICKS, LerpedFloat.Chaser.LINEAR);
        hold.tickChaser();
        // A catch gained since last seen: flash once.
        if (caught > this.caught) flashTick = ticks;
        this.caught = caught;
        this.lowFuel = lowFuel;
        this.echo = echo;
    }

    /** Starts a flash that fades on its own. */
    public void flash() {
        flashTick = ticks;
    }

    /** Starts a shake that settles on its own. */
    public void shake() {
        shakeTick = ticks;
    }

    public float getExtent(float partialTicks) {
        return extent.getValue(partialTicks);
    }

    public float getHold(float partialTicks) {
        return hold.getValue(partialTicks);
    }

    /** Flash envelope: 1 at the moment of the event, fading to 0 over {@link #FLASH_TICKS}. */
    public float getFlash(float partialTicks) {
        // Example: a flash fired at tick 100 and read at tick 106 with partial 0 has age 6, left
        // 0.5 and returns 0.25. From tick 112 on it returns 0, and the -1000 start gives an age
        // large enough to read 0 from the first tick.
        float age = ticks - flashTick + partialTicks;
        if (age >= FLASH_TICKS) return 0f;
        float left = 1f - age / FLASH_TICKS;
        // Squaring the remaining share makes the fade drop fast at first and gently near the end.
        return left * left;
    }

    /** Shake envelope: 1 at the hit, easing to rest over {@link #SHAKE_TICKS}. */
    public float getShake(float partialTicks) {
        // Same quadratic curve as the flash but over 8 ticks: an age of 4 gives 0.25.
        float age = ticks - shakeTick + partialTicks;
        if (age >= SHAKE_TICKS) return 0f;
        float left = 1f - age / SHAKE_TICKS;
        return left * left;
    }

    /** Whole ticks seen. */
    public int getTicks() {
        return ticks;
    }

    public boolean isLowFuel() {
        return lowFuel;
    }

    public Echo getEcho() {
        return echo;
    }
}
