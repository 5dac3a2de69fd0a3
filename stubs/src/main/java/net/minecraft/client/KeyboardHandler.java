/* Stand-in for Minecraft's KeyboardHandler: keeps the clipboard text in memory (no system clipboard here). */
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public void setClipboard(String text) { clipboard = text == null ? "" : text; }

    public String getClipboard() { return clipboard; }
}
