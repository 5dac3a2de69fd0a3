/* Stand-in for Ponder's WorldSectionElement: a section of the Ponder level that can be moved and rotated as one. */
package net.createmod.ponder.api.element;

import net.createmod.ponder.api.scene.Selection;
import net.minecraft.world.phys.Vec3;

public interface WorldSectionElement extends AnimatedSceneElement {
    void add(Selection toAdd);

    void mergeOnto(WorldSectionElement other);

    void queueRedraw();

    void setCenterOfRotation(Vec3 center);

    void setAnimatedOffset(Vec3 offset, boolean force);

    Vec3 getAnimatedOffset();

    void setAnimatedRotation(Vec3 eulerAngles, boolean force);

    Vec3 getAnimatedRotation();
}
