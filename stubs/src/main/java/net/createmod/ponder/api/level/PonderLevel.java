/* Stand-in for Ponder's PonderLevel: the small level a Ponder scene plays in, with a light override stack and a render mask. */
package net.createmod.ponder.api.level;

import java.util.ArrayDeque;
import java.util.Deque;

import net.createmod.ponder.api.scene.Selection;
import net.minecraft.world.level.Level;

public abstract class PonderLevel extends Level {
    private final Deque<Integer> fakeLight = new ArrayDeque<>();
    private Selection mask;

    protected PonderLevel(Level original) {
        super(original.dimension(), original.dimensionType(), true);
    }

    public void pushFakeLight(int light) { fakeLight.push(light); }

    public void popLight() { fakeLight.poll(); }

    public void setMask(Selection mask) { this.mask = mask; }

    public void clearMask() { mask = null; }
}
