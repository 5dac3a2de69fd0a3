/*
 * Draws a flat, full-bright ring sprite that faces along a given axis and plays through its sprite
 * animation over a short, fixed lifetime. The particle is placed still (zero velocity), and it can
 * wait a number of ticks before it starts aging or drawing. Its provider passes the spawn velocity
 * on as the ring's axis rather than as motion.
 */
package com.syneza.create_riftborne.content.pulse_drive;

import com.syneza.create_riftborne.client.particle.FullBrightParticle;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class PulseRingParticle extends FullBrightParticle {

    /**
     * The lifetime is in ticks, so the sprite animation runs over 8 ticks once the delay has
     * ended.
     */
    private static final int LIFETIME = 8;
    /**
     * The quad's default normal. The rotations below turn this normal onto the requested axis.
     */
    private static final Vector3fc QUAD_FACING = new Vector3f(0, 0, 1);

    private final Quaternionf front;
    private final Quaternionf back;
    private int delay;

    protected PulseRingParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites,
                                float size, int delay, Vector3f axis) {
        super(level, x, y, z, 0, 0, 0, sprites);

        this.delay = delay;
        lifetime = LIFETIME;
        quadSize = size;

        front = new Quaternionf().rotationTo(QUAD_FACING, axis);
        // `back` is `front` turned 180° about Y, so the ring can be seen from both sides.
        back = new Quaternionf(front).rotateY(Mth.PI);

        setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        // While the delay is still counting down, `super.tick()` is skipped, so the particle
        // neither ages nor moves.
        if (delay > 0) {
            delay--;
            return;
        }

        super.tick();

        if (isAlive())
            setSpriteFromAge(sprites);
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        // Nothing is drawn during the delay. After it, both faces are drawn.
        if (delay <= 0) {
            renderRotatedQuad(buffer, camera, front, partialTicks);
            renderRotatedQuad(buffer, camera, back, partialTicks);
        }
    }

    public static class Provider implements ParticleProvider<PulseParticleOptions> {

        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(PulseParticleOptions options, ClientLevel level, double x, double y, double z,
                                       double vx, double vy, double vz) {
            // The velocity arguments are reused as the ring axis. The particle itself was created
            // with zero velocity.
            return new PulseRingParticle(level, x, y, z, sprites, options.size(), options.delay(),
                    new Vector3f((float) vx, (float) vy, (float) vz));
        }
    }
}
