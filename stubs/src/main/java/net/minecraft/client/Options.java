/* Stand-in for Minecraft's Options: the client settings the mods read (camera type, HUD visibility, the movement keys and a few others, a few values). */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public boolean hideGui;
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, 32, "key.categories.movement");
    public final KeyMapping keyUp = new KeyMapping("key.forward", InputConstants.Type.KEYSYM, 87, "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", InputConstants.Type.KEYSYM, 65, "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", InputConstants.Type.KEYSYM, 83, "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", InputConstants.Type.KEYSYM, 68, "key.categories.movement");
    public final KeyMapping keySprint = new KeyMapping("key.sprint", InputConstants.Type.KEYSYM, InputConstants.KEY_LCONTROL, "key.categories.movement");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, 69, "key.categories.inventory");
    public final KeyMapping keySwapOffhand = new KeyMapping("key.swapOffhand", InputConstants.Type.KEYSYM, 70, "key.categories.inventory");
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", InputConstants.Type.KEYSYM, 294, "key.categories.misc");
    /**
     * In this stub this is a mutable list of just these ten bindings, whereas Minecraft keeps
     * every registered binding in an array.
     */
    public final java.util.List<KeyMapping> keyMappings = new java.util.ArrayList<>(java.util.List.of(keyUp, keyLeft, keyDown, keyRight, keyJump, keySprint, keyUse, keyInventory, keySwapOffhand, keyTogglePerspective));
    private final OptionInstance<Double> glintSpeed = new OptionInstance<>("options.glintSpeed", 0.5);
    private final OptionInstance<Double> sensitivity = new OptionInstance<>("options.sensitivity", 0.5);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>("options.renderDistance", 12);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() { return cameraType; }

    public void setCameraType(CameraType type) { cameraType = type; }

    public OptionInstance<Double> glintSpeed() { return glintSpeed; }

    public OptionInstance<Double> sensitivity() { return sensitivity; }

    public OptionInstance<Integer> renderDistance() { return renderDistance; }

    /**
     * Returns the option itself here. Minecraft caps it by the view distance the server sends,
     * when there is one.
     */
    public int getEffectiveRenderDistance() { return renderDistance.get(); }
}
