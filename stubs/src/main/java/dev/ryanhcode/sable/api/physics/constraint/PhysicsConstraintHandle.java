/* Stand-in for Sable's PhysicsConstraintHandle: a constraint added to a physics pipeline, valid until removed. */
package dev.ryanhcode.sable.api.physics.constraint;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.jetbrains.annotations.Nullable;

public class PhysicsConstraintHandle {
    @Nullable private final ServerSubLevel first;
    private final ServerSubLevel second;
    private final PhysicsConstraintConfiguration configuration;
    private final Runnable onRemove;
    private boolean valid = true;

    public PhysicsConstraintHandle(@Nullable ServerSubLevel first, ServerSubLevel second, PhysicsConstraintConfiguration configuration, Runnable onRemove) {
        this.first = first;
        this.second = second;
        this.configuration = configuration;
        this.onRemove = onRemove;
    }

    @Nullable public ServerSubLevel getFirst() { return first; }
    public ServerSubLevel getSecond() { return second; }
    public PhysicsConstraintConfiguration getConfiguration() { return configuration; }

    public boolean isValid() {
        return valid && !second.isRemoved() && (first == null || !first.isRemoved());
    }

    public void remove() {
        if (!valid) return;
        valid = false;
        onRemove.run();
    }
}
