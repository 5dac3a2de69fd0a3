/* Stand-in for Ponder's AnimatedSceneElementBase: visibility and fade state of a scene element; its render passes draw nothing here. */
package net.createmod.ponder.foundation.element;

import net.createmod.ponder.api.element.AnimatedSceneElement;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

public abstract class AnimatedSceneElementBase implements AnimatedSceneElement {
    protected boolean visible = true;
    protected float fade = 1;
    protected Vec3 fadeVec = Vec3.ZERO;

    @Override
    public void tick(PonderScene scene) {}

    @Override
    public void reset(PonderScene scene) {}

    @Override
    public boolean isVisible() { return visible; }

    @Override
    public void setVisible(boolean visible) { this.visible = visible; }

    @Override
    public void setFade(float fade) { this.fade = fade; }

    @Override
    public void setFadeVec(Vec3 fadeVec) { this.fadeVec = fadeVec; }

    protected void renderFirst(PonderLevel world, MultiBufferSource buffer, GuiGraphics graphics, float fade, float pt) {}

    protected void renderLayer(PonderLevel world, MultiBufferSource buffer, RenderType type, GuiGraphics graphics,
                               float fade, float pt) {}

    protected void renderLast(PonderLevel world, MultiBufferSource buffer, GuiGraphics graphics, float fade, float pt) {}

    /** Packed light that dims with the fade: block light from 0 to 15. */
    protected int lightCoordsFromFade(float fade) {
        int light = Math.round(Math.clamp(fade, 0f, 1f) * 15);
        return light << 20 | light << 4;
    }
}
