/* Stand-in for Minecraft's ClientTooltipComponent: one measured row of a tooltip (text rows are 10 pixels high). */
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public interface ClientTooltipComponent {
    /**
     * Gives an anonymous row, where Minecraft returns a ClientTextTooltip, so type checks for that
     * class fail here.
     */
    static ClientTooltipComponent create(FormattedCharSequence text) {
        return new ClientTooltipComponent() {
            @Override
            public int getHeight() { return 10; }

            @Override
            public int getWidth(Font font) { return font.width(text); }

            @Override
            public void renderText(Font font, int x, int y, Matrix4f matrix, MultiBufferSource.BufferSource buffer) {
                font.drawInBatch(text, x, y, -1, true, matrix, buffer, Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
            }
        };
    }

    int getHeight();

    int getWidth(Font font);

    default void renderText(Font font, int x, int y, Matrix4f matrix, MultiBufferSource.BufferSource buffer) {}

    default void renderImage(Font font, int x, int y, GuiGraphics graphics) {}
}
