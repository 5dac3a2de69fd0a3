/*
 * Fades a GhostSectionElement into the Ponder scene, reusing the library's fade-in instruction
 * with the caller's tick count and fade direction.
 */
package com.syneza.create_riftborne.ponder.instruction;

import com.syneza.create_riftborne.ponder.element.GhostSectionElement;

import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.foundation.instruction.FadeIntoSceneInstruction;
import net.minecraft.core.Direction;

public class ShowGhostSectionInstruction extends FadeIntoSceneInstruction<WorldSectionElement> {

    public ShowGhostSectionInstruction(int fadeInTicks, Direction fadeInFrom, GhostSectionElement element) {
        super(fadeInTicks, fadeInFrom, element);
    }

    @Override
    protected Class<WorldSectionElement> getElementClass() {
        // The element is reported under the WorldSectionElement type that the base class is
        // parameterised with.
        return WorldSectionElement.class;
    }
}
