/* Stand-in for Catnip's SuperByteBuffer: a buffered model with chained transforms (Flywheel's Rotate among them); nothing renders here, so transforms and drawing are no-ops. */
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.core.Direction;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class SuperByteBuffer implements dev.engine_room.flywheel.lib.transform.Rotate<SuperByteBuffer> {
    private final boolean empty;
    private final PoseStack transforms = new PoseStack();

    public SuperByteBuffer(boolean empty) { this.empty = empty; }

    public boolean isEmpty() { return empty; }

    public PoseStack getTransforms() { return transforms; }

    /**
     * All transforms here return this unchanged, and renderInto writes no vertices; Catnip's
     * SuperByteBuffer applies each transform and emits the transformed model.
     */
    public SuperByteBuffer translate(double x, double y, double z) { return this; }

    public SuperByteBuffer rotate(float radians, Axis axis) { return this; }

    @Override
    public SuperByteBuffer rotate(org.joml.Quaternionfc quaternion) { return this; }

    public SuperByteBuffer rotateCentered(float radians, Direction axis) { return this; }

    public SuperByteBuffer scale(float x, float y, float z) { return this; }

    public SuperByteBuffer transform(Matrix4f pose, Matrix3f normal) { return this; }

    public SuperByteBuffer light(int light) { return this; }

    public SuperByteBuffer color(int r, int g, int b, int a) { return this; }

    public SuperByteBuffer disableDiffuse() { return this; }

    public SuperByteBuffer shiftUVScrolling(SpriteShiftEntry entry, float scrollU, float scrollV) { return this; }

    public void renderInto(PoseStack ms, VertexConsumer consumer) {}
}
