/* Stand-in for Flywheel's TransformStack: a pushable stack of chainable transforms; of(PoseStack) wraps a pose stack. */
package dev.engine_room.flywheel.lib.transform;

import com.mojang.blaze3d.vertex.PoseStack;

public interface TransformStack<Self extends TransformStack<Self>> extends Translate<Self>, Rotate<Self>, Scale<Self> {
    static PoseTransformStack of(PoseStack stack) { return new PoseTransformStack(stack); }

    Self pushPose();

    Self popPose();
}
