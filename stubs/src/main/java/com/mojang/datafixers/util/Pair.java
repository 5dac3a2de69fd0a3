/* Stand-in for DataFixerUpper's Pair: two values, as a codec's decode returns them. */
package com.mojang.datafixers.util;

public record Pair<F, S>(F getFirst, S getSecond) {
    public static <F, S> Pair<F, S> of(F first, S second) {
        return new Pair<>(first, second);
    }
}
