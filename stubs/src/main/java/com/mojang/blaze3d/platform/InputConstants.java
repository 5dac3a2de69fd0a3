/* Stand-in for Mojang's InputConstants: key codes and input types; the keys held are those the host holds down (no keyboard here). */
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int UNKNOWN_KEY = -1;
    public static final int KEY_G = 71;
    public static final int KEY_J = 74;
    public static final int KEY_K = 75;
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_RCONTROL = 345;

    private InputConstants() {}

    public static final int KEY_LSHIFT = 340;
    public static final int KEY_RSHIFT = 344;
    public static final int KEY_LALT = 342;
    public static final int KEY_RALT = 346;
    /** The key codes held down now; the host adds and removes them. */
    public static final java.util.Set<Integer> HELD = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public static boolean isKeyDown(long window, int key) { return HELD.contains(key); }

    public enum Type { KEYSYM, SCANCODE, MOUSE }
}
