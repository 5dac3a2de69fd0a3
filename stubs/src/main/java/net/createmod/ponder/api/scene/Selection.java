/* Stand-in for Ponder's Selection: a set of block positions; add and substract return new selections. */
package net.createmod.ponder.api.scene;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;

public class Selection implements Iterable<BlockPos>, Predicate<BlockPos> {
    private final Set<BlockPos> positions;

    protected Selection(Collection<BlockPos> positions) {
        this.positions = new LinkedHashSet<>();
        for (BlockPos pos : positions) this.positions.add(pos.immutable());
    }

    public static Selection of(Collection<BlockPos> positions) { return new Selection(positions); }

    public Selection add(Selection other) {
        Selection out = copy();
        out.positions.addAll(other.positions);
        return out;
    }

    public Selection substract(Selection other) {
        Selection out = copy();
        out.positions.removeAll(other.positions);
        return out;
    }

    public Selection copy() { return new Selection(positions); }

    @Override
    public boolean test(BlockPos pos) { return positions.contains(pos); }

    @Override
    public Iterator<BlockPos> iterator() { return Collections.unmodifiableSet(positions).iterator(); }
}
