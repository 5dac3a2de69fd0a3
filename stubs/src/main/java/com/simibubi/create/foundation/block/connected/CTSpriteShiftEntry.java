/* Stand-in for Create's CTSpriteShiftEntry: a sprite shift to a connected-texture sheet of a given layout. */
package com.simibubi.create.foundation.block.connected;

import net.createmod.catnip.render.SpriteShiftEntry;

public class CTSpriteShiftEntry extends SpriteShiftEntry {
    protected final CTType type;

    public CTSpriteShiftEntry(CTType type) {
        this.type = type;
    }
}
