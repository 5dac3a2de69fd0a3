/*
 * Simulates up to three falling streaks launched from the rift plane. Each slot moves from idle
 * (AGE and FLASH both -1) to flight (AGE ≥ 0), then to a landing flash (FLASH ≥ 0), then back to
 * idle. onImpact and the per-frame trickle feed the shared SkyRiftSlots timer, whose countDown
 * calls launch for a slot that is idle in both phases. fly integrates velocity under gravity until
 * the point reaches the heightmap or eight seconds pass, and land switches the slot to its flash,
 * spawns particles and plays a boom. uniforms reads the static arrays that onFrame leaves and
 * packs them for the shader.
 */
package com.syneza.create_riftborne.client.shader;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class RiftFallingStarsFx {

    private static final int SLOTS = 3;
    private static final double GRAVITY = 38.0;
    /**
     * Seconds the impact flash lasts; uniforms also divides by it so the fade reaches zero exactly
     * when onFrame frees the flash.
     */
    private static final float FLASH_TIME = 1.4f;

    private static final RandomSource RNG = RandomSource.create();
    private static final Vec3[] POS = new Vec3[SLOTS];
    private static final Vec3[] VEL = new Vec3[SLOTS];
    private static final Vec3[] HIT = new Vec3[SLOTS];
    private static final float[] AGE = {-1, -1, -1};
    private static final float[] FLASH = {-1, -1, -1};
    private static final float[] SEED = new float[SLOTS];

    /**
     * A slot counts as free only when it is neither flying nor flashing, so a new launch never
     * cuts off a visible impact flash.
     */
    private static final SkyRiftSlots TIMER = new SkyRiftSlots(RNG, i -> AGE[i] < 0 && FLASH[i] < 0);

    private RiftFallingStarsFx() {}

    private static boolean on() { return ShaderTuning.riftFallOn >= 0.5; }

    static void onImpact() {
        if (!on()) return;
        // The burst is rounded to a whole count for the timer; nothing launches here, since
        // launches happen in onFrame when a slot's countdown fires.
        TIMER.volley((int) Math.round(ShaderTuning.riftFallBurst), 0.10f, 0.15f, 0.30f);
    }

    static void onFrame(float dt, float open) {
        // Switching the effect off clears every slot and the timer, so nothing resumes mid-flight
        // when it is switched back on.
        if (!on()) { reset(); return; }

        for (int i = 0; i < SLOTS; i++) {
            // launch runs before fly, so a star launched this frame already advances by dt with
            // AGE = dt.
            if (TIMER.countDown(i, dt)) launch(i);
            if (AGE[i] >= 0) fly(i, dt);
            if (FLASH[i] >= 0) {
                FLASH[i] += dt;
                if (FLASH[i] > FLASH_TIME) FLASH[i] = -1;
            }
        }
        TIMER.trickle(dt, open, ShaderTuning.riftFallRate);
    }

    private static void launch(int i) {
        // The stretch is floored at 0.5, so stretch 2 gives 1.5 and stretch 0.2 gives 0.375.
        float rLen = (float) (0.75 * Math.max(ShaderTuning.riftStretch, 0.5));
        Vec3 start = ShaderPlaygroundHandler.riftPlanePoint(
                (RNG.nextFloat() * 2f - 1f) * rLen * 0.6,
                (RNG.nextFloat() - 0.5f) * 0.3 * ShaderTuning.riftWidth);
        Vec3 face = ShaderPlaygroundHandler.riftFace();
        // When no plane point is available the slot stays idle and the timer may pick it again
        // later.
        if (start == null) return;

        // Horizontal perpendicular to the face direction, obtained by rotating it 90 degrees in
        // XZ.
        Vec3 side = new Vec3(-face.z, 0, face.x).normalize();
        double sideAmount = (RNG.nextBoolean() ? 1 : -1) * (0.45 + RNG.nextDouble() * 0.5);
        // Mostly downward with a strong sideways push and a small forward or back tilt; with
        // sideAmount 0.6 and no face term, the path dips about 42 degrees below horizontal.
        Vec3 dir = new Vec3(0, -0.55, 0)
                .add(side.scale(sideAmount))
                .add(face.scale(-0.15 + RNG.nextDouble() * 0.3))
                .normalize();
        // Gives 60 to 100 per second, scaled by riftFallSpeed.
        double speed = (60.0 + RNG.nextDouble() * 40.0) * ShaderTuning.riftFallSpeed;

        POS[i] = start;
        VEL[i] = dir.scale(speed);
        AGE[i] = 0;
        FLASH[i] = -1;
        SEED[i] = RNG.nextFloat() * 100f;
    }

    private static void fly(int i, float dt) {
        AGE[i] += dt;
        VEL[i] = VEL[i].add(0, -GRAVITY * ShaderTuning.riftFallSpeed * dt, 0);
        Vec3 next = POS[i].add(VEL[i].scale(dt));

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Fallback ground, 40 below the player or 0 with no player, used when the column's chunk
        // is not loaded.
        double ground = (mc.player != null) ? mc.player.getY() - 40.0 : 0;
        boolean loaded = false;
        if (level != null) {
            int bx = Mth.floor(next.x), bz = Mth.floor(next.z);
            // Block coordinates shifted right by 4 give chunk coordinates.
            if (level.hasChunk(bx >> 4, bz >> 4)) {
                ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, bz);
                loaded = true;
            }
        }

        // The eight-second cap ends a star that never meets the ground, for example one falling
        // over unloaded terrain.
        if (next.y <= ground || AGE[i] > 8.0f) {
            // The height is raised to the ground so the flash sits on the surface rather than
            // below it.
            land(i, new Vec3(next.x, Math.max(ground, next.y), next.z), loaded);
        } else {
            POS[i] = next;
        }
    }

    private static void land(int i, Vec3 at, boolean loaded) {
        // Flight ends and the flash begins in one step, so the slot never looks free to the timer
        // in between.
        AGE[i] = -1;
        FLASH[i] = 0;
        HIT[i] = at;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Particles need a loaded column, because otherwise the ground height is only the fallback
        // estimate.
        if (level != null && loaded && ShaderTuning.riftFallSmoke > 0.001) {
            // Smoke 1 gives 3 plumes; smoke 0.5 gives round(1.5) = 2.
            int plumes = (int) Math.round(3 * ShaderTuning.riftFallSmoke);
            for (int k = 0; k < plumes; k++) {
                level.addAlwaysVisibleParticle(ParticleTypes.EXPLOSION,
                        at.x + RNG.nextGaussian(), at.y + 0.5, at.z + RNG.nextGaussian(), 0, 0, 0);
                level.addAlwaysVisibleParticle(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, true,
                        at.x + RNG.nextGaussian() * 0.6, at.y + 0.3, at.z + RNG.nextGaussian() * 0.6,
                        0, 0.07 + RNG.nextDouble() * 0.04, 0);
            }
            int embers = (int) Math.round(10 * ShaderTuning.riftFallSmoke);
            for (int k = 0; k < embers; k++) {
                level.addAlwaysVisibleParticle(ParticleTypes.LAVA, at.x, at.y + 0.4, at.z, 0, 0, 0);
            }
        }
        // The boom plays even when particles were skipped.
        ShaderRiftSounds.boomAt(at);
    }

    static void reset() {
        for (int i = 0; i < SLOTS; i++) { AGE[i] = -1; FLASH[i] = -1; }
        TIMER.reset();
    }

    static boolean busy() {
        for (int i = 0; i < SLOTS; i++) {
            if (AGE[i] >= 0 || FLASH[i] >= 0) return true;
        }
        return TIMER.anyWaiting();
    }

    static float[][] uniforms(int i) {
        float[] segment = {0, 0, 0, 0};
        float[] params = {0, 0, 0, 0};
        float[] hitRel = {0, 0, 0, 0};

        if (AGE[i] >= 0 && POS[i] != null) {
            // The tail grows over the first quarter second; at AGE 0.1 with riftFallTail 1 it
            // trails 26 × 0.4 = 10.4 blocks behind the head along the velocity.
            double tail = 26.0 * ShaderTuning.riftFallTail * Math.min(1.0, AGE[i] / 0.25);
            Vec3 tailPos = POS[i].subtract(VEL[i].normalize().scale(tail));
            float[] headScreen = ShaderPlaygroundHandler.toScreen(POS[i]);
            float[] tailScreen = ShaderPlaygroundHandler.toScreen(tailPos);
            // If either end fails to project, segment and params keep their zero defaults for this
            // frame.
            if (headScreen != null && tailScreen != null) {
                // Brightness ramps from 0 to 1 over the first 0.15 seconds.
                float bright = Math.min(1f, AGE[i] / 0.15f);
                segment = new float[]{headScreen[0], headScreen[1], tailScreen[0], tailScreen[1]};
                params = new float[]{headScreen[2], tailScreen[2], bright, SEED[i]};
            }
        }

        if (FLASH[i] >= 0 && HIT[i] != null) {
            Vec3 rel = HIT[i].subtract(ShaderPlaygroundHandler.cameraPos());
            // Exponential decay with a 0.3 s constant times a linear ramp to zero at FLASH_TIME;
            // at 0.3 s this gives 0.368 × 0.786 ≈ 0.29.
            float fade = (float) Math.exp(-FLASH[i] / 0.30) * (1f - FLASH[i] / FLASH_TIME);
            hitRel = new float[]{(float) rel.x, (float) rel.y, (float) rel.z, Math.max(fade, 0f)};
        }

        return new float[][]{segment, params, hitRel};
    }
}
