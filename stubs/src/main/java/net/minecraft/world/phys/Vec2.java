/* Stand-in for Minecraft's Vec2: two floats, here a command source's rotation (x: pitch, y: yaw). */
package net.minecraft.world.phys;

public class Vec2 {
    public static final Vec2 ZERO = new Vec2(0, 0);
    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
