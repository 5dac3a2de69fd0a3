/* Stand-in for Flywheel's Scale: chainable scaling. */
package dev.engine_room.flywheel.lib.transform;

public interface Scale<Self extends Scale<Self>> {
    Self scale(float x, float y, float z);

    default Self scale(float factor) { return scale(factor, factor, factor); }
}
