/*
 * Drives up to three short bolts from a point on the rift plane to a ground point near the player,
 * using the same slot-timer scheme as the falling stars. onImpact queues a volley, trickle adds
 * more while the rift is open, and each slot's countDown calls strike. A bolt then lives LIFE
 * seconds, tracked by AGE. strike picks a target along the player-to-anchor heading, snaps it to
 * the heightmap, records both ends, and fires the sky flash, particles and thunder at once.
 * uniforms projects the stored ends for the shader each frame.
 */
package com.syneza.create_riftborne.client.shader;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class RiftLightningFx {

    private static final int SLOTS = 3;
    private static final float LIFE = 0.9f;

    private static final RandomSource RNG = RandomSource.create();
    private static final Vec3[] START = new Vec3[SLOTS];
    private static final Vec3[] STRIKE = new Vec3[SLOTS];
    private static final float[] AGE = {-1, -1, -1};
    private static final float[] SEED = new float[SLOTS];

    /**
     * A slot is free whenever no bolt is live in it.
     */
    private static final SkyRiftSlots TIMER = new SkyRiftSlots(RNG, i -> AGE[i] < 0);

    private RiftLightningFx() {}

    private static boolean on() { return ShaderTuning.riftBoltsOn >= 0.5; }

    static void onImpact() {
        if (!on()) return;
        TIMER.volley((int) Math.round(ShaderTuning.riftBoltCount), 0.02f, 0.08f, 0.14f);
    }

    static void onFrame(float dt, float open) {
        if (!on()) { reset(); return; }

        for (int i = 0; i < SLOTS; i++) {
            // strike runs before aging, so a fresh bolt ages by dt in the same frame; if strike
            // returns early, the slot stays idle.
            if (TIMER.countDown(i, dt)) strike(i);
            if (AGE[i] >= 0) {
                AGE[i] += dt;
                if (AGE[i] > LIFE) AGE[i] = -1;
            }
        }
        TIMER.trickle(dt, open, ShaderTuning.riftBoltRate);
    }

    private static void strike(int i) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        Vec3 anchor = ShaderPlaygroundHandler.riftAnchor();
        if (level == null || mc.player == null || anchor == null) return;

        Vec3 playerPos = mc.player.position();
        // Horizontal offset from the player to the rift anchor, which sets the heading of the
        // strike.
        double gx = anchor.x - playerPos.x, gz = anchor.z - playerPos.z;
        double gLen = Math.sqrt(gx * gx + gz * gz);
        double dx, dz;
        // Within a block of the anchor the heading is undefined, so a random direction is used
        // instead.
        if (gLen < 1.0) {
            double angle = RNG.nextDouble() * Math.PI * 2.0;
            dx = Math.cos(angle); dz = Math.sin(angle);
        } else { dx = gx / gLen; dz = gz / gLen; }

        // Render distance in chunks × 16 blocks × 0.8; for example, 12 chunks gives 153.6.
        double maxReach = mc.options.getEffectiveRenderDistance() * 16.0 * 0.8;
        // With gLen 30 and riftBoltReach 1, the distance is 40 × 0.6..1.2 = 24..48 blocks, then
        // clamped to at least 12 and at most maxReach.
        double reach = Mth.clamp(Math.max(gLen, 40.0) * ShaderTuning.riftBoltReach
                * (0.6 + RNG.nextDouble() * 0.6), 12.0, maxReach);
        double side = (RNG.nextDouble() * 2.0 - 1.0) * ShaderTuning.riftBoltSpread * reach * 0.6;
        // (-dz, dx) is the sideways unit vector, so side shifts the target across the heading.
        double x = playerPos.x + dx * reach - dz * side;
        double z = playerPos.z + dz * reach + dx * side;

        int bx = Mth.floor(x), bz = Mth.floor(z);
        // An unloaded target column aborts the strike rather than reading a height from missing
        // data.
        if (!level.hasChunk(bx >> 4, bz >> 4)) return;
        double y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, bz);

        float rLen = (float) (0.75 * Math.max(ShaderTuning.riftStretch, 0.5));
        Vec3 start = ShaderPlaygroundHandler.riftPlanePoint(
                (RNG.nextFloat() * 2f - 1f) * rLen * 0.55, 0.15 * ShaderTuning.riftWidth);
        if (start == null) return;

        START[i] = start;
        STRIKE[i] = new Vec3(x, y, z);
        AGE[i] = 0;
        SEED[i] = RNG.nextFloat() * 100f;

        // Any positive riftBoltSky triggers the same fixed two-tick sky flash.
        if (ShaderTuning.riftBoltSky > 0.001) level.setSkyFlashTime(2);
        int sparks = (int) Math.round(18 * ShaderTuning.riftBoltSparks);
        for (int k = 0; k < sparks; k++) {
            level.addAlwaysVisibleParticle(ParticleTypes.ELECTRIC_SPARK,
                    x, y + 0.3, z,
                    (RNG.nextDouble() - 0.5) * 0.9, RNG.nextDouble() * 0.7, (RNG.nextDouble() - 0.5) * 0.9);
        }
        // A small value such as 0.02 rounds to zero sparks and zero smoke but still shows the
        // flash particle.
        if (ShaderTuning.riftBoltSparks > 0.001) {
            level.addAlwaysVisibleParticle(ParticleTypes.FLASH, x, y + 0.6, z, 0, 0, 0);
            int smoke = (int) Math.round(4 * ShaderTuning.riftBoltSparks);
            for (int k = 0; k < smoke; k++) {
                level.addAlwaysVisibleParticle(ParticleTypes.LARGE_SMOKE,
                        x + RNG.nextGaussian() * 0.4, y + 0.3, z + RNG.nextGaussian() * 0.4,
                        0, 0.05 + RNG.nextDouble() * 0.05, 0);
            }
        }
        ShaderRiftSounds.thunderAt(STRIKE[i]);
    }

    static void reset() {
        for (int i = 0; i < SLOTS; i++) AGE[i] = -1;
        TIMER.reset();
    }

    static boolean busy() {
        for (int i = 0; i < SLOTS; i++) if (AGE[i] >= 0) return true;
        return TIMER.anyWaiting();
    }

    static float[][] uniforms(int i) {
        float[] segment = {0, 0, 0, 0};
        // params[1] defaults to -1, a value a live bolt never writes there, since its age is at
        // least 0.
        float[] params = {0, -1, 0, 0};
        float[] strikeRel = {0, 0, 0, 0};
        if (AGE[i] >= 0 && START[i] != null && STRIKE[i] != null) {
            float[] startScreen = ShaderPlaygroundHandler.toScreen(START[i]);
            float[] strikeScreen = ShaderPlaygroundHandler.toScreen(STRIKE[i]);
            if (startScreen != null && strikeScreen != null) {
                segment = new float[]{startScreen[0], startScreen[1], strikeScreen[0], strikeScreen[1]};
                params = new float[]{strikeScreen[2], AGE[i], SEED[i], 0};
                Vec3 rel = STRIKE[i].subtract(ShaderPlaygroundHandler.cameraPos());
                strikeRel = new float[]{(float) rel.x, (float) rel.y, (float) rel.z, 0};
            }
        }
        return new float[][]{segment, params, strikeRel};
    }
}
