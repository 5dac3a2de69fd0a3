/* Stand-in for Catnip's Outline: base of the client outlines, with their display parameters (drawing is a no-op). */
package net.createmod.catnip.outliner;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.createmod.catnip.render.BindableTexture;
import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.createmod.catnip.theme.Color;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.joml.Vector3f;
import org.joml.Vector4f;

public abstract class Outline {
    protected final OutlineParams params = new OutlineParams();
    protected final Vector4f colorTemp = new Vector4f();

    public OutlineParams getParams() { return params; }

    public abstract void render(PoseStack ms, SuperRenderTypeBuffer buffer, Vec3 camera, float pt);

    /**
     * The buffer methods are empty here, so no vertex reaches the consumer; Catnip's versions emit
     * the cuboid's quads.
     */
    public void bufferCuboidLine(PoseStack ms, VertexConsumer consumer, Vec3 camera, Vector3d start, Vector3d end,
                                 float width, Vector4f color, int lightmap, boolean disableNormals) {}

    public void bufferCuboidLine(PoseStack.Pose pose, VertexConsumer consumer, Vector3f origin, Direction direction,
                                 float length, float width, Vector4f color, int lightmap, boolean disableNormals) {}

    public void bufferCuboid(PoseStack.Pose pose, VertexConsumer consumer, Vector3f minPos, Vector3f maxPos,
                             Vector4f color, int lightmap, boolean disableNormals) {}

    public static class OutlineParams {
        protected BindableTexture faceTexture;
        protected Direction highlightedFace;
        protected float lineWidth = 1 / 32f;
        protected int lightmap = 0xF000F0;
        protected int rgb = 0xFFFFFFFF;

        public OutlineParams colored(int color) {
            rgb = color >>> 24 == 0 ? color | 0xFF000000 : color;
            return this;
        }

        public OutlineParams colored(Color color) {
            rgb = color.getRGB();
            return this;
        }

        public OutlineParams lineWidth(float width) {
            lineWidth = width;
            return this;
        }

        public OutlineParams lightmap(int light) {
            lightmap = light;
            return this;
        }

        public OutlineParams withFaceTexture(BindableTexture texture) {
            faceTexture = texture;
            return this;
        }

        public float getLineWidth() { return lineWidth; }

        public Direction getHighlightedFace() { return highlightedFace; }

        public void loadColor(Vector4f vec) {
            vec.set((rgb >> 16 & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb & 0xFF) / 255f, (rgb >>> 24) / 255f);
        }
    }
}
