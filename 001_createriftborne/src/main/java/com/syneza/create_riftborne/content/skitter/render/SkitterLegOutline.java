/*
 * Draws one captured leg box, chosen by entity id and index, as an oriented outline: faces always,
 * and edges only when the line width is non-zero.
 */
package com.syneza.create_riftborne.content.skitter.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.createmod.catnip.outliner.AABBOutline;
import net.createmod.catnip.render.PonderRenderTypes;
import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SkitterLegOutline extends AABBOutline {
    private final int entityId;
    private final int index;

    public SkitterLegOutline(int entityId, int index) {
        // The AABB handed to the parent is an empty placeholder; the box actually drawn is looked
        // up on every render.
        super(new AABB(0, 0, 0, 0, 0, 0));
        this.entityId = entityId;
        this.index = index;
    }

    @Override
    public void render(PoseStack ms, SuperRenderTypeBuffer buffer, Vec3 camera, float pt) {
        SkitterLegCapture.LegBox[] boxes = SkitterLegCapture.get(entityId);
        // With no capture yet, or an index past a shorter array, nothing is drawn this frame.
        if (boxes == null || index >= boxes.length) return;
        SkitterLegCapture.LegBox box = boxes[index];

        params.loadColor(colorTemp);
        // Packed full-bright light, so the highlight ignores world lighting.
        int lightmap = LightTexture.FULL_BRIGHT;

        // tiny margin so the silhouette reads outside the mesh, not on the skin
        float margin = 1 / 128f;

        ms.pushPose();
        ms.translate(box.cx() - camera.x, box.cy() - camera.y, box.cz() - camera.z);
        ms.mulPose(box.orient());
        // Corners sit around the origin after the rotation; with hx 0.125 the x range becomes
        // -0.1328125 to 0.1328125.
        minPosTemp1.set(-box.hx() - margin, -box.hy() - margin, -box.hz() - margin);
        maxPosTemp1.set(box.hx() + margin, box.hy() + margin, box.hz() + margin);

        renderBoxFaces(ms, buffer, true, params.getHighlightedFace(),
                minPosTemp1, maxPosTemp1, colorTemp, lightmap);

        float lineWidth = params.getLineWidth();
        if (lineWidth != 0) {
            VertexConsumer vb = buffer.getBuffer(PonderRenderTypes.outlineSolid());
            renderBoxEdges(ms, vb, minPosTemp1, maxPosTemp1, lineWidth, colorTemp, lightmap, false);
        }
        // Popping restores the pose so the translate and rotation don't leak into later outlines.
        ms.popPose();
    }
}
