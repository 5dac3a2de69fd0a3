/*
 * Draws a highlight box around one part of a Skitter entity (engine, shaft, cog or either hatch)
 * and keeps it locked to the body's interpolated position, dock tilt, vertical drops, yaw and
 * sway. render reads the part's live SkitterTuning values and builds a chain of pose-stack
 * transforms that ends at the part's centre. It then fills minPosTemp1/maxPosTemp1 with a box
 * centred on that point and hands it to the inherited face and edge drawing. The fields
 * singleFaceOnly and onlyFace are set inside render before any face is drawn, and the
 * renderBoxFace override reads them, so faces are only filtered correctly while render is running.
 * In single-face mode, hatches draw one face and frame it with renderFaceEdges instead of the full
 * box edges.
 */
package com.syneza.create_riftborne.content.skitter.render;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;
import com.syneza.create_riftborne.content.skitter.client.SkitterWindup;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.createmod.catnip.outliner.AABBOutline;
import net.createmod.catnip.render.PonderRenderTypes;
import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Outline whose box is rebuilt from tuning and entity state on every render call, not from a fixed
 * AABB.
 */
public class SkitterPartOutline extends AABBOutline {

    /**
     * Part indices for the constructor; any other value is drawn as the engine by the default
     * branch in render.
     */
    public static final int ENGINE = 0;
    public static final int SHAFT = 1;
    public static final int COG = 2;
    public static final int HATCH_L = 3;
    public static final int HATCH_R = 4;

    private final Skitter entity;
    /**
     * Fixed at construction and selects which tuning group render reads.
     */
    private final int part;

    // When set, only the chosen face is drawn, framed by its own four edges; the box
    // edges and the other faces are skipped. The face is given in the part's LOCAL
    // axes; a mirrored part swaps it to its world side. Recomputed in render() from
    // SkitterTuning.
    private boolean singleFaceOnly;
    private Direction onlyFace = Direction.NORTH;

    public SkitterPartOutline(Skitter entity, int part) {
        // The base box is empty because render never uses it; it builds its own corners every
        // frame.
        super(new AABB(0d, 0d, 0d, 0d, 0d, 0d));
        this.entity = entity;
        this.part = part;
    }

    public void render(PoseStack ms, SuperRenderTypeBuffer buffer, Vec3 camera, float pt) {
        // The check comes before pushPose, so an early return leaves the pose stack untouched.
        if (!entity.isAlive()) {
            return;
        }

        // These locals are used for every part. cx/cz is the horizontal centre and bottom the
        // base Y of the hit box, sx/sy/sz are its size, ox/oy/oz are outline offsets in
        // sixteenths of a block, and scaleX/scaleY/scaleZ scale the hit size into the outline size.
        double cx, cz, bottom, scaleX, scaleY, scaleZ;
        double ox, oy, oz, sx, sy, sz;
        // Per-part local rotation in degrees; only the hatches set it, mirrored for the
        // right hatch (yaw and roll flipped).
        double tYaw = 0;
        double tPitch = 0;
        double tRoll = 0;

        switch (part) {
            case SHAFT -> {
                cx = SkitterTuning.shaftHitX;
                cz = SkitterTuning.shaftHitZ;
                bottom = SkitterTuning.shaftHitY;
                sx = SkitterTuning.shaftHitSize;
                sy = SkitterTuning.shaftHitSize;
                sz = SkitterTuning.shaftHitSize;
                ox = SkitterTuning.shaftOutlineX;
                oy = SkitterTuning.shaftOutlineY;
                oz = SkitterTuning.shaftOutlineZ;
                scaleX = SkitterTuning.shaftOutlineScaleX;
                scaleY = SkitterTuning.shaftOutlineScaleY;
                scaleZ = SkitterTuning.shaftOutlineScaleZ;
            }
            case COG -> {
                cx = SkitterTuning.cogHitX;
                cz = SkitterTuning.cogHitZ;
                bottom = SkitterTuning.cogHitY;
                sx = SkitterTuning.cogHitW;
                sy = SkitterTuning.cogHitH;
                sz = SkitterTuning.cogHitD;
                ox = SkitterTuning.cogOutlineX;
                oy = SkitterTuning.cogOutlineY;
                oz = SkitterTuning.cogOutlineZ;
                scaleX = SkitterTuning.cogOutlineScaleX;
                scaleY = SkitterTuning.cogOutlineScaleY;
                scaleZ = SkitterTuning.cogOutlineScaleZ;
            }
            case HATCH_L, HATCH_R -> {
                // The left hatch uses the tuning values as given; the right one is
                // mirrored across X.
                double s = (part == HATCH_L) ? 1 : -1;
                cx = s * SkitterTuning.hatchTriggerSide();
                cz = SkitterTuning.hatchTriggerFwd();
                bottom = SkitterTuning.hatchHitY;
                sx = SkitterTuning.hatchHitW;
                sy = SkitterTuning.hatchHitH;
                sz = SkitterTuning.hatchHitD;
                ox = s * SkitterTuning.hatchOutlineX;
                oy = SkitterTuning.hatchOutlineY;
                oz = SkitterTuning.hatchOutlineZ;
                scaleX = SkitterTuning.hatchOutlineScaleX;
                scaleY = SkitterTuning.hatchOutlineScaleY;
                scaleZ = SkitterTuning.hatchOutlineScaleZ;
                // Mirroring across X reverses the sense of rotations about Y and Z but not about
                // X, so yaw and roll take the sign s while pitch does not.
                tYaw = s * (SkitterTuning.hatchHitYaw + SkitterTuning.hatchOutlineYaw);
                tPitch = SkitterTuning.hatchHitPitch + SkitterTuning.hatchOutlinePitch;
                tRoll = s * (SkitterTuning.hatchHitRoll + SkitterTuning.hatchOutlineRoll);
            }
            // Also catches ENGINE and any unrecognised part index.
            default -> {
                cx = SkitterTuning.engHitX;
                cz = SkitterTuning.engHitZ;
                bottom = SkitterTuning.engHitY;
                sx = SkitterTuning.engHitSize;
                sy = SkitterTuning.engHitSize;
                sz = SkitterTuning.engHitSize;
                ox = SkitterTuning.engOutlineX;
                oy = SkitterTuning.engOutlineY;
                oz = SkitterTuning.engOutlineZ;
                scaleX = SkitterTuning.engOutlineScaleX;
                scaleY = SkitterTuning.engOutlineScaleY;
                scaleZ = SkitterTuning.engOutlineScaleZ;
            }
        }
        // The box is inflated by a single global dye-outline size.
        final double infl = SkitterTuning.dyeOutlineInflate / 16d;
        // Half extents of the outline box: hit size scaled by the outline scale.
        final double halfX = sx / 2d * scaleX + infl;
        final double halfY = sy / 2d * scaleY + infl;
        final double halfZ = sz / 2d * scaleZ + infl;

        // Vertical drop in blocks from sleep, swimming and the wind-up crouch.
        double drop = (entity.getSleep(pt) * SkitterTuning.sleepDrop / 16d)
            + entity.swimDropBlocks(pt)
            + SkitterWindup.charge(entity) * SkitterTuning.windupCrouch / 16d;
        // The outline offsets are in sixteenths, so ox = 4 shifts the centre by 0.25 blocks.
        cx += ox / 16d;
        cz += oz / 16d;
        // Half the unscaled hit height is added because the box is built centred on the origin.
        // Example: bottom 1, sy 0.5 and oy 2 give 1 + 0.25 + 0.125 = 1.375.
        double centerY = bottom + sy / 2d + oy / 16d;

        // Partial-tick interpolated position and body rotation.
        double ex = Mth.lerp(pt, entity.xOld, entity.getX());
        double ey = Mth.lerp(pt, entity.yOld, entity.getY());
        double ez = Mth.lerp(pt, entity.zOld, entity.getZ());
        float yaw = Mth.rotLerp(pt, entity.yBodyRotO, entity.yBodyRot);
        // Full-bright lightmap.
        params.loadColor(colorTemp);
        int lightmap = LightTexture.FULL_BRIGHT;
        // Pushes every corner a further 1/128 block outward on each axis, on top of infl.
        float margin = 1 / 128f;

        // Every path after this reaches the single popPose at the end of render.
        ms.pushPose();
        // Positions are taken relative to the camera, so the pose starts at the entity's feet in
        // view space.
        ms.translate(ex - camera.x, ey - camera.y, ez - camera.z);
        // Docked tilt about the dock pivot, around the horizontal axis given by the body yaw.
        if (entity.isDocked()) {
            // The tilt angle is the dock pose times getDockTilt, in degrees, about the horizontal
            // axis (cos yaw, 0, sin yaw). Translating to dockPivotY and back makes the tilt pivot
            // at that height instead of at the feet.
            float dockPose = (float) entity.getDockPose(pt);
            float yr = yaw * (float) (Math.PI / 180.0);
            ms.translate(0, SkitterTuning.dockPivotY, 0);
            ms.mulPose(new Quaternionf().rotationAxis(
                (float) Math.toRadians(dockPose * entity.getDockTilt()),
                (float) Math.cos(yr), 0.0f, (float) Math.sin(yr)));
            ms.translate(0, -SkitterTuning.dockPivotY, 0);
        }
        // The vertical drop is applied inside the docked-tilt frame but before the body yaw.
        ms.translate(0, -drop, 0);
        // Body yaw, then the body sway angles about the engine-mount pivot.
        ms.mulPose(new Quaternionf().rotateY((float) -Math.toRadians(yaw)));
        Vector3f sw = SkitterBodyPose.pivotAngles(entity, pt);
        // The sway pivot is the engine mount with X and Z negated. Translating there, rotating and
        // translating back makes the sway turn the body about that point, and zero angles skip
        // their rotation.
        double bx = -SkitterTuning.engineX, by = SkitterTuning.engineY, bz = -SkitterTuning.engineZ;
        ms.translate(bx, by, bz);
        if (sw.x != 0f) ms.mulPose(new Quaternionf().rotateY((float) Math.toRadians(sw.x)));
        if (sw.y != 0f) ms.mulPose(new Quaternionf().rotateX((float) Math.toRadians(-sw.y)));
        if (sw.z != 0f) ms.mulPose(new Quaternionf().rotateZ((float) Math.toRadians(-sw.z)));
        ms.translate(-bx, -by, -bz);
        // Moves to the part's centre in the swayed body frame, so the box is drawn around the
        // origin from here on.
        ms.translate(cx, centerY, cz);
        // Per-part tilt, in the box's own local frame (about its centre).
        if (tYaw != 0) ms.mulPose(new Quaternionf().rotateY((float) Math.toRadians(tYaw)));
        if (tPitch != 0) ms.mulPose(new Quaternionf().rotateX((float) Math.toRadians(tPitch)));
        if (tRoll != 0) ms.mulPose(new Quaternionf().rotateZ((float) Math.toRadians(tRoll)));

        // The corners are symmetric about the origin, which is why the hatch tilts above rotate
        // the box about its own centre.
        minPosTemp1.set((float) (-halfX - margin), (float) (-halfY - margin), (float) (-halfZ - margin));
        maxPosTemp1.set((float) (halfX + margin), (float) (halfY + margin), (float) (halfZ + margin));

        // Reapplied every frame from the live tuning. Only the hatches offer the single plane.
        boolean isHatch = (part == HATCH_L || part == HATCH_R);
        // The tuning value acts as a flag: 0.5 or more turns single-face mode on.
        singleFaceOnly = isHatch && SkitterTuning.outlineSingleFace >= 0.5;
        // In single-face mode the highlighted face becomes the one face being drawn.
        Direction hl = params.getHighlightedFace();
        if (singleFaceOnly) {
            // The chosen face is authored in the hatch's LOCAL axes; the right hatch
            // swaps WEST/EAST.
            onlyFace = faceFromIndex((int) SkitterTuning.outlineFace);
            if (part == HATCH_R) {
                onlyFace = mirrorX(onlyFace);
            }
            hl = onlyFace;
        }

        // The third argument is the cull flag of the inherited face pass, turned off when only one
        // face is drawn.
        renderBoxFaces(ms, buffer, !singleFaceOnly, hl, minPosTemp1, maxPosTemp1, colorTemp, lightmap);

        float lineWidth = params.getLineWidth();
        // A zero line width skips all edges while the faces above stay drawn.
        if (lineWidth != 0) {
            VertexConsumer consumer = buffer.getBuffer(PonderRenderTypes.outlineSolid());
            if (singleFaceOnly) {
                // Frame just the plane itself.
                renderFaceEdges(ms.last(), consumer, minPosTemp1, maxPosTemp1, onlyFace, lineWidth, colorTemp, lightmap);
            } else {
                renderBoxEdges(ms, consumer, minPosTemp1, maxPosTemp1, lineWidth, colorTemp, lightmap, false);
            }
        }

        ms.popPose();
    }

    /**
     * In single-face mode draw ONLY the chosen face;
     * otherwise defer to the stock renderer.
     */
    @Override
    protected void renderBoxFace(PoseStack.Pose pose, SuperRenderTypeBuffer buffer, boolean cull,
                                 Direction hl, Vector3f minPos, Vector3f maxPos, Direction dir,
                                 org.joml.Vector4f color, int lightmap) {
        // Skips every face except onlyFace while single-face mode is on. Outside that mode every
        // direction passes through unchanged.
        if (singleFaceOnly && dir != onlyFace) {
            return;
        }
        super.renderBoxFace(pose, buffer, cull, hl, minPos, maxPos, dir, color, lightmap);
    }

    /** Flip a direction across X (the left↔right mirror of the hatches). */
    private static Direction mirrorX(Direction d) {
        // Only the X axis flips under the mirror, so NORTH, SOUTH, UP and DOWN come back
        // unchanged.
        return switch (d) {
            case EAST -> Direction.WEST;
            case WEST -> Direction.EAST;
            default -> d;
        };
    }

    /** Face for a config index: 0=north(-Z) 1=south(+Z) 2=up 3=down 4=west(-X) 5=east(+X). */
    private static Direction faceFromIndex(int i) {
        // Any index outside 1–5, including 0 and negatives, maps to NORTH.
        return switch (i) {
            case 1 -> Direction.SOUTH;
            case 2 -> Direction.UP;
            case 3 -> Direction.DOWN;
            case 4 -> Direction.WEST;
            case 5 -> Direction.EAST;
            default -> Direction.NORTH;
        };
    }

    /**
     * The four boundary edges of the given face of the box.
     */
    private void renderFaceEdges(PoseStack.Pose p, VertexConsumer consumer, Vector3f minPos, Vector3f maxPos,
                                 Direction dir, float lw, org.joml.Vector4f color, int lightmap) {
        // Each face is framed by two edges along one in-plane axis and two along the other, each
        // starting at the face's lower corner on its axis. For NORTH these are the bottom and top
        // edges along +X at z1, and the left and right edges along +Y.
        float x1 = minPos.x(), y1 = minPos.y(), z1 = minPos.z();
        float x2 = maxPos.x(), y2 = maxPos.y(), z2 = maxPos.z();
        float lx = x2 - x1, ly = y2 - y1, lz = z2 - z1;
        // One scratch vector is reset with set() before each edge.
        Vector3f o = new Vector3f();
        // Every edge runs in a positive direction (EAST, UP or SOUTH) over the full box length, so
        // each one starts at a min coordinate on its own axis. All six directions have a case, so
        // no face is left unframed.
        switch (dir) {
            case NORTH -> { // -Z
                edge(p, consumer, o.set(x1, y1, z1), Direction.EAST, lx, lw, color, lightmap);
                edge(p, consumer, o.set(x1, y2, z1), Direction.EAST, lx, lw, color, lightmap);
                edge(p, consumer, o.set(x1, y1, z1), Direction.UP, ly, lw, color, lightmap);
                edge(p, consumer, o.set(x2, y1, z1), Direction.UP, ly, lw, color, lightmap);
            }
            case SOUTH -> { // +Z
                edge(p, consumer, o.set(x1, y1, z2), Direction.EAST, lx, lw, color, lightmap);
                edge(p, consumer, o.set(x1, y2, z2), Direction.EAST, lx, lw, color, lightmap);
                edge(p, consumer, o.set(x1, y1, z2), Direction.UP, ly, lw, color, lightmap);
                edge(p, consumer, o.set(x2, y1, z2), Direction.UP, ly, lw, color, lightmap);
            }
            case DOWN -> { // -Y
                edge(p, consumer, o.set(x1, y1, z1), Direction.EAST, lx, lw, color, lightmap);
                edge(p, consumer, o.set(x1, y1, z2), Direction.EAST, lx, lw, color, lightmap);
                edge(p, consumer, o.set(x1, y1, z1), Direction.SOUTH, lz, lw, color, lightmap);
                edge(p, consumer, o.set(x2, y1, z1), Direction.SOUTH, lz, lw, color, lightmap);
            }
            case UP -> { // +Y
                edge(p, consumer, o.set(x1, y2, z1), Direction.EAST, lx, lw, color, lightmap);
                edge(p, consumer, o.set(x1, y2, z2), Direction.EAST, lx, lw, color, lightmap);
                edge(p, consumer, o.set(x1, y2, z1), Direction.SOUTH, lz, lw, color, lightmap);
                edge(p, consumer, o.set(x2, y2, z1), Direction.SOUTH, lz, lw, color, lightmap);
            }
            case WEST -> { // -X
                edge(p, consumer, o.set(x1, y1, z1), Direction.UP, ly, lw, color, lightmap);
                edge(p, consumer, o.set(x1, y1, z2), Direction.UP, ly, lw, color, lightmap);
                edge(p, consumer, o.set(x1, y1, z1), Direction.SOUTH, lz, lw, color, lightmap);
                edge(p, consumer, o.set(x1, y2, z1), Direction.SOUTH, lz, lw, color, lightmap);
            }
            case EAST -> { // +X
                edge(p, consumer, o.set(x2, y1, z1), Direction.UP, ly, lw, color, lightmap);
                edge(p, consumer, o.set(x2, y1, z2), Direction.UP, ly, lw, color, lightmap);
                edge(p, consumer, o.set(x2, y1, z1), Direction.SOUTH, lz, lw, color, lightmap);
                edge(p, consumer, o.set(x2, y2, z1), Direction.SOUTH, lz, lw, color, lightmap);
            }
        }
    }

    private void edge(PoseStack.Pose p, VertexConsumer consumer, Vector3f origin, Direction d, float len,
                      float lw, org.joml.Vector4f color, int lightmap) {
        // Each edge becomes one cuboid line of width lw and length len from origin along d, with
        // the trailing flag always false.
        bufferCuboidLine(p, consumer, origin, d, len, lw, color, lightmap, false);
    }
}
