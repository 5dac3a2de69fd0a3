/*
 * Defines a client particle that flies at its spawn velocity, fades in and out, and shrinks while
 * cycling its sprite by age. The constructor sets a fixed lifetime, a random base size and the
 * tint. Each tick first lets the parent move the particle, then recomputes alpha, size and sprite
 * from the life progress.
 */
package com.syneza.create_riftborne.content.rift_engine.jump;

import com.syneza.create_riftborne.client.particle.FullBrightParticle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;

/**
 * A full-bright, tinted bead that rides its launch velocity without drag, fades in and out, and
 * shrinks over its life.
 */
public class JumpInrushParticle extends FullBrightParticle {

    /** Lifetime of a bead in ticks. */
    public static final int LIFETIME = 26;

    private static final float MAX_ALPHA = 0.8f;

    private final float baseSize;

    protected JumpInrushParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double vx,
            double vy,
            double vz,
            SpriteSet sprites,
            float r,
            float g,
            float b) {
        super(level, x, y, z, vx, vy, vz, sprites);
        this.lifetime = LIFETIME;
        // The base size lies between 0.11 and 0.17 and is stored so tick scales from it instead of
        // compounding the shrink.
        this.baseSize = 0.11f + this.random.nextFloat() * 0.06f;
        this.quadSize = this.baseSize;
        this.friction = 1.0f; // the launch velocity is the motion — no drag
        setColor(r, g, b);
        // Pick the age-based sprite before the first render.
        setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        float t = progress();
        // Fade in and out over the first and last 25% of life.
        this.alpha = MAX_ALPHA * fadeInOut(t, 0.25f);
        // Shrink to 30% of the spawn size by the end of life.
        this.quadSize = this.baseSize * (1.0f - 0.7f * t);
        setSpriteFromAge(this.sprites);
    }

    /** Provider that tints every bead with the given color. */
    public static class Provider extends FullBrightParticle.TintedProvider {
        public Provider(SpriteSet sprites, float r, float g, float b) {
            super(JumpInrushParticle::new, sprites, r, g, b);
        }
    }
}
