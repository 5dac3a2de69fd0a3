/*
 * Fades a HaulerZoneElement into the Ponder scene over the given number of ticks.
 */
package com.syneza.create_riftborne.ponder.instruction;

import com.syneza.create_riftborne.ponder.element.HaulerZoneElement;

import net.createmod.ponder.foundation.instruction.FadeIntoSceneInstruction;

public class ShowHaulerZoneInstruction extends FadeIntoSceneInstruction<HaulerZoneElement> {

    public ShowHaulerZoneInstruction(int fadeInTicks, HaulerZoneElement element) {
        // No fade direction is supplied, so callers set only the duration.
        super(fadeInTicks, null, element);
    }

    @Override
    protected Class<HaulerZoneElement> getElementClass() {
        return HaulerZoneElement.class;
    }
}
