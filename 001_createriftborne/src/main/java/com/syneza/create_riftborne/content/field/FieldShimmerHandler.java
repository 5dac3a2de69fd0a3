/*
 * Feeds the field_shimmer post-process pass with the fields that are animating near the camera,
 * plus recent ripples on them. onRenderLevel sets a presence flag once per frame, and onClientTick
 * evicts expired shimmers and ripples and turns the pass on or off from that flag. When the
 * pipeline runs, the pre-processing hook calls collectFields and then collectRipples, in that
 * order, because ripples are only sent for fields recorded in drawn during the same frame. The
 * static float arrays and drawn are reused every frame, and only their leading filled slots are
 * uploaded.
 */
package com.syneza.create_riftborne.content.field;

import com.syneza.create_riftborne.client.PostEffects;
import com.syneza.create_riftborne.compat.ShipPhysics;

import foundry.veil.api.client.render.CameraMatrices;
import foundry.veil.api.client.render.VeilRenderSystem;
import foundry.veil.platform.VeilEventPlatform;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Drives the "field_shimmer" post-process effect each frame. The pass is off while no field is animating. */
public final class FieldShimmerHandler {
    private static final ResourceLocation PIPELINE = ResourceLocation.fromNamespaceAndPath("create_riftborne", "field_shimmer");
    private static final PostEffects.Pass PASS = new PostEffects.Pass(PIPELINE);
    /**
     * Caps how many fields are packed per frame; data and drawn are sized from it, so the nearest
     * MAX candidates win.
     */
    private static final int MAX = 16;
    /** Fields fade out between this distance and EFFECT_FAR. */
    private static final double FADE_FROM = 48.0;
    /**
     * 64 blocks; a field whose bounding sphere is farther than this from the camera is not packed
     * at all.
     */
    private static final double EFFECT_FAR = FADE_FROM + 16.0;
    /**
     * A shimmer not restamped for 300 ms is skipped when drawing but stays in the map until
     * FORGET_MS (5 s) has passed, when onClientTick removes it.
     */
    private static final long STALE_MS = 300L;
    private static final long FORGET_MS = 5_000L;
    /**
     * Floats per field: 9 for the eye-to-box matrix, 3 for the eye-space centre, 3 for the half
     * sizes, then strength, flow code and seed, and 3 for the facing step.
     */
    private static final int STRIDE = 21;
    private static final float[] data = new float[MAX * STRIDE];
    /**
     * Uniform names are built once so the per-frame upload only indexes this array.
     */
    private static final String[] DATA_NAMES = new String[data.length];
    static {
        for (int i = 0; i < DATA_NAMES.length; i++) {
            DATA_NAMES[i] = "FieldData[" + i + "]";
        }
    }
    /**
     * Field position per packed slot; only the first n entries from the latest collectFields are
     * meaningful.
     */
    private static final BlockPos[] drawn = new BlockPos[MAX];
    private static final PostEffects.Camera CAMERA = new PostEffects.Camera();
    /**
     * Written by onRenderLevel and read by onClientTick, so the pass follows the previous frame's
     * state.
     */
    private static volatile boolean hasAny = false;

    private static final int MAX_RIPPLES = 8;
    /**
     * Floats per ripple: field slot, contact xyz, face step xyz, progress and power.
     */
    private static final int RIPPLE_STRIDE = 9;
    /**
     * Ripple lifetime; progress is age divided by this, so it runs from 0 to about 1.
     */
    private static final long RIPPLE_MS = 850;
    private static final float[] rippleData = new float[MAX_RIPPLES * RIPPLE_STRIDE];
    private static final String[] RIPPLE_NAMES = new String[rippleData.length];
    static {
        for (int i = 0; i < RIPPLE_NAMES.length; i++) {
            RIPPLE_NAMES[i] = "RippleData[" + i + "]";
        }
    }

    private FieldShimmerHandler() {
    }

    public static void init() {
        // The hook fires for every post pipeline, so anything other than field_shimmer returns at
        // once.
        VeilEventPlatform.INSTANCE.preVeilPostProcessing((name, pipeline, ctx) -> {
            if (!PIPELINE.equals(name)) {
                return;
            }
            // Must run before collectRipples, which matches ripples against the drawn slots filled
            // here.
            final int n = collectFields();
            final int ripples = collectRipples(n);
            PostEffects.set(pipeline.getUniform("FieldCount"), n);
            PostEffects.set(pipeline.getUniform("RippleCount"), ripples);
            // Sends the camera state captured inside collectFields; when no field is packed, no
            // new capture is made.
            CAMERA.upload(pipeline, false);
            // Only the first n slots are uploaded; values past them from earlier frames stay in
            // the array and are ignored.
            for (int i = 0; i < n * STRIDE; i++) {
                PostEffects.set(pipeline.getUniform(DATA_NAMES[i]), data[i]);
            }
            for (int i = 0; i < ripples * RIPPLE_STRIDE; i++) {
                PostEffects.set(pipeline.getUniform(RIPPLE_NAMES[i]), rippleData[i]);
            }
        });
    }

    /** Presence flag only - the work happens per-frame in collectFields. */
    public static void onRenderLevel(final RenderLevelStageEvent event) {
        // Limiting the update to one stage keeps it to once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        final Minecraft mc = Minecraft.getInstance();
        hasAny = mc.level != null && !ClientFieldShimmers.active().isEmpty();
    }

    /** Evicts stale zones and ripples and turns the pass on or off. */
    public static void onClientTick() {
        final long now = System.currentTimeMillis();
        // Removing through the values() view deletes the map entries themselves.
        ClientFieldShimmers.active().values().removeIf(s -> now - s.stamp() > FORGET_MS);
        ClientFieldShimmers.ripples().removeIf(w -> now - w.start() > RIPPLE_MS);
        // Enables the pass only while the last frame saw at least one shimmer.
        PASS.update(hasAny);
    }

    private static int collectFields() {
        final Minecraft mc = Minecraft.getInstance();
        final Level level = mc.level;
        if (level == null || ClientFieldShimmers.active().isEmpty()) {
            return 0;
        }
        final CameraMatrices cm = VeilRenderSystem.renderer().getCameraMatrices();
        final Matrix4f proj = cm.getProjectionMatrix();
        final Matrix4f view = cm.getViewMatrix();
        final Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        CAMERA.capture(mc, proj, view);
        // Partial tick lets the animation extent and ship transforms be interpolated between game
        // ticks.
        final float partialTick = mc.getTimer().getGameTimeDeltaPartialTick(true);
        final long now = System.currentTimeMillis();

        final List<Cand> eligible = new ArrayList<>();
        for (final Map.Entry<BlockPos, ClientFieldShimmers.Shimmer> entry : ClientFieldShimmers.active().entrySet()) {
            final ClientFieldShimmers.Shimmer shimmer = entry.getValue();
            final float extent = shimmer.animation().getExtent(partialTick);
            if (now - shimmer.stamp() > STALE_MS || extent <= 0f) {
                continue;
            }
            final BlockPos pos = entry.getKey();
            final AABB zone = shimmer.zone();
            // The zone box is relative to the block's lower corner, e.g. pos (10,64,3) with zone
            // centre (0.5,3.5,0.5) gives local (10.5,67.5,3.5), which is then carried into world
            // space for a ship.
            final Vec3 local = Vec3.atLowerCornerOf(pos).add(zone.getCenter());
            final Vec3 middle = ShipPhysics.localPointWorldRender(level, pos, local, partialTick);
            // Half the box diagonal gives a bounding sphere; a 3x4x12 box has diagonal 13 and
            // radius 6.5, and dist is measured to that sphere's surface, clamped to 0 inside it.
            final double radius = 0.5 * Math.sqrt(zone.getXsize() * zone.getXsize()
                    + zone.getYsize() * zone.getYsize() + zone.getZsize() * zone.getZsize());
            final double dist = Math.max(0, middle.distanceTo(cam) - radius);
            if (dist >= EFFECT_FAR) {
                continue;
            }
            // The box axes in world space, following the carrying ship's rotation.
            final Vec3 axisX = ShipPhysics.localPointWorldRender(level, pos, local.add(1, 0, 0), partialTick).subtract(middle);
            final Vec3 axisY = ShipPhysics.localPointWorldRender(level, pos, local.add(0, 1, 0), partialTick).subtract(middle);
            final Vec3 axisZ = ShipPhysics.localPointWorldRender(level, pos, local.add(0, 0, 1), partialTick).subtract(middle);
            // Full strength up to 48 blocks, then linear to zero at 64; at dist 56 the fade is
            // (64-56)/16 = 0.5.
            final float fade = (float) Mth.clamp((EFFECT_FAR - dist) / (EFFECT_FAR - FADE_FROM), 0.0, 1.0);
            eligible.add(new Cand(pos, shimmer, middle, axisX, axisY, axisZ, extent * fade, dist));
        }
        // Sorting nearest first means the MAX cut below keeps the closest fields.
        eligible.sort(Comparator.comparingDouble(Cand::dist));

        int n = 0;
        for (final Cand cd : eligible) {
            if (n >= MAX) {
                break;
            }
            // The centre is made camera-relative with w=1 so the view matrix's translation is
            // applied, giving an eye-space point.
            final Vector4f middle = new Vector4f((float) (cd.middle().x - cam.x),
                    (float) (cd.middle().y - cam.y), (float) (cd.middle().z - cam.z), 1f);
            final Matrix4f eyeView = CAMERA.eyeView();
            eyeView.transform(middle);
            // The three eye-space axes form the matrix columns; inverting it maps an eye-space
            // offset into box-axis coordinates.
            final Matrix3f toBox = new Matrix3f(
                    eyeDirection(eyeView, cd.axisX()), eyeDirection(eyeView, cd.axisY()), eyeDirection(eyeView, cd.axisZ()))
                    .invert();
            final AABB zone = cd.shimmer().zone();
            final BlockPos pos = cd.pos();
            int b = n * STRIDE;
            // JOML names elements column then row, so the nine values are packed column by column.
            data[b] = toBox.m00();
            data[b + 1] = toBox.m01();
            data[b + 2] = toBox.m02();
            data[b + 3] = toBox.m10();
            data[b + 4] = toBox.m11();
            data[b + 5] = toBox.m12();
            data[b + 6] = toBox.m20();
            data[b + 7] = toBox.m21();
            data[b + 8] = toBox.m22();
            data[b + 9] = middle.x;
            data[b + 10] = middle.y;
            data[b + 11] = middle.z;
            // Half sizes in box units, matching the unit axes used for toBox.
            data[b + 12] = (float) (zone.getXsize() / 2.0);
            data[b + 13] = (float) (zone.getYsize() / 2.0);
            data[b + 14] = (float) (zone.getZsize() / 2.0);
            data[b + 15] = cd.strength();
            data[b + 16] = flow(cd.shimmer().animation().getEcho());
            data[b + 17] = PostEffects.blockSeed(pos);
            // Nearest block direction from the field block toward the zone centre.
            final Direction facing = Direction.getNearest(zone.getCenter().subtract(0.5, 0.5, 0.5));
            data[b + 18] = facing.getStepX();
            data[b + 19] = facing.getStepY();
            data[b + 20] = facing.getStepZ();
            // Records the slot so collectRipples can find this field by position.
            drawn[n] = pos;
            n++;
        }
        return n;
    }

    /**
     * Per-shimmer data computed before sorting, so the world transforms are not redone in the
     * packing loop.
     */
    private record Cand(BlockPos pos, ClientFieldShimmers.Shimmer shimmer, Vec3 middle,
                        Vec3 axisX, Vec3 axisY, Vec3 axisZ, float strength, double dist) {
    }

    /**
     * w=0 applies only the matrix's rotation and scale, dropping translation, as a direction
     * needs.
     */
    private static Vector3f eyeDirection(final Matrix4f view, final Vec3 direction) {
        final Vector4f v = new Vector4f((float) direction.x, (float) direction.y, (float) direction.z, 0f);
        view.transform(v);
        return new Vector3f(v.x, v.y, v.z);
    }

    /** Packs the newest live ripples on fields drawn this frame, up to MAX_RIPPLES. */
    private static int collectRipples(final int fields) {
        final List<ClientFieldShimmers.Ripple> ripples = ClientFieldShimmers.ripples();
        final long now = System.currentTimeMillis();
        int count = 0;
        for (int k = ripples.size() - 1; k >= 0 && count < MAX_RIPPLES; k--) {
            final ClientFieldShimmers.Ripple ripple = ripples.get(k);
            final long age = now - ripple.start();
            final int field = drawnIndex(ripple.field(), fields);
            final ClientFieldShimmers.Shimmer shimmer = ClientFieldShimmers.active().get(ripple.field());
            if (age > RIPPLE_MS || field < 0 || shimmer == null) {
                continue;
            }
            // Contact is made relative to the zone centre, using the same block-corner origin as
            // collectFields.
            final Vec3 contact = ripple.localContact().subtract(
                    Vec3.atLowerCornerOf(ripple.field()).add(shimmer.zone().getCenter()));
            final Direction face = ripple.face();
            final int b = count * RIPPLE_STRIDE;
            // Stores the field's slot index from this frame, not its position.
            rippleData[b] = field;
            rippleData[b + 1] = (float) contact.x;
            rippleData[b + 2] = (float) contact.y;
            rippleData[b + 3] = (float) contact.z;
            rippleData[b + 4] = face.getStepX();
            rippleData[b + 5] = face.getStepY();
            rippleData[b + 6] = face.getStepZ();
            // For example, an age of 425 ms gives progress 0.5.
            rippleData[b + 7] = age / (float) RIPPLE_MS;
            rippleData[b + 8] = ripple.power();
            count++;
        }
        return count;
    }

    /**
     * Scans only the first fields slots, since later drawn entries can hold positions from earlier
     * frames; returns -1 when not drawn.
     */
    private static int drawnIndex(final BlockPos pos, final int fields) {
        for (int i = 0; i < fields; i++) {
            if (drawn[i].equals(pos)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Encodes the echo mode as 0, 1 or 2 for upload as a float.
     */
    private static float flow(final FieldFrameAnimation.Echo echo) {
        return switch (echo) {
            case INWARD -> 0f;
            case OUTWARD -> 1f;
            case FORWARD -> 2f;
        };
    }
}
