/* Stand-in for Ponder's FadeOutOfSceneInstruction: fades a linked element out and hides it. */
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.api.element.AnimatedSceneElement;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class FadeOutOfSceneInstruction<T extends AnimatedSceneElement> extends TickingInstruction {
    private final Direction fadeOutTo;
    private final ElementLink<T> link;
    private T element;

    public FadeOutOfSceneInstruction(int fadeOutTicks, Direction fadeOutTo, ElementLink<T> link) {
        super(false, fadeOutTicks);
        this.fadeOutTo = fadeOutTo;
        this.link = link;
    }

    @Override
    protected void firstTick(PonderScene scene) {
        super.firstTick(scene);
        element = scene.resolve(link);
        if (element == null) return;
        element.setVisible(true);
        element.setFade(1);
        element.setFadeVec(fadeOutTo == null ? Vec3.ZERO : Vec3.atLowerCornerOf(fadeOutTo.getNormal()).scale(.5));
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);
        if (element == null) return;
        float progress = totalTicks == 0 ? 1 : 1 - remainingTicks / (float) totalTicks;
        element.setFade(1 - progress * progress);
        if (remainingTicks == 0) {
            element.setVisible(false);
            element.setFade(0);
        }
    }
}
