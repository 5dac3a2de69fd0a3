/* Stand-in for Ponder's PonderInstruction: one step of a Ponder scene's script. */
package net.createmod.ponder.foundation.instruction;

import java.util.function.Consumer;

import net.createmod.ponder.foundation.PonderScene;

public abstract class PonderInstruction {
    public boolean isBlocking() { return false; }

    public void reset(PonderScene scene) {}

    public abstract boolean isComplete();

    public abstract void tick(PonderScene scene);

    /** An instruction that runs the callback once, on its first tick. */
    public static PonderInstruction simple(Consumer<PonderScene> callback) {
        return new PonderInstruction() {
            private boolean done;

            @Override
            public void reset(PonderScene scene) { done = false; }

            @Override
            public boolean isComplete() { return done; }

            @Override
            public void tick(PonderScene scene) {
                callback.accept(scene);
                done = true;
            }
        };
    }
}
