/* Stand-in for Minecraft's SoulParticle: the drifting soul particle, used through its provider. */
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.SimpleParticleType;

public class SoulParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    SoulParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;
        friction = 0.96f;
        // This stub takes a fixed range of 20 to 31 ticks, whereas the game's rising particles
        // pick their lifetime by a different formula.
        lifetime = 20 + random.nextInt(12);
        setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        setSpriteFromAge(sprites);
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            return new SoulParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}
