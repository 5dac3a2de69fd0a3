/* Stand-in for Mojang's InputConstants: key codes and input types; no keyboard here, so no key is ever down. */
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int UNKNOWN_KEY = -1;
    public static final int KEY_G = 71;
    public static final int KEY_J = 74;
    public static final int KEY_K = 75;
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_RCONTROL = 345;

    private InputConstants() {}

    public static boolean isKeyDown(long window, int key) { return false; }

    public enum Type { KEYSYM, SCANCODE, MOUSE }
}
