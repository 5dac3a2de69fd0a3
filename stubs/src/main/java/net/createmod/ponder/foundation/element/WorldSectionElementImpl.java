/* Stand-in for Ponder's WorldSectionElementImpl: a selection of the Ponder level with an animated offset and rotation. */
package net.createmod.ponder.foundation.element;

import com.mojang.blaze3d.vertex.PoseStack;

import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.world.phys.Vec3;

public class WorldSectionElementImpl extends AnimatedSceneElementBase implements WorldSectionElement {
    protected Selection section;
    private Vec3 offset = Vec3.ZERO, prevOffset = Vec3.ZERO;
    private Vec3 rotation = Vec3.ZERO, prevRotation = Vec3.ZERO;
    private Vec3 centerOfRotation;

    public WorldSectionElementImpl(Selection section) { this.section = section.copy(); }

    @Override
    public void add(Selection toAdd) {
        section = section.add(toAdd);
        queueRedraw();
    }

    @Override
    public void mergeOnto(WorldSectionElement other) {
        other.add(section);
        section = Selection.of(java.util.List.of());
        queueRedraw();
    }

    /** Takes the positions out of the section (they are hidden). */
    public void erase(Selection toErase) { section = section.substract(toErase); }

    public Selection getSection() { return section; }

    @Override
    public void queueRedraw() {}

    @Override
    public void reset(PonderScene scene) {
        offset = prevOffset = rotation = prevRotation = Vec3.ZERO;
        centerOfRotation = null;
    }

    @Override
    public void setCenterOfRotation(Vec3 center) { centerOfRotation = center; }

    @Override
    public void setAnimatedOffset(Vec3 offset, boolean force) {
        this.offset = offset;
        if (force) prevOffset = offset;
    }

    @Override
    public Vec3 getAnimatedOffset() { return offset; }

    @Override
    public void setAnimatedRotation(Vec3 eulerAngles, boolean force) {
        this.rotation = eulerAngles;
        if (force) prevRotation = eulerAngles;
    }

    @Override
    public Vec3 getAnimatedRotation() { return rotation; }

    @Override
    public void tick(PonderScene scene) {
        prevOffset = offset;
        prevRotation = rotation;
    }

    /** Applies the interpolated offset and rotation to a pose (the pose is only used for drawing). */
    public void transformMS(PoseStack ms, float pt) {
        // Only the offset is applied in this stub, whereas Ponder's element also turns the pose by
        // the interpolated rotation about the centre of rotation.
        Vec3 o = prevOffset.lerp(offset, pt);
        ms.translate((float) o.x, (float) o.y, (float) o.z);
    }
}
