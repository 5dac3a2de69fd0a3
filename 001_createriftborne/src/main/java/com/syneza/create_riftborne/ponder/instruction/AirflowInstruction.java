/*
 * Draws a stream of flat outline slices that sweep through a box along one direction, rebuilt each
 * tick from the elapsed time rather than from stored positions. Each slice is keyed by keyBase
 * plus its index, so the outliner chases the same slice forward from tick to tick. The ease flags
 * decide whether the box fills gradually at the start and drains at the end.
 */
package com.syneza.create_riftborne.ponder.instruction;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Fires a stream of boxes that look like moving air.
 */
public class AirflowInstruction extends TickingInstruction {

    private final AABB box;
    private final int color;
    private final Direction direction;
    private final float speed;
    private final float spacing;
    private final boolean easeIn;
    private final boolean easeOut;
    private int keyBase;

    /**
     * @param speed blocks per second
     * @param spacing the distance between two boxes in blocks
     */
    public AirflowInstruction(int color, AABB box, int ticks, Direction direction,
                              float speed, float spacing, boolean easeIn, boolean easeOut) {
        super(false, ticks);
        this.box = box;
        this.color = color;
        this.direction = direction;
        // Stored per tick: 20 ticks make a second, so a speed of 20 becomes 1 block per tick.
        this.speed = speed / 20;
        this.spacing = spacing;
        this.easeIn = easeIn;
        this.easeOut = easeOut;
    }

    @Override
    protected void firstTick(PonderScene scene) {
        super.firstTick(scene);
        keyBase = scene.getWorld().random.nextInt();
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);

        int age = totalTicks - remainingTicks;
        float offset = this.speed * age;
        float totalOffset = this.speed * totalTicks;

        Vec3 normal = Vec3.atLowerCornerOf(direction.getNormal());
        double travelRange = Math.abs(normal.dot(new Vec3(box.getXsize(), box.getYsize(), box.getZsize())));

        // Shrinks the box to a flat slice at the face the air enters from; each slice is then
        // pushed forward from there.
        AABB entrySlice = box.contract(travelRange * direction.getStepX(), travelRange * direction.getStepY(), travelRange * direction.getStepZ());

        // Slice n sits offset - n*spacing into the box, so with 1 block per tick, depth 3, spacing
        // 1 and age 5, slices 2 to 5 show at depths 3, 2, 1, 0. easeIn drops negative n so the box
        // fills from empty; easeOut drops slices that cannot cross before the end.
        int firstSlice = (int) Math.ceil((easeIn ? Math.max(offset - travelRange, 0) : offset - travelRange) / spacing);
        int lastSlice = (int) Math.floor((easeOut ? Math.min(offset, totalOffset - travelRange) : offset) / spacing);
        for (int slice = firstSlice; slice <= lastSlice; slice++)
            scene.getOutliner()
                    .chaseAABB(keyBase + slice, entrySlice.move(normal.scale(offset - slice * spacing)))
                    .lineWidth(1 / 32f)
                    .colored(this.color);
    }

}
