/* Stand-in for Create's CogWheelBlock: a small or large cogwheel on a shaft along its AXIS; KineticNetwork meshes it with its neighbours. */
package com.simibubi.create.content.kinetics.simpleRelays;

public class CogWheelBlock extends ShaftBlock implements ICogWheel {
    public final boolean large;

    public CogWheelBlock(boolean large, Properties properties) {
        super(properties);
        this.large = large;
    }

    @Override
    public boolean isLargeCog() {
        return large;
    }
}
