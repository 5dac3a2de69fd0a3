/* Stand-in for Sable's PhysicsBlockPropertyTypes: the block property types; mass is 1 per solid block and 0 for air. */
package dev.ryanhcode.sable.physics.config.block_properties;

import java.util.function.Supplier;

public final class PhysicsBlockPropertyTypes {
    private static final PhysicsBlockPropertyType<Double> MASS_TYPE = new PhysicsBlockPropertyType<>("mass", state -> state.isAir() ? 0.0 : 1.0);
    public static final Supplier<PhysicsBlockPropertyType<Double>> MASS = () -> MASS_TYPE;

    private PhysicsBlockPropertyTypes() {
    }
}
