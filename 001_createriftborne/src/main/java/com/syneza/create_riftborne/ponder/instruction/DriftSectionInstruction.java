/*
 * Moves a section by a fixed step each tick and keeps a running distance; each time that distance
 * reaches the span, the section is pulled back one span along the step direction, so a repeating
 * strip seems to scroll endlessly. skip jumps ahead by any distance using the same wrap.
 */
package com.syneza.create_riftborne.ponder.instruction;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.world.phys.Vec3;

/**
 * Slides a section along a step each tick and jumps it back by the span whenever it has traveled that far, so it loops.
 */
public class DriftSectionInstruction extends TickingInstruction {

    private final ElementLink<WorldSectionElement> link;
    private final Vec3 step;
    private final double span;
    private final double phase;
    /**
     * Distance covered since the last wrap.
     */
    private double traveled;

    /**
     * @param step movement per tick
     * @param span distance traveled before the section jumps back
     * @param phase distance already traveled at the first tick
     */
    public DriftSectionInstruction(ElementLink<WorldSectionElement> link, Vec3 step, double span, double phase, int ticks) {
        super(false, ticks);
        this.link = link;
        this.step = step;
        this.span = span;
        this.phase = phase;
    }

    @Override
    protected void firstTick(PonderScene scene) {
        super.firstTick(scene);
        // Set on the first tick so the loop starts at the phase.
        traveled = phase;
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);

        WorldSectionElement section = scene.resolve(this.link);
        if (section == null)
            return;

        traveled += step.length();
        // With step length 0.25, span 1 and phase 0.5, the second tick reaches 1.0, so traveled
        // drops to 0 and the net move is 0.25 - 1 = -0.75; true is passed only for this jump.
        if (traveled >= span) {
            traveled -= span;
            section.setAnimatedOffset(section.getAnimatedOffset()
                            .add(step)
                            .subtract(step.normalize().scale(span)),
                    true);
        } else {
            section.setAnimatedOffset(section.getAnimatedOffset().add(step), false);
        }
    }

    /**
     * Moves the section ahead by the given number of blocks, looping as in tick.
     */
    public void skip(PonderScene scene, double blocks) {
        WorldSectionElement section = scene.resolve(this.link);
        if (section == null)
            return;

        Vec3 direction = step.normalize();
        Vec3 move = direction.scale(blocks);
        traveled += blocks;
        // A loop, unlike the single check in tick, because one skip may cover several spans.
        while (traveled >= span) {
            traveled -= span;
            move = move.subtract(direction.scale(span));
        }

        section.setAnimatedOffset(section.getAnimatedOffset().add(move), true);
    }

}
