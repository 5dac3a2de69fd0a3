/*
 * Builds a small tinted particle whose motion comes only from the caller, since friction 1.0
 * leaves its velocity undamped. Every tick it recomputes its alpha from its life fraction through
 * fadeInOut and picks the sprite for its age again, so the sprite set plays across the fixed
 * 30-tick life. Provider hands this constructor and a fixed tint to TintedProvider.
 */
package com.syneza.create_riftborne.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;

/**
 * Small full-bright motes that fade in and out over a fixed lifetime. The caller supplies velocity
 * and the color.
 */
public class DriftMoteParticle extends FullBrightParticle {

    /** Fixed lifetime in ticks. */
    public static final int LIFETIME = 30;

    /**
     * Peak alpha, reached between the fade-in and the fade-out, so even fully shown motes stay
     * partly see-through.
     */
    private static final float MAX_ALPHA = 0.55f;

    protected DriftMoteParticle(ClientLevel level, double x, double y, double z,
                                double vx, double vy, double vz, SpriteSet sprites,
                                float r, float g, float b) {
        super(level, x, y, z, vx, vy, vz, sprites);
        this.lifetime = LIFETIME;
        // Size is drawn once per particle, somewhere in [0.04, 0.055).
        this.quadSize = 0.04f + random.nextFloat() * 0.015f;
        // No drag: the caller fully specifies the motion.
        this.friction = 1.0f;
        this.setColor(r, g, b);
        this.setSpriteFromAge(sprites);
    }

    /** SpriteSet particles apply their sprite once at construction; advance it every tick to animate. */
    @Override
    public void tick() {
        super.tick();
        // Fade in over the first fifth of life, then fade out.
        float t = progress();
        // Alpha is rewritten on every tick after super.tick(), so any alpha set elsewhere does not
        // last past the next tick.
        this.alpha = MAX_ALPHA * fadeInOut(t, 0.2f);
        this.setSpriteFromAge(this.sprites);
    }

    /** Particle provider tinted to {@code (r,g,b)}. */
    public static class Provider extends TintedProvider {

        public Provider(SpriteSet sprites, float r, float g, float b) {
            super(DriftMoteParticle::new, sprites, r, g, b);
        }
    }
}
