/*
 * Adds the player element to the scene through the standard fade-in instruction, over 10 ticks
 * with Direction.DOWN as the fade direction; getElementClass names the element type the parent
 * instruction handles.
 */
package com.syneza.create_riftborne.ponder.instruction;

import com.syneza.create_riftborne.ponder.element.PonderPlayerElement;

import net.createmod.ponder.foundation.instruction.FadeIntoSceneInstruction;
import net.minecraft.core.Direction;

/**
 * Fades the player element into the scene.
 */
public class CreatePonderPlayerInstruction extends FadeIntoSceneInstruction<PonderPlayerElement> {

    public CreatePonderPlayerInstruction(PonderPlayerElement element) {
        super(10, Direction.DOWN, element);
    }

    @Override
    protected Class<PonderPlayerElement> getElementClass() {
        return PonderPlayerElement.class;
    }

}
