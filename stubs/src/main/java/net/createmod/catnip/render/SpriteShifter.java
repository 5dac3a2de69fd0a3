/* Stand-in for Catnip's SpriteShifter: one shared SpriteShiftEntry per original/target pair. */
package net.createmod.catnip.render;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class SpriteShifter {
    private static final Map<String, SpriteShiftEntry> ENTRIES = new HashMap<>();

    private SpriteShifter() {}

    public static synchronized SpriteShiftEntry get(ResourceLocation original, ResourceLocation target) {
        return ENTRIES.computeIfAbsent(original + "->" + target, k -> {
            SpriteShiftEntry entry = new SpriteShiftEntry();
            entry.set(original, target);
            return entry;
        });
    }
}
