/* Stand-in for Flywheel's Translate: chainable translations. */
package dev.engine_room.flywheel.lib.transform;

public interface Translate<Self extends Translate<Self>> {
    Self translate(double x, double y, double z);

    default Self translate(float x, float y, float z) { return translate((double) x, (double) y, (double) z); }

    default Self center() { return translate(0.5, 0.5, 0.5); }

    default Self uncenter() { return translate(-0.5, -0.5, -0.5); }
}
