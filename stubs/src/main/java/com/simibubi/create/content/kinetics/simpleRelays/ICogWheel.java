/* Stand-in for Create's ICogWheel: a kinetic block with cog teeth, which KineticNetwork meshes with the cogwheels beside it. */
package com.simibubi.create.content.kinetics.simpleRelays;

public interface ICogWheel {
    default boolean isLargeCog() {
        return false;
    }

    default boolean isSmallCog() {
        return !isLargeCog();
    }
}
