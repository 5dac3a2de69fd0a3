/* Stand-in for Minecraft's PalettedContainer: the 16x16x16 values of a section (read through to the level here). */
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

public class PalettedContainer<T> {
    private final Getter<T> getter;

    PalettedContainer(Getter<T> getter) {
        this.getter = getter;
    }

    public T get(int x, int y, int z) {
        return getter.get(x, y, z);
    }

    public boolean maybeHas(Predicate<T> predicate) {
        for (int y = 0; y < 16; y++)
            for (int z = 0; z < 16; z++)
                for (int x = 0; x < 16; x++)
                    if (predicate.test(getter.get(x, y, z))) return true;
        return false;
    }

    @FunctionalInterface
    interface Getter<T> {
        T get(int x, int y, int z);
    }
}
