/* Stand-in for Catnip's AABBOutline: an outline around a box (drawing is a no-op). */
package net.createmod.catnip.outliner;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector4f;

public class AABBOutline extends Outline {
    protected AABB bb;
    protected final Vector3f minPosTemp1 = new Vector3f();
    protected final Vector3f maxPosTemp1 = new Vector3f();

    public AABBOutline(AABB bb) { this.bb = bb; }

    public void setBounds(AABB bb) { this.bb = bb; }

    @Override
    public void render(PoseStack ms, SuperRenderTypeBuffer buffer, Vec3 camera, float pt) {
        params.loadColor(colorTemp);
        minPosTemp1.set((float) (bb.minX - camera.x), (float) (bb.minY - camera.y), (float) (bb.minZ - camera.z));
        maxPosTemp1.set((float) (bb.maxX - camera.x), (float) (bb.maxY - camera.y), (float) (bb.maxZ - camera.z));
        renderBoxFaces(ms, buffer, true, params.getHighlightedFace(), minPosTemp1, maxPosTemp1, colorTemp, params.lightmap);
    }

    protected void renderBoxFaces(PoseStack ms, SuperRenderTypeBuffer buffer, boolean cull, Direction highlightedFace,
                                  Vector3f minPos, Vector3f maxPos, Vector4f color, int lightmap) {
        PoseStack.Pose pose = ms.last();
        for (Direction face : Direction.values())
            renderBoxFace(pose, buffer, cull, highlightedFace, minPos, maxPos, face, color, lightmap);
    }

    /**
     * This is empty in this stub, so no face is drawn; Catnip's AABBOutline buffers each face's
     * quad here.
     */
    protected void renderBoxFace(PoseStack.Pose pose, SuperRenderTypeBuffer buffer, boolean cull,
                                 Direction highlightedFace, Vector3f minPos, Vector3f maxPos, Direction face,
                                 Vector4f color, int lightmap) {}

    /**
     * This is also empty here, whereas Catnip draws the box edges as cuboid lines of the given
     * width.
     */
    protected void renderBoxEdges(PoseStack ms, VertexConsumer consumer, Vector3f minPos, Vector3f maxPos,
                                  float lineWidth, Vector4f color, int lightmap, boolean disableNormals) {}
}
