/*
 * Fades a ghost section's alpha from its value at the first tick to the target, writing the eased
 * value each tick; links that resolve to other element types are left alone.
 */
package com.syneza.create_riftborne.ponder.instruction;

import com.syneza.create_riftborne.ponder.PonderEase;
import com.syneza.create_riftborne.ponder.element.GhostSectionElement;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.util.Mth;

/**
 * Fades a ghost section's opacity toward a target over a number of ticks, following an easing curve.
 */
public class GhostOpacityInstruction extends TickingInstruction {

    private final ElementLink<WorldSectionElement> link;
    private final float to;
    private final PonderEase.Curve ease;
    private float from;

    public GhostOpacityInstruction(ElementLink<WorldSectionElement> link, float to, int ticks, PonderEase.Curve ease) {
        super(false, ticks);
        this.link = link;
        this.to = to;
        this.ease = ease;
    }

    @Override
    protected void firstTick(PonderScene scene) {
        super.firstTick(scene);

        if (!(scene.resolve(this.link) instanceof GhostSectionElement ghost))
            return;
        // Captured at the first tick, so the fade starts from the current alpha rather than a
        // fixed value.
        this.from = ghost.getAlpha();
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);
        if (this.totalTicks <= 0)
            return;

        if (!(scene.resolve(this.link) instanceof GhostSectionElement ghost))
            return;

        int time = this.totalTicks - this.remainingTicks - 1;
        // Uses the fraction at the end of this tick, so with 4 ticks the first write is at
        // ease(0.25) and the last at ease(1).
        ghost.setAlpha(Mth.lerp(this.ease.apply((float) (time + 1) / this.totalTicks), this.from, this.to));
    }

}
