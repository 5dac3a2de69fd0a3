/*
 * Adds the tether rope element through the standard fade-in instruction with a fade length of 0
 * and Direction.DOWN; getElementClass names the element type the parent instruction handles.
 */
package com.syneza.create_riftborne.ponder.instruction;

import com.syneza.create_riftborne.ponder.element.TetherRopeElement;

import net.createmod.ponder.foundation.instruction.FadeIntoSceneInstruction;
import net.minecraft.core.Direction;

/**
 * Adds the tether rope element to the scene without a fade.
 */
public class CreateTetherRopeInstruction extends FadeIntoSceneInstruction<TetherRopeElement> {

    public CreateTetherRopeInstruction(TetherRopeElement element) {
        super(0, Direction.DOWN, element);
    }

    @Override
    protected Class<TetherRopeElement> getElementClass() {
        return TetherRopeElement.class;
    }

}
