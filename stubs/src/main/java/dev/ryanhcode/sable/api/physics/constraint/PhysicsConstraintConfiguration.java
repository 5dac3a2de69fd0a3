/* Stand-in for Sable's PhysicsConstraintConfiguration: how a constraint ties a sub-level to another or to the world. */
package dev.ryanhcode.sable.api.physics.constraint;

public interface PhysicsConstraintConfiguration {
}
