/*
 * Rotates a section by degrees per axis spread over the ticks, adding each tick only the growth of
 * the eased fraction, so the turns sum to totalDegrees times ease(1) - ease(0) on top of any
 * rotation the section already has.
 */
package com.syneza.create_riftborne.ponder.instruction;

import com.syneza.create_riftborne.ponder.PonderEase;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.world.phys.Vec3;

/**
 * Rotates a section by the given degrees around a center over a number of ticks, following an easing curve.
 */
public class EasedSectionRotationInstruction extends TickingInstruction {

    private final ElementLink<WorldSectionElement> link;
    private final Vec3 center;
    private final Vec3 totalDegrees;
    private final PonderEase.Curve ease;

    public EasedSectionRotationInstruction(ElementLink<WorldSectionElement> link, Vec3 center, Vec3 totalDegrees, int ticks, PonderEase.Curve ease) {
        super(false, ticks);
        this.link = link;
        this.center = center;
        this.totalDegrees = totalDegrees;
        this.ease = ease;
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);
        if (totalTicks <= 0)
            return;

        WorldSectionElement element = scene.resolve(this.link);
        if (element == null)
            return;

        int time = totalTicks - remainingTicks - 1;
        // The pivot is set once, on the first tick, before any rotation is added.
        if (time == 0)
            element.setCenterOfRotation(center);

        // from and to are the eased fractions at the start and end of this tick; with 4 ticks the
        // first tick uses 0 and 0.25.
        float from = ease.apply((float) (time) / totalTicks);
        float to = ease.apply((float) (time + 1) / totalTicks);

        element.setAnimatedRotation(element.getAnimatedRotation()
                .add(totalDegrees.scale(to - from)), false);
    }

}
