/* Stand-in for Create's IconButton: an 18x18 button showing an icon, with a tooltip and a click callback. */
package com.simibubi.create.foundation.gui.widget;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class IconButton extends AbstractWidget {
    protected ScreenElement icon;
    protected final List<Component> toolTip = new ArrayList<>();
    protected Runnable callback = () -> {};
    /**
     * Nothing in this stub reads green; in Create it switches the button to its green background.
     */
    public boolean green;

    public IconButton(int x, int y, ScreenElement icon) {
        super(x, y, 18, 18, Component.empty());
        this.icon = icon;
    }

    public IconButton withCallback(Runnable callback) {
        this.callback = callback;
        return this;
    }

    public void setIcon(ScreenElement icon) {
        this.icon = icon;
    }

    public ScreenElement getIcon() {
        return icon;
    }

    public List<Component> getToolTip() {
        return toolTip;
    }

    public void setToolTip(Component text) {
        toolTip.clear();
        toolTip.add(text);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        callback.run();
    }
}
