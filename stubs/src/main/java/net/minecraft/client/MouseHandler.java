/* Stand-in for Minecraft's MouseHandler: accumulates mouse movement and turns the local player by it. */
package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;

public class MouseHandler {
    private final Minecraft minecraft;
    private double accumulatedDX;
    private double accumulatedDY;

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Adds a mouse movement, in pixels, to be applied at the next turnPlayer. */
    public void onMove(double dx, double dy) {
        accumulatedDX += dx;
        accumulatedDY += dy;
    }

    public void turnPlayer() {
        double s = minecraft.options.sensitivity().get() * 0.6 + 0.2;
        double factor = s * s * s * 8.0;
        double yRot = accumulatedDX * factor;
        double xRot = accumulatedDY * factor;
        accumulatedDX = 0;
        accumulatedDY = 0;
        LocalPlayer player = minecraft.player;
        if (player != null) player.turn(yRot, xRot);
    }
}
