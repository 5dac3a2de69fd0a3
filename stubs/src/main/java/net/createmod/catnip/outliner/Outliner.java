/* Stand-in for Catnip's Outliner: keeps the outlines shown under each slot key. */
package net.createmod.catnip.outliner;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Outliner {
    private static final Outliner INSTANCE = new Outliner();

    /**
     * Entries stay until remove is called; Catnip's Outliner instead ages out outlines that stop
     * being shown again.
     */
    private final Map<Object, Outline> outlines = new HashMap<>();

    public static Outliner getInstance() { return INSTANCE; }

    public Outline.OutlineParams showOutline(Object slot, Outline outline) {
        outlines.put(slot, outline);
        return outline.getParams();
    }

    public Outline.OutlineParams showLine(Object slot, Vec3 start, Vec3 end) {
        LineOutline line = outlines.get(slot) instanceof LineOutline existing ? existing : new LineOutline();
        outlines.put(slot, line);
        return line.set(start, end).getParams();
    }

    public Outline.OutlineParams showAABB(Object slot, AABB box) {
        return showOutline(slot, new AABBOutline(box));
    }

    public Outline.OutlineParams chaseAABB(Object slot, AABB box) {
        if (outlines.get(slot) instanceof AABBOutline outline && outline.getClass() == AABBOutline.class) {
            outline.setBounds(box);
            return outline.getParams();
        }
        return showAABB(slot, box);
    }

    public void remove(Object slot) { outlines.remove(slot); }
}
