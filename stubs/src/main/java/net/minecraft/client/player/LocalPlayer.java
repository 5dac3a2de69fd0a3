/*
 * Stand-in for Minecraft's LocalPlayer: the player this client controls; mouse movement turns it; a dimension change makes a new
 * one in its place. Each tick the movement keys give its forward and strafe impulses, sprint held while moving forward makes it
 * sprint (until it stops moving forward or, on foot, runs into a wall), and on a mount that can jump, holding jump charges the
 * riding jump (a tenth a tick up to full at ten ticks, then easing to 0.8) and letting go jumps with it (onPlayerJump), sent on
 * to the server as the charge in hundredths (takeRidingJump).
 */
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    private float jumpRidingScale;
    private int jumpRidingTicks, ridingJump;
    private boolean wasJumping;
    private java.util.function.Consumer<net.minecraft.network.chat.Component> messageSink = m -> {};

    /** Where the chat shown to this player goes (the host sets it). */
    public void setMessageSink(java.util.function.Consumer<net.minecraft.network.chat.Component> sink) { messageSink = sink; }

    @Override
    public void sendSystemMessage(net.minecraft.network.chat.Component message) { messageSink.accept(message); }

    public net.minecraft.client.resources.PlayerSkin getSkin() {
        return net.minecraft.client.resources.DefaultPlayerSkin.get(getUUID());
    }

    /** The player a respawn or dimension change makes in this one's place, in the new level: same name, ids and the host's sinks. */
    public LocalPlayer recreate(ClientLevel level) {
        LocalPlayer next = new LocalPlayer(level, getGameProfile().getName());
        next.setId(getId());
        next.setUUID(getUUID());
        next.messageSink = messageSink;
        next.actionBarSink = actionBarSink;
        return next;
    }

    /** How far the riding-jump charge has built up, 0..1 (the input side sets it while jump is held on a mount). */
    public float getJumpRidingScale() { return jumpRidingScale; }

    public void setJumpRidingScale(float scale) { jumpRidingScale = Math.max(0f, Math.min(1f, scale)); }

    @Override
    public void aiStep() {
        net.minecraft.client.Options keys = net.minecraft.client.Minecraft.getInstance().options;
        zza = impulse(keys.keyUp, keys.keyDown);
        xxa = impulse(keys.keyLeft, keys.keyRight);
        setSpeed((float) getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED) * (isSprinting() ? 1.3f : 1f));
        boolean mayRun = !isPassenger() || getVehicle().canSprint();
        if (keys.keySprint.isDown() && zza > 0 && mayRun) setSprinting(true);
        else if (isSprinting() && (zza <= 0 || !mayRun || !isPassenger() && horizontalCollision)) setSprinting(false);
        boolean jumping = keys.keyJump.isDown();
        if (getVehicle() instanceof net.minecraft.world.entity.PlayerRideableJumping mount && getVehicle().getControllingPassenger() == this
                && mount.canJump() && mount.getJumpCooldown() == 0) {
            if (jumpRidingTicks < 0 && ++jumpRidingTicks == 0) jumpRidingScale = 0;
            if (wasJumping && !jumping) {
                jumpRidingTicks = -10;
                ridingJump = net.minecraft.util.Mth.floor(jumpRidingScale * 100);
                mount.onPlayerJump(ridingJump);
            } else if (!wasJumping && jumping) {
                jumpRidingTicks = 0;
                jumpRidingScale = 0;
            } else if (wasJumping) {
                jumpRidingTicks++;
                setJumpRidingScale(jumpRidingTicks < 10 ? jumpRidingTicks * 0.1f : 0.8f + 2f / (jumpRidingTicks - 9) * 0.1f);
            }
        } else jumpRidingScale = 0;
        wasJumping = jumping;
        super.aiStep();
    }

    private static float impulse(net.minecraft.client.KeyMapping plus, net.minecraft.client.KeyMapping minus) {
        return plus.isDown() == minus.isDown() ? 0 : plus.isDown() ? 1 : -1;
    }

    /** The riding jump let go since last asked (its charge in hundredths, 0 if none), as the client sends it to the server. */
    public int takeRidingJump() {
        int jump = ridingJump;
        ridingJump = 0;
        return jump;
    }

    /** Turns by a mouse delta: yaw and pitch move by 0.15 degrees per unit, pitch clamped to +-90. */
    public void turn(double yRot, double xRot) {
        setYRot(getYRot() + (float) yRot * 0.15f);
        setXRot(Math.max(-90f, Math.min(90f, getXRot() + (float) xRot * 0.15f)));
    }
}
