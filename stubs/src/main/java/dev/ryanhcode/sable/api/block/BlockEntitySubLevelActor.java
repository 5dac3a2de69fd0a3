/* Stand-in for Sable's BlockEntitySubLevelActor: a block entity on a sub-level's plot that takes part in its ticks and may tie other sub-levels to it. */
package dev.ryanhcode.sable.api.block;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import org.jetbrains.annotations.Nullable;

public interface BlockEntitySubLevelActor {
    default void sable$tick(ServerSubLevel subLevel) {
    }

    default void sable$physicsTick(ServerSubLevel subLevel, RigidBodyHandle handle, double timeStep) {
    }

    /** The sub-levels this one is tied to; null for none. */
    @Nullable
    default Iterable<SubLevel> sable$getConnectionDependencies() {
        return null;
    }

    /** The sub-levels that must stay loaded with this one; null for none. */
    @Nullable
    default Iterable<SubLevel> sable$getLoadingDependencies() {
        return null;
    }
}
