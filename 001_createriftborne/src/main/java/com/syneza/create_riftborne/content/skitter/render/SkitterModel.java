/*
 * Builds and poses a many-legged entity model in which each leg is a femur part with a nested
 * tibia part, and each segment has a tiled mid section plus top and bottom cap parts.
 * createBodyLayer lays out the part tree from the current tuning values and the mesh source, and
 * bindParts caches each leg's parts and cap and mid lengths. setupAnim rebakes the tree when the
 * tuning has changed, lowers the body, and solves two-bone IK for every leg against gait foot
 * targets, writing rotations and per-leg mid fractions. The render helpers read those fractions
 * and replay the part transforms, so they must run after setupAnim for the same frame.
 */
package com.syneza.create_riftborne.content.skitter.render;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.SkitterLayout;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;
import com.syneza.create_riftborne.content.skitter.SkitterUpgrade;
import com.syneza.create_riftborne.content.skitter.client.SkitterWindup;
import com.syneza.create_riftborne.index.RiftbornePartialModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class SkitterModel extends HierarchicalModel<Skitter> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("create_riftborne", "skitter"), "main");

    /**
     * Sign multipliers that map the body-frame foot offset into model axes; FLIP_Z = -1 turns
     * forward distance into negative model Z, matching the femur hips placed at -sz(i) * hipZpx.
     */
    private static final double FLIP_X = 1.0;
    private static final double FLIP_Z = -1.0;
    /**
     * Sets the sign of the knee tilt angle and of the vertical component of the knee pole in
     * setupAnim.
     */
    private static final double SIGN_ELEV = 1.0;
    /**
     * Threshold on the dot product between the hip-to-foot direction and the outward rest
     * direction; kneeOut = clamp((0.5 - d) / 0.5, 0, 1), so d = 0.5 gives 0, d = 0.25 gives 0.5,
     * and d <= 0 gives a fully outward knee.
     */
    private static final double KNEE_OUT_START = 0.5;
    /**
     * Replaced by rebuildIfChanged whenever the geometry tuning changes, so cached child
     * references are only valid until the next rebind.
     */
    private ModelPart root;
    private ModelPart[] femur;
    private ModelPart[] tibia;
    /**
     * When non-null, every instance uses this gait instead of the entity's own gait, and
     * interpolation is fixed at partial tick 1.
     */
    public static SkitterGait previewGait = null;
    /**
     * Top and bottom cap parts of every segment; their visibility is reset each frame from
     * perfCaps.
     */
    private final List<ModelPart> capParts = new ArrayList<>();
    private ModelPart[] femurMid;
    private ModelPart[] femurCapBottom;
    private ModelPart[] tibiaMid;
    private ModelPart[] tibiaCapBottom;
    /**
     * Cap length is the mesh cap depth clamped to half the segment, and mid length is the
     * remainder, all in pixels.
     */
    private float capLenF;
    private float midLenF;
    private float capLenT;
    private float midLenT;
    /**
     * Per-leg mid scale, where 1 means full length; setupAnim writes these values and
     * renderMidsSolid, renderCaps and captureMids read them.
     */
    private float[] femurMidFracArr;
    private float[] tibiaMidFracArr;
    /**
     * Rest Y offsets read from leg 0; every leg is built with identical segment offsets, so
     * setupAnim subtracts the shrink from these shared bases.
     */
    private float capBottomYBaseF;
    private float tibiaYBase;
    private float capBottomYBaseT;
    /**
     * Snapshot of the tuning values the current tree was baked from; rebuildIfChanged compares
     * against it.
     */
    private double bakedFemur = SkitterTuning.femurPx;
    private double bakedTibia = SkitterTuning.tibiaPx;
    private double bakedMidW = SkitterTuning.midWidth;
    private double bakedBodyY = SkitterTuning.bodyYPx;
    private double bakedHipX = SkitterTuning.hipX;
    private double bakedHipZ = SkitterTuning.hipZ;
    private int bakedPairs = SkitterLayout.pairs();

    /**
     * The part tree is baked here from createBodyLayer, so it matches the baked* snapshot taken in
     * the field initialisers.
     */
    public SkitterModel(ModelPart root) {
        this.root = createBodyLayer().bakeRoot();
        bindParts();
    }

    /**
     * Must run after every bake because it resolves parts by their generated names ("femur" + i,
     * "tibia" + i, "mid", "capBottom"). Fractions start at 1 so that rendering before the first
     * setupAnim draws full-length mids.
     */
    private void bindParts() {
        int n = SkitterLayout.legCount();
        this.femur = new ModelPart[n];
        this.tibia = new ModelPart[n];
        this.femurMid = new ModelPart[n];
        this.femurCapBottom = new ModelPart[n];
        this.tibiaMid = new ModelPart[n];
        this.tibiaCapBottom = new ModelPart[n];
        this.femurMidFracArr = new float[n];
        this.tibiaMidFracArr = new float[n];
        Arrays.fill(femurMidFracArr, 1f);
        Arrays.fill(tibiaMidFracArr, 1f);
        // Cleared so that a rebuild does not keep cap parts from the discarded tree.
        capParts.clear();
        ModelPart body = root.getChild("body");
        for (int i = 0; i < n; i++) {
            femur[i] = body.getChild("femur" + i);
            tibia[i] = femur[i].getChild("tibia" + i);
            femurMid[i] = femur[i].getChild("mid");
            femurCapBottom[i] = femur[i].getChild("capBottom");
            tibiaMid[i] = tibia[i].getChild("mid");
            tibiaCapBottom[i] = tibia[i].getChild("capBottom");
            collectSegment(femur[i]);
            collectSegment(tibia[i]);
        }
        // Example: femurPx 10 with cap depth 4 gives capLenF 4 and midLenF 2; with cap depth 6,
        // the cap clamps to 5 and midLenF becomes 0.
        float cd = SkitterMeshSource.get().cap().d();
        this.capLenF = Math.min(cd, (float) SkitterTuning.femurPx / 2f);
        this.midLenF = (float) SkitterTuning.femurPx - 2f * capLenF;
        this.capLenT = Math.min(cd, (float) SkitterTuning.tibiaPx / 2f);
        this.midLenT = (float) SkitterTuning.tibiaPx - 2f * capLenT;
        this.capBottomYBaseF = femurCapBottom[0].y;
        this.tibiaYBase = tibia[0].y;
        this.capBottomYBaseT = tibiaCapBottom[0].y;
    }

    /**
     * The mid part is hidden so the model's own render skips it; the mid is drawn instead by
     * renderMidsSolid at the animated length.
     */
    private void collectSegment(ModelPart seg) {
        ModelPart mid = seg.getChild("mid");
        mid.visible = false;
        capParts.add(seg.getChild("capTop"));
        capParts.add(seg.getChild("capBottom"));
    }

    /**
     * For each leg, replays the body, femur and tibia transforms in the same nesting as the part
     * tree. Each prism starts after the top cap and spans midLen times that leg's fraction.
     */
    public void renderMidsSolid(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        float midW = (float) SkitterTuning.midWidth;
        ModelPart body = root.getChild("body");
        for (int i = 0; i < femur.length; i++) {
            poseStack.pushPose();
            body.translateAndRotate(poseStack);
            femur[i].translateAndRotate(poseStack);
            midPrism(poseStack, buffer, capLenF, midLenF * femurMidFracArr[i], midW, light, overlay, color);
            // The tibia transform is applied on top of the femur transform, because the tibia part
            // is a child of the femur.
            tibia[i].translateAndRotate(poseStack);
            midPrism(poseStack, buffer, capLenT, midLenT * tibiaMidFracArr[i], midW, light, overlay, color);
            poseStack.popPose();
        }
    }

    public static PartialModel femurBottomCap(Skitter e) {
        return capForNimble(e,
                RiftbornePartialModels.SKITTER_CAP_FEMUR_BOTTOM_UNUPGRADED,
                RiftbornePartialModels.SKITTER_CAP_FEMUR_BOTTOM_UPGRADED_1,
                RiftbornePartialModels.SKITTER_CAP_FEMUR_BOTTOM_UPGRADED_2,
                RiftbornePartialModels.SKITTER_CAP_FEMUR_BOTTOM_UPGRADED_3);
    }

    public static PartialModel tibiaTopCap(Skitter e) {
        return capForNimble(e,
                RiftbornePartialModels.SKITTER_CAP_TIBIA_TOP_UNUPGRADED,
                RiftbornePartialModels.SKITTER_CAP_TIBIA_TOP_UPGRADED_1,
                RiftbornePartialModels.SKITTER_CAP_TIBIA_TOP_UPGRADED_2,
                RiftbornePartialModels.SKITTER_CAP_TIBIA_TOP_UPGRADED_3);
    }

    public static PartialModel tibiaBottomCap(Skitter e) {
        return e.getUpgradeLevel(SkitterUpgrade.ADV_FEET) >= 1
                ? RiftbornePartialModels.SKITTER_CAP_TIBIA_BOTTOM_UPGRADED
                : RiftbornePartialModels.SKITTER_CAP_TIBIA_BOTTOM_UNUPGRADED;
    }

    /**
     * Levels 1 to 3 pick the matching tier; any other level, including 0, gives the base model.
     */
    private static PartialModel capForNimble(Skitter e, PartialModel base,
                                             PartialModel t1, PartialModel t2, PartialModel t3) {
        return switch (e.getUpgradeLevel(SkitterUpgrade.NIMBLE_LEGS)) {
            case 1 -> t1;
            case 2 -> t2;
            case 3 -> t3;
            default -> base;
        };
    }

    /**
     * Draws four partial-model caps per leg. The top caps sit at bone Y 0, and the bottom caps sit
     * at the segment length minus the mid shrink, so they follow the retracted end.
     */
    public void renderCaps(PoseStack poseStack, MultiBufferSource buffers, int light,
                           PartialModel femurBottomCap, PartialModel tibiaTopCap, PartialModel tibiaBottomCap) {
        float femurLen = (float) SkitterTuning.femurPx;
        float tibiaLen = (float) SkitterTuning.tibiaPx;
        ModelPart body = root.getChild("body");
        for (int i = 0; i < femur.length; i++) {
            poseStack.pushPose();
            body.translateAndRotate(poseStack);
            femur[i].translateAndRotate(poseStack);
            // Example: femurLen 12, midLenF 4 and fraction 0.5 give 12 - 4 * 0.5 = 10 px.
            float femurBottomY = femurLen - midLenF * (1f - femurMidFracArr[i]);
            drawCap(poseStack, buffers, light,
                    RiftbornePartialModels.SKITTER_CAP_FEMUR_TOP, 0f,
                    SkitterTuning.capFtScale, SkitterTuning.capFtX, SkitterTuning.capFtY, SkitterTuning.capFtZ,
                    SkitterTuning.capFtRx, SkitterTuning.capFtRy, SkitterTuning.capFtRz);
            drawCap(poseStack, buffers, light, femurBottomCap, femurBottomY,
                    SkitterTuning.capFbScale, SkitterTuning.capFbX, SkitterTuning.capFbY, SkitterTuning.capFbZ,
                    SkitterTuning.capFbRx, SkitterTuning.capFbRy, SkitterTuning.capFbRz);
            tibia[i].translateAndRotate(poseStack);
            float tibiaBottomY = tibiaLen - midLenT * (1f - tibiaMidFracArr[i]);
            drawCap(poseStack, buffers, light, tibiaTopCap, 0f,
                    SkitterTuning.capTtScale, SkitterTuning.capTtX, SkitterTuning.capTtY, SkitterTuning.capTtZ,
                    SkitterTuning.capTtRx, SkitterTuning.capTtRy, SkitterTuning.capTtRz);
            drawCap(poseStack, buffers, light, tibiaBottomCap, tibiaBottomY,
                    SkitterTuning.capTbScale, SkitterTuning.capTbX, SkitterTuning.capTbY, SkitterTuning.capTbZ,
                    SkitterTuning.capTbRx, SkitterTuning.capTbRy, SkitterTuning.capTbRz);
            poseStack.popPose();
        }
    }

    /**
     * Places a unit block model on a bone. The offset is in blocks and yBonePx / 16 converts
     * pixels to blocks. After scaling, the model is shifted by -0.5 on every axis and lifted by
     * 0.5, so the rotations pivot on the model's centre while its footprint stays centred on the
     * bone axis.
     */
    private static void drawCap(PoseStack ps, MultiBufferSource buffers, int light, PartialModel model,
                                       float yBonePx, double scale, double ox, double oy, double oz,
                                       double rx, double ry, double rz) {
        ps.pushPose();
        ps.translate(ox, yBonePx / 16.0 + oy, oz);
        float s = (float) scale;
        ps.scale(s, s, s);
        ps.translate(0f, 0.5f, 0f);
        ps.mulPose(Axis.XP.rotationDegrees((float) rx));
        ps.mulPose(Axis.YP.rotationDegrees((float) ry));
        ps.mulPose(Axis.ZP.rotationDegrees((float) rz));
        ps.translate(-0.5f, -0.5f, -0.5f);
        CachedBuffers.partial(model, Blocks.AIR.defaultBlockState())
                .light(light)
                .renderInto(ps, buffers.getBuffer(RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS)));
        ps.popPose();
    }

    /**
     * Uses the same centre-pivot placement as drawCap, but only under the body transform, so the
     * base follows the body drops applied in setupAnim.
     */
    public void renderBase(PoseStack poseStack, MultiBufferSource buffers, int light) {
        poseStack.pushPose();
        root.getChild("body").translateAndRotate(poseStack);
        poseStack.translate(SkitterTuning.baseX, SkitterTuning.baseY, SkitterTuning.baseZ);
        float s = (float) SkitterTuning.baseScale;
        poseStack.scale(s, s, s);
        poseStack.translate(0f, 0.5f, 0f);
        poseStack.mulPose(Axis.XP.rotationDegrees((float) SkitterTuning.baseRx));
        poseStack.mulPose(Axis.YP.rotationDegrees((float) SkitterTuning.baseRy));
        poseStack.mulPose(Axis.ZP.rotationDegrees((float) SkitterTuning.baseRz));
        poseStack.translate(-0.5f, -0.5f, -0.5f);
        CachedBuffers.partial(RiftbornePartialModels.SKITTER_BODY_BASE, Blocks.AIR.defaultBlockState())
                .light(light)
                .renderInto(poseStack, buffers.getBuffer(RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS)));
        poseStack.popPose();
    }

    /**
     * Records two boxes per leg, femur then tibia, in leg order, and stores them under the entity
     * id. A segment with a tiny length adds no box, so the array can be shorter than twice the leg
     * count.
     */
    public void captureMids(PoseStack poseStack, Vec3 camera, int entityId) {
        float midW = (float) SkitterTuning.midWidth;
        ModelPart body = root.getChild("body");
        List<SkitterLegCapture.LegBox> out = new ArrayList<>(femur.length * 2);
        for (int i = 0; i < femur.length; i++) {
            poseStack.pushPose();
            body.translateAndRotate(poseStack);
            femur[i].translateAndRotate(poseStack);
            addMidBox(poseStack, camera, capLenF, midLenF * femurMidFracArr[i], midW, out);
            tibia[i].translateAndRotate(poseStack);
            addMidBox(poseStack, camera, capLenT, midLenT * tibiaMidFracArr[i], midW, out);
            poseStack.popPose();
        }
        SkitterLegCapture.put(entityId, out.toArray(new SkitterLegCapture.LegBox[0]));
    }

    /**
     * Builds one oriented box for a mid section. The inset trims both ends, and a span that is too
     * short after trimming is skipped. Example: start 4 px, length 8 px and inset 1 px give y0
     * 0.3125 and y1 0.6875, so halfLen is 0.1875 times the length scale plus the inflate.
     */
    private static void addMidBox(PoseStack pose, Vec3 camera,
                                  float startPx, float lenPx, float widthPx,
                                  List<SkitterLegCapture.LegBox> out) {
        if (lenPx <= 0.01f) return;
        Matrix4f m = pose.last().pose();
        float inset = (float) SkitterTuning.legOutlineInset / 16f;
        float y0 = startPx / 16f + inset;
        float y1 = (startPx + lenPx) / 16f - inset;
        if (y1 - y0 <= 0.001f) return;
        float infl = (float) SkitterTuning.legOutlineInflate / 16f;
        float centerY = (y0 + y1) * 0.5f + (float) SkitterTuning.legOutlineOffset / 16f;
        Vector3f local = new Vector3f((float) SkitterTuning.legOutlineOffX / 16f,
                centerY, (float) SkitterTuning.legOutlineOffZ / 16f);
        // The centre is transformed by the current pose and then offset by the camera position,
        // which gives world coordinates when the stack is camera-relative.
        Vector3f c = m.transformPosition(local);
        // The box takes the orientation of the current leg pose so the outline follows the animated limb.
        Quaternionf orient = m.getNormalizedRotation(new Quaternionf());
        // The half-width and half-length are scaled separately and then each inflated by the same
        // amount; the box is square in cross-section.
        float h = widthPx * 0.5f / 16f * (float) SkitterTuning.legOutlineScaleW + infl;
        float halfLen = (y1 - y0) * 0.5f * (float) SkitterTuning.legOutlineScaleLen + infl;
        out.add(new SkitterLegCapture.LegBox(
                camera.x + c.x, camera.y + c.y, camera.z + c.z, orient, h, halfLen, h));
    }

    /**
     * Emits only the four side faces of a square prism along local Y. The V coordinate repeats the
     * texture once per midTilePx of length, so a length of 8 with a tile of 4 gives v = 2. The 0.5
     * floor keeps a zero or negative tile size from dividing by zero or flipping V.
     */
    private static void midPrism(PoseStack pose, VertexConsumer vc, float startPx, float lenPx,
                                 float widthPx, int light, int overlay, int color) {
        if (lenPx <= 0.01f) return;
        PoseStack.Pose pe = pose.last();
        float h = widthPx * 0.5f / 16f;
        float y0 = startPx / 16f;
        float y1 = (startPx + lenPx) / 16f;
        float v = lenPx / (float) Math.max(0.5, SkitterTuning.midTilePx);
        // ±X sides
        midFace(vc, pe, color, light, overlay, v, h, y0, -h, h, y0, h, h, y1, h, h, y1, -h, 1f, 0f, 0f);
        midFace(vc, pe, color, light, overlay, v, -h, y0, h, -h, y0, -h, -h, y1, -h, -h, y1, h, -1f, 0f, 0f);
        // ±Z faces
        midFace(vc, pe, color, light, overlay, v, h, y0, h, -h, y0, h, -h, y1, h, h, y1, h, 0f, 0f, 1f);
        midFace(vc, pe, color, light, overlay, v, -h, y0, -h, h, y0, -h, h, y1, -h, -h, y1, -h, 0f, 0f, -1f);
    }

    /**
     * Vertices a and b lie on the y0 edge and take V = v, while c and d lie on the y1 edge and
     * take V = 0; U runs 0 to 1 across the face.
     */
    private static void midFace(VertexConsumer vc, PoseStack.Pose pe, int color, int light, int overlay, float v,
                                float ax, float ay, float az, float bx, float by, float bz,
                                float cx, float cy, float cz, float dx, float dy, float dz,
                                float nx, float ny, float nz) {
        midVert(vc, pe, ax, ay, az, 0f, v, color, light, overlay, nx, ny, nz);
        midVert(vc, pe, bx, by, bz, 1f, v, color, light, overlay, nx, ny, nz);
        midVert(vc, pe, cx, cy, cz, 1f, 0f, color, light, overlay, nx, ny, nz);
        midVert(vc, pe, dx, dy, dz, 0f, 0f, color, light, overlay, nx, ny, nz);
    }

    private static void midVert(VertexConsumer vc, PoseStack.Pose pe, float x, float y, float z,
                                float u, float vv, int color, int light, int overlay, float nx, float ny, float nz) {
        // The normal is passed through the same pose, so it is transformed along with the
        // position.
        vc.addVertex(pe, x, y, z).setColor(color).setUv(u, vv).setOverlay(overlay).setLight(light)
                .setNormal(pe, nx, ny, nz);
    }

    /**
     * Compares each value exactly, and rebuilds only when a value that shapes the baked tree
     * differs. Rebinding resets all mid fractions to 1, and setupAnim then overwrites them in the
     * same frame because it calls this first.
     */
    private void rebuildIfChanged() {
        if (SkitterTuning.femurPx == bakedFemur && SkitterTuning.tibiaPx == bakedTibia
                && SkitterTuning.midWidth == bakedMidW && SkitterTuning.bodyYPx == bakedBodyY
                && SkitterTuning.hipX == bakedHipX && SkitterTuning.hipZ == bakedHipZ
                && SkitterLayout.pairs() == bakedPairs) return;
        this.root = createBodyLayer().bakeRoot();
        bindParts();
        bakedFemur = SkitterTuning.femurPx;
        bakedTibia = SkitterTuning.tibiaPx;
        bakedMidW = SkitterTuning.midWidth;
        bakedBodyY = SkitterTuning.bodyYPx;
        bakedHipX = SkitterTuning.hipX;
        bakedHipZ = SkitterTuning.hipZ;
        bakedPairs = SkitterLayout.pairs();
    }

    /**
     * Splits the mid length into whole tiles of about TILE pixels, with at least one. Example:
     * midLen 10 gives Math.round(2.5) = 3 tiles of about 3.33 px, stacked from capLen upward, each
     * using the cap texture offset.
     */
    private static CubeListBuilder middleTiles(float len, SkitterMeshSource.Cube cap) {
        CubeListBuilder b = CubeListBuilder.create();
        float midW = (float) SkitterTuning.midWidth;
        float capLen = Math.min(cap.d(), len / 2f);
        float midLen = len - 2f * capLen;
        if (midLen <= 0.01f) return b;
        int nTiles = Math.max(1, Math.round(midLen / TILE));
        float tileH = midLen / nTiles;
        for (int t = 0; t < nTiles; t++) {
            b.texOffs(cap.u(), cap.v())
                    .addBox(-midW / 2f, capLen + t * tileH, -midW / 2f, midW, tileH, midW);
        }
        return b;
    }

    /**
     * A null bone still gets an empty part, so later getChild lookups in bindParts and
     * collectSegment succeed.
     */
    private static void addCap(PartDefinition segment, String name, float len, float rot,
                               SkitterMeshSource.Bone bone) {
        if (bone == null) {
            segment.addOrReplaceChild(name, CubeListBuilder.create(), PartPose.ZERO);
            return;
        }
        // jointEnd is the deepest cube extent along Z, which the ±90° X rotation turns into the
        // segment's Y axis.
        float jointEnd = 0f;
        for (SkitterMeshSource.Cube c : bone.cubes()) {
            jointEnd = Math.max(jointEnd, c.z() + c.d());
        }
        // With +π/2, cube Z in 0..jointEnd maps to Y in -jointEnd..0, so offsetting by jointEnd
        // makes the top cap span 0..jointEnd. With -π/2, the bottom cap spans len - jointEnd..len.
        float offY = (rot > 0 ? jointEnd : len - jointEnd);
        PartDefinition cap = segment.addOrReplaceChild(name, buildCubes(bone.cubes()),
                PartPose.offsetAndRotation(0f, offY, 0f, rot, 0f, 0f));
        for (SkitterMeshSource.Bone child : bone.children()) {
            graftBone(cap, child);
        }
    }

    /**
     * Recursively copies a bone and its children with their own offsets and rotations. Because
     * addOrReplaceChild is used, a later sibling with the same name replaces an earlier one.
     */
    private static void graftBone(PartDefinition parent, SkitterMeshSource.Bone bone) {
        PartDefinition p = parent.addOrReplaceChild(bone.name(), buildCubes(bone.cubes()),
                PartPose.offsetAndRotation(bone.ox(), bone.oy(), bone.oz(),
                        bone.rx(), bone.ry(), bone.rz()));
        for (SkitterMeshSource.Bone child : bone.children()) {
            graftBone(p, child);
        }
    }

    private static CubeListBuilder buildCubes(List<SkitterMeshSource.Cube> cubes) {
        CubeListBuilder b = CubeListBuilder.create();
        for (SkitterMeshSource.Cube c : cubes) {
            b.texOffs(c.u(), c.v()).addBox(c.x(), c.y(), c.z(), c.w(), c.h(), c.d());
        }
        return b;
    }

    /**
     * The body sits at bodyYPx. Each femur sits at (sx(i) * hipX, 2, -sz(i) * hipZ) px, and each
     * tibia hangs at the femur's end (Y = femurPx). The texture is 256 by 256.
     */
    public static LayerDefinition createBodyLayer() {
        SkitterMeshSource.Geometry geo = SkitterMeshSource.get();
        SkitterMeshSource.Cube cap = geo.cap();
        float femurPx = (float) SkitterTuning.femurPx;
        float tibiaPx = (float) SkitterTuning.tibiaPx;
        float bodyYPx = (float) SkitterTuning.bodyYPx;

        MeshDefinition mesh = new MeshDefinition();
        PartDefinition rootDef = mesh.getRoot();
        PartDefinition body = rootDef.addOrReplaceChild("body", CubeListBuilder.create(),
                PartPose.offset(0f, bodyYPx, 0f));

        int n = SkitterLayout.legCount();
        float hipXpx = (float) SkitterTuning.hipXpx();
        float hipZpx = (float) SkitterTuning.hipZpx();
        for (int i = 0; i < n; i++) {
            PartDefinition femurDef = body.addOrReplaceChild("femur" + i, CubeListBuilder.create(),
                    PartPose.offset((float) SkitterLayout.sx(i) * hipXpx, 2f,
                            -(float) SkitterLayout.sz(i) * hipZpx));
            femurDef.addOrReplaceChild("mid", middleTiles(femurPx, cap), PartPose.ZERO);
            addCap(femurDef, "capTop", femurPx, (float) Math.PI / 2f,
                    geo.capBone("femur_top"));
            addCap(femurDef, "capBottom", femurPx, -(float) Math.PI / 2f,
                    geo.capBone("femur_bottom"));
            PartDefinition tibiaDef = femurDef.addOrReplaceChild("tibia" + i, CubeListBuilder.create(),
                    PartPose.offset(0f, femurPx, 0f));
            tibiaDef.addOrReplaceChild("mid", middleTiles(tibiaPx, cap), PartPose.ZERO);
            addCap(tibiaDef, "capTop", tibiaPx, (float) Math.PI / 2f,
                    geo.capBone("tibia_top"));
            addCap(tibiaDef, "capBottom", tibiaPx, -(float) Math.PI / 2f,
                    geo.capBone("tibia_bottom"));
        }

        return LayerDefinition.create(mesh, 256, 256);
    }

    /**
     * Runs once per frame before rendering. It refreshes the part tree if needed, applies the body
     * drops, then solves each leg's pose and mid shrink.
     */
    @Override
    public void setupAnim(Skitter entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        rebuildIfChanged();
        // Cap parts are shown when perfCaps is at least 0.5.
        boolean showCaps = SkitterTuning.perfCaps >= 0.5;
        for (ModelPart c : capParts) c.visible = showCaps;
        double femurLen = SkitterTuning.femurLen();
        double tibiaLen = SkitterTuning.tibiaLen();
        double hipHeight = SkitterTuning.hipHeight();
        double hipXBlk = SkitterTuning.hipXblk();
        double hipZBlk = SkitterTuning.hipZblk();

        boolean preview = previewGait != null;
        SkitterGait gait = preview ? previewGait : SkitterGait.forEntity(entity);
        // The gait is advanced with the entity's current, uninterpolated position and body yaw
        // before any foot targets are read.
        gait.update(entity, entity.getX(), entity.getY(), entity.getZ(), entity.yBodyRot);

        // Sleep, swim and wind-up drops lower the body; the hip height drops by the same amount
        // so the leg IK below is solved from the lowered hips.
        float ptDrop = preview ? 1f : AnimationTickHolder.getPartialTicks();
        // Drops are in pixels and added to the body Y, where a larger Y is lower in model space.
        // Example: a sleep value of 1 with sleepDrop 4 lowers the body 4 px and hipHeight by 0.25
        // blocks.
        double sleepPx = entity.getSleep(ptDrop) * SkitterTuning.sleepDrop;
        double swimPx = entity.swimDropBlocks(ptDrop) * 16.0;
        double windupPx = SkitterWindup.charge(entity)
                * SkitterTuning.windupCrouch;
        root.getChild("body").y = (float) (SkitterTuning.bodyYPx + sleepPx + swimPx + windupPx);
        hipHeight -= (sleepPx + swimPx + windupPx) / 16.0;

        // Position and body yaw are interpolated with the same partial tick as the gait's foot
        // positions, so the targets line up with the rendered body.
        float pt = preview ? 1f : AnimationTickHolder.getPartialTicks();
        double ex = Mth.lerp(pt, entity.xOld, entity.getX());
        double ey = Mth.lerp(pt, entity.yOld, entity.getY());
        double ez = Mth.lerp(pt, entity.zOld, entity.getZ());
        double yaw = Math.toRadians(Mth.rotLerp(pt, entity.yBodyRotO, entity.yBodyRot));
        double sinY = Math.sin(yaw), cosY = Math.cos(yaw);

        double tuckStrength = Mth.clamp(SkitterTuning.swimTuck, 0.0, 1.0);
        double foldRetract = entity.getFoldRetract(pt);
        for (int i = 0; i < femur.length; i++) {
            // tuck drives blending of the foot target and is scaled by the swim tuck strength,
            // while tuckF drives leg length unscaled; a fold retract overrides both when larger.
            double tuck = Math.max(gait.tuck(i) * tuckStrength, foldRetract);
            // Jump shrinks the legs: air>tuck picks the jump-pose target and overrides the
            // retraction amount.
            float tuckF = (float) Math.max(gait.tuck(i), foldRetract);
            float airF = SkitterTuning.jumpPoseTest > 0.5 ? 1f : (float) gait.air(i);
            float retract = Math.max(tuckF, airF);
            boolean jumpMode = airF > tuckF;
            float femurLenTarget = jumpMode ? (float) SkitterTuning.jumpLegLen : (float) SkitterTuning.swimFemurLen;
            float tibiaLenTarget = jumpMode ? (float) SkitterTuning.jumpLegLen : (float) SkitterTuning.swimTibiaLen;
            // Example: retract 0.5 toward a target of 0.6 gives a mid fraction of 0.8.
            float femurMidFrac = Mth.lerp(retract, 1f, femurLenTarget);
            float tibiaMidFrac = Mth.lerp(retract, 1f, tibiaLenTarget);

            femurMidFracArr[i] = femurMidFrac;
            tibiaMidFracArr[i] = tibiaMidFrac;
            // yScale scales the mid about the part origin, which would move its start from capLen
            // to capLen * fraction; adding capLen * (1 - fraction) puts it back at capLen.
            // Example: capLen 3 and fraction 0.5 give 1.5 + 1.5 = 3.
            femurMid[i].yScale = femurMidFrac;
            femurMid[i].y = capLenF * (1f - femurMidFrac);
            femurCapBottom[i].y = capBottomYBaseF - midLenF * (1f - femurMidFrac);
            // The tibia hangs from the femur's end, so it moves up by the femur's shrink, not the
            // tibia's.
            tibia[i].y = tibiaYBase - midLenF * (1f - femurMidFrac);
            tibiaMid[i].yScale = tibiaMidFrac;
            tibiaMid[i].y = capLenT * (1f - tibiaMidFrac);
            tibiaCapBottom[i].y = capBottomYBaseT - midLenT * (1f - tibiaMidFrac);

            // Effective bone lengths in blocks after the shrink; the IK below uses these lengths
            // so the solved pose fits the shortened leg.
            double effFemurLen = femurLen - midLenF * (1f - femurMidFrac) / 16.0;
            double effTibiaLen = tibiaLen - midLenT * (1f - tibiaMidFrac) / 16.0;

            Vec3 foot = gait.foot(i, pt);
            double dx = foot.x - ex;
            double dy = foot.y - ey;
            double dz = foot.z - ez;

            // Rotates the world offset by the body yaw into a body frame of right and forward
            // components.
            double footRight = dx * cosY + dz * sinY;
            double footFwd = -dx * sinY + dz * cosY;

            double bx = FLIP_X * footRight - SkitterLayout.sx(i) * hipXBlk;
            // Model Y points down, so a foot at the entity's height lies hipHeight below the hip.
            double by = -dy + hipHeight;
            double bz = FLIP_Z * footFwd + SkitterLayout.sz(i) * hipZBlk;

            // Blends the target toward the swim pose: splayed sideways by sx(i), held at swimDown,
            // and pushed back with a per-side spread.
            if (tuck > 0) {
                bx = Mth.lerp(tuck, bx, SkitterLayout.sx(i) * SkitterTuning.swimSplay);
                by = Mth.lerp(tuck, by, SkitterTuning.swimDown);
                bz = Mth.lerp(tuck, bz, SkitterTuning.swimBack - SkitterLayout.sz(i) * SkitterTuning.swimSpread);
            }
            // On the first frame above the 0.05 air threshold, the current target is frozen. While
            // airborne, the target blends toward that frozen point scaled by the shrink ratio. The
            // lock is cleared on landing, so each jump captures a new point.
            if (airF > 0.05f) {
                if (!gait.airLocked(i)) gait.captureAirLock(i, bx, by, bz);
                double shrink = (effFemurLen + effTibiaLen) / (femurLen + tibiaLen);
                bx = Mth.lerp(airF, bx, gait.airLockX(i) * shrink);
                by = Mth.lerp(airF, by, gait.airLockY(i) * shrink);
                bz = Mth.lerp(airF, bz, gait.airLockZ(i) * shrink);
            } else {
                gait.clearAirLock(i);
            }

            double dist = Math.sqrt(bx * bx + by * by + bz * bz);
            // A target at the hip has no direction, so both bones return to rest and the leg is
            // skipped.
            if (dist < 1e-4) {
                femur[i].xRot = 0f; femur[i].yRot = 0f; femur[i].zRot = 0f;
                tibia[i].xRot = 0f; tibia[i].yRot = 0f; tibia[i].zRot = 0f;
                continue;
            }
            // Keeps the reach strictly inside what the two bones can form. Example: bones 0.75 and
            // 0.625 with dist 2 clamp to 1.355, and dist 0.1 clamps up to 0.145.
            double clamped = clamp(dist, Math.abs(effFemurLen - effTibiaLen) + 0.02, effFemurLen + effTibiaLen - 0.02);
            double ux = bx / dist, uy = by / dist, uz = bz / dist;

            // Law of cosines gives the angle at the hip between the hip-to-target line and the
            // femur.
            double alpha = Math.acos(clamp(
                    (effFemurLen * effFemurLen + clamped * clamped - effTibiaLen * effTibiaLen) / (2 * effFemurLen * clamped), -1, 1));

            // The outward pole comes from the rest foot position relative to the hip. The pole is
            // used only while the leg is not tucked or airborne and the rest offset is non-zero;
            // otherwise kneeOut stays 0.
            double outX = SkitterLayout.sx(i) * (SkitterTuning.restX - hipXBlk);
            double outZ = (-SIGN_ELEV) * SkitterLayout.sz(i) * (SkitterTuning.restZ - hipZBlk);
            double outLen = Math.sqrt(outX * outX + outZ * outZ);
            double kneeOut = 0;
            if (tuck <= 0 && airF <= 0.05f && outLen > 1e-6) {
                outX /= outLen; outZ /= outLen;
                kneeOut = Mth.clamp((KNEE_OUT_START - (ux * outX + uz * outZ)) / KNEE_OUT_START, 0, 1);
            }
            double px = kneeOut * outX;
            // With kneeOut 0, the pole is straight -Y (upward in model space); with kneeOut 1, it
            // is horizontal along the outward direction.
            double py = kneeOut * SIGN_ELEV - SIGN_ELEV;
            double pz = kneeOut * outZ;
            double[] fem = tiltToward(ux, uy, uz, px, py, pz, alpha * SIGN_ELEV);

            // Inverts d = (-cos x sin z, cos x cos z, sin x), which is the image of +Y under the
            // part's Z·Y·X rotation with yRot 0.
            float fx = (float) Math.asin(clamp(fem[2], -1, 1));
            float fz = (float) Math.atan2(-fem[0], fem[1]);
            femur[i].xRot = fx; femur[i].yRot = 0f; femur[i].zRot = fz;

            // The knee-to-target vector is the clamped target point along u minus the femur's end
            // point.
            double kx = clamped * ux - effFemurLen * fem[0];
            double ky = clamped * uy - effFemurLen * fem[1];
            double kz = clamped * uz - effFemurLen * fem[2];
            double kl = Math.sqrt(kx * kx + ky * ky + kz * kz);
            if (kl < 1e-6) { tibia[i].xRot = 0f; tibia[i].yRot = 0f; tibia[i].zRot = 0f; continue; }
            kx /= kl; ky /= kl; kz /= kl;
            // Moves the tibia direction into the femur's frame by undoing Z and then X, the
            // inverse of the femur rotation, so the tibia angles are relative to its parent.
            double[] tl = rotX(rotZ(new double[]{kx, ky, kz}, -fz), -fx);
            tibia[i].xRot = (float) Math.asin(clamp(tl[2], -1, 1));
            tibia[i].yRot = 0f;
            tibia[i].zRot = (float) Math.atan2(-tl[0], tl[1]);
        }
    }

    /**
     * Rotates unit vector u by angle a toward the part of the pole that is perpendicular to u,
     * giving u cos a + v̂ sin a, which is still a unit vector. A pole parallel to u has no such
     * part, so u is returned unchanged.
     */
    private static double[] tiltToward(double ux, double uy, double uz, double px, double py, double pz, double a) {
        double dot = px * ux + py * uy + pz * uz;
        double vx = px - dot * ux, vy = py - dot * uy, vz = pz - dot * uz;
        double vl = Math.sqrt(vx * vx + vy * vy + vz * vz);
        if (vl < 1e-6) return new double[]{ux, uy, uz};
        double ca = Math.cos(a), sa = Math.sin(a) / vl;
        return new double[]{ux * ca + vx * sa, uy * ca + vy * sa, uz * ca + vz * sa};
    }

    /**
     * Right-handed rotation of a 3-vector about Z by t radians; rotX below does the same about X.
     */
    private static double[] rotZ(double[] v, double t) {
        double c = Math.cos(t), s = Math.sin(t);
        return new double[]{v[0] * c - v[1] * s, v[0] * s + v[1] * c, v[2]};
    }

    private static double[] rotX(double[] v, double t) {
        double c = Math.cos(t), s = Math.sin(t);
        return new double[]{v[0], v[1] * c - v[2] * s, v[1] * s + v[2] * c};
    }

    /**
     * The lower bound is checked first, so when lo exceeds hi the result is lo.
     */
    private static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : v > hi ? hi : v;
    }

    /**
     * Returns the current tree, which changes after a rebuild.
     */
    public ModelPart root() { return root; }

    /**
     * Target tile height in pixels for middleTiles.
     */
    private static final float TILE = 4f;
    private static final float HALF_PI = (float) (Math.PI / 2.0);
}
