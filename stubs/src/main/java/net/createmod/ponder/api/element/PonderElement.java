/* Stand-in for Ponder's PonderElement: something that lives in a Ponder scene and ticks with it. */
package net.createmod.ponder.api.element;

import net.createmod.ponder.foundation.PonderScene;

public interface PonderElement {
    void tick(PonderScene scene);

    void reset(PonderScene scene);

    boolean isVisible();

    void setVisible(boolean visible);
}
