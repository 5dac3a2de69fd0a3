/* Stand-in for Create's AllIcons: the icons of Create's icon sheet that callers use; drawing is a no-op. */
package com.simibubi.create.foundation.gui;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.GuiGraphics;

public enum AllIcons implements ScreenElement {
    I_CONFIRM, I_DISABLE, I_REFRESH, I_CONFIG_LOCKED, I_CONFIG_UNLOCKED;

    @Override
    public void render(GuiGraphics graphics, int x, int y) {
    }
}
