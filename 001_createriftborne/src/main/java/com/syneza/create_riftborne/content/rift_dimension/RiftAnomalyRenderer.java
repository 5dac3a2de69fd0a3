/*
 * On each frame's after-translucent stage, fetches the current dimension's synced anomalies from
 * ClientRiftAnomalies and draws every non-stable one as a cluster of tilted beacon beams. Beam
 * count, offset and tilt all come from hash on the entry's id, so only the beacon animation
 * changes with game time. All beams are buffered into the shared buffer source, which is flushed
 * once at the end.
 */
package com.syneza.create_riftborne.content.rift_dimension;

import com.syneza.create_riftborne.network.AnomalySyncPayload;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Draws non-stable anomalies as a few tilted vanilla beacon beams at pseudo-random spots inside
 * the anomaly, seeded by the anomaly's id so they stay put from frame to frame.
 */
@EventBusSubscriber(modid = "create_riftborne", value = Dist.CLIENT)
public final class RiftAnomalyRenderer {

    /** Beacon tint, ARGB. */
    private static final int BEAM_COLOR = 0x88738CFF;
    /** Start of the beam relative to the anomaly centre. */
    private static final int BEAM_Y_OFFSET = -160;
    /** Beam length. */
    private static final int BEAM_HEIGHT = 320;
    private static final float BEAM_RADIUS = 0.08f;
    private static final float GLOW_RADIUS = 0.16f;
    private static final boolean DRAW_BEAM = true;

    /** Beams per anomaly. */
    private static final int BEAMS_MIN = 3;
    private static final int BEAMS_MAX = 6;
    /** Per-beam tilt off vertical, degrees, around X and Z separately. */
    private static final float MAX_TILT_DEG = 35f;

    private RiftAnomalyRenderer() {}

    @SubscribeEvent
    static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.getInstance();
        Level level = mc.level;
        if (level == null) return;

        List<AnomalySyncPayload.Entry> anomalies = ClientRiftAnomalies.get(level.dimension(),
                event.getPartialTick().getGameTimeDeltaPartialTick(true));
        if (anomalies.isEmpty()) return;

        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        long time = level.getGameTime();
        Vec3 cam = event.getCamera().getPosition();

        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
        PoseStack pose = event.getPoseStack();

        for (AnomalySyncPayload.Entry data : anomalies) {
            if (data.stable()) continue;
            double radius = data.size() / 2.0;
            Vec3 c = data.pos();
            // Seed off the anomaly's id so the beam layout is fixed for its whole life.
            BlockPos seedPos = BlockPos.of(data.id());
            int sx = seedPos.getX();
            int sz = seedPos.getZ();

            // A hash of 0.6 gives 3 + (int)(0.6 × 4) = 5 beams.
            int beams = BEAMS_MIN + (int) (hash(sx, sz, 0) * (BEAMS_MAX - BEAMS_MIN + 1));
            for (int j = 0; j < beams; j++) {
                // Salt 0 picks the count, and salts j*10+1 to j*10+4 give each beam four separate
                // values.
                double angle = hash(sx, sz, j * 10 + 1) * Math.PI * 2.0;
                // sqrt spreads the beams evenly over the disc instead of bunching them at the centre.
                double dist = Math.sqrt(hash(sx, sz, j * 10 + 2)) * radius;
                double ox = Math.cos(angle) * dist;
                double oz = Math.sin(angle) * dist;
                // Maps the hash to a tilt in [-35, 35] degrees, so 0.75 gives 17.5.
                float tiltX = (hash(sx, sz, j * 10 + 3) - 0.5f) * 2.0f * MAX_TILT_DEG;
                float tiltZ = (hash(sx, sz, j * 10 + 4) - 0.5f) * 2.0f * MAX_TILT_DEG;
                pose.pushPose();
                // The stage's pose stack is camera-relative. The two rotations pivot on the
                // anomaly centre, and the offset applied after them tilts with the beam.
                pose.translate(c.x - cam.x, c.y - cam.y, c.z - cam.z);
                pose.mulPose(Axis.XP.rotationDegrees(tiltX));
                pose.mulPose(Axis.ZP.rotationDegrees(tiltZ));
                // The beacon beam is drawn centred on (0.5, 0.5) of its block.
                pose.translate(ox - 0.5, 0.0, oz - 0.5);
                // An offset of -160 with a height of 320 runs each beam from 160 below to 160
                // above the centre along its tilted axis.
                BeaconRenderer.renderBeaconBeam(pose, buffer, BeaconRenderer.BEAM_LOCATION,
                        partialTick, 1f, time, BEAM_Y_OFFSET, BEAM_HEIGHT, BEAM_COLOR, BEAM_RADIUS, GLOW_RADIUS);
                pose.popPose();
            }
        }
        // Flushes the beam geometry buffered above in one batch.
        buffer.endBatch();
    }

    /** Deterministic {@code [0,1]} float from two coordinates and a salt. */
    private static float hash(int seedX, int seedZ, int salt) {
        // Uses integer overflow mixing. Masking off the sign bit keeps the quotient inside the
        // documented range, and equal inputs always give equal output.
        int h = seedX * 374761393 + seedZ * 668265263 + salt * 1274126177;
        h = (h ^ (h >> 13)) * 1274126177;
        h ^= (h >> 16);
        return (h & 0x7FFFFFFF) / 2.1474836E9f;
    }
}
