/*
 * Draws an arrow as three outline lines, a shaft and two head prongs, easing its length from
 * fromLength to toLength over growTicks and then holding it until the instruction ends. The Arrow
 * holds the geometry and line keys, so instructions given the same Arrow redraw the same lines.
 * The head shrinks on short arrows, and the prongs are shifted by the line width so their ends
 * line up with the tip.
 */
package com.syneza.create_riftborne.ponder.instruction;

import com.syneza.create_riftborne.ponder.PonderEase;

import net.createmod.catnip.outliner.Outliner;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.phys.Vec3;

/**
 * Draws an arrow that grows from one length to another.
 */
public class ForceArrowInstruction extends TickingInstruction {

    private static final float LINE_WIDTH = 1 / 8f;

    /**
     * Head proportions.
     */
    private static final double HEAD_LENGTH = 0.3;
    private static final double HEAD_SPREAD = 0.6;

    /**
     * Half the line width.
     */
    private static final double HALF_WIDTH = 0.0625;

    /**
     * An arrow that can be drawn at any length. The keys are kept so the same three lines are updated every tick.
     */
    public static final class Arrow {

        private final Vec3 base;
        private final Vec3 direction;
        private final int color;
        /**
         * Axis the two prongs spread along, one on each side of the shaft.
         */
        private final Vec3 side;

        private final Object shaftKey = new Object();
        private final Object headKeyA = new Object();
        private final Object headKeyB = new Object();

        public Arrow(Vec3 base, Vec3 direction, int color) {
            this.base = base;
            this.direction = direction.normalize();
            this.color = color;
            // Spread the head along an axis that is not parallel to the direction.
            this.side = Math.abs(this.direction.x) > 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        }
    }

    /**
     * Tilt of the head prongs, used to offset them by the line's half width.
     */
    private static final double TILT_SIN = HEAD_SPREAD / Math.sqrt(1 + HEAD_SPREAD * HEAD_SPREAD);
    private static final double TILT_COS = 1 / Math.sqrt(1 + HEAD_SPREAD * HEAD_SPREAD);
    /**
     * TILT_SIN ≈ 0.514 and TILT_COS ≈ 0.857, so HEAD_GAP ≈ 0.041 and HEAD_DROP ≈ 0.023 blocks.
     */
    private static final double HEAD_GAP = HALF_WIDTH * (1 + TILT_SIN - TILT_COS);
    private static final double HEAD_DROP = HALF_WIDTH * (TILT_SIN + TILT_COS - 1);

    private final Arrow arrow;
    private final double fromLength;
    private final double toLength;
    private final int growTicks;

    public ForceArrowInstruction(Arrow arrow, double fromLength, double toLength, int growTicks, int totalTicks) {
        super(false, totalTicks);
        this.arrow = arrow;
        this.fromLength = fromLength;
        this.toLength = toLength;
        this.growTicks = growTicks;
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);

        int time = totalTicks - remainingTicks - 1;
        // Skips drawing until the first counted tick.
        if (time < 0)
            return;

        // With growTicks 10, tick 5 gives progress 0.5; afterwards progress stays 1, so the arrow
        // holds at toLength. growTicks of zero or less draws the final length at once.
        float progress = growTicks <= 0 ? 1 : Math.min(1, (float) time / growTicks);
        double length = fromLength + (toLength - fromLength) * PonderEase.smooth().apply(progress);
        if (length < LINE_WIDTH)
            return;

        Vec3 tip = arrow.base.add(arrow.direction.scale(length));
        // The head is at most half the arrow, so a 0.4-long arrow gets a 0.2 head instead of 0.3.
        double head = Math.min(HEAD_LENGTH, length * 0.5);
        Vec3 neck = tip.subtract(arrow.direction.scale(head));
        Vec3 barbs = arrow.side.scale(head * HEAD_SPREAD);
        // Offset the prongs by the line's half width at their tilt.
        Vec3 lift = arrow.side.scale(HEAD_GAP);
        // Both prong ends are pulled back along the shaft by HEAD_DROP and pushed apart by
        // HEAD_GAP.
        Vec3 apex = tip.subtract(arrow.direction.scale(HEAD_DROP));
        Vec3 droppedNeck = neck.subtract(arrow.direction.scale(HEAD_DROP));

        Outliner outliner = scene.getOutliner();
        // Start the shaft half a line width past the base.
        line(outliner, arrow.shaftKey, arrow.base.add(arrow.direction.scale(HALF_WIDTH)), tip);
        line(outliner, arrow.headKeyA, apex.add(lift), droppedNeck.add(barbs).add(lift));
        line(outliner, arrow.headKeyB, apex.subtract(lift), droppedNeck.subtract(barbs).subtract(lift));
    }

    /**
     * The full-bright lightmap keeps the arrow's colour independent of the scene's lighting.
     */
    private void line(Outliner outliner, Object key, Vec3 from, Vec3 to) {
        outliner.showLine(key, from, to)
                .lineWidth(LINE_WIDTH)
                .colored(arrow.color)
                .lightmap(LightTexture.FULL_BRIGHT);
    }

}
