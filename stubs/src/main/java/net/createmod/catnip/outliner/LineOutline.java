/* Stand-in for Catnip's LineOutline: an outline along one segment (drawing is a no-op). */
package net.createmod.catnip.outliner;

import com.mojang.blaze3d.vertex.PoseStack;

import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public class LineOutline extends Outline {
    protected final Vector3d start = new Vector3d();
    protected final Vector3d end = new Vector3d();

    public LineOutline set(Vec3 start, Vec3 end) {
        this.start.set(start.x, start.y, start.z);
        this.end.set(end.x, end.y, end.z);
        return this;
    }

    /**
     * This draws nothing in this stub, unlike Catnip, whose LineOutline buffers the segment as a
     * cuboid line.
     */
    @Override
    public void render(PoseStack ms, SuperRenderTypeBuffer buffer, Vec3 camera, float pt) {}
}
