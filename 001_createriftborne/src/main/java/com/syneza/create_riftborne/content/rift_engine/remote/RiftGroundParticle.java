/*
 * The ground marker of a ship call: one flat, full-bright sprite laid on the arrival point, drawn
 * from above and below. It stays where it is spawned, fades in, pulses gently while the called
 * ship charges its jump and fades out again, playing through its sprite set over its life. The
 * provider only needs the sprite set; ShipCallManager spawns a single marker with no velocity.
 */
package com.syneza.create_riftborne.content.rift_engine.remote;

import com.syneza.create_riftborne.client.particle.FullBrightParticle;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

public class RiftGroundParticle extends FullBrightParticle {

    /** Lifetime in ticks, 4 seconds. */
    private static final int LIFETIME = 80;
    private static final float SIZE = 1.4f;
    private static final float MAX_ALPHA = 0.8f;

    /** The quad's normal turned from +Z to straight up, so it lies flat; the second copy faces down. */
    private static final Quaternionf UP = new Quaternionf().rotationX(-Mth.HALF_PI);
    private static final Quaternionf DOWN = new Quaternionf().rotationX(Mth.HALF_PI);

    protected RiftGroundParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z, 0, 0, 0, sprites);
        this.lifetime = LIFETIME;
        this.quadSize = SIZE;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // A slow pulse, one beat per second, on top of the fade in and out.
        float pulse = 0.85f + 0.15f * Mth.sin(age * Mth.TWO_PI / 20f);
        this.alpha = MAX_ALPHA * fadeInOut(progress(), 0.2f) * pulse;
        this.setSpriteFromAge(this.sprites);
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        renderRotatedQuad(buffer, camera, UP, partialTicks);
        renderRotatedQuad(buffer, camera, DOWN, partialTicks);
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new RiftGroundParticle(level, x, y, z, sprites);
        }
    }
}
