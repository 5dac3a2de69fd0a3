/* Stand-in for Create's CTSpriteShifter: makes each connected-texture sprite shift once and hands out the same entry after. */
package com.simibubi.create.foundation.block.connected;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class CTSpriteShifter {
    private static final Map<String, CTSpriteShiftEntry> ENTRIES = new HashMap<>();

    public static synchronized CTSpriteShiftEntry getCT(CTType type, ResourceLocation blockTexture, ResourceLocation connectedTexture) {
        String key = type + ":" + blockTexture + "->" + connectedTexture;
        return ENTRIES.computeIfAbsent(key, k -> {
            CTSpriteShiftEntry entry = new CTSpriteShiftEntry(type);
            entry.set(blockTexture, connectedTexture);
            return entry;
        });
    }
}
