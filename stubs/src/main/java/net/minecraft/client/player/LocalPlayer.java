/* Stand-in for Minecraft's LocalPlayer: the player this client controls; mouse movement turns it; a dimension change makes a new one in its place. */
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    private float jumpRidingScale;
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

    /** Turns by a mouse delta: yaw and pitch move by 0.15 degrees per unit, pitch clamped to +-90. */
    public void turn(double yRot, double xRot) {
        setYRot(getYRot() + (float) yRot * 0.15f);
        setXRot(Math.max(-90f, Math.min(90f, getXRot() + (float) xRot * 0.15f)));
    }
}
