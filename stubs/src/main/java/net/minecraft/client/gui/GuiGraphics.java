/* Stand-in for Minecraft's GuiGraphics: the 2D drawing context; keeps its pose stack and size, the texts drawn (texts()) and the textures blitted (textures()), every other draw call is a no-op. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;
    private final List<String> texts = new ArrayList<>();
    private final List<ResourceLocation> textures = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public PoseStack pose() { return pose; }

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }

    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }

    public void flush() { bufferSource.endBatch(); }

    public void drawManaged(Runnable draw) {
        draw.run();
        flush();
    }

    public void setColor(float r, float g, float b, float a) {}

    public void enableScissor(int x0, int y0, int x1, int y1) {}

    public void disableScissor() {}

    public void fill(int x0, int y0, int x1, int y1, int color) {}

    public void fill(RenderType type, int x0, int y0, int x1, int y1, int color) {}

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    /**
     * The shadow flag is ignored and nothing is drawn; the text is only added to texts() and the
     * result is x plus its font width.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) { texts.add(text); return x + font.width(text); }

    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { texts.add(text.getString()); return x + font.width(text); }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    /**
     * Unlike the other drawString overloads, this one adds nothing to texts().
     */
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return x + font.width(text); }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) { textures.add(texture); }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight,
                     int texWidth, int texHeight) { textures.add(texture); }

    /**
     * Sprite blits draw nothing and are not added to textures().
     */
    public void blit(int x, int y, int z, int width, int height, TextureAtlasSprite sprite, float r, float g, float b, float a) {}

    public void renderItem(ItemStack stack, int x, int y) {}

    public void renderItem(ItemStack stack, int x, int y, int seed) {}

    public void renderFakeItem(ItemStack stack, int x, int y) {}

    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {}

    public void renderTooltip(Font font, List<FormattedCharSequence> lines, ClientTooltipPositioner positioner, int mouseX, int mouseY) {}

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {}

    /** The texts drawn so far with drawString (as plain strings), in order. */
    public List<String> texts() {
        return texts;
    }

    /** The textures blitted so far, in order. */
    public List<ResourceLocation> textures() {
        return textures;
    }
}
