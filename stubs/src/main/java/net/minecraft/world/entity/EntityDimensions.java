/* Stand-in for Minecraft's EntityDimensions: an entity's width, height and eye height. */
package net.minecraft.world.entity;

/**
 * Unlike Minecraft's record, it holds no attachment points.
 */
public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85f, false);
    }

    public static EntityDimensions fixed(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85f, true);
    }

    public EntityDimensions scale(float factor) {
        return fixed || factor == 1 ? this : new EntityDimensions(width * factor, height * factor, eyeHeight * factor, false);
    }
}
