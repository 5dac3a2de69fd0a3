/*
 * The spark of a pulse drive's thrust burst: a small full-bright mote that flies off with exactly
 * the velocity it was spawned with and loses speed to drag, so the ring motes spread and stall
 * while the faster jet motes streak further. Over its short life it fades in and out, shrinks and
 * plays through its sprite set. The provider only needs the sprite set; the burst's shape comes
 * from the velocities PulseDriveBlockEntity.emitThrustBurst hands out.
 */
package com.syneza.create_riftborne.content.pulse_drive;

import com.syneza.create_riftborne.client.particle.FullBrightParticle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;

public class PulseBurstParticle extends FullBrightParticle {

    /** Peak alpha, reached after the short fade-in. */
    private static final float MAX_ALPHA = 0.9f;

    private final float startSize;

    protected PulseBurstParticle(ClientLevel level, double x, double y, double z,
                                 double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z, vx, vy, vz, sprites);
        // 8 to 11 ticks.
        this.lifetime = 8 + random.nextInt(4);
        this.friction = 0.82f;
        this.startSize = 0.06f + random.nextFloat() * 0.03f;
        this.quadSize = startSize;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        float t = progress();
        this.alpha = MAX_ALPHA * fadeInOut(t, 0.2f);
        // Shrinks to a third of its size by the end of its life.
        this.quadSize = startSize * (1f - 0.66f * t);
        this.setSpriteFromAge(this.sprites);
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new PulseBurstParticle(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
