/*
 * Draws a translucent line between two scene points that can move from tick to tick. The scene
 * calls update with both the previous and the new endpoints, and render blends the two by the
 * partial tick, so the caller keeps the previous-tick positions. Width and colour come from the
 * inherited outline params, and the alpha is scaled by a fixed opacity.
 */
package com.syneza.create_riftborne.ponder.element;

import com.mojang.blaze3d.vertex.PoseStack;

import net.createmod.catnip.outliner.LineOutline;
import net.createmod.catnip.render.PonderRenderTypes;
import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.createmod.ponder.enums.PonderSpecialTextures;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * A {@link net.createmod.catnip.outliner.LineOutline} the scene can move, drawn at a fixed
 * opacity and interpolated between its previous and current endpoints.
 */
public class GhostLineOutline extends LineOutline {

    private final float opacity;
    private final Vector3d prevStart = new Vector3d();
    private final Vector3d prevEnd = new Vector3d();

    /**
     * The two endpoints start at the same point and the previous endpoints match them, so until
     * update is called the line has zero length and stays still.
     */
    public GhostLineOutline(Vec3 start, float opacity) {
        this.opacity = opacity;
        set(start, start);
        prevStart.set(start.x, start.y, start.z);
        prevEnd.set(start.x, start.y, start.z);
    }

    /** Move the outline; the next render interpolates from the previous tick for smoothness. */
    public void update(Vec3 previousStart, Vec3 previousEnd, Vec3 start, Vec3 end) {
        prevStart.set(previousStart.x, previousStart.y, previousStart.z);
        prevEnd.set(previousEnd.x, previousEnd.y, previousEnd.z);
        set(start, end);
    }

    @Override
    public void render(PoseStack ms, SuperRenderTypeBuffer buffer, Vec3 camera, float pt) {
        float width = params.getLineWidth();
        if (width == 0f) {
            return;
        }

        params.loadColor(colorTemp);
        // The alpha is scaled after the colour is loaded. For example, a params alpha of 0.8 with
        // opacity 0.5 draws at 0.4.
        colorTemp.w *= opacity;

        bufferCuboidLine(ms,
                buffer.getBuffer(PonderRenderTypes
                        .outlineTranslucent(PonderSpecialTextures.BLANK.getLocation(), true)),
                camera, lerp(prevStart, start, pt), lerp(prevEnd, end, pt), width, colorTemp, 0xF000F0,
                false);
    }

    /**
     * Returns a new vector. For example, with a.x 0, b.x 2 and t 0.25, the x is 0.5.
     */
    private static Vector3d lerp(Vector3d a, Vector3d b, float t) {
        return new Vector3d(Mth.lerp(t, a.x, b.x), Mth.lerp(t, a.y, b.y), Mth.lerp(t, a.z, b.z));
    }
}
