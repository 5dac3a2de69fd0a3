/*
 * Moves a section by a total delta spread over the ticks, adding each tick only the growth of the
 * eased fraction, so the moves sum to the delta times ease(1) - ease(0) and combine with other
 * offsets on the same section.
 */
package com.syneza.create_riftborne.ponder.instruction;

import com.syneza.create_riftborne.ponder.PonderEase;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.world.phys.Vec3;

/**
 * Moves a section by a fixed delta over a number of ticks, following an easing curve.
 */
public class EasedSectionInstruction extends TickingInstruction {

    private final ElementLink<WorldSectionElement> link;
    private final Vec3 totalDelta;
    private final PonderEase.Curve ease;

    public EasedSectionInstruction(ElementLink<WorldSectionElement> link, Vec3 totalDelta, int ticks, PonderEase.Curve ease) {
        super(false, ticks);
        this.link = link;
        this.totalDelta = totalDelta;
        this.ease = ease;
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);
        // Guards the divisions by totalTicks below.
        if (totalTicks <= 0)
            return;

        WorldSectionElement element = scene.resolve(this.link);
        if (element == null)
            return;

        // Zero on the first tick; with 4 ticks and a linear curve each tick adds a quarter of the
        // delta.
        int time = totalTicks - remainingTicks - 1;

        float from = ease.apply((float) (time) / totalTicks);
        float to = ease.apply((float) (time + 1) / totalTicks);

        element.setAnimatedOffset(element.getAnimatedOffset()
                .add(totalDelta.scale(to - from)), false);
    }

}
