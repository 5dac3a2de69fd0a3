/*
 * Base of the addon's glowing sprite particles. It keeps the sprite set for subclasses that animate
 * by age, takes the spawn velocity exactly as given, ignores block collisions and draws on the
 * translucent sheet at full brightness, so world light never dims it. progress and fadeInOut turn
 * the age into the life fraction and the alpha envelope the subclasses apply each tick.
 * TintedProvider builds a particle through a constructor reference with one fixed colour.
 */
package com.syneza.create_riftborne.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/**
 * A translucent, full-bright sprite particle. Subclasses set the lifetime, size and colour, and
 * usually rewrite {@code alpha} from {@link #fadeInOut} on every tick.
 */
public abstract class FullBrightParticle extends TextureSheetParticle {

    protected final SpriteSet sprites;

    protected FullBrightParticle(ClientLevel level, double x, double y, double z,
                                 double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz);
        this.sprites = sprites;
        // The velocity is set again so it is exactly the caller's, with no random spread added.
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        // Motes pass through blocks instead of stopping on them.
        this.hasPhysics = false;
    }

    /** Life fraction from 0 at spawn to 1 at the end of the lifetime. */
    protected float progress() {
        return lifetime <= 0 ? 1f : Mth.clamp((float) age / lifetime, 0f, 1f);
    }

    /**
     * Alpha envelope: rises from 0 to 1 over the first {@code edge} of life, holds, and falls back
     * to 0 over the last {@code edge}. Example: edge 0.2 gives 0.5 at t = 0.1 and at t = 0.9.
     */
    protected float fadeInOut(float t, float edge) {
        if (edge <= 0f) return 1f;
        return Mth.clamp(Math.min(t, 1f - t) / edge, 0f, 1f);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    protected int getLightColor(float partialTick) {
        return LightTexture.FULL_BRIGHT;
    }

    /** A tinted particle constructor: the spawn arguments, the sprite set and the tint. */
    @FunctionalInterface
    public interface Factory {
        Particle create(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                        SpriteSet sprites, float r, float g, float b);
    }

    /** Provider that hands every spawn to {@code factory} with one fixed colour. */
    public static class TintedProvider implements ParticleProvider<SimpleParticleType> {

        private final Factory factory;
        private final SpriteSet sprites;
        private final float r;
        private final float g;
        private final float b;

        public TintedProvider(Factory factory, SpriteSet sprites, float r, float g, float b) {
            this.factory = factory;
            this.sprites = sprites;
            this.r = r;
            this.g = g;
            this.b = b;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double vx, double vy, double vz) {
            return factory.create(level, x, y, z, vx, vy, vz, sprites, r, g, b);
        }
    }
}
