/* Stand-in for Minecraft's Camera: the view position and rotation, placed from the viewing entity by setup. */
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private float roll;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0f, 0f, 1f);
    private final Vector3f up = new Vector3f(0f, 1f, 0f);
    private final Vector3f left = new Vector3f(1f, 0f, 0f);

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        // The partial tick is ignored here, whereas Minecraft interpolates between the entity's
        // previous and current positions.
        setRotation(entity.getYRot(), entity.getXRot(), 0f);
        Vec3 at = entity.position();
        // Minecraft uses the entity's interpolated eye height, not 0.85 of its bounding box
        // height.
        setPosition(at.x, at.y + entity.getBoundingBox().getYsize() * 0.85, at.z);
        if (detached) {
            if (thirdPersonReverse) setRotation(yRot + 180f, -xRot, roll);
            // This is a fixed four-block pull-back, and the level is unused. Minecraft shortens
            // the distance when blocks are in the way.
            move(-4.0f, 0f, 0f);
        }
    }

    protected void move(float forward, float upward, float sideways) {
        Vector3f d = new Vector3f(sideways, upward, -forward).rotate(rotation);
        setPosition(position.x + d.x, position.y + d.y, position.z + d.z);
    }

    protected void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot;
        this.xRot = xRot;
        this.roll = roll;
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180f), -xRot * ((float) Math.PI / 180f),
                -roll * ((float) Math.PI / 180f));
        forwards.set(0f, 0f, 1f).rotate(rotation);
        up.set(0f, 1f, 0f).rotate(rotation);
        left.set(1f, 0f, 0f).rotate(rotation);
    }

    protected void setPosition(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public Vec3 getPosition() { return position; }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public float getRoll() { return roll; }

    public Quaternionf rotation() { return rotation; }

    public Vector3f getLookVector() { return forwards; }

    public Vector3f getUpVector() { return up; }

    public Vector3f getLeftVector() { return left; }
}
