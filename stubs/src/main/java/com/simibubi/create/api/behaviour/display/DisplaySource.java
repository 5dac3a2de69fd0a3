/* Stand-in for Create's DisplaySource: provides text lines for a display link, and the table of sources per block entity type. */
package com.simibubi.create.api.behaviour.display;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.entity.BlockEntityType;

public abstract class DisplaySource {
    public static final ByType<BlockEntityType<?>> BY_BLOCK_ENTITY = new ByType<>();

    public abstract List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats);

    /** The sources attached to each key, in the order they were added. */
    public static final class ByType<K> {
        private final Map<K, List<DisplaySource>> sources = new LinkedHashMap<>();

        public synchronized void add(K key, DisplaySource source) {
            sources.computeIfAbsent(key, k -> new ArrayList<>()).add(source);
        }

        public synchronized List<DisplaySource> get(K key) {
            return List.copyOf(sources.getOrDefault(key, List.of()));
        }
    }
}
