/* Stand-in for Catnip's WorldAttached: one lazily created value per level, held weakly. */
package net.createmod.catnip.data;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.world.level.LevelAccessor;

public class WorldAttached<T> {
    private final Function<LevelAccessor, T> factory;
    private final Map<LevelAccessor, T> values = new WeakHashMap<>();

    public WorldAttached(Function<LevelAccessor, T> factory) { this.factory = factory; }

    public synchronized T get(LevelAccessor level) { return values.computeIfAbsent(level, factory); }
}
