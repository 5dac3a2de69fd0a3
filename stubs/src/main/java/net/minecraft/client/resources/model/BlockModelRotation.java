/* Stand-in for Minecraft's BlockModelRotation: a blockstate model rotation in 90-degree steps around X then Y. */
package net.minecraft.client.resources.model;

import com.mojang.math.Transformation;

import org.joml.Matrix4f;

public final class BlockModelRotation {
    private final Transformation rotation;

    private BlockModelRotation(int x, int y) {
        rotation = new Transformation(new Matrix4f().rotationY((float) Math.toRadians(-y)).rotateX((float) Math.toRadians(-x)));
    }

    public static BlockModelRotation by(int x, int y) {
        return new BlockModelRotation(Math.floorMod(x, 360), Math.floorMod(y, 360));
    }

    public Transformation getRotation() { return rotation; }
}
