/* Stand-in for Mojang's RenderTarget: a framebuffer; binding is a no-op (no GPU here). */
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public void bindWrite(boolean setViewport) {}

    public void unbindWrite() {}
}
