/*
 * Draws one outline box whose corners ease between two boxes, driven by a Frame whose state is
 * changed by consumers run from the scene script. The instruction only renders: each tick it draws
 * the current box, then advances the frame's age, and it hides the frame once a close has run its
 * full length. A scene reset hides the frame.
 */
package com.syneza.create_riftborne.ponder.instruction;

import com.syneza.create_riftborne.ponder.PonderEase;

import java.util.function.Consumer;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

/**
 * Draws a box that eases from one area to another and can collapse again.
 */
public class FrameInstruction extends TickingInstruction {

    /**
     * The frame's animation state, driven by the consumers.
     */
    public static final class Frame {

        /**
         * Outline key; close keeps it, so the collapse is chased on from the box already drawn.
         */
        private Object key = new Object();

        private AABB from;
        private AABB to;
        private int color;
        private int ticks;
        private int age;
        private boolean shown;
        private boolean closing;

        /**
         * Builds the frame around first, then eases toward next. A new call gets a fresh key so the new frame does not chase the old one.
         */
        public Consumer<PonderScene> open(AABB first, AABB next, int color, int ticks) {
            return scene -> {
                key = new Object();
                from = first;
                to = next;
                this.color = color;
                this.ticks = ticks;
                age = 0;
                shown = true;
                closing = false;
            };
        }

        /**
         * Collapses the frame into the given box, starting from wherever it currently is.
         */
        public Consumer<PonderScene> close(AABB point, int ticks) {
            return scene -> {
                if (!shown)
                    return;
                // Starting from the current eased box means a close during an opening collapses
                // from where the frame was drawn, with no jump.
                from = box();
                to = point;
                this.ticks = ticks;
                age = 0;
                closing = true;
            };
        }

        private AABB box() {
            // With 10 ticks and age 5, t is 0.5; ticks of zero or less jump straight to the target
            // box. Openings ease out and collapses ease in.
            float t = ticks <= 0 ? 1 : Math.min(1, (float) age / ticks);
            float eased = closing ? PonderEase.easeIn().apply(t) : PonderEase.easeOut().apply(t);
            return new AABB(
                    Mth.lerp(eased, from.minX, to.minX), Mth.lerp(eased, from.minY, to.minY), Mth.lerp(eased, from.minZ, to.minZ),
                    Mth.lerp(eased, from.maxX, to.maxX), Mth.lerp(eased, from.maxY, to.maxY), Mth.lerp(eased, from.maxZ, to.maxZ));
        }

        private void reset() {
            shown = false;
            closing = false;
            age = 0;
        }
    }

    private final Frame frame;

    public FrameInstruction(Frame frame, int ticks) {
        super(false, ticks);
        this.frame = frame;
    }

    @Override
    public void reset(PonderScene scene) {
        super.reset(scene);
        frame.reset();
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);
        if (!frame.shown)
            return;

        scene.getOutliner()
                .chaseAABB(frame.key, frame.box())
                .lineWidth(0.0625f)
                .colored(frame.color)
                .lightmap(LightTexture.FULL_BRIGHT);

        frame.age++;
        // Age grows after drawing, so a close over 10 ticks is drawn at ages 0 to 10, the last at
        // the target box, then hidden. An opened frame stays shown until a close or reset.
        if (frame.closing && frame.age > frame.ticks)
            frame.shown = false;
    }

}
