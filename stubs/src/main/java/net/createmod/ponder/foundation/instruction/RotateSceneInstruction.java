/* Stand-in for Ponder's RotateSceneInstruction: turns the scene's view, relatively or to set angles. */
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.foundation.PonderScene;

public class RotateSceneInstruction extends PonderInstruction {
    private final float xRot, yRot;
    private final boolean relative;
    private boolean done;

    public RotateSceneInstruction(float xRot, float yRot, boolean relative) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.relative = relative;
    }

    @Override
    public void reset(PonderScene scene) { done = false; }

    @Override
    public boolean isComplete() { return done; }

    @Override
    public void tick(PonderScene scene) {
        scene.rotateView(xRot, yRot, relative);
        done = true;
    }
}
