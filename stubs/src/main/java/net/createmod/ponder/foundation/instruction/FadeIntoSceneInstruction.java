/* Stand-in for Ponder's FadeIntoSceneInstruction: adds an element to the scene and fades it in. */
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.api.element.AnimatedSceneElement;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public abstract class FadeIntoSceneInstruction<T extends AnimatedSceneElement> extends TickingInstruction {
    protected final Direction fadeInFrom;
    protected final T element;
    private ElementLink<T> elementLink;

    public FadeIntoSceneInstruction(int fadeInTicks, Direction fadeInFrom, T element) {
        super(false, fadeInTicks);
        this.fadeInFrom = fadeInFrom;
        this.element = element;
    }

    @Override
    protected void firstTick(PonderScene scene) {
        super.firstTick(scene);
        scene.addElement(element);
        element.setVisible(true);
        element.setFade(totalTicks == 0 ? 1 : 0);
        element.setFadeVec(fadeInFrom == null ? Vec3.ZERO
                : Vec3.atLowerCornerOf(fadeInFrom.getOpposite().getNormal()).scale(.5));
        if (elementLink != null) scene.linkElement(element, elementLink);
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);
        float progress = totalTicks == 0 ? 1 : 1 - remainingTicks / (float) totalTicks;
        element.setFade(1 - (1 - progress) * (1 - progress));
    }

    public ElementLink<T> createLink(PonderScene scene) {
        elementLink = new ElementLink<>(getElementClass());
        scene.linkElement(element, elementLink);
        return elementLink;
    }

    protected abstract Class<T> getElementClass();
}
