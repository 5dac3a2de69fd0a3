/*
 * Works out client-side body pivot angles for a Skitter by adding independent motion terms: gait
 * sway, idle wobble, a periodic shake, swim tilt and windup pitch. Each term is weighted by blend
 * factors read from the entity at the partial tick, so walking, swimming and sleeping fade the
 * terms in and out. Nothing is kept between calls; each call returns a new vector.
 */
package com.syneza.create_riftborne.content.skitter.render;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;
import com.syneza.create_riftborne.content.skitter.client.SkitterWindup;

import net.minecraft.util.Mth;

import org.joml.Vector3f;

/** Client-side body pivot angles (yaw, pitch, roll in degrees). */
public final class SkitterBodyPose {
    private SkitterBodyPose() {}

    public static Vector3f pivotAngles(Skitter entity, float partialTick) {
        float windupCharge = SkitterWindup.charge(entity);
        // vanilla walk-animation phase and amount
        float walkPhase = entity.walkAnimation.position(partialTick);
        // Speed is capped at 1 so it can serve as a 0..1 blend weight.
        float walkAmount = Math.min(1f, entity.walkAnimation.speed(partialTick));
        float swimF = (float) entity.getSwim(partialTick);

        // gait sway, faded out while swimming
        float swaySpeedEff = (float) SkitterTuning.swaySpeed
                * (entity.isSprinting() ? (float) SkitterTuning.sprintSwayMult : 1f);
        float swing = (float) Math.sin(walkPhase * swaySpeedEff) * walkAmount;
        // A swim factor of 1 removes sway entirely; 0.5 halves it.
        float swayYawDeg = swing * (float) SkitterTuning.swayYaw * (1f - swimF);
        float swayPitchDeg = swing * (float) SkitterTuning.swayPitch * (1f - swimF);

        // idle wobble fades out while walking or asleep
        float awake = 1f - (float) entity.getSleep(partialTick);
        // idleFactor is 1 when standing awake and 0 at full walk or full sleep.
        float idleFactor = Math.max(0f, 1f - walkAmount) * awake;
        double tIdle = entity.tickCount + partialTick;
        float tIdleF = (float) tIdle;
        // A per-entity phase offset keeps nearby Skitters from wobbling in step.
        float idPhase = entity.getId() * 1.3f;
        // Two sines at a frequency ratio of 1.7, weighted 0.6 and 0.4, give an irregular wobble
        // within ±1 before scaling.
        float wob = Mth.sin(tIdleF * (float) SkitterTuning.idleSpeed + idPhase)
                * 0.6f + Mth.sin(tIdleF * (float) SkitterTuning.idleSpeed * 1.7f + idPhase * 2.3f) * 0.4f;
        float wobYaw = Mth.sin(tIdleF * (float) SkitterTuning.idleSpeed * 0.8f + idPhase * 1.4f);
        float idlePitchDeg = wob * (float) SkitterTuning.idlePitch * idleFactor;
        float idleYawDeg = wobYaw * (float) SkitterTuning.idleYaw * idleFactor;

        // periodic shake: jittered window per id, fades in/out via a sine envelope
        float shakeRollDeg = 0f, shakeYawDeg = 0f;
        double shakeInterval = Math.max(20.0, SkitterTuning.shakeInterval);
        double shakeDur = Math.max(2.0, SkitterTuning.shakeDuration);
        // Time is cut into windows of shakeInterval ticks (at least 20), and each window holds one
        // shake starting at a pseudo-random offset.
        double window = Math.floor(tIdle / shakeInterval);
        // Only the fractional part is used; the 0.618 step spreads successive windows and the id
        // term varies it per entity.
        double shakeRand = window * 0.618033988749 + entity.getId() * 0.733;
        // The offset range is interval minus duration, so the shake ends inside its window.
        // Example: with interval 100, duration 10 and fraction 0.25, the offset is 22.5 and the
        // shake runs from tick 22.5 to 32.5 of the window.
        double shakeOffset = (shakeRand - Math.floor(shakeRand)) * Math.max(0.0, shakeInterval - shakeDur);
        double sinceShake = tIdle - window * shakeInterval - shakeOffset;
        if (idleFactor > 0f && sinceShake >= 0.0 && sinceShake < shakeDur) {
            float p = (float) (sinceShake / shakeDur);
            // env rises from 0 to 1 and back, so the shake starts and ends at rest, while osc
            // makes four full swings.
            float env = Mth.sin((float) Math.PI * p);
            float osc = Mth.sin(p * (float) (Math.PI * 2) * 4f);
            shakeRollDeg = env * osc * (float) SkitterTuning.shakeAmount * idleFactor;
            shakeYawDeg = env * osc * (float) SkitterTuning.shakeAmount * 0.5f * idleFactor;
        }

        float pivotYawDeg = swayYawDeg + idleYawDeg + shakeYawDeg;

        // body tilt while swimming, scaled by walk amount
        float swimTilt = (float) (entity.isSprinting() ? SkitterTuning.swimBodyTiltSprint
                : SkitterTuning.swimBodyTilt);
        // Pitch is negative and scaled by walk amount, so a Skitter floating still isn't tilted.
        float swimPitchDeg = -swimF * walkAmount * swimTilt;

        float pivotPitchDeg = swayPitchDeg + idlePitchDeg + swimPitchDeg
                + windupCharge * (float) SkitterTuning.windupPitch;
        float pivotRollDeg = shakeRollDeg;

        return new Vector3f(pivotYawDeg, pivotPitchDeg, pivotRollDeg);
    }
}
