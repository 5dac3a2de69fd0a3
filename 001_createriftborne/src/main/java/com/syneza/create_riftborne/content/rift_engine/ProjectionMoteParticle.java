/*
 * Client particle drawn as a quad stretched along its velocity instead of a camera-facing square.
 * Each tick recomputes alpha from age and picks the sprite by age. render builds the quad in
 * camera-relative space, from the interpolated head position back along the direction of travel.
 * The Provider passes a fixed colour through TintedProvider into the constructor, and friction 1
 * keeps the speed, and with it the streak length, constant.
 */
package com.syneza.create_riftborne.content.rift_engine;

import com.syneza.create_riftborne.client.particle.FullBrightParticle;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * A thin, full-bright streak oriented along its own line of travel rather than facing the camera.
 * Its length follows its speed and grows over its lifetime, and it widens as it ages.
 */
public class ProjectionMoteParticle extends FullBrightParticle {

    /** Lifetime in ticks. */
    public static final int LIFETIME = 30;

    /** Peak alpha. */
    private static final float MAX_ALPHA = 0.30f;

    protected ProjectionMoteParticle(ClientLevel level, double x, double y, double z,
                                     double vx, double vy, double vz, SpriteSet sprites, float r, float g, float b) {
        super(level, x, y, z, vx, vy, vz, sprites);
        this.lifetime = LIFETIME;
        this.friction = 1f;             // fly free, no drag.
        setColor(r, g, b);
        setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        alpha = MAX_ALPHA * fadeInOut(progress(), 0.2f);
        setSpriteFromAge(sprites);
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float pt) {
        Vec3 cam = camera.getPosition();
        // Vertices are camera-relative, and interpolating with pt smooths the head position
        // between ticks.
        float hx = (float) (net.minecraft.util.Mth.lerp(pt, xo, x) - cam.x());
        float hy = (float) (net.minecraft.util.Mth.lerp(pt, yo, y) - cam.y());
        float hz = (float) (net.minecraft.util.Mth.lerp(pt, zo, z) - cam.z());

        // The head sits at the particle's position; the tail trails back along the direction of travel.
        Vec3 vel = new Vec3(xd, yd, zd);
        double speed = vel.length();
        // Near-zero velocity falls back to straight up, so the normalising never divides by zero.
        Vec3 d = speed > 1.0e-6 ? vel.scale(1.0 / speed) : new Vec3(0, 1, 0);

        // Length grows from a short stub to its speed-driven full length over the lifetime,
        // and the width widens with it.
        float prog = Mth.clamp((this.age + pt) / this.lifetime, 0.0f, 1.0f);
        // Example: a speed of 0.05 per tick gives 0.6, while 0.01 gives 0.12 and clamps to 0.4,
        // and 0.2 clamps to 1.3.
        float full = (float) net.minecraft.util.Mth.clamp(speed * 12.0, 0.4, 1.3);
        final float stub = 0.07f;
        // half is the head-to-tail distance. Example: at age 15 with full 0.6, prog is 0.5, half
        // 0.3 and hw 0.055, and at age 0 half is the 0.07 stub.
        float half = Math.max(stub, full * prog);
        final float hwStub = 0.02f, hwFull = 0.09f;
        float hw = net.minecraft.util.Mth.lerp(prog, hwStub, hwFull);

        Vec3 head = new Vec3(hx, hy, hz);
        Vec3 tail = head.subtract(d.scale(half));
        // Widen across the streak perpendicular to the line towards the camera, so it faces the viewer.
        Vec3 mid = head.add(tail).scale(0.5);
        // mid is relative to the camera, so its negation points towards the viewer, and the cross
        // product is perpendicular to both the travel and the view line.
        Vec3 right = d.cross(mid.scale(-1));
        // Travel pointing straight at or away from the camera makes the cross product vanish, so
        // the world z axis is used instead.
        if (right.lengthSqr() < 1.0e-6) right = d.cross(new Vec3(0, 0, 1));
        right = right.normalize().scale(hw);

        // Tail is U=0, head U=1; the quad is emitted in both windings so it shows from either side.
        float u0 = getU0(), u1 = getU1(), v0 = getV0(), v1 = getV1();
        int light = getLightColor(pt);
        Vec3 hMinus = head.subtract(right), hPlus = head.add(right), tPlus = tail.add(right), tMinus = tail.subtract(right);
        vertex(buffer, hMinus, u1, v1, light);
        vertex(buffer, hPlus, u1, v0, light);
        vertex(buffer, tPlus, u0, v0, light);
        vertex(buffer, tMinus, u0, v1, light);
        // The second four vertices repeat the quad in reverse order for the back face.
        vertex(buffer, hMinus, u1, v1, light);
        vertex(buffer, tMinus, u0, v1, light);
        vertex(buffer, tPlus, u0, v0, light);
        vertex(buffer, hPlus, u1, v0, light);
    }

    private void vertex(VertexConsumer buffer, Vec3 p, float u, float v, int light) {
        // Every vertex gets the alpha computed in tick and the colour set at construction.
        buffer.addVertex((float) p.x, (float) p.y, (float) p.z).setUv(u, v).setColor(rCol, gCol, bCol, alpha).setLight(light);
    }

    /** Provider for motes tinted with a fixed colour. */
    public static class Provider extends FullBrightParticle.TintedProvider {
        /**
         * The r, g, b values are fixed for every mote this provider creates.
         */
        public Provider(SpriteSet sprites, float r, float g, float b) {
            super(ProjectionMoteParticle::new, sprites, r, g, b);
        }
    }
}
