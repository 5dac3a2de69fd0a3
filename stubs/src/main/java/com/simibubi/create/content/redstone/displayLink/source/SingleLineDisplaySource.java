/* Stand-in for Create's SingleLineDisplaySource: a display source that provides one line. */
package com.simibubi.create.content.redstone.displayLink.source;

import java.util.List;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import net.minecraft.network.chat.MutableComponent;

public abstract class SingleLineDisplaySource extends DisplaySource {
    protected abstract MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats);

    protected boolean allowsLabeling(DisplayLinkContext context) {
        return true;
    }

    @Override
    public List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats) {
        // No label is added here, whereas Create's source adds its configured label when
        // allowsLabeling holds.
        MutableComponent line = provideLine(context, stats);
        return line == null ? List.of() : List.of(line);
    }
}
