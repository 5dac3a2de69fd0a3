/* Stand-in for Minecraft's TextureSheetParticle: a camera-facing sized quad textured with one sprite of a sprite set. */
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.joml.Quaternionf;

/**
 * renderRotatedQuad is empty here, so render emits no vertices, and a missing sprite yields UVs of
 * 0 to 1, whereas Minecraft's particle writes the four quad vertices and reads UVs from the sprite
 * directly.
 */
public abstract class TextureSheetParticle extends Particle {
    protected float quadSize;
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        quadSize = 0.1f * (random.nextFloat() * 0.5f + 0.5f) * 2f;
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
        quadSize = 0.1f * (random.nextFloat() * 0.5f + 0.5f) * 2f;
    }

    protected void setSprite(TextureAtlasSprite sprite) { this.sprite = sprite; }

    public void setSpriteFromAge(SpriteSet sprites) {
        if (!removed) setSprite(sprites.get(age, lifetime));
    }

    protected float getU0() { return sprite == null ? 0f : sprite.getU0(); }

    protected float getU1() { return sprite == null ? 1f : sprite.getU1(); }

    protected float getV0() { return sprite == null ? 0f : sprite.getV0(); }

    protected float getV1() { return sprite == null ? 1f : sprite.getV1(); }

    @Override
    public void render(VertexConsumer consumer, Camera camera, float partialTick) {
        renderRotatedQuad(consumer, camera, camera.rotation(), partialTick);
    }

    protected void renderRotatedQuad(VertexConsumer consumer, Camera camera, Quaternionf rotation, float partialTick) {}

    @Override
    public ParticleRenderType getRenderType() { return ParticleRenderType.PARTICLE_SHEET_OPAQUE; }
}
