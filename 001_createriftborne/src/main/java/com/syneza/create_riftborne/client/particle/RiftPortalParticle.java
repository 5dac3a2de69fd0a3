/*
 * A tinted, full-bright mote that treats its spawn velocity as the whole distance it travels, the
 * way a portal swirl does: each tick places it along that offset by an ease-out of its life
 * fraction, so it leaves fast and settles at the end. It shrinks as it goes, fades in and out, and
 * picks its sprite by age. Provider hands this constructor and a fixed tint to TintedProvider, so
 * one class serves both the rift portal puff and the near-black nexus mote.
 */
package com.syneza.create_riftborne.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;

/** Portal-style puff: spawn point plus velocity gives where it ends up, not how fast it moves. */
public class RiftPortalParticle extends FullBrightParticle {

    private static final float MAX_ALPHA = 0.85f;

    private final double startX;
    private final double startY;
    private final double startZ;
    private final float baseSize;

    protected RiftPortalParticle(ClientLevel level, double x, double y, double z,
                                 double vx, double vy, double vz, SpriteSet sprites,
                                 float r, float g, float b) {
        super(level, x, y, z, vx, vy, vz, sprites);
        this.startX = x;
        this.startY = y;
        this.startZ = z;
        // 20 to 34 ticks, so a burst does not vanish all at once.
        this.lifetime = 20 + random.nextInt(15);
        this.baseSize = 0.08f + random.nextFloat() * 0.06f;
        this.quadSize = baseSize;
        // Each mote is a little brighter or darker than the tint, so a burst has some depth.
        float shade = 0.8f + random.nextFloat() * 0.2f;
        setColor(r * shade, g * shade, b * shade);
        this.alpha = 0f;
        setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        float t = progress();
        // Ease-out: 1 - (1 - t)^2 covers three quarters of the way by half of the life.
        float travel = 1f - (1f - t) * (1f - t);
        setPos(startX + xd * travel, startY + yd * travel, startZ + zd * travel);
        quadSize = baseSize * (1f - 0.6f * t);
        alpha = MAX_ALPHA * fadeInOut(t, 0.15f);
        setSpriteFromAge(sprites);
    }

    /** Particle provider tinted to {@code (r,g,b)}. */
    public static class Provider extends TintedProvider {

        public Provider(SpriteSet sprites, float r, float g, float b) {
            super(RiftPortalParticle::new, sprites, r, g, b);
        }
    }
}
