/* Stand-in for Minecraft's PlayerRideableJumping: a mount whose rider charges jumps. */
package net.minecraft.world.entity;

public interface PlayerRideableJumping {
    void onPlayerJump(int charge);

    boolean canJump();

    void handleStartJump(int charge);

    void handleStopJump();

    default int getJumpCooldown() {
        return 0;
    }
}
